package app.segment;

import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

public abstract class SegmentedWidget extends LuaWidget implements SegDataBridge {

    public static final String WIDGET_TYPE = "LuaSegUI2";

    // Config keys
    public static String widgetSkinKey = "widgetSkin";
    public static String rowSkinKey = "rowSkin";
    public static String rowFocusSkinKey = "rowFocusSkin";
    public static String alternateRowSkinKey = "alternateRowSkin";
    public static String sectionHeaderSkinKey = "sectionHeaderSkin";
    public static String rowTemplateKey = "rowTemplate";
    public static String sectionHeaderTemplateKey = "sectionHeaderTemplate";
    public static String onRowClickKey = "onRowClick";
    public static String contextMenuKey = "contextMenu";
    public static String screenLevelWidgetKey = "screenLevelWidget";
    public static String dockSectionHeadersKey = "dockSectionHeaders";
    public static String pressedSkinKey = "pressedSkin";
    public static String retainSelectionKey = "retainSelection";
    public static String dataKey = "data";
    public static String separatorRequiredKey = "separatorRequired";
    public static String separatorColorKey = "separatorColor";
    public static String separatorThicknessKey = "separatorThickness";
    public static String groupCellsKey = "groupCells";
    public static String needPageIndicatorKey = "needPageIndicator";
    public static String pageOnDotImageKey = "pageOnDotImage";
    public static String pageOffDotImageKey = "pageOffDotImage";
    public static String onSwipeKey = "onSwipe";
    public static String selectionBehaviorKey = "selectionBehavior";
    public static String selectionBehaviorConfigKey = "selectionBehaviorConfig";
    public static String selectedStateImageKey = "selectedStateImage";
    public static String unselectedStateImageKey = "unselectedStateImage";
    public static String imageIdentifierKey = "imageIdentifier";
    public static String selectedItemsKey = "selectedItems";
    public static String selectedRowItemsKey = "selectedRowItems";
    public static String selectedIndexKey = "selectedIndex";
    public static String focusedIndexKey = "focusedIndex";
    public static String widgetDataMapKey = "widgetDataMap";
    public static String viewTypeKey = "viewType";
    public static String selectedIndicesKey = "selectedIndices";
    public static String selectedRowIndexKey = "selectedRowIndex";
    public static String selectedRowIndicesKey = "selectedRowIndices";
    public static String contentOffsetMeasuredKey = "contentOffsetMeasured";
    public static String contentOffsetKey = "contentOffset";
    public static final String enableCloneControllerKey = "enableCloneControllerForRowTemplates";

    public static final int SELECTION_MODE_NONE = 0;
    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SELECTION_MODE_MULTI = 2;

    public static final int FOCUS_MODE_NONE = 0;
    public static final int FOCUS_MODE_ROW = 1;

    private Map<LuaWidget.ϔνϔνϔνν, HashSet<String>> widgetSelections = null;
    public int selectionMode = 0;

    public String tag;
    public Object customData = null;
    public Object extraData = null;
    public ImageView imageView;
    private RowWidget rowWidget = null;
    public boolean screenLevelWidget;
    public WidgetContainer container = null;
    private LinkedHashSet<String> dirtyKeys = new LinkedHashSet<>();
    private HashMap<String, Object> attributeValues = new HashMap<>();
    public Vector<Section> sections;
    public WidgetContainer parentContainer;
    public LuaTable dataTable;
    public boolean dataLoaded;
    public boolean retainSelection;
    public int focusedRowIndex = -1;
    public int focusSubIndex = -1;
    public int focusedSectionIndex = -1;
    public int focusedItemIndex = -1;
    public LinkedHashMap<Integer, Object> rowDataMap;
    public ArrayList<LuaWidget> childWidgets;
    private Object pendingData;
    public Object selectedRow = null;
    public RowClickHandler rowClickHandler;
    public Function rowActionFunction;
    private DataController dataController;
    private LayoutHelper layoutHelper;
    private RowEventHandler listenerHolder;
    public MotionEventListener motionEventListener;
    public LuaTable cachedData;
    private LuaTable dataModel;
    private Hashtable hashtableCache;
    private LuaTable previousData;
    private LuaTable configTable;
    private LuaTable layoutTable;

    public class RowClickListener implements RowClickHandler {
        public RowClickListener() {
        }

