/*
 * Maps one flat position space onto a list of sections for the Segment container. Optional
 * headerCells come first, then each section's rows, then optional footerCells. A section's own
 * config takes a header slot before its rows, and the item walks count that slot only when
 * sectioned is true. Queries convert between flat indices, in-section offsets and (section, row)
 * pairs by walking the sections in order and subtracting each section's span. The sections vector
 * is kept by reference, so moveItem's edits change what every later query returns, and only
 * recount refreshes cachedCount.
 */
package app.segment;

import com.solvavo.vm.LuaTable;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Manages section-based data for the Segment container.  Holds the section
 * models, the header/footer cells and the cell mapping.  Provides both
 * flat-index and (section, row-index) addressing.
 */
public class SectionedList {

    public Skin pressedSkin;
    public Skin rowSkin;
    public Skin headerSkin;
    public Skin alternateRowSkin;
    public Skin focusSkin;

    /**
     * Only recount writes this value; moveItem and the header/footer setters leave it as it was.
     */
    public int cachedCount = 0;
    /**
     * When true, each section with a non-null config gets one extra slot before its rows in
     * countItems, getCell and toRowPosition. When false, those walks see rows only and
     * toRowPosition reads only section 0.
     */
    public boolean sectioned = false;

    // Cells keyed by view type
    public LinkedHashMap<Integer, Object> cellMap;

    // Sections and optional header/footer cell vectors
    private Vector<SegmentConfig> headerCells;
    private Vector<SegmentConfig> footerCells;
    private Vector<SegmentModel>  sections;

    public boolean retainSelection = false;
    public boolean autogrowHeight  = false;
    public int selectedSection  = -1;
    public int selectedIndex    = -1;

    public SegmentConfig selectedCell  = null;
    public LuaTable      visibleAnimation   = null;
    public LuaTable      invisibleAnimation = null;

    public static final int SECTION_HEADER   = 0;
    public static final int SECTION_ROW      = 1;
    public static final int SECTION_FOOTER   = 2;
    public static final Boolean TRUE_VALUE   = true;
    public static final Boolean FALSE_VALUE  = false;
    private final int ZERO_INDEX = 0;
    private final int ONE_INDEX  = 1;

    public int selectionBehavior    = 0;
    /**
     * Field initializers run in declaration order, so this starts at 0, the value
     * selectionBehavior holds at that point; later changes to selectionBehavior do not carry over.
     */
    public int initialSelectionBehavior  = selectionBehavior;
    public boolean enableCloneController = false;

    /**
     * The vector is stored as given, not copied, so outside changes to it are visible to every
     * query.
     */
    public SectionedList(Vector<SegmentModel> sections) {
        this.sections = sections;
        this.cellMap  = new LinkedHashMap<Integer, Object>();
    }

    public void setHeaderCells(Vector<SegmentConfig> cells) { headerCells = cells; }
    public void setFooterCells(Vector<SegmentConfig> cells) { footerCells = cells; }
    public boolean hasHeaderSkin() { return headerSkin != null; }

    // -- Section / cell queries --

    private int countSectionHeaders() {
        int headers = 0;
        for (int i = 0, size = sections.size(); i < size; i++) {
            if (sections.get(i).config != null)
                headers++;
        }
        return headers;
    }

    /**
     * Sums headerCells, all rows, footerCells and, when sectioned, the section header slots;
     * countItems is the same sum without headerCells and footerCells.
     */
    public int recount() {
        int total = 0;
        if (headerCells != null)
            total += headerCells.size();
        for (int i = 0, size = sections.size(); i < size; i++)
            total += sections.get(i).rows.size();
        if (footerCells != null)
            total += footerCells.size();
        if (sectioned)
            total += countSectionHeaders();
        cachedCount = total;
        return cachedCount;
    }

    /**
     * Converts a (sectionIndex, rowIndex) pair to a flat adapter index.
     * @param sectionIndex  section index
     * @param rowIndex      row within the section (-1 for the section header)
     * @return flat index in the adapter, or -1 if out of bounds
     */
    public int getFlatIndex(int sectionIndex, int rowIndex) {
        // Adds the headerCells count to the in-section offset, while a -1 from rowOffset passes
        // through unchanged.
        int offset = rowOffset(sectionIndex, rowIndex);
        if (offset != -1)
            offset += (headerCells != null) ? headerCells.size() : 0;
        return offset;
    }

