package app.segment;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Vector;

/**
 * The selection mode is held in config.totalCount: 0 stores the indices only, 1 keeps a single
 * marked cell in config.selectedCell, and 2 marks any number of cells. The lazyLoad flag of a cell
 * config is used as its selection mark.
 */
public class ListWidget extends LuaWidget implements KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, RowDataListener {
  /**
   * The configuration and selection state of the sectioned list
   */
  private SectionedList config;

  private KonyRecyclerView recyclerView;

  /**
   * The recycler view adapter
   */
  private SegmentAdapter adapter = null;

  /**
   * Texts copied into the row holder of every cell by applyTemplateText
   */
  private Object placeholderTitle = null;
  private Object placeholderHint = null;

  /**
   * The sections of the list, each with its own config and rows
   */
  private Vector<RowBinding> sections = new Vector<>(1);

  
  
  private void applySelection(LuaTable selTable, Object callback) {
    // without sections the table is passed on unchanged
    if (sections == null || sections.size() <= 0) {
      super.setTable(callback, selTable);
      return;
    }

    if (null != selTable) {
      Vector<Object> list = selTable.list;
      
      if (!list.isEmpty()) {
        // Lua numbers arrive as Double and are truncated, so 1.7 selects index 1.
        int sectionIndex = ((Double) list.get(0)).intValue();
        int rowIndex     = ((Double) list.get(1)).intValue();

        // out of bounds indices are ignored
        if (sectionIndex >= sections.size() ||
            rowIndex >= sections.get(sectionIndex).rows.size()) {
          return;
        }

        // Only the indices are stored here; refreshSelection moves the mark afterwards.
        config.selectedSection = sectionIndex;
        config.selectedIndex   = rowIndex;
      }
    } else {
      // nil clears the selection; -1 marks no selection
      if (config.totalCount == 2) {
        applySelectionMode(1);
      }
      config.selectedSection = -1;
      config.selectedIndex   = -1;
    }

    refreshSelection();
    // Once a selection has been applied, nil is handed on in place of the table.
    super.setTable(callback, LuaNil.nil);
  }
  
  /**
   * Selects the cell at the given section and row index, depending on the
   * selection mode of the list.
   */
  public void setTable2(LuaTable selection, Object callback) {

    // without sections the table is passed on unchanged
    if (sections == null || sections.size() <= 0) {
      super.setTable(callback, selection);
      return;
    }
    
    // nil clears the selection
    if (selection == null) {
      if (config.totalCount == 2) {
        applySelectionMode(1); 
      }
      config.selectedSection = -1;
      config.selectedIndex   = -1;
      
      return;
    }
    
    // mode 0 goes through applySelection
    if (config.totalCount == 0) {
      applySelection(selection, callback);
      return;
    }
    

    // select the specified index 
    int sec = -1; // invalid state
    int itm = -1; // invalid state

    Vector<Object> items = selection.list;

    if (items.isEmpty() == false) {
      int s0 = ((Double) items.get(0)).intValue();
      int i1 = ((Double) items.get(1)).intValue();

      // bound check then
      if (s0 >= sections.size() ||
          i1 >= sections.get(s0).rows.size()) {
        return;
      }

      sec = s0;
      itm = i1;
    }

    // in mode 1 the previously selected cell loses its selection
    if (config.totalCount == 1 && adapter != null) {
      if (null != config.selectedCell) {
        config.selectedCell.lazyLoad = false;

        // This must run while selectedCell still refers to the old cell, so the old row is redrawn
        // without its mark.
        notifyItemChangedSafely();
      }
    }

    // mark the new cell as selected
    int flatIndex = config.getFlatIndex(sec, itm);
    if (-1 != flatIndex) {
      SegmentConfig cell = config.getCell(flatIndex);
      cell.lazyLoad = true;

      // Assigned before notifying so the posted update targets the new cell.
      config.selectedCell = cell;

      // notify adapter
      notifyItemChangedSafely();
    }

    super.setTable(callback, LuaNil.nil);
  }
  
  /**
   * Moves the selection mark from the previously selected cell to the cell
   * at the stored section and row index, notifying the adapter for each.
   */
  public void refreshSelection() {

    // deselection will notify adapter
    if (null != adapter && null != config.selectedCell) {
      config.selectedCell.lazyLoad = false;

      notifyItemChangedSafely();
    }

    int flatIndex = config.getFlatIndex(config.selectedSection, config.selectedIndex);
    if (-1 != flatIndex) {
      SegmentConfig cell = config.getCell(flatIndex);
      cell.lazyLoad = true;

      config.selectedCell = cell;
      
      // notify adapter
      notifyItemChangedSafely();
    }
  }

