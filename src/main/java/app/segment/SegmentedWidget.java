package app.segment;

import android.os.Bundle;
import android.os.Message;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import segment.EnumLookup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Subclasses supply how sections and rows become view items (bindSections, bindSectionAt,
 * bindRange, findPosition, clearItems, refreshItems) and the child list; this class holds the
 * data, selection and filter state and implements the SegDataBridge operations on top of them.
 */
public abstract class SegmentedWidget extends LuaWidget implements SegDataBridge {

    /**
     * The same text is used as the log tag in every logger call below; getType reports a different
     * string.
     */
    public static final String WIDGET_TYPE = "LuaSegUI2";

    // Config keys
    public static String widgetSkinKey = "widgetSkin";
    /**
     * getTable, setTable and applyProperty compare keys with == after interning the incoming key,
     * which works because these fields hold string literals, and literals are interned. Assigning
     * one of these non-final fields a string built at run time would stop those comparisons from
     * matching unless that string is interned too.
     */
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
    /**
     * Only the three-table constructor copies this key into the base table; nothing else here
     * reads it.
     */
    public static final String enableCloneControllerKey = "enableCloneControllerForRowTemplates";

    /**
     * selectionBehavior arrives from script as a Double and is truncated to one of these ints;
     * branches test each value explicitly, so any other number falls through most of them and
     * keeps no selection map.
     */
    public static final int SELECTION_MODE_NONE = 0;
    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SELECTION_MODE_MULTI = 2;

    public static final int FOCUS_MODE_NONE = 0;
    public static final int FOCUS_MODE_ROW = 1;

    /**
     * Property keys seen in row data, grouped by widget kind. It stays null until
     * resetWidgetSelections creates it; while null, addEventKey, bindEvents and the copyProperties
     * step in setDataForWidgets do nothing. The "widgetDataMap" property key does not set this
     * field: setTable stores that value in dataTable.
     */
    private Map<LuaWidget.WidgetKind, HashSet<String>> widgetDataMap = null;
    // 0: one row kept in selectedSection/focusSubIndex, 1: one section/row pair in selectedRowIndices,
    // 2: a list of rows per section in selectedRowIndices
    public int selectionMode = SELECTION_MODE_NONE;

    /**
     * The id of the row widget whose image shows selection state; setDataForWidgets compares each
     * widget's id with it to decide which image gets the unchecked image.
     */
    public String imageIdentifier;
    /**
     * Both images are cast to String when they are handed to the view, so the selection config
     * must give them as strings.
     */
    public Object checkedImage = null;
    public Object uncheckedImage = null;
    /**
     * Holds the image view of the last row bound with the selection image; parseMetaInfo passes
     * this single reference to the row backgrounds it builds in modes 1 and 2.
     */
    public ImageView imageView;
    /**
     * The native view delegate: null until setDelegate and again after cleanup. Most methods
     * dereference it without a null check and rely on widgetState being active instead.
     */
    private RowWidget motionView = null;
    public boolean screenLevelWidget;
    /**
     * Default row template, used for any row whose data has no "template" entry.
     */
    public WidgetContainer rowTemplate = null;
    /**
     * Dotted widget paths from the templates, in insertion order. Empty means the templates have
     * not been scanned since the last clear, which is why many data methods call populateTemplates
     * when they find it empty.
     */
    private LinkedHashSet<String> bindingKeys = new LinkedHashSet<>();
    /**
     * Template controllers created from names, keyed by name, so every row naming the same
     * template shares one instance for the widget's lifetime; releaseResources unregisters and
     * drops them.
     */
    private HashMap<String, Object> widgetCache = new HashMap<>();
    /**
     * Created in the instance initializer and shared with sectionIndexer, so sections are always
     * changed in place rather than replaced.
     */
    public Vector<Section> sections;
    /** The flat list of the sections' headers and rows, which the view reads. */
    public final SectionIndexer sectionIndexer;
    public WidgetContainer sectionHeaderTemplate;
    public boolean  wrapContent;
    public LuaTable dataTable;
    public boolean hasSections;
    public boolean retainSelection;
    /**
     * selectedSection and focusSubIndex form the pair read and written through the "selectedIndex"
     * and "focusedIndex" keys in mode 0; -1 in either means no row.
     */
    public int selectedSection = -1;
    public int focusSubIndex = -1;
    /**
     * focusedSection and focusedItem form the pair read through "selectedRowIndex"; -1 in either
     * means no row. A click sets both pairs to the clicked row.
     */
    public int focusedSection = -1;
    public int focusedItem = -1;
    /**
     * In mode 1 each value is an Integer row index, and at most one entry exists; in mode 2 each
     * value is an ArrayList of Integer rows. Insertion order decides which selection counts as
     * first in getFirstSelectedIndices.
     */
    public LinkedHashMap<Integer, Object> selectedRowIndices;
    /**
     * Templates built from per-row "template" values, added once per row or header that names one,
     * so a shared cached controller can appear many times. Its size before and after an insert
     * tells notifyRowsAddedFrom which widgets are new.
     */
    public ArrayList<LuaWidget> childWidgets;
    /**
     * The script's row click callback; RowActionFunction executes it as a Function after the
     * selection state is updated.
     */
    private Object onRowClick;
    /**
     * Handed to the view in applyProperties; the view calls it for each row click.
     */
    public RowClickHandler rowClickHandler;
    /**
     * Sent as the message object with each click so the Lua handler runs the selection update and
     * callback on its own thread.
     */
    public Function rowActionFunction;
    /**
     * Created by the constructors and recreated by applyProperties when cleanup has nulled it.
     */
    private DataController dataController;
    private LayoutHelper layoutHelper;
    private RowEventHandler rowEventHandler;
    public MotionEventListener raiseListener;
    // When set, row and section edits go through the alternate data path
    public LuaTable cachedData;
    /**
     * The full, unfiltered data as buildRowData produced it when filtering began; filtered edits
     * change this table, and clearRows rebinds it when filtering ends.
     */
    private LuaTable dataModel;
    /**
     * Maps "displaySection displayRow" to "sourceSection sourceRow" for each match. Entries are
     * only put, so a key reused by a later filter is overwritten.
     */
    private Hashtable sourcePositions;
    /**
     * The conditions and config of the last mergeTables call, kept so later edits and
     * setSegmentData can filter new rows the same way.
     */
    private LuaTable searchConditions;
    private LuaTable searchConfig;
    // Entries are {section, row} pairs stored as doubles
    private LuaTable layoutTable;

    /**
     * Turns a native row click into a message for the Lua handler, so the selection update and the
     * script callback run on that handler's thread rather than the view's.
     */
    public class RowClickListener implements RowClickHandler {
        public RowClickListener() {
        }

        @Override
        public void onRowClick(int sectionIndex, int rowIndex, boolean selected) {
            // Report the row click to the automation VM
            if (KonyMain.DEBUG && AutomationHelper.getAutomationMode() == AutomationHelper.Mode.ENABLED) {
                // Clicks are reported to the automation recorder only in debug builds with
                // automation enabled, as {sectionIndex, rowIndex} numbers.
                HashMap actionMap = new HashMap();
                actionMap.put("widgetType", "segmentedui");
                actionMap.put("ActionType", "click");
                LuaTable data = new LuaTable();
                Hashtable htData = new Hashtable();
                htData.put("sectionIndex", Double.valueOf(sectionIndex));
                htData.put("rowIndex", Double.valueOf(rowIndex));
                data.map = htData;
                KonyApplication.getKonyAutomationVM().recordAction(actionMap, SegmentedWidget.this, data);
            }
            // key1 to key3 carry section, row and selected in the same order that
            // RowActionFunction reads args[1] to args[3]; key0 carries this widget.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = SegmentedWidget.this.rowActionFunction;
            Bundle b = new Bundle(4);
            b.putSerializable("key0", SegmentedWidget.this);
            b.putSerializable("key1", Integer.valueOf(sectionIndex));
            b.putSerializable("key2", Integer.valueOf(rowIndex));
            b.putSerializable("key3", Boolean.valueOf(selected));
            b.putSerializable("DropMultipleTaps", true);
            msg.setData(b);
            KonyMain.getLuaHandler().sendMessage(msg);
        }
    }

    {
        // The initializer runs before either constructor body, so sections and the sectionIndexer
        // that shares it exist before the helper factories or template installs run.
        sections = new Vector<Section>();
        sectionIndexer = new SectionIndexer(new Vector<PageInfo>(), sections, this);
    }

    /**
     * Builds the widget from a single config table. The three helpers are created before any
     * template is applied, because installRowTemplate and installSectionHeaderTemplate may depend
     * on them. Every property is optional: a key holding LuaNil.nil leaves the field at its
     * default.
     */
    public SegmentedWidget(LuaTable configTable, long ownerId) {
        // The config table becomes the base table, so every later super.getTable here reads
        // straight from it.
        super(configTable, WidgetConstants.defaultTable());
        // Both constructors create the same handlers and helpers in the same order before touching
        // any config.
        this.rowClickHandler = new RowClickListener();
        this.rowActionFunction = new RowActionFunction();
        this.raiseListener = null;
        this.sourcePositions = new Hashtable();
        this.layoutTable = new LuaTable();
        this.propsProxy = ownerId;
        // The factory methods are overridable; since they run inside this constructor, an override
        // runs before a subclass's own field initializers.
        this.dataController = createDataController();
        this.rowEventHandler = createRowEventHandler();
        this.layoutHelper = createLayoutHelper();
        // The widget data map maps template widget paths to row data keys; setDataEntries and the
        // other data methods throw if it is missing or empty.
        Object dt = super.getTable(widgetDataMapKey);
        if (dt != LuaNil.nil) {
            this.dataTable = (LuaTable) dt;
        }
        Object rt = super.getTable(rowTemplateKey);
        if (rt != LuaNil.nil) {
            // A template given by name is resolved through getCachedWidget, which creates the
            // controller once per name and reuses it afterwards.
            if (rt instanceof String) {
                rt = getCachedWidget(rt);
            }
            installRowTemplate((WidgetContainer) rt, null);
        }
        Object sht = super.getTable(sectionHeaderTemplateKey);
        if (sht != LuaNil.nil) {
            if (sht instanceof String) {
                sht = getCachedWidget(sht);
            }
            installSectionHeaderTemplate((WidgetContainer) sht, null);
        }
        Object ort = super.getTable(onRowClickKey);
        if (ort != LuaNil.nil) {
            this.onRowClick = ort;
        }
        Object slw = super.getTable(screenLevelWidgetKey);
        if (slw != LuaNil.nil) {
            // The stored value must be a Boolean; true marks the widget as screen-level.
            this.screenLevelWidget = slw != LuaNil.nil ? ((Boolean) slw).booleanValue() : false;
        }
        Object rs = super.getTable(retainSelectionKey);
        if (rs != LuaNil.nil) {
            this.retainSelection = ((Boolean) rs).booleanValue();
        }
        Object selectionBehavior = super.getTable(selectionBehaviorKey);
        if (selectionBehavior != LuaNil.nil) {
            // For example 2.0 becomes 2, multi-row selection.
            this.selectionMode = ((Double) selectionBehavior).intValue();
        }
        Object selectionBehaviorConfig = super.getTable(selectionBehaviorConfigKey);
        if (selectionBehaviorConfig != LuaNil.nil) {
            loadSelectionConfig((LuaTable) selectionBehaviorConfig);
        }
        // Only the flag is set here; the height value itself is read from the base table in
        // applyProperties.
        Object autoSize = super.getTable(CONTAINER_HEIGHT_KEY);
        if (autoSize != LuaNil.nil) {
            this.containerHeightSet = true;
        }
    }

    /**
     * skinConfig is dereferenced throughout and must not be null; layoutConfig and dataConfig are
     * optional. The three map sizes only size the base table.
     */
    public SegmentedWidget(LuaTable skinConfig, LuaTable layoutConfig, LuaTable dataConfig, long ownerId) {
        super(0, (skinConfig != null ? skinConfig.map.size() : 0) + (layoutConfig != null ? layoutConfig.map.size() : 0) + (dataConfig != null ? dataConfig.map.size() : 0), 1.0f, true);
        this.rowClickHandler = new RowClickListener();
        this.rowActionFunction = new RowActionFunction();
        this.raiseListener = null;
        this.sourcePositions = new Hashtable();
        this.layoutTable = new LuaTable();
        this.propsProxy = ownerId;
        this.dataController = createDataController();
        this.rowEventHandler = createRowEventHandler();
        this.layoutHelper = createLayoutHelper();
        // The id is copied before copyBaseProperties and before any template install, so toString
        // and the registrations can read it.
        super.setTable(ID_KEY, skinConfig.getTable(ID_KEY));
        // After the base properties, each known key is copied into the base table only when
        // present, so absent keys keep the base table's defaults.
        super.copyBaseProperties(skinConfig, layoutConfig, dataConfig);
        Object widgetSkinValue = skinConfig.getTable(widgetSkinKey);
        if (widgetSkinValue != LuaNil.nil) {
            super.setTable(widgetSkinKey, widgetSkinValue);
        }
        Object rowSkinValue = skinConfig.getTable(rowSkinKey);
        if (rowSkinValue != LuaNil.nil) {
            super.setTable(rowSkinKey, rowSkinValue);
        }
        Object rowFocusSkinValue = skinConfig.getTable(rowFocusSkinKey);
        if (rowFocusSkinValue != LuaNil.nil) {
            super.setTable(rowFocusSkinKey, rowFocusSkinValue);
        }
        Object alternateRowSkinValue = skinConfig.getTable(alternateRowSkinKey);
        if (alternateRowSkinValue != LuaNil.nil) {
            super.setTable(alternateRowSkinKey, alternateRowSkinValue);
        }
        Object sectionHeaderSkinValue = skinConfig.getTable(sectionHeaderSkinKey);
        if (sectionHeaderSkinValue != LuaNil.nil) {
            super.setTable(sectionHeaderSkinKey, sectionHeaderSkinValue);
        }
        // The data map is held in a field rather than the base table; getTable serves it back from
        // the field.
        Object dt = skinConfig.getTable(widgetDataMapKey);
        if (dt != LuaNil.nil) {
            this.dataTable = (LuaTable) dt;
        }
        Object rt = skinConfig.getTable(rowTemplateKey);
        if (rt != LuaNil.nil) {
            if (rt instanceof String) {
                rt = getCachedWidget(rt);
            }
            installRowTemplate((WidgetContainer) rt, null);
        }
        Object sht = skinConfig.getTable(sectionHeaderTemplateKey);
        if (sht != LuaNil.nil) {
            if (sht instanceof String) {
                sht = getCachedWidget(sht);
            }
            installSectionHeaderTemplate((WidgetContainer) sht, null);
        }
        // super.setTable skips this class's setTable, so the data is only stored here and nothing
        // is bound at construction.
        Object dataValue = skinConfig.getTable(dataKey);
        if (dataValue != LuaNil.nil) {
            super.setTable(dataKey, dataValue);
        }
        Object separatorRequiredValue = skinConfig.getTable(separatorRequiredKey);
        if (separatorRequiredValue != LuaNil.nil) {
            super.setTable(separatorRequiredKey, separatorRequiredValue);
        }
        Object separatorThicknessValue = skinConfig.getTable(separatorThicknessKey);
        if (separatorThicknessValue != LuaNil.nil) {
            super.setTable(separatorThicknessKey, separatorThicknessValue);
        }
        Object separatorColorValue = skinConfig.getTable(separatorColorKey);
        if (separatorColorValue != LuaNil.nil) {
            super.setTable(separatorColorKey, separatorColorValue);
        }
        Object viewTypeValue = skinConfig.getTable(viewTypeKey);
        if (viewTypeValue != LuaNil.nil) {
            super.setTable(viewTypeKey, viewTypeValue);
        }
        Object onRowClickValue = skinConfig.getTable(onRowClickKey);
        if (onRowClickValue != LuaNil.nil) {
            this.onRowClick = onRowClickValue;
        }
        Object screenLevelWidgetValue = skinConfig.getTable(screenLevelWidgetKey);
        if (screenLevelWidgetValue != LuaNil.nil) {
            super.setTable(screenLevelWidgetKey, screenLevelWidgetValue);
            // Stored in both places: the base table keeps it for property reads, the field for
            // direct use.
            this.screenLevelWidget = screenLevelWidgetValue != LuaNil.nil ? ((Boolean) screenLevelWidgetValue).booleanValue() : false;
        }
        Object isVisibleValue = skinConfig.getTable(IS_VISIBLE_KEY);
        if (isVisibleValue != LuaNil.nil) {
            super.setTable(IS_VISIBLE_KEY, isVisibleValue);
        }
        Object groupCellsValue = skinConfig.getTable(groupCellsKey);
        if (groupCellsValue != LuaNil.nil) {
            super.setTable(groupCellsKey, groupCellsValue);
        }
        Object rs = skinConfig.getTable(retainSelectionKey);
        if (rs != LuaNil.nil) {
            this.retainSelection = ((Boolean) rs).booleanValue();
        }
        Object needPageIndicatorValue = skinConfig.getTable(needPageIndicatorKey);
        if (needPageIndicatorValue != LuaNil.nil) {
            super.setTable(needPageIndicatorKey, needPageIndicatorValue);
        }
        Object pageOnDotImageValue = skinConfig.getTable(pageOnDotImageKey);
        if (pageOnDotImageValue != LuaNil.nil) {
            super.setTable(pageOnDotImageKey, pageOnDotImageValue);
        }
        Object pageOffDotImageValue = skinConfig.getTable(pageOffDotImageKey);
        if (pageOffDotImageValue != LuaNil.nil) {
            super.setTable(pageOffDotImageKey, pageOffDotImageValue);
        }
        Object onSwipeValue = skinConfig.getTable(onSwipeKey);
        if (onSwipeValue != LuaNil.nil) {
            super.setTable(onSwipeKey, onSwipeValue);
        }
        Object selectionBehaviorValue = skinConfig.getTable(selectionBehaviorKey);
        if (selectionBehaviorValue != LuaNil.nil) {
            this.selectionMode = ((Double) selectionBehaviorValue).intValue();
        }
        Object selectionBehaviorConfigValue = skinConfig.getTable(selectionBehaviorConfigKey);
        if (selectionBehaviorConfigValue != LuaNil.nil) {
            loadSelectionConfig((LuaTable) selectionBehaviorConfigValue);
        }
        Object selectedIndexValue = skinConfig.getTable(selectedIndexKey);
        if (selectedIndexValue != LuaNil.nil) {
            super.setTable(selectedIndexKey, selectedIndexValue);
        }
        Object selectedIndicesValue = skinConfig.getTable(selectedIndicesKey);
        if (selectedIndicesValue != LuaNil.nil) {
            super.setTable(selectedIndicesKey, selectedIndicesValue);
        }
        // These two keys have no constants; applyProperties and applyProperty read the haptic key
        // by the same literal.
        Object autogrowModeValue = skinConfig.getTable("autogrowMode");
        if (autogrowModeValue != LuaNil.nil) {
            super.setTable("autogrowMode", autogrowModeValue);
        }
        Object enableHapticFeedbackValue = skinConfig.getTable("enableHapticFeedback");
        if (enableHapticFeedbackValue != LuaNil.nil) {
            super.setTable("enableHapticFeedback", enableHapticFeedbackValue);
        }
        Object enabledValue = skinConfig.getTable(ENABLED_KEY);
        if (enabledValue != LuaNil.nil) {
            super.setTable(ENABLED_KEY, enabledValue);
        }
        Object enableCloneControllerValue = skinConfig.getTable(enableCloneControllerKey);
        if (enableCloneControllerValue != LuaNil.nil) {
            super.setTable(enableCloneControllerKey, enableCloneControllerValue);
        }
        // Layout keys are read only when a layout table was given.
        if (layoutConfig != null) {
            Object paddingValue = layoutConfig.getTable(PADDING_KEY);
            if (paddingValue != LuaNil.nil) {
                super.setTable(PADDING_KEY, paddingValue);
            }
            Object marginValue = layoutConfig.getTable(MARGIN_KEY);
            if (marginValue != LuaNil.nil) {
                super.setTable(MARGIN_KEY, marginValue);
            }
            Object paddingInPixelValue = layoutConfig.getTable(PADDING_IN_PIXEL_KEY);
            if (paddingInPixelValue != LuaNil.nil) {
                super.setTable(PADDING_IN_PIXEL_KEY, paddingInPixelValue);
            }
            Object marginInPixelValue = layoutConfig.getTable(MARGIN_IN_PIXEL_KEY);
            if (marginInPixelValue != LuaNil.nil) {
                super.setTable(MARGIN_IN_PIXEL_KEY, marginInPixelValue);
            }
            // convertTo returns null for values it cannot make into a number; the height then
            // keeps its default while the flag still marks it as set.
            Object autoSize = layoutConfig.getTable(CONTAINER_HEIGHT_KEY);
            if (autoSize != LuaNil.nil) {
                super.setTable(CONTAINER_HEIGHT_KEY, autoSize);
                Object scaleFactor = CommonUtil.convertTo(autoSize, 1);
                if (scaleFactor != null) {
                    this.containerHeight = ((Double) scaleFactor).floatValue();
                }
                this.containerHeightSet = true;
            }
            Object containerHeightModeValue = layoutConfig.getTable(CONTAINER_HEIGHT_MODE_KEY);
            if (containerHeightModeValue != LuaNil.nil) {
                super.setTable(CONTAINER_HEIGHT_MODE_KEY, containerHeightModeValue);
            }
        }
        // Context menu, pressed skin and docked headers come only from the optional data table.
        if (dataConfig != null) {
            Object contextMenuValue = dataConfig.getTable(contextMenuKey);
            if (contextMenuValue != LuaNil.nil) {
                super.setTable(contextMenuKey, contextMenuValue);
            }
            Object pressedSkinValue = dataConfig.getTable(pressedSkinKey);
            if (pressedSkinValue != LuaNil.nil) {
                super.setTable(pressedSkinKey, pressedSkinValue);
            }
            Object dockSectionHeadersValue = dataConfig.getTable(dockSectionHeadersKey);
            if (dockSectionHeadersValue != LuaNil.nil) {
                super.setTable(dockSectionHeadersKey, dockSectionHeadersValue);
            }
        }
    }

    /**
     * Returns the live sections vector, so changes made through it are seen by the flat list and
     * every index method.
     */
    public Vector<Section> getRowListeners() {
        return this.sections;
    }

    /**
     * A new empty map turns on key collection in bindEvents and property copying in
     * setDataForWidgets; calling it again drops the keys gathered so far.
     */
    public void resetWidgetSelections() {
        this.widgetDataMap = new HashMap<>();
    }

    public WidgetContainer getContainer() {
        return this.rowTemplate;
    }

    /**
     * Installs the row template. A FlexRowController that reports requiresCloning is handed to the
     * cloning utility before use. The template kind is set to 101 before registration with the VM,
     * and the host link is registered only when a host is given; both constructors pass null.
     */
    private void installRowTemplate(WidgetContainer container, WidgetContainer host) {
        this.rowTemplate = container;
        // A controller that needs cloning is prepared before its kind is set and before it is
        // registered.
        if (this.rowTemplate instanceof FlexRowController && ((FlexRowController) this.rowTemplate).requiresCloning()) {
            CommonUtil.prepareTemplate((FlexRowController) this.rowTemplate);
        }
        // buildRowWithController sets the same kind on per-row templates, and
        // installSectionHeaderTemplate and buildSectionHeader set the header kind, so each
        // template is tagged by its role.
        this.rowTemplate.setTemplateKind(101);
        if (host != null) {
            // setRowTemplate passes the previous row template as host, so the replacement is
            // linked to it; the constructors pass null and skip this.
            KonyMain.getVM().registerHeaderTemplate(this, host);
        }
        // The new template is registered whether or not a host was given.
        KonyMain.getVM().registerRowTemplate(this, container);
    }

    // Stores the template and registers it with the VM.
    private void installSectionHeaderTemplate(WidgetContainer headerTemplate, WidgetContainer sectionHeaderController) {
        // Same sequence as installRowTemplate, with the header kind.
        sectionHeaderTemplate = headerTemplate;
        if (sectionHeaderTemplate instanceof FlexRowController && ((FlexRowController)sectionHeaderTemplate).requiresCloning())
            CommonUtil.prepareTemplate((FlexRowController)sectionHeaderTemplate);
        // buildSectionHeader sets this kind on per-section header templates as well.
        sectionHeaderTemplate.setTemplateKind(100);
        if (sectionHeaderController != null) KonyMain.getVM().registerHeaderTemplate(this, sectionHeaderController);
        KonyMain.getVM().registerRowTemplate(this, sectionHeaderTemplate);
    }

    /**
     * Must be called before applyProperties, getWidget, the skin setters or any property push,
     * since all of them use motionView without a null check.
     */
    public void setDelegate(RowWidget rowWidget) {
        motionView = rowWidget;
    }

