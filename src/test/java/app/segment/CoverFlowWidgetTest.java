/*
 * Drives a cover flow widget built by WidgetFactory through its Android view under Robolectric.
 * show attaches the view and runs the main looper, items renders each adapter position to read
 * back its label text, and touch, drag and tap feed it synthetic gestures. The row template binds
 * the label named name to each row's title. The onSwipe and onRowClick callbacks record their
 * arguments into selected and clicked for the assertions.
 */
package app.segment;

import static app.segment.TestRows.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SpinnerAdapter;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.segui2.KonySegUICoverFlow;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Cover flow mode as a script uses it: WidgetFactory with viewType 2, a row template with a label
 * bound through widgetDataMap, and three or more rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverFlowWidgetTest
{
    /**
     * Each entry holds the arguments of one callback call. Tests clear selected before an action
     * so that only the calls from that action are checked.
     */
    private final List<List<Object>> selected = new ArrayList<List<Object>>();
    private final List<List<Object>> clicked = new ArrayList<List<Object>>();


    private static LuaTable rows(String... titles)
    {
        LuaTable t = new LuaTable();
        for (String title : titles)
            t.add(table("title", title));
        return t;
    }

    /**
     * Extra props come as key, value pairs that are set after the defaults, so they can add or
     * override keys such as data or selectionBehavior.
     */
    private LuaTable props(Object... more)
    {
        WidgetContainer row = new FlexRowController();
        row.setTable("id", "row");
        // The padding gives each item a size that a finger can land on.
        row.setTable("padding", list(20.0, 5.0, 20.0, 5.0));
        LuaWidget label = new LuaWidget();
        label.setTable("id", "name");
        row.childWidgets.add(label);
        label.parent = row;
        LuaTable props = table("id", "cf", "viewType", 2.0, "rowTemplate", row, "widgetDataMap", table("name", "title"),
                "onRowClick", recorder(clicked), "onSwipe", recorder(selected));
        for (int i = 0; i < more.length; i += 2)
            props.setTable(more[i], more[i + 1]);
        return props;
    }

    /** The widget's view, shown on the screen and laid out. */
    private static KonySegUICoverFlow show(LuaWidget w)
    {
        KonySegUICoverFlow view = (KonySegUICoverFlow) w.getWidget();
        // Only the first call attaches the view; later calls just run pending main-looper work so
        // that layout and callbacks catch up.
        if (view.getParent() == null)
            KonyMain.getActContext().setContentView(view);
        ShadowLooper.idleMainLooper();
        return view;
    }

    /** The label text of every item, as the adapter renders them. */
    private static List<Object> items(KonySegUICoverFlow view)
    {
        List<Object> texts = new ArrayList<Object>();
        SpinnerAdapter adapter = view.getAdapter();
        // getView with a null convert view builds each item afresh, so the texts reflect the
        // current data.
        for (int i = 0; i < adapter.getCount(); i++)
            texts.add(text(adapter.getView(i, null, view)));
        return texts;
    }

    private static Object text(View item)
    {
        return SegUIAdapter.RowHolder.getWidget((SegUIAdapter.RowHolder) item.getTag()).getChildWidget("name").getTable("text");
    }

    private static void touch(View view, long down, int action, float x, float y)
    {
        // Every event of one gesture shares its down time, and the 20 ms idle spaces the events
        // apart in time.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /**
     * A finger down at (x, y), moved left by distance in ten whole-pixel steps, then held still for
     * a quarter second, so that it lifts without a fling.
     */
    private static void drag(View view, float x, int distance, float y)
    {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++)
            touch(view, down, MotionEvent.ACTION_MOVE, x - distance * i / 10, y);
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        touch(view, down, MotionEvent.ACTION_MOVE, x - distance, y);
        touch(view, down, MotionEvent.ACTION_UP, x - distance, y);
    }

    private static void tap(View view, float x, float y)
    {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        touch(view, down, MotionEvent.ACTION_UP, x, y);
    }

    @Before
    public void setUp()
    {
        // Each test starts with a freshly set up KonyMain activity, which show uses to host the
        // view.
        Robolectric.buildActivity(KonyMain.class).setup();
    }

    @Test
    public void itemsComeFromTheDataThroughTheRowTemplate()
    {
        CoverFlowWidget w = (CoverFlowWidget) WidgetFactory.createWidget(props("data", rows("A", "B", "C")), 0);
        // Data given at creation renders one item per row, in order.
        assertEquals(Arrays.<Object>asList("A", "B", "C"), items(show(w)));
    }

    @Test
    public void coverflowConfigIsAppliedAndOmittedKeysFallBackToDefaults()
    {
        LuaTable config = table("rowItemRotationAngle", 30.0, "spaceBetweenRowItems", -20.0, "projectionAngle", 45.0,
                "isCircular", true, "rowItemWidth", 50.0);
        CoverFlowWidget w = (CoverFlowWidget) WidgetFactory.createWidget(props("viewConfig", table("coverflowConfig", config)), 0);
        w.setTable("data", rows("A", "B", "C"));
        KonySegUICoverFlow view = show(w);
        // The first config sets each value it names. rowItemWidth 50 is read as a percent, which
        // gives half the display width.
        assertEquals(30, (int) ReflectionHelpers.getField(view, "rotationAngle"));
        assertEquals(45, (int) ReflectionHelpers.getField(view, "projectionAngle"));
        assertEquals(-20, (int) ReflectionHelpers.getField(view, "mSpacing"));
        assertEquals(true, ReflectionHelpers.getField(view, "circular"));
        assertEquals(KonyMain.getActContext().getDisplayWidth() / 2, CoverFlowWidget.getRowWidth(w));

        // A new config replaces the old one as a whole. coverflowAngle sets the rotation, and
        // every key left out returns to its default (60, -50, false, -1) rather than keeping its
        // earlier value.
        w.setTable("viewConfig", table("coverflowConfig", table("coverflowAngle", 20.0)));
        ShadowLooper.idleMainLooper();
        assertEquals(20, (int) ReflectionHelpers.getField(view, "rotationAngle"));
        assertEquals(60, (int) ReflectionHelpers.getField(view, "projectionAngle"));
        assertEquals(-50, (int) ReflectionHelpers.getField(view, "mSpacing"));
        assertEquals(false, ReflectionHelpers.getField(view, "circular"));
        assertEquals(-1, CoverFlowWidget.getRowWidth(w));
    }

    @Test
    public void movingToAnItemFiresTheSelectionCallbackWithItsSectionAndRowUntilItIsCleared()
    {
        CoverFlowWidget w = (CoverFlowWidget) WidgetFactory.createWidget(props(), 0);
        // Sectioned data is a list of [header, rows] pairs. Headers make no items, so the four
        // rows flatten to A B C D.
        w.setTable("data", list(list("H1", rows("A", "B")), list("H2", rows("C", "D"))));
        KonySegUICoverFlow view = show(w);
        assertEquals(Arrays.<Object>asList("A", "B", "C", "D"), items(view));
        View item = view.getChildAt(0);
        // One step is the distance between neighbouring items, so dragging the centre of item 0
        // left by that step brings item 1 to the selection.
        int step = view.getChildAt(1).getLeft() - item.getLeft();
        selected.clear();
        drag(view, (item.getLeft() + item.getRight()) / 2f, step, (item.getTop() + item.getBottom()) / 2f);
        assertEquals(1, w.getSelectedIndex());
        // The selection callback gets section 0 and row 1 as ints, while onRowClick below reports
        // doubles.
        assertEquals(Arrays.<Object>asList(w, 0, 1, true), selected.get(selected.size() - 1));
        assertTrue(clicked.isEmpty());
        // Tapping at the horizontal centre clicks row 1 of section 0, the item just selected.
        tap(view, view.getWidth() / 2f, (item.getTop() + item.getBottom()) / 2f);
        assertEquals(Arrays.<Object>asList(Arrays.<Object>asList(w, 0.0, 1.0, false)), clicked);
        selected.clear();
        // Flat index 2 is the first row of the second section, so it is reported as section 1, row
        // 0.
        w.setSelectedIndex(2);
        show(w);
        assertEquals(2, w.getSelectedIndex());
        assertEquals(Arrays.<Object>asList(w, 1, 0, true), selected.get(selected.size() - 1));
        // Setting onSwipe to nil stops the selection callback.
        w.setTable("onSwipe", LuaNil.nil);
        selected.clear();
        w.setSelectedIndex(0);
        show(w);
        assertEquals(0, w.getSelectedIndex());
        assertTrue(selected.isEmpty());
    }

    @Test
    public void anItemClickFiresOnRowClickAndSelectsTheRow()
    {
        CoverFlowWidget w = (CoverFlowWidget) WidgetFactory.createWidget(props("selectionBehavior", 1.0), 0);
        w.setTable("data", rows("A", "B", "C"));
        KonySegUICoverFlow view = show(w);
        // Clicking a freshly built item for position 1 fires onRowClick and moves the selection
        // there. selectedRowIndex then reads back as the table {0.0, 1.0}.
        view.getAdapter().getView(1, null, view).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.<Object>asList(w, 0.0, 1.0, true), clicked.get(0));
        assertEquals(1, view.getSelectedItemIndex());
        assertEquals("{0.0, 1.0}", w.getTable("selectedRowIndex").toString());
    }

    @Test
    public void dataEditsRerenderTheItems()
    {
        CoverFlowWidget w = (CoverFlowWidget) WidgetFactory.createWidget(props(), 0);
        w.setTable("data", rows("A", "B", "C"));
        KonySegUICoverFlow view = show(w);
        // setTableValue appends D and setTableRange inserts X at position 1, which gives A X B C
        // D.
        w.setTableValue(rows("D"), null);
        w.setTableRange(table("title", "X"), 1, 0, null);
        assertEquals(Arrays.<Object>asList("A", "X", "B", "C", "D"), items(view));
        // fillTableRange replaces position 0 with Y, and setCell removes position 2 (B).
        w.fillTableRange(table("title", "Y"), 0, 0, null);
        w.setCell(2, 0, null);
        assertEquals(Arrays.<Object>asList("Y", "X", "C", "D"), items(view));
        // setTableField replaces all rows, and setSelection(null) then empties the data.
        w.setTableField(rows("P", "Q", "R"), null);
        assertEquals(Arrays.<Object>asList("P", "Q", "R"), items(view));
        w.setSelection(null);
        assertEquals(0, view.getAdapter().getCount());
        w.setTableField(list(list("H1", rows("A")), list("H2", rows("B"))), null);
        // With two one-row sections, setRowData(0, null) leaves only B.
        w.setRowData(0, null);
        assertEquals(Arrays.<Object>asList("B"), items(view));
    }
}
