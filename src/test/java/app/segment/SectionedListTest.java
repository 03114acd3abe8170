/*
 * JUnit tests of SectionedList's flat indexing over two sections framed by one header cell and one
 * footer cell. Each flat position maps to a section and row, with row -1 meaning the section's
 * header, while the header and footer cells map to no row. moveItem takes source and target as
 * section, row pairs; a target row of -1 puts the cell beside that section header, at the front of
 * that section when moving down and at the end of the section before when moving up.
 */
package app.segment;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class SectionedListTest
{
    private final SegmentConfig head = new SegmentConfig(), foot = new SegmentConfig();
    private final SegmentConfig s0 = new SegmentConfig(), s1 = new SegmentConfig();
    private final SegmentConfig a = new SegmentConfig(), b = new SegmentConfig(), c = new SegmentConfig();
    private final Vector<SegmentModel> sections = new Vector<>();
    private final SectionedList list = new SectionedList(sections);

    /**
     * Flat positions: 0 head, 1 s0, 2 a, 3 b, 4 s1, 5 c, 6 foot.
     */
    public SectionedListTest()
    {
        sections.add(section(s0, a, b));
        sections.add(section(s1, c));
        list.sectioned = true;
        list.setHeaderCells(new Vector<>(Arrays.asList(head)));
        list.setFooterCells(new Vector<>(Arrays.asList(foot)));
    }

    private static SegmentModel section(SegmentConfig header, SegmentConfig... rows)
    {
        // Each row config is wrapped in a PageIndicatorState before it joins the section.
        SegmentModel section = new SegmentModel(header);
        section.rows = new Vector<>();
        for (SegmentConfig row : rows)
        {
            section.rows.add(new PageIndicatorState(row));
        }
        return section;
    }

    @Test
    public void flatIndexAndSectionRowConvertBothWays()
    {
        // Seven cells: head, two section headers, three rows and foot.
        assertEquals(7, list.recount());
        assertEquals(1, list.getFlatIndex(0, -1));
        assertEquals(3, list.getFlatIndex(0, 1));
        assertEquals(5, list.getFlatIndex(1, 0));
        // Section 1 has only row 0, so row 1 has no flat index and gives -1.
        assertEquals(-1, list.getFlatIndex(1, 1));
        assertArrayEquals(new int[]{0, -1}, list.toRowPosition(1));
        assertArrayEquals(new int[]{0, 1}, list.toRowPosition(3));
        assertArrayEquals(new int[]{1, 0}, list.toRowPosition(5));
        // Positions 0 and 6, the header and footer cells, belong to no section.
        assertNull(list.toRowPosition(0));
        assertNull(list.toRowPosition(6));
        SegmentConfig[] cells = {head, s0, a, b, s1, c, foot};
        for (int i = 0; i < cells.length; i++)
        {
            assertSame(cells[i], list.getCell(i));
            assertEquals(i, list.indexOf(cells[i]));
        }
    }

    @Test
    public void movingACell()
    {
        // Within a section two rows swap.
        list.moveItem(new int[]{0, 0}, new int[]{0, 1});
        assertSame(b, list.getCell(2));
        assertSame(a, list.getCell(3));
        // Down onto the next section's header: the row goes to the front of that section.
        list.moveItem(new int[]{0, 1}, new int[]{1, -1});
        assertSame(s1, list.getCell(3));
        assertSame(a, list.getCell(4));
        assertSame(c, list.getCell(5));
        // Up onto its own section's header: the row goes to the end of the section before.
        list.moveItem(new int[]{1, 0}, new int[]{1, -1});
        assertSame(a, list.getCell(3));
        assertSame(s1, list.getCell(4));
    }
}
