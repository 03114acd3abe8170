package app.segment;

import android.view.View;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A segment list widget whose rows are grouped into sections.
 */
public class ListWidget extends LuaWidget implements KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, RowDataListener {

   /** Key of the callback invoked when a row is clicked. */
   public static String onRowClick = "onRowClick";

   public class RowClickHandler implements RowEventHandler {

      @Override
      public void onItemClick(LuaWidget item, RowData data) {
         SegmentRowHolders.ItemHolder holder = (SegmentRowHolders.ItemHolder) data.rowView.getTag();
         if (holder == null) {
            return;
         }
         int adapterPosition = holder.getAdapterPosition();
         // findPosition maps a flat adapter position to [section, row]. When it returns null, the
         // selection is left unchanged and nothing is filled in.
         int[] position = ListWidget.getRowAdapter(ListWidget.this).findPosition(adapterPosition);
         if (position != null) {
            // The selection is recorded before the row data is filled in.
            ListWidget.getRowAdapter(ListWidget.this).currentSection = position[0];
            ListWidget.getRowAdapter(ListWidget.this).currentRow = position[1];
            this.populateRowData(position, item, data, data.rowProperties);
         }
      }

      @Override
      public void onItemBind(LuaWidget template, RowData data, LuaTable rowProperties) {
         // A null row with an ItemWidget template only refreshes the docked header, because there
         // is no row to bind.
         if (data == null && template instanceof ItemWidget) {
            ListWidget.getRecyclerView(ListWidget.this).refreshDockHeader();
            return;
         }
         SegmentRowHolders.ItemHolder holder = (SegmentRowHolders.ItemHolder) data.rowView.getTag();
         if (holder == null) {
            return;
         }
         int adapterPosition = holder.getAdapterPosition();
         int[] position = ListWidget.getRowAdapter(ListWidget.this).findPosition(adapterPosition);
         if (position != null) {
            this.populateRowData(position, template, data, rowProperties);
         }
      }

      @Override
      public void onPropertyChanged(LuaWidget.LuaWidget$ϔνϔνϔνν widgetProperty, String key) {
         ListWidget.applyWidgetProperty(ListWidget.this, widgetProperty, key);
      }

      /**
       * rowIndex is the [section, row] pair from findPosition. A row of -1 means the section
       * header. Rows outside -1 to rows.size()-1 are ignored without error.
       */
      private void populateRowData(int[] rowIndex, LuaWidget item, RowData data, LuaTable template) {
         SegmentModel model = (SegmentModel) ListWidget.getSections(ListWidget.this).get(rowIndex[0]);
         Vector rows = model.rows;
         if (rowIndex[1] >= -1 && rowIndex[1] < rows.size()) {
            RowState state = null;
            // row index -1 addresses the section itself
            if (rowIndex[1] == -1) {
               state = model.config;
            } else {
               state = ((RowEntry) rows.get(rowIndex[1])).state;
            }

            LuaTable rowData = (LuaTable) state.dataSource;
            Object row = rowData.getTable(data.rowPayload);
            // When this flag is set, a non-table value is wrapped in a new table under the item's
            // key, so it follows the table branch below.
            if (item.ќ045Cќ045C045C045C045C && !(row instanceof LuaTable)) {
               Object temp = row;
               row = new LuaTable();
               ((LuaTable) row).setTable(item.Ѡ04600460Ѡ0460Ѡ0460Ѡ(), temp);
            }

            if (row instanceof LuaTable) {
               // An empty table bound to an ItemWidget is nested under the item's key, so the row
               // gets one entry instead of none.
               if (((LuaTable) row).map.size() == 0 && item instanceof ItemWidget) {
                  LuaTable table = new LuaTable();
                  table.setTable(item.Ѡ04600460Ѡ0460Ѡ0460Ѡ(), row);
                  row = table;
               }

               ListWidget.mergeSectionTables(ListWidget.this, (LuaTable) row, template);
               data.setWidgetProperty(item, row);
               // The row's properties are written back under its payload key, and then the whole
               // data-source map is cached for this row key.
               rowData.setTable(data.rowPayload, data.rowProperties);
               ListWidget.putRowCache(ListWidget.this, (SegmentRowData) data.rowKey, rowData.map);
            } else {
               if (item.ѠѠѠ04600460Ѡ0460Ѡ()) {
                  String primVal = item.Ѡ04600460Ѡ0460Ѡ0460Ѡ();
                  Object value = null;
                  // The data source is written only when the template holds a non-nil value for
                  // the item's key.
                  if ((value = template.getTable(primVal)) != LuaNil.nil) {
                     rowData.setTable(data.rowPayload, item.ѳѳ04730473ѳ0473ѳ0473(primVal));
                  }
               }

               if (template instanceof LuaTable) {
                  Enumeration keys = template.map.keys();

                  while (true) {
                     while (keys.hasMoreElements()) {
                        String obj = ((String) keys.nextElement()).intern();
                        ListWidget.applyWidgetProperty(ListWidget.this, item.ѳ0473ѳ04730473ѳѳ0473(), obj);
                     }

                     return;
                  }
               }
            }

         }
      }
   }