    /**
     * Walks earlier sections, adding their rows plus one per non-null config, whether or not
     * sectioned is set. Example: A (config set, 2 rows) and B (no config, 3 rows) give
     * rowOffset(1, 0) = 3 + 0 = 3, so with one header cell getFlatIndex returns 4.
     */
    private int rowOffset(int sectionIndex, int rowIndex) {
        int secCount = sections.size();
        if (secCount <= 0 || sectionIndex < 0 || sectionIndex >= sections.size())
            return -1;

        int offset = 0;
        for (int s = 0; s < secCount; s++) {
            SegmentModel section = sections.get(s);
            int rowSize = section.rows.size();
            if (s == sectionIndex) {
                // In a header-backed section, row r sits at r + 1 because slot 0 is the header.
                if (rowIndex != -1 && rowIndex < rowSize)
                    offset += rowIndex + (section.config != null ? 1 : 0);
                else if (rowIndex == -1) {
                    // rowIndex -1 asks for the header slot, which only exists when config is set.
                    if (section.config != null)
                        return offset;
                    return -1;
                } else {
                    return -1;
                }
                break;
            }
            offset += rowSize + (section.config != null ? 1 : 0);
        }
        return (offset < 0) ? -1 : offset;
    }

    public int countItems() {
        int count = 0;
        for (int i = 0, size = sections.size(); i < size; i++)
            count += sections.get(i).rows.size();
        if (sectioned)
            count += countSectionHeaders();
        return count;
    }

    /**
     * Picks the walk by mode: with header slots when sectioned, rows only otherwise.
     */
    private SegmentConfig getCellAt(int flatIndex) {
        return sectioned ? sectionedCellAt(flatIndex) : getRowCell(flatIndex);
    }

    /**
     * Returns the cell at the given flat index, or null if out of bounds.
     */
    public SegmentConfig getCell(int index) {
        if (index < 0) return null;
        int offset = (headerCells != null) ? headerCells.size() : 0;
        int items  = countItems();
        // Indices below the headerCells count map straight into headerCells, the next countItems
        // slots are section items, and the rest go to footerCells.
        if (index < offset)
            return headerCells.get(index);
        if (index < offset + items)
            return getCellAt(index - offset);
        if (footerCells != null && footerCells.size() > 0 && index >= offset + items)
            return footerCells.get(index - (offset + items));
        return null;
    }

    /** Returns the cell backing the given view type from the cell map. */
    public SegmentConfig getMappedCell(int viewType) {
        // The stored value is cast, so a map entry that is not a SegmentConfig makes this throw
        // ClassCastException.
        return (SegmentConfig) cellMap.get(viewType);
    }

    /**
     * Returns the view type (cell key) for the cell at the given flat index.
     */
    public int getCellKey(int index) {
        // Uses the same three-range split as getCell, but yields 0 where a null cell is found or
        // no footer cells apply.
        int offset     = (headerCells != null) ? headerCells.size() : 0;
        int itemCount  = countItems();
        if (index < offset)
            return headerCells.get(index).viewType;
        if (index < offset + itemCount) {
            SegmentConfig cell = getCellAt(index - offset);
            return cell != null ? cell.viewType : 0;
        }
        if (footerCells != null && footerCells.size() > 0 && index >= offset + itemCount)
            return footerCells.get(index - (offset + itemCount)).viewType;
        return 0;
    }

    /**
     * Counts rows only and ignores section configs, subtracting each section's row count until the
     * remainder fits. Example: with sections of sizes 2 and 3, index 3 gives the second section's
     * row 1.
     */
    private SegmentConfig getRowCell(int index) {
        int remaining = index;
        for (int s = 0, secCount = sections.size(); s < secCount; s++) {
            Vector<PageIndicatorState> rows = sections.get(s).rows;
            if (remaining < rows.size())
                return rows.get(remaining).config;
            remaining -= rows.size();
        }
        return null;
    }

