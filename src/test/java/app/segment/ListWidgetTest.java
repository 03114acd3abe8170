/*
 * Robolectric tests that build a segment list through WidgetFactory.createWidget, put its
 * RecyclerView in a freshly set-up activity, lay it out and read back what is shown. create sets
 * default properties, adds each test's extra pairs and returns the ListWidget. shownRows lays the
 * view out 800 pixels high before turning each child into a string, so only rows that fit in that
 * height are reported. The tests cover a flat list with row skin and padding, a row edit that must
 * survive recycling, image binding and click context, section headers with their skin, and
 * swapping the header template on a live list.
 */
package app.segment;

import static app.segment.TestRows.list;
import static app.segment.TestRows.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The list job: WidgetFactory builds a ListWidget whose view shows one row per data item, with a
 * header before each section's rows when the data is sectioned.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListWidgetTest
{
    /** The texts of the rows shown: a header is one text, a row its labels' texts joined by "|". */
    static List<String> shownRows(View view)
    {
        // Measuring and laying out makes the RecyclerView create its children; children exist only
        // for rows inside the 800 pixel height, so longer data is cut short here.
        layout(view, 800);
        List<String> rows = new ArrayList<String>();
        ViewGroup list = (ViewGroup) view;
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View row = list.getChildAt(i);
            // A bare TextView child is taken to be a section header and reported as its text
            // alone.
            if (row instanceof TextView)
            {
                rows.add(((TextView) row).getText().toString());
                continue;
            }
            StringBuilder texts = new StringBuilder();
            // Every child of a row group is cast to TextView, so rows checked here must hold only
            // text widgets; a row bound to name a with the default template reads "a|note".
            for (int j = 0; j < ((ViewGroup) row).getChildCount(); j++)
                texts.append(j == 0 ? "" : "|").append(((TextView) ((ViewGroup) row).getChildAt(j)).getText());
            rows.add(texts.toString());
        }
        return rows;
    }

    /** A list from data and more properties through the template; lblNote has no key in widgetDataMap. */
    static ListWidget create(Object data, Object... properties)
    {
        // The map binds only lblName to the item key name, so lblNote keeps the template's own
        // text in every row.
        LuaTable props = table("id", "list", "rowTemplate", TestRows.template(), "widgetDataMap", table("lblName", "name"), "data", data);
        // Extra properties come as key, value pairs set after the defaults, so a pair can set
        // rowTemplate or widgetDataMap again; an odd count throws at properties[i + 1].
        for (int i = 0; i < properties.length; i += 2)
            props.setTable(properties[i], properties[i + 1]);
        LuaWidget widget = (LuaWidget) WidgetFactory.createWidget(props, 0);
        assertTrue(widget instanceof ListWidget);
        // setup() drives the activity through create, start and resume so it can host the list's
        // view.
        KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().get();
        assertTrue(widget.getWidget() instanceof KonyRecyclerView);
        main.setContentView(widget.getWidget());
        return (ListWidget) widget;
    }

    @Test
    public void flatDataShowsOneRowPerItem()
    {
        WidgetContainer template = TestRows.template();
        // paddingInPixel makes the padding raw pixels, so the assertion can compare 10, 20, 10, 20
        // directly as left, top, right, bottom.
        template.childWidgets.get(0).setTable("padding", list(10, 20, 10, 20));
        template.childWidgets.get(0).setTable("paddingInPixel", true);
        ListWidget w = create(list(table("name", "a"), table("name", "b"), table("name", "c")),
                "rowSkin", table("backgroundColor", "8888889F"), "rowTemplate", template);
        assertEquals(Arrays.asList("a|note", "b|note", "c|note"), shownRows(w.getWidget()));
        // Child 1 is the second row, the one bound to item b.
        View row1 = ((ViewGroup) w.getWidget()).getChildAt(1);
        // The skin string 8888889F is expected back as the int 0x9F888888, its last two digits
        // becoming the alpha byte; getCurrent() picks the drawable in effect for the row's current
        // state.
        assertEquals(0x9F888888, ((ColorDrawable) row1.getBackground().getCurrent()).getColor());
        // A row's first child is the first template widget, the one given the padding.
        View name = ((ViewGroup) row1).getChildAt(0);
        assertEquals(Arrays.asList(10, 20, 10, 20), Arrays.asList(name.getPaddingLeft(), name.getPaddingTop(), name.getPaddingRight(), name.getPaddingBottom()));
    }

    @Test
    public void rowWidgetsReportToTheListAndAnImageShowsItsDrawable()
    {
        List<List<Object>> clicks = new ArrayList<List<Object>>();
        WidgetContainer template = TestRows.template();
        ItemWidget icon = new ItemWidget();
        icon.setTable("id", "imgIcon");
        LuaWidget button = new TestRows.Button();
        button.setTable("id", "btnGo");
        button.setTable("onClick", TestRows.recorder(clicks));
        template.childWidgets.add(icon);
        template.childWidgets.add(button);
        LuaTable rows = new LuaTable();
        // Forty rows in a 200 pixel viewport let scrolling take row 2 off screen; each name is a
        // table, so its text key drives the label.
        for (int i = 0; i < 40; i++)
            rows.add(table("name", table("text", "r" + i), "icon", "page_indicator_active.png"));
        ListWidget w = create(rows, "rowTemplate", template, "widgetDataMap", table("lblName", "name", "imgIcon", "icon"));
        RecyclerView view = (RecyclerView) w.getWidget();
        layout(view, 200);
        ((WidgetContainer) w.getRange(0, 2)).getChildWidget("lblName").setTable("text", "changed");
        // Scrolling to the last row and back makes row 2 leave the screen and return, so its text
        // has to survive a rebind; the next checks read both the rebound view and the data item
        // itself.
        view.scrollToPosition(39);
        layout(view, 200);
        view.scrollToPosition(0);
        layout(view, 200);
        // Back at the top, view child 2 is row 2; its children follow template order: lblName,
        // lblNote, imgIcon, then btnGo.
        ViewGroup row2 = (ViewGroup) view.getChildAt(2);
        assertEquals("changed", ((TextView) row2.getChildAt(0)).getText().toString());
        assertEquals("{text=changed}", ((LuaTable) ((LuaTable) w.getTable("data")).list.get(2)).getTable("name").toString());
        // The data value page_indicator_active.png is expected to resolve to the drawable resource
        // of the same name without its extension.
        assertEquals(R.drawable.page_indicator_active,
                Shadows.shadowOf(((ImageView) row2.getChildAt(2)).getDrawable()).getCreatedFromResId());
        ((ViewGroup) view.getChildAt(3)).getChildAt(3).performClick();
        // Idling runs anything the click posted to the main looper before clicks is read.
        ShadowLooper.idleMainLooper();
        LuaTable context = (LuaTable) clicks.get(0).get(1);
        // Argument 1 of the recorded call is the context table: section 0 and row 3 as doubles,
        // and the list widget itself.
        assertEquals(Arrays.asList(0.0, 3.0, w), Arrays.asList(context.getTable("sectionIndex"), context.getTable("rowIndex"), context.getTable("widgetInfo")));
    }

    /** Lays the view out 480 pixels wide and height high. */
    private static void layout(View view, int height)
    {
        // Both specs are EXACTLY, so the view takes exactly 480 by height pixels whatever its
        // content.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
        // Idling afterwards runs work the layout posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sectionedDataShowsEachHeaderBeforeItsRows()
    {
        ListWidget w = create(list(list("Fruit", list(table("name", "apple"), table("name", "pear"))),
                list("Nuts", list(table("name", "hazel")))), "sectionHeaderSkin", table("backgroundColor", "00FF00FF"));
        // Each header shows as a single text child, followed by its own rows in order.
        assertEquals(Arrays.asList("Fruit", "apple|note", "pear|note", "Nuts", "hazel|note"), shownRows(w.getWidget()));
        View header = ((ViewGroup) w.getWidget()).getChildAt(3);
        // The class runs in native graphics mode, so drawing into this bitmap produces real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
        header.draw(new Canvas(bitmap));
        // The top right corner pixel is expected to be 0xFF00FF00, from the sectionHeaderSkin
        // value 00FF00FF read in the same order as the row skin.
        assertEquals(0xFF00FF00, bitmap.getPixel(header.getWidth() - 1, 0));
    }

    @Test
    public void aNewSectionHeaderTemplateShowsOnTheHeaders()
    {
        WidgetContainer header = new WidgetContainer();
        header.setTable("id", "header");
        header.childWidgets.add(TestRows.label("lblName", "?"));
        // Flat data has no sections, so setting a header template afterwards adds no header row.
        ListWidget flat = create(list(table("name", "a")));
        flat.setTable("sectionHeaderTemplate", header);
        assertEquals(Arrays.asList("a|note"), shownRows(flat.getWidget()));
        // Here the section header is a table with name Fruit, bound through widgetDataMap's
        // lblName key into the header template's label in place of its placeholder text.
        ListWidget w = create(list(list(table("name", "Fruit"), list(table("name", "apple")))), "sectionHeaderTemplate", header);
        assertEquals(Arrays.asList("Fruit", "apple|note"), shownRows(w.getWidget()));
        // Replacing the template on a live list re-renders its headers, so the header now shows
        // the row template's two labels.
        w.setTable("sectionHeaderTemplate", TestRows.template());
        assertEquals(Arrays.asList("Fruit|note", "apple|note"), shownRows(w.getWidget()));
    }
}