   public class SegmentAdapter implements DataController {
      @Override
      public LuaTable createTable(View child, SegmentRowData data, boolean b) {
         LuaTable tableData = null;
         if (data.isAttachedToRow()) {
            tableData = this.buildRowTable(data.getWidget(), b);
         } else if (data.isAttachedToWidget()) {
            // Rows reached through a widget never update the current selection, because isRowClick
            // is passed as false here.
            tableData = this.buildRowTable(data.getWidget(), false);
         }

         // Callers always get a table back. It is empty when the view's tag yields no position.
         if (tableData == null) {
            return new LuaTable();
         }

         // Skin is applied only while no JS object clone exists for this row.
         if (!data.isJsObjectCloneCreated()) {
            data.skinApplied = RowSkinHelper.shouldApplySkin(data, false);
            if (data.skinApplied) {
               RowSkinHelper.applySkinState(data, data.skinState);
            }

            RowSkinHelper.applySkinToRow(data, ListWidget.this, data.skinApplied);
            return tableData;
         } else {
            return tableData;
         }
      }

      public LuaTable buildRowTable(View view, boolean isRowClick) {
         Object tag = view.getTag();
         if (tag == null) {
            return null;
         } else {
            LuaTable table;
            // An Integer tag is already the adapter position. This path never updates the current
            // selection.
            if (tag instanceof Integer) {
               int key = (Integer) tag;
               int[] position = ListWidget.getRowAdapter(ListWidget.this).findPosition(key);
               if (position == null) {
                  return null;
               }

               table = new LuaTable();
               table.setTable("sectionIndex", new Double((double) position[0]));
               // The header of a section has row -1 and gets no rowIndex. For example, the header
               // of section 2 yields only sectionIndex 2.0 and widgetInfo.
               if (position[1] != -1) {
                  table.setTable("rowIndex", new Double((double) position[1]));
               }

               table.setTable("widgetInfo", ListWidget.this);
               return table;
            } else {
               SegmentRowHolders.ItemHolder holder = (SegmentRowHolders.ItemHolder) tag;
               int adapterPosition = holder.getAdapterPosition();
               int[] position = ListWidget.getRowAdapter(ListWidget.this).findPosition(adapterPosition);
               table = null;
               if (position != null) {
                  if (isRowClick) {
                     ListWidget.getRowAdapter(ListWidget.this).currentSection = position[0];
                     ListWidget.getRowAdapter(ListWidget.this).currentRow = position[1];
                  }

                  table = new LuaTable();
                  table.setTable("sectionIndex", new Double((double) position[0]));
                  if (position[1] != -1) {
                     table.setTable("rowIndex", new Double((double) position[1]));
                  }

                  table.setTable("widgetInfo", ListWidget.this);
               }

               return table;
            }


         }
      }
   }

   public class RecyclerSegDataFunction extends Function {

      @Override
      public Object[] execute(Object[] args) throws Exception {

         // args[1] to args[3] must be Integer, Integer and Boolean, or the casts throw.
         int sectionIndex = (Integer) args[1];
         int rowIndex = (Integer) args[2];
         boolean isLongTouch = (Boolean) args[3];

         // The selection is updated even when no onRowClick callback is registered.
         ListWidget.getRowAdapter(ListWidget.this).currentSection = sectionIndex;
         ListWidget.getRowAdapter(ListWidget.this).currentRow = rowIndex;
         Object callback = ListWidget.getEventCallback(ListWidget.this, ListWidget.onRowClick);
         if (callback != LuaNil.nil) {
            if (ListWidget.this.ИИ0418ИИИ0418 && ListWidget.getPlaceholderView(ListWidget.this) != null) {
               // Haptic constant 0 is the long-press feedback type.
               ListWidget.getFeedbackView(ListWidget.this).performHapticFeedback(0);
            }

            // args is changed in place, so the callback and the caller both see the converted
            // indices instead of the raw ints.
            args[1] = CommonUtil.ЧЧЧЧ0427ЧЧ0427(sectionIndex);
            args[2] = CommonUtil.ЧЧЧЧ0427ЧЧ0427(rowIndex);
            ListWidget.this.ѳѳ0473ѳ0473ѳ04730473("Touch", "Segment_onRowClick");
            ((Function) callback).execute(args);
         }
         return null;
      }
   }


}
