package app.segment;

import android.view.View;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Enumeration;
import java.util.Vector;

public abstract class SegmentedWidget extends LuaWidget implements SegmentEvents {

    /**
     * Section of the segment; it consists of rows.
     */
    public class Section {

        /** Data of section */
        public LuaTable data;

        /** Name of section */
        public String name;

        /** Metadata of section */
        public LuaTable meta;

        /** Rows of section. */
        public Vector<RowData> rows;

        /** Root view of section */
        public WidgetContainer view;

        public Section(final WidgetContainer wc, final LuaTable data, final LuaTable metaData) {
            this.view = wc;
            this.data = data;
            this.meta = metaData;
        }


        public Section(final String name, final LuaTable table) {
            this.name = name;
            this.meta = table;
        }

        public Section() {
        }

        /**
         * Returns rows of section.
         */
        public Vector<RowData> getRows() {
            return this.rows;
        }

    }

    /**
     * Container of row.
     */
    public class RowData {

        /**
         * Context table of row.
         */
        public LuaTable contextTable;

        /** Root view of row. */
        public WidgetContainer parentWidget;

        /**
         * Properties of row.
         */
        public LuaTable properties;

        public RowData(final WidgetContainer wc, final LuaTable rowProperties, final LuaTable data) {
            this.parentWidget = wc;
            this.properties = rowProperties;
            this.contextTable = data;
        }

    }

    /**
     * Enumeration to specify type of action.
     */
    public enum ActionType {
        DATA_LOADED,
        ROW_SELECTED,
        ROW_ADDED,
        ROW_REMOVED,
        ROW_CHANGED,
        SECTION_ADDED,
        SECTION_REMOVED,
        SECTION_CHANGED,
        SECTION_HEADER;

        /**
         * EnumUtils performs the name lookup.
         */
        public static ActionType fromName(final String name) {
            return (ActionType) EnumUtils.lookup(ActionType.class, name);
        }
    }

    /** Row data provider. */
    public class RowDataProvider implements DataController {

        /**
         * @see DataController#getRowData(View, WidgetContainer, boolean)
         */
        @Override
        public LuaTable getRowData(final View view, final WidgetContainer recycledWidgetParent, final boolean onJSObjectRecycle) {
            LuaTable table = null;
            if (null != SegmentedWidget.this.getListWidget(SegmentedWidget.this)) {
                final WidgetContainer pw = recycledWidgetParent;
                // Only a container that already holds a view can be reported as selected and given
                // a row table; otherwise an empty table is returned.
                if (pw.hasWidget()) {
                    // Report this selected widget to parent listbox
                    final View w = pw.getWidget();

                    if (pw.isSelectedRow()) {
                        getListWidget(SegmentedWidget.this).setAsSelectedRow(w);
                    }
                    table = buildRowTable(w, recycledWidgetParent);
                }
                // Callers always get a table back, even when no list widget exists or the selected
                // row cannot be located.
                if (null == table) {
                    table = new LuaTable();
                } else {
                    // Row state and styling are applied only when a row table was built and no JS
                    // object clone exists yet for this container.
                    if (!pw.isJsObjectCloneCreated()) {
                        pw.activeFlag = RowSkinHelper.isRowActive(pw, false);
                        if (pw.activeFlag) {
                            RowSkinHelper.applyRowStyle(pw, pw.styleValue);
                        }
                        RowSkinHelper.bindRowHost(pw, SegmentedWidget.this, pw.activeFlag);
                    }
                }
            } else {
                table = new LuaTable();
            }
            return table;
        }

        public LuaTable buildRowTable(final View w, final WidgetContainer recycledContainer) {
            LuaTable ret = null;
            // The list's flat selected index is mapped back to a row and section; locateRow
            // returns {rowIndex, sectionIndex}, or null when the index matches no row.
            final int selectedItemIndex = getListWidget(SegmentedWidget.this).getSelectedItemIndex();
            final int[] locateRowInSection = locateRow(selectedItemIndex);
            if (null != locateRowInSection) {
                // The located position is stored as the segment's current focus before the table
                // is built, so later reads see the same row.
                SegmentedWidget.this.focusSubIndex = locateRowInSection[0];
                SegmentedWidget.this.selectedSection = locateRowInSection[1];
                ret = new LuaTable();
                // Lua numbers are doubles, so the indices are boxed as Double.
                ret.setTable("rowIndex", new Double(locateRowInSection[0]));
                ret.setTable("sectionIndex", new Double(locateRowInSection[1]));
                ret.setTable("widgetInfo", SegmentedWidget.this);
            }
            return ret;
        }

    }

