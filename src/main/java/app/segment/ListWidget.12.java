package app.segment;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Vector;

import app.segment.SegmentAdapter.RowViewHolder;

/**
 * Segment widget whose row and section calls take one of two paths: when dataTable2 is set they go
 * to the *2 helpers and leave operation untouched; otherwise operation is set first (0 for add,
 * setTableValue and setTableRange; 1 for clear and remove; 2 for set, replace and update).
 */
public class ListWidget extends LuaWidget
		implements KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, SegDataBridge
{
	public static String widgetDataMapKey = "widgetDataMap";
	public static String DATA_KEY = "data";
    private static String rowsKey = "rows";
    private static String contextKey = "context";
    private static String widgetsKey = "widgets";
    private static String widgetIdKey = "widgetID";
    private static String SECTION_INDEX_KEY = "sectionIndex";
    private static String ROW_INDEX_KEY = "rowIndex";

	private RecyclerView.LayoutManager layoutManager = null;
	private SectionedList sectionedList;
    private Vector<RowState> rowStates;
    private int operation;
    private Vector<RowBinding> bindings = new Vector<RowBinding>(1);
    private LuaTable dataTable;
    private RowDataHolder currentHolder = null;
    public static int defaultState = 0;
    private int currentState;
    private LuaTable dataTable2;
    private LuaTable firstTable;
    private LuaTable rowsSource;


    @Override
    public void addRow(LuaTable luaTable, int i, Object o)
    {
        if(dataTable2 != null)
        {
            addSectionAt2(luaTable, i);
        } else
        {
            operation = 0;
            addSectionAt4(luaTable, i, o, true);
        }

    }

    @Override
    public void addRows(Vector<SegmentRowData> r)
	{
	    if(r == null)
	        return;

	    int count = r.size();

	    if(count <= 0)
	        return;

       // Created at the size of the first batch; later batches are appended to it.
       if(rowStates == null)
           rowStates = new Vector<RowState>(count);

		for(int i = 0; i < count; i++)
		{
			RowState state = new RowState();
			state.wrapEnabled = true;
			SegmentRowData template = r.get(i);
			state.pageSize = findOrAddKey(template, state);
			state.adapter = template;
            rowStates.add(state);
		}

        if(sectionedList != null)
            sectionedList.setFooterCells(rowStates);

        if(ИИИ0418ИИИ == И04180418ИИИИ)
		    refreshAdapter();
	}

    @Override
	public void onIdle(Object[] args)
	{
	}

    public void setData(LuaTable data, Object options)
    {
        operation = 2;

        KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaRecyclerSegUI", "Setting data at SetData()");

        // A missing or empty widget data map is an error (code 9999) whatever data is passed.
        if(dataTable == null || dataTable.map.size() == 0)
        {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
        }

        // With the default state and no bindings, the data is only stored as the DATA_KEY property
        // and no sections are built.
        if(currentState == defaultState && bindings.size() == 0)
        {
            super.setTable(DATA_KEY, data);
            return;
        }

        // Existing sections are cleared before the data is checked, so null or empty data leaves
        // the segment empty.
        clearSections(null);

        if(data != null)
        {
            Vector dataPojo = data.list;

            // An empty list returns before DATA_KEY is reset, so that property keeps its current
            // value.
            if(dataPojo.size() <= 0)
            {
                return;
            } else
            {
                // Whether the list is sectioned is decided from its first element only.
                sectionedList.sectioned = hasDataFrom(dataPojo, 0);

                syncHeaderAndFooter();

                LuaTable ops = null;

                // Options must be null or a LuaTable; anything else raises error 11001.
                if(options != null)
                {
                    if(options instanceof LuaTable)
                        ops = (LuaTable) options;
                    else
                        throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }

                setSectionData(dataPojo, ops);
            }
        }

        //---Reset data
        super.setTable(DATA_KEY, LuaNil.nil);
    }

    @Override
    public void setTableValue(LuaTable table, Object options)
    {
        if(dataTable2 != null) {
            addAllData(table);
            return;
        }

        operation = 0;
        assignData(table, options);
    }

    @Override
    public void setTableRange(LuaTable table, int indexStart, int count, Object options)
    {
        if(dataTable2 != null) {
            addRowAt2(table, indexStart, count);
            return;
        }

        operation = 0;
        addRowData(table, indexStart, count, options);
    }

    @Override
    public void clearRows(Object sectionIndex)
    {
        if(dataTable2 != null) {
            clearRows();
        }

        operation = 1;
        clearSections(sectionIndex);

        if(ИИИ0418ИИИ == И04180418ИИИИ)
            refreshAdapter();

    }

    @Override
    public void removeRange(int start, int count, Object sectionIndex)
    {
        if(dataTable2 != null) {
            setRowRange(start, count);
            return;
        }

        operation = 1;
        removeRangeAt(start, count, sectionIndex, true);
    }

    @Override
    public void replaceAll(LuaTable data, Object options)
    {
        if(dataTable2 != null) {
            clearRows();
            setData(data, options);
            // On this path, firstTable is merged with rowsSource after the new data is set.
            mergeTables(firstTable, rowsSource);
            return;
        }

        operation = 2;
        setData(data, options);
    }

    @Override
    public void removeRow(int sectionIndex, Object options)
    {
        if(dataTable2 != null) {
            removeSection(sectionIndex);
            return;
        }

        operation = 1;
        removeSection(sectionIndex, options, true);
    }

    @Override
    public void updateRange(LuaTable rowData, int start, int count, Object options)
    {
        if(dataTable2 != null) {
            setRowAt(rowData, start, count);
            return;
        }

        operation = 2;
        setRowData(rowData, start, count, options);
    }

    @Override
    public void updateRow(LuaTable sections, int index, Object options)
    {
        if(dataTable2 != null) {
            setSectionAt2(sections, index);
            return;
        }

        operation = 2;
        setSectionAt5(sections, index, options);
    }

    @Override
    public int removeRowsInRange(Object[] args)
	{
		int rowIndex = 0, endIndex = 0, sectionIndex = 0;
		LuaTable rowsRemoved = null;

		// args[1] is read without a length check, so at least two arguments are required.
		int size = args.length;

        if (args[1] != null && args[1] != LuaNil.nil) {
            // If the start index can't be converted, nothing is removed and 0 is returned.
            Object result = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(args[1], 1);
            if (result == null)
                return 0;

            rowIndex = ((Double) result).intValue();
        }

		if(size >= 3) {
            if (args[2] != null && args[2] != LuaNil.nil) {
                Object result = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(args[2], 1);
                if (result == null) {
                    // An end index that can't be converted counts as absent (-1) and the range
                    // runs to the end of the section.
                    endIndex = -1;
                } else
                    endIndex = ((Double) result).intValue();
            } else {
                endIndex = -1;
            }
        }

		if(size >= 4) {
            if (args[3] != null && args[3] != LuaNil.nil) {
                Object result = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(args[3], 1);
                if (result != null)
                    sectionIndex = ((Double) result).intValue();
            }

            // Only a fifth argument is checked, and it must be a LuaTable; arguments beyond the
            // fifth are ignored.
            if (size == 5) {
                if (args[4] != null && (args[4] instanceof LuaTable))
                    rowsRemoved = (LuaTable) args[4];
                else
                    throw new LuaError("Invalid type of arguments to Segment removeRowsInRange() method", 11001);
            }
        }

        if(dataTable2 != null) {
            return removeRows(sectionIndex, rowIndex, endIndex, size);
        }

        if(bindings == null)
            return 0;

        // An out-of-range section index is clamped to section 0 rather than rejected, so rows from
        // the first section can be removed.
        if (sectionIndex > bindings.size() - 1) {
            sectionIndex = 0;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }

        Vector rows = bindings.elementAt(sectionIndex).rows;

        int count = rows.size();

        // Without an end index the range runs to the end of the section
        if(size < 3 || endIndex < 0)
            endIndex = count;

        // The start must lie inside the section and not after the end; otherwise 0 rows are
        // removed.
        if(rowIndex < 0 || rowIndex >= count || rowIndex > endIndex)
            return 0;

        // An end index on the last row is widened to count, the same as one past the end; with 5
        // rows, 4 and 9 both become 5.
        if(endIndex > count|| endIndex == count-1)
            endIndex = count;

        operation = 1;

        return removeRows(rows, rowIndex, endIndex, sectionIndex, rowsRemoved);
	}

    private RowViewHolder findRowHolder(int segIndex, int rowIndex)
    {
        int position = sectionedList.getFlatIndex(segIndex, rowIndex);

        if (position < 0)
            return null;

        RowViewHolder holder;

        RowState state = sectionedList.getCell(position);

        if (state != null && state.container != null)
        {
            holder = (RowViewHolder) state.container.getTag();

            // The cached holder may be stale; look the view up through the layout manager instead
            if (holder.getAdapterPosition() != position)
            {
                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaRecyclerSegUI", "Mismatch with adapter position getting viewholder using findViewByPosition for position " + position);

                // The fallback only finds views the layout manager has laid out, so a row with no
                // such view gives null.
                View view = layoutManager.findViewByPosition(position);

                if (view != null && view.getTag() != null)
                    holder = (RowViewHolder) view.getTag();
                else
                    holder = null;
            }
        } else
            holder = null;


        return holder;
    }


    private void collectRows(LuaTable rows, Vector<Object> rowHolders)
    {
        int categoryCount = rows.list.size();
        for (int i = 0; i < categoryCount; i++)
        {
            Object row = rows.list.get(i);
            if (row instanceof LuaTable)
            {
                LuaTable rowCategory = (LuaTable) row;
                int segIndex = -1, rowIndex = -1;

                Object value = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(rowCategory.getTable(SECTION_INDEX_KEY), 1);
                if (value != null)
                    segIndex = ((Double) value).intValue();

                value = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(rowCategory.getTable(ROW_INDEX_KEY), 1);
                if (value != null)
                    rowIndex = ((Double) value).intValue();

                // Only the section index is required here; rowIndex may still be -1 when it
                // reaches findRowHolder.
                if(segIndex != -1) {
                    RowViewHolder viewHolder = findRowHolder(segIndex, rowIndex);

                    // A holder is kept once, and only if its widget is a SegmentWidget and it has
                    // an item view.
                    if (viewHolder != null && !rowHolders.contains(viewHolder) && (viewHolder.widget instanceof SegmentWidget) && viewHolder.itemView != null)
                        rowHolders.add(viewHolder);
                }
             }
        }
    }

    private void collectRowsById(LuaTable rows, LuaTable widgetIds, Vector<Object> widgets)
    {
        int categoryCount = rows.list.size();
        for (int i = 0; i < categoryCount; i++)
        {
            Object row = rows.list.get(i);
            if (row instanceof LuaTable)
            {
                LuaTable rowCategory = (LuaTable) row;
                int segIndex = -1, rowIndex = -1;

                Object value = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(rowCategory.getTable(SECTION_INDEX_KEY), 1);
                if (value != null)
                    segIndex = ((Double) value).intValue();

                value = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(rowCategory.getTable(ROW_INDEX_KEY), 1);
                if (value != null)
                    rowIndex = ((Double) value).intValue();

                // Both indexes are required here, unlike collectRows.
                if(segIndex != -1 && rowIndex != -1) {
                    RowViewHolder viewHolder = findRowHolder(segIndex, rowIndex);

                    if (viewHolder != null) {
                        int size = widgetIds.list.size();
                        for (int id = 0; id < size; id++) {
                            Object widgetId = widgetIds.list.get(id);
                            // Ids that don't convert are skipped.
                            widgetId = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(widgetId, 2);

                            if (widgetId != null) {
                                // The row's root widget is matched case-insensitively before child
                                // widgets are searched; nothing stops the same widget being added
                                // twice.
                                if (viewHolder.widget.getTable("id").toString().equalsIgnoreCase((String) widgetId))
                                    widgets.add(viewHolder.widget);
                                else {
                                    LuaWidget widget = viewHolder.widget.getChildWidget((String) widgetId);
                                    if(widget != null && viewHolder.itemView != null && (widget.ѹѹ04790479ѹ047904790479() || widget instanceof SegmentWidget))
                                        widgets.add(widget);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void animateRows(Object[] args)
    {
        Vector<Object> rowViewHolders;

        if(args[1] == null || !(args[1] instanceof LuaTable))
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);

        LuaTable rows = ((LuaTable)args[1]);

        // The context entry takes precedence over the rows entry.
        Object dataTable = rows.getTable(contextKey);

        if(dataTable == LuaNil.nil)
            dataTable = rows.getTable(rowsKey);

        if(dataTable == LuaNil.nil || !(dataTable instanceof LuaTable))
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);

        LuaTable rowsData = (LuaTable) dataTable;
        int count = rowsData.list.size();

        if(count <= 0)
            return;

        rowViewHolders = new Vector<Object>();

        dataTable = rows.getTable(widgetsKey);

        // A widgets list takes precedence over a single widgetID; an empty widgets list falls back
        // to collecting whole rows.
        if(dataTable != LuaNil.nil)
        {
            if(!(dataTable instanceof LuaTable))
                throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);

            LuaTable widgetIds = (LuaTable)dataTable;

            if(widgetIds.list.size() > 0)
                collectRowsById(rowsData, widgetIds, rowViewHolders);
            else
                collectRows(rowsData, rowViewHolders);
        } else
        {
            dataTable = rows.getTable(widgetIdKey);

            if(dataTable != LuaNil.nil)
            {
                Object result = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(dataTable, 2);

                if(result == null)
                    throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);

                // A single id is wrapped in a one-element table so it goes through the same lookup
                // as a list.
                LuaTable widgetId = new LuaTable();
                widgetId.add((String) result);
                collectRowsById(rowsData, widgetId, rowViewHolders);
            } else
                collectRows(rowsData, rowViewHolders);
        }

        if(rowViewHolders.size() <= 0)
            return;

        // notifyChange runs before the animations, and it still runs when no currentHolder is set
        // to animate them.
        notifyChange(null, null);

        if(currentHolder == null)
            return;

        currentHolder.runRowAnimations(rowViewHolders, (LuaTable) args[1]);
    }


}
