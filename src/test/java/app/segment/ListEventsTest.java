/*
 * Runs a ListWidget through touch, scroll, search and row animation on a 300 by 300 KonyMain
 * activity under Robolectric's native graphics, and checks the texts of the laid-out rows, the
 * drawn pixels and the calls made to script callbacks. create builds the list from a property
 * table and shows it. shown measures, lays out and drains the main looper before reading texts.
 * drag sends synthetic MotionEvents with looper time advanced between them. Callbacks made by
 * callback append to the per-instance calls list, which tests read in order. Several tests repeat
 * a drag, at most ten times, until a callback appears, instead of assuming how far one drag
 * scrolls.
 */
package app.segment;

import static app.segment.TestRows.label;
import static app.segment.TestRows.list;
import static app.segment.TestRows.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The list's event jobs, run as a script would: search, scroll events, pull and push to refresh,
 * docked section headers, drag reordering, row animations and the content offset.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListEventsTest
{
    /** What the script callbacks were called with: the name, then the arguments after the widget. */
    private final List<String> calls = new ArrayList<String>();

    /**
     * args[0] is left out, and each later argument is appended after a space, so a drag callback
     * records as "dragged {rowIndex=...} {...}".
     */
    private Function callback(final String name)
    {
        return new Function()
        {
            @Override
            public Object[] execute(Object[] args)
            {
                StringBuilder call = new StringBuilder(name);
                for (int i = 1; i < args.length; i++)
                    call.append(' ').append(args[i]);
                calls.add(call.toString());
                return null;
            }
        };
    }

    private static LuaTable rows(String prefix, int count)
    {
        // rows("r", 3) gives {name=r0}, {name=r1}, {name=r2}; a count of 0 gives an empty table,
        // as for section B in dockedAfterDrag.
        LuaTable rows = new LuaTable();
        for (int i = 0; i < count; i++)
            rows.add(table("name", prefix + i));
        return rows;
    }

    /** A list on screen from data and more properties, with the template "row" unless one is given. */
    private static ListWidget create(Object data, Object... properties)
    {
        // Later pairs in properties override these defaults, as rowTemplate does. Rows from this
        // template read as their name followed by "|note".
        LuaTable props = table("id", "list", "rowTemplate", TestRows.template(), "widgetDataMap", table("lblName", "name"), "data", data);
        for (int i = 0; i < properties.length; i += 2)
            props.setTable(properties[i], properties[i + 1]);
        ListWidget list = (ListWidget) WidgetFactory.createWidget(props, 0);
        show(list);
        return list;
    }

    /** Puts the list on screen, 300 by 300 pixels. */
    private static void show(ListWidget list)
    {
        // Also used after cleanup in contentOffsetIsRetained to put the same widget on screen
        // again.
        Robolectric.buildActivity(KonyMain.class).setup().get().setContentView(list.getWidget(), new ViewGroup.LayoutParams(300, 300));
    }

    /** Lays the list out 300 by 300 and gives the texts of its rows, a row's texts joined by "|". */
    private static List<String> shown(ListWidget list)
    {
        // Layout comes before idling, so the looper runs what layout posted before the texts are
        // read.
        View view = list.getWidget();
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        ShadowLooper.idleMainLooper();
        return texts(view);
    }

    private static List<String> texts(View view)
    {
        // A ViewGroup child's texts are gathered recursively and joined with "|", so one with a
        // label and a note gives "apple|note", and one with no children gives "".
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        {
            View child = ((ViewGroup) view).getChildAt(i);
            texts.add(child instanceof TextView ? ((TextView) child).getText().toString() : String.join("|", texts(child)));
        }
        return texts;
    }

    /** A touch at y, across the middle of the view. */
    private static void touch(View view, int action, float y)
    {
        // Down time and event time are both now, x is the middle of the view, and meta state is 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2, y, 0));
    }

    /** A finger down at fromY, held for holdMs, moved in ten steps to toY and lifted if lift; then 2 s pass. */
    private static void drag(View view, float fromY, float toY, long holdMs, boolean lift)
    {
        // Each of the ten moves comes 20 ms after the last and covers a tenth of the way, so 250
        // to 50 passes 230, 210 and so on down to 50. lift false leaves the finger down for
        // drawing mid-gesture.
        touch(view, MotionEvent.ACTION_DOWN, fromY);
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        for (int i = 1; i <= 10; i++)
        {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            touch(view, MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 10);
        }
        if (lift)
            touch(view, MotionEvent.ACTION_UP, toY);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void searchShowsTheMatchingRowsAndFollowsDataEdits()
    {
        ListWidget list = create(list(table("name", "apple"), table("name", "Pear"), table("name", "plum")));
        shown(list);
        // Names starting with "p" in any case, searched in lblName.
        LuaTable found = list.mergeTables(list(table("textToSearch", "p", "searchType", 1.0, "caseSensitive", false,
                "searchableWidgets", list("lblName"))), new LuaTable());
        // apple fails the starts-with-p term, while Pear matches because caseSensitive is false.
        assertEquals("{{0.0, 1.0}, {0.0, 2.0}}", found.toString());
        // copyRows returns a table equal to the search result.
        assertEquals(found, list.copyRows());
        assertEquals(Arrays.asList("Pear|note", "plum|note"), shown(list));
        // peach starts with p and shows, kiwi doesn't; copyRows then gains {0.0, 3.0}, peach's
        // index in the whole data.
        list.setTableValue(list(table("name", "peach"), table("name", "kiwi")), null);
        assertEquals(Arrays.asList("Pear|note", "plum|note", "peach|note"), shown(list));
        assertEquals("{{0.0, 1.0}, {0.0, 2.0}, {0.0, 3.0}}", list.copyRows().toString());
        list.clearRows();
        assertEquals(Arrays.asList("apple|note", "Pear|note", "plum|note", "peach|note", "kiwi|note"), shown(list));
        // Terms join left to right: (starts with "p" and ends with "h") or starts with "k".
        list.mergeTables(list(table("textToSearch", "p", "searchType", 1.0), 0.0, table("textToSearch", "h", "searchType", 2.0),
                1.0, table("textToSearch", "k", "searchType", 1.0)), new LuaTable());
        // apple fails the first term, Pear and plum fail the ends-with-h term, peach passes both
        // and kiwi passes the last term.
        assertEquals(Arrays.asList("peach|note", "kiwi|note"), shown(list));
    }

    @Test
    public void searchingElevenSectionsKeepsEachMatchInItsSection()
    {
        LuaTable sections = new LuaTable();
        // Sections S0 to S10, each with rows sNr0 and sNr1.
        for (int i = 0; i < 11; i++)
            sections.add(list("S" + i, rows("s" + i + "r", 2)));
        ListWidget list = create(sections);
        shown(list);
        // Only s10r1 matches, so the list shows just S10's header and that row.
        list.mergeTables(list(table("textToSearch", "s10r1")), new LuaTable());
        assertEquals(Arrays.asList("S10", "s10r1|note"), shown(list));
        // A row that now matches in a section without matches, then one whose pair is in "{10.0, 1.0}".
        list.fillTableRange(table("name", "s10r1"), 0, 5, null);
        // The previous call overwrote row 0 of section 5 with a matching name; this one overwrites
        // row 1 of section 0.
        list.fillTableRange(table("name", "s10r1"), 1, 0, null);
        // Matches come back ordered by section, each shown under its own header.
        assertEquals("{{0.0, 1.0}, {5.0, 0.0}, {10.0, 1.0}}", list.copyRows().toString());
        assertEquals(Arrays.asList("S0", "s10r1|note", "S5", "s10r1|note", "S10", "s10r1|note"), shown(list));
    }

    @Test
    public void removingRowsInRangeWhileSearchingKeepsTheMatchesInStep()
    {
        ListWidget list = create(list(list("Fruit", list(table("name", "apple"), table("name", "pear"), table("name", "plum")))));
        shown(list);
        list.mergeTables(list(table("textToSearch", "p")), new LuaTable());
        // After this call the matched pear and plum are listed at rows 0 and 1, so apple, which
        // was row 0, is gone from the indexing.
        list.countMatches(new Object[]{list, 0.0, 0.0, 0.0});
        assertEquals(Arrays.asList("Fruit", "pear|note", "plum|note"), shown(list));
        assertEquals("{{0.0, 0.0}, {0.0, 1.0}}", list.copyRows().toString());
    }

    @Test
    public void scrollEventsReachTheScript()
    {
        // Forty rows give the drag from 250 to 50 room to scroll.
        ListWidget list = create(rows("r", 40), "onScrollStart", callback("start"), "onScrolling", callback("scrolling"),
                "onScrollTouchReleased", callback("released"), "onScrollEnd", callback("end"));
        shown(list);
        drag(list.getWidget(), 250, 50, 0, true);
        // start comes first and scrolling next; released comes later, and end is last once the two
        // idle seconds let the scroll settle.
        assertEquals(Arrays.asList("start", "scrolling"), calls.subList(0, 2));
        assertTrue(calls.indexOf("released") > 1);
        assertEquals("end", calls.get(calls.size() - 1));
    }

    @Test
    public void reachingTheBeginningAndTheEndIsReported()
    {
        ListWidget list = create(rows("r", 20), "scrollingEvents", table("onReachingBegining", callback("beginning"),
                "onReachingEnd", callback("end")));
        shown(list);
        // A downward drag at the top reports only beginning.
        drag(list.getWidget(), 50, 250, 0, true);
        assertEquals(Arrays.asList("beginning"), calls);
        for (int i = 0; i < 10 && !calls.contains("end"); i++)
            drag(list.getWidget(), 250, 50, 0, true);
        // Once end is reported, the last laid-out row is r19.
        assertEquals("r19|note", shown(list).get(shown(list).size() - 1));
        // With pull and push set too, a drag that ends at an edge reports it once, then refreshes.
        calls.clear();
        // The list is rebuilt with pull and push set as well.
        list = create(rows("r", 40), "scrollingEvents", table("onReachingBegining", callback("beginning"),
                "onReachingEnd", callback("end"), "onPull", callback("pull"), "onPush", callback("push")));
        shown(list);
        for (int i = 0; i < 10 && !calls.contains("push"); i++)
            drag(list.getWidget(), 250, 50, 0, true);
        for (int i = 0; i < 10 && !calls.contains("pull"); i++)
            drag(list.getWidget(), 50, 250, 0, true);
        // Each edge is reported once before its refresh callback: end, then push at the bottom;
        // beginning, then pull at the top.
        assertEquals(Arrays.asList("end", "push", "beginning", "pull"), calls);
    }

    @Test
    public void theEndIsReportedWithAnotherKindOfItemDecorationAdded()
    {
        // After this, a decoration of another type is added to the recycler view before the first
        // layout; end must still come exactly once.
        ListWidget list = create(rows("r", 20), "scrollingEvents", table("onReachingEnd", callback("end")));
        ((KonyRecyclerView) list.getWidget()).addItemDecoration(new RecyclerView.ItemDecoration() {});
        shown(list);
        for (int i = 0; i < 10 && !calls.contains("end"); i++)
            drag(list.getWidget(), 250, 50, 0, true);
        assertEquals(Arrays.asList("end"), calls);
    }

    @Test
    public void pullAndPushShowTheirRowsAndCallBack()
    {
        // Colours come as RRGGBBAA: "00ff00ff" reads back as 0xff00ff00 and "0000ffff" as
        // 0xff0000ff.
        ListWidget list = create(rows("r", 20), "scrollingEvents", table("onPull", callback("pull"), "onPush", callback("push")),
                "pullToRefreshI18NKey", "Pull to load", "releaseToPullRefreshI18NKey", "Release to load",
                "pushToRefreshI18NKey", "Push for more", "pullToRefreshSkin", table("backgroundColor", "00ff00ff", "fontColor", "0000ffff"));
        // Child 0 is the pull header, whose texts join to "" before any drag.
        assertEquals("", shown(list).get(0));
        // Held past the touch slop but short of the header's height.
        int slop = ViewConfiguration.get(list.getWidget().getContext()).getScaledTouchSlop();
        // The finger moves (slop + header height) / 2 + 2 px: with a slop of 16 and a 100 px
        // header that would be 60 px. It stays down, so the header shows its pull text.
        drag(list.getWidget(), 50, 50 + (slop + ((KonyRecyclerView) list.getWidget()).pullHeaderHeight) / 2 + 2, 0, false);
        // List, then its child 0 (the pull header), then two levels of first child, down to the
        // TextView.
        TextView pullText = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) list.getWidget()).getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals("Pull to load", pullText.getText().toString());
        assertEquals(0xff00ff00, ((ColorDrawable) pullText.getBackground()).getColor());
        assertEquals(0xff0000ff, pullText.getCurrentTextColor());
        // A full drag down past the header, lifted, calls pull once.
        drag(list.getWidget(), 60, 250, 0, true);
        assertEquals(Arrays.asList("pull"), calls);
        for (int i = 0; i < 10 && !calls.contains("push"); i++)
            drag(list.getWidget(), 250, 50, 0, true);
        List<String> rows = shown(list);
        // r19 is second from last because the push row follows it.
        assertEquals("r19|note", rows.get(rows.size() - 2));
    }

    @Test
    public void theDockedHeaderStaysAtTheTop()
    {
        WidgetContainer header = new WidgetContainer();
        header.setTable("id", "header");
        header.childWidgets.add(label("lblName", "?"));
        ListWidget list = create(list(list(table("name", "A"), rows("a", 10)), list(table("name", "B"), rows("b", 10))),
                "sectionHeaderTemplate", header, "dockSectionHeaders", true,
                "sectionHeaderSkin", table("gradientColors", list("ff0000ff", "ff0000ff")));
        assertEquals("A", shown(list).get(0));
        // The pixel at (2, 2) lies inside the docked header's gradient skin.
        int headerPixel = topLeftPixel(list);
        drag(list.getWidget(), 250, 150, 0, true);
        assertTrue(shown(list).get(0).startsWith("a"));
        // After the scroll a row is the first child, yet the top-left pixel is unchanged, so the
        // docked header is drawn over the rows.
        assertEquals(headerPixel, topLeftPixel(list));
    }

    @Test
    public void aPullHeaderLeavesTheDockedHeaderPushedUpByTheNextOne()
    {
        // A drag of 408 px leaves A's last row 8 px high at the top, under the empty section B's header.
        assertTrue(dockedAfterDrag(false).sameAs(dockedAfterDrag(true)));
    }

    /** Sections A (ten rows), B (none) and C, docked, with a pull header or not, drawn after a held drag. */
    private Bitmap dockedAfterDrag(boolean pull)
    {
        WidgetContainer header = new WidgetContainer();
        header.setTable("id", "header");
        header.childWidgets.add(label("lblName", "?"));
        ListWidget list = create(list(list(table("name", "A"), rows("a", 10)), list(table("name", "B"), rows("b", 0)),
                list(table("name", "C"), rows("c", 10))), "sectionHeaderTemplate", header, "dockSectionHeaders", true,
                "scrollingEvents", table(pull ? "onPull" : "onReachingEnd", callback("refresh")));
        shown(list);
        // The finger stays down, so the list is drawn mid-gesture.
        drag(list.getWidget(), 290, -118, 0, false);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The test compares the two bitmaps pixel for pixel with sameAs.
        list.getWidget().draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int topLeftPixel(ListWidget list)
    {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        list.getWidget().draw(new Canvas(bitmap));
        return bitmap.getPixel(2, 2);
    }

    @Test
    public void draggingARowMovesItAndItsData()
    {
        ListWidget list = create(rows("r", 4), "enableReordering", true, "onDragCompleted", callback("dragged"));
        shown(list);
        ViewGroup view = (ViewGroup) list.getWidget();
        View first = view.getChildAt(0), last = view.getChildAt(3);
        // A 1000 ms hold on r0 near its top comes before moving below r3's bottom and lifting; r0
        // ends last, and the data follows.
        drag(view, first.getTop() + 5, last.getBottom() + 5, 1000, true);
        assertEquals(Arrays.asList("r1|note", "r2|note", "r3|note", "r0|note"), shown(list));
        assertEquals("{{name=r1}, {name=r2}, {name=r3}, {name=r0}}", list.getTable("data").toString());
        // onDragCompleted gets the start and end positions as {rowIndex, sectionIndex} tables.
        assertEquals(Arrays.asList("dragged {rowIndex=0.0, sectionIndex=0.0} {rowIndex=3.0, sectionIndex=0.0}"), calls);
    }

    @Test
    public void rowAnimationsPlayOnTheirRowsAndShownRowsAreReported()
    {
        FlexRowController template = new FlexRowController();
        template.setTable("id", "row");
        template.childWidgets.add(label("lblName", "?"));
        ListWidget list = create(rows("r", 30), "rowTemplate", template);
        // Set after creation but before layout, so every row laid out first is reported.
        list.setTable("onRowDisplay", callback("display"));
        shown(list);
        assertEquals("display {rowIndex=0.0, sectionIndex=0.0}", calls.get(0));
        // One display call per laid-out row, the first for row 0.
        assertEquals(((ViewGroup) list.getWidget()).getChildCount(), calls.size());
        // Opacity runs from 0 to 0.5 over 0.1 s; after the one-second idle row 1 sits at 0.5 while
        // row 0 stays at 1.
        LuaTable fade = table("definition", table("0", table("opacity", 0.0), "100", table("opacity", 0.5)),
                "config", table("duration", 0.1));
        // The arguments are the widget, then a table with the rows and the animation.
        list.refreshRows(new Object[]{list, table("rows", list(table("sectionIndex", 0.0, "rowIndex", 1.0)), "animation", fade)});
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup view = (ViewGroup) list.getWidget();
        assertEquals(1f, view.getChildAt(0).getAlpha(), 0f);
        assertEquals(0.5f, view.getChildAt(1).getAlpha(), 0f);
        // With the visible animation set, rows brought into view by the scroll run the fade, so
        // the last shown row ends at 0.5.
        list.updateRows(new Object[]{list, table("visible", fade)});
        drag(view, 250, 50, 0, true);
        View lastShown = view.getChildAt(view.getChildCount() - 1);
        assertEquals(0.5f, lastShown.getAlpha(), 0f);
    }

    /** A label 50 px high, for rows whose height the list can add up. */
    public static class FixedLabel extends TestRows.Label
    {
        @Override
        public View getWidget()
        {
            // Fixing the label at 50 px makes rows 50 px tall, so offsets map to rows: y 200 is
            // row 4.
            View view = super.getWidget();
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 50));
            return view;
        }
    }

    @Test
    public void contentOffsetScrollsAndIsRetained()
    {
        WidgetContainer template = new WidgetContainer();
        template.setTable("id", "row");
        template.setTable("height", "50px");
        FixedLabel name = new FixedLabel();
        name.setTable("id", "lblName");
        template.childWidgets.add(name);
        // Forty 50 px rows; offset y 200 opens at row 4, as contentOffsetMeasured shows.
        ListWidget list = create(rows("r", 40), "rowTemplate", template, "contentOffset", table("x", 0.0, "y", 200.0),
                "retainScrollPositionMode", 1.0);
        shown(list);
        assertEquals("{rowPosition={rowIndex=4.0, sectionIndex=0.0}, x=0.0, y=200.0}", list.getTable("contentOffsetMeasured").toString());
        // The new offset takes effect on the next layout, and 520 reads back as is, though it
        // falls inside row 10.
        list.setTable("contentOffset", table("x", 0.0, "y", 520.0));
        shown(list);
        assertEquals(520.0, ((LuaTable) list.getTable("contentOffsetMeasured")).getTable("y"));
        // Dragging up from 250 to 150 scrolls further, so y ends above 520.
        drag(list.getWidget(), 250, 150, 0, true);
        Object y = ((LuaTable) list.getTable("contentOffsetMeasured")).getTable("y");
        assertTrue((Double) y > 520);
        // After cleanup and a new show, with retainScrollPositionMode 1.0 the measured y equals
        // the one before.
        list.cleanup();
        show(list);
        shown(list);
        assertEquals(y, ((LuaTable) list.getTable("contentOffsetMeasured")).getTable("y"));
    }
}