  /**
   * Clears the current selection.
   */
  private void resetSelection() {
    
    // in mode 2 the selection flag of every cell is cleared
    if (config.totalCount == 2) {
      applySelectionMode(1);
    } else {
      if (config.selectedSection != -1 && config.selectedIndex != -1) {

        // in mode 1 the selected cell carries the selection flag
        if (config.totalCount == 1) {
          int flatIndex = config.getFlatIndex(config.selectedSection, config.selectedIndex);
          SegmentConfig cell = config.getCell(flatIndex);
          cell.lazyLoad = false;
        }

        // Notify before selectedCell is cleared, because the notified position is taken from
        // selectedCell.
        notifyItemChangedSafely();

        // drop all references to the selected cell
        config.selectedCell = null;
        config.selectedSection = -1;
        config.selectedIndex = -1;
      }
    }
  }

  /**
   * Posts a notifyItemChanged call for the selected cell to the recycler view,
   * catching the IllegalStateException the adapter may throw
   */
  private void notifyItemChangedSafely() {
    if (ИИИ0418ИИИ == И04180418ИИИИ) {
      // The position is looked up now, when the task is posted, so a later change of selectedCell
      // does not change which row is redrawn. Callers must therefore call this before reassigning
      // selectedCell.
      final int flatIndex = config.indexOfCell(config.selectedCell);

      class NotifyItemTask implements Runnable {
        @Override
        public void run() {
          try {
            // The task runs later from the view's queue, so the widget state is checked again at
            // that time.
            if (ListWidget.widgetStateOf(ListWidget.this) == LuaWidget.И04180418ИИИИ) {
              ListWidget.adapterOf(ListWidget.this).notifyItemChanged(flatIndex);
            }
          } catch (IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0,
                "LuaRecyclerSegUI",
               "caught exception - " + e.getMessage());
          }
        }
      } 

      // Posting defers the change notification out of the current call. An IllegalStateException
      // thrown by the adapter when the task runs is only logged.
      recyclerView.post(new NotifyItemTask());
    }
  }
  
  /**
   * Selects the rows given as a table of {section index, {row indices}}
   * entries. Modes 0 and 1 take the first valid entry only, mode 2 marks
   * every given row as selected.
   */
  private void applySections(LuaTable selection, Object callback) {

    // nil clears the selection
    if (selection == null) {
      resetSelection();
      return;
    }

    // This local list shadows the field, which is reached through this.sections.
    Vector<Object> sections = selection.list;

    if (sections.isEmpty() || this.sections == null || this.sections.size() <= 0) {
      super.setTable(callback, selection);
      return;
    }

    // The old selection is cleared first so that in mode 1 its flag does not stay set next to the
    // new one.
    resetSelection();

    int count = sections.size();
    int itemCount = this.sections.size();

    for (int i = 0 ; i < count; i++) {
      // each entry contains the section index and the table of row indices
      LuaTable item = (LuaTable) sections.get(i);
      Vector<Object> sec = item.list;

      if (sec.isEmpty() || sec.size() < 2) {
        // malformed entries are only skipped in mode 2
        if (config.totalCount != 2) {
          return;
        }
        continue;
      }

      int secIndex = ((Double) sec.get(0)).intValue();
      LuaTable idx = (LuaTable) sec.get(1);
      Vector<Object> cells = idx.list;
      if (cells.isEmpty() || itemCount <= secIndex) {
        continue;
      }

      int itemIndex;
      int len = cells.size();
      Vector<SegmentCell> rows = this.sections.get(secIndex).rows;

      switch (config.totalCount) {
        case 0:
        case 1:
          // only the first row index is used
          itemIndex = ((Double) cells.get(0)).intValue();

          if (itemIndex < rows.size()) {
            config.selectedSection = secIndex;
            config.selectedIndex = itemIndex;
            
            // in mode 1 the cell is marked as selected right away
            if (config.totalCount == 1) {
              int flatIndex = config.getFlatIndex(config.selectedSection,
                config.selectedIndex);

              SegmentConfig cell = config.getCell(flatIndex);
              cell.lazyLoad = true;

              // mark it as current
              config.selectedCell = cell;
            }
          } 
       
          // Modes 0 and 1 stop after the first entry whose section index is in range, even when
          // its row index is not. Mode 0 only stores the indices here.
          return;
    
        default:
          // mark every given row of the section as selected
          for  (int k = 0 ; k < len; k++) {
            itemIndex = ((Double) cells.get(k)).intValue();

            if (itemIndex < rows.size()) {
              int flatIndex = config.getFlatIndex(secIndex, itemIndex);

              if (-1 != flatIndex) {
                SegmentConfig cell = config.getCell(flatIndex);
                cell.lazyLoad = true;
              }
            } // out of bounds of the section's rows
          } // for row indices
      }  // switch on selection mode
    } // for section entries

    // Reached in mode 2, or in modes 0 and 1 when every entry had an empty row table or an out of
    // range section index.
    super.setTable(callback, LuaNil.nil);
  }
  
  /**
   * Rebuilds the adapter's items and redraws all rows.
   */
  private void refreshAdapter() {
    try {
      if (null != adapter) {
        // Items are rebuilt before notifyDataSetChanged so the redraw sees the new rows.
        adapter.rebuildItems();
        adapter.notifyDataSetChanged();
      }
    } catch (IllegalStateException e) {
      KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaRecyclerSegUI",
        "caught exception - " + e.getMessage());
    }
  }
  
  /**
   * Applies an action to the config of every cell of every section:
   * mode 0 copies the placeholder texts into the cell, mode 1 clears its
   * selection flag.
   */
  private void applySelectionMode(int mode) {
    if (sections == null || sections.size() <= 0) {
      return;
    }
    
    // for each section
    int sectionCount = sections.size();
    for (int i = 0; i < sectionCount; i++) {
      Vector<SegmentCell> cells = sections.get(i).rows;
      int count = cells.size();

      // iterate over each cell
      for (int j = 0; j < count; j++) {
        SegmentConfig cell = cells.get(j).config;

        // Other mode values leave the cells unchanged.
        if (mode == 0) {
          applyTemplateText(cell);
        } else if (mode == 1) {
          // clear the selection flag
          cell.lazyLoad = false;
        }
      }
    }
  }
  
  private void applyTemplateText(SegmentConfig cell) {
    RowHolder listener = cell.listener;

    if (listener != null) {
      // The placeholders must be Strings or null; any other type makes the cast throw
      // ClassCastException.
      listener.tag = (String) placeholderHint;
      listener.label = (String) placeholderTitle;
    }
  }
  
  private LuaTable buildSelectionTable() {
    // Returns null, not an empty table, when there are no sections.
    if (sections == null || sections.size() == 0) {
      return null;
    }
    
    LuaTable table = null;
    
    // sectioned: one {section data, row data} pair per section
    if (config.sectioned) {
      int sectionCount = sections.size();
      table = new LuaTable(sectionCount, 0);

      // for each section
      for (int i=0; i < sectionCount; i++) {
        RowBinding section = sections.get(i);
        
        Vector<SegmentCell> items = null;
        int itemCount = 0;
        
        // get section config from section bindings
        SegmentConfig sectionConfig = section.config;
        
        // create the section item key value container
        LuaTable sectionItem = new LuaTable(2, 0);
        
        if (sectionConfig != null) {
          sectionItem.add(sectionConfig.dataSource);
        } else {
          // A single space stands in for missing section data so every pair keeps the row data at
          // its second position.
          sectionItem.add(" ");
        }
        
        // get rows
        items = section.rows;
        itemCount = items.size();
        
        // the second item holds the data of the section's rows
        LuaTable sectionItems = new LuaTable(itemCount, 0);
        
        // add each item in items vector to section items
        for (int j=0; j < itemCount; j++) {
          SegmentCell cell = items.get(j);
          
          sectionItems.add(cell.config.dataSource);
        }
          
        sectionItem.add(sectionItems);
        table.add(sectionItem);
      }
    } else {
      // only the first section is used
      RowBinding r1 = null;
      
      // Without sectioning only the rows of the first section are returned, as a flat list of
      // their data.
      int count = 0;
      
      if (sections.size() > 0) {
        r1 = sections.get(0);
        count = r1.rows.size();
      }
        
      // create the container now
      table = new LuaTable(count, 0);
      
      if (r1 != null) {
        for (int i=0; i < count; i++) {
           SegmentCell cell = r1.rows.get(i);
           table.add(cell.config.dataSource);
        }
      }
    }
    
    return table;
  }
  
}