    /**
     * Copies every stored property onto the view in a fixed order, starting with populateTemplates
     * so bindingKeys exists before selection and data are applied. getWidget calls it when the
     * widget is inactive, and it marks the widget active partway through.
     */
    public void applyProperties() {
        // Apply the widget's properties onto the native component.
        populateTemplates();
        Object prop;
        // A skin that fails to parse gives null and leaves the view's current skin as it is; the
        // same holds for each skin below.
        if ((prop = super.getTable(widgetSkinKey)) != LuaNil.nil) {
            Skin skin = SkinParser.parseSkin(prop);
            if (skin != null) motionView.setWidgetSkin(skin);
        }
        if ((prop = super.getTable(rowSkinKey)) != LuaNil.nil) {
            Skin skin = SkinParser.parseSkin(prop);
            if (skin != null) motionView.setRowSkin(skin);
        }
        if ((prop = super.getTable(rowFocusSkinKey)) != LuaNil.nil) {
            Skin skin = SkinParser.parseSkin(prop);
            if (skin != null) motionView.setRowFocusSkin(skin);
        }
        if ((prop = super.getTable(sectionHeaderSkinKey)) != LuaNil.nil) {
            Skin skin = SkinParser.parseSkin(prop);
            if (skin != null) motionView.setSectionHeaderSkin(skin);
        }
        // The click handler is installed on every run, so a view set again by setDelegate still
        // reports clicks.
        motionView.setRowOnClickHandler(rowClickHandler);
        if ((prop = super.getTable(IS_VISIBLE_KEY)) != LuaNil.nil) {
            boolean vis = ((Boolean)prop).booleanValue();
            motionView.setWidgetVisibility(toViewVisibility(vis));
        }
        if ((prop = super.getTable(MARGIN_KEY)) != LuaNil.nil) {
            // Margins and padding are converted to pixels against the parent, which is why
            // handleOrientationChange converts them again.
            motionView.setMargins(marginToPixels(prop, parent));
        }
        if ((prop = super.getTable(PADDING_KEY)) != LuaNil.nil) {
            motionView.setPadding(paddingToPixels(prop, parent));
        }
        if ((prop = super.getTable(CONTAINER_HEIGHT_MODE_KEY)) != LuaNil.nil) {
            // The height mode is read before the height, because updateHeight uses the mode to
            // decide how the height is measured.
            if ((prop = CommonUtil.convertTo(prop, 1)) != null) {
                containerHeightMode = ((Double)prop).intValue();
            }
        }
        if ((prop = super.getTable(CONTAINER_HEIGHT_KEY)) != LuaNil.nil) {
            if ((prop = CommonUtil.convertTo(prop, 1)) != null) {
                containerHeight = (float)((Double)prop).doubleValue();
                // updateHeight runs only when a height is stored; a mode alone changes nothing
                // until a height arrives.
                updateHeight();
            }
        }
        if ((prop = super.getTable(alternateRowSkinKey)) != LuaNil.nil) {
            Skin skin = SkinParser.parseSkin(prop);
            if (skin != null) motionView.setAlternateRowSkin(skin);
        }
        // The mode is set before the selection images so the view knows how to use them.
        motionView.setMode(selectionMode);
        if (checkedImage != null)   motionView.setCheckedImage((String)checkedImage);
        if (uncheckedImage != null) motionView.setUncheckedImage((String)uncheckedImage);
        if ((prop = super.getTable(pressedSkinKey)) != LuaNil.nil) {
            Skin skin = SkinParser.parseSkin(prop);
            if (skin != null) motionView.setRowPressedSkin(skin);
        }
        // A separator needs separatorRequired true and a stored thickness of 0 or more; the color
        // falls back to readSeparatorColor's default when none is stored.
        if ((prop = super.getTable(separatorRequiredKey)) != LuaNil.nil &&
                ((Boolean)prop).booleanValue() == true) {
            if ((prop = super.getTable(separatorThicknessKey)) != LuaNil.nil) {
                int thickness = ((Double)prop).intValue();
                if (thickness >= 0) {
                    int color = readSeparatorColor();
                    motionView.setSeperator(thickness, color);
                }
            }
        }
        // Read from the field, which both constructors and setTable keep up to date.
        motionView.retainSelectionState(retainSelection);
        // From here on setTable pushes each change straight to the view through pushProperty.
        widgetState = STATE_ACTIVE;
        if ((prop = super.getTable(ENABLED_KEY)) != LuaNil.nil) {
            setEnabled(((Boolean)prop).booleanValue());
        }
        // The data controller and layout helper are created once and kept across repeated
        // applyProperties calls; cleanup nulls the data controller so it is rebuilt next time.
        if (dataController == null) dataController = createDataController();
        // releaseResources nulls the layout helper on cleanup, so it is recreated here on the next
        // apply.
        if (layoutHelper == null) layoutHelper = createLayoutHelper();
        // clearItems makes the view drop its current items before the selection below is sent.
        clearItems();
        // The selectedRowIndex key wins over selectedIndex for the first pair, and the next check
        // works the same way for the list keys. Each setter writes its key back to nil, so a later
        // applyProperties does not apply the same value twice.
        if ((prop = super.getTable(selectedRowIndexKey)) != LuaNil.nil)
            setFocusedIndex((LuaTable)prop);
        else if ((prop = super.getTable(selectedIndexKey)) != LuaNil.nil)
            setSelectedRowIndices((LuaTable)prop);
        // selectedRowIndices, holding {{section, {rows}}, ...}, wins over selectedIndices;
        // setSelectedIndex and setSelectedIndices store the result in fields.
        if ((prop = super.getTable(selectedRowIndicesKey)) != LuaNil.nil) {
            setSelectedIndex((LuaTable)prop);
        } else if ((prop = super.getTable(selectedIndicesKey)) != LuaNil.nil) {
            // prop is already known not to be nil here, so the value is always cast.
            setSelectedIndices(prop != LuaNil.nil ? (LuaTable)prop : null);
        }
        // Apply the accumulated selection state to the native view.
        if (selectedRowIndices != null && !selectedRowIndices.isEmpty())
            motionView.setSelectedRowIndices(selectedRowIndices);
        // The focused pair wins over the mode-0 pair when both are set.
        if (focusedSection != -1 && focusedItem != -1)
            motionView.setSelectedRowIndex(focusedSection, focusedItem);
        else if (selectedSection != -1 && focusSubIndex != -1)
            motionView.setFocusedIndex(selectedSection, focusSubIndex);
        if ((prop = super.getTable("enableHapticFeedback")) != LuaNil.nil)
            setHapticFeedback(prop);
        // Subclass hook, run after all properties and the selection are on the view.
        onPropertiesApplied();
        // The view id is applied last, to the view object that is now fully set up.
        if (KonyMain.enableViewID == true) applyViewId(motionView.getViewObject());
    }

    /**
     * Reads the native view's measured height, which is 0 until the view is laid out.
     */
    public int getViewHeight() {
        return motionView.getViewObject().getHeight();
    }

    /**
     * Works out the view height from containerHeight and containerHeightMode; nothing changes when
     * a parent lays this widget out, or for modes other than 1 and 2.
     */
    public void updateHeight() {
        if (isLaidOutByParent()) return;
        int h;
        // Mode 1 measures against the parent height and mode 2 against the display width; a
        // negative containerHeight chooses between match-parent and wrap-content.
        switch (containerHeightMode) {
            case 1:
                if (containerHeight >= 0) {
                    // When the parent height is -1, the full display height is used instead.
                    if (parentHeight != -1) {
                        // For example a parent height of 800 and containerHeight 25 give 200
                        // pixels.
                        h = (int)(parentHeight*containerHeight/100);
                    } else
                        h = (int)(KonyMain.getActContext().getDisplayHeight() * containerHeight / 100);
                    // This branch covers every height of 0 or more.
                    motionView.setHeight(h);
                } else if (containerHeight < 0 && getWrapContent() && hasFixedHeight() == false) {
                    // hasFixedHeight is false only when containerHeight is -1, so -1 with
                    // wrapContent gives MATCH_PARENT while -2 falls to WRAP_CONTENT.
                    motionView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                } else motionView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
            // Mode 2 uses display width even for a height: 50 on a 1080-pixel-wide display gives
            // 540 pixels.
            case 2:
                if (containerHeight >= 0) {
                    // Unlike mode 1, any negative height with wrapContent gives MATCH_PARENT here.
                    h = (int)(KonyMain.getActContext().getDisplayWidth()*containerHeight/100);
                    motionView.setHeight(h);
                } else if (containerHeight < 0 && getWrapContent())
                    motionView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                else motionView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
        }
    }

    /**
     * Returns the parsed, trimmed separatorColor when one is stored, and the built-in default
     * otherwise.
     */
    private int readSeparatorColor() {
        int color = -1618442104;
        Object prop;
        if ((prop = super.getTable(separatorColorKey)) != LuaNil.nil)
            color = ColorParser.parseColor(((String)prop).trim());
        return color;
    }

    /**
     * Same default as readSeparatorColor, for a color string handed in directly.
     */
    private int parseColor(String colorStr) {
        int color = -1618442104;
        if (colorStr != null) color = ColorParser.parseColor(colorStr.trim());
        return color;
    }

    //---------------------------------------------------------------------------
    // Templates
    //---------------------------------------------------------------------------

    private void populateTemplates() {
        // Row template keys are added before header template keys, so the row template's paths
        // come first in bindingKeys.
        if (rowTemplate != null) buildRowKeys(rowTemplate);
        if (sectionHeaderTemplate != null) buildRowKeys(sectionHeaderTemplate);
    }

    /**
     * Adds every widget path of the template to bindingKeys, walking nested containers and
     * non-master section widgets, and clears each widget's row binding along the way.
     */
    public void buildRowKeys(WidgetContainer template) {
        // Collects the ids of the template's widgets, prefixed by their containers.
        if (template == null) return;
        // The prefix is carried down: plain containers take it when it is not empty, and a section
        // widget's container gets the prefix plus its own id and a dot.
        String prefix = template.getPrefix();
        int index, size;
        ArrayList children = template.childWidgets;
        for (index = 0, size = template.childWidgets.size(); index < size; index++) {
            LuaWidget widget = (LuaWidget)children.get(index);
            if (widget instanceof WidgetContainer) {
                WidgetContainer container = (WidgetContainer)widget;
                // A nested container at top level keeps its own prefix, so its children are keyed
                // by their bare ids.
                if (prefix.length() > 0) container.setPrefix(prefix);
                buildRowKeys(container);
            } else if (widget instanceof SectionWidget) {
                // A section widget whose masterType is 1.0 is not walked, so its children get no
                // keys of their own.
                if (widget.getTable("masterType") == LuaNil.nil ||
                        widget.getTable("masterType").equals(1.0) == false) {
                    // For example a section widget "box" holding label "lbl" at top level adds
                    // "box.lbl", which findWidget later splits on the dot.
                    WidgetContainer container = ((SectionWidget)widget).sectionContainer;
                    if (prefix.length() > 0) {
                        container.setPrefix(prefix + widget.getTable(ID_KEY).toString() + '.');
                    } else container.setPrefix(widget.getTable(ID_KEY).toString() + '.');
                    buildRowKeys(container);
                }
            }
            // Clearing the old binding here means a rescan detaches widgets from rows bound
            // earlier.
            widget.clearRowBinding();
            // Every child, container or not, gets a key for its own path.
            bindingKeys.add(prefix + widget.getTable(ID_KEY).toString());
        }
        // Register the top-level template key itself when the prefix is empty.
        if (prefix.length() == 0) bindingKeys.add(template.getTable(ID_KEY).toString());
    }

    public boolean getWrapContent() {
        return wrapContent;
    }

    /**
     * -1 is the "not set" value for containerHeight; any other number counts as fixed.
     */
    public boolean hasFixedHeight() {
        return (containerHeight != -1);
    }

    /**
     * Runs once: after the first call the state is inactive and later calls return at once.
     */
    @Override
    public void cleanup() {
        if (widgetState == STATE_INACTIVE) return;
        // releaseResources unregisters the cached controllers and nulls the three helpers before
        // the base cleanup runs.
        releaseResources();
        super.cleanup();
        if (motionView != null) {
            motionView.cleanup();
            clearRows();
            raiseListener  = null;
            // The data controller is dropped so applyProperties creates a fresh one, and clearRows
            // has already ended any filtered mode.
            dataController = null;
            motionView    = null;
        }
        widgetState = STATE_INACTIVE;
    }

    /**
     * Does nothing before applyProperties or after cleanup.
     */
    public void setFocus() {
        if (widgetState == STATE_ACTIVE) motionView.setFocus();
    }

    public void setFontColor(Object[] color) {
    }

    /**
     * The value is stored even while inactive so the next applyProperties applies it.
     */
    @Override
    public void setVisibility(boolean visible) {
        if (widgetState == STATE_ACTIVE) motionView.setWidgetVisibility(toViewVisibility(visible));
        super.setTable(IS_VISIBLE_KEY, new Boolean(visible));
    }

    @Override
    public Object getTable(Object key) {
        // The key must be a String; interning lets the == tests below match the key constants.
        key = ((String)key).intern();
        Object result = null;
        // "selectedRowIndex" reads the focused pair and "focusedIndex" reads the first selection
        // of the current mode. The list keys build {{section, {rows}}, ...}, and the item keys
        // return row property tables.
        if (key == selectedRowIndexKey)             result = getLastSelectedIndices();
        else if (key == selectedRowIndicesKey)      result = buildFocusedRowValue();
        else if (key == selectedIndexKey)            result = getSelectedIndices();
        else if (key == focusedIndexKey)             result = getFirstSelectedIndices();
        else if (key == selectedIndicesKey)          result = buildSelectedRowsValue();
        else if (key == dataKey)                     result = buildRowData();
        else if (key == selectedRowItemsKey)         result = buildFocusedValue();
        else if (key == selectedItemsKey)            result = buildSelectedValue();
        else if (key == widgetDataMapKey)            result = dataTable;
        else if (key == rowTemplateKey) {
            // Return the registered controller name when the template was built from a registered controller.
            if (rowTemplate != null && rowTemplate.getTable("_voltmxControllerName") != LuaNil.nil)
                result = rowTemplate.getID();
            else result = rowTemplate;
        }
        else if (key == sectionHeaderTemplateKey) {
            if (sectionHeaderTemplate != null && sectionHeaderTemplate.getTable("_voltmxControllerName") != LuaNil.nil)
                result = sectionHeaderTemplate.getID();
            else result = sectionHeaderTemplate;
        }
        else if (key == onRowClickKey)               result = onRowClick;
        else if (key == selectionBehaviorKey)       result = new Double(selectionMode);
        else if (key == retainSelectionKey)          result = retainSelection;
        else if (key == imageIdentifierKey)          result = imageIdentifier;
        else if (key == selectedStateImageKey)       result = checkedImage;
        else if (key == unselectedStateImageKey)     result = uncheckedImage;

        // For example with nothing selected the builders return null, so the stored base value,
        // which the setters keep at nil, is returned.
        if (result != null && result != LuaNil.nil) return result;
        return super.getTable(key);
    }

    /**
     * Rebuilds data in the shape setData accepts, reusing each row's own property table rather
     * than copying it; with no sections it returns null.
     */
    private LuaTable buildRowData() {
        if (sections == null || sections.size() == 0)
            return null;
        LuaTable secData = null;
        // Sectioned output is {{header, {rows}}, ...}, where the header is the section's name when
        // it has one and its data table otherwise.
        if (hasSections) {
            // Each entry is {section header, rows}
            secData = new LuaTable(sections.size(), 0);
            for (int i = 0; i < sections.size(); i++) {
                Section section = sections.get(i);
                LuaTable rows = null, subarray = null;
                Object sectionObj = null;
                Vector rowData = section.rows;
                // Sections made from a header table have no name, so their data table is used.
                sectionObj = section.name != null ? section.name : section.data;
                subarray = new LuaTable(2, 0);

                subarray.add(sectionObj);
                rows = new LuaTable(rowData.size(), 0);
                for (int x = 0; x < rowData.size(); x++)
                    rows.add(((RowData) rowData.get(x)).properties);

                subarray.add(rows);
                secData.add(subarray);
            }
        } else {
            // Flat output is just the rows of the first section, the one implicit section a
            // rows-only segment holds.
            Vector rowsData = null;

            int size = 0;
            if (sections.size() > 0) {
                rowsData = sections.get(0).rows;
                size = rowsData.size();
            }
            secData = new LuaTable(size, 0);
            if (null != rowsData)
                for (int i = 0; i < size; i++)
                    secData.add(((RowData) rowsData.get(i)).properties);
        }
        return secData;
    }

    @Override
    public void setTable(Object k, Object v) {
        String key = (String) k;
        key = key.intern();
        if (key == dataKey) {
            // The new data is applied on the main thread
            class SegmentDataTask implements Runnable {
                @Override
                public void run() {
                    // A nil value becomes null, which clears the segment and leaves it empty.
                    setSegmentData(v != LuaNil.nil ? (LuaTable) v : null);
                }
            }
            MainThreadTask segmentTask = new MainThreadTask(new SegmentDataTask());
            KonyMain.runOnMainThread(segmentTask);
            segmentTask.execute();
        } else if (key == selectedRowIndexKey) {
            // Each selection key has its own setter and format: "selectedRowIndex" and
            // "focusedIndex" take a flat {section, row} pair, "selectedRowIndices" and
            // "selectedIndices" take {{section, {rows}}, ...}, and "selectedIndex" takes a flat
            // pair. Each setter writes its base key back to nil.
            setFocusedIndex(v != LuaNil.nil ? (LuaTable) v : null);
        } else if (key == selectedRowIndicesKey) {
            setSelectedIndex(v != LuaNil.nil ? (LuaTable) v : null);
        } else if (key == focusedIndexKey) {
            // This key goes to the mode-0 pair through setSelectedRowIndex.
            setSelectedRowIndex((LuaTable) v);
        } else if (key == selectedIndexKey) {
            setSelectedRowIndices(v != LuaNil.nil ? ((LuaTable) v) : null);
        } else if (key == selectedIndicesKey) {
            setSelectedIndices(v != LuaNil.nil ? ((LuaTable) v) : null);
        } else if (key == widgetDataMapKey) {
            // The widget data map lives in dataTable, not in the widgetDataMap field.
            dataTable = v != null && v != LuaNil.nil ? (LuaTable) v : null;
        } else if (key == rowTemplateKey) {
            // A nil template is ignored and returns before pushProperty, so the view is not
            // touched.
            if (v == null || v == LuaNil.nil)
                return;
            Object template = v;
            if (v instanceof String)
                template = getCachedWidget(v);
            setRowTemplate((WidgetContainer) template);
            // Rows are rebound with the new template, so the old selection indices are dropped.
            clearSelection();
        } else if (key == sectionHeaderTemplateKey) {
            if (v == null || v == LuaNil.nil)
                return;
            Object template = v;
            if (v instanceof String)
                template = getCachedWidget(v);
            setSectionHeaderTemplate((WidgetContainer) template);
            clearSelection();
        } else if (key == onRowClickKey) {
            onRowClick = v != null && v != LuaNil.nil ? v : null;
        } else if (key == retainSelectionKey) {
            retainSelection = v != null && v != LuaNil.nil ? ((Boolean) v).booleanValue() : false;
        } else if (key == separatorColorKey || key == separatorThicknessKey) {
            Object isRequired;
            if ((isRequired = super.getTable(separatorRequiredKey)) == LuaNil.nil || !((Boolean) isRequired).booleanValue())
                return;
            super.setTable(key, v);
        } else if (key == selectionBehaviorKey) {
            if (v != null && v != LuaNil.nil) {
                setSelectionMode(((Double) v).intValue());
            }
            super.setTable(key, v);
        } else if (key == selectionBehaviorConfigKey) {
            // The selection is cleared before the new images load, and loadSelectionConfig nils
            // the image keys in the base table before the config table itself is stored.
            if (v != null && v != LuaNil.nil) {
                clearSelection();
                loadSelectionConfig((LuaTable) v);
            }
            super.setTable(key, v);
        } else
            super.setTable(key, v);
        // While inactive, the value only sits in a field or the base table until applyProperties
        // reads it.
        if (widgetState == STATE_ACTIVE) {
            pushProperty(key, v);
        }
    }

    @Override
    public void applyProperty(Object k, Object v) {
        if (widgetState == STATE_INACTIVE)
            return;
        // The matching setter has already updated the field state, so each branch here only sends
        // that state to the view.
        if (k == focusedIndexKey) {
            KonyApplication.getKonyLoggerInstance()
                    .log(0, "LuaSegUI2", "Setting SEGUI SELECTED INDEX as : " + v);
            // The mode-0 pair set by setSelectedRowIndex becomes the view's focused row.
            motionView.setFocusedIndex(selectedSection, focusSubIndex);
        } else if (k == selectedRowIndexKey) {
            // A nil value unselects all rows only in mode 1; otherwise the view gets the focused
            // pair.
            if (v == LuaNil.nil) {
                if (selectionMode == SELECTION_MODE_SINGLE) {
                    motionView.unselectAllRows();
                }
            } else {
                motionView.setSelectedRowIndex(focusedSection, focusedItem);
            }
        } else if (k == selectedRowIndicesKey) {
            // Modes 0 and 1 show a single row from the focused pair, and mode 2 sends the whole
            // map.
            if (v == LuaNil.nil) {
                motionView.unselectAllRows();
            } else {
                if (selectionMode == SELECTION_MODE_NONE || selectionMode == SELECTION_MODE_SINGLE) {
                    motionView.setSelectedRowIndex(focusedSection, focusedItem);
                } else {
                    motionView.setSelectedRowIndices(selectedRowIndices);
                }
            }
        } else if (k == selectedIndicesKey || k == selectedIndexKey) {
            // In mode 0 these keys move the view's focus; in the other modes they select rows or
            // unselect all on nil.
            if (selectionMode == SELECTION_MODE_NONE) {
                motionView.setFocusedIndex(selectedSection, focusSubIndex);
            } else {
                if (v == LuaNil.nil) {
                    motionView.unselectAllRows();
                } else {
                    motionView.setSelectedRowIndices(selectedRowIndices);
                }
            }
        } else if (k == widgetSkinKey) {
            // A nil skin removes the widget skin; the same rule holds for each skin key below.
            if (v == null || v == LuaNil.nil) {
                setWidgetSkin(null);
            } else {
                Skin skin = SkinParser.parseSkin(v);
                if (skin != null) {
                    setWidgetSkin(skin);
                }
            }
        } else if (k == rowSkinKey) {
            if (v == null || v == LuaNil.nil) {
                setRowSkin(null);
            } else {
                Skin skin = SkinParser.parseSkin(v);
                if (skin != null) {
                    setRowSkin(skin);
                }
            }
        } else if (k == rowFocusSkinKey) {
            if (v == null || v == LuaNil.nil) {
                setRowFocusSkin(null);
            } else {
                Skin skin = SkinParser.parseSkin(v);
                if (skin != null) {
                    setRowFocusSkin(skin);
                }
            }
        } else if (k == alternateRowSkinKey) {
            if (v == null || v == LuaNil.nil) {
                setAlternateRowSkin(null);
            } else {
                Skin skin = SkinParser.parseSkin(v);
                if (skin != null) {
                    setAlternateRowSkin(skin);
                }
            }
        } else if (k == pressedSkinKey) {
            if (v == null || v == LuaNil.nil) {
                setRowPressedSkin(null);
            } else {
                Skin skin = SkinParser.parseSkin(v);
                if (skin != null) {
                    setRowPressedSkin(skin);
                }
            }
        } else if (k == sectionHeaderSkinKey) {
            if (v == null || v == LuaNil.nil) {
                setSectionHeaderSkin(null);
            } else {
                Skin skin = SkinParser.parseSkin(v);
                if (skin != null) {
                    setSectionHeaderSkin(skin);
                }
            }
        } else if (k == IS_VISIBLE_KEY && v != LuaNil.nil) {
            boolean visible = ((Boolean) v).booleanValue();
            motionView.setWidgetVisibility(toViewVisibility(visible));
        } else if (k == separatorThicknessKey) {
            int color = readSeparatorColor();
            motionView.setSeperator(v != LuaNil.nil ? ((Double) v).intValue() : 0, color);
        } else if (k == separatorColorKey) {

            Object storedThickness;
            // A nil color sends the default color; the thickness comes from the stored value, or 0
            // when none is stored.
            int color = parseColor(v != LuaNil.nil ? ((String) v) : null);
            int thickness = 0;
            if ((storedThickness = super.getTable(separatorThicknessKey)) != LuaNil.nil)
                thickness = ((Double) storedThickness).intValue();
            motionView.setSeperator(thickness, color);
        } else if (k == retainSelectionKey && v != LuaNil.nil) {
            motionView.retainSelectionState(((Boolean) v).booleanValue());
        } else if (k == selectionBehaviorKey) {
            if (v != null && v != LuaNil.nil) {
                int mode = motionView.getMode();
                if (selectionMode != mode) {
                    motionView.setMode(selectionMode);
                    resetMotionView();
                }
            }
        } else if (k == selectionBehaviorConfigKey) {
            // The new images go to the view before the reset so rebuilt rows use them.
            if (v != null && v != LuaNil.nil) {
                motionView.setCheckedImage((String) checkedImage);
                motionView.setUncheckedImage((String) uncheckedImage);
                resetMotionView();
            }
        } else if (k == CONTAINER_HEIGHT_MODE_KEY) {
            // convertTo returns null for values it cannot convert; those leave the height mode
            // unchanged.
            Object heightMode = null;
            if ((heightMode = CommonUtil.convertTo(v, 1)) != null && heightMode != LuaNil.nil) {
                containerHeightMode = ((Double) heightMode).intValue();
                updateHeight();
            }
        } else if (k == CONTAINER_HEIGHT_KEY) {
            Object heightScale = null;
            if ((heightScale = CommonUtil.convertTo(v, 1)) != null && heightScale != LuaNil.nil) {
                containerHeight = ((Double) heightScale).floatValue();
                updateHeight();
            }
        } else if (k == "enableHapticFeedback") {
            setHapticFeedback(v);
        } else
            super.applyProperty(k, v);
    }

    /**
     * The view is cleaned up, its items refreshed and then cleared, so rows are rebuilt under the
     * new mode or images.
     */
    private void resetMotionView() {
        motionView.cleanup();
        refreshItems();
        clearItems();
    }