    private SegmentConfig sectionedCellAt(int itemIndex) {
        int remaining = itemIndex;
        for (int s = 0, secCount = sections.size(); s < secCount; s++) {
            SegmentModel section = sections.get(s);
            Vector<PageIndicatorState> rows = section.rows;
            int span = rows.size() + (section.config != null ? 1 : 0);
            if (remaining < span) {
                // Slot 0 of a header-backed section is the header itself, so later slots shift
                // down by one to address rows.
                if (remaining == 0 && section.config != null)
                    return section.config;
                return rows.get(remaining - (section.config != null ? 1 : 0)).config;
            }
            remaining -= span;
        }
        return null;
    }

    /**
     * Converts a flat adapter index to a (sectionIndex, rowIndex) pair.
     * @return int[2] = {sectionIndex, rowIndex}, or null if out of bounds
     */
    public int[] toSectionPosition(int absoluteIndex) {
        // Measures the index in rows only, not counting headerCells or header slots. The section
        // counter starts at -1 when sectioned (else 0) and advances only for sections with a
        // config. The result is null unless some section's row count exceeds the remainder.
        if (absoluteIndex < 0) return null;
        int remaining = absoluteIndex;
        int secIdx    = sectioned ? -1 : 0;
        int last      = sections.size() - 1;
        boolean found = false;
        for (SegmentModel section : sections) {
            if (section.config != null) secIdx++;
            int rowCount = section.rows.size();
            if (remaining < rowCount) {
                found = true;
                break;
            }
            remaining -= rowCount;
            if (remaining == 0 && secIdx == last)
                break;
        }
        return found ? new int[]{secIdx, remaining} : null;
    }

    /**
     * Converts a flat row index to a (sectionIndex, rowIndex) pair,
     * where rowIndex == -1 represents the section header.
     * @return int[2], or null if out of bounds
     */
    public int[] toRowPosition(int position) {
        if (sections == null || sections.isEmpty()) return null;
        // Subtracts headerCells first, so position is a full flat index.
        int index = position - ((headerCells != null) ? headerCells.size() : 0);
        if (index < 0) return null;
        // Unsectioned lookups treat section 0 as the only row list.
        if (!sectioned) {
            return (index < sections.get(0).rows.size())
                    ? new int[]{0, index} : null;
        }
        int secCount = sections.size();
        for (int s = 0; s < secCount; s++) {
            SegmentModel section = sections.get(s);
            int count = section.rows.size() + (section.config != null ? 1 : 0);
            if (index < count) {
                if (section.config == null)
                    return new int[]{s, index};
                // Example with no header cells, A (config set, 2 rows) and B (no config, 3 rows):
                // position 0 gives {0,-1}, position 2 gives {0,1} and position 4 gives {1,1}.
                if (index == 0)
                    return new int[]{s, -1};
                return new int[]{s, index - 1};
            }
            index -= count;
        }
        return null;
    }

    /**
     * Returns the flat offset at which the section containing the given
     * position starts in the combined row space, or -1 if there are no sections.
     */
    public int sectionOffset(int position) {
        // Position here excludes headerCells. In the same example, position 4 returns 3, which is
        // B's start, and a position past every section returns the total span.
        int offset     = 0;
        int secCount   = sections.size();
        if (secCount <= 0) return -1;
        for (int s = 0; s < secCount; s++) {
            SegmentModel section = sections.get(s);
            int count = section.rows.size() + (section.config != null ? 1 : 0);
            if (position < count)
                return offset;
            position -= count;
            offset += count;
        }
        return offset;
    }

    /** Returns the flat index of the given cell, or -1. */
    public int indexOf(SegmentConfig cell) {
        if (cell == null) return -1;
        int offset = (headerCells != null) ? headerCells.size() : 0;
        // headerCells.indexOf and footerCells.indexOf match by equals, while section rows are
        // matched by reference in indexInVector.
        if (headerCells != null && headerCells.size() > 0) {
            int idx = headerCells.indexOf(cell);
            if (idx != -1) return idx;
        }
        int idx = indexOfInSections(cell);
        if (idx != -1) return offset + idx;
        if (footerCells != null && footerCells.size() > 0)
            idx = footerCells.indexOf(cell);
        // Footer positions follow headerCells and all section items, for example 1 + 5 + idx in
        // the two-section example.
        return (idx != -1) ? offset + countItems() + idx : -1;
    }

    private int indexOfInSections(SegmentConfig cell) {
        return sectioned ? indexInSectionList(cell) : indexInFirstSection(cell);
    }