    /**
     * Interceptor of row action.
     */
    public class RowActionFunction extends Function {

        @Override
        public Object[] execute(final Object[] arg1) throws Exception {
            // Arguments arrive as {?, section, row, selected}; the section and row slots are
            // converted in place before the same array goes to the callback.
            final int sectionIndex = (Integer) arg1[1];
            final int rowIndex = (Integer) arg1[2];
            final boolean isSelected = (Boolean) arg1[3];
            selectRow(SegmentedWidget.this, sectionIndex, rowIndex, isSelected);
            final Object selectionCallBack = getSelectionCallback(SegmentedWidget.this);
            // The callback is invoked only when it is neither Lua nil nor Java null.
            if (LuaNil.nil != selectionCallBack && null != selectionCallBack) {
                // Haptic feedback is given only when the flag is set and a selected row view
                // exists.
                if (SegmentedWidget.this.ИИ0418ИИИ0418 && null != getSelectedRowView(SegmentedWidget.this)) {
                    getFeedbackView(SegmentedWidget.this).performHapticFeedback(0);
                }
                arg1[1] = CommonUtil.ЧЧЧЧ0427ЧЧ0427(sectionIndex);
                arg1[2] = CommonUtil.ЧЧЧЧ0427ЧЧ0427(rowIndex);
                ((Function) selectionCallBack).execute(arg1);
            }
            // The interceptor returns null instead of the callback's results.
            return null;
        }

    }

    public class RootReferenceCleaner implements LayoutHelper {
        /** Walks up to the outermost container and clears its root reference. */
        public void clearRootReference(final WidgetContainer target) {
            WidgetContainer current = target;
            // Climbs while the parent is still a WidgetContainer, so the reference cleared belongs
            // to the outermost container in the chain, which may be the target itself.
            while (current.getParent() instanceof WidgetContainer) {
                current = (WidgetContainer) current.getParent();
            }
            current.rootReference = null;
        }

   }

    /** Listener for navigation and selection on segment. */
    public class SelectionListener implements RowEventHandler {

        @Override
        public void onRowDataChanged(final LuaWidget widget, final RowUpdate rowData) {
            final WidgetContainer rowContainer = (WidgetContainer) rowData.rowKey;
            final View itemView = rowContainer.getWidget();
            getListWidget(SegmentedWidget.this).widgetInRowDataChange(itemView);
            updateSelection(widget, rowData, rowData.rowProperties);
        }

        @Override
        public void onRowDataReplaced(final LuaWidget widget, final RowUpdate rowData, final LuaTable newData) {
            final WidgetContainer rowContainer = (WidgetContainer) rowData.rowKey;
            final View itemView = rowContainer.getWidget();
            getListWidget(SegmentedWidget.this).widgetInRowDataChange(itemView);
            updateSelection(widget, rowData, newData);
        }

        private void updateSelection(final LuaWidget lw, final RowUpdate rowData, final LuaTable newData) {

            final int selectedSectionIndex = getListWidget(SegmentedWidget.this).getSelectedItemIndex();
            final int[] locateRowInSection = locateRow(selectedSectionIndex);
            if (null != locateRowInSection) {
                SegmentedWidget.this.focusSubIndex = locateRowInSection[0];
                SegmentedWidget.this.selectedSection = locateRowInSection[1];
            }
            final WidgetContainer pw = (WidgetContainer) rowData.rowKey;
            final View rowView = pw.getWidget();
            final RowMetrics tag = (RowMetrics) rowView.getTag();
            // A row view with no RowMetrics tag has no section/row position to resolve, so the
            // update stops after the selection indices are refreshed.
            if (null == tag) {
                return;
            }
            applyRowSelection(new int[] { tag.rowHeight, tag.rowTop }, lw, rowData, newData);
        }

