/*
 * Binds segmented row data to a cover-flow view and sends row selections to a message handler. The
 * constructors copy the viewConfig table into the widget's own table. applyProperties then creates
 * the cover-flow view, applies that config, registers the swipe listener and binds any data
 * already given, before the superclass runs. clearItems installs a RowAdapter on its first call
 * and only refreshes it after that; the adapter reads entries from the shared section indexer and
 * the widget's rowWidth. After cleanup the widget is marked inactive, so applyProperty and
 * setHeightPercent do nothing.
 */
package app.segment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.CoverFlowListener;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.segui2.KonySegUICoverFlow;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

public class CoverFlowWidget extends SegmentedWidget {

    /**
     * Keys read from the widget table and from its coverflowConfig sub-table. applyProperty
     * matches viewConfigKey with ==, which compares references rather than using equals.
     */
    public static String viewConfigKey       = "viewConfig";
    public static String coverflowConfigKey  = "coverflowConfig";
    public static String coverflowAngleKey   = "coverflowAngle";
    public static String rowItemWidthKey     = "rowItemWidth";
    public static String projectionAngleKey  = "projectionAngle";
    public static String rowItemRotationAngleKey = "rowItemRotationAngle";
    public static String spaceBetweenRowItemsKey = "spaceBetweenRowItems";
    public static String isCircularKey       = "isCircular";

    private KonySegUICoverFlow coverFlow;
    private RowAdapter rowAdapter;
    private int initialSelection = -2;
    /**
     * Pixel width for non-flex row views; MATCH_PARENT when no explicit width was configured.
     */
    private int rowWidth = LinearLayout.LayoutParams.MATCH_PARENT;
    /**
     * The onSwipe callback. It is null when no listener is set, and dispatchSelection then returns
     * without sending a message.
     */
    private Object selectionCallback;
    /**
     * Shared by RowAdapter and ItemSelectionListener. It holds rowEntries, maps adapter positions
     * to entries and splits a flat index into a section and a row.
     */
    private final SectionIndexer dataUtility = sectionIndexer;

    /**
     * Standalone form: viewConfig is taken from the widget's own table.
     */
    public CoverFlowWidget(LuaTable widgetTable, long flags) {
        super(widgetTable, flags);
        applyBaseConfig(widgetTable);
    }

    /**
     * Template form: viewConfig comes from the template table, not from the widget table.
     */
    public CoverFlowWidget(LuaTable templateTable, LuaTable widgetTable, LuaTable parentTable, long flags) {
        super(templateTable, widgetTable, parentTable, flags);
        applyBaseConfig(templateTable);
    }

    /**
     * Only copies viewConfig into this widget's table; it is applied to the view later in
     * applyProperties once coverFlow exists.
     */
    private void applyBaseConfig(LuaTable table) {
        Object value = null;

        // A missing key comes back as LuaNil.nil rather than null, so that sentinel is what is
        // tested.
        if ((value = table.getTable(viewConfigKey)) != LuaNil.nil) {
            super.setTable(viewConfigKey, (LuaTable) value);
        }
    }

    @Override
    public void applyProperties() {
        // coverFlow must exist before the config and listener steps below, which call into it;
        // super.applyProperties runs last so it sees a configured view.
        coverFlow = new KonySegUICoverFlow(KonyMain.getActContext(), wrapContent);
        setDelegate(coverFlow);
        // The indexer is handed to the view before any data is bound, so the view and the adapter
        // read the same entries.
        coverFlow.setSegUI2DataUtililty(dataUtility);

        Object value;
        if ((value = super.getTable(viewConfigKey)) != LuaNil.nil) {
            applyCoverflowConfig((LuaTable) value);
        }
        if ((value = super.getTable(onSwipeKey)) != LuaNil.nil) {
            selectionCallback = value;
            coverFlow.setItemSelectedListener(new ItemSelectionListener());
        }
        if ((value = super.getTable("enableCloneControllerForRowTemplates")) != LuaNil.nil) {
            // convertTo falls back to false. An absent key also sets false, so the flag never
            // keeps an earlier value.
            dataUtility.enableCloneController = (Boolean) CommonUtil.convertTo(value, 0, false);
        } else {
            dataUtility.enableCloneController = false;
        }
        // Data given with the other properties is bound once the view exists.
        if (sections.isEmpty() && (value = super.getTable(dataKey)) instanceof LuaTable) {
            setSegmentData((LuaTable) value);
        }
        super.applyProperties();
    }

