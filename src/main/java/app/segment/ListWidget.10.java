package app.segment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class ListWidget extends LuaWidget implements
    KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, RowDataListener
{

    private SegmentAdapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private SegmentLayoutConfig layoutConfig = null;
    private KonyRecyclerView recyclerView;
    private SectionedList sectionedList;
    private boolean headersDocked = false;
    private Vector<RowState> rowStates;
    private Vector<RowBinding> bindings = new Vector<RowBinding>(1);
    private ArrayList<Object> keys = new ArrayList<Object>();
    private SegmentRowData fallbackTemplate = null;
    private SegmentRowData defaultTemplate = null;
    private ArrayList<LuaWidget> widgets;
    public CustomScrollListener actionListener;


    private void addRefreshHeaderFooter(){
        if(actionListener != null && actionListener.hasPullData())
        	recyclerView.addPulltoRefreshHeader();

        if(actionListener != null && actionListener.hasPushData())
        	recyclerView.addPushtoRefreshFooter();
    }

    /**
     * Inserts sections and their rows at a specified index inside the segment list.
     * @param sections the section and rows data.
     * @param index the index at which data is to be inserted.  The data is placed in the following way:
     *    data at 1<sup>st</sup> index inserted at 'index', data at 2<sup>nd</sup> index inserted at 'index + 1',
     *    and so on.
     */
    private void insertSections(Vector sections, int index, LuaTable dataHolder)
    {
        // Inserts sections at position index, or appends them when index is -1 or past the end. A
        // section with an empty list is skipped and adds no cells. Each header counts as one cell,
        // and its rows add to that count, which sets the range reported to the adapter.
        int n = sections.size();
        bindings.ensureCapacity(n);
        int count = 0;
        int cellIndex = (rowStates != null) ? rowStates.size() : 0;

        int sectionCount = bindings.size();
        if (sectionCount > 0) {
            // find last cell index
            int sectionIndex;

            // For example, with 3 sections and index 2, sectionIndex is 1 and cellIndex becomes
            // one past the last row of section 1. With index -1, index becomes 3 and the new data
            // follows the last section.
            if ((index == -1) || (index >= sectionCount)) {
                index = sectionCount;
                sectionIndex = sectionCount - 1;
            }
            else {
                sectionIndex = index - 1;
            }

            if (sectionIndex >= 0) {
                RowBinding binding = bindings.get(sectionIndex);
                // A section without rows passes -1 as its row index.
                int rowIndex = (binding.rows != null) ? (binding.rows.size() - 1) : -1;
                cellIndex = sectionedList.getFlatIndex(sectionIndex, rowIndex);
                ++cellIndex;
            }
        }
        else {
            // With no sections yet, any requested index becomes 0, since bindings can only be
            // added at its current end.
            index = sectionCount;
        }

        if (cellIndex < 0) {
            cellIndex = 0;
        }

        for (int i = 0; i < n; i++, index++) {
            RowBinding binding;

            LuaTable section = (LuaTable)sections.elementAt(i);
            if (section.list.size() == 0)
                continue;

            Object sectionDataSource = section.list.get(0);
            LuaTable attributes = null;
            RowState sectionHeader = null;

            // A header is built only for a string or a non-empty table. Any other first element
            // gives a section with no header.
            if ((sectionDataSource instanceof String) || ((sectionDataSource instanceof LuaTable) && (((LuaTable)sectionDataSource).map.size() > 0))) {
                int pageSize = 0;
                SegmentRowData rowData = null;
                sectionHeader = new RowState();
                if (sectionDataSource instanceof String) {
                    // All string headers share the key "title", so they get the same key index.
                    pageSize = findOrAddKey("title", sectionHeader);

                    // Only a string header reads attributes, from the optional third element.
                    if (section.list.size() > 2) {
                        Object o = section.list.get(2);
                        attributes = (o instanceof LuaTable) ? (LuaTable)o : null;
                    }
                    count++;
                }
                else if ((sectionDataSource instanceof LuaTable) && (((LuaTable)sectionDataSource).map.size() > 0)) {
                    Hashtable metaTable = ((LuaTable)sectionDataSource).map;

                    rowData = getRowData(metaTable);
                    if(rowData instanceof SegUIItemDecoration){
                        Boolean[] b=RowSkinHelper.parseFlags(rowData);
                        sectionHeader.visible = b[0];
                        sectionHeader.focusable = b[1];
                    }
                    attributes = getRowTable(metaTable, rowData);

                    pageSize = findOrAddKey(rowData, sectionHeader);
                    sectionHeader.rowData = rowData;
                    count++;
                }

                sectionHeader.scrollEnabled = true;
                sectionHeader.dataSource = sectionDataSource;
                sectionHeader.pageSize = pageSize;
                sectionHeader.rowHolder = parseMetaInfo(sectionDataSource);
                sectionHeader.rowsTable = attributes;
                fillRowState(sectionHeader, dataHolder);
                binding = new RowBinding(sectionHeader);
            }
            else {
                binding = new RowBinding();
            }

            Object rowsData = section.list.get(1);
            if (rowsData != null) {
                count += buildRows( ((LuaTable) rowsData).list,index, binding, dataHolder);
            }

            // The binding is added after its rows are built, so bindings.get(index) holds the
            // complete section.
            bindings.add(index, binding);
        }

        if (ИИИ0418ИИИ == И04180418ИИИИ) {
        	// dock the headers again
        	if(headersDocked){
        		// Toggling docking off and on re-docks headers against the shifted positions.
        		disableHeadersDocking();
        		enableHeadersDocking();
        	}

            LinearLayoutManager layoutManager = ((LinearLayoutManager) this.layoutManager);
            // when the list is at the top, keep it at the top after the insert
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                // Without this, the inserted cells would push the first visible item down, away
                // from the top.
                layoutManager.scrollToPositionWithOffset(0, this.layoutConfig.getItemSpacing());
            }

            // RecyclerView throws IllegalStateException when notified during layout or scroll. It
            // is logged so the data change still stands.
            try{
                adapter.notifyItemRangeInserted(cellIndex, count);
            }catch (IllegalStateException e) {
                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
            }
        }
    }

    /**
     * Appends sections and their rows to the segment list.
     * @param sections the section and rows data.
     */
    private void appendSections(Vector sections, LuaTable dataHolder)
    {
        // Rows are appended to the last section. If none exists, a section without a header is
        // created to hold them.
        RowBinding binding;

        int index = bindings.size();
        int cellIndex = (rowStates != null) ? rowStates.size() : 0;

        if (index == 0) {
            index = 0;
            binding = new RowBinding();
            bindings.add(binding);
        }
        else {
            index--;

            binding = bindings.get(index);
            int rowIndex = binding.rows.size() - 1;
            cellIndex += sectionedList.getFlatIndex(index, rowIndex);
        }

        int count = buildRows(sections,index, binding, dataHolder);

        if (ИИИ0418ИИИ == И04180418ИИИИ) {
        	if(headersDocked)
        		disableHeadersDocking();

            LinearLayoutManager layoutManager = ((LinearLayoutManager) this.layoutManager);
            // when the list is at the top, keep it at the top after the append
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                layoutManager.scrollToPositionWithOffset(0, this.layoutConfig.getItemSpacing());
            }
            try{
                // Notification starts one past the computed cellIndex.
                adapter.notifyItemRangeInserted(++cellIndex, count);
            }catch (IllegalStateException e) {
                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
            }
        }
    }

    /**
     * Rows with an empty map are skipped and not counted. The return value is the number of
     * holders added.
     */
    private int buildRows(Vector rows, int sectionIndex, RowBinding binding, LuaTable dataHolder)
    {
        int n = rows.size();
        int count = 0;
        Vector bindingRows = binding.rows;
        int i=0;
        if (bindingRows == null) {
            bindingRows = new Vector(n);
            binding.rows = bindingRows;
        }

        for (i = 0; i < n; i++) {
            int pageSize;
            RowState rowState;

            LuaTable row = (LuaTable) rows.elementAt(i);
            if (row.map.size() == 0)
                continue;

            rowState = new RowState();
            Hashtable metaTable = row.map;
            // rowData may be null. Such rows then share the null key and have no attributes.
            SegmentRowData rowData = findRowData(metaTable);
            LuaTable attributes= null;

            if (rowData != null) {
                attributes = getRowTable(metaTable, rowData);
            }
            pageSize = findOrAddKey(rowData, rowState);
            rowState.pageSize = pageSize;
            rowState.rowData = rowData;

            if(rowData instanceof SegUIItemDecoration){
                Boolean[] b=RowSkinHelper.parseFlags(rowData);
                rowState.visible = b[0];
                rowState.focusable = b[1];
            }
            rowState.dataSource = row;
            rowState.rowsTable = attributes;
            rowState.rowHolder = parseRowMetaInfo(row);

            fillRowState(rowState, dataHolder);
            
            bindingRows.add(new SegmentRowHolders(rowState));

            count++;
        }

        return count;
    }


    /**
     * Queries the row 'key' in our list.  If found returns the row key index.  Otherwise,
     * the key is added and the holder is registered in the cell map under the new index.
     * @param key  the row key to search.
     * @param dataHolder  a holder for the new row!
     * @return  the row index.
     */
    private int findOrAddKey(Object key, RowState dataHolder)
    {
        // Keys only grow, and a key's position is its index. A holder is registered in cellMap
        // only when its key is first added. A repeated key returns the existing index and leaves
        // cellMap unchanged.
        int index = keys.indexOf(key);
        if (index == -1) {
        	keys.add(key);
            index = keys.size() - 1;
            if(sectionedList!= null)
                sectionedList.cellMap.put(index, dataHolder);
        }
        return index;
    }

    private LuaTable getRowTable(Hashtable metaTable, SegmentRowData metaInfo)
    {
      Object attributes;  
        // Without a template there are no attributes, even if the row carries its own table.
        if (metaInfo == null)
            return null;

        // The row's own table takes precedence over the template's.
        attributes = metaTable.get(іі0456045604560456і);  
        if (attributes != null && (attributes instanceof LuaTable))
        {
            return (LuaTable)attributes;
        }
        else
        {
            attributes = metaInfo.getTable(іі0456045604560456і);
            if (attributes != LuaNil.nil && (attributes instanceof LuaTable))
            {
                return (LuaTable)attributes;
            }
        }

        return null;
    }

    /**
     * Changes the segment list with new sections and rows.
     * @param data the list.
     */
    private void setSectionData(Vector data, LuaTable dataHolder)
    {
        // Sectioned data is added as new sections at the end. Otherwise the data is rows for the
        // last section.
        if (sectionedList.sectioned) {
            insertSections(data, -1, dataHolder);
        }
        else {
        	appendSections(data, dataHolder);
        }

        notifyWidgetsChanged();
    }

    /**
     * Notifies the widgets about the data change.
     */
    private void notifyWidgetsChanged()
    {
        if (widgets != null && !widgets.isEmpty()) {
            CommonUtil.Ч042704270427Ч04270427Ч(this, widgets);
        }
    }

    /**
     * Notifies the widgets from the given index on.
     */
    private void notifyWidgetsFrom(int index)
    {
        if (widgets != null && !widgets.isEmpty()) {
            // The sublist is copied, so later changes to widgets don't reach the call. index must
            // lie between 0 and widgets.size(), or subList throws IndexOutOfBoundsException.
            CommonUtil.Ч042704270427Ч04270427Ч(this, new ArrayList<LuaWidget>(widgets.subList(index, widgets.size())));
        }
    }


    public Skin readTemplateMeta(LuaTable data) {
        // A row's own "template" overrides defaultTemplate. A value that is not a SegmentRowData
        // throws ClassCastException. The method returns null when there is neither template nor
        // table.
        SegmentRowData forTemplate = (SegmentRowData) data.map.get("template");
        if (forTemplate==null)
          forTemplate = defaultTemplate;
        if (forTemplate==null)
          return null;
        Object attributes = forTemplate.getTable(і0456іі0456іі);  
        if(attributes != LuaNil.nil) {
          return SkinParser.parseSkin(attributes);
        }
        return null;
    }

    public Skin readFallbackTemplateMeta(LuaTable data) {
        SegmentRowData forTemplate = (SegmentRowData) data.map.get("template");
        if (forTemplate==null)
          forTemplate = fallbackTemplate;
        if (forTemplate==null)
          return null;
        Object attributes = forTemplate.getTable(і0456іі0456іі);  
        if(attributes != LuaNil.nil) {
          return SkinParser.parseSkin(attributes);
        }
        return null;
    }

    private RowHolder parseMetaInfo (Object row) {
      Object info = null;
      // Non-table data sources, such as string headers, get no holder.
      if (!(row instanceof LuaTable)){
        return null;
      }
      LuaTable rowTable = (LuaTable)row;
      // "metainfo" is checked before "metaInfo".
      info = rowTable.getTable("metainfo");
      if (info == LuaNil.nil) {
        info = rowTable.getTable("metaInfo");
      }
      LuaTable table = null;
      Skin rowSkin = null;
      if (info != LuaNil.nil && info != null) {
        if (info instanceof LuaTable) {
          table = (LuaTable)info;
        }
        else
          throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
        Object skin = table.getTable("skin");
        if (skin != LuaNil.nil) {
          rowSkin = SkinParser.parseSkin(skin);
        }
        else {
          // Without an explicit skin, the fallback template is looked up through the metainfo
          // table's "template" key. Without metainfo, it is looked up through the row's key. The
          // returned holder's skin may be null.
          rowSkin = readFallbackTemplateMeta(table);
        }
      }
      else {
        rowSkin = readFallbackTemplateMeta(rowTable);
      }
      RowHolder holder = new RowHolder();
      holder.skin = rowSkin;
      return holder;
    }


}
