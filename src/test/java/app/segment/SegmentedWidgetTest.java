package app.segment;

import static org.junit.Assert.*;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The base's own rules (selection upkeep, flat index lookup, search matchers) through a minimal
 * subclass.
 */
@RunWith(RobolectricTestRunner.class)
public class SegmentedWidgetTest
{
    /** The base with list-like hooks: bindRange inserts a row, removeRange removes one. */
    static class Segment extends SegmentedWidget
    {
        Segment(int... rowCounts)
        {
            super(new LuaTable(), 0);
            sections = new Vector<Section>();
            for (int count : rowCounts)
            {
                Section section = new Section();
                section.rows = new Vector<RowData>();
                for (int i = 0; i < count; i++)
                    section.rows.add(new RowData(null, new LuaTable(), null));
                sections.add(section);
            }
        }
        public void bindRange(LuaTable t, Vector<RowData> rows, int row, int s) { rows.add(row, new RowData(null, t, null)); }
        public void removeRange(Vector<RowData> rows, int row, int s) { rows.remove(row); }
        public Section getSelectedItem() { return null; }
        public void bindSections(Vector v) {}
        public void bindSectionAt(Vector v, int i) {}
        public int findPosition(Vector<RowData> v, int i, int j, int k) { return 0; }
        public void clearItems() {}
        public void refreshItems() {}
        public ArrayList<LuaWidget> getChildWidgets() { return null; }
        public void addRows(Vector<WidgetContainer> v) {}
        public void setRows(Vector<WidgetContainer> v) {}
        public void fillTableRange(LuaTable t, int i, int j, Object o) {}
        public LuaTable getRange(int i, int j) { return null; }
        public LuaTable getRowsTable() { return null; }
        public LuaTable getSectionsTable() { return null; }
        public void insertTableValue(LuaTable t, int i, Object o) {}
        public void refreshRows(Object[] a) {}
        public void setCell(int i, int j, Object o) {}
        public void setIndexedValue(LuaTable t, int i, Object o) {}
        public void setRowData(int i, Object o) {}
        public void setSelection(Object o) {}
        public void setTableField(LuaTable t, Object o) {}
        public void setTableRange(LuaTable t, int i, int j, Object o) {}
        public void setTableValue(LuaTable t, Object o) {}
        public void sortRows(Object[] a) {}
        public void updateRows(Object[] a) {}
    }

    static class Label extends LuaWidget
    {
        public String getID() { return "lbl"; }
    }

    private static LuaTable list(Object... values)
    {
        LuaTable t = new LuaTable();
        for (Object v : values)
            t.add(v instanceof Integer ? Double.valueOf((Integer) v) : v);
        return t;
    }

    @Test
    public void selectionKeysGoToTheirOwnIndicesAndFollowRowEdits()
    {
        Segment w = new Segment(6);
        w.setTable("selectionBehavior", 2.0);
        w.setTable("selectedRowIndices", list(list(0, list(0, 2, 4))));
        w.setTable("focusedIndex", list(0, 3));
        w.setTable("selectedRowIndex", list(0, 5));
        w.removeRow(2, 0, true);
        assertEquals("{{0.0, {0.0, 3.0}}}", w.getTable("selectedIndices").toString());
        assertEquals("{0.0, 2.0}", w.getTable("selectedIndex").toString());
        assertEquals("{0.0, 4.0}", w.getTable("selectedRowIndex").toString());
        w.addRowAt(new LuaTable(), 1, 0, false);
        assertEquals("{{0.0, {0.0, 4.0}}}", w.getTable("selectedIndices").toString());
        assertEquals("{0.0, 3.0}", w.getTable("selectedIndex").toString());
        w.removeRow(5, 0, true);
        assertSame(LuaNil.nil, w.getTable("selectedRowIndex"));
    }

    @Test
    public void removingASectionMovesLaterSelectionsDown()
    {
        Segment w = new Segment(2, 3, 1);
        w.setTable("selectionBehavior", 1.0);
        w.setTable("selectedIndex", list(2, 0));
        w.setTable("focusedIndex", list(1, 2));
        w.removeSection(1, true);
        assertEquals(2, w.sections.size());
        assertEquals("{{1.0, {0.0}}}", w.getTable("selectedIndices").toString());
        assertSame(LuaNil.nil, w.getTable("selectedIndex"));
    }

    @Test
    public void flatIndexIsLocatedAcrossSections()
    {
        Segment w = new Segment(3, 0, 2);
        assertArrayEquals(new int[]{1, 2}, w.locateRow(4));
        assertArrayEquals(new int[]{0, 2}, w.locateRow(3));
        assertNull(w.locateRow(5));
        assertNull(w.locateRow(-1));
    }

    @Test
    public void searchMatchesTheMappedWidgetText()
    {
        Segment w = new Segment();
        w.rowTemplate = new WidgetContainer();
        w.rowTemplate.childWidgets.add(new Label());
        w.dataTable = new LuaTable();
        w.dataTable.setTable("lbl", "name");
        Hashtable row = new Hashtable();
        row.put("name", "Apple pie");
        assertTrue(search(w, row, "apple", 1, false));
        assertFalse(search(w, row, "apple", 1, true));
        assertTrue(search(w, row, "pie", 2, true));
        assertFalse(search(w, row, "pie", 3, true));
        row.put("name", "12");
        assertTrue(search(w, row, "10", 6, true));
        assertFalse(search(w, row, "12", 11, true));
        row.put("name", "abc");
        assertTrue(search(w, row, "b", 6, true));
    }

    private static boolean search(Segment w, Hashtable row, String text, int type, boolean caseSensitive)
    {
        Hashtable params = new Hashtable();
        params.put("searchableWidgets", list("lbl"));
        params.put("textToSearch", text);
        params.put("searchType", (double) type);
        params.put("caseSensitive", caseSensitive);
        return w.search(params, row);
    }
}
