package app.segment;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.KonyTextView2;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Sectioned list widget: each RowBinding in sections holds one section's rows, and the selection
 * (selectedSection, selectedIndex, selectedCell) lives in config and is kept in step here as rows
 * are inserted or removed.
 */
public class ListWidget extends LuaWidget implements KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, RowDataListener {
    private Object placeholderTitle = null;
    private Object placeholderHint = null;
    /**
     * The UI adapter.
     */
    private SegmentAdapter adapter = null;
    /**
     * The manager of rows layout
     */
    private RecyclerView.LayoutManager layoutManager = null;
    private SectionedList config;
    private Vector<RowState> headerRows;

    private int animationType;
    private Vector<RowBinding> sections = new Vector<>(1);
    /**
     * Default row template.
     */
    private SegmentRowData defaultTemplate = null;
    private ArrayList<LuaWidget> widgets;
    /**
     * Parses the row's metainfo into a RowHolder.
     *
     * @param table the row data
     * @return RowHolder
     */
    private RowHolder parseSegmentInfo(LuaTable table) {
        LuaTable meta = null;
        Object metaInfo = table.getTable("metainfo");
        // Both "metainfo" and "metaInfo" keys are accepted; the lowercase key is checked first.
        if (metaInfo == LuaNil.nil) {
            metaInfo = table.getTable("metaInfo");
        }

        // no metainfo, will use default value
        if (metaInfo == LuaNil.nil) {
            Skin winSkin = readTemplateMeta(table);
            RowHolder holder = new RowHolder();
            holder.selectable = true;
            holder.skin = winSkin;
            holder.label = this.placeholderTitle != null ? (String) this.placeholderTitle : null;
            holder.tag = this.placeholderHint != null ? (String) this.placeholderHint : null;
            return holder;
        } else if (!(metaInfo instanceof LuaTable)) {
            // Any metainfo that is present but not a table fails with LuaError code 9999.
            throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
        }

        meta = (LuaTable) metaInfo;
        if (meta.hashSize() == 0) {
            // A table with no hash part is treated as a list, and its first element (Lua index 1)
            // is used as the meta table.
            meta = (LuaTable) meta.getTable(1.0d);
        }

        RowHolder holder = new RowHolder();
        holder.selectable = true;

        Object clickable = meta.getTable("clickable");
        if (clickable != LuaNil.nil) {
            if (clickable instanceof String) {
                // A string value makes the row selectable only for "true", in any case; any other
                // text makes it not selectable.
                holder.selectable = "true".equalsIgnoreCase((String) clickable);
            } else {
                holder.selectable = ((Boolean) clickable).booleanValue();
            }
        }

        Object skin = meta.getTable("skin");
        if (skin != LuaNil.nil) {
            holder.skin = SkinParser.parseSkin(skin);
        } else {
            // use default skin
            holder.skin = readTemplateMeta(table);
        }

        holder.label = this.placeholderTitle != null ? (String) this.placeholderTitle : null;
        holder.tag = this.placeholderHint != null ? (String) this.placeholderHint : null;

        return holder;
    }