    @Override
    public void clearItems() {
        // The first call creates the adapter and attaches it to coverFlow, so applyProperties must
        // already have run. Later calls only notify the adapter.
        if (rowAdapter == null) {
            rowAdapter = new RowAdapter();
            coverFlow.setSegUIAdapter(rowAdapter);
        } else {
            rowAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void applyProperty(Object key, Object value) {
        if (widgetState == STATE_INACTIVE) {
            return;
        }
        if (key == viewConfigKey) {
            // Both Java null and LuaNil.nil are ignored, so clearing viewConfig leaves the current
            // cover-flow settings in place.
            if (value != null && value != LuaNil.nil) {
                applyCoverflowConfig((LuaTable) value);
            }
        } else if (key == onSwipeKey) {
            if (value != LuaNil.nil) {
                selectionCallback = value;
                coverFlow.setItemSelectedListener(new ItemSelectionListener());
            } else {
                // Clearing onSwipe removes both the callback and the listener, so no further
                // selection messages are sent.
                selectionCallback = null;
                coverFlow.setItemSelectedListener(null);
            }
        } else {
            super.applyProperty(key, value);
        }
    }

    /**
     * Any setting whose key is absent is reset to its default: rotation 60, spacing -50,
     * projection 60, not circular, full-width rows. A partial config therefore never keeps earlier
     * values. Numbers arrive as Double and are truncated by intValue; for example, 45.9 becomes
     * 45.
     */
    private void applyCoverflowConfig(LuaTable table) {
        LuaTable config = (LuaTable) table.getTable(coverflowConfigKey);
        // Without a coverflowConfig table nothing changes, not even the defaults below.
        if (config == LuaNil.nil) {
            return;
        }
        Object value;

        // rowItemRotationAngle takes precedence; coverflowAngle is read only when
        // rowItemRotationAngle is absent.
        if ((value = config.getTable(rowItemRotationAngleKey)) != LuaNil.nil) {
            coverFlow.setChildRotationAngle(((Double) value).intValue());
        } else if ((value = config.getTable(coverflowAngleKey)) != LuaNil.nil) {
            coverFlow.setChildRotationAngle(((Double) value).intValue());
        } else {
            coverFlow.setChildRotationAngle(60);
        }
        if ((value = config.getTable(spaceBetweenRowItemsKey)) != LuaNil.nil) {
            int spacing = ((Double) value).intValue();
            coverFlow.setChildSpacing(spacing);
        } else {
            coverFlow.setChildSpacing(-50);
        }
        if ((value = config.getTable(projectionAngleKey)) != LuaNil.nil) {
            coverFlow.setProjectionAngle(((Double) value).intValue());
        } else {
            coverFlow.setProjectionAngle(60);
        }
        if ((value = config.getTable(isCircularKey)) != LuaNil.nil) {
            boolean isCircular = (Boolean) value;
            coverFlow.enableCircularCoverFlow(isCircular);
        } else {
            coverFlow.enableCircularCoverFlow(false);
        }
        if ((value = config.getTable(rowItemWidthKey)) != LuaNil.nil) {
            rowWidth = ((Double) value).intValue();
            // For example, 40 on a 1080-pixel display gives 432; zero or a negative value falls
            // back to MATCH_PARENT.
            if (rowWidth > 0) {
                // rowItemWidth is a percentage of the display width
                rowWidth = KonyMain.getActContext().getDisplayWidth() * rowWidth / 100;
            } else {
                rowWidth = LinearLayout.LayoutParams.MATCH_PARENT;
            }
        } else {
            rowWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        // An attached adapter redraws with the new settings. Before clearItems has run there is no
        // adapter to notify.
        if (rowAdapter != null) {
            rowAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int countMatches(Object[] args) {
        return 0;
    }

    @Override
    public void refreshItems() {
        // Drops the adapter's cached views. This does nothing before the first clearItems.
        if (rowAdapter != null) {
            rowAdapter.cleanupViews();
        }
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        // Runs only in debug builds with box-to-flex conversion enabled; otherwise the result is
        // null. When the adapter has no flex widgets yet, the section header and row templates are
        // returned instead.
        if (KonyMain.DEBUG && KonyMain.enableBox2FlexConversion && rowAdapter != null) {
            ArrayList<LuaWidget> widgets = rowAdapter.getFlexWidgets();

            if (widgets.size() == 0) {
                if (sectionHeaderTemplate != null) {
                    widgets.add(sectionHeaderTemplate);
                }
                if (rowTemplate != null) {
                    widgets.add(rowTemplate);
                }
            }
            return widgets;
        }
        return null;
    }

    @Override
    public void cleanup() {
        // super.cleanup runs first. The adapter is then detached from the view before the view's
        // own cleanup.
        super.cleanup();

        coverFlow.setSegUIAdapter(null);
        rowAdapter = null;
        coverFlow.cleanup();
        // Marking the widget destroyed makes property changes and setHeightPercent return early
        // from now on.
        widgetState = STATE_INACTIVE;
    }

    public void setHeightPercent(int heightPercent) {
        if (widgetState == STATE_INACTIVE) {
            return;
        }
        // A parent that lays this widget out owns its height, so the percentage is ignored.
        if (isLaidOutByParent()) {
            return;
        }
        // Applies only in container height mode 1 with a non-negative height. For example, 50
        // percent of an 800-pixel container gives 400 pixels.
        if (this.containerHeightMode == 1 && this.containerHeight >= 0f) {
            int heightInPixels = (int) (heightPercent * this.containerHeight / 100f);
            coverFlow.setHeight(heightInPixels);
        }
    }

    public int getSelectedIndex() {
        return coverFlow.getSelection();
    }

    public void onRowSelected(int position) {
    }

    public void onRowDeselected(int position) {
    }

    public void setSelectedIndex(int position) {
        coverFlow.setSelection(position, false);
    }

    @Override
    public LuaTable getRange(int from, int to) {
        return null;
    }

    @Override
    public void bindSections(Vector rows) {
        appendRows(rows);
    }

    @Override
    public void bindSectionAt(Vector newSections, int index) {
        insertSections(newSections, index);
    }

    @Override
    public void bindRange(LuaTable row, Vector<RowData> rows, int rowIndex, int sectionIndex) {
        // Inserts the new row at rowIndex and rebuilds the entries, so adapter positions of later
        // rows shift by one. sectionIndex is not used.
        rows.add(rowIndex, newRow(row));
        rebuildEntries();
    }

    /** countMatches is overridden, so nothing asks for this here. */
    @Override
    public int findPosition(Vector<RowData> rows, int start, int end, int sectionIndex) {
        return 0;
    }

    /** Nothing asks for it. */
    @Override
    public Section getSelectedItem() {
        return null;
    }

    /**
     * An adapter over the indexer's row entries. Row views are built by the base adapter; this
     * class translates positions, sizes non-flex rows and takes skins from the cover-flow view.
     */
    public class RowAdapter extends SegUIAdapter {
        private KonySegUICoverFlow coverFlow;

        public RowAdapter() {
            super(CoverFlowWidget.this, dataUtility, null);
            // The outer widget's view is read through the static accessor. It is null if
            // clearItems runs before applyProperties, and the skin and click methods check for
            // that.
            coverFlow = getCoverFlow(CoverFlowWidget.this);
        }

        @Override
        public int getCount() {
            int count = 0;
            
            if (dataUtility.rowEntries != null) {
                // In sectioned data, the entries also hold one per section, so these are
                // subtracted to count real rows.
                if (hasSections) {
                    // For example, 2 sections with 3 rows each give 8 entries and a count of 6.
                    count = dataUtility.rowEntries.size() - sections.size();
                } else {
                    count = dataUtility.rowEntries.size();
                }
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (hasSections) {
                // Adapter positions count rows only. toEntryIndex maps such a position to its
                // index in rowEntries, which also holds the section entries.
                position = dataUtility.toEntryIndex(position);
            }
            View view = super.getView(position, convertView, parent);

            // Layout is set only on newly created views; a recycled convertView keeps the params
            // it was given when created. Flex rows are marked as templates rather than given a
            // width.
            if (convertView == null) {
                if (view instanceof KonyFlexLayout) {
                    KonyFlexLayout flexView = (KonyFlexLayout) view;
                    flexView.setAsTemplate(true);
                } else {
                    view.setLayoutParams(new LinearLayout.LayoutParams(getRowWidth(CoverFlowWidget.this), LinearLayout.LayoutParams.MATCH_PARENT));
                }
            }
            return view;
        }

        @Override
        public Skin createSkinNormal() {
            // Row, focus, alternate and pressed skins all come from the cover-flow view's
            // configuration.
            return coverFlow != null ? coverFlow.getRowSkin() : null;
        }

        @Override
        public Skin createSkinSelected() {
            return coverFlow != null ? coverFlow.getRowFocusSkin() : null;
        }

        @Override
        public Skin createSkinAlternate() {
            return coverFlow != null ? coverFlow.getAlternateSkin() : null;
        }

        @Override
        public Skin createSkinFocused() {
            return coverFlow != null ? coverFlow.getOnPressedSkin() : null;
        }

        @Override
        public Drawable createDefaultDrawable() {
            return null;
        }

        @Override
        public View createTextRow(SegmentedWidget.Section data) {
            return null;
        }

        @Override
        public View createWidgetRow(SegmentedWidget.Section data) {
            return null;
        }

        @Override
        public void onRowClicked(int sectionIndex, int rowIndex, int itemIndex, boolean selected) {
            // Clicks are forwarded only once the view exists.
            if (coverFlow != null) {
                coverFlow.onAdapterItemClicked(sectionIndex, rowIndex, itemIndex, selected);
            }
        }
    }

    /**
     * Swipe selection and click both go through dispatchSelection. It posts one message per event,
     * carrying the callback, the widget, the section, the row and whether the row is selectable.
     */
    private class ItemSelectionListener implements CoverFlowListener {
        /**
         * Reused buffer for getSectionAndRow, so no array is allocated on each selection.
         */
        public int[] indexPair = new int[2];

        public void onItemSelected(int index) {
            dispatchSelection(index);
        }

        public void onItemClicked(int index) {
            dispatchSelection(index);
        }

        public void onAdapterReplaced() {
            // When the view replaces its adapter, the cached row views are dropped.
            getRowAdapter(CoverFlowWidget.this).cleanupViews();
        }

        private void dispatchSelection(int index) {
            Object callback;
            
            if ((callback = getSelectionCallback(CoverFlowWidget.this)) == null) {
                return;
            }
            // Splits the flat index: the first element is the section and the second is the row.
            int[] pair = dataUtility.getSectionAndRow(index, indexPair);
            int section = pair[0];
            int row = pair[1];
            // A row without meta info is clickable.
            RowBackground attributes = sections.get(section).rows.get(row).attributes;
            boolean selectable = attributes == null || attributes.isSkinApplied;
            // Message.obtain takes a message from the Android pool. what is 1 and obj holds the
            // callback. The bundle keys key0 to key3 carry the widget, section, row and selectable
            // flag, in that order.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;
            Bundle data = new Bundle(4);
            data.putSerializable("key0", CoverFlowWidget.this);
            data.putSerializable("key1", section);
            data.putSerializable("key2", row);
            data.putSerializable("key3", selectable);
            msg.setData(data);
            KonyMain.getActContext();
            KonyMain.getLuaHandler().sendMessage(msg);
        }
    }

    /**
     * Static accessors through which the inner classes read the widget's private fields.
     */
    public static KonySegUICoverFlow getCoverFlow(CoverFlowWidget widget) {
        return widget.coverFlow;
    }

    public static int getRowWidth(CoverFlowWidget widget) {
        return widget.rowWidth;
    }

    public static Object getSelectionCallback(CoverFlowWidget widget) {
        return widget.selectionCallback;
    }

    public static RowAdapter getRowAdapter(CoverFlowWidget widget) {
        return widget.rowAdapter;
    }
}