        private void applyRowSelection(final int[] rowProperties, final LuaWidget lw, final RowUpdate rowData, final LuaTable newData) {
            // The RowMetrics tag arrives as {rowHeight, rowTop}, so here rowHeight is read as the
            // section index and rowTop as the row slot within that section.
            final int sectionIndex = rowProperties[0];
            final Section section = SegmentedWidget.this.sections.get(sectionIndex);
            final Vector<RowData> rowDataVector = section.rows;

            if (rowProperties[1] >= -1 && rowProperties[1] < rowDataVector.size()) {

                LuaTable newProperties = null;
                if (rowProperties[1] == -1) {
                    newProperties = section.data;
                } else {
                    final RowData rowDataAtIndex = rowDataVector.get(rowProperties[1]);
                    newProperties = rowDataAtIndex.properties;
                }
                Object o = newProperties.getTable(rowData.rowPayload);
                if (lw.ќ045Cќ045C045C045C045C && !(o instanceof LuaTable)) {
                    // When the flag is set and the stored value is not a table, it is wrapped in a
                    // new table under the widget's key so the table path below can handle it.
                    final Object objToReleatedTableToWidget = o;
                    o = new LuaTable();
                    ((LuaTable) o).setTable(lw.Ѡ04600460Ѡ0460Ѡ0460Ѡ(), objToReleatedTableToWidget);
                }

                if (o instanceof LuaTable) {

                    // An empty table on an ItemWidget is nested one level under the widget's key,
                    // so populateRow receives a keyed table rather than a bare empty one.
                    if (((LuaTable) o).map.size() == 0 && (Object) lw instanceof ItemWidget) {
                        final LuaTable releatedTableToWidget = new LuaTable();
                        releatedTableToWidget.setTable(lw.Ѡ04600460Ѡ0460Ѡ0460Ѡ(), o);
                        o = releatedTableToWidget;
                    }

                    populateRow(SegmentedWidget.this, (LuaTable) o, newData);
                    rowData.setWidgetProperty(lw, o);
                    // The row's payload entry is overwritten with the row's current properties
                    // before widgets are rebuilt from the whole map, so the rebuild sees the
                    // updated entry.
                    newProperties.setTable(rowData.rowPayload, rowData.rowProperties);
                    setWidgetsFromTable(SegmentedWidget.this, (WidgetContainer) rowData.rowKey, newProperties.map);
                } else {
                    if (lw.ѠѠѠ04600460Ѡ0460Ѡ()) {
                        final String name = lw.Ѡ04600460Ѡ0460Ѡ0460Ѡ();
                        if ((o = newData.getTable(name)) != LuaNil.nil) {
                            newProperties.setTable(rowData.rowPayload, lw.ѳѳ04730473ѳ0473ѳ0473(name));
                        }
                    }

                    if (newData instanceof LuaTable) {
                        final LuaTable table = newData;
                        // Every key in the new data is reported as a widget event; keys are cast
                        // to String, so a non-string key would throw ClassCastException.
                        final Enumeration keys = table.map.keys();
                        while (keys.hasMoreElements()) {
                            final String temp = (String) keys.nextElement();
                            applyWidgetData(SegmentedWidget.this, lw.ѳ0473ѳ04730473ѳѳ0473(), temp.intern());
                        }
                    }
                }
            }
        }

        @Override
        public void onWidgetEvent(final LuaWidget.LuaWidget$ϔνϔνϔνν lstNavEvent, final String dataID) {
        }
    }

    public static void applyWidgetData(final SegmentedWidget segment, final LuaWidget.LuaWidget$ϔνϔνϔνν event, final String key) {
        segment.notifyWidgetEvent(event, key);
    }

    /**
     * Both indices are -1 until a row is located and are updated only on a successful locate.
     */
    public int selectedSection = -1;
    public int focusSubIndex = -1;
    public Vector<Section> sections;
}
