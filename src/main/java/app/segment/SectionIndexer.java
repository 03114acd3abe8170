package app.segment;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Maps between section/row positions and indices in the flat row list.
 */
public class SectionIndexer
{
    /**
     * The three fields are cleared first, then assigned from the arguments.
     */
    public boolean isOffsetByOne;
    private SegmentedWidget layoutState;
    public Vector<SegUIWidget.RowEntry> rowEntries;
    public Vector<SegmentedWidget.SegmentEntry> sectionEntries;

    public SectionIndexer(Vector<SegUIWidget.RowEntry> rows, Vector<SegmentedWidget.SegmentEntry> sections, SegmentedWidget state)
    {
        isOffsetByOne = false;
        rowEntries = null;
        sectionEntries = null;
        layoutState = null;

        rowEntries = rows;
        sectionEntries = sections;
        layoutState = state;
    }

    public int getRowStart(int idx)
    {
        if (rowEntries == null)
        {
            return -1;
        }

        int count = rowEntries.size();
        int result = -1;

        // Negative idx is not checked and would throw from Vector.get.
        if ((count > 0) && (idx < count))
        {
            SegUIWidget.RowEntry row = rowEntries.get(idx);
            result = row.startIndex;
        }

        return result;
    }

    public int getRowEnd(int idx)
    {
        if (rowEntries == null)
        {
            return -1;
        }

        int count = rowEntries.size();
        int result = -1;

        if ((count > 0) && (idx < count))
        {
            SegUIWidget.RowEntry row = rowEntries.get(idx);
            result = row.endIndex;
        }

        return result;
    }

    /**
     * Returns -1 when the section or row is out of range or there are no sections.
     */
    public int getFlatIndex(int secIndex, int rowIndex)
    {
        if (sectionEntries.isEmpty())
        {
            return -1;
        }

        int sectionCount = sectionEntries.size();
        int result = -1;

        // With one section, the row index already is the flat index and secIndex is ignored.
        if (sectionCount == 1)
        {
            result = rowIndex;
        }
        else if ((secIndex >= 0) && (secIndex < sectionCount) && (rowIndex >= 0))
        {
            SegUIWidget.SectionEntry section = (SegUIWidget.SectionEntry) sectionEntries.get(secIndex);
            int secRowCount = section.rows.size();

            if (rowIndex < secRowCount)
            {
                // flatIndex = (lastRow.endIndex - sectionIndex) + rowIndex
                result = (section.lastRow.endIndex - secIndex) + rowIndex;
            }
        }

        return result;
    }

    /**
     * Returns null on empty input or an invalid section; otherwise each result is the section's
     * row-0 flat index plus its offset.
     */
    public int[] getFlatIndices(int secIndex, ArrayList<Integer> rowOffsets)
    {
        if (sectionEntries.isEmpty() || rowOffsets.isEmpty() || (secIndex >= sectionEntries.size()) || (secIndex < 0))
        {
            return null;
        }

        int offsetCount = rowOffsets.size();
        int[] flatIndices = new int[offsetCount];
        // If the section has no rows, this is -1 and every result is shifted by it.
        int baseIndex = getFlatIndex(secIndex, 0);

        for (int i = 0; i < offsetCount; i++)
        {
            flatIndices[i] = baseIndex + rowOffsets.get(i);
        }

        return flatIndices;
    }

    public int getNextIndex(int secIndex, int rowIndex)
    {
        if (sectionEntries.isEmpty())
        {
            return -1;
        }

        int sectionCount = sectionEntries.size();
        int result = -1;

        // With one section, shiftsRowIndex moves the index up by one.
        if (sectionCount == 1)
        {
            result = layoutState.shiftsRowIndex ? (rowIndex + 1) : rowIndex;
        }
        else if ((secIndex >= 0) && (secIndex < sectionCount) && (rowIndex >= 0))
        {
            SegUIWidget.SectionEntry section = (SegUIWidget.SectionEntry) sectionEntries.get(secIndex);
            int secRowCount = section.rows.size();

            if (rowIndex < secRowCount)
            {
                // nextFlat = lastRow.endIndex + 1 + rowIndex
                result = (section.lastRow.endIndex + 1) + rowIndex;
            }
        }

        return result;
    }

    /**
     * Fills outArray with [startIndex, offset] of the next selectable row, allocating it when
     * null; returns null when there is none.
     */
    public int[] getRowAndOffset(int index, int[] outArray)
    {
        int resultIndex = getNextSelectableIndex(index);

        if (resultIndex == -1)
        {
            return null;
        }

        if (outArray == null)
        {
            outArray = new int[2];
        }

        // With one section, resultIndex can equal the list size, which makes get throw.
        SegUIWidget.RowEntry row = rowEntries.get(resultIndex);
        outArray[0] = row.startIndex;
        outArray[1] = row.offset;

        return outArray;
    }

    public int getNextSelectableIndex(int index)
    {
        int flatCount = rowEntries.size();

        if (sectionEntries.isEmpty() || (index >= flatCount))
        {
            return -1;
        }

        if (sectionEntries.size() == 1)
        {
            return layoutState.shiftsRowIndex ? (index + 1) : index;
        }

        SegUIWidget.RowEntry row = rowEntries.get(index);
        // Jumps past the entry, by its startIndex plus one.
        int nextIndex = index + row.startIndex + 1;
        SegUIWidget.RowEntry candidate;
        int sectionGap;

        if (nextIndex < flatCount)
        {
            candidate = rowEntries.get(nextIndex);

            if (candidate.startIndex != row.startIndex)
            {
                // Crossing into a different start group jumps by the gap between the start
                // indices; the new index is not bounds-checked before get.
                sectionGap = Math.abs(candidate.startIndex - row.startIndex);
                nextIndex = nextIndex + sectionGap;
                candidate = rowEntries.get(nextIndex);
            }

            // Entries with offset -1 are not selectable and are skipped; reaching the end returns
            // -1.
            int nextOffset = candidate.offset;

            // skip entries without an offset
            while (nextOffset == -1)
            {
                nextIndex++;

                if (nextIndex >= flatCount)
                {
                    return -1;
                }

                candidate = rowEntries.get(nextIndex);
                nextOffset = candidate.offset;
            }

            return nextIndex;
        }
        else
        {
            // At or past the end of the list, the out-of-range index is returned unchanged.
            return nextIndex;
        }
    }
}
