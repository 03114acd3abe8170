/*
 * Robolectric tests that drive the paged form of the segment widget as a script would. show builds
 * it through WidgetFactory with viewType 1, a two-widget row template and recorder callbacks, then
 * puts it into the activity created before each test. Pages are read back through page, which
 * makes a position active, idles the looper and resolves that page's row controller, so texts
 * visits every page in turn and leaves the last one current. Every callback goes to one recorder
 * that appends each call's arguments to calls, so entry order is firing order. The tests cover
 * binding, indicator dots, swipes, clicks, setters, data edits, selection modes, index upkeep,
 * flat-index lookup and search.
 */
package app.segment;

import static app.segment.TestRows.*;
import static org.junit.Assert.*;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.segui2.KonySegUIPageView;
import com.solvavo.vm.Function;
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

import static org.robolectric.Shadows.shadowOf;

/**
 * The page view as a script uses it: built by WidgetFactory (viewType 1) from a row template, a
 * widgetDataMap and data, shown in the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class PageViewWidgetTest
{
    private KonyMain main;
    /**
     * Filled by the recorder, one entry per callback holding that call's arguments; JUnit makes a
     * new instance per test, so each test starts with it empty.
     */
    private final List<List<Object>> calls = new ArrayList<List<Object>>();
    private final Function recorder = TestRows.recorder(calls);

    @Before
    public void setUp()
    {
        // setup() runs the activity through create, start and resume so each test can set its own
        // content view.
        main = Robolectric.buildActivity(KonyMain.class).setup().get();
    }

    private static LuaTable rows(String... names)
    {
        // Every row gets the same icon value, so pages differ only in name; no names gives an
        // empty table, used for sections without rows.
        LuaTable t = new LuaTable();
        for (String name : names)
            t.add(table("name", name, "icon", "page_indicator_inactive.png"));
        return t;
    }

    /** A page view over data, with a label bound to "name" and an image item to "icon". */
    private PageViewWidget show(LuaTable data, Object... more)
    {
        WidgetContainer template = new WidgetContainer();
        template.setTable("id", "row");
        // Both children share the recorder as onClick; a child that is a Label gets id lbl, which
        // widgetDataMap binds to name, and the other gets img, bound to icon.
        for (LuaWidget child : new LuaWidget[]{new Button(), new ItemWidget()})
        {
            child.setTable("id", child instanceof Label ? "lbl" : "img");
            child.setTable("isVisible", true);
            child.setTable("onClick", recorder);
            template.childWidgets.add(child);
        }
        // onRowClick and onSwipe also use the recorder, so tests tell them apart only by order and
        // arguments.
        LuaTable props = table("viewType", 1.0, "rowTemplate", template, "widgetDataMap", table("lbl", "name", "img", "icon"),
                "data", data, "onRowClick", recorder, "onSwipe", recorder);
        // Extra key, value pairs are set after the defaults.
        for (int i = 0; i < more.length; i += 2)
            props.setTable(more[i], more[i + 1]);
        PageViewWidget w = (PageViewWidget) WidgetFactory.createWidget(props, 0);
        main.setContentView(w.getWidget());
        // Idling runs what showing the view posted before the test reads any page.
        ShadowLooper.idleMainLooper();
        return w;
    }

    private static ViewPager pager(PageViewWidget w)
    {
        return PageViewWidget.getPageViewOf(w).seguiViewPager;
    }

    /** The controller bound to the page shown at position. */
    private static WidgetContainer page(PageViewWidget w, int position)
    {
        // Only pages near the current one are built, so the position is made active and the looper
        // idled before its info and controller are looked up.
        w.setActivePage(position);
        ShadowLooper.idleMainLooper();
        SegmentedWidget.PageInfo info = w.getPageInfo(position);
        // getPageInfo turns a page position into the section and row that getRange needs.
        return (WidgetContainer) w.getRange(info.sectionIndex, info.rowIndex);
    }

    /** The label text of every page, in page order. */
    private static List<Object> texts(PageViewWidget w)
    {
        List<Object> texts = new ArrayList<Object>();
        // Each call to page moves the pager, so after this loop the last page is the current one.
        for (int p = 0; p < w.getAdapter().getCount(); p++)
            texts.add(page(w, p).getChildWidget("lbl").getTable("text"));
        return texts;
    }

    @Test
    public void eachRowIsAPageBoundThroughTheTemplateAndSectionHeadersAreNot()
    {
        // Sections A with two rows, B with none, and C to J with one each: 2 + 0 + 8 = 10 pages,
        // since headers are not pages and an empty section adds nothing.
        LuaTable data = list(list("A", rows("a1", "a2")), list("B", rows()));
        for (char c = 'C'; c <= 'J'; c++)
            data.add(list("" + c, rows(c + "1")));
        PageViewWidget w = show(data);
        assertEquals(10, w.getAdapter().getCount());
        assertEquals(Arrays.asList("a1", "a2", "C1", "D1", "E1", "F1", "G1", "H1", "I1", "J1"), texts(w));
        // Two pages yield different label objects, so each page has its own bound copy of the
        // template.
        assertNotSame(page(w, 0).getChildWidget("lbl"), page(w, 1).getChildWidget("lbl"));
    }

    @Test
    public void theIndicatorHasADotPerPageAndMarksTheCurrentOne()
    {
        PageViewWidget w = show(rows("a", "b", "c"), "needPageIndicator", true);
        // With needPageIndicator the dot strip is the page view's second child, one ImageView per
        // page.
        LinearLayout dots = (LinearLayout) PageViewWidget.getPageViewOf(w).getChildAt(1);
        assertEquals(3, dots.getChildCount());
        assertActiveDot(w, dots, 0);
        // Moving the pager directly, then idling, has to move the active dot with it.
        pager(w).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertActiveDot(w, dots, 2);
        assertEquals("page_indicator_active", shown(KonySegUIPageView.getActiveIndicator(PageViewWidget.getPageViewOf(w))));
        assertEquals("page_indicator_inactive", shown(KonySegUIPageView.getInactiveIndicator(PageViewWidget.getPageViewOf(w))));
        // Without the strip the segment has the view's whole height.
        KonySegUIPageView view = PageViewWidget.getPageViewOf(show(rows("a")));
        assertEquals(view.getMeasuredHeight(), view.getSegmentHeight());
    }

    private static void assertActiveDot(PageViewWidget w, LinearLayout dots, int active)
    {
        KonySegUIPageView view = PageViewWidget.getPageViewOf(w);
        for (int i = 0; i < dots.getChildCount(); i++)
            assertSame(i == active ? KonySegUIPageView.getActiveIndicator(view) : KonySegUIPageView.getInactiveIndicator(view),
                    ((ImageView) dots.getChildAt(i)).getDrawable());
    }

    @Test
    public void aSwipeToAPageFiresThePageSelectedCallback()
    {
        // Section A has one row, so page 1 is the first row of section B.
        PageViewWidget w = show(list(list("A", rows("a1")), list("B", rows("b1", "b2"))));
        ViewPager pager = pager(w);
        pager.beginFakeDrag();
        // Dragging left by 0.7 of the pager's width is expected to land on the next page once
        // settled.
        pager.fakeDragBy(-0.7f * pager.getWidth());
        pager.endFakeDrag();
        settle(pager);
        assertEquals(1, pager.getCurrentItem());
        // The first recorded call carries the widget, section 1.0 and row 0.0 of the new page,
        // then false.
        assertEquals(Arrays.<Object>asList(w, 1.0, 0.0, false), calls.get(0));
    }

    /** Runs the pager's scroll animation to its end, as its frames would. */
    private static void settle(ViewPager pager)
    {
        // Advancing the main looper clock by a second lets the animation's time pass;
        // computeScroll then moves the pager's scroller in place of drawn frames, and the last
        // idle delivers what the settled scroll posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pager.computeScroll();
        pager.computeScroll();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPageClickFiresOnRowClick()
    {
        PageViewWidget w = show(rows("a", "b", "c"));
        // Clicking a page's root view, not a child widget, reaches onRowClick with section 0.0 and
        // row 1.0.
        page(w, 1).getWidget().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.<Object>asList(w, 0.0, 1.0, false), calls.get(0));
        // selectedRowItems holds the clicked row's own data table.
        assertEquals("{{icon=page_indicator_inactive.png, name=b}}", w.getTable("selectedRowItems").toString());
    }

    @Test
    public void aChangeToAPagesWidgetStaysInTheDataAndItsEventsGetThePage()
    {
        LuaTable data = new LuaTable();
        for (String name : new String[]{"a", "b", "c", "d", "e"})
            data.add(table("name", table("text", name)));
        PageViewWidget w = show(data);
        page(w, 1).getChildWidget("lbl").setTable("text", "changed");
        // Visiting page 4 before returning to page 1 checks that the edit outlives the pager
        // moving away.
        page(w, 4);
        LuaWidget label = page(w, 1).getChildWidget("lbl");
        assertEquals("changed", label.getTable("text"));
        assertEquals("{text=changed}", ((LuaTable) ((LuaTable) w.getTable("data")).list.get(1)).getTable("name").toString());
        // The label's onClick is the recorder; its context names section 0, row 1 and the page
        // widget.
        label.getWidget().performClick();
        ShadowLooper.idleMainLooper();
        LuaTable context = (LuaTable) calls.get(0).get(1);
        assertEquals(Arrays.asList(0.0, 1.0, w), Arrays.asList(context.getTable("sectionIndex"), context.getTable("rowIndex"), context.getTable("widgetInfo")));
    }

    @Test
    public void settingThePageMovesThePagerWithoutTheSwipeCallback()
    {
        PageViewWidget w = show(rows("a", "b", "c"));
        // Setting contentOffset moves the pager to the page for that x; with these pages x 640
        // ends on page 2.
        w.setTable("contentOffset", table("x", 640.0));
        settle(pager(w));
        assertEquals(2, pager(w).getCurrentItem());
        LuaTable offset = (LuaTable) w.getTable("contentOffsetMeasured");
        // contentOffsetMeasured echoes x and y as doubles and gives the page as the int
        // rowPosition.
        assertEquals(Arrays.asList(640.0, 0.0, 2), Arrays.asList(offset.getTable("x"), offset.getTable("y"), offset.getTable("rowPosition")));
        // selectedIndex takes a section, row pair; here page 1.
        w.setTable("selectedIndex", list(0.0, 1.0));
        settle(pager(w));
        assertEquals(1, pager(w).getCurrentItem());
        // Neither setter fires any recorded callback, swipe or row click.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void dataEditsRerenderThePages()
    {
        PageViewWidget w = show(rows("a", "b", "c"));
        w.setTableField(rows("x", "y", "z"), null);
        assertEquals(Arrays.asList("x", "y", "z"), texts(w));
        // Starting from x, y, z: setTableValue appends w, setTableRange inserts v at row 1 of
        // section 0, fillTableRange replaces row 0 with u, and setCell removes row 2, which is y,
        // leaving u, v, z, w.
        w.setTableValue(rows("w"), null);
        w.setTableRange(table("name", "v"), 1, 0, null);
        w.fillTableRange(table("name", "u"), 0, 0, null);
        w.setCell(2, 0, null);
        assertEquals(Arrays.asList("u", "v", "z", "w"), texts(w));
        // setSelection(null) empties the data, leaving no pages.
        w.setSelection(null);
        assertEquals(0, w.getAdapter().getCount());

        // From sections A and B, setIndexedValue inserts C at index 1 (A, C, B), insertTableValue
        // replaces section 0 with D (D, C, B) and setRowData removes section 2, so the pages are
        // d1, d2, c1.
        w.setTableField(list(list("A", rows("a1", "a2")), list("B", rows("b1"))), null);
        w.setIndexedValue(list(list("C", rows("c1"))), 1, null);
        w.insertTableValue(list("D", rows("d1", "d2")), 0, null);
        w.setRowData(2, null);
        assertEquals(Arrays.asList("d1", "d2", "c1"), texts(w));
        // Setting new data replaces all sections at once.
        w.setTableField(list(list("E", rows("e1"))), null);
        assertEquals(Arrays.asList("e1"), texts(w));
    }

    /** The selection image of page p, one of the pages built next to the current one. */
    private static ImageView image(PageViewWidget w, int p)
    {
        return (ImageView) ((SegmentedWidget.RowData) w.getPageInfo(p).rowData).attributes.view;
    }

    /** The name of the drawable resource the image was made from. */
    private String shown(Drawable image)
    {
        // Robolectric's shadow records which resource id a drawable was created from; the entry
        // name is that resource's name without type or package.
        return main.getResources().getResourceEntryName(shadowOf(image).getCreatedFromResId());
    }

    private void click(PageViewWidget w, int... pages)
    {
        for (int p : pages)
        {
            ((View) image(w, p).getParent()).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void clickedPagesAreSelectedOneAtATimeInModeOneAndEachInModeTwo()
    {
        // imageIdentifier names the template widget, img, whose image shows each page's selected
        // or unselected state.
        LuaTable config = table("imageIdentifier", "img", "selectedStateImage", "page_indicator_active.png",
                "unselectedStateImage", "page_indicator_inactive.png");
        PageViewWidget w = show(rows("a", "b", "c"), "selectionBehavior", 1.0, "selectionBehaviorConfig", config);
        assertEquals("page_indicator_inactive", shown(image(w, 0).getDrawable()));
        // In mode 1 the second click moves the single selection from page 0 to page 1, and page
        // 0's image goes back to unselected.
        click(w, 0, 1);
        assertEquals("{{0.0, {1.0}}}", w.getTable("selectedIndices").toString());
        assertEquals("page_indicator_inactive", shown(image(w, 0).getDrawable()));
        assertEquals("page_indicator_active", shown(image(w, 1).getDrawable()));

        w = show(rows("a", "b", "c"), "selectionBehavior", 2.0, "selectionBehaviorConfig", config);
        // In mode 2 each click toggles its page: 0 on, 1 on, 0 off, so only page 1 stays selected.
        click(w, 0, 1, 0);
        assertEquals("{{0.0, {1.0}}}", w.getTable("selectedIndices").toString());
        assertEquals("page_indicator_inactive", shown(image(w, 0).getDrawable()));
        assertEquals("page_indicator_active", shown(image(w, 1).getDrawable()));
        // The last recorded call is the click on page 0: section 0.0, row 0.0.
        assertEquals(Arrays.<Object>asList(w, 0.0, 0.0, false), calls.get(calls.size() - 1));
    }

    @Test
    public void selectionIndicesFollowRowAndSectionInsertsAndRemovals()
    {
        PageViewWidget w = show(rows("a", "b", "c", "d"), "selectionBehavior", 2.0);
        // selectedRowIndices takes a list of section, row-list pairs; here rows 1 and 3 of section
        // 0.
        w.setTable("selectedRowIndices", list(list(0.0, list(1.0, 3.0))));
        // Inserting a row at index 0 shifts selected rows 1 and 3 to 2 and 4.
        w.removeTableEntry(table("name", "new"), 0);
        assertEquals("{{0.0, {2.0, 4.0}}}", w.getTable("selectedIndices").toString());
        w.selectRow(2);
        w.setCell(0, 0, null);
        assertEquals("{{0.0, {2.0}}}", w.getTable("selectedIndices").toString());

        w = show(list(list("A", rows("a1")), list("B", rows("b1", "b2"))), "selectionBehavior", 1.0);
        // In mode 1 selectedIndex selects section 1, row 1.
        w.setTable("selectedIndex", list(1.0, 1.0));
        // setIndexedValue inserts an empty section C at index 0, pushing the selection to section
        // 2; setRowData(0) then removes it and the selection returns to section 1.
        w.setIndexedValue(list(list("C", rows())), 0, null);
        assertEquals("{{2.0, {1.0}}}", w.getTable("selectedIndices").toString());
        w.setRowData(0, null);
        assertEquals("{{1.0, {1.0}}}", w.getTable("selectedIndices").toString());
        // Flat index 2 counts a1, b1, b2 and lands on b2; flat index 3 is past the last row, so
        // there is no position.
        assertArrayEquals(new int[]{1, 1}, w.locateRow(2));
        assertNull(w.locateRow(3));
    }

    @Test
    public void focusAndSelectedRowKeepTheirOwnKeysThroughRowEditsUntilTheRowGoes()
    {
        PageViewWidget w = show(rows("a", "b", "c", "d", "e", "f"), "selectionBehavior", 2.0);
        // Three separate keys: selections 0, 2 and 4; focus on 3, read back as selectedIndex;
        // selectedRowIndex on 5.
        w.setTable("selectedRowIndices", list(list(0.0, list(0.0, 2.0, 4.0))));
        w.setTable("focusedIndex", list(0.0, 3.0));
        w.setTable("selectedRowIndex", list(0.0, 5.0));
        // Removing row 2 drops that selection and moves every later index down one: selections 0
        // and 3, focus 2, selectedRowIndex 4.
        w.setCell(2, 0, null);
        assertEquals("{{0.0, {0.0, 3.0}}}", w.getTable("selectedIndices").toString());
        assertEquals("{0.0, 2.0}", w.getTable("selectedIndex").toString());
        assertEquals("{0.0, 4.0}", w.getTable("selectedRowIndex").toString());
        // Inserting a row at index 1 moves the focus from 2 to 3 and selectedRowIndex from 4 to 5.
        w.removeTableEntry(table("name", "x"), 1);
        assertEquals("{0.0, 3.0}", w.getTable("selectedIndex").toString());
        // Removing row 5, the selectedRowIndex row, clears that key to nil.
        w.setCell(5, 0, null);
        assertSame(LuaNil.nil, w.getTable("selectedRowIndex"));
    }

    @Test
    public void removingASectionWithRowsMovesLaterSelectionsDownAndDropsAFocusInIt()
    {
        PageViewWidget w = show(list(list("A", rows("a1", "a2")), list("B", rows("b1", "b2", "b3")), list("C", rows("c1"))),
                "selectionBehavior", 1.0);
        // The selection lies in section C and the focus in section B.
        w.setTable("selectedIndex", list(2.0, 0.0));
        w.setTable("focusedIndex", list(1.0, 2.0));
        // Removing section B moves the selection from section 2 to 1 and drops the focus, which
        // lay in the removed section, so selectedIndex reads nil.
        w.setRowData(1, null);
        assertEquals("{{1.0, {0.0}}}", w.getTable("selectedIndices").toString());
        assertSame(LuaNil.nil, w.getTable("selectedIndex"));
    }

    @Test
    public void incompleteSectionsSelectionsAndSettingsAreSkipped()
    {
        // The first row, key 1.0, gets an empty metainfo table, and the config below has no
        // imageIdentifier; neither keeps the row from showing.
        LuaTable a = rows("a");
        ((LuaTable) a.getTable(1.0)).setTable("metainfo", new LuaTable());
        // A section with only a title and an empty table sit before the one full section, and only
        // its row becomes a page.
        PageViewWidget w = show(list(list("H"), new LuaTable(), list("S", a)), "selectionBehavior", 1.0,
                "selectionBehaviorConfig", table("selectedStateImage", "page_indicator_active.png"));
        assertEquals(Arrays.<Object>asList("a"), texts(w));
        // A one-element index and a negative section are ignored; only the last, well-formed
        // selection is kept.
        w.setTable("selectedIndex", list(0.0));
        w.setTable("selectedIndex", list(-1.0, 0.0));
        w.setTable("selectedIndex", list(1.0, 0.0));
        assertEquals("{{1.0, {0.0}}}", w.getTable("selectedIndices").toString());
    }

    @Test
    public void aFlatIndexIsLocatedPastEmptySectionsAndANegativeOneIsNot()
    {
        // Flat index 3 counts a1, a2, a3, skips empty B and lands on c1; the array holds the row
        // first, 0, then the section, 2.
        PageViewWidget w = show(list(list("A", rows("a1", "a2", "a3")), list("B", rows()), list("C", rows("c1", "c2"))));
        assertArrayEquals(new int[]{0, 2}, w.locateRow(3));
        assertNull(w.locateRow(-1));
    }

    @Test
    public void aSearchShowsTheMatchingPagesUntilItIsCleared()
    {
        // Rows are filtered on the lbl text, and each search replaces the previous one.
        PageViewWidget w = show(rows("Apple", "Banana", "Cherry", "12"));
        search(w, condition("an", 0.0, false));
        assertEquals(Arrays.asList("Banana"), texts(w));
        // With type 1 and "a" ignoring case only Apple stays, though Banana also contains an a.
        search(w, condition("a", 1.0, false));
        assertEquals(Arrays.asList("Apple"), texts(w));
        search(w, condition("10", 6.0, true));
        assertEquals(Arrays.asList("12"), texts(w));
        // Two conditions with 0.0 between them: only Cherry satisfies both.
        search(w, condition("e", 0.0, true), 0.0, condition("Ch", 1.0, true));
        assertEquals(Arrays.asList("Cherry"), texts(w));
        // Rows added during a search are filtered too: Chive matches, Date has no Ch.
        w.setTableValue(rows("Chive", "Date"), null);
        assertEquals(Arrays.asList("Cherry", "Chive"), texts(w));
        // clearRows ends the search and shows every row, the added ones at the end.
        w.clearRows();
        assertEquals(Arrays.asList("Apple", "Banana", "Cherry", "12", "Chive", "Date"), texts(w));
    }

    @Test
    public void rowAndSectionEditsDuringASearchShowTheRowsThatMatch()
    {
        LuaTable data = new LuaTable();
        // Twelve sections of two rows; only Ax in S1 and Ay in S11 hold an A.
        for (int s = 0; s < 12; s++)
            data.add(list("S" + s, s == 1 ? rows("Ax", "b") : rows("c", s == 11 ? "Ay" : "d")));
        PageViewWidget w = show(data);
        search(w, condition("A", 0.0, true));
        assertEquals(Arrays.asList("Ax", "Ay"), texts(w));
        // Replacing row 1 of section 1, b, with Az shows it right after Ax.
        w.fillTableRange(table("name", "Az"), 1, 1, null);
        assertEquals(Arrays.asList("Ax", "Az", "Ay"), texts(w));
        // Replacing the first row of section 2 with Aw shows it in section order, before Ay.
        w.fillTableRange(table("name", "Aw"), 0, 2, null);
        assertEquals(Arrays.asList("Ax", "Az", "Aw", "Ay"), texts(w));
        // insertTableValue replaces section 1 with T, whose row has no A, so Ax and Az leave the
        // results.
        w.insertTableValue(list("T", rows("e")), 1, null);
        assertEquals(Arrays.asList("Aw", "Ay"), texts(w));
        // Replacing T with U, whose row Av matches, shows Av first.
        w.insertTableValue(list("U", rows("Av")), 1, null);
        assertEquals(Arrays.asList("Av", "Aw", "Ay"), texts(w));
    }

    @Test
    public void searchTypesTwoThreeAndElevenAreEndsWithDoesNotContainAndNotEqual()
    {
        PageViewWidget w = show(rows("Apple pie", "Banana", "12", "10"));
        // The method name gives types 2, 3 and 11 as ends with, does not contain and not equal:
        // only Apple pie ends in pie, only Banana holds an, and only 10 differs from 12.
        search(w, condition("pie", 2.0, true));
        assertEquals(Arrays.asList("Apple pie"), texts(w));
        search(w, condition("an", 3.0, true));
        assertEquals(Arrays.asList("Apple pie", "12", "10"), texts(w));
        search(w, condition("12", 11.0, true));
        assertEquals(Arrays.asList("10"), texts(w));
    }

    private static LuaTable condition(String text, double type, boolean caseSensitive)
    {
        // Each condition searches the lbl widget's text.
        return table("searchableWidgets", list("lbl"), "textToSearch", text, "searchType", type, "caseSensitive", caseSensitive);
    }

    private static void search(PageViewWidget w, Object... conditions)
    {
        w.mergeTables(list(conditions), new LuaTable());
    }
}
