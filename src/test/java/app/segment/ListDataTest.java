/*
 * Drives a ListWidget that WidgetFactory builds from a Lua property table and a Robolectric
 * KonyMain activity shows, then checks what a script would see: the visible row texts, the
 * selection images, the data and selection keys read back, and the codes of raised LuaErrors. The
 * helpers form a chain. built assembles the table with a row template that also holds imgCheck,
 * and show attaches and lays out the view. rows, images and click each lay the list out again at
 * 480 by 800 and drain the main looper before reading or clicking, so every edit made through the
 * widget's methods has reached the views before a check. Each test builds its own list, so tests
 * share no state.
 */
package app.segment;

import static app.segment.TestRows.list;
import static app.segment.TestRows.table;
import static app.segment.TestRows.template;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The list's data and selection jobs, through the calls a script makes: the SegDataBridge methods
 * and the setTable/getTable keys of a ListWidget that WidgetFactory builds and an activity shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ListDataTest
{
    /**
     * The null given as the last argument of the edit calls; the calls accept it, while passing
     * "x" in that slot raises code 11001 in checkedCallsRaiseAndLeaveTheRows.
     */
    private static final Object NONE = null;

    private static LuaTable row(String name)
    {
        // Fills both keys that widgetDataMap in built maps: name to lblName and img to imgCheck.
        return table("name", name, "img", "x");
    }

    private static LuaTable section(String title, String... names)
    {
        // The result is list(title, rows), the section shape the sectioned tests pass as data;
        // section("S0", "a", "b") shows as [S0, a, b].
        LuaTable rows = new LuaTable();
        for (String name : names)
            rows.add(row(name));
        return list(title, rows);
    }

    /** A shown list whose template also holds the image "imgCheck" for the selection images. */
    private static ListWidget shown(Object data, Object... props)
    {
        return show(built(data, props));
    }

    private static ListWidget built(Object data, Object... props)
    {
        // Builds without showing, so sectionEditsShowOnScreen can edit the list before it has any
        // views.
        WidgetContainer rowTemplate = template();
        ItemWidget check = new ItemWidget();
        check.setTable("id", "imgCheck");
        // Appended after the template's own children; images reads each row's third child as this
        // image.
        rowTemplate.childWidgets.add(check);
        // selectionBehaviorConfig points imageIdentifier at imgCheck and names the two drawables
        // that images tells apart by resource id.
        LuaTable all = table("id", "list", "rowTemplate", rowTemplate, "data", data,
                "widgetDataMap", table("lblName", "name", "imgCheck", "img"),
                "selectionBehaviorConfig", table("imageIdentifier", "imgCheck",
                        "selectedStateImage", "page_indicator_active.png", "unselectedStateImage", "page_indicator_inactive.png"));
        // props come as key, value pairs set after the defaults, so a pair such as onRowClick or
        // selectionBehavior adds to or overrides what is set above.
        for (int i = 0; i < props.length; i += 2)
            all.setTable(props[i], props[i + 1]);
        return (ListWidget) WidgetFactory.createWidget(all, 0);
    }

    private static ListWidget show(ListWidget widget)
    {
        // setup takes the activity through its start-up states before the list becomes its content
        // view; the layout pass follows.
        Robolectric.buildActivity(KonyMain.class).setup().get().setContentView(widget.getWidget());
        laidOut(widget);
        return widget;
    }

    private static ViewGroup laidOut(ListWidget widget)
    {
        View view = widget.getWidget();
        // Idling first lets posted adapter updates reach the RecyclerView before it is measured,
        // and idling after layout runs anything posted during it; every reader and click goes
        // through here.
        ShadowLooper.idleMainLooper();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
        return (ViewGroup) view;
    }

    /** The visible rows: a header's text, or a row's lblName text. */
    private static String rows(ListWidget widget)
    {
        ViewGroup list = laidOut(widget);
        List<CharSequence> rows = new ArrayList<CharSequence>();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View row = list.getChildAt(i);
            // Only visible children count. A header child is the TextView itself, while a row is a
            // ViewGroup whose first child holds the lblName text.
            if (row.getVisibility() == View.VISIBLE)
                rows.add(((TextView) (row instanceof TextView ? row : ((ViewGroup) row).getChildAt(0))).getText());
        }
        return rows.toString();
    }

    /** Per row, 1 when it shows the selected image, 0 for the unselected one. */
    private static String images(ListWidget widget)
    {
        ViewGroup list = laidOut(widget);
        StringBuilder images = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            // Each child must be a row ViewGroup, so only flat, header-free lists are read this
            // way.
            Drawable image = ((ImageView) ((ViewGroup) list.getChildAt(i)).getChildAt(2)).getDrawable();
            images.append(Shadows.shadowOf(image).getCreatedFromResId() == R.drawable.page_indicator_active ? 1 : 0);
        }
        return images.toString();
    }

    private static void click(ListWidget widget, int child)
    {
        // child is a position among the laid-out children, headers included: in [S0, a, S1, b, c],
        // child 4 is row c.
        laidOut(widget).getChildAt(child).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void assertError(int code, Runnable call)
    {
        // Passes only on a LuaError with the given code; a call that returns normally reaches
        // fail, whose AssertionError is not a LuaError and so is not caught.
        try
        {
            call.run();
            fail("no LuaError");
        }
        catch (LuaError e)
        {
            assertEquals(code, e.code);
        }
    }

    @Test
    public void rowEditsShowOnScreen()
    {
        ListWidget w = shown(list(row("a"), row("b")));
        // setTableValue appends, so [a, b] becomes [a, b, c, d].
        w.setTableValue(list(row("c"), row("d")), NONE);
        assertEquals("[a, b, c, d]", rows(w));
        // Arguments run row, rowIndex, sectionIndex: x goes in before row 1 of section 0.
        w.setTableRange(row("x"), 1, 0, NONE);
        assertEquals("[a, x, b, c, d]", rows(w));
        // fillTableRange replaces instead of inserting: the count stays five and a becomes y.
        w.fillTableRange(row("y"), 0, 0, NONE);
        assertEquals("[y, x, b, c, d]", rows(w));
        // setCell(rowIndex, sectionIndex) removes row 2, which is b after the edits above.
        w.setCell(2, 0, NONE);
        assertEquals("[y, x, c, d]", rows(w));
        // The flat-index forms: addAt, setDataAt and removeAt.
        w.removeTableEntry(row("f"), 1);
        // Trace of the flat forms: f is added at 1, giving [y, f, x, c, d]; g replaces index 0;
        // selectRow(3) then removes c.
        w.removeTableIndex(row("g"), 0);
        w.selectRow(3);
        assertEquals("[g, f, x, d]", rows(w));
        // An empty metainfo table gives the row the defaults.
        w.setTableValue(list(table("name", "m", "img", "x", "metainfo", table())), NONE);
        assertEquals("[g, f, x, d, m]", rows(w));
        // A template widget whose visibility is unset shows its data.
        ((LuaWidget) ((WidgetContainer) w.getTable("rowTemplate")).childWidgets.get(0)).setTable("isVisible", LuaNil.nil);
        // The visibility change is made on the template read back from the widget, and setting
        // data redraws the rows from it.
        w.setTable("data", list(row("v")));
        assertEquals("[v]", rows(w));
    }

    @Test
    public void sectionEditsShowOnScreen()
    {
        ListWidget w = shown(list(section("S0", "a", "b"), section("S1", "c")));
        // setIndexedValue inserts the given sections before section 1, so N with its rows lands
        // between S0's rows and S1.
        w.setIndexedValue(list(section("N", "n1", "n2")), 1, NONE);
        assertEquals("[S0, a, b, N, n1, n2, S1, c]", rows(w));
        // insertTableValue replaces section 0, S0 with a and b, instead of adding a section.
        w.insertTableValue(section("T", "t1"), 0, NONE);
        assertEquals("[T, t1, N, n1, n2, S1, c]", rows(w));
        // setRowData takes a section index and removes that whole section, here N with n1 and n2.
        w.setRowData(1, NONE);
        assertEquals("[T, t1, S1, c]", rows(w));
        w.setTableValue(list(section("Z", "z")), NONE);
        // Z is appended after the last section; then x goes in at row 0 of section 1, ahead of c.
        w.setTableRange(row("x"), 0, 1, NONE);
        assertEquals("[T, t1, S1, x, c, Z, z]", rows(w));
        // A section with only a header shows the header.
        w.setIndexedValue(list(list("H")), 1, NONE);
        assertEquals("[T, t1, H, S1, x, c, Z, z]", rows(w));
        // Before the list is shown, setSectionAt replaces the section in the data.
        ListWidget u = built(list(section("S0", "a"), section("S1", "b")));
        u.insertTableValue(section("N", "n"), 0, NONE);
        show(u);
        // The edit made before show appears on the first layout, with S0 gone.
        assertEquals("[N, n, S1, b]", rows(u));
    }

    @Test
    public void newDataReplacesTheShownRows()
    {
        ListWidget w = shown(list(row("a"), row("b")));
        w.setTable("data", list(row("p"), row("q"), row("r")));
        assertEquals("[p, q, r]", rows(w));
        // setTableField replaces all rows, where setTableValue appends them.
        w.setTableField(list(row("s"), row("t")), NONE);
        assertEquals("[s, t]", rows(w));
        assertEquals("{{img=x, name=s}, {img=x, name=t}}", w.getTable("data").toString());
        // Clearing with nil empties the list, and the data key then reads LuaNil.nil, not an empty
        // table.
        w.setSelection(NONE);
        assertEquals("[]", rows(w));
        assertEquals(LuaNil.nil, w.getTable("data"));
    }

    @Test
    public void checkedCallsRaiseAndLeaveTheRows()
    {
        final ListWidget w = shown(list(section("S0", "a", "b")));
        // Code 11001 comes from a non-null last argument, and for insertTableValue from a section
        // given only its title, which setIndexedValue accepts in sectionEditsShowOnScreen.
        assertError(11001, () -> w.setTableValue(list(section("S1", "c")), "x"));
        assertError(11001, () -> w.setTableRange(row("c"), 0, 0, "x"));
        assertError(11001, () -> w.fillTableRange(row("c"), 0, 0, "x"));
        assertError(11001, () -> w.setCell(0, 0, "x"));
        assertError(11001, () -> w.setIndexedValue(list(section("S1", "c")), 0, "x"));
        assertError(11001, () -> w.insertTableValue(list("S1"), 0, NONE));
        assertError(11001, () -> w.setRowData(0, "x"));
        assertError(11001, () -> w.setSelection("x"));
        // Code 9999 comes from data whose shape doesn't fit: flat rows added to sectioned data, or
        // a row whose metainfo is a string instead of a table.
        assertError(9999, () -> w.setTableValue(list(row("c")), NONE));
        assertError(9999, () -> w.setTableValue(list(list("S1", list(table("name", "c", "metainfo", "x")))), NONE));
        // None of the failed calls left a row on screen.
        assertEquals("[S0, a, b]", rows(w));
        // An empty widgetDataMap counts as not set.
        w.setTable("widgetDataMap", table());
        // With the map empty, each data call raises 9999, the flat-index removeTableEntry too, and
        // the data keeps S0 alone.
        assertError(9999, () -> w.setTableValue(list(section("S1", "c")), NONE));
        assertError(9999, () -> w.setIndexedValue(list(section("S1", "c")), 0, NONE));
        assertError(9999, () -> w.fillTableRange(row("c"), 0, 0, NONE));
        assertError(9999, () -> w.removeTableEntry(row("c"), 0));
        assertError(9999, () -> w.setTableField(list(section("S1", "c")), NONE));
        assertEquals("{{S0, {{img=x, name=a}, {img=x, name=b}}}}", w.getTable("data").toString());
    }

    @Test
    public void sectionsOnlyGoWithSectionedData()
    {
        final ListWidget w = shown(list(row("a"), row("b")));
        // Flat data rejects sections with 9999 through both the insert and the append call, and
        // keeps its rows.
        assertError(9999, () -> w.setIndexedValue(list(section("S1", "c")), 0, NONE));
        assertError(9999, () -> w.setTableValue(list(section("S1", "c")), NONE));
        assertEquals("[a, b]", rows(w));
    }

    @Test
    public void rowClickRunsOnRowClickWithItsIndices()
    {
        List<List<Object>> calls = new ArrayList<List<Object>>();
        // The recorded call holds the widget, printed as type and id, the section and row indices
        // as doubles, and false.
        ListWidget w = shown(list(section("S0", "a"), section("S1", "b", "c")), "onRowClick", TestRows.recorder(calls));
        // Children are [S0, a, S1, b, c], so child 4 is c: section 1, row 1.
        click(w, 4);
        assertEquals("[[SegmentedUI2: list, 1.0, 1.0, false]]", calls.toString());
        assertEquals("{1.0, 1.0}", w.getTable("selectedRowIndex").toString());
        assertEquals("{{img=x, name=c}}", w.getTable("selectedRowItems").toString());
        // A selection without both indices, or with a negative section, is ignored.
        w.setTable("selectedIndex", list(0.0));
        w.setTable("selectedIndex", list(-1.0, 0.0));
        assertEquals("{1.0, 1.0}", w.getTable("selectedRowIndex").toString());
        // An empty section entry is skipped: the next one goes in at the given index, and the
        // selection moves down by the sections added.
        w.setIndexedValue(list(table(), section("T", "t")), 0, NONE);
        assertEquals("[T, t, S0, a, S1, b, c]", rows(w));
        // Adding T at section 0 moves the selected c from section 1 to section 2; its row index
        // stays 1.
        assertEquals("{2.0, 1.0}", w.getTable("selectedRowIndex").toString());
    }

    @Test
    public void singleSelectionMovesTheSelectedImage()
    {
        // Mode 1.0 keeps one mark at a time.
        ListWidget w = shown(list(row("a"), row("b"), row("c")), "selectionBehavior", 1.0);
        assertEquals("000", images(w));
        // The second click moves the mark from b to c, giving 001.
        click(w, 1);
        click(w, 2);
        assertEquals("001", images(w));
        // selectedRowIndices groups rows by section as {section, {rows}}.
        assertEquals("{{0.0, {2.0}}}", w.getTable("selectedRowIndices").toString());
        // Setting selectedRowIndex moves the mark as a click does.
        w.setTable("selectedRowIndex", list(0.0, 0.0));
        assertEquals("100", images(w));
        assertEquals("{{img=x, name=a}}", w.getTable("selectedItems").toString());
        // selectedIndex marks the row itself and reads the marks back.
        w.setTable("selectedIndex", list(0.0, 1.0));
        assertEquals("010", images(w));
        assertEquals("{0.0, 1.0}", w.getTable("selectedIndex").toString());
        assertEquals("{{img=x, name=b}}", w.getTable("selectedItems").toString());
        // The one-index and negative-section forms are ignored here too, so b keeps the mark.
        w.setTable("selectedIndex", list(0.0));
        w.setTable("selectedIndex", list(-1.0, 0.0));
        assertEquals("010", images(w));
        // A row removed right after a selection leaves the mark on the selected row.
        w.setTable("selectedIndex", list(0.0, 2.0));
        // With c selected, removing a leaves [b, c] with c still marked, so the string shrinks to
        // 01.
        w.setCell(0, 0, NONE);
        assertEquals("01", images(w));
        // nil clears the mark.
        w.setTable("selectedIndex", LuaNil.nil);
        assertEquals("00", images(w));
        // A config without imageIdentifier keeps the one set.
        w.setTable("selectionBehaviorConfig", table("selectedStateImage", "page_indicator_active.png"));
        // The click still shows the selected image, so imgCheck stays in use after the new config.
        click(w, 0);
        assertEquals("10", images(w));
    }

    @Test
    public void singleSelectionMovesOffASelectedSectionHeader()
    {
        ListWidget w = shown(list(section("S0", "a", "b")), "selectionBehavior", 1.0);
        // Row -1 names the header of section 0. Clicking child 1, row a, replaces it, so only row
        // 0 is listed.
        w.setTable("selectedIndex", list(0.0, -1.0));
        click(w, 1);
        assertEquals("{{0.0, {0.0}}}", w.getTable("selectedRowIndices").toString());
    }

    @Test
    public void multiSelectionTogglesEachRow()
    {
        ListWidget w = shown(list(row("a"), row("b"), row("c")), "selectionBehavior", 2.0);
        // Mode 2.0 toggles each clicked row: b and c on, then c off again.
        click(w, 1);
        click(w, 2);
        assertEquals("011", images(w));
        assertEquals("{{img=x, name=b}, {img=x, name=c}}", w.getTable("selectedItems").toString());
        click(w, 2);
        assertEquals("010", images(w));
        w.setTable("selectedIndex", LuaNil.nil);
        assertEquals("000", images(w));
        // The {section, {rows}} form marks rows 0 and 2 of section 0 at once, and the rows
        // themselves stay unchanged.
        w.setTable("selectedRowIndices", list(list(0.0, list(0.0, 2.0))));
        assertEquals("[a, b, c]", rows(w));
        assertEquals("101", images(w));
        assertEquals("{{0.0, {0.0, 2.0}}}", w.getTable("selectedIndices").toString());
        assertEquals("{{img=x, name=a}, {img=x, name=c}}", w.getTable("selectedRowItems").toString());
        w.setTable("selectedRowIndices", LuaNil.nil);
        assertEquals("000", images(w));
        // Once cleared, selectedItems reads null, not an empty table.
        assertNull(w.getTable("selectedItems"));
    }

    @Test
    public void retainSelectionKeepsTheClickedRowSkin()
    {
        LuaTable red = table("backgroundColor", "FF0000FF");
        // The same clicks run with retain on and off: clicking b, then a, leaves a colour
        // background on a only when retainSelection is true, and b never keeps it.
        for (boolean retain : new boolean[] {true, false})
        {
            ListWidget w = shown(list(row("a"), row("b")), "retainSelection", retain, "rowFocusSkin", red);
            click(w, 1);
            click(w, 0);
            ViewGroup list = laidOut(w);
            assertEquals(retain, list.getChildAt(0).getBackground() instanceof ColorDrawable);
            assertEquals(false, list.getChildAt(1).getBackground() instanceof ColorDrawable);
            assertEquals(retain, w.getTable("retainSelection"));
        }
    }

    @Test
    public void addAllDuringASearchAddsEachRow()
    {
        ListWidget w = shown(list(row("a"), row("b"), row("ab")));
        // With "a" as the search term, a and ab match and b is hidden.
        w.mergeTables(list(table("searchableWidgets", list("lblName"), "textToSearch", "a")), table());
        assertEquals("[a, ab]", rows(w));
        // Rows appended while a search is on are filtered too: ac shows, while d is kept in the
        // data but hidden.
        w.setTableValue(list(row("ac"), row("d")), NONE);
        assertEquals("[a, ab, ac]", rows(w));
        // copyRows gives the matches as {section, row} pairs indexed in the full data: a at 0, ab
        // at 2, ac at 3.
        assertEquals("{{0.0, 0.0}, {0.0, 2.0}, {0.0, 3.0}}", w.copyRows().toString());
        // clearRows ends the search and shows all five rows in data order.
        w.clearRows();
        assertEquals("[a, b, ab, ac, d]", rows(w));
    }

    @Test
    public void setSectionAtDuringASearchShowsTheNewMatches()
    {
        ListWidget w = shown(list(section("S0", "a", "b"), section("S1", "ab", "c")));
        w.mergeTables(list(table("searchableWidgets", list("lblName"), "textToSearch", "a")), table());
        // N replaces section 1 (ab, c), leaving the matches a in S0 and ay in N.
        w.insertTableValue(section("N", "x", "ay"), 1, NONE);
        assertEquals("[S0, a, N, ay]", rows(w));
        // M has no match, so neither its header nor its row is shown.
        w.insertTableValue(section("M", "x"), 1, NONE);
        assertEquals("[S0, a]", rows(w));
        w.clearRows();
        assertEquals("[S0, a, b, M, x]", rows(w));
    }

    @Test
    public void addAllReportsItsRowsWhereTheyAppear()
    {
        ListWidget w = shown(list(row("a"), row("b")), "scrollingEvents", table("onPull", new Function()));
        // The observer records the start position of each insert the adapter reports.
        final List<Integer> inserted = new ArrayList<Integer>();
        ((RecyclerView) w.getWidget()).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onItemRangeInserted(int start, int count)
            {
                inserted.add(start);
            }
        });
        // Position 0 is the pull-to-refresh header.
        w.setTableValue(list(row("c")), NONE);
        w.setSelection(NONE);
        w.setTableValue(list(row("d"), row("e")), NONE);
        // c lands at 3, after the header at 0 and a and b at 1 and 2. After the list is emptied, d
        // and e arrive together at 1, so two starts are recorded.
        assertEquals("[3, 1]", inserted.toString());
    }
}