    /**
     * Reads the image id and the two state images from the table's keyed part; a null or
     * array-only table changes none of them.
     */
    public void loadSelectionConfig(LuaTable selectionConfig) {
        Object cfg = null;
        // Values must be strings, since each is cast to String.
        if (selectionConfig != null && selectionConfig.hashSize() > 0) {
            // An entry left out keeps the value set before.
            if ((cfg = selectionConfig.getTable(imageIdentifierKey)) != LuaNil.nil)
                imageIdentifier = (String) cfg;
            if ((cfg = selectionConfig.getTable(selectedStateImageKey)) != LuaNil.nil)
                checkedImage = (String) cfg;
            if ((cfg = selectionConfig.getTable(unselectedStateImageKey)) != LuaNil.nil)
                uncheckedImage = (String) cfg;
        }
        // The three image keys are cleared from the base table because their values are held in
        // imageIdentifier, checkedImage and uncheckedImage.
        super.setTable(imageIdentifierKey, null);
        super.setTable(selectedStateImageKey, null);
        super.setTable(unselectedStateImageKey, null);
    }

    /**
     * Nothing happens when the mode is unchanged. On a change both pairs and the map are cleared
     * first, so a mode-1 Integer entry never meets mode-2 code that expects an ArrayList, or the
     * reverse.
     */
    public void setSelectionMode(int mode) {
        if (selectionMode != mode) {
            clearSelection();
            if (selectedRowIndices != null)
                selectedRowIndices.clear();
            selectionMode = mode;
        }
    }

    @Override
    public View getWidget() {
        if (nativeView != null)
            return nativeView;
        if (widgetState == STATE_INACTIVE)
            applyProperties();

        // Layout runs before the view object is read and cached.
        motionView.applyLayout();
        nativeView = motionView.getViewObject();
        return nativeView;
    }


// Pushes segment data into the child widgets of a segment: binding keys to widgets,
// resolving templates and skins, and managing the data state.
    private void applyDataToWidget(final LuaTable widgetTable, final LuaTable newData) {
        // Each key of the new data is applied to the widget; the master test runs again for every
        // key.
        Enumeration<String> keys = newData.map.keys();
        while (keys.hasMoreElements()) {
            final String key = keys.nextElement().intern();
            // A widget counts as master when masterType is 1.0 or its master flag is true.
            if ((widgetTable.getTable("masterType") != LuaNil.nil && widgetTable.getTable("masterType").equals(Double.valueOf(1.0d))) || (widgetTable.getTable(IS_MASTER_KEY) != LuaNil.nil && ((Boolean) widgetTable.getTable(IS_MASTER_KEY)).booleanValue())) {

                // Master widgets get their properties through the JS VM on the Lua handler thread
                class PropertySetter implements Runnable {
                    @Override
                    public void run() {
                        KonyJSVM.setProperty(((LuaWidget) widgetTable).getJSObject(), key, newData.getTable(key));
                    }
                }

                // The setter is posted and runs later on the Lua handler thread; it reads the
                // value from newData when it runs, so a change made before then is what gets set.
                KonyMain.getLuaHandler().post(new PropertySetter());
            } else if (key == VISIBLE_KEY) {
                widgetTable.setTable(IS_VISIBLE_KEY, newData.getTable(key));
            } else if (key == ENABLED_KEY) {
                widgetTable.setTable(ENABLED_KEY, newData.getTable(key));
            } else if (key == I18N_KEY) {
                // The i18n value is localized and stored as the widget's text.
                widgetTable.setTable(TEXT_KEY, StringLocalizer.getInstance(KonyMain.getAppContext()).localize(new Object[]{newData.getTable(key)}));
            } else {
                widgetTable.setTable(key, newData.getTable(key));
            }
        }
    }

    /**
     * Binds one row's data onto the widgets of container for every binding key. The dataTable
     * parameter is the row's own map and hides the field, while this.dataTable is the widget data
     * map.
     */
    public void setDataForWidgets(WidgetContainer container, Hashtable dataTable, WidgetContainer widgetMapScope) {
        // The container is linked to the data controller before its widgets, so widget lookups can
        // resolve the row.
        container.setRowContainer(this.dataController, container);
        // While the row binds, its widgets do not report their changes back to the segment.
        container.bindingInProgress = true;
        // widgetMap maps a widget path to a row data key: with {"lblName": "name"}, the row
        // {"name": "Ann"} sets lblName's main property to "Ann".
        Hashtable widgetMap = this.dataTable.map;
        for (String key : this.bindingKeys) {
            Object rowWd = findWidget(container, key);
            // A key with no widget in this container is logged as an error and skipped.
            if (rowWd == null || rowWd == LuaNil.nil) {
                KonyApplication.getKonyLoggerInstance().log(3, "LuaSegUI2", "Invalid key(" + key + ") passed in setData on segment : " + super.getTable(ID_KEY));
            } else {
                LuaTable widgetTable = (LuaTable) rowWd;
                LuaWidget widget = (LuaWidget) rowWd;
                // Non-master widgets are bound directly; masters take the else branch further
                // down.
                if ((widget.getTable("masterType") == LuaNil.nil || !widget.getTable("masterType").equals(Double.valueOf(1.0d))) && (widget.getTable(IS_MASTER_KEY) == LuaNil.nil || !((Boolean) widget.getTable(IS_MASTER_KEY)).booleanValue())) {
                    // With widgetDataMap set, the same-path widget in widgetMapScope lends the
                    // properties collected for this widget's kind before the row data is applied.
                    if (this.widgetDataMap != null) {
                        Object mapBindedWidget = findWidget(widgetMapScope, key);
                        if (!(mapBindedWidget == null || mapBindedWidget == LuaNil.nil)) {
                            // Only the keys gathered for that widget kind are copied.
                            widget.copyProperties((LuaWidget) mapBindedWidget, this.widgetDataMap.get(widget.getWidgetKind()));
                        }
                    }
                    widget.setRowContainer(this.dataController, container);
                    Object dataKey = widgetMap.get(key);
                    if (dataKey != null) {
                        String widgetType = ((LuaWidget) rowWd).getType().intern();
                        if (!(widgetType == "TextBox2" || widgetType == "TextArea2" || widgetType == "Slider" || widgetType == "Calendar")) {
                            widget.setRowContainer(this.dataController, container);
                        }
                        // This RowData is the app.segment type, not the inner class: it links the
                        // row container to the data key. setRowBinding gives it and
                        // rowEventHandler to the widget so its changes reach SelectionListener.
                        app.segment.RowData rowData = new app.segment.RowData(container, dataKey);
                        widget.setRowBinding(this.rowEventHandler, rowData);
                        Object dataValueObject = dataTable.get(dataKey);
                        // A missing or nil value hides the widget when it is visible and not a
                        // container and goes to the next key; containers and hidden widgets are
                        // left as they are.
                        if (dataValueObject == null || dataValueObject == LuaNil.nil) {
                            // bindingInProgress is set only in the branch below, so continuing
                            // here leaves nothing to reset.
                            if (!(widgetTable instanceof WidgetContainer) && ((Boolean) widgetTable.getTable(IS_VISIBLE_KEY)).booleanValue()) {
                                widget.setVisibility(false);
                                continue;
                            }
                        } else {
                            // Set while the widget's properties change and reset after this value
                            // is applied.
                            widget.bindingInProgress = true;
                            // A table value is applied key by key to the widget.
                            if (dataValueObject instanceof LuaTable) {
                                applyDataToWidget(widgetTable, (LuaTable) dataValueObject);
                                // An empty table on an item widget is set as the widget's main
                                // value itself.
                                if (((LuaTable) dataValueObject).map.size() == 0 && (widgetTable instanceof ItemWidget)) {
                                    widgetTable.setTable(widget.getPrimaryKey(), dataValueObject);
                                }
                                // In selection modes 1 and 2 an item of the segment's type starts
                                // unselected: its value is replaced by uncheckedImage and its image
                                // is tagged false.
                                if ((this.selectionMode == SELECTION_MODE_MULTI || this.selectionMode == SELECTION_MODE_SINGLE) && widgetTable.getTable(ID_KEY).equals(this.imageIdentifier)) {
                                    widgetTable.setTable(ItemWidget.itemValueKey, this.uncheckedImage);
                                    this.imageView = ((ItemWidget) widgetTable).getImageView();
                                    this.imageView.setTag(RowWidget.FALSE_VALUE);
                                }
                            } else {
                                // A plain value goes to the widget's main property and, on item
                                // widgets, to the item value too, except for the selection image
                                // widget in modes 1 and 2, which gets the unchecked image.
                                widgetTable.setTable(widget.getPrimaryKey(), dataValueObject);
                                if (widgetTable instanceof ItemWidget) {
                                    if (widgetTable.getTable(ID_KEY).equals(this.imageIdentifier) && (this.selectionMode == SELECTION_MODE_MULTI || this.selectionMode == SELECTION_MODE_SINGLE)) {
                                        widgetTable.setTable(ItemWidget.itemValueKey, this.uncheckedImage);
                                        this.imageView = ((ItemWidget) widgetTable).getImageView();
                                        this.imageView.setTag(RowWidget.FALSE_VALUE);
                                    } else {
                                        widgetTable.setTable(ItemWidget.itemValueKey, dataValueObject);
                                    }
                                }
                                // A visible widget is hidden by an empty string and shown for any
                                // other value; a widget already hidden stays hidden.
                                if (((Boolean) widgetTable.getTable(IS_VISIBLE_KEY)).booleanValue()) {
                                    if (dataValueObject.equals("")) {
                                        widget.setVisibility(false);
                                    } else {
                                        widget.setVisibility(true);
                                    }
                                }
                            }
                            if (rowData != null) {
                                // The value is recorded on the row binding so later change events
                                // can find it.
                                rowData.setWidgetProperty((LuaWidget) widgetTable, dataValueObject);
                            }
                        }
                        widget.bindingInProgress = false;
                    }
                } else {
                    // Master widgets: only keyed table values are applied to them
                    Object dataKey = widgetMap.get(key);
                    if (dataKey == null) {
                        continue;
                    }
                    // Plain values are skipped for masters; only table values reach them.
                    Object dataValueObject = dataTable.get(dataKey);
                    if (dataValueObject instanceof LuaTable) {
                        applyDataToWidget(widgetTable, (LuaTable) dataValueObject);
                        // The data-bound event is raised only when the master has a handler for
                        // it.
                        if (widget.getTable(ON_DATA_BOUND_KEY) != LuaNil.nil) {
                            widget.raiseDataBoundEvent();
                        }
                    }
                    // The selection image rule also applies to a master item widget, but only when
                    // its master flag is true.
                    if (widgetTable instanceof ItemWidget
                            && widgetTable.getTable(ID_KEY).equals(this.imageIdentifier)
                            && widget.getTable(IS_MASTER_KEY) != LuaNil.nil
                            && ((Boolean) widget.getTable(IS_MASTER_KEY)).booleanValue()
                            && (this.selectionMode == SELECTION_MODE_MULTI || this.selectionMode == SELECTION_MODE_SINGLE)) {
                        widgetTable.setTable(ItemWidget.itemValueKey, this.uncheckedImage);
                        this.imageView = ((ItemWidget) widgetTable).getImageView();
                        this.imageView.setTag(RowWidget.FALSE_VALUE);
                    }
                    // A master section widget passes the row container to every widget inside its
                    // section container.
                    if (widget instanceof SectionWidget) {
                        applyToChildren(((SectionWidget) widget).sectionContainer, container);
                    } else {
                        widget.setRowContainer(this.dataController, container);
                    }
                }
            }
        }
        // Reset only after all keys are bound.
        container.bindingInProgress = false;
    }

    /**
     * Depth first: nested containers and section containers are walked before their own widget
     * gets the row container.
     */
    private void applyToChildren(WidgetContainer container, WidgetContainer rowContainer) {
        if (container != null) {
            ArrayList allChildren = container.childWidgets;
            int cSize = container.childWidgets.size();
            for (int i = 0; i < cSize; i++) {
                LuaWidget wd = (LuaWidget) allChildren.get(i);
                if (wd instanceof WidgetContainer) {
                    applyToChildren((WidgetContainer) wd, rowContainer);
                } else if (wd instanceof SectionWidget) {
                    applyToChildren(((SectionWidget) wd).sectionContainer, rowContainer);
                }
                // Every widget visited, container or not, is linked to the row.
                wd.setRowContainer(this.dataController, rowContainer);
            }
        }
    }

    /**
     * Builds a row's background from its meta info, or from its template skin when it has none.
     * Returns null when there is no meta info in mode 0 and the template has no skin, and in any
     * mode other than 0, 1 and 2.
     */
    public RowBackground parseMetaInfo(LuaTable dataTable) {
        RowBackground rowBackground = null;
        // The lower-case key is tried first, then the camel-case one.
        Object metaInfo = dataTable.getTable("metainfo");
        if (metaInfo == LuaNil.nil) {
            metaInfo = dataTable.getTable("metaInfo");
        }
        if (metaInfo != LuaNil.nil) {
            Skin metaInfoSkin;
            // Any meta info that is not a table raises LuaError 9999.
            if (metaInfo instanceof LuaTable) {
                LuaTable metaInfoTbl = (LuaTable) metaInfo;
                // A table with no keyed part is taken as an array and its first element is used as
                // the meta info; an empty table gives the defaults.
                if (metaInfoTbl.hashSize() == 0 && metaInfoTbl.size() > 0) {
                    metaInfoTbl = (LuaTable) metaInfoTbl.getTable(new Double(1.0d));
                }
                // When the meta info is an array, its first element must itself be a table.
                // clickable defaults to true.
                rowBackground = new RowBackground();
                rowBackground.isSkinApplied = true;
                Object metaInfoIsRowSelectable = metaInfoTbl.getTable("clickable");
                if (metaInfoIsRowSelectable != LuaNil.nil) {
                    if (metaInfoIsRowSelectable instanceof String) {
                        // A string value counts as true only when it equals "true" ignoring case;
                        // for example "FALSE" gives false.
                        rowBackground.isSkinApplied = ((String) metaInfoIsRowSelectable).equalsIgnoreCase("true");
                    } else {
                        rowBackground.isSkinApplied = ((Boolean) metaInfoIsRowSelectable).booleanValue();
                    }
                }
                // A meta skin wins over the template skin; without one the template's skin is
                // used.
                Object metaInfoSkinNode = metaInfoTbl.getTable("skin");
                if (metaInfoSkinNode != LuaNil.nil) {
                    metaInfoSkin = SkinParser.parseSkin(metaInfoSkinNode);
                    rowBackground.skin = metaInfoSkin;
                } else {
                    rowBackground.skin = getTemplateSkin(dataTable);
                }
                // Modes 1 and 2 attach the image view saved by the most recent binding.
                if (this.selectionMode == SELECTION_MODE_SINGLE || this.selectionMode == SELECTION_MODE_MULTI) {
                    rowBackground.view = this.imageView;
                }
            } else {
                throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
            }
        } else {
            // Without meta info, mode 0 gets a background only when the template has a skin, while
            // modes 1 and 2 always get one.
            Skin metaInfoSkin = getTemplateSkin(dataTable);
            if (this.selectionMode == SELECTION_MODE_NONE) {
                if (metaInfoSkin != null) {
                    rowBackground = new RowBackground();
                    rowBackground.isSkinApplied = true;
                    rowBackground.skin = metaInfoSkin;
                }
            } else if (this.selectionMode == SELECTION_MODE_SINGLE || this.selectionMode == SELECTION_MODE_MULTI) {
                rowBackground = new RowBackground();
                rowBackground.isSkinApplied = true;
                rowBackground.view = this.imageView;
                rowBackground.skin = metaInfoSkin;
            }
        }
        return rowBackground;
    }

    /**
     * Returns the parsed skin of the row's own template, or of rowTemplate when the row names
     * none; null when the template has no skin.
     */
    public Skin getTemplateSkin(LuaTable dataTable) {
        WidgetContainer t = null;
        Skin rowSkin = null;
        // newRow runs buildRowWithController first, which replaces a template name in the map with
        // its widget, so the cast sees a widget on that path.
        Object template = dataTable.map.get("template");
        if (template != null) {
            t = (WidgetContainer) template;
        } else {
            t = this.rowTemplate;
        }
        Object skinNode = t.getTable(SKIN_KEY);
        if (skinNode != LuaNil.nil) {
            rowSkin = SkinParser.parseSkin(skinNode);
        }
        return rowSkin;
    }

    /**
     * Same as getTemplateSkin, but falls back to the section header template.
     */
    public Skin getDefaultSkin(LuaTable dataTable) {
        WidgetContainer t = null;
        Skin rowSkin = null;
        Object template = dataTable.map.get("template");
        if (template != null) {
            t = (WidgetContainer) template;
        } else {
            t = this.sectionHeaderTemplate;
        }
        Object skinNode = t.getTable(SKIN_KEY);
        if (skinNode != LuaNil.nil) {
            rowSkin = SkinParser.parseSkin(skinNode);
        }
        return rowSkin;
    }

    /**
     * Empties the segment: binding keys, child templates, view items, selection and sections, in
     * that order.
     */
    public void clearData(boolean keepDataSource) {
        this.bindingKeys.clear();
        // Listeners are told about the removed child templates before the list is cleared.
        notifyRowsRemoved();
        refreshItems();
        if (!(this.sections == null || this.sections.isEmpty())) {
            // The selection is cleared while the sections and their flat list still agree, since
            // clearing it makes the view count its pages again.
            clearSelection();
            // Sections are cleared in place because sectionIndexer shares this vector.
            this.sections.clear();
        }
        this.hasSections = false;
        // With no sections the rebuilt flat list is empty.
        rebuildEntries();
    }

    /**
     * In filtered mode the filter data is dropped, the new data bound in full, and the last search
     * conditions applied again to it.
     */
    public void setSegmentData(LuaTable tempData) {
        if (this.cachedData != null) {
            // clearRows nulls cachedData and dataModel first, so setDataEntries binds the full
            // data and mergeTables rebuilds the model from it.
            clearRows();
            setDataEntries(tempData);
            mergeTables(this.searchConditions, this.searchConfig);
            return;
        }
        // Outside filtered mode the data is bound as given.
        setDataEntries(tempData);
    }

