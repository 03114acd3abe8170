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
    /** Whether each row's clone of its template also gets a clone of the template's controller. */
    public boolean enableCloneController;
    private SegmentedWidget widget;
    public Vector<SegmentedWidget.PageInfo> rowEntries;
    public Vector<SegmentedWidget.Section> sectionEntries;

    public SectionIndexer(Vector<SegmentedWidget.PageInfo> rows, Vector<SegmentedWidget.Section> sections, SegmentedWidget segmentWidget)
    {
        isOffsetByOne = false;
        rowEntries = null;
        sectionEntries = null;
        widget = null;

        rowEntries = rows;
        sectionEntries = sections;
        widget = segmentWidget;
    }

    public int getSectionIndexAt(int entryIndex)
    {
        if (rowEntries == null)
        {
            return -1;
        }

        int count = rowEntries.size();
        int result = -1;

        // Negative entryIndex is not checked and would throw from Vector.get.
        if ((count > 0) && (entryIndex < count))
        {
            result = rowEntries.get(entryIndex).sectionIndex;
        }

        return result;
    }

    public int getHeaderIndexAt(int entryIndex)
    {
        if (rowEntries == null)
        {
            return -1;
        }

        int count = rowEntries.size();
        int result = -1;

        if ((count > 0) && (entryIndex < count))
        {
            result = rowEntries.get(entryIndex).headerIndex;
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
            SegmentedWidget.Section section = sectionEntries.get(secIndex);
            int secRowCount = section.rows.size();

            if (rowIndex < secRowCount)
            {
                // flatIndex = (header position - sectionIndex) + rowIndex
                result = (section.entry.headerIndex - secIndex) + rowIndex;
            }
        }

        return result;
    }

    /**
     * Returns null on empty input, an invalid section or one without rows; otherwise each result
     * is the section's row-0 flat index plus its offset.
     */
    public int[] getFlatIndices(int secIndex, ArrayList<Integer> rowOffsets)
    {
        if (sectionEntries.isEmpty() || rowOffsets.isEmpty() || (secIndex >= sectionEntries.size()) || (secIndex < 0))
        {
            return null;
        }

        int offsetCount = rowOffsets.size();
        int[] flatIndices = new int[offsetCount];
        // A section with no rows has no flat indices.
        int baseIndex = getFlatIndex(secIndex, 0);
        if (baseIndex == -1)
        {
            return null;
        }

        for (int i = 0; i < offsetCount; i++)
        {
            flatIndices[i] = baseIndex + rowOffsets.get(i);
        }

        return flatIndices;
    }

    public int getEntryIndex(int secIndex, int rowIndex)
    {
        if (sectionEntries.isEmpty())
        {
            return -1;
        }

        int sectionCount = sectionEntries.size();
        int result = -1;

        // With one section, its header (present when the data has sections) moves the index up by one.
        if (sectionCount == 1)
        {
            result = widget.hasSections ? (rowIndex + 1) : rowIndex;
        }
        else if ((secIndex >= 0) && (secIndex < sectionCount) && (rowIndex >= 0))
        {
            SegmentedWidget.Section section = sectionEntries.get(secIndex);
            int secRowCount = section.rows.size();

            if (rowIndex < secRowCount)
            {
                // nextFlat = header position + 1 + rowIndex
                result = (section.entry.headerIndex + 1) + rowIndex;
            }
        }

        return result;
    }

    /**
     * Fills outArray with [sectionIndex, rowIndex] of the page at pageIndex, allocating it when
     * null; returns null when there is none.
     */
    public int[] getSectionAndRow(int pageIndex, int[] outArray)
    {
        int entryIndex = toEntryIndex(pageIndex);

        if (entryIndex == -1)
        {
            return null;
        }

        if (outArray == null)
        {
            outArray = new int[2];
        }

        SegmentedWidget.PageInfo row = rowEntries.get(entryIndex);
        outArray[0] = row.sectionIndex;
        outArray[1] = row.rowIndex;

        return outArray;
    }

    /**
     * The list position of the page at pageIndex: each header at or before it moves it one further.
     * Returns -1 when there are no sections or the page is past the list.
     */
    public int toEntryIndex(int pageIndex)
    {
        if (sectionEntries.isEmpty() || (pageIndex >= rowEntries.size()))
        {
            return -1;
        }

        for (int s = 0; widget.hasSections && (s < sectionEntries.size()); s++)
        {
            if (sectionEntries.get(s).entry.headerIndex <= pageIndex)
            {
                pageIndex++;
            }
        }

        // The headers can move a page past the last entry.
        return (pageIndex < rowEntries.size()) ? pageIndex : -1;
    }

    /**
     * Rebuilds rowEntries from the sections: when the data has sections, each section's header
     * entry (rowIndex -1) comes before its rows.
     */
    public void buildEntries()
    {
        rowEntries.clear();

        for (int s = 0; s < sectionEntries.size(); s++)
        {
            SegmentedWidget.Section section = sectionEntries.get(s);
            int header = widget.hasSections ? rowEntries.size() : -1;

            if (header != -1)
            {
                section.entry = widget.new PageInfo(section, s, -1, header);
                rowEntries.add(section.entry);
            }

            for (int r = 0; r < section.rows.size(); r++)
            {
                rowEntries.add(widget.new PageInfo(section.rows.get(r), s, r, header));
            }
        }
    }
}