        @Override
        public void onRowClick(int sectionIndex, int rowIndex, boolean selected) {
            // Report the row click to the automation VM
            if (KonyMain.DEBUG && AutomationSettings.getMode() == AutomationSettings.Mode.ACTIVE) {
                HashMap ActionMap = new HashMap();
                ActionMap.put("widgetType", "segmentedui");
                ActionMap.put("ActionType", "click");
                LuaTable data = new LuaTable();
                Hashtable htData = new Hashtable();
                // Indices are boxed as Double because Lua numbers are doubles; the automation VM
                // receives the same section and row indices as the click message below.
                htData.put("sectionIndex", Double.valueOf(sectionIndex));
                htData.put("rowIndex", Double.valueOf(rowIndex));
                data.map = htData;
                KonyApplication.getKonyAutomationVM().ц0446ц0446ццц0446(ActionMap, SegmentedWidget.this, data);
            }
            // The click is handed to the Lua handler as a message rather than run here, so the row
            // action executes on the Lua thread; what 1 with obj set to rowActionFunction selects
            // that function as the receiver.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = SegmentedWidget.this.rowActionFunction;
            // The bundle carries exactly four positional arguments, key0 to key3: the widget,
            // section index, row index and selected flag, in that order; capacity 4 matches them,
            // and the handler reads them by these names.
            Bundle b = new Bundle(4);
            b.putSerializable("key0", SegmentedWidget.this);
            b.putSerializable("key1", Integer.valueOf(sectionIndex));
            b.putSerializable("key2", Integer.valueOf(rowIndex));
            b.putSerializable("key3", Boolean.valueOf(selected));
            // DropMultipleTaps is set on every click so that repeated taps arriving before the
            // first is handled can be discarded by the handler.
            b.putSerializable("DropMultipleTaps", true);
            msg.setData(b);
            KonyMain.getLuaHandler().sendMessage(msg);
        }
    }

    /**
     * Builds the widget from a single config table. The three helpers are created before any
     * template is applied, because applyDataModel and initTemplates may depend on them. Every
     * property is optional: a key holding LuaNil.nil leaves the field at its default.
     */
    public SegmentedWidget(LuaTable configTable, long ownerId) {
        super(configTable, SegmentProperties.getDefaults());
        this.rowClickHandler = new RowClickListener();
        this.rowActionFunction = new RowActionFunction();
        this.motionEventListener = null;
        this.hashtableCache = new Hashtable();
        this.layoutTable = new LuaTable();
        this.ИИ0418ИИИ0418И = ownerId;
        this.dataController = createDataBinder();
        this.listenerHolder = createSectionRegistry();
        this.layoutHelper = createEventBinding();
        Object dt = super.getTable(widgetDataMapKey);
        if (dt != LuaNil.nil) {
            this.dataTable = (LuaTable) dt;
        }
        Object rt = super.getTable(rowTemplateKey);
        if (rt != LuaNil.nil) {
            // A template given by name is resolved through the widget cache before the cast; any
            // other value must already be a WidgetContainer or the cast throws.
            if (rt instanceof String) {
                rt = getCachedWidget(rt);
            }
            applyDataModel((WidgetContainer) rt, null);
        }
        Object sht = super.getTable(sectionHeaderTemplateKey);
        if (sht != LuaNil.nil) {
            if (sht instanceof String) {
                sht = getCachedWidget(sht);
            }
            initTemplates((WidgetContainer) sht, null);
        }
        Object ort = super.getTable(onRowClickKey);
        if (ort != LuaNil.nil) {
            // The row click callback is only stored here, not bound to a handler in this
            // constructor.
            this.pendingData = ort;
        }
        Object slw = super.getTable(screenLevelWidgetKey);
        if (slw != LuaNil.nil) {
            // The inner nil test is always true at this point; a non-nil value must be a Boolean
            // or the cast throws.
            this.screenLevelWidget = slw != LuaNil.nil ? ((Boolean) slw).booleanValue() : false;
        }
        Object rs = super.getTable(retainSelectionKey);
        if (rs != LuaNil.nil) {
            this.retainSelection = ((Boolean) rs).booleanValue();
        }
        Object selectionBehavior = super.getTable(selectionBehaviorKey);
        if (selectionBehavior != LuaNil.nil) {
            // selectionBehavior arrives as a Lua number, so it is a Double; intValue truncates it,
            // so 1.9 becomes mode 1 (SELECTION_MODE_SINGLE).
            this.selectionMode = ((Double) selectionBehavior).intValue();
        }
        Object selectionBehaviorConfig = super.getTable(selectionBehaviorConfigKey);
        if (selectionBehaviorConfig != LuaNil.nil) {
            loadSelectionConfig((LuaTable) selectionBehaviorConfig);
        }
        Object autoSize = super.getTable(ггг0433гг0433);
        // Only the presence of the auto-size key matters in this constructor; its value is not
        // read, unlike the three-table constructor, which also takes a scale factor from it.
        if (autoSize != LuaNil.nil) {
            this.И041804180418ИИИ = true;
        }
    }