    /**
     * Replaces all data: checks the widget data map, clears the segment, then binds the new list
     * as sections or as rows.
     */
    public void setDataEntries(LuaTable tempData) {
        Vector vector;
        KonyApplication.getKonyLoggerInstance().log(0, "LuaSegUI2", "Setting data at SetData()");
        // Without a widget data map no row can be bound, so this raises LuaError 9999 before
        // anything is cleared.
        if (this.dataTable == null || this.dataTable.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + toString(), 9999);
        }
        clearData(false);
        // Null clears the segment, and an empty list returns right after clearing, before the data
        // key is reset.
        if (tempData != null) {
            vector = tempData.list;
            if (vector.size() <= 0) {
                return;
            }
            this.hasSections = isSectionedData(vector, 0);
            // clearData emptied the keys, so the templates are scanned again before binding.
            if (this.bindingKeys.isEmpty()) {
                populateTemplates();
            }
            setSections(vector);
        }
        // The raw data is not kept in the base table; getTable rebuilds it from sections.
        super.setTable(dataKey, LuaNil.nil);
    }

    // Looks at the first non-empty entry: true if it holds an array part, false if it is a keyed table.
    private boolean isSectionedData(Vector vector, int index) {
        // The vector must have an element at index. For example {{}, {name="a"}} skips the empty
        // first entry and finds a keyed table, giving false, while {{"Header", {rows}}} gives
        // true.
        if (((LuaTable) vector.elementAt(index)).list.size() > 0) {
            return true;
        }
        if (((LuaTable) vector.elementAt(index)).map.size() > 0) {
            return false;
        }
        index++;
        if (index < vector.size()) {
            // Each leading empty entry adds one recursive call; when every entry is empty the
            // result is false.
            return isSectionedData(vector, index++);
        }
        return false;
    }

    public LuaWidget createClone() {
        return null;
    }

    @Override
    public LuaWidget getParent() {
        return parent;
    }

    public void setWeight() {
    }

    public int getWidth() {
        return 0;
    }

    public void setEnabled(boolean enabled) {
    }

    /**
     * The row skin setters apply skins again after setting, so existing rows repaint; the widget
     * skin setter does not.
     */
    public void setRowFocusSkin(Skin rowFocusSkin) {
        motionView.setRowFocusSkin(rowFocusSkin);
        motionView.applySkin();
    }

    public void setWidgetSkin(Skin segmentSkin) {
        motionView.setWidgetSkin(segmentSkin);
    }

    public void setRowSkin(Skin rowSkin) {
        motionView.setRowSkin(rowSkin);
        motionView.applySkin();
    }

    public void setAlternateRowSkin(Skin alternateSkin) {
        motionView.setAlternateRowSkin(alternateSkin);
        motionView.applySkin();
    }

    public void setRowPressedSkin(Skin pressedSkin) {
        motionView.setRowPressedSkin(pressedSkin);
        motionView.applySkin();
    }

    public void setSectionHeaderSkin(Skin headerSkin) {
        motionView.setSectionHeaderSkin(headerSkin);
        motionView.applySkin();
    }

    /**
     * Factories are overridable so subclasses can supply their own data controller, event handler
     * and layout helper.
     */
    public DataController createDataController() {
        return new RowDataProvider();
    }

    public RowEventHandler createRowEventHandler() {
        return new SelectionListener();
    }

    public LayoutHelper createLayoutHelper() {
        return new RootReferenceCleaner();
    }

    public LuaWidget getChildWidget(String id) {
        return null;
    }


    /**
     * Declares the script types of a few readable keys.
     */
    public Hashtable getProperties() {
        Hashtable props = new Hashtable();
        props.put(selectedItemsKey, "table");
        props.put(selectedIndexKey, "number");
        props.put(selectedIndicesKey, "table");
        props.put(SKIN_KEY, "table");
        props.put(alternateRowSkinKey, "table");
        props.put(rowFocusSkinKey, "table");
        props.put(sectionHeaderSkinKey, "table");
        props.put(contextMenuKey, "table");
        return props;
    }

    /**
     * Reads the base table directly, skipping the computed keys in getTable.
     */
    public Object getProperty(String key) {
        return super.getTable(key);
    }

    public String getID() {
        return super.getTable(ID_KEY).toString();
    }

    @Override
    public String getType() {
        return "SegmentUI2";
    }

    /**
     * Recomputes pixel padding and margins against the parent, the height and the multi selection,
     * then asks for layout before the view handles the rotation itself.
     */
    public void handleOrientationChange(int orientation) {
        if (widgetState == STATE_INACTIVE) return;
        Object pads = super.getTable(PADDING_KEY);
        if (pads != null && pads != LuaNil.nil)
            motionView.setPadding(paddingToPixels(pads, parent));
        Object margins = super.getTable(MARGIN_KEY);
        if (margins != null && margins != LuaNil.nil)
            motionView.setMargins(marginToPixels(margins, parent));

        updateHeight();
        // Send all the rows which are currently selected.
        if (selectedRowIndices != null && !selectedRowIndices.isEmpty()) {
            motionView.setSelectedRowIndices(selectedRowIndices);
        }

        // Layout is requested after all size changes so it runs once.
        requestViewLayout();

        motionView.handleOrientationChange();
    }

    @Override
    public String toString() {
        return "SegmentedUI2: " + super.getTable(ID_KEY);
    }

    /**
     * find section and row index of the row
     *
     * @param index int
     * @return {row index, section index} as int[2], or null if the index is out of range
     */

    public int[] locateRow(int index) {
        // Headers are not counted. With sections of 3 and 2 rows, index 4 becomes {1, 1}, while
        // index 5 leaves 0 after the last section and gives null.
        if (index < 0) return null;
        int sectionIndex = -1;
        int rowCount = 0;
        int target = index;
        boolean inRange = false;
        Vector rows = null;
        Section section = null;
        int size = sections.size();
        for (Iterator<Section> itr = sections.iterator();
             itr.hasNext(); ) {
            sectionIndex++;
            section = itr.next();
            rows = section.rows;
            rowCount = rows.size();
            // A target smaller than this section's count lies in it.
            if (target < rowCount) {
                inRange = true;
                break;
            }
            target -= rowCount;
            // This only ends the loop early when the index is exactly one past the last row;
            // inRange stays false either way.
            if (target == 0
                    && sectionIndex == size - 1)
                break;
        }

        if (inRange) {
            return new int[]{target, sectionIndex};
        }
        return null;
    }

    /**
     * Picks the header template for one section: its own template from the data, resolved by name
     * when needed, or the shared header template. May return null when neither exists.
     */
    public WidgetContainer buildSectionHeader(Hashtable rowData) {
        WidgetContainer template = null;
        Object templateValue = rowData.get("template");
        // The resolved widget is written back into the map so later reads see a widget instead of
        // a name.
        if (templateValue instanceof String) {
            templateValue = getCachedWidget(templateValue);
            rowData.put("template", templateValue);
        }
        if (templateValue != LuaNil.nil && templateValue != null
                && templateValue instanceof WidgetContainer) {
            template = (WidgetContainer) templateValue;
            // A per-section template is tracked as a child, given the header kind and scanned for
            // binding keys.
            if (childWidgets == null)
                childWidgets = new ArrayList();
            childWidgets.add(template);
            template.setTemplateKind(100);
            buildRowKeys(template);
        } else {
            // Headers without a usable template widget share sectionHeaderTemplate; buildRowWithController
            // falls back to rowTemplate instead.
            template = sectionHeaderTemplate;
        }
        if (template != null) {
            if (widgetDataMap != null) {
                bindEvents(template, rowData);
            }
            // The layout helper is set on every call, shared template included.
            template.setLayoutHelper(layoutHelper);
        }
        return template;
    }

    /**
     * Row counterpart of buildSectionHeader: the row's own template or rowTemplate, tracked,
     * kind-marked and scanned the same way.
     */
    public WidgetContainer buildRowWithController(Hashtable rowData) {
        WidgetContainer template = null;
        Object templateValue = rowData.get("template");
        if (templateValue instanceof String) {
            templateValue = getCachedWidget(templateValue);
            rowData.put("template", templateValue);
        }
        if (templateValue != LuaNil.nil && templateValue != null
                && templateValue instanceof WidgetContainer) {
            template = (WidgetContainer) templateValue;
            if (childWidgets == null)
                childWidgets = new ArrayList();
            childWidgets.add(template);
            template.setTemplateKind(101);
            buildRowKeys(template);
        } else {
            template = rowTemplate;
        }

        // A template backed by a registered controller gets this segment as its parent, but only
        // when it has none.
        if (template != null && template.getTable("_voltmxControllerName") != LuaNil.nil && template.getParentWidget() == null) {
            template.setParentWidget(this);
        }
        if (template != null) {
            if (widgetDataMap != null) {
                bindEvents(template, rowData);
            }
            template.setLayoutHelper(layoutHelper);
        }
        return template;
    }

    /**
     * Does nothing until resetWidgetSelections has created the map.
     */
    private void addEventKey(LuaWidget.WidgetKind widgetKind, String key) {
        if (widgetDataMap == null) return;
        // Keys gather into one set per widget kind across all rows. A new set is stored on first
        // use, and duplicate keys collapse.
        HashSet keys = widgetDataMap.get(widgetKind);
        if (keys == null)
            keys = new HashSet<>();
        // The visible key also registers the widget's own visibility key, so both names are
        // copied.
        if (key.equals(VISIBLE_KEY)) {
            keys.add(IS_VISIBLE_KEY);
        }
        keys.add(key);
        widgetDataMap.put(widgetKind, keys);
    }

    /**
     * Collects, per widget kind, the row data property keys that widgets in this template receive,
     * for setDataForWidgets to copy later.
     */
    private void bindEvents(WidgetContainer template, Hashtable rowData) {
        if (widgetDataMap == null) return;
        Hashtable widgetDataKeys = dataTable.map;
        // get keys and process them

        if (!bindingKeys.isEmpty()) {

            for (String key : bindingKeys) {
                Object widget = findWidget(template, key);
                if (widget == null || widget == LuaNil.nil)
                    continue;
                // The widget path maps to a data key, and that key picks the row's value.
                Object boundValue = widgetDataKeys.get(key);
                LuaWidget.WidgetKind widgetKind = ((LuaWidget) widget).getWidgetKind();
                if (boundValue != null)
                    boundValue = rowData.get(boundValue);
                // A table value registers each of its own keys.
                if (boundValue instanceof LuaTable) {
                    Enumeration dKeys = ((LuaTable) boundValue).map.keys();
                    String xKey = null;
                    while (dKeys.hasMoreElements()) {
                        xKey = ((String) dKeys.nextElement()).intern();
                        addEventKey(widgetKind, xKey);
                    }

                } else {
                    // A plain value, or none, registers visibility plus the widget's main
                    // property, except for containers, segments and sections. For example an
                    // unmapped label still registers visible and its text key.
                    addEventKey(widgetKind, VISIBLE_KEY);
                    if (widgetKind != LuaWidget.WidgetKind.CONTAINER
                            && widgetKind != LuaWidget.WidgetKind.SEGMENT
                            && widgetKind != LuaWidget.WidgetKind.SECTION) {
                        addEventKey(widgetKind, ((LuaWidget) widget).getPrimaryKey());
                    }
                }
            }
        } else {
            // With no keys yet, the templates are scanned and the collection retried once; if the
            // scan still finds nothing, the retry does not happen.
            populateTemplates();
            if (!bindingKeys.isEmpty()) // use recursion if binding keys not empty
                bindEvents(template, rowData);
        }

    }

    public void setSections(Vector objects) {
        applySections(objects);
    }

    private void applySections(Vector newSecs) {
        // When the data has sections, the new sections are appended (index -1). Otherwise the
        // whole set is bound. Listeners are notified of the added rows either way.
        if (hasSections)
            bindSectionAt(newSecs, -1);
        else
            bindSections(newSecs);
        // Listeners hear about every child template once the sections are bound.
        notifyRowsAdded();
    }

    private void notifyRowsAdded() {
        if (childWidgets != null && !childWidgets.isEmpty()) {
            CommonUtil.onChildrenAdded(this,
                    childWidgets);
        }
    }

    /**
     * mark is the child count before the insert; only templates added since then are announced.
     */
    private void notifyRowsAddedFrom(final int mark) {
        if (childWidgets != null && !childWidgets.isEmpty()) {
            // The tail is copied, so later changes to childWidgets do not affect what listeners
            // received.
            ArrayList<LuaWidget> addedWidgets = new ArrayList(childWidgets.subList(mark, childWidgets.size()));
            CommonUtil.onChildrenAdded(this,
                    addedWidgets);
        }
    }

    /**
     * Listeners get the removed templates before the list is emptied.
     */
    private void notifyRowsRemoved() {
        if (childWidgets != null && !childWidgets.isEmpty()) {
            CommonUtil.onChildrenRemoved(this,
                    childWidgets);
            childWidgets.clear();
        }
    }

    /**
     * Appends the rows or sections of the given table to the Segment.
     *
     * @param dataP LuaTable
     *
     * @throws LuaError if the widget data map is not set, or if the data is not in the format of the existing segment data
     */

    public void addAll2(LuaTable dataP) {
        // In filtered mode the rows go to dataModel and are filtered there.
        if (cachedData != null) {
            addAllAndSearch2(dataP);
            return;
        }
        KonyApplication.getKonyLoggerInstance().log(
                0, "LuaSegUI2", "Enter addAll()");
        if (dataTable == null || dataTable.map.size() == 0)
            throw new LuaError(widgetDataMapKey + " is not set" +
                    " for the Segment widget " + this.toString(), 9999);
        // Only the array part of the table is appended.
        Vector dList = dataP.list;
        if (dList.size() <= 0) {
            //** no data rows to append
            return;
        }

        // The keys are scanned before binding when a clear has emptied them.
        if (bindingKeys.isEmpty()) {
            populateTemplates();
        }
        // The appended data must match the existing shape, plain rows or sections, as tracked by
        // hasSections. An empty segment may switch shape, and a mismatch raises LuaError 9999.
        boolean isSectioned = isSectionedData(dList, 0);
        // Same shape: append directly.
        if ((hasSections && isSectioned)
                || (!hasSections && !isSectioned)) {
            applySections(dList);
        } else {
            // An empty segment adopts the new shape before appending.
            if (sections.size() == 0) {
                hasSections = isSectioned;
                applySections(dList);
            } else
                throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ID_KEY) + "' through addAll() is not in sync with the format of existing data", 9999);
        }
    }

    @Override
    public int countMatches(Object[] args) {
        int start = 0, end = 0, section = 0, returnVal = 0, argLen =
                args.length;
        // A start that is not a number returns 0 without removing anything.
        if (args[1] != null && args[1] != LuaNil.nil) {
            Object number = CommonUtil.convertTo(
                    args[1], 1);
            if (number == null)
                return returnVal;
            start = ((Double) number).intValue();
        }
        // An end that cannot be converted becomes -1, which later means "to the end of the
        // section".
        if (argLen >= 3) {
            if (args[2] != null && args[2] != LuaNil.nil) {
                Object number = CommonUtil.convertTo(
                        args[2], 1);
                if (number != null)
                    end = ((Double) number).intValue();
                else
                    end = -1;
            }

            if (argLen == 4
                    && args[3] != null && args[3] != LuaNil.nil) {
                Object number = CommonUtil.convertTo(
                        args[3], 1);
                if (number != null)
                    section = ((Double) number).intValue();
            }
        }
        // Filtered mode removes from dataModel with the same arguments.
        if (cachedData != null) {
            return removeRowsInRange(section, start, end, argLen);
        }
        if (sections == null) return returnVal;

        // A section outside the list falls back to the first one.
        if (section > sections.size() - 1 || section < 0) section = 0;
        Section sec = sections.elementAt(section);
        Vector rowList = sec.rows;
        int len = rowList.size();
        // For example with 10 rows and no end given, the end becomes 10.
        if (argLen < 3 || end < 0)
            end = len;
        // A start before 0, past the rows, or after the end removes nothing.
        if (start < 0 || start >= len || start > end) return returnVal;
        // An end past the rows, or on the last row, is widened to the row count: with 10 rows an
        // end of 9 becomes 10.
        if (end > len | end == len - 1)
            end = len;
        return findPosition(rowList, start, end, section);
    }

    @Override
    public void selectRow(int index) {
        KonyApplication.getKonyLoggerInstance().log(
                0, "LuaSegUI2", "Enter removeAt()");
        if (sections == null) {
            KonyApplication.getKonyLoggerInstance().log(
                    2, "LuaSegUI2", "Segment is empty");
            return;
        }
        if (index < 0) {
            KonyApplication.getKonyLoggerInstance().log(
                    2, "LuaSegUI2",
                    "Invalid index to remove at: " + index + " in segment " + super.getTable(ID_KEY));
            return;
        }

        int rowIndex = index;
        int found = 0;
        // index is reused to hold the section once the position is found.
        int[] pos = locateRow(rowIndex);
        if (pos != null) {
            found = 1;
            rowIndex = pos[0];
            index = pos[1];
        }

        if (found == 0) {
            KonyApplication.getKonyLoggerInstance().log(
                    2, "LuaSegUI2",
                    "Invalid index to remove at: " + index + " in segment " + super.getTable(ID_KEY));
            return;
        }
        // Only the located row is removed.
        Vector rows = sections.elementAt(index).rows;
        removeRange(rows, rowIndex, index);
        // A rows-only segment that loses its last row drops its implicit section, so the next
        // insert creates a fresh one.
        if (!hasSections && rows.size() == 0)
            sections.clear();
        onItemRemoved(index, rowIndex);
    }


    @Override
    public void removeTableIndex(LuaTable segData, int absoluteIndex) {
        KonyApplication.getKonyLoggerInstance().log(0, "LuaSegUI2", "Enter setDataAt()");

        if (this.sections == null || this.sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Segment is empty");
            return;
        }

        if (absoluteIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid index to set data at: " + absoluteIndex + " in segment " + super.getTable(ID_KEY));
            return;
        }

        if (this.bindingKeys.isEmpty()) {
            populateTemplates();
        }

        // An index past the last row is logged and nothing changes.
        int[] pos = locateRow(absoluteIndex);
        if (pos != null) {
            updateRowAt(segData, pos[0], pos[1]);
        } else {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid index to set data at: " + absoluteIndex + " in segment " + super.getTable(ID_KEY));
        }
    }

    /**
     * Replaces one row's data by section and row index; in filtered mode the row changes in
     * dataModel instead.
     */
    public void setRowData(LuaTable segData, int rowIndex, int sectionIndex) {

        // Filtered mode is tested before any index check; setDataAt2 runs its own checks.
        if (this.cachedData != null) {
            setDataAt2(segData, rowIndex, sectionIndex);
            return;
        }

        if (this.sections == null || this.sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Segment is empty");
            return;
        }

        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid row index to set data at: " + rowIndex + " in segment " + super.getTable(ID_KEY));
            return;
        }

        if (this.bindingKeys.isEmpty()) {
            populateTemplates();
        }

        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid section index to set data at: " + sectionIndex + " in segment " + super.getTable(ID_KEY));
            return;
        }
        // The data map check comes after the index checks, so invalid indices are only logged even
        // when the map is missing.
        if (this.dataTable == null || this.dataTable.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
        }

        // updateRowAt checks the row index against the section.
        if (sectionIndex < this.sections.size()) {
            updateRowAt(segData, rowIndex, sectionIndex);
        } else {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ID_KEY));
        }
    }

    @Override
    public void removeTableEntry(LuaTable segData, int addAt) {
        KonyApplication.getKonyLoggerInstance().log(0, "LuaSegUI2", "Enter addAt()");

        // A table with an array part holds sections or several rows and is rejected.
        if (segData.list.size() > 0) {
            throw new LuaError("While calling addDataAt() on segmentedUI2 having id '" + super.getTable(ID_KEY) + "', the data parameter should contain only rows & no section information", 9999);
        }

        if (this.dataTable == null || this.dataTable.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
        }

        if (addAt < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid index to add data at: " + addAt + " in segment " + super.getTable(ID_KEY));
            return;
        }
        if (this.bindingKeys.isEmpty()) {
            populateTemplates();
        }
        // Rows-only data needs one implicit section to receive rows; hasSections stays false to
        // mark that it came from no real section data.
        if (this.sections.size() == 0) {
            Section section = new Section();
            section.rows = new Vector();

            this.sections.add(section);
            this.hasSections = false;

        }
        Vector targetRows;
        int resolvedIndex = addAt;
        int targetSectionIdx;

        int[] pos = locateRow(addAt);
        if (pos != null) {
            targetSectionIdx = pos[1];
            targetRows = this.sections.elementAt(targetSectionIdx).rows;
            resolvedIndex = pos[0];
        } else {
            // Past the end: append to the last section.
            targetSectionIdx = this.sections.size() - 1;
            targetRows = this.sections.elementAt(targetSectionIdx).rows;
            resolvedIndex = targetRows.size();
        }

        // The row is bound before the selection shift, so the shift sees the final positions.
        bindRange(segData, targetRows, resolvedIndex, targetSectionIdx);

        // Selections at or after the new row move down by one.
        onItemInserted(targetSectionIdx, resolvedIndex);

    }

    /**
     * Inserts one row at a section and row; a row index past the end appends. With ignoreState
     * true the selection indices are not shifted, which updateRowAt and setTableRange rely on.
     */
    public void addRowAt(LuaTable segData, int rowIndex, int sectionIndex, boolean ignoreState) {
        // Filtered mode inserts into dataModel instead.
        if (this.cachedData != null) {
            addDataAt2(segData, rowIndex, sectionIndex);
            return;
        }


        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid row index to add data at: " + rowIndex + " in segment " + super.getTable(ID_KEY));
            return;
        }

        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid section index to add data at: " + sectionIndex + " in segment " + super.getTable(ID_KEY));
            return;
        }
        if (this.bindingKeys.isEmpty()) {
            populateTemplates();
        }
        if (this.sections.size() == 0) {
            Section section = new Section();
            section.rows = new Vector();
            this.sections.add(section);
            this.hasSections = false;
        }

        int resolvedIndex = rowIndex;

        if (sectionIndex < this.sections.size()) {
            Vector rows = this.sections.get(sectionIndex).rows;
            // For example a section with 4 rows and rowIndex 9 appends at 4.
            if (rowIndex >= rows.size()) {
                resolvedIndex = rows.size();
            }

            bindRange(segData, rows, resolvedIndex, sectionIndex);

            // updateRowAt removes without shifting and re-adds without shifting, so the selection
            // stays at that row position.
            if (!ignoreState) {
                onItemInserted(sectionIndex, resolvedIndex);
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ID_KEY));
        }
    }

    /**
     * Inserts the sections of segmentData.list at sectionIndex; in filtered mode they are inserted
     * into dataModel instead.
     */
    public void addSectionAt3(LuaTable segmentData, int sectionIndex, boolean ignoreState) {
        // Filtered mode is handled before the index and data map checks.
        if (this.cachedData != null) {
            addSectionAt2(segmentData, sectionIndex);
            return;
        }


        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaSegUI2", "Invalid sectionIndex: " + sectionIndex + " to add section at");
            return;
        }

        if (this.dataTable == null || this.dataTable.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);

        }

        // A segment loaded with rows only (hasSections false but sections present) holds one
        // implicit section, so adding a real section to it is rejected.
        if (!this.hasSections && this.sections.size() > 0) {
            // LuaError 9999 is raised instead.
            throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(ID_KEY) + "' is invalid if it is already set with data having no sections", 9999);
        }

        if (this.bindingKeys.isEmpty()) {
            populateTemplates();
        }
        // A segment that was empty becomes a sectioned one from here on.
        this.hasSections = true;

        // The child count before and after tells which header and row templates are new.
        int countBefore = this.childWidgets != null ? this.childWidgets.size() : 0;
        this.bindSectionAt(segmentData.list, sectionIndex);
        int countAfter = this.childWidgets != null ? this.childWidgets.size() : 0;

        if (countBefore != countAfter) {
            notifyRowsAddedFrom(countBefore);
        }
        // Runs after binding, so sections.size() already includes the new sections when the map
        // keys are shifted.
        shiftIndicesOnInsert(sectionIndex, segmentData.list.size());
    }

    /**
     * Replaces one section by removing it and adding the new one at the same index; in filtered
     * mode the model is updated instead.
     */
    public void setSectionAt2(LuaTable sectionData, int sectionIndex) {
        if (this.cachedData != null) {
            setSectionAt3(sectionData, sectionIndex);
            return;
        }

        // The index must name an existing section; a bad one is logged and ignored.
        if (sectionIndex < 0 || sectionIndex >= this.sections.size()) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaSegUI2", "Invalid sectionIndex: " + sectionIndex + " to set section at");
            return;
        }

        if (!this.hasSections && this.sections.size() > 0) {
            throw new LuaError("calling setSectionAt() on SegmentedUI2 having id '" + super.getTable(ID_KEY) + "' is invalid if it is already set with data having no sections", 9999);
        }

        if (this.bindingKeys.isEmpty()) {
            populateTemplates();
        }

        // addSectionAt3 takes a list of sections, so the single section is wrapped.
        LuaTable input = new LuaTable(1, 0);
        input.list.add(sectionData);

        // The old section is removed before the new one is added at the same index, so
        // the replacement passes through the normal add path.
        removeSection(sectionIndex, false);
        addSectionAt3(input, sectionIndex, false);
    }

    /**
     * Replaces a row's data. With no template given, or the same template, the row is rebound in
     * place; a different template means the row is removed and rebuilt at the same position.
     */
    private void updateRowAt(LuaTable rowData, int rowIndex, int sectionIndex) {


        Vector rows = this.sections.elementAt(sectionIndex).rows;
        if (rowIndex < rows.size()) {
            RowData rowEntry = (RowData) rows.elementAt(rowIndex);
            // The template may be a name or a widget; a name is resolved through the cache.
            Object templateHandle = rowData.map.get("template");
            WidgetContainer newWidget = null;
            if (templateHandle instanceof String) {
                newWidget = (WidgetContainer) getCachedWidget(templateHandle);
            } else {
                newWidget = (WidgetContainer) templateHandle;
            }

            // The properties are replaced before rebinding so bindRow reads the new data.
            if (newWidget == null || rowEntry.template == newWidget) {
                rowEntry.properties = rowData;
                Object contextData;
                // The context table changes only when the new data has one.
                if ((contextData = rowData.getTable(CONTEXT_KEY)) != LuaNil.nil && contextData instanceof LuaTable) {
                    rowEntry.contextTable = (LuaTable) contextData;
                }

                bindRow(rowEntry, rowData);

            } else {
                // Neither call shifts selection, so a selected row at this position stays
                // selected.
                removeRow(rowIndex, sectionIndex, false);
                addRowAt(rowData, rowIndex, sectionIndex, true);
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(ID_KEY));
        }
    }

    /**
     * Removes one row; shiftMapping decides whether the selection indices past it move up.
     */
    public void removeRow(int rowIndex, int sectionIndex, boolean shiftMapping) {
        if (this.cachedData != null) {
            removeRowAt(rowIndex, sectionIndex);
            return;
        }

        if (this.sections == null) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Segment is empty");
            return;
        }
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid index to remove row at: " + rowIndex + " in segment " + super.getTable(ID_KEY));
            return;
        }
        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid section index " + sectionIndex + " to remove row at: " + rowIndex + " in segment " + super.getTable(ID_KEY));
            return;
        }
        if (sectionIndex < this.sections.size()) {
            Vector rows = this.sections.elementAt(sectionIndex).rows;
            if (rowIndex < rows.size()) {

                removeRange(rows, rowIndex, sectionIndex);
                // A rows-only segment that empties drops its implicit section.
                if (!this.hasSections && rows.size() == 0) {
                    this.sections.clear();
                }

                // updateRowAt passes false because it inserts a row at the same position right
                // after.
                if (shiftMapping) {
                    onItemRemoved(sectionIndex, rowIndex);
                }

            } else {
                KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid index to remove row at: " + rowIndex + " in  section " + sectionIndex + " in segment " + super.getTable(ID_KEY));
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ID_KEY));
        }
    }

    /**
     * Drops the section at sectionIndex with its rows; selection and focus move with the later
     * sections.
     */
    public void removeSection(int sectionIndex, boolean animate) {
        if (this.cachedData != null) {
            removeSectionAt(sectionIndex);
            return;
        }
        if (this.sections == null || sectionIndex < 0 || sectionIndex >= this.sections.size()) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ID_KEY));
            return;
        }
        Vector<RowData> rows = this.sections.get(sectionIndex).rows;
        // Rows are removed from last to first so each index is still valid when it is used.
        for (int r = rows.size() - 1; r >= 0; r--) {
            removeRange(rows, r, sectionIndex);
        }
        // The shift reads the section count from before the removal.
        onSectionRemoved(sectionIndex, animate);
        this.sections.remove(sectionIndex);
        // The flat list is rebuilt once more without the section.
        rebuildEntries();
    }

    /**
     * Records a click: both index pairs point at the clicked row in every mode, and modes 1 and 2
     * also update the map.
     */
    private void applyRowState(int section, int index, boolean selected) {
        selectedSection = section;
        focusedSection = section;
        focusSubIndex = index;
        focusedItem = index;
        // Mode 0 and unknown modes keep only the pairs.
        if (selectionMode != SELECTION_MODE_SINGLE && selectionMode != SELECTION_MODE_MULTI) {
            return;
        }


        if (selectedRowIndices == null) {
            selectedRowIndices = new LinkedHashMap();
        }


        // Mode 1 holds at most one entry: the clicked row when selected, nothing after an
        // unselect.
        if (selectionMode == SELECTION_MODE_SINGLE) {
            selectedRowIndices.clear();
            if (selected) {
                selectedRowIndices.put(section, index);
            }

        } else if (selectionMode == SELECTION_MODE_MULTI) {
            // Mode 2 keeps a list per section and creates it on first use.
            ArrayList sectionSelections = (ArrayList) selectedRowIndices.get(section);
            if (sectionSelections == null) {
                sectionSelections = new ArrayList();
                selectedRowIndices.put(section, sectionSelections);
            }
            if (selected) {
                sectionSelections.add(Integer.valueOf(index));
            } else {
                // The Integer is removed by value, not by position. Adding a row that is already
                // selected adds it a second time.
                sectionSelections.remove(Integer.valueOf(index));
            }
        }
    }

    /**
     * The mode-0 pair as {section, row} Lua numbers, or null when unset.
     */
    private LuaTable getSelectedIndices() {
        if (selectedSection == -1 || focusSubIndex == -1) {
            return null;
        }

        LuaTable output = new LuaTable(2, 0);

        output.add(CommonUtil.toLuaNumber(selectedSection));
        output.add(CommonUtil.toLuaNumber(focusSubIndex));

        return output;
    }

    /**
     * The property table of the mode-0 row; it relies on the pair still being in range.
     */
    private LuaTable getSelectedRowData() {
        if (selectedSection == -1 || focusSubIndex == -1) {
            return null;
        }
        return sections.get(selectedSection).rows.get(focusSubIndex).properties;

    }

    /**
     * The first selection in the current mode, as {section, row}, or null.
     */
    private LuaTable getFirstSelectedIndices() {

        LuaTable output = null;

        if (selectionMode == SELECTION_MODE_NONE) {

            output = getSelectedIndices();

        } else if (selectionMode == SELECTION_MODE_MULTI || selectionMode == SELECTION_MODE_SINGLE) {
            if (selectedRowIndices == null || selectedRowIndices.isEmpty()) {
                return null;
            }

            int selectedSection = 0, selectedRowIndex = 0;
            ArrayList<Integer> secWiseSelections;


            if (selectionMode == SELECTION_MODE_SINGLE) {

                // Mode 1 holds at most one entry, so the first key is the selection.
                Iterator<Integer> sectionKeys = selectedRowIndices.keySet().iterator();
                if (sectionKeys.hasNext()) {
                    selectedSection = sectionKeys.next();
                    selectedRowIndex = (Integer) selectedRowIndices.get(selectedSection);
                } else {
                    return null;
                }
            } else if (selectionMode == SELECTION_MODE_MULTI) {
                secWiseSelections = null;
                Iterator<Integer> sectionKeys = selectedRowIndices.keySet().iterator();
                Integer sec = null;

                // find the first section which has selected items
                while ((secWiseSelections == null || secWiseSelections.isEmpty()) && sectionKeys.hasNext()) {
                    sec = sectionKeys.next();
                    secWiseSelections = (ArrayList) selectedRowIndices.get(sec);
                }

                // The map is not empty here, so sec holds the last section read. For example
                // {2:[5, 1], 0:[3]}, inserted in that order, gives {2, 5}: the first index in
                // insertion order, not the lowest.
                selectedSection = sec;
                if (secWiseSelections != null && !secWiseSelections.isEmpty()) {
                    selectedRowIndex = secWiseSelections.get(0);
                } else {
                    return null;
                }
            }

            output = new LuaTable(2, 0);

            output.add(CommonUtil.toLuaNumber(selectedSection));
            output.add(CommonUtil.toLuaNumber(selectedRowIndex));
        }
        return output;
    }

    /**
     * The focused pair as {section, row}, or null when unset.
     */
    private LuaTable getLastSelectedIndices() {
        if (focusedSection == -1 || focusedItem == -1) {
            return null;
        }

        LuaTable output = new LuaTable(2, 0);

        output.add(CommonUtil.toLuaNumber(focusedSection));
        output.add(CommonUtil.toLuaNumber(focusedItem));

        return output;
    }


    /**
     * Builds {{section, {rows...}}, ...} for the selectedIndices key: mode 2 from the map, mode 1
     * from its one entry and mode 0 from the mode-0 pair; null when nothing is selected.
     */
    private LuaTable buildSelectedRowsValue() {
        LuaTable value = null;
        if (this.selectionMode == SELECTION_MODE_MULTI) {
            Integer section;
            if (this.selectedRowIndices == null) return value;
            if (this.selectedRowIndices.isEmpty()) {
                return value;
            }
            Set<Integer> sectionKeys = this.selectedRowIndices.keySet();
            Iterator<Integer> iterator = sectionKeys.iterator();
            while (iterator.hasNext()) {
                section = iterator.next();
                ArrayList selectedRows = (ArrayList)this.selectedRowIndices.get(section);
                // Sections whose list has been emptied are left out; for example {0:[1, 3], 4:[]}
                // gives {{0, {1, 3}}}.
                if (selectedRows.isEmpty()) continue;
                LuaTable pair = new LuaTable(2, 0);
                pair.add(CommonUtil.toLuaNumber(section));
                pair.add(CommonUtil.toLuaArray(selectedRows));
                if (value == null) {
                    value = new LuaTable(sectionKeys.size(), 0);
                }
                value.add(pair);
            }
        } else if (this.selectionMode == SELECTION_MODE_SINGLE) {
            // Mode 1 wraps its single row in a one-row list.
            if (this.selectedRowIndices == null) return value;
            if (this.selectedRowIndices.isEmpty()) {
                return value;
            }
            Iterator<Integer> iterator = this.selectedRowIndices.keySet().iterator();
            if (!iterator.hasNext()) return value;
            Integer section = iterator.next();
            LuaTable pair = new LuaTable(2, 0);
            pair.add(CommonUtil.toLuaNumber(section));
            LuaTable rows = new LuaTable(1, 0);
            rows.add(CommonUtil.toLuaNumber((Integer)this.selectedRowIndices.get(section)));
            pair.add(rows);
            value = new LuaTable(1, 0);
            value.add(pair);
        } else if (this.selectionMode == SELECTION_MODE_NONE) {
            // Mode 0 uses the mode-0 pair, not the focused pair.
            if (this.selectedSection == -1) return value;
            if (this.focusSubIndex == -1) {
                return value;
            }
            value = new LuaTable(1, 0);
            LuaTable pair = new LuaTable(2, 0);
            pair.add(CommonUtil.toLuaNumber(this.selectedSection));
            LuaTable rows = new LuaTable(1, 0);
            rows.add(CommonUtil.toLuaNumber(this.focusSubIndex));
            pair.add(rows);
            value.add(pair);
        }
        return value;
    }

    /**
     * Same shape as buildSelectedRowsValue, but modes 0 and 1 read the focused pair.
     */
    private LuaTable buildFocusedRowValue() {
        LuaTable value = null;
        if (this.selectionMode == SELECTION_MODE_MULTI) {
            Integer section;
            if (this.selectedRowIndices == null) return value;
            if (this.selectedRowIndices.isEmpty()) {
                return value;
            }
            Set<Integer> sectionKeys = this.selectedRowIndices.keySet();
            Iterator<Integer> iterator = sectionKeys.iterator();
            while (iterator.hasNext()) {
                section = iterator.next();
                ArrayList selectedRows = (ArrayList)this.selectedRowIndices.get(section);
                if (selectedRows.isEmpty()) continue;
                LuaTable pair = new LuaTable(2, 0);
                pair.add(CommonUtil.toLuaNumber(section));
                pair.add(CommonUtil.toLuaArray(selectedRows));
                if (value == null) {
                    value = new LuaTable(sectionKeys.size(), 0);
                }
                value.add(pair);
            }
        } else {
            // Unknown modes give null.
            if (this.selectionMode != SELECTION_MODE_SINGLE && this.selectionMode != SELECTION_MODE_NONE) return value;
            if (this.focusedSection == -1) {
                return value;
            }
            if (this.focusedItem == -1) return value;
            value = new LuaTable(1, 0);
            LuaTable pair = new LuaTable(2, 0);
            pair.add(CommonUtil.toLuaNumber(this.focusedSection));
            LuaTable rows = new LuaTable(1, 0);
            rows.add(CommonUtil.toLuaNumber(this.focusedItem));
            pair.add(rows);
            value.add(pair);
        }
        return value;
    }

    /**
     * Returns the selected rows' property tables rather than their indices.
     */
    private LuaTable buildSelectedValue() {
        LuaTable value = null;
        if (this.selectionMode == SELECTION_MODE_NONE) {
            LuaTable rowData = this.getSelectedRowData();
            if (rowData == null) return value;
            value = new LuaTable(1, 0);
            value.add(rowData);
        } else if (this.selectionMode == SELECTION_MODE_MULTI) {
            // Mode 2 lists tables in map order, then list order.
            value = this.buildSelectedIndicesValue();
        } else if (this.selectionMode == SELECTION_MODE_SINGLE) {
            if (this.selectedRowIndices == null) return value;
            if (this.selectedRowIndices.isEmpty()) {
                return value;
            }
            Iterator<Integer> iterator = this.selectedRowIndices.keySet().iterator();
            if (!iterator.hasNext()) return value;
            value = new LuaTable(1, 0);
            int section = iterator.next();
            // Mode 1 reads its single map entry.
            int rowIndex = (Integer)this.selectedRowIndices.get(section);
            value.add(this.sections.get(section).rows.get(rowIndex).properties);
        }
        return value;
    }

    /**
     * Modes 0 and 1 return the focused row's properties; every other mode collects the map's rows.
     */
    private LuaTable buildFocusedValue() {
        LuaTable value = null;
        if (this.selectionMode == SELECTION_MODE_NONE || this.selectionMode == SELECTION_MODE_SINGLE) {
            if (this.focusedSection == -1) return value;
            if (this.focusedItem == -1) return value;
            LuaTable table = this.sections.get(this.focusedSection).rows.get(this.focusedItem).properties;
            value = new LuaTable(1, 0);
            value.add(table);
            return value;
        }
        // The map values must be ArrayLists, the mode-2 shape, when this is reached.
        return this.buildSelectedIndicesValue();
    }

    /**
     * Collects the property table of each selected row, section by section in map order; null when
     * no list has any rows.
     */
    private LuaTable buildSelectedIndicesValue() {
        LuaTable value = null;
        if (this.selectedRowIndices == null) return value;
        if (this.selectedRowIndices.isEmpty()) {
            return value;
        }
        Iterator<Integer> sectionKeys = this.selectedRowIndices.keySet().iterator();
        // The loop ends only by returning once the keys run out.
        do {
            if (!sectionKeys.hasNext()) {
                return value;
            }
            int sec = sectionKeys.next();
            ArrayList secRowIndices = (ArrayList)this.selectedRowIndices.get(sec);
            // Missing or empty lists are skipped without creating the result.
            if (secRowIndices == null) continue;
            int rowsLength = secRowIndices.size();
            if (rowsLength == 0) continue;
            if (value == null) {
                value = new LuaTable();
            }
            int iRow = 0;
            while (iRow < rowsLength) {
                int row = (Integer)secRowIndices.get(iRow);
                value.add(this.sections.get(sec).rows.get(row).properties);
                ++iRow;
            }
        } while (true);
    }

    /**
     * Handles the selectedRowIndices key, whose value has the shape {{section, {rows...}}, ...}.
     * Mode 2 applies all pairs, modes 0 and 1 take the first row of the first pair into the
     * focused pair, and null clears.
     */
    public void setSelectedIndex(LuaTable value) {
        if (value != null) {
            if (this.sections == null) return;
            if (this.sections.isEmpty()) {
                return;
            }
            Vector indexList = value.list;
            if (indexList.isEmpty()) {
                return;
            }
            // Mode 1 sets only the focused pair here, not the map.
            if (this.selectionMode == SELECTION_MODE_MULTI) {
                this.applySelectedRows(indexList);
            } else if (this.selectionMode == SELECTION_MODE_SINGLE || this.selectionMode == SELECTION_MODE_NONE) {
                // Only the first pair and its first row count.
                LuaTable indexPairLT = (LuaTable)indexList.get(0);
                Vector indexPair = indexPairLT.list;
                if (indexPair.isEmpty()) return;
                if (indexPair.size() < 2) {
                    return;
                }
                int section = ((Double)indexPair.get(0)).intValue();
                // Out-of-range indices are ignored silently, but the cached selectedRowIndices
                // value is still cleared below.
                if (section >= 0 && section < this.sections.size()) {
                    LuaTable rowIndexLT = (LuaTable)indexPair.get(1);
                    Vector rowIndexList = rowIndexLT.list;
                    if (!rowIndexList.isEmpty()) {
                        int rowIndex = ((Double)rowIndexList.get(0)).intValue();
                        if (rowIndex < this.sections.get(section).rows.size()) {
                            // A row is accepted only when it is below the section's row count.
                            this.focusedSection = section;
                            this.focusedItem = rowIndex;
                        }
                    }
                }
            }
        } else if (this.selectionMode == SELECTION_MODE_MULTI) {
            // null clears the map in mode 2 and the focused pair otherwise.
            this.clearAllSelections();
        } else {
            this.clearFocusedIndex();
        }
        // The early returns above skip this reset.
        super.setTable(selectedRowIndicesKey, LuaNil.nil);
    }

    /**
     * Handles the selectedIndices key, same shape as setSelectedIndex: mode 2 applies all pairs,
     * mode 1 makes the map one entry and mode 0 sets the mode-0 pair.
     */
    public void setSelectedIndices(LuaTable value) {
        if (value != null) {
            if (this.sections == null) return;
            if (this.sections.isEmpty()) {
                return;
            }
            Vector valueList = value.list;
            if (valueList.isEmpty()) {
                return;
            }
            if (this.selectionMode == SELECTION_MODE_MULTI) {
                this.applySelectedRows(valueList);
            } else if (this.selectionMode == SELECTION_MODE_SINGLE) {
                // Mode 1's map is created on first use.
                if (this.selectedRowIndices == null) {
                    this.selectedRowIndices = new LinkedHashMap();
                }
                LuaTable indexPairLT = (LuaTable)valueList.get(0);
                Vector indexPair = indexPairLT.list;
                // A pair without both indices is ignored, as in mode 0.
                if (indexPair.size() < 2) return;
                int section = ((Double)indexPair.get(0)).intValue();
                if (section >= 0 && section < this.sections.size()) {
                    LuaTable rowIndexLT = (LuaTable)indexPair.get(1);
                    Vector rowIndexList = rowIndexLT.list;
                    if (!rowIndexList.isEmpty()) {
                        int rowIndex = ((Double)rowIndexList.get(0)).intValue();
                        if (rowIndex < this.sections.get(section).rows.size()) {
                            // The old entry is replaced only when the new row is in range;
                            // otherwise the map keeps its previous selection.
                            this.selectedRowIndices.clear();
                            this.selectedRowIndices.put(section, rowIndex);
                        }
                    }
                }
            } else if (this.selectionMode == SELECTION_MODE_NONE) {
                // Mode 0 reads only the first pair and its first row.
                LuaTable indexPairLT = (LuaTable)valueList.get(0);
                Vector indexPair = indexPairLT.list;
                if (indexPair.size() < 2) return;
                int section = ((Double)indexPair.get(0)).intValue();
                if (section >= 0 && section < this.sections.size()) {
                    LuaTable rowIndexLT = (LuaTable)indexPair.get(1);
                    Vector rowIndexList = rowIndexLT.list;
                    if (!rowIndexList.isEmpty()) {
                        int rowIndex = ((Double)rowIndexList.get(0)).intValue();
                        if (rowIndex < this.sections.get(section).rows.size()) {
                            // Only the mode-0 pair changes, not the focused one.
                            this.selectedSection = section;
                            this.focusSubIndex = rowIndex;
                        }
                    }
                }
            }
        } else if (this.selectionMode == SELECTION_MODE_NONE) {
            // null clears the mode-0 pair in mode 0 and the map and list keys otherwise.
            this.clearSelectedIndex();
        } else {
            this.clearAllSelections();
        }
        // The early returns above skip this reset.
        super.setTable(selectedIndicesKey, LuaNil.nil);
    }

    /**
     * Sets mode-2 selections per section from {section, {rows}} pairs; sections not named keep
     * their current rows.
     */
    private void applySelectedRows(Vector indexPairList) {
        if (this.selectedRowIndices == null) {
            this.selectedRowIndices = new LinkedHashMap();
        }
        int len = indexPairList.size();
        int i = 0;
        while (i < len) {
            LuaTable indexPairLT = (LuaTable)indexPairList.get(i);
            Vector indexPair = indexPairLT.list;
            if (indexPair.size() >= 2) {
                int section = ((Double)indexPair.get(0)).intValue();
                LuaTable rowIndexLT = (LuaTable)indexPair.get(1);
                Vector rowIndexList = rowIndexLT.list;
                if (!rowIndexList.isEmpty() && section >= 0 && section < this.sections.size()) {
                    // A pair needs a section in range and at least one row, or it is skipped.
                    ArrayList selectedRows = (ArrayList)this.selectedRowIndices.get(section);
                    if (selectedRows == null) {
                        selectedRows = new ArrayList();
                        this.selectedRowIndices.put(section, selectedRows);
                    }
                    // The named section's list is replaced rather than extended.
                    selectedRows.clear();
                    int rowCount = rowIndexList.size();
                    ArrayList requestedRows = new ArrayList(rowCount);
                    for (int j = 0; j < rowCount; ++j) {
                        requestedRows.add(((Double)rowIndexList.get(j)).intValue());
                    }
                    // Rows at or past the section's row count are dropped, order and duplicates
                    // are kept: a 4-row section given {1, 7, 2} selects [1, 2].
                    int sectionRowsLen = this.sections.get(section).rows.size();
                    Iterator<Integer> requestedRowIterator = requestedRows.iterator();
                    while (requestedRowIterator.hasNext()) {
                        Integer requestedRow = requestedRowIterator.next();
                        if (requestedRow >= sectionRowsLen) continue;
                        selectedRows.add(requestedRow);
                    }
                }
            }
            ++i;
        }
    }

    /**
     * Handles the focusedIndex key: a flat {section, row} pair sets the mode-0 pair, and null
     * clears it.
     */
    private void setSelectedRowIndex(LuaTable value) {
        if (value != null) {
            // A pair out of range leaves the current pair unchanged.
            Vector indexPair = value.list;
            // A list without both indices is a no-op.
            if (indexPair.size() > 1) {
                int section = ((Double)indexPair.get(0)).intValue();
                int rowIndex = ((Double)indexPair.get(1)).intValue();
                if (section >= 0 && section < this.sections.size()
                        && rowIndex < this.sections.get(section).rows.size()) {
                    this.selectedSection = section;
                    this.focusSubIndex = rowIndex;
                }
            }
        } else {
            this.selectedSection = -1;
            this.focusSubIndex = -1;
        }
        // The base key is reset on every path, including out-of-range pairs.
        super.setTable(focusedIndexKey, LuaNil.nil);
    }

    /**
     * Handles the selectedRowIndex key: a flat {section, row} pair sets the focused pair, and null
     * clears it.
     */
    public void setFocusedIndex(LuaTable value) {
        if (value != null) {
            Vector indexPair = value.list;
            if (indexPair.size() > 1) {
                int section = ((Double)indexPair.get(0)).intValue();
                int rowIndex = ((Double)indexPair.get(1)).intValue();
                if (section >= 0 && section < this.sections.size()
                        && rowIndex < this.sections.get(section).rows.size()) {
                    this.focusedSection = section;
                    this.focusedItem = rowIndex;
                }
            }
        } else {
            this.focusedSection = -1;
            this.focusedItem = -1;
        }
        // The key is reset so getTable serves the field value.
        super.setTable(selectedRowIndexKey, LuaNil.nil);
    }

    /**
     * Handles the selectedIndex key, a flat {section, row} pair: mode 0 sets the mode-0 pair, mode
     * 1 replaces the single selection and mode 2 adds the row to its section.
     */
    public void setSelectedRowIndices(LuaTable value) {
        if (this.selectionMode == SELECTION_MODE_NONE) {
            this.setSelectedRowIndex(value);
        } else if (this.selectionMode == SELECTION_MODE_SINGLE) {
            // Mode 1 clears first, so an out-of-range pair leaves nothing selected.
            if (this.selectedRowIndices != null) {
                this.selectedRowIndices.clear();
            }
            if (value != null) {
                if (this.selectedRowIndices == null) {
                    this.selectedRowIndices = new LinkedHashMap();
                }
                Vector indexPair = value.list;
                if (indexPair.size() > 1) {
                    Integer section = ((Double)indexPair.get(0)).intValue();
                    Integer rowIndex = ((Double)indexPair.get(1)).intValue();
                    if (section >= 0 && section < this.sections.size()
                            && rowIndex < this.sections.get(section).rows.size()) {
                        // The one entry maps section to an Integer row.
                        this.selectedRowIndices.put(section, rowIndex);
                    }
                }
            } else {
                this.clearAllSelections();
            }
        } else if (this.selectionMode == SELECTION_MODE_MULTI) {
            // Mode 2 keeps the section's other rows and adds this one.
            if (value != null) {
                if (this.selectedRowIndices == null) {
                    this.selectedRowIndices = new LinkedHashMap();
                }
                Vector indexPair = value.list;
                if (indexPair.size() > 1) {
                    Integer section = ((Double)indexPair.get(0)).intValue();
                    Integer rowIndex = ((Double)indexPair.get(1)).intValue();
                    if (section >= 0 && section < this.sections.size()
                            && rowIndex < this.sections.get(section).rows.size()) {
                        // A section's list is created with its first row.
                        ArrayList rows = (ArrayList)this.selectedRowIndices.get(section);
                        if (rows == null) {
                            rows = new ArrayList();
                            this.selectedRowIndices.put(section, rows);
                            rows.add(rowIndex);
                        } else if (!rows.contains(rowIndex)) {
                            // A row already in the list is not added twice.
                            rows.add(rowIndex);
                        }
                    }
                }
            } else {
                this.clearAllSelections();
            }
        }
        // Reset on every path so getTable serves the field values.
        super.setTable(selectedIndexKey, LuaNil.nil);
    }

    /**
     * Clears the mode-0 pair and its base key.
     */
    private void clearSelectedIndex() {
        this.selectedSection = -1;
        this.focusSubIndex = -1;
        super.setTable(focusedIndexKey, LuaNil.nil);
    }

    /**
     * Clears the focused pair and its base key.
     */
    private void clearFocusedIndex() {
        this.focusedSection = -1;
        this.focusedItem = -1;
        super.setTable(selectedRowIndexKey, LuaNil.nil);
    }

    /**
     * Clears both pairs, the map in modes 1 and 2, and the base keys they are read through.
     */
    private void clearSelection() {
        this.clearSelectedIndex();
        this.clearAllSelections();
        this.clearFocusedIndex();
    }

    /**
     * In mode 0 the map is left as it is; the three list and index keys are reset in every mode.
     */
    private void clearAllSelections() {
        if (this.selectedRowIndices != null && !this.selectedRowIndices.isEmpty()
                && (this.selectionMode == SELECTION_MODE_SINGLE || this.selectionMode == SELECTION_MODE_MULTI)) {
            this.selectedRowIndices.clear();
        }
        super.setTable(selectedIndexKey, LuaNil.nil);
        super.setTable(selectedIndicesKey, LuaNil.nil);
        super.setTable(selectedRowIndicesKey, LuaNil.nil);
    }

    /**
     * Keeps selection on the same rows after a row is removed: the removed row is deselected and
     * later rows move up by one.
     */
    private void onItemRemoved(int sectionIndex, int rowIndex) {
        // In the same section, a pair on the removed row becomes -1 in both parts, and a later row
        // decreases by one.
        if (this.selectedSection == sectionIndex) {
            if (this.focusSubIndex == rowIndex) {
                this.focusSubIndex = -1;
                this.selectedSection = -1;
            } else if (this.focusSubIndex > rowIndex) {
                this.focusSubIndex = this.focusSubIndex - 1;
            }
        }
        if (this.focusedSection == sectionIndex) {
            if (this.focusedItem == rowIndex) {
                this.focusedItem = -1;
                this.focusedSection = -1;
            } else if (this.focusedItem > rowIndex) {
                this.focusedItem = this.focusedItem - 1;
            }
        }
        // The map is adjusted after both pairs.
        this.removeIndexFromSelection(sectionIndex, rowIndex);
    }

    /**
     * Removes a deleted row from the map and moves later rows in its section up by one.
     */
    public void removeIndexFromSelection(int sectionIndex, int rowIndex) {
        if (this.selectedRowIndices == null || this.selectedRowIndices.isEmpty()) {
            return;
        }
        // For example [1, 4, 6] after removing row 4 becomes [1, 6], then [1, 5].
        if (this.selectionMode == SELECTION_MODE_MULTI) {
            ArrayList rows = (ArrayList)this.selectedRowIndices.get(sectionIndex);
            if (rows == null) return;
            // Removal is by value, which is why the Integer is boxed first.
            rows.remove(Integer.valueOf(rowIndex));
            int rowsSize = rows.size();
            int n = 0;
            while (n < rowsSize) {
                int row = (Integer)rows.get(n);
                if (row > rowIndex) {
                    // Removing and re-adding at n replaces the value in place, keeping the list's
                    // order.
                    rows.remove(n);
                    rows.add(n, Integer.valueOf(row - 1));
                }
                ++n;
            }
        } else if (this.selectionMode == SELECTION_MODE_SINGLE) {
            Integer selectedRow = (Integer)this.selectedRowIndices.get(sectionIndex);
            if (selectedRow == null) return;
            // Both sides are unboxed, so the row numbers are compared rather than the objects.
            if (selectedRow == rowIndex) {
                this.selectedRowIndices.remove(Integer.valueOf(sectionIndex));
            } else if (selectedRow > rowIndex) {
                // A later row moves up by one; an earlier one stays.
                this.selectedRowIndices.put(sectionIndex, selectedRow - 1);
            }
        }
    }

    /**
     * Moves selection indices at or after an inserted row down by one in that section, so they
     * keep pointing at the same rows.
     */
    private void onItemInserted(int sectionIndex, int rowIndex) {
        // A pair on the insert position also moves, since the new row takes its place.
        if (this.selectedSection == sectionIndex && this.focusSubIndex >= rowIndex) {
            this.focusSubIndex = this.focusSubIndex + 1;
        }
        if (this.focusedSection == sectionIndex && this.focusedItem >= rowIndex) {
            this.focusedItem = this.focusedItem + 1;
        }
        if (this.selectedRowIndices == null || this.selectedRowIndices.isEmpty()) {
            return;
        }
        if (this.selectionMode == SELECTION_MODE_MULTI) {
            ArrayList rows = (ArrayList)this.selectedRowIndices.get(sectionIndex);
            if (rows == null) return;
            int rowsSize = rows.size();
            int n = 0;
            while (n < rowsSize) {
                int row = (Integer)rows.get(n);
                // For example [2, 5] with a row inserted at 3 becomes [2, 6].
                if (row >= rowIndex) {
                    rows.remove(n);
                    rows.add(n, Integer.valueOf(row + 1));
                }
                ++n;
            }
        } else if (this.selectionMode == SELECTION_MODE_SINGLE) {
            Integer selectedRow = (Integer)this.selectedRowIndices.get(sectionIndex);
            if (selectedRow == null) return;
            // Mode 1 moves its single row only when it is at or after the insert position.
            if (!(selectedRow >= rowIndex)) return;
            this.selectedRowIndices.put(sectionIndex, selectedRow + 1);
        }
    }

    /**
     * Subclasses return the section currently selected in the view.
     */
    public abstract Section getSelectedItem();

    /**
     * appendRows is a ready-made implementation for rows-only data.
     */
    public abstract void bindSections(Vector rows);

    /**
     * insertSections is a ready-made implementation; an index of -1 appends.
     */
    public abstract void bindSectionAt(Vector newSections, int index);

    /**
     * countMatches returns whatever this gives for the clamped range.
     */
    public abstract int findPosition(Vector<RowData> rows, int start, int end, int sectionIndex);

    /**
     * Used by every non-filtered row insert to build and place the new RowData.
     */
    public abstract void bindRange(LuaTable row, Vector<RowData> rows, int rowIndex, int sectionIndex);

    /**
     * Rebinds a row in place after its data changed: the keys of the new data are registered on
     * the row's own template, or on rowTemplate when the row has none, and its meta info is read
     * again.
     */
    public void bindRow(RowData rowData, LuaTable table) {
        // Keys are gathered from the row's own template when it has one, otherwise from
        // rowTemplate.
        bindEvents(rowData.template != null ? rowData.template : rowTemplate, table.map);
        rowData.attributes = parseMetaInfo(table);
        // Rebuilt so the flat list and the view show the new data.
        rebuildEntries();
    }

    /**
     * Called by rebuildEntries once the view is set, to redraw from the flat list.
     */
    public abstract void clearItems();

    /**
     * Called before clearItems when the data is cleared and when the view is reset.
     */
    public abstract void refreshItems();

    /**
     * Removes one row and rebuilds the flat list; removeSection calls this once per row.
     */
    public void removeRange(Vector<RowData> rows, int rowIndex, int sectionIndex) {
        rows.remove(rowIndex);
        rebuildEntries();
    }

    /**
     * bindSections for the rows form of the data: the rows go to the end of the one section, made
     * when missing.
     */
    public void appendRows(Vector rows) {
        // The one implicit section is created on first use; later calls append to it.
        if (sections.isEmpty()) {
            Section section = new Section();
            section.rows = new Vector<RowData>();
            sections.add(section);
        }
        for (Object row : rows) {
            // Each row gets its template, context table and meta info through newRow.
            sections.get(0).rows.add(newRow((LuaTable) row));
        }
        // The flat list is rebuilt once after all rows are added.
        rebuildEntries();
    }

    /**
     * bindSectionAt for the sections form of the data: each {header, {rows}} becomes a section
     * inserted at index, or appended when index is -1 or past the end. The header is a name or the
     * data of a header row.
     */
    public void insertSections(Vector newSections, int index) {
        // An index below 0 or past the end appends. at is advanced per section so a batch keeps
        // its input order: A and B inserted at 1 into [X, Y] give [X, A, B, Y].
        int at = index < 0 || index > sections.size() ? sections.size() : index;
        for (Object item : newSections) {
            Vector parts = ((LuaTable) item).list;
            // An empty entry adds no section.
            if (parts.isEmpty()) continue;
            // The header must be a table, which gets a header template, or a string name; any
            // other value fails the String cast.
            Section section = parts.get(0) instanceof LuaTable
                    ? new Section(buildSectionHeader(((LuaTable) parts.get(0)).map), (LuaTable) parts.get(0), null)
                    : new Section((String) parts.get(0), null);
            section.rows = new Vector<RowData>();
            // A section with only a header has no rows.
            for (Object row : parts.size() > 1 ? ((LuaTable) parts.get(1)).list : new Vector()) {
                section.rows.add(newRow((LuaTable) row));
            }
            // Sections are inserted into the shared vector, so the flat list sees them once
            // rebuilt.
            sections.add(at++, section);
        }
        rebuildEntries();
    }

    /** A row for the data: its template, context table and meta info. */
    public RowData newRow(LuaTable row) {
        // The template is resolved first, so the context lookup and meta info see a widget rather
        // than a name.
        WidgetContainer template = buildRowWithController(row.map);
        RowData rowData = new RowData(template, row, lookupContextTable(row.map, template));
        rowData.attributes = parseMetaInfo(row);
        return rowData;
    }

    /** Rebuilds the flat list from the sections and, once the view is set, shows it. */
    public void rebuildEntries() {
        // The flat list is always rebuilt; the view only redraws once it has been set.
        sectionIndexer.buildEntries();
        if (motionView != null) {
            clearItems();
        }
    }

    /** Whether the row is in the selection kept for modes 1 and 2. */
    public boolean isRowInSelection(int sectionIndex, int rowIndex) {
        // In mode 2 the value is a list and membership is checked; in mode 1 it is a single
        // Integer. A missing entry is null, which never equals a row.
        Object rows = selectedRowIndices == null ? null : selectedRowIndices.get(sectionIndex);
        return rows instanceof ArrayList ? ((ArrayList) rows).contains(rowIndex)
                : Integer.valueOf(rowIndex).equals(rows);
    }

    /**
     * The row's selection once clicked: in modes 1 and 2 a click selects an unselected row and
     * unselects a selected one; in mode 0 nothing is selected.
     */
    public boolean isRowSelected(int sectionIndex, int rowIndex) {
        return selectionMode != SELECTION_MODE_NONE && !isRowInSelection(sectionIndex, rowIndex);
    }

    /**
     * Moves selection indices for sections at or after an insert down by count; called after the
     * sections are inserted.
     */
    private void shiftIndicesOnInsert(int insertIndex, int count) {
        // For example a pair on section 2 with two sections inserted at 1 moves to section 4.
        if (this.selectedSection >= insertIndex) {
            this.selectedSection += count;
        }

        if (this.focusedSection >= insertIndex) {
            this.focusedSection += count;
        }

        // Without map entries or sections only the pairs move.
        if (this.selectedRowIndices == null || this.selectedRowIndices.isEmpty() || this.sections == null || this.sections.isEmpty()) {
            return;
        }

        int len;
        Integer selectedRow;
        ArrayList selectedRows;
        if (this.selectionMode == SELECTION_MODE_MULTI) {
            // Keys are moved from the highest down so none is overwritten: with 4 sections after
            // one was inserted at 1, keys 3 to 4, 2 to 3 and 1 to 2.
            for(len = this.sections.size() - 1; len >= insertIndex; --len) {
                selectedRows = (ArrayList)this.selectedRowIndices.remove(Integer.valueOf(len));
                if (selectedRows != null) {
                    this.selectedRowIndices.put(Integer.valueOf(len + count), selectedRows);
                }
            }
        } else if (this.selectionMode == SELECTION_MODE_SINGLE) {
            len = this.sections.size();

            for(int i = insertIndex; i < len; ++i) {
                selectedRow = (Integer)this.selectedRowIndices.remove(Integer.valueOf(i));
                if (selectedRow != null) {
                    this.selectedRowIndices.put(Integer.valueOf(i + count), selectedRow);
                    // Mode 1 holds at most one entry, so the loop stops at the first one found.
                    break;
                }
            }
        }
    }

    /**
     * Fixes selection indices for a removed section; removeSection runs it before the section
     * leaves the list, so the count still includes it.
     */
    private void shiftIndicesOnRemove(int removeIndex) {
        // Pairs on the removed section are cleared, and pairs after it move up by one.
        if (this.selectedSection == removeIndex) {
            this.selectedSection = -1;
            this.focusSubIndex = -1;
        } else if (this.selectedSection > removeIndex) {
            --this.selectedSection;
        }

        if (this.focusedSection == removeIndex) {
            this.focusedSection = -1;
            this.focusedItem = -1;
        } else if (this.focusedSection > removeIndex) {
            --this.focusedSection;
        }

        if (this.selectedRowIndices == null || this.selectedRowIndices.isEmpty() || this.sections == null || this.sections.isEmpty()) {
            return;
        }

        // Keys are moved in ascending order so each target key is already free: {0, 2, 3} with
        // section 2 removed becomes {0, 2}, the old 3 now 2.
        if (this.selectionMode == SELECTION_MODE_MULTI) {
            int len = this.sections.size();

            int i;
            ArrayList selectedRows;
            for(i = removeIndex; i < len; ++i) {
                if (i == removeIndex) {
                    this.selectedRowIndices.remove(Integer.valueOf(i));
                } else {
                    selectedRows = (ArrayList)this.selectedRowIndices.remove(Integer.valueOf(i));
                    if (selectedRows != null) {
                        this.selectedRowIndices.put(Integer.valueOf(i - 1), selectedRows);
                    }
                }
            }
        } else if (this.selectionMode == SELECTION_MODE_SINGLE) {
            int len = this.sections.size();

            for(int i = removeIndex; i < len; ++i) {
                if (i == removeIndex) {
                    // Finding the selection on the removed section drops it and ends the loop.
                    if (this.selectedRowIndices.remove(Integer.valueOf(removeIndex)) != null) {
                        break;
                    }
                } else {
                    Integer selectedRow = (Integer)this.selectedRowIndices.remove(Integer.valueOf(i));
                    if (selectedRow != null) {
                        this.selectedRowIndices.put(Integer.valueOf(i - 1), selectedRow);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Public so subclasses can add their own handling of a removed section.
     */
    public void onSectionRemoved(int index, boolean animate) {
        this.shiftIndicesOnRemove(index);
    }

    /**
     * Rebuilds bindingKeys from every custom section view and row container. Rows using the shared
     * rowTemplate get a null template so they are rebound, and their keys come from rowTemplate only
     * once, after installRowTemplate.
     */
    public void setRowTemplate(WidgetContainer template) {
        this.bindingKeys.clear();
        int sectionCount = this.sections != null ? this.sections.size() : 0;

        for(int i = 0; i < sectionCount; ++i) {
            Section section = this.sections.elementAt(i);
            // Only per-section header templates are scanned; sections using the shared header are
            // rescanned below.
            if (section.view != null && section.view != this.sectionHeaderTemplate) {
                this.buildRowKeys(section.view);
            }

            Vector rows = section.rows;
            int rowCount = rows.size();

            for(int j = 0; j < rowCount; ++j) {
                RowData row = (RowData)rows.elementAt(j);
                // Rows on the old shared template are set to null, so the new template applies to
                // them.
                if (row.template == this.rowTemplate) {
                    row.template = null;
                } else if (row.template != null) {
                    this.buildRowKeys(row.template);
                }
            }
        }

        // The old row template is passed as host so the new one is linked to it.
        this.installRowTemplate(template, this.rowTemplate);
        // Keys from the new shared templates come after the per-row ones.
        this.buildRowKeys(this.rowTemplate);
        if (this.sectionHeaderTemplate != null) {
            this.buildRowKeys(this.sectionHeaderTemplate);
        }
    }

    /**
     * Before data is loaded, the container only becomes the default template. Afterwards, sections
     * using the old default template are reset to null so they pick up the template from
     * installSectionHeaderTemplate.
     */
    public void setSectionHeaderTemplate(WidgetContainer container) {
        // Before section data exists the field is simply set, without marking the template's kind
        // or registering it.
        if (!this.hasSections) {
            this.sectionHeaderTemplate = container;
        } else {
            this.bindingKeys.clear();
            int sectionCount = this.sections != null ? this.sections.size() : 0;

            int i;
            Section section;
            for(i = 0; i < sectionCount; ++i) {
                section = this.sections.elementAt(i);
                if (section.view != null) {
                    // Sections on the old shared header are reset to null so the new one applies
                    // to them.
                    if (section.view == this.sectionHeaderTemplate) {
                        section.view = null;
                    } else if (section.view != null) {
                        this.buildRowKeys(section.view);
                    }
                }

                Vector rows = section.rows;
                int rowCount = rows.size();

                for(int j = 0; j < rowCount; ++j) {
                    RowData row = (RowData)rows.elementAt(j);
                    if (row.template != null && row.template != this.rowTemplate) {
                        this.buildRowKeys(row.template);
                    }
                }
            }

            // The old header template is passed as the controller to link to.
            this.installSectionHeaderTemplate(container, this.sectionHeaderTemplate);
            this.buildRowKeys(this.sectionHeaderTemplate);
            // Both shared templates are scanned last, the header first.
            this.buildRowKeys(this.rowTemplate);
        }
    }

    /**
     * A row's own context table wins over its template's; with no template there is none.
     */
    public LuaTable lookupContextTable(Hashtable rowMap, WidgetContainer template) {
        if (template == null) {
            return null;
        } else {
            Object contextTable = rowMap.get(CONTEXT_KEY);
            if (contextTable != null && contextTable instanceof LuaTable) {
                return (LuaTable)contextTable;
            } else {
                // Only a table counts; any other template value gives null.
                contextTable = template.getTable(CONTEXT_KEY);
                return contextTable != LuaNil.nil && contextTable instanceof LuaTable ? (LuaTable)contextTable : null;
            }
        }
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The touch listener is installed once the view exists.
        this.installMotionListener();
    }

    private void installMotionListener() {
        if (this.raiseListener == null) {
            // Touch events on the view are raised as this widget's touch events; the listener is
            // made once and kept.
            this.raiseListener = new MotionEventListener() {
                @Override
                public void onMotionEvent(MotionEvent event) {
                    SegmentedWidget.this.raiseTouchEvent(event);
                }
            };
            this.motionView.setRaiseMotionEventListener(this.raiseListener);
        }

    }

    /**
     * Children of this widget are not passed up to its parent.
     */
    public boolean canPropagateChildrenToParent() {
        return false;
    }

    public abstract ArrayList<LuaWidget> getChildWidgets();

    @Override
    public void putPair(Object dataSource, Object layoutInfo) {
    }

    @Override
    public LuaTable mergeTables(LuaTable searchConditions, LuaTable searchConfig) {
        this.searchConditions = searchConditions;
        this.searchConfig = searchConfig;
        this.cachedData = null;
        // The old matches are cleared before the new ones are collected.
        this.layoutTable.list.clear();
        // The model is built from the bound sections only once and kept until clearRows, so each
        // new filter runs against the full data, not the previous matches.
        if (this.dataModel == null) {
            this.dataModel = this.buildRowData();
        }

        // The model's shape decides whether positions are gathered per section or over one row
        // list.
        boolean hasSectionData = this.isSectionedData(this.dataModel.list, 0);
        if (hasSectionData) {
            this.collectSectionRows(searchConditions.list, this.dataModel.list, this.layoutTable, 0);
        } else {
            this.collectMatchingRows(searchConditions.list, this.dataModel.list, 0.0D, 0.0D, this.layoutTable);
        }

        this.buildSections();
        // The live match table is returned; later edits change it in place.
        return this.layoutTable;
    }

    @Override
    public LuaTable copyRows() {
        return this.layoutTable;
    }

    @Override
    public void clearRows() {
        // cachedData is nulled first, so the setSegmentData call below binds the full model
        // directly instead of filtering it again.
        if (this.cachedData != null) {
            this.cachedData = null;
            this.setTableField(this.dataModel, null);
        }

        // The model is dropped so the next mergeTables rebuilds it from whatever is bound then.
        this.dataModel = null;
    }

    @Override
    public void addRows(Vector<WidgetContainer> headerTemplates) {
    }

    @Override
    public void setRows(Vector<WidgetContainer> footerTemplates) {
    }

    @Override
    public LuaTable getRowsTable() {
        return null;
    }

    @Override
    public LuaTable getSectionsTable() {
        return null;
    }

    @Override
    public void updateRows(Object[] values) {
    }

    @Override
    public void refreshRows(Object[] values) {
    }

    /**
     * Appends through addAll2, including in filtered mode.
     */
    @Override
    public void setTableValue(LuaTable data, Object options) {
        addAll2(data);
    }

    /**
     * Adds a row without shifting selection indices.
     */
    @Override
    public void setTableRange(LuaTable rowData, int rowIndex, int sectionIndex, Object options) {
        addRowAt(rowData, rowIndex, sectionIndex, true);
    }

    /**
     * Adds sections without shifting the pairs' rows; addSectionAt3 still shifts section indices.
     */
    @Override
    public void setIndexedValue(LuaTable sectionsData, int sectionIndex,
            Object options) {
        addSectionAt3(sectionsData, sectionIndex, true);
    }

    /**
     * Ends any filter, which binds the full data, then clears everything.
     */
    @Override
    public void setSelection(Object options) {
        if (cachedData != null) {
            clearRows();
        }
        clearData(true);
    }

    /**
     * Removes a row and shifts the selection indices past it.
     */
    @Override
    public void setCell(int rowIndex, int sectionIndex, Object options) {
        removeRow(rowIndex, sectionIndex, true);
    }

    /**
     * Removes a section and its rows.
     */
    @Override
    public void setRowData(int sectionIndex, Object options) {
        removeSection(sectionIndex, true);
    }

    /**
     * Replaces one row's data.
     */
    @Override
    public void fillTableRange(LuaTable rowData, int rowIndex, int sectionIndex, Object options) {
        setRowData(rowData, rowIndex, sectionIndex);
    }

    /**
     * Replaces one section.
     */
    @Override
    public void insertTableValue(LuaTable sectionData, int sectionIndex, Object options) {
        setSectionAt2(sectionData, sectionIndex);
    }

    /**
     * Replaces all data through setSegmentData.
     */
    @Override
    public void setTableField(LuaTable data, Object options) {
        setSegmentData(data);
    }

    @Override
    public void sortRows(Object[] values) {
    }

    /**
     * Binds only the matched rows of dataModel, as listed in layoutTable, unless the config sets
     * updateSegment to false.
     */
    private void buildSections() {
        boolean hasSectionData = this.isSectionedData(this.dataModel.list, 0);
        // A missing or non-boolean updateSegment still means update; only an explicit false skips
        // it.
        Object updateFlag = CommonUtil.toBoolean(this.searchConfig.getTable("updateSegment"));
        boolean updateNeeded = updateFlag != null && !(Boolean)updateFlag ? false : true;
        if (updateNeeded) {
            int rowCount;
            if (hasSectionData) {
                updateFlag = CommonUtil.toBoolean(this.searchConfig.getTable("showSectionHeaderFooter"));
                boolean showSectionHeaderFooter = true;
                if (updateFlag != null && !(Boolean)updateFlag) {
                    showSectionHeaderFooter = false;
                }

                // showSectionHeaderFooter false flattens the matches into one header-less list.
                this.cachedData = this.groupSections(this.layoutTable.toString(), showSectionHeaderFooter);
            } else {
                // Membership is tested against the table's string form: row 5 is looked up as
                // "0.0, 5.0".
                String selections = this.layoutTable.toString();
                rowCount = this.dataModel.size();
                this.cachedData = new LuaTable(0, 0);
                double sectionIndex = 0.0D;
                int entryIndex = 0;

                // The counter is a double so its text, such as 5.0, matches how the stored entries
                // print.
                for(double rowIndex = 0.0D; rowIndex < (double)rowCount; ++rowIndex) {
                    if (selections.contains(sectionIndex + ", " + rowIndex)) {
                        int indexInSection = this.cachedData.list.size();
                        // sourcePositions maps a displayed position to its source position. In flat
                        // data entryIndex and sectionIndex stay 0, so source row 5 shown third
                        // gives "0 2" -> "0 5".
                        this.sourcePositions.put(entryIndex + " " + indexInSection, (int)sectionIndex + " " + (int)rowIndex);
                        LuaTable row = (LuaTable)this.dataModel.list.elementAt((int)rowIndex);
                        this.cachedData.add(row);
                    }
                }
            }

            if (this.cachedData != null) {
                // The matches replace the bound data while cachedData stays set, so edits keep
                // going to the filtered methods; no matches leaves the segment empty.
                this.setDataEntries(this.cachedData);
            }
        }

    }

    /**
     * Each section is a {header, rows} pair; its rows sit at element 1 and are recorded as section
     * i plus offset.
     */
    private void collectSectionRows(Vector conditions, Vector sections, LuaTable targetTable, int offset) {
        int sectionCount = sections.size();

        for(int i = 0; i < sectionCount; ++i) {
            LuaTable section = (LuaTable)sections.elementAt(i);
            // Every section must have its rows table at element 1.
            Vector rows = ((LuaTable)section.list.elementAt(1)).list;
            this.collectMatchingRows(conditions, rows, i + offset, 0.0D, targetTable);
        }

    }

    /**
     * Appends {sectionIndex, i + rowOffset} for each row that passes the conditions.
     */
    private void collectMatchingRows(Vector conditions, Vector rows, double sectionIndex, double rowOffset, LuaTable targetTable) {
        int rowCount = rows.size();

        for(int i = 0; i < rowCount; ++i) {
            LuaTable row = (LuaTable)rows.elementAt(i);
            if (this.evaluateCondition(conditions, row.map)) {
                LuaTable pos = new LuaTable();
                pos.add(sectionIndex);
                // rowOffset lets a lone inserted row be recorded at its real index: one row at
                // offset 4 gives {section, 4.0}.
                pos.add(i + rowOffset);
                targetTable.add(pos);
            }
        }

    }

    /**
     * Builds the filtered data from the matches and records where each shown row came from.
     */
    private LuaTable groupSections(String selections, boolean showSectionHeaderFooter) {
        int sectionCount = this.dataModel.size();
        LuaTable resultTable = new LuaTable(sectionCount, 0);

        // Only sections with at least one match appear, renumbered in order: with matches in
        // sections 0 and 2, section 2's rows show as section 1.
        for(int i = 0; i < sectionCount; ++i) {
            LuaTable section = (LuaTable)this.dataModel.list.elementAt(i);
            LuaTable groupedRowsContainer = null;
            Vector rows = ((LuaTable)section.list.elementAt(1)).list;
            int rowCount = rows.size();
            LuaTable filteredRows = new LuaTable(0, 0);

            for(int j = 0; j < rowCount; ++j) {
                // The entries print as doubles and are matched whole, such as "{1.0, 2.0}", which
                // "{11.0, 2.0}" does not contain.
                if (selections.contains("{" + (double)i + ", " + (double)j + "}")) {
                    LuaTable rowData = (LuaTable)rows.elementAt(j);
                    int sectionIndex;
                    int rowIndex;
                    // With headers, the header is copied once and the matched rows are collected
                    // under it.
                    if (showSectionHeaderFooter) {
                        if (groupedRowsContainer == null) {
                            groupedRowsContainer = new LuaTable(2, 0);
                            groupedRowsContainer.add(section.list.elementAt(0));
                        }

                        sectionIndex = resultTable.list.size();
                        rowIndex = filteredRows.list.size();
                        filteredRows.add(rowData);
                    } else {
                        // Without headers, every match joins one flat list and its row number is
                        // its place in that list.
                        rowIndex = resultTable.list.size();
                        sectionIndex = 0;
                        resultTable.add(rowData);
                    }

                    // For example source row {2, 4} shown as the first row of display section 1
                    // records "1 0" -> "2 4".
                    this.sourcePositions.put(sectionIndex + " " + rowIndex, (int)i + " " + j);
                }
            }

            // The section is added only after its rows, and only when something matched.
            if (showSectionHeaderFooter && groupedRowsContainer != null) {
                groupedRowsContainer.add(filteredRows);
                resultTable.add(groupedRowsContainer);
            }
        }

        return resultTable;
    }

    /**
     * True when the table has an array part.
     */
    public boolean hasListEntries(LuaTable data) {
        return data.list.size() > 0;
    }

    public boolean hasMapEntries(LuaTable data) {
        return data.map.size() > 0;
    }

    // Even entries are conditions, odd entries are operators; an operator of 0 switches to AND.
    public boolean evaluateCondition(Vector filterList, Hashtable matchRow) {
        // An empty list gives false.
        boolean result = false;
        int tableCount = filterList.size();
        // Tables are read left to right with no precedence: {A, 1, B, 0, C} gives (A or B) and C,
        // since an operator of 0 switches to AND for every later step.
        if(tableCount > 1) {
            boolean pendingOperator = false;
            boolean orMode = true;

            for(int i = 0; i < tableCount; ++i) {
                // A nested list is evaluated recursively, a keyed table is a search, and anything
                // else counts as false.
                if(i % 2 == 0) {
                    boolean currResult = false;
                    Object filter = filterList.get(i);
                    if(filter instanceof LuaTable) {
                        LuaTable nestedTable = (LuaTable)filter;
                        if(this.hasListEntries(nestedTable)) {
                            currResult = this.evaluateCondition(nestedTable.list, matchRow);
                        } else if(this.hasMapEntries(nestedTable)) {
                            currResult = this.search(nestedTable.map, matchRow);
                        }
                    }

                    if(pendingOperator) {
                        pendingOperator = false;
                        if(!orMode) {
                            result = result && currResult;
                        } else {
                            result = result || currResult;
                        }
                    } else {
                        // The first condition sets the result; later ones combine with it.
                        result = currResult;
                    }
                } else {
                    // A trailing operator with no condition after it changes nothing.
                    pendingOperator = true;
                    Object op = filterList.get(i);
                    // Any other operator value keeps the current mode.
                    if(op instanceof Double && ((Double)op).intValue() == 0) {
                        orMode = false;
                    }
                }
            }
        } else if(tableCount == 1) {
            // A single condition is evaluated the same way, without an operator.
            Object singleFilter = filterList.get(0);
            if(singleFilter instanceof LuaTable) {
                LuaTable singleTable = (LuaTable)singleFilter;
                if(this.hasListEntries(singleTable)) {
                    result = this.evaluateCondition(singleTable.list, matchRow);
                } else if(this.hasMapEntries(singleTable)) {
                    result = this.search(singleTable.map, matchRow);
                }
            }
        }

        return result;
    }

    /**
     * Reads the search options from one keyed condition and tests the row with them.
     */
    public boolean search(Hashtable params, Hashtable rowMap) {
        boolean searchResult = false;

        //read the search options from params and then call searchWidgets
        LuaTable searchableWidgets = null;
        Object obj = params.get("searchableWidgets");
        if(obj instanceof LuaTable)
            searchableWidgets = (LuaTable)obj;

        boolean caseSensitive = true;
        // Case-sensitive unless caseSensitive is given as false.
        obj = CommonUtil.toBoolean(params.get("caseSensitive"));
        if(obj != null)
            caseSensitive = (Boolean)obj;


        // Type 0, or any type not listed in matchesText, is a substring match.
        int searchType = 0;
        obj = params.get("searchType");
        if(obj instanceof Double)
            searchType = ((Double) obj).intValue();


        // The text may be a string, or a date table for calendars.
        searchResult =  searchWidgets(searchableWidgets, rowMap, params.get("textToSearch"), searchType,  caseSensitive);

        return searchResult;
    }

private boolean searchWidgets(LuaTable searchableWidgets, Hashtable rowMap, Object textToSearch, int searchType, boolean caseSensitive) {
        boolean searchResult = false;
        // A row's own template is used when given, by name or widget; otherwise rowTemplate.
        Object templateObj = rowMap.get("template");

        if (templateObj instanceof String) {
            templateObj = getCachedWidget(templateObj);
        }
        WidgetContainer templateWidget = null;
        // Naming the shared rowTemplate itself also falls back to rowTemplate.
        if (templateObj != LuaNil.nil && templateObj != null &&
                templateObj instanceof WidgetContainer && templateObj != rowTemplate) {
            templateWidget = (WidgetContainer) templateObj;
        } else {
            templateWidget = rowTemplate;
        }

        // The loop body runs once and ends at the final break.
        while (true) {
            Iterator widgetIds = null;
            // Explicit searchableWidgets names take priority. When none are given, every widget id
            // in the template is searched, and the order comes from collectWidgetIds.
            if (searchableWidgets != null && searchableWidgets.list.size() > 0) {
                widgetIds = searchableWidgets.list.iterator();
            } else {
                LinkedHashSet set = new LinkedHashSet();
                collectWidgetIds(templateWidget, set);
                widgetIds = set.iterator();
            }
            // Only widget ids mapped to a string data key are searched.
            Hashtable fullTableMap = dataTable.map;

            while (widgetIds.hasNext()) {
                String widgetId = (String) widgetIds.next();
                if (widgetId instanceof String) {
                    // The data key maps the widget to its value in the row.
                    Object field = fullTableMap.get(widgetId);
                    if (field instanceof String) {
                        LuaWidget luaWidget = templateWidget.getChildWidget(widgetId);
                        //In case the template doesn't have any field name match with searchableWidgets widget names
                        if(luaWidget == null)
                        {
                        	continue;
                        }

                        // A string searches text widgets and a table searches calendars; any other
                        // type finds nothing.
                        if (textToSearch instanceof String) {
                            searchResult = searchTextWidget(luaWidget, rowMap, field, (String) textToSearch, searchType, caseSensitive);
                        } else if (textToSearch instanceof LuaTable) {
                            searchResult = searchDateWidget(luaWidget, rowMap, field, (LuaTable) textToSearch, searchType);
                        }
                        // The first matching widget ends the search with true.
                        if (searchResult) {
                            break;
                        }
                    }
                }
            }
            break;
        }
        return searchResult;
    }

    /**
     * Depth first: children's ids come before their container's, and the root's id comes last.
     */
    private void collectWidgetIds(WidgetContainer root, LinkedHashSet<String> keys) {
        ArrayList<LuaWidget> children = root.childWidgets;

        int childrenSize = root.childWidgets.size();

        for (int i = 0; i < childrenSize; ++i) {
            LuaWidget child = children.get(i);
            if (child instanceof WidgetContainer) {
                collectWidgetIds((WidgetContainer) child, keys);
            }
            // Row bindings are cleared while walking, as buildRowKeys does.
            child.clearRowBinding();
            keys.add((child.getTable(ID_KEY)).toString());
        }
        keys.add((root.getTable(ID_KEY)).toString());
    }

    /**
     * Types 6 to 10 count as comparisons for date search; type 11 and the rest do not.
     */
    private boolean isComparisonSearchType(final int searchType) {
        boolean status = false;
        switch (searchType) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10: {
                status = true;
            }
            break;
        }
        return status;
    }

    /**
     * Only labels, buttons, text boxes and text areas are searched.
     */
    private boolean searchTextWidget(LuaWidget widget, Hashtable rowMap, Object valueKey, String searchText, int searchType, boolean caseSensitive) {
        boolean searchResult = false;
        if (!isSearchableWidget(widget)) {
            return false;
        }
        String val = null;
        // The value is a string, or a table whose main property is a string; anything else never
        // matches.
        Object obj = rowMap.get(valueKey);
        if (obj instanceof String) {
            val = (String) obj;
        } else if (obj instanceof LuaTable) {
            obj = ((LuaTable) obj).getTable(widget.getPrimaryKey());
            if (obj instanceof String) {
                val = (String) obj;
            }
        }
        if (val != null) {
            // Case-insensitive search lowers both sides before comparing.
            if (caseSensitive) {
                searchResult = matchesText(searchText, val, searchType);
            } else {
                searchResult = matchesText(searchText.toLowerCase(), val.toLowerCase(), searchType);
            }
        }

        return searchResult;
    }

    /**
     * Compares a calendar row's date with the searched date through matchesText's numeric
     * comparisons.
     */
    private boolean searchDateWidget(LuaWidget widget, Hashtable rowMap, Object valueKey, LuaTable searchDate, int searchType) {
        boolean searchResult = false;

        // An empty date table or a type outside 6 to 10 finds nothing.
        if (searchDate.size() == 0 || !isComparisonSearchType(searchType)) {
            return searchResult;
        }

        // Only calendar widgets can match a date.
        if (widget != null && widget.getType().intern() == "Calendar") {
            CalendarWidget calendarWidget = (CalendarWidget) widget;
            // parseDate returns {day, month, year} in that order, as the set calls below read it,
            // or null for an invalid date.
            int[] keyDate = calendarWidget.parseDate(searchDate);
            if (keyDate != null) {
                int[] rowDate = null;
                Object obj = rowMap.get(valueKey);
                if (obj instanceof LuaTable) {
                    LuaTable data = (LuaTable) obj;
                    // The value itself is tried as a date first, then its main property.
                    rowDate = calendarWidget.parseDate(data);
                    if (rowDate == null) {
                         obj = data.getTable(widget.getPrimaryKey());
                        if (obj instanceof LuaTable) {
                            rowDate = calendarWidget.parseDate((LuaTable)obj);
                        }
                    }
                    if (rowDate != null) {
                        // One Calendar instance keeps the same time of day for both dates, so the
                        // difference comes only from the dates.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(rowDate[2], rowDate[1], rowDate[0]);
                        long rowMillis  = calendar.getTimeInMillis();

                        // The row's time is read before the calendar is reused for the searched
                        // date.
                        calendar.set(keyDate[2], keyDate[1], keyDate[0]);
                        long keyMillis = calendar.getTimeInMillis();

                        // The searched date goes first, so type 6 matches rows dated after it.
                        searchResult = matchesText(keyMillis + "", rowMillis + "", searchType);
                    }
                }
            }
        }
        return searchResult;
    }

    private boolean isSearchableWidget(LuaWidget widget) {
        if (widget != null) {
            String type = widget.getType().intern();
            if (type == "Label") {
                return true;
            }
            if (type == "Button") {
                return true;
            }
            if (type == "TextBox2") {
                return true;
            }
            if (type == "TextArea2") {
                return true;
            }
        }
        return false;
    }

    // Search types: 1 starts with, 2 ends with, 3 does not contain, 4 does not start with,
    // 5 does not end with, 6 to 11 numeric >, >=, <, <=, ==, !=; anything else is a substring match.
    private boolean matchesText(String searchKey, String field, int searchType) {
        // searchKey is the searched value and field the row's value; numeric types compare the
        // row's value against the searched one, so type 6 is true when the row's number is larger.
        switch (searchType) {
            case 1: {
                if (field.startsWith(searchKey)) {
                    return true;
                }
            }
            // Types 1 to 5 return directly and never fall through to the substring match.
            return false;

            case 2: {
                if (field.endsWith(searchKey)) {
                    return true;
                }
            }
            return false;

            case 3: {
                if (!field.contains(searchKey)) {
                    return true;
                }
            }
            return false;

            case 4: {
                if (!field.startsWith(searchKey)) {
                    return true;
                }
            }
            return false;

            case 5: {
                if (!field.endsWith(searchKey)) {
                    return true;
                }
            }
            return false;

            case 6: {
                // For example type 6 with searchKey "10" and field "12" is true; with field "abc"
                // it falls through to the substring match.
                if (CommonUtil.isNumeric(searchKey) && CommonUtil.isNumeric(field)) {
                    if (Double.parseDouble(field) > Double.parseDouble(searchKey)) {
                        return true;
                    }
                    return false;
                }
            }
            break;

            case 7: {
                if (CommonUtil.isNumeric(searchKey) && CommonUtil.isNumeric(field)) {
                    if (Double.parseDouble(field) >= Double.parseDouble(searchKey)) {
                        return true;
                    }
                    return false;
                }
            }
            break;

            case 8: {
                if (CommonUtil.isNumeric(searchKey) && CommonUtil.isNumeric(field)) {
                    if (Double.parseDouble(field) < Double.parseDouble(searchKey)) {
                        return true;
                    }
                    return false;
                }
            }
            break;

            case 9: {
                if (CommonUtil.isNumeric(searchKey) && CommonUtil.isNumeric(field)) {
                    if (Double.parseDouble(field) <= Double.parseDouble(searchKey)) {
                        return true;
                    }
                    return false;
                }
            }
            break;

            case 10: {
                if (CommonUtil.isNumeric(searchKey) && CommonUtil.isNumeric(field)) {
                    if (Double.parseDouble(field) == Double.parseDouble(searchKey)) {
                        return true;
                    }
                    return false;
                }
            }
            break;

            case 11: {
                if (CommonUtil.isNumeric(searchKey) && CommonUtil.isNumeric(field)) {
                    if (Double.parseDouble(field) != Double.parseDouble(searchKey)) {
                        return true;
                    }
                    return false;
                }
            }
            break;

            default:
                break;
        }
        // numeric comparisons on non-numeric text, and unknown types, fall back to a substring match
        return field.contains(searchKey);
    }

/**
 * Filtered counterpart of addAll2: appends to dataModel, matches only the new data and rebinds
 * when the matches change.
 */
public void addAllAndSearch2(LuaTable data) {

        KonyApplication.getKonyLoggerInstance().log(0, "LuaSegUI2", "Enter addAllAndSearch()");
        Vector newData = data.list;

        // An empty list changes nothing.
        if (newData.size() == 0) {
            return;
        }

        if (bindingKeys.isEmpty()) {
            populateTemplates();
        }

        // The format of data coming in cannot be changed at this point! E.g. data coming in can be one level array or two level array (sectioned)
        // The internal array is always two level and is the format in which data is  - {[sectionheader], [sectiondata]
        if (isSectionedData(dataModel.list, 0) != isSectionedData(newData, 0)) {
            // Both the model and the new data must have the same shape, sectioned or flat.
            throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ID_KEY)
                    + "' through addAll() is not in sync with the format of existing data", 9999);
        }

        // Case section data
        if (isSectionedData(dataModel.list, 0)) {
            // New sections are appended after the old ones, so the old count is the offset used to
            // number their matches.
            Vector modelData = dataModel.list;
            int dataSize = dataModel.list.size();
            int modelDataSize = modelData.size();

            //If insertion index is more than the section model data size, then add them as new sections to modelData
            if (modelDataSize <= dataSize) {
                // For example a model of 3 sections gives the new sections indices 3 and 4.
                dataSize = modelData.size();
                modelData.addAll(newData);
            } else {
                modelData.addAll(dataSize, newData);
            }

            // The text before and after is compared so a batch with no matches skips rebinding.
            String oldLayoutTableString = layoutTable.toString();
            collectSectionRows(searchConditions.list, newData, layoutTable, dataSize);
            if(!oldLayoutTableString.equals(layoutTable.toString())){
                buildSections();
            }
        } else {
            // New flat rows are numbered from the old row count: with 10 rows the new ones start
            // at {0, 10}.
            int index = dataModel.list.size();
            dataModel.list.addAll(newData);
            String oldLayoutTableString = layoutTable.toString();
            collectMatchingRows(searchConditions.list, newData, 0, index, layoutTable);
            if(!oldLayoutTableString.equals(layoutTable.toString())){
                buildSections();
            }
        }
    }

    /**
     * Filtered counterpart of addRowAt: inserts into dataModel and fixes the match list.
     */
    private void addDataAt2(LuaTable data, int rowIndex, int sectionIndex) {
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid row index to add data at: "+rowIndex+" in segment "+super.getTable(ID_KEY));
            return;
        }
        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid section index to add data at: "+sectionIndex+" in segment "+super.getTable(ID_KEY));
            return;
        }

        if (bindingKeys.isEmpty()) {
            populateTemplates();
        }

        // Sectioned models insert into the section's row list; flat models accept only section 0.
        if (isSectionedData(dataModel.list, 0)) {
            if (dataModel.list.size() <= sectionIndex) {
                KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid section index "+ sectionIndex+ " in segment "+super.getTable(ID_KEY));
                return;
            }

            Vector rows = ((LuaTable) ((LuaTable) dataModel.list.get(sectionIndex)).list.get(1)).list;
            // A row index past the end appends and is changed to the real position.
            if (rows.size() <= rowIndex) {
                rowIndex = rows.size();
                rows.add(data);
            } else {
                rows.add(rowIndex, data);
            }
            // The row is in the model before the match list shifts.
            insertRowIntoSection(rows, data, sectionIndex, rowIndex);
        } else if (sectionIndex == 0) {
            // Flat models clamp the same way.
            if (dataModel.list.size() <= rowIndex) {
                rowIndex = dataModel.list.size();
                dataModel.list.add(data);
            } else {
                dataModel.list.add(rowIndex, data);
            }
            insertRowIntoFlatList(data, sectionIndex, rowIndex);
        } else {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid section index "+ sectionIndex+ " in segment "+super.getTable(ID_KEY));
            return;
        }
    }

    /**
     * Moves matches at or after the new row down by one and adds the new row's match in order.
     */
    private void insertRowIntoSection(Vector rows, LuaTable data, int sectionIndex, int rowIndex) {
        int size = rows.size();
        Vector incomingData = new Vector();
        incomingData.add(data);
        LuaTable matchedRow;
        LuaTable row;

        // rows already contains the new row, so size counts it.
        int layoutSize = this.layoutTable.list.size();
        int shiftedIndex = -1;
        for (int i = 0; i < layoutSize; ++i) {
            row = (LuaTable) this.layoutTable.list.elementAt(i);
            int section = (int) (double) (Double) row.list.elementAt(0);
            int rowValue = (int) (double) (Double) row.list.elementAt(1);
            // For example matches {0, 1} and {0, 4} with a row inserted at 2 become {0, 1} and {0,
            // 5}.
            if (section == sectionIndex && rowValue >= rowIndex && rowValue <= size) {
                if (shiftedIndex == -1) {
                    shiftedIndex = i;
                }
                // The first moved entry's position is where a new match goes, keeping display
                // order.
                row.list.set(1, (double) (rowValue + 1));
            }
        }

        matchedRow = new LuaTable();
        // The new row is matched at its real index through the offset.
        collectMatchingRows(searchConditions.list, incomingData, sectionIndex, rowIndex, matchedRow);
        if (matchedRow.size() > 0) {
            row = (LuaTable) matchedRow.list.elementAt(0);
            // With nothing moved, the match goes at the end.
            if (shiftedIndex != -1) {
                this.layoutTable.list.add(shiftedIndex, row);
            } else {
                this.layoutTable.list.add(row);
            }
            buildSections();
        }
    }

    /**
     * Flat form of insertRowIntoSection: every entry is in section 0, so only rows are compared.
     */
    private void insertRowIntoFlatList(LuaTable data, int sectionIndex, int rowIndex) {
        int size = dataModel.list.size();
        Vector incomingData = new Vector();
        incomingData.add(data);
        int layoutSize = this.layoutTable.list.size();
        int shiftedIndex = -1;
        for (int i = 0; i < layoutSize; ++i) {
            LuaTable row = (LuaTable) this.layoutTable.list.elementAt(i);
            int rowValue = (int) (double) (Double) row.list.elementAt(1);
            // size is the model's size after the insert.
            if (rowValue >= rowIndex && rowValue <= size) {
                if (shiftedIndex == -1) {
                    shiftedIndex = i;
                }
                row.list.set(1, (double) (rowValue + 1));
            }
        }

        LuaTable matchedRow = new LuaTable();
        collectMatchingRows(searchConditions.list, incomingData, sectionIndex, rowIndex, matchedRow);
        if (matchedRow.size() > 0) {
            LuaTable row = (LuaTable) matchedRow.list.elementAt(0);
            if (shiftedIndex != -1) {
                layoutTable.list.add(shiftedIndex, row);
            } else {
                layoutTable.list.add(row);
            }
            buildSections();
        }
    }

    /**
     * Filtered counterpart of addSectionAt3: inserts whole sections into dataModel and fixes the
     * match list.
     */
    private void addSectionAt2(LuaTable newSection, int sectionIndex) {
        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaSegUI2", "Invalid sectionIndex: "+sectionIndex+" to add section at");
            return;
        }

        if (bindingKeys.isEmpty()) {
            populateTemplates();
        }

        Vector modelData = dataModel.list;
        Vector newSections = newSection.list;
        // An empty list adds nothing.
        if (newSections.size() == 0) {
            return;
        }

        /*
         * The format of data coming in cannot be changed at this point! E.g. data coming in can be one level array or two level array (sectioned)
		 * The internal array is always two level and is the format in which data is  - {[sectionheader], [sectiondata]
		 * if(dataModel[sectionNum] is cellData, i.e. just one level array) throw error
		 */
        if((!isSectionedData(modelData, 0)) || (!isSectionedData(newSections, 0))) {
            // Both the model and the new data must be sectioned.
            throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '"+super.getTable(ID_KEY)
                    + "' is invalid if it is already set with data having no sections", 9999);
        }

        // An index past the end appends and is changed to the real position.
        int modelDataSize = modelData.size();
        if (modelDataSize <= sectionIndex) {
            sectionIndex = modelData.size();
            modelData.addAll(newSections);
        } else {
            modelData.addAll(sectionIndex, newSections);
        }

        // The model is updated before matches are collected, since shifting reads its new size.
        insertSectionRows(newSections, sectionIndex);
    }

    /**
     * Moves matches of sections at or after the insert down by the number of new sections, then
     * adds the new sections' matches before the first moved entry.
     */
    private void insertSectionRows(Vector newSection, int sectionNum) {
        LuaTable matchedSections = new LuaTable();
        // New matches are numbered from sectionNum.
        collectSectionRows(searchConditions.list, newSection, matchedSections, sectionNum);

        LuaTable row;
        int size = newSection.size();
        int layoutSize = this.layoutTable.list.size();
        int dataSize;
        int section;
        int shiftedIndex = -1;
        for (int i = 0; i < layoutSize; ++i) {
            dataSize = this.dataModel.list.size();
            row = (LuaTable) layoutTable.list.elementAt(i);
            section = (int) (double) (Double) row.list.elementAt(0);
            // For example matches {0, 0} and {1, 2} with one section inserted at 1 whose row 0
            // matches become {0, 0}, {1, 0}, {2, 2}.
            if(section >= sectionNum && sectionNum <= dataSize - 1) {
                if(shiftedIndex == -1) {
                    shiftedIndex = i;
                }
                // Each moved entry shifts by the number of new sections.
                row.list.set(0, (double) (section + size));
            }
        }

        if(matchedSections.size()> 0) {
            dataSize = matchedSections.size();
            for (int i = 0; i < dataSize; ++i) {
                row = (LuaTable) matchedSections.list.elementAt(i);
                // shiftedIndex grows so the new entries keep their order.
                if (shiftedIndex != -1) {
                    layoutTable.list.add(shiftedIndex, row);
                    shiftedIndex++;
                } else {
                    layoutTable.list.add(row);
                }
            }
            buildSections();
        }
    }
    
    /**
     * Filtered counterpart of setRowData: replaces a row in dataModel and fixes its match entry.
     */
    private void setDataAt2(LuaTable data, int rowIndex, int sectionIndex) {
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid row index to set data at: "+rowIndex+" in segment "+super.getTable(ID_KEY));
            return;
        }
        // Scanned on every call; repeated paths collapse in the ordered set.
        populateTemplates();
        if(sectionIndex<0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid section index to set data at: "+sectionIndex+" in segment "+super.getTable(ID_KEY));
            return;
        }
        // Sectioned models replace inside a section; flat models accept only section 0.
        Vector modelData = dataModel.list;
         if(isSectionedData(modelData, 0)) {
            if (modelData.size() <= sectionIndex) {
                KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid section index "+ sectionIndex+ " in segment "+super.getTable(ID_KEY));
                return;
            }

            Vector rows = ((LuaTable) ((LuaTable) modelData.get(sectionIndex)).list.get(1)).list;
            if (rows.size() <= rowIndex) {
                KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid row index to set data at "+rowIndex+" in section "+sectionIndex+" in segment "+super.getTable(ID_KEY));
                return;
            }
            // The model is updated before its match is checked.
            rows.set(rowIndex, data);

            updateRowSelection(data, sectionIndex, rowIndex);
        } else if (sectionIndex == 0) {
            if (modelData.size() <= rowIndex) {
                KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid row index to set data at "+rowIndex+" in section "+sectionIndex+" in segment "+super.getTable(ID_KEY));
                return;
            }
            // Flat rows are replaced directly in the model list.
            modelData.set(rowIndex, data);

            updateCellSelection(data, sectionIndex, rowIndex);
        } else {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid section index "+ sectionIndex+ " in segment "+super.getTable(ID_KEY));
            return;
        }
    }

    /**
     * Fixes the match list after a row's data changes.
     */
    private void updateRowSelection(LuaTable data, int sectionIndex, int rowIndex) {
        Vector incomingData = new Vector();
        incomingData.add(data);
        String layoutText = this.layoutTable.toString();
        LuaTable matchedRow = new LuaTable();
        // The new data is tested alone, numbered at its real position.
        collectMatchingRows(this.searchConditions.list, incomingData, sectionIndex, rowIndex, matchedRow);
        // The membership test looks for the whole entry in the table's text form, e.g. section 1,
        // row 2 looks for "{1.0, 2.0}", which an entry such as {11.0, 2.0} does not contain.
        if (layoutText.contains("{" + (double) sectionIndex + ", " + (double) rowIndex + "}")) {
            // A shown row that no longer matches loses its entry; a row that still matches is
            // rebound with its new data.
            if (matchedRow.size() == 0) {
                int size = this.layoutTable.list.size();
                int foundIndex = -1;
                for (int k = 0; k < size; k++) {
                    LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
                    int sectionValue = ((Double) entry.list.elementAt(0)).intValue();
                    int rowValue = ((Double) entry.list.elementAt(1)).intValue();
                    if (sectionValue == sectionIndex && rowValue == rowIndex) {
                        foundIndex = k;
                        break;
                    }
                }
                if (foundIndex != -1) {
                    this.layoutTable.list.remove(foundIndex);
                }
            }
            buildSections();
        } else if (matchedRow.size() > 0) {
            // A row not shown that now matches is added to its section's entries.
            int foundIndex = -1;
            Vector sectionEntries = new Vector();
            // A sorted set puts the section's rows in ascending order: rows 0 and 4 with row 2
            // added give {1, 0}, {1, 2}, {1, 4}.
            TreeSet rowValues = new TreeSet();
            rowValues.add(rowIndex);
            int size = this.layoutTable.list.size();
            for (int k = 0; k < size; k++) {
                LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
                int sectionValue = ((Double) entry.list.elementAt(0)).intValue();
                int rowValue = ((Double) entry.list.elementAt(1)).intValue();
                if (sectionValue == sectionIndex) {
                    if (foundIndex == -1) {
                        foundIndex = k;
                    }
                    rowValues.add(rowValue);
                    sectionEntries.add(entry);
                }
            }
            LuaTable sortedEntries = new LuaTable();
            for (Integer rowValue : (TreeSet<Integer>) rowValues) {
                LuaTable entry = new LuaTable();
                entry.add((double) sectionIndex);
                entry.add((double) rowValue);
                sortedEntries.add(entry);
            }
            // When no entry for this section existed, foundIndex stays -1 and the new entry goes at
            // the end.
            this.layoutTable.list.removeAll(sectionEntries);
            // The section's entries are replaced at the position of its first old entry.
            this.layoutTable.list.addAll(foundIndex != -1 ? foundIndex : size, sortedEntries.list);
            buildSections();
        }
    }

    /**
     * Flat form of updateRowSelection.
     */
    private void updateCellSelection(LuaTable data, int sectionIndex, int rowIndex) {
        Vector incomingData = new Vector();
        incomingData.add(data);
        String layoutText = this.layoutTable.toString();
        LuaTable matchedRow = new LuaTable();
        collectMatchingRows(this.searchConditions.list, incomingData, sectionIndex, rowIndex, matchedRow);
        // The text looks for "0.0, r.0" without the braces the sectioned form uses.
        if (layoutText.contains((double) sectionIndex + ", " + (double) rowIndex)) {
            if (matchedRow.size() == 0) {
                int size = this.layoutTable.list.size();
                int foundIndex = -1;
                for (int k = 0; k < size; k++) {
                    LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
                    int sectionValue = ((Double) entry.list.elementAt(0)).intValue();
                    if (((Double) entry.list.elementAt(1)).intValue() == rowIndex && sectionValue == sectionIndex) {
                        foundIndex = k;
                        break;
                    }
                }
                if (foundIndex != -1) {
                    this.layoutTable.list.remove(foundIndex);
                }
            }
            buildSections();
        } else if (matchedRow.size() > 0) {
            // A new match rewrites the whole list as section sectionIndex with all rows sorted.
            TreeSet rowValues = new TreeSet();
            rowValues.add(rowIndex);
            int size = this.layoutTable.list.size();
            for (int k = 0; k < size; k++) {
                rowValues.add(((Double) ((LuaTable) this.layoutTable.list.elementAt(k)).list.elementAt(1)).intValue());
            }
            // Every entry is rebuilt with the given section; in a flat model that is 0.
            this.layoutTable.list.clear();
            for (Integer rowValue : (TreeSet<Integer>) rowValues) {
                LuaTable entry = new LuaTable();
                entry.add((double) sectionIndex);
                entry.add((double) rowValue);
                this.layoutTable.list.add(entry);
            }
            buildSections();
        }
    }

    /**
     * Filtered counterpart of setSectionAt2: replaces one section in dataModel and fixes its
     * matches.
     */
    private void setSectionAt3(LuaTable sectionData, int sectionIndex) {
        if (sectionIndex >= 0 && sectionIndex < this.sections.size()) {
            // With rows loaded but hasSections false, the data has no sections, and the call is
            // rejected.
            if (!this.hasSections && this.sections.size() > 0) {
                // LuaError 9999 is raised instead.
                throw new LuaError("calling setSectionAt() on SegmentedUI2 having id '" + super.getTable(ID_KEY) + "' is invalid if it is already set with data having no sections", 9999);
            }
            if (this.bindingKeys.isEmpty()) {
                populateTemplates();
            }
            Vector modelData = this.dataModel.list;
            Vector sectionPair = sectionData.list;
            // The section must be a {header, rows} pair with a non-empty rows table; anything else
            // raises LuaError 11001.
            if (sectionData.size() != 2) {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
            Object rows = sectionPair.get(1);
            if (!(rows instanceof LuaTable) || ((LuaTable) rows).list.size() <= 0) {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
            // The model must also be sectioned.
            if (isSectionedData(modelData, 0)) {
                if (modelData.size() <= sectionIndex) {
                    return;
                }
                // The model keeps the new pair before matches are recomputed.
                modelData.set(sectionIndex, sectionData);
                setSectionData(sectionPair, sectionIndex);
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaSegUI2", "Invalid sectionIndex: " + sectionIndex + " to set section at");
        }
    }

    private void setSectionData(Vector sectionPair, int sectionIndex) {
        // The new rows are matched from row 0 under the same section index.
        LuaTable matchedRows = new LuaTable();
        // sectionPair is the section's {header, rows} pair.
        collectMatchingRows(this.searchConditions.list, ((LuaTable) sectionPair.elementAt(1)).list, sectionIndex, 0, matchedRows);
        // A section whose new rows have no match loses its entries; otherwise the new matches
        // take their place.
        if (matchedRows.size() == 0) {
            int size = this.layoutTable.list.size();
            Vector sectionEntries = new Vector();
            for (int k = 0; k < size; k++) {
                LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
                if (((Double) entry.list.elementAt(0)).intValue() == sectionIndex) {
                    sectionEntries.add(entry);
                }
            }
            this.layoutTable.list.removeAll(sectionEntries);
            buildSections();
        } else {
            int size = this.layoutTable.list.size();
            int foundIndex = -1;
            Vector sectionEntries = new Vector();
            for (int k = 0; k < size; k++) {
                LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
                if (((Double) entry.list.elementAt(0)).intValue() == sectionIndex) {
                    if (foundIndex == -1) {
                        foundIndex = k;
                    }
                    sectionEntries.add(entry);
                }
            }
            // The new rows replace the section's entries at the first old position; if the section
            // had none, they go at the end.
            this.layoutTable.list.removeAll(sectionEntries);
            this.layoutTable.list.addAll(foundIndex != -1 ? foundIndex : size, matchedRows.list);
            buildSections();
        }
    }

    /**
     * Filtered counterpart of removeRow: removes a row from dataModel and fixes the match list.
     */
    private void removeRowAt(int rowIndex, int sectionIndex) {
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid index to remove row at: " + rowIndex + " in segment " + super.getTable(ID_KEY));
            return;
        }
        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid section index " + sectionIndex + " to remove row at: " + rowIndex + " in segment " + super.getTable(ID_KEY));
        } else if (isSectionedData(this.dataModel.list, 0)) {
            if (this.dataModel.list.size() <= sectionIndex) {
                KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ID_KEY));
                return;
            }
            // Sectioned models remove from the section's row list.
            Vector list = ((LuaTable) ((LuaTable) this.dataModel.list.get(sectionIndex)).list.get(1)).list;
            if (list.size() <= rowIndex) {
                KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid index to remove row at: " + rowIndex + " in  section " + sectionIndex + " in segment " + super.getTable(ID_KEY));
                return;
            }
            list.remove(rowIndex);
            // The model changes before the matches are renumbered.
            removeCellAndShiftRows(sectionIndex, rowIndex);
        } else if (sectionIndex == 0) {
            if (this.dataModel.list.size() <= rowIndex) {
                KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid index to remove row at: " + rowIndex + " in  section " + sectionIndex + " in segment " + super.getTable(ID_KEY));
                return;
            }
            this.dataModel.list.remove(rowIndex);
            // Flat models accept only section 0.
            removeFlatCellAndShiftRows(sectionIndex, rowIndex);
        } else {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaSegUI2", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ID_KEY));
        }
    }

    /**
     * Drops the removed row's match and moves later rows in its section up by one.
     */
    private void removeCellAndShiftRows(int sectionIndex, int rowIndex) {
        int size = this.layoutTable.list.size();
        int foundIndex = -1;
        for (int k = 0; k < size; k++) {
            LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
            int sectionValue = ((Double) entry.list.elementAt(0)).intValue();
            int rowValue = ((Double) entry.list.elementAt(1)).intValue();
            if (sectionValue == sectionIndex && rowValue == rowIndex) {
                foundIndex = k;
                break;
            }
        }
        // Only the first entry for the row is removed.
        if (foundIndex != -1) {
            this.layoutTable.list.remove(foundIndex);
        }
        int size1 = this.layoutTable.list.size();
        // For example matches {0, 1} and {0, 3} with row 2 removed become {0, 1} and {0, 2}.
        for (int k = 0; k < size1; k++) {
            LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
            if (((Double) entry.list.elementAt(0)).intValue() == sectionIndex) {
                int rowValue = ((Double) entry.list.elementAt(1)).intValue();
                if (rowValue > rowIndex) {
                    entry.list.set(1, (double) (rowValue - 1));
                }
            }
        }
        // Rebinding happens only when the removed row was shown.
        if (foundIndex != -1) {
            buildSections();
        }
    }

    /**
     * Flat form: every entry is in section 0, so only row numbers are compared.
     */
    private void removeFlatCellAndShiftRows(int sectionIndex, int rowIndex) {
        int size = this.layoutTable.list.size();
        int foundIndex = -1;
        for (int k = 0; k < size; k++) {
            if (((Double) ((LuaTable) this.layoutTable.list.elementAt(k)).list.elementAt(1)).intValue() == rowIndex) {
                foundIndex = k;
                break;
            }
        }
        if (foundIndex != -1) {
            this.layoutTable.list.remove(foundIndex);
        }
        int size1 = this.layoutTable.list.size();
        for (int k = 0; k < size1; k++) {
            LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
            int rowValue = ((Double) entry.list.elementAt(1)).intValue();
            if (rowValue > rowIndex) {
                entry.list.set(1, (double) (rowValue - 1));
            }
        }
        if (foundIndex != -1) {
            buildSections();
        }
    }

    public void removeSectionAt(int index) {
        // Removal only happens when the index lies within the data and the data has rows, checked
        // by isSectionedData; an index past the end does nothing.
        if (this.dataModel.size() > index && isSectionedData(this.dataModel.list, 0)) {
            this.dataModel.list.remove(index);
            // The model changes before its entries are renumbered.
            removeSectionEntries(index);
        }
    }

    /**
     * Drops the matches of a removed section and moves later sections up by one.
     */
    private void removeSectionEntries(int index) {
        Vector sectionEntries = new Vector();
        int size = this.layoutTable.list.size();
        // The text from before is compared afterwards so an unchanged list skips rebinding.
        String oldLayoutTableString = this.layoutTable.toString();
        for (int k = 0; k < size; k++) {
            LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
            // For example {0, 1}, {1, 0}, {2, 3} with section 1 removed become {0, 1}, {1, 3}.
            if (((Double) entry.list.elementAt(0)).intValue() == index) {
                sectionEntries.add(entry);
            }
        }
        if (sectionEntries.size() > 0) {
            this.layoutTable.list.removeAll(sectionEntries);
        }
        int size1 = this.layoutTable.list.size();
        for (int k = 0; k < size1; k++) {
            LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
            int sectionValue = ((Double) entry.list.elementAt(0)).intValue();
            if (sectionValue > index) {
                entry.list.set(0, (double) (sectionValue - 1));
            }
        }
        if (!oldLayoutTableString.equals(this.layoutTable.toString())) {
            buildSections();
        }
    }

    // Removes a range of rows from a section and returns how many were removed
    private int removeRowsInRange(int sectionIndex, int startIndex, int endIndex, int argCount) {
        // Clamps the range the same way countMatches does, then treats the end as inclusive.
        int removed = 0;
        // A section outside the model falls back to the first one.
        if (sectionIndex > this.dataModel.list.size() - 1 || sectionIndex < 0) {
            sectionIndex = 0;
        }
        // The rows are element 1 of a {header, rows} section, or the whole list when the data has
        // no sections.
        Vector list = isSectionedData(this.dataModel.list, 0) ? ((LuaTable) ((LuaTable) this.dataModel.list.elementAt(sectionIndex)).list.elementAt(1)).list : this.dataModel.list;
        int size = list.size();
        // Unless argCount is 3 or more and endIndex is non-negative, the range always runs to the end
        // of the section.
        if (argCount < 3 || endIndex < 0) {
            endIndex = size;
        }
        // A start before 0, past the rows, or after the end removes nothing and returns 0.
        if (startIndex < 0 || startIndex >= size || startIndex > endIndex) {
            return 0;
        }
        // An end past the rows, or on the last row, widens to the row count.
        if (endIndex > size || endIndex == size - 1) {
            endIndex = size;
        }
        int size1 = list.size();
        // The increment makes the end inclusive: with 10 rows, start 2 and end 5 remove rows 2 to
        // 5 and return 4; with no end given, rows 2 to 9 are removed and 8 returned.
        if (++endIndex > size1) {
            endIndex = size1;
        }
        // subList is a view backed by the same list; its size is read before clearing it, which
        // removes that window from the list.
        List list1 = list.subList(startIndex, endIndex);
        if (list1 != null) {
            removed = list1.size();
            list1.clear();
        }
        // The match list is shifted using the exclusive end.
        shiftSelectionRange(sectionIndex, startIndex, endIndex);
        return removed;
    }

    /**
     * Drops matches inside [startIndex, endIndex) of the section and moves later ones up by the
     * window's size.
     */
    private void shiftSelectionRange(int sectionIndex, int startIndex, int endIndex) {
        int size = this.layoutTable.list.size();
        Vector removedEntries = new Vector();
        for (int k = 0; k < size; k++) {
            LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
            int sectionValue = ((Double) entry.list.elementAt(0)).intValue();
            int rowValue = ((Double) entry.list.elementAt(1)).intValue();
            // Only entries of the given section are dropped or moved.
            if (sectionValue == sectionIndex && rowValue >= startIndex && rowValue < endIndex) {
                removedEntries.add(entry);
            }
        }
        if (removedEntries.size() > 0) {
            this.layoutTable.list.removeAll(removedEntries);
        }
        int size1 = this.layoutTable.list.size();
        for (int k = 0; k < size1; k++) {
            LuaTable entry = (LuaTable) this.layoutTable.list.elementAt(k);
            int sectionValue = ((Double) entry.list.elementAt(0)).intValue();
            int rowValue = ((Double) entry.list.elementAt(1)).intValue();
            // Entries after the removed window move up by its size, e.g. removing rows 3 to 6
            // moves row 7 to row 3.
            if (sectionValue == sectionIndex && rowValue >= endIndex) {
                entry.list.set(1, (double) (rowValue - (endIndex - startIndex)));
            }
        }
        // Rebinding happens only when some shown row was removed.
        if (removedEntries.size() > 0) {
            buildSections();
        }
    }

    /**
     * Returns the controller for a template name, creating it once and caching it.
     */
    private Object getCachedWidget(Object key) {
        Object widget = widgetCache.get(key);
        // A controller is created only on the first request for a name.
        if (widget == null) {
            widget = ControllerRegistry.createController(key);
            // The key must be a String here.
            widgetCache.put((String) key, widget);
        }
        return widget;
    }

    // Resolves a dotted path of child widgets starting at the given container
    private Object findWidget(WidgetContainer host, String path) {
        // A null host finds nothing.
        if (host == null) {
            return null;
        } else {
            // For example "box.lbl" reads "box" from the host and then "lbl" from it.
            String[] parts = path.split("\\.");
            if (parts != null && parts.length == 1) {
                // A single name is read straight from the host and may return nil rather than
                // null, so callers check for both.
                return host.getTable(path);
            } else {
                LuaWidget widget = host;
                // Any missing step along a dotted path gives null.
                for (String part : parts) {
                    if (widget.getTable(part) == LuaNil.nil) {
                        return null;
                    }

                    widget = (LuaWidget) widget.getTable(part);
                }
                return widget;
            }
        }
    }

    /**
     * Unregisters each cached controller that has a registered name, empties the cache and drops
     * the three helpers.
     */
    public void releaseResources() {
        for (String s : widgetCache.keySet()) {
            // Every cached value must be a WidgetContainer.
            Object controllerName = ((WidgetContainer) widgetCache.get(s)).getTable("_voltmxControllerName");
            if (controllerName != LuaNil.nil) {
                ControllerRegistry.removeController(controllerName);
            }
        }
        // Once cleared, the next template name creates a new controller.
        widgetCache.clear();
        dataController = null;
        rowEventHandler = null;
        layoutHelper = null;
    }

    /**
     * Lets the inner classes record a click; unrelated to the instance selectRow(int), which
     * removes a row.
     */
    public static void selectRow(SegmentedWidget segment, int sectionIndex, int rowIndex, boolean selected) {
        segment.applyRowState(sectionIndex, rowIndex, selected);
    }

    /**
     * The callback stored from config or setTable, possibly null.
     */
    public static Object getSelectionCallback(SegmentedWidget segment) {
        return segment.onRowClick;
    }

    /**
     * Both view getters return the whole native view.
     */
    public static View getSelectedRowView(SegmentedWidget segment) {
        return segment.nativeView;
    }

    public static View getFeedbackView(SegmentedWidget segment) {
        return segment.nativeView;
    }

    /**
     * Gives inner classes the view delegate, which may be null.
     */
    public static RowWidget getListWidget(SegmentedWidget segment) {
        return segment.motionView;
    }

    /**
     * Applies each key of row onto the table data.
     */
    public static void populateRow(SegmentedWidget segment, LuaTable data, LuaTable row) {
        segment.applyDataToWidget(data, row);
    }

    /**
     * Runs the key collection of bindEvents for a container and a row map.
     */
    public static void setWidgetsFromTable(SegmentedWidget segment, WidgetContainer container, Hashtable record) {
        segment.bindEvents(container, record);
    }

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

        /** The section's header entry in the flat list of the page and cover-flow views. */
        public PageInfo entry;

        /**
         * A header built from a template, with its data table and meta data.
         */
        public Section(final WidgetContainer view, final LuaTable data, final LuaTable metaData) {
            this.view = view;
            this.data = data;
            this.meta = metaData;
        }


        /**
         * A header given only by name; insertSections passes null meta data.
         */
        public Section(final String name, final LuaTable table) {
            this.name = name;
            this.meta = table;
        }

        /**
         * Leaves rows null; callers set it before using the section.
         */
        public Section() {
        }

        /**
         * Returns rows of section.
         */
        public Vector<RowData> getRows() {
            // Returns the live list, not a copy.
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

        /** The template the row was built from. */
        public WidgetContainer template;

        /**
         * Properties of row.
         */
        public LuaTable properties;

        /** Meta info of the row: clickable, skin and selection image (see parseMetaInfo). */
        public RowBackground attributes;

        /**
         * The third argument is the row's context table.
         */
        public RowData(final WidgetContainer template, final LuaTable rowProperties, final LuaTable data) {
            this.template = template;
            this.properties = rowProperties;
            this.contextTable = data;
        }

    }

    /**
     * One entry of the flat list behind the page and cover-flow views: a row, or a section header
     * (rowIndex -1). headerIndex is the list position of the section's header, -1 when the data
     * has no sections.
     */
    public class PageInfo {
        /** The row's RowData, or the header's Section. */
        public Object rowData;
        public int sectionIndex;
        public int rowIndex;
        public int headerIndex;
        /** The box skin flags of the row's template (see RowSkinHelper.getBoxSkinFlags). */
        public boolean templateHasState;
        public boolean templateNeedsUpdate;

        /**
         * The page and cover-flow views read these entries.
         */
        public PageInfo(Object rowData, int sectionIndex, int rowIndex, int headerIndex) {
            this.rowData = rowData;
            this.sectionIndex = sectionIndex;
            this.rowIndex = rowIndex;
            this.headerIndex = headerIndex;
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
         * EnumLookup performs the name lookup.
         */
        public static ActionType fromName(final String name) {
            // EnumLookup returns an Object, so the result is cast.
            return (ActionType) EnumLookup.find(ActionType.class, name);
        }
    }

    /** Row data provider. */
    public class RowDataProvider implements DataController {

        /**
         * @see DataController#getRowData(View, WidgetContainer, boolean)
         */
        @Override
        public LuaTable getRowData(final View view, final WidgetContainer container, final boolean isRowClick) {
            // Describes the clicked row for the row container; an empty table is returned when the
            // view is missing or the row cannot be found.
            LuaTable table = null;
            // Without a view delegate there is no selection to report.
            if (null != SegmentedWidget.this.getListWidget(SegmentedWidget.this)) {
                if (container.hasWidget()) {
                    // Report this selected widget to parent listbox
                    final View rowView = container.getWidget();

                    // Only a container attached to a row marks that row as selected in the view.
                    if (container.isAttachedToRow()) {
                        getListWidget(SegmentedWidget.this).setAsSelectedRow(rowView);
                    }
                    // buildRowTable also updates the mode-0 pair to the view's selected row.
                    table = buildRowTable(rowView, container);
                }
                // A missing row gives an empty table and no skin work.
                if (null == table) {
                    table = new LuaTable();
                } else {
                    // Skins are worked out only when the container is not a JS object clone.
                    if (!container.isJsObjectCloneCreated()) {
                        container.skinApplied = RowSkinHelper.shouldApplySkin(container, false);
                        if (container.skinApplied) {
                            RowSkinHelper.applySkin(container, container.template);
                        }
                        RowSkinHelper.applySkinToRow(container, SegmentedWidget.this, container.skinApplied);
                    }
                }
            } else {
                table = new LuaTable();
            }
            return table;
        }

        /**
         * Looks up the view's selected item as an index counted across all sections and returns
         * {rowIndex, sectionIndex, widgetInfo}, or null when it is out of range.
         */
        public LuaTable buildRowTable(final View w, final WidgetContainer recycledContainer) {
            LuaTable ret = null;
            // The item index counts rows only, as locateRow expects.
            final int selectedItemIndex = getListWidget(SegmentedWidget.this).getSelectedItemIndex();
            final int[] locateRowInSection = locateRow(selectedItemIndex);
            if (null != locateRowInSection) {
                // The mode-0 pair follows the view's selection.
                SegmentedWidget.this.focusSubIndex = locateRowInSection[0];
                SegmentedWidget.this.selectedSection = locateRowInSection[1];
                ret = new LuaTable();
                // Indices are given to script code as Doubles.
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

        /**
         * Runs on the Lua handler with args from the click message: args[1] section and args[2]
         * row as Integers, args[3] selected as a Boolean.
         */
        @Override
        public Object[] execute(final Object[] args) throws Exception {
            // The casts require the Integer and Boolean types that RowClickListener puts into its
            // bundle.
            final int sectionIndex = (Integer) args[1];
            final int rowIndex = (Integer) args[2];
            final boolean isSelected = (Boolean) args[3];
            // The selection state is updated before the callback runs, so the callback reads the
            // new selection.
            selectRow(SegmentedWidget.this, sectionIndex, rowIndex, isSelected);
            final Object selectionCallBack = getSelectionCallback(SegmentedWidget.this);
            // Without a callback the click only updates selection.
            if (LuaNil.nil != selectionCallBack && null != selectionCallBack) {
                // Haptic feedback is given only when it is enabled and the widget has a native
                // view.
                if (SegmentedWidget.this.hapticFeedbackEnabled && null != getSelectedRowView(SegmentedWidget.this)) {
                    getFeedbackView(SegmentedWidget.this).performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
                // The indices are replaced in the same array with Lua numbers before it is passed
                // to the callback.
                args[1] = CommonUtil.toLuaNumber(sectionIndex);
                args[2] = CommonUtil.toLuaNumber(rowIndex);
                ((Function) selectionCallBack).execute(args);
            }
            return null;
        }

    }

    /**
     * Layout helper given to each row template.
     */
    public class RootReferenceCleaner implements LayoutHelper {
        /** Walks up to the outermost container and clears its root reference. */
        public void unlinkFromParent(final WidgetContainer target) {
            // getParent is followed while it returns a WidgetContainer; the outermost one has its
            // parentWidget cleared.
            WidgetContainer current = target;
            while (current.getParent() instanceof WidgetContainer) {
                current = (WidgetContainer) current.getParent();
            }
            current.parentWidget = null;
        }

   }

    /** Listener for navigation and selection on segment. */
    public class SelectionListener implements RowEventHandler {

        /**
         * Called when a bound widget reports a change; the row's own properties are used as the
         * new data.
         */
        @Override
        public void onRowAdded(final LuaWidget widget, final app.segment.RowData rowData) {
            // rowKey is the row container set by setDataForWidgets.
            final WidgetContainer rowContainer = (WidgetContainer) rowData.rowKey;
            final View itemView = rowContainer.getWidget();
            getListWidget(SegmentedWidget.this).widgetInRowDataChange(itemView);
            // The view is told about the change before the row data is updated.
            updateSelection(widget, rowData, rowData.rowProperties);
        }

        /**
         * Same as onRowAdded, but with the new data the widget reported.
         */
        @Override
        public void onRowUpdated(final LuaWidget widget, final app.segment.RowData rowData, final LuaTable newData) {
            final WidgetContainer rowContainer = (WidgetContainer) rowData.rowKey;
            final View itemView = rowContainer.getWidget();
            getListWidget(SegmentedWidget.this).widgetInRowDataChange(itemView);
            updateSelection(widget, rowData, newData);
        }

        /**
         * Refreshes the mode-0 pair from the view, then updates the row's stored data using the
         * position tagged on the row view.
         */
        private void updateSelection(final LuaWidget lw, final app.segment.RowData rowData, final LuaTable newData) {

            // The view's selected item index is counted across all sections.
            final int selectedItemIndex = getListWidget(SegmentedWidget.this).getSelectedItemIndex();
            final int[] locateRowInSection = locateRow(selectedItemIndex);
            if (null != locateRowInSection) {
                SegmentedWidget.this.focusSubIndex = locateRowInSection[0];
                SegmentedWidget.this.selectedSection = locateRowInSection[1];
            }
            final WidgetContainer rowContainer = (WidgetContainer) rowData.rowKey;
            final View rowView = rowContainer.getWidget();
            // The row view's tag holds its position.
            final RowMetrics tag = (RowMetrics) rowView.getTag();
            // A row view without a position tag is left as it is.
            if (null == tag) {
                return;
            }
            // Passed as {section, row}.
            applyRowSelection(new int[] { tag.sectionIndex, tag.rowIndex }, lw, rowData, newData);
        }

        private void applyRowSelection(final int[] rowPosition, final LuaWidget lw, final app.segment.RowData rowData, final LuaTable newData) {
            // The RowMetrics tag arrives as {sectionIndex, rowIndex}: the section, and the row slot
            // within that section.
            final int sectionIndex = rowPosition[0];
            // The section index must be valid; no bounds check is made.
            final Section section = SegmentedWidget.this.sections.get(sectionIndex);
            final Vector<RowData> rowDataVector = section.rows;

            // -1 selects the section header's data; any other value must name a row.
            if (rowPosition[1] >= -1 && rowPosition[1] < rowDataVector.size()) {

                LuaTable newProperties = null;
                // A header's properties come from its data table.
                if (rowPosition[1] == -1) {
                    newProperties = section.data;
                } else {
                    final RowData rowDataAtIndex = rowDataVector.get(rowPosition[1]);
                    newProperties = rowDataAtIndex.properties;
                }
                // The widget's value is read from the row's properties under its data key.
                Object o = newProperties.getTable(rowData.rowPayload);
                // A widget that wraps its value gets a plain value turned into {mainProperty:
                // value}.
                if (lw.wrapsRowValue && !(o instanceof LuaTable)) {
                    final Object rawValue = o;
                    o = new LuaTable();
                    ((LuaTable) o).setTable(lw.getPrimaryKey(), rawValue);
                }

                if (o instanceof LuaTable) {

                    // An empty table on an item widget is nested under its main property.
                    if (((LuaTable) o).map.size() == 0 && lw instanceof ItemWidget) {
                        final LuaTable keyedTable = new LuaTable();
                        keyedTable.setTable(lw.getPrimaryKey(), o);
                        o = keyedTable;
                    }

                    // The new data is written into that value table, which is then stored back in
                    // the row.
                    populateRow(SegmentedWidget.this, (LuaTable) o, newData);
                    rowData.setWidgetProperty(lw, o);
                    // The row's properties are updated in place, so getTable("data") returns the
                    // new values.
                    newProperties.setTable(rowData.rowPayload, rowData.rowProperties);
                    // Keys are collected again from the updated row.
                    setWidgetsFromTable(SegmentedWidget.this, (WidgetContainer) rowData.rowKey, newProperties.map);
                } else {
                    // A plain value is updated only for editable widgets whose main property is in
                    // the new data, using the widget's current value.
                    if (lw.isEditable()) {
                        final String name = lw.getPrimaryKey();
                        if ((o = newData.getTable(name)) != LuaNil.nil) {
                            newProperties.setTable(rowData.rowPayload, lw.getPropertyValue(name));
                        }
                    }

                    // Each key of the new data is registered for this widget kind.
                    if (newData instanceof LuaTable) {
                        final Enumeration keys = newData.map.keys();
                        while (keys.hasMoreElements()) {
                            final String key = (String) keys.nextElement();
                            applyWidgetData(SegmentedWidget.this, lw.getWidgetKind(), key.intern());
                        }
                    }
                }
            }
        }

        /**
         * Events with no row change are ignored.
         */
        @Override
        public void onWidgetEvent(final LuaWidget.WidgetKind lstNavEvent, final String dataID) {
        }
    }

    /**
     * Registers one key for a widget kind; this does nothing until resetWidgetSelections has
     * created the map.
     */
    public static void applyWidgetData(final SegmentedWidget segment, final LuaWidget.WidgetKind event, final String key) {
        segment.addEventKey(event, key);
    }
}