    /**
     * Clears focus inside a row, but only when that row's flat position is between the first and
     * last visible items.
     */
    private void clearRowFocus(final RowState rowState, final int position) {
        if (ИИИ0418ИИИ != И04180418ИИИИ) {
            return;
        }
        LinearLayoutManager layout = (LinearLayoutManager) layoutManager;
        int firstVisibleItem = layout.findFirstVisibleItemPosition();
        int lastVisibleItem = layout.findLastVisibleItemPosition();
        if (position < firstVisibleItem || position > lastVisibleItem) {
            return;
        }
        KonyFlexLayout container = null;
        View curFocus = null;
        // The Object cast lets the instanceof check compile whatever the declared type of
        // container is.
        if ((Object) rowState.container instanceof KonyFlexLayout) {
            container = (KonyFlexLayout) (Object) rowState.container;
            curFocus = container.findFocus();
        }

        if (curFocus instanceof TypedWidget
                && ((TypedWidget) curFocus).getKonyWidgetType().intern() == "KonyTextView2.KonyEditText") {
            // Clear the focus without notifying the field's focus listener.
            KonyTextView2.KonyEditText editField = (KonyTextView2.KonyEditText) curFocus;
            View.OnFocusChangeListener oldListener = editField.getOnFocusChangeListener();
            // Blocking descendants keeps clearFocus from passing focus to another child of the
            // row; focus handling is restored right after.
            container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // The listener is taken off so clearing focus does not fire it, then put back.
            editField.setOnFocusChangeListener(null);
            editField.clearFocus();
            editField.setOnFocusChangeListener(oldListener);
            container.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        } else if (curFocus != null) {
            container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            curFocus.clearFocus();
            container.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }

    public int removeRow(Vector<RowEntry> rows, int index, int section, LuaTable dataSource) {
        RowState rowState = rows.get(index).rowState;

        SegmentRowData adapter = rowState.adapter;
        if (adapter != null && adapter != defaultTemplate) {
            CommonUtil.Ч0427Ч042704270427Ч0427(this, adapter);
            if (widgets != null) {
                widgets.remove(adapter);
            }
        }

        bindRow(rows.get(index).rowState, dataSource, section, index);

        // The flat index is taken before the row is removed, while the row still maps to a
        // position.
        int flatIndex = config.getFlatIndex(section, index);
        clearRowFocus(rowState, flatIndex);

        // Remove from list
        RowEntry row = rows.remove(index);
        if(row != null) {
            if (config.selectedCell == row) {
                config.selectedCell = null;
            }

            return flatIndex;
        } else {
            return -1;
        }
    }

    // update selected row
    private void onRowRemoved(final int section) {
        if (config.selectedSection == section) {
            config.selectedSection = -1;
            config.selectedIndex = -1;
        } else if (config.selectedSection > section) {
            config.selectedSection--;
        }
    }

    /**
     * Replaces the data of the row at the given index.
     *
     * @param data
     *          The new data.
     * @param index
     *          The index of the row to change.
     * @param section
     *          The section of the row.
     * @param dataSource
     *         The data source of the new data.
     */
    private void setRowData(LuaTable data, final int index, final int section, LuaTable dataSource) {
        try {
            RowBinding row = sections.get(section);
            if (index < row.entries.size()) {

                // A replacement is reported to the adapter as one removal at the old flat position
                // plus one insertion at the new one.
                int flatIndex = indexOfRow(index, section, null, false);
                if(ИИИ0418ИИИ == И04180418ИИИИ) {
                    adapter.notifyItemRangeRemoved(flatIndex, 1);
                }

                this.animationType = 2;

                // adjustSelection is false, so replacing a row never moves the selected index.
                this.insertRow(data, index, section, dataSource, false);

                if(ИИИ0418ИИИ == И04180418ИИИИ) {
                    if(config.locked && layoutManager != null) {
                        ((SegmentLayoutManager) layoutManager).refreshLayout();
                    }

                    // Recomputed after the insert; -1 means the row has no flat position, and no
                    // insertion is reported.
                    flatIndex = config.getFlatIndex(section, index);
                    if(flatIndex != -1) {
                        adapter.notifyItemInserted(flatIndex);
                    }
                }
            } else {

                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2,
                        "LuaRecyclerSegUI", "Invalid row index to set data at " + index
                                + " in section " + section + " in segment " + super.getTable(іііі0456іі));
            }
        } catch (IllegalStateException ex) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0,
                    "LuaRecyclerSegUI", "caught exception - " + ex.getMessage());
        }
    }

    private int removeRows(Vector<RowEntry> rows, int firstIndex, int lastIndex, final int section, LuaTable dataSource) {
        int size = rows.size();
        // lastIndex comes in inclusive and becomes an exclusive bound clamped to the row count.
        // Example: 5 rows, firstIndex 3, lastIndex 9 gives the range 3 to 5, which removes 2 rows.
        lastIndex++;
        if (lastIndex > size) {
            lastIndex = size;
        }

        // subList is a view, so clearing it below removes those rows from the section itself.
        List toRemove = rows.subList(firstIndex, lastIndex);
        size = toRemove.size();
        RowState state = null;
        for (int i = 0; i < size; i++) {
            state = ((RowEntry) toRemove.get(i)).rowState;
            resetRowState(state, dataSource);
        }

        if (config.selectedSection == section) {
            if (config.selectedIndex >= firstIndex && config.selectedIndex < lastIndex) {
                config.selectedSection = -1;
                config.selectedIndex = -1;
            } else if (config.selectedIndex >= lastIndex) {
                // A selection after the removed range moves back by the number removed. Example:
                // selected 7 with rows 2 to 4 removed gives 4.
                config.selectedIndex = config.selectedIndex - size;
            }

            if (config.totalCount == 1 && config.findCellIndex(rows, config.selectedCell) != -1) {
                config.selectedCell = null;
            }
        }

        // Computed before clear(), while firstIndex still refers to the first removed row.
        int flatIndex = config.getFlatIndex(section, firstIndex);

        toRemove.clear();

           if(ИИИ0418ИИИ == И04180418ИИИИ) {
                try {
                    // Without a valid flat index the whole data set is refreshed.
                    if(flatIndex >= 0) {
                        adapter.notifyRowsRemoved(flatIndex, size);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (IllegalStateException ex) {
                    KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0,
                            "LuaRecyclerSegUI", "caught exception - " + ex.getMessage());
                }
            }

        return size;
    }

    private void clearSectionRows(final RowBinding section, LuaTable dataSource) {
        RowState rowState = section.headerState;
        if (rowState != null) {
            resetRowState(rowState, dataSource);
        }

        Vector rows = section.entries;
        int size = rows.size();
        for (int i = 0; i < size; i++) {
            rowState = ((RowEntry) rows.get(i)).rowState;
            resetRowState(rowState, dataSource);
        }
    }

    private void clearAllSections(LuaTable dataSource) {
        int size = sections.size();
        for (int i = 0; i < size; i++) {
            clearSectionRows(sections.get(i), dataSource);
        }
    }

    /**
     * Inserts a row into the state of the given section.
     *
     * @param segment
     *            The data to insert.
     * @param index
     *            The index of the row to insert, relative to the existing rows.
     * @param section
     *            The section to insert into.
     * @param dataSource
     *            The data source of the new data.
     * @param adjustSelection
     *            Whether the selected index is shifted by the insertion.
     */
    private void insertRow(LuaTable segment, int index, final int section, LuaTable dataSource, boolean adjustSelection) {
        RowBinding segRow = sections.get(section);
        Vector<RowEntry> rows = segRow.entries;

        Hashtable table = segment.map;
        SegmentRowData template = resolveTemplate(table);

        // The shared defaultTemplate is skipped here and in removeRow; only per-row templates go
        // through the CommonUtil calls.
        if (template != defaultTemplate) {
            CommonUtil.ЧЧ04270427Ч04270427Ч(this, template);
        }

        LuaTable rowsTable = getRowTable(table, template);

        RowState rowState = new RowState();
        int pageSize = findOrAddKey(template, rowState);
        rowState.pageSize = pageSize;
        rowState.adapter = template;
        if (template instanceof SegmentWidget) {
            Boolean[] visible_focusable = RowSkinHelper.readVisibility(template);
            rowState.visible = visible_focusable[0];
            rowState.focusable = visible_focusable[1];
        }

        rowState.dataSource = segment;
        rowState.rowsTable = rowsTable;
        rowState.listener = parseSegmentInfo(segment);
        resetRowState(rowState, dataSource);

        RowEntry row = new RowEntry(rowState);
        // An index at or past the end appends the row.
        if (index < rows.size()) {
            rows.add(index, row);
        } else {
            rows.add(row);
        }

        // Inserting at or before the selected row moves the selection down. Example: selected 4
        // with an insert at 2 gives 5.
        if (adjustSelection && config.selectedSection == section && config.selectedIndex >= index) {
            config.selectedIndex++;
        }
    }

    /**
    * Creates header row states for the given templates and passes them to the config.
    * @param headers Headers
    */
    @Override
    public void addRows(Vector<SegmentRowData> headers) {
        // Null or empty input leaves the header rows unchanged.
        if(headers == null) {
            return;
        }
        int size = headers.size();
        if (size <= 0) {
            return;
        }

        // headerRows is created once, and later calls append to it.
        if (headerRows == null) {
            headerRows = new Vector<>(size);
        }
        RowState rowState = null;
        int i = 0;
        int pageSize;
        SegmentRowData header = null;
        for (i = 0; i < size; i++) {
            rowState = new RowState();
            // autogrow for header row is always enabled.
            rowState.autogrowEnabled = true;
            header = headers.get(i);
            pageSize = findOrAddKey(header, rowState);
            rowState.pageSize = pageSize;
            rowState.adapter = header;
            headerRows.add(rowState);
        }

        // Pass the header rows to the config
        if (config != null) {
            config.setHeaderCells(headerRows);
        }

        if(ИИИ0418ИИИ == И04180418ИИИИ) {
           refreshAdapter();
        }
    }
}