    public int indexInVector(Vector<PageIndicatorState> rows, SegmentConfig cell) {
        if (cell == null) return -1;
        for (int i = 0, size = rows.size(); i < size; i++) {
            // This is an identity comparison, so an equal but distinct config is not found.
            if (rows.get(i).config == cell)
                return i;
        }
        return -1;
    }

    private int indexInFirstSection(SegmentConfig cell) {
        // Only section 0 is searched, matching the unsectioned layout that toRowPosition uses.
        return sections != null ? indexInVector(sections.get(0).rows, cell) : -1;
    }

    private int indexInSectionList(SegmentConfig cell) {
        if (sections != null) {
            int offset   = 0;
            int secCount = sections.size();
            for (int s = 0; s < secCount; s++) {
                SegmentModel section = sections.get(s);
                // A matched section config returns that section's start offset, which is the
                // position of its header slot.
                if (section.config == cell)
                    return (s != 0) ? offset : 0;
                Vector<PageIndicatorState> rows = section.rows;
                int rowIdx = indexInVector(rows, cell);
                if (rowIdx != -1)
                    return offset + (rowIdx + (section.config != null ? 1 : 0));
                offset += rows.size() + (section.config != null ? 1 : 0);
            }
            if (offset >= recount()) return -1;
        }
        return -1;
    }

    /**
     * Moves a cell from one (section,row) position to another.
     */
    public void moveItem(int[] from, int[] to) {
        // Both rows are read before any change, so the swap below uses the original occupants; a
        // negative row index yields null.
        PageIndicatorState fromRow = getRowAt(from[0], from[1]);
        PageIndicatorState toRow   = getRowAt(to[0], to[1]);

        // Within one section and with two real rows, the rows are swapped in place by replacing
        // each slot with the other's row.
        if (from[0] == to[0] && from[1] > -1 && to[1] > -1) {
            placeRow(sections.get(from[0]).rows, from[1], toRow, true, -1);
            placeRow(sections.get(to[0]).rows,   to[1],   fromRow, true, -1);
        } else {
            // Otherwise the row is taken out of its section. Within one section it is appended to
            // the end of the previous section (side 0), and nothing happens for section 0. Across
            // sections it is inserted at the front of the target section (side 1).
            int side;
            if (from[0] == to[0]) {
                side = 0;
                if (to[0] == 0) return;
                // This writes into the caller's array, so after the call to[0] names the previous
                // section.
                to[0]--;
            } else {
                side = 1;
            }
            // The row leaves its old place before being added; for side 0 or 1, placeRow ignores
            // to[1].
            removeAt(sections.get(from[0]).rows, from[1]);
            placeRow(sections.get(to[0]).rows, to[1], fromRow, false, side);
        }
    }

    private PageIndicatorState getRowAt(int sectionIndex, int rowIndex) {
        // Returns null for a negative section or row index and for a section with no rows.
        if (sectionIndex < 0 || rowIndex < 0) return null;
        PageIndicatorState row  = null;
        SegmentModel section     = sections.get(sectionIndex);
        if (section.rows != null && section.rows.size() > 0)
            row = section.rows.get(rowIndex);
        return row;
    }

    private void placeRow(Vector<PageIndicatorState> rows, int index,
                           PageIndicatorState row, boolean replace, int side) {
        // Replace removes and then inserts at the same index, so an in-range index keeps the size.
        // An out-of-range index makes removeAt do nothing and insertAt append, so the vector
        // grows.
        if (replace) {
            removeAt(rows, index);
            insertAt(rows, index, row);
        } else if (side == 0) {
            rows.add(rows.size(), row);
        } else if (side == 1) {
            rows.add(0, row);
        }
    }

    private void removeAt(Vector<PageIndicatorState> rows, int index) {
        // Out-of-range indices are ignored rather than throwing.
        if (index >= 0 && index <= rows.size() - 1)
            rows.remove(index);
    }

    private void insertAt(Vector<PageIndicatorState> rows, int index,
                          PageIndicatorState row) {
        // An index equal to size appends, and any out-of-range index also appends at the end.
        if (index >= 0 && index <= rows.size())
            rows.add(index, row);
        else
            rows.add(row);
    }
}