    /**
     * Builds the widget from separate skin, layout and data tables. The capacity passed to super
     * is the sum of the three map sizes, with a null table counting as zero; for example 12, 4 and
     * 3 entries give 19. skinConfig is dereferenced unconditionally below, so only layoutConfig
     * and dataConfig may be null.
     */
    public SegmentedWidget(LuaTable skinConfig, LuaTable layoutConfig, LuaTable dataConfig, long ownerId) {
        super(0, (skinConfig != null ? skinConfig.map.size() : 0) + (layoutConfig != null ? layoutConfig.map.size() : 0) + (dataConfig != null ? dataConfig.map.size() : 0), 1.0f, true);
        this.rowClickHandler = new RowClickListener();
        this.rowActionFunction = new RowActionFunction();
        this.motionEventListener = null;
        this.hashtableCache = new Hashtable();
        this.layoutTable = new LuaTable();
        this.ИИ0418ИИИ0418И = ownerId;
        this.dataController = createDataBinder();
        this.listenerHolder = createSectionRegistry();
        this.layoutHelper = createEventBinding();
        super.setTable(іііі0456іі, skinConfig.getTable(іііі0456іі));
        // Each property is copied into this widget's table only when present, so an absent key
        // keeps the default rather than being overwritten with nil.
        super.ѳ04730473ѳ04730473ѳ0473(skinConfig, layoutConfig, dataConfig);
        Object fixedPropVal = skinConfig.getTable(widgetSkinKey);
        if (fixedPropVal != LuaNil.nil) {
            super.setTable(widgetSkinKey, fixedPropVal);
        }
        Object fixedPropVal2 = skinConfig.getTable(rowSkinKey);
        if (fixedPropVal2 != LuaNil.nil) {
            super.setTable(rowSkinKey, fixedPropVal2);
        }
        Object fixedPropVal3 = skinConfig.getTable(rowFocusSkinKey);
        if (fixedPropVal3 != LuaNil.nil) {
            super.setTable(rowFocusSkinKey, fixedPropVal3);
        }
        Object fixedPropVal4 = skinConfig.getTable(alternateRowSkinKey);
        if (fixedPropVal4 != LuaNil.nil) {
            super.setTable(alternateRowSkinKey, fixedPropVal4);
        }
        Object fixedPropVal5 = skinConfig.getTable(sectionHeaderSkinKey);
        if (fixedPropVal5 != LuaNil.nil) {
            super.setTable(sectionHeaderSkinKey, fixedPropVal5);
        }
        Object dt = skinConfig.getTable(widgetDataMapKey);
        if (dt != LuaNil.nil) {
            this.dataTable = (LuaTable) dt;
        }
        Object rt = skinConfig.getTable(rowTemplateKey);
        if (rt != LuaNil.nil) {
            if (rt instanceof String) {
                rt = getCachedWidget(rt);
            }
            applyDataModel((WidgetContainer) rt, null);
        }
        Object sht = skinConfig.getTable(sectionHeaderTemplateKey);
        if (sht != LuaNil.nil) {
            if (sht instanceof String) {
                sht = getCachedWidget(sht);
            }
            initTemplates((WidgetContainer) sht, null);
        }
        // The data key is copied after the row and section header templates have been applied.
        Object fixedPropVal6 = skinConfig.getTable(dataKey);
        if (fixedPropVal6 != LuaNil.nil) {
            super.setTable(dataKey, fixedPropVal6);
        }
        Object fixedPropVal7 = skinConfig.getTable(separatorRequiredKey);
        if (fixedPropVal7 != LuaNil.nil) {
            super.setTable(separatorRequiredKey, fixedPropVal7);
        }
        Object fixedPropVal8 = skinConfig.getTable(separatorThicknessKey);
        if (fixedPropVal8 != LuaNil.nil) {
            super.setTable(separatorThicknessKey, fixedPropVal8);
        }
        Object fixedPropVal9 = skinConfig.getTable(separatorColorKey);
        if (fixedPropVal9 != LuaNil.nil) {
            super.setTable(separatorColorKey, fixedPropVal9);
        }
        Object fixedPropVal10 = skinConfig.getTable(viewTypeKey);
        if (fixedPropVal10 != LuaNil.nil) {
            super.setTable(viewTypeKey, fixedPropVal10);
        }
        Object fixedPropVal11 = skinConfig.getTable(onRowClickKey);
        if (fixedPropVal11 != LuaNil.nil) {
            this.pendingData = fixedPropVal11;
        }
        Object fixedPropVal12 = skinConfig.getTable(screenLevelWidgetKey);
        if (fixedPropVal12 != LuaNil.nil) {
            super.setTable(screenLevelWidgetKey, fixedPropVal12);
            // The flag is both stored in the table and mirrored into the screenLevelWidget field;
            // the inner nil test is always true here.
            this.screenLevelWidget = fixedPropVal12 != LuaNil.nil ? ((Boolean) fixedPropVal12).booleanValue() : false;
        }
        Object fixedPropVal13 = skinConfig.getTable(і04560456і0456іі);
        if (fixedPropVal13 != LuaNil.nil) {
            super.setTable(і04560456і0456іі, fixedPropVal13);
        }
        Object fixedPropVal14 = skinConfig.getTable(groupCellsKey);
        if (fixedPropVal14 != LuaNil.nil) {
            super.setTable(groupCellsKey, fixedPropVal14);
        }
        // retainSelection and selectionBehavior are kept in fields only and are not copied into
        // the widget table.
        Object rs = skinConfig.getTable(retainSelectionKey);
        if (rs != LuaNil.nil) {
            this.retainSelection = ((Boolean) rs).booleanValue();
        }
        Object fixedPropVal15 = skinConfig.getTable(needPageIndicatorKey);
        if (fixedPropVal15 != LuaNil.nil) {
            super.setTable(needPageIndicatorKey, fixedPropVal15);
        }
        Object fixedPropVal16 = skinConfig.getTable(pageOnDotImageKey);
        if (fixedPropVal16 != LuaNil.nil) {
            super.setTable(pageOnDotImageKey, fixedPropVal16);
        }
        Object fixedPropVal17 = skinConfig.getTable(pageOffDotImageKey);
        if (fixedPropVal17 != LuaNil.nil) {
            super.setTable(pageOffDotImageKey, fixedPropVal17);
        }
        Object fixedPropVal18 = skinConfig.getTable(onSwipeKey);
        if (fixedPropVal18 != LuaNil.nil) {
            super.setTable(onSwipeKey, fixedPropVal18);
        }
        Object fixedPropVal19 = skinConfig.getTable(selectionBehaviorKey);
        if (fixedPropVal19 != LuaNil.nil) {
            this.selectionMode = ((Double) fixedPropVal19).intValue();
        }
        Object fixedPropVal20 = skinConfig.getTable(selectionBehaviorConfigKey);
        if (fixedPropVal20 != LuaNil.nil) {
            loadSelectionConfig((LuaTable) fixedPropVal20);
        }
        Object fixedPropVal21 = skinConfig.getTable(selectedIndexKey);
        if (fixedPropVal21 != LuaNil.nil) {
            super.setTable(selectedIndexKey, fixedPropVal21);
        }
        Object fixedPropVal22 = skinConfig.getTable(selectedIndicesKey);
        if (fixedPropVal22 != LuaNil.nil) {
            super.setTable(selectedIndicesKey, fixedPropVal22);
        }
        Object fixedPropVal23 = skinConfig.getTable("autogrowMode");
        if (fixedPropVal23 != LuaNil.nil) {
            super.setTable("autogrowMode", fixedPropVal23);
        }
        Object fixedPropVal24 = skinConfig.getTable("enableHapticFeedback");
        if (fixedPropVal24 != LuaNil.nil) {
            super.setTable("enableHapticFeedback", fixedPropVal24);
        }
        Object fixedPropVal25 = skinConfig.getTable(ііі0456і0456і);
        if (fixedPropVal25 != LuaNil.nil) {
            super.setTable(ііі0456і0456і, fixedPropVal25);
        }
        Object fixedPropVal26 = skinConfig.getTable(enableCloneControllerKey);
        if (fixedPropVal26 != LuaNil.nil) {
            super.setTable(enableCloneControllerKey, fixedPropVal26);
        }
        // Layout and data keys are read only when their tables are given; passing null simply
        // skips them.
        if (layoutConfig != null) {
            Object fixedPropVal27 = layoutConfig.getTable(іііі04560456і);
            if (fixedPropVal27 != LuaNil.nil) {
                super.setTable(іііі04560456і, fixedPropVal27);
            }
            Object fixedPropVal28 = layoutConfig.getTable(і045604560456і0456і);
            if (fixedPropVal28 != LuaNil.nil) {
                super.setTable(і045604560456і0456і, fixedPropVal28);
            }
            Object fixedPropVal29 = layoutConfig.getTable(іі0456і04560456і);
            if (fixedPropVal29 != LuaNil.nil) {
                super.setTable(іі0456і04560456і, fixedPropVal29);
            }
            Object fixedPropVal30 = layoutConfig.getTable(і04560456і04560456і);
            if (fixedPropVal30 != LuaNil.nil) {
                super.setTable(і04560456і04560456і, fixedPropVal30);
            }
            Object autoSize = layoutConfig.getTable(ггг0433гг0433);
            if (autoSize != LuaNil.nil) {
                super.setTable(ггг0433гг0433, autoSize);
                // The scale factor is taken from the auto-size value and applied only when
                // non-null; the auto-size flag is set either way once the key is present.
                Object scaleFactor = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(autoSize, 1);
                if (scaleFactor != null) {
                    this.р0440рр0440рр = ((Double) scaleFactor).floatValue();
                }
                this.И041804180418ИИИ = true;
            }
            Object fixedPropVal31 = layoutConfig.getTable(г04330433ггг0433);
            if (fixedPropVal31 != LuaNil.nil) {
                super.setTable(г04330433ггг0433, fixedPropVal31);
            }
        }
        if (dataConfig != null) {
            Object fixedPropVal32 = dataConfig.getTable(contextMenuKey);
            if (fixedPropVal32 != LuaNil.nil) {
                super.setTable(contextMenuKey, fixedPropVal32);
            }
            Object fixedPropVal33 = dataConfig.getTable(pressedSkinKey);
            if (fixedPropVal33 != LuaNil.nil) {
                super.setTable(pressedSkinKey, fixedPropVal33);
            }
            Object fixedPropVal34 = dataConfig.getTable(dockSectionHeadersKey);
            if (fixedPropVal34 != LuaNil.nil) {
                super.setTable(dockSectionHeadersKey, fixedPropVal34);
            }
        }
    }

    /**
     * Despite its name, this returns the sections vector itself, so changes by the caller affect
     * this widget.
     */
    public Vector<Section> getRowListeners() {
        return this.sections;
    }

    /**
     * Replaces the selection map with a fresh empty map; earlier selections are dropped, not
     * cleared in place.
     */
    public void resetWidgetSelections() {
        this.widgetSelections = new HashMap<>();
    }

    public WidgetContainer getContainer() {
        return this.container;
    }

    /**
     * Installs the row template. A FlexRowController that reports requiresCloning is handed to the
     * cloning utility before use. The widget mode is set to 101 before registration with the VM,
     * and the host link is registered only when a host is given; both constructors pass null.
     */
    private void applyDataModel(WidgetContainer container, WidgetContainer host) {
        this.container = container;
        if (this.container instanceof FlexRowController && ((FlexRowController) this.container).requiresCloning()) {
            CommonUtil.Ч0427ЧЧЧ0427Ч0427((FlexRowController) this.container);
        }
        this.container.setWidgetMode(101);
        if (host != null) {
            KonyMain.getVM().нн043Dн043Dнн043D(this, host);
        }
        KonyMain.getVM().н043D043D043D043D043D043Dн(this, container);
    }
}
