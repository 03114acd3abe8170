package app.segment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyTextView2;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.FlexDimension;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The class for Segment UI widget: a list of rows, flat or in sections, shown by a KonyRecyclerView
 * and filled from the "data" property through the row template and the widgetDataMap.
 */
public class ListWidget extends LuaWidget implements KonyRecyclerView.ScrollEventListener, SegDataBridge {
    /**
     * Being a compile-time constant, this value is copied into any class that reads it when
     * compiled, so a change here needs those classes recompiled too.
     */
    public static final String LUA_WIDGET_NAME = "LuaRecyclerSegUI";

    /**
     * None of these key fields is final, so assigning one anywhere changes the key text for every
     * instance and every later lookup.
     */
    public static String KEY_WIDGET_SKIN = "widgetSkin";
    public static String KEY_ROW_SKIN = "rowSkin";
    public static String rowFocusSkinKey = "rowFocusSkin";
    public static String alternateRowSkinKey = "alternateRowSkin";
    public static String sectionHeaderSkinKey = "sectionHeaderSkin";
    /**
     * key for the rowTemplate property
     */
    public static String rowTemplateKey = "rowTemplate";
    /**
     * key for the sectionHeaderTemplate property
     */
    public static String sectionHeaderTemplateKey = "sectionHeaderTemplate";
    public static String onRowClick = "onRowClick";
    public static String contextMenu = "contextMenu";
    /**
     * key for the screenLevel property
     */
    public static String screenLevelWidget = "screenLevelWidget";
    public static String KEY_DOCK_SECTION_HEADERS = "dockSectionHeaders";
    public static String KEY_PRESSED_SKIN = "pressedSkin";
    /**
     * key for the retainSelection property
     */
    public static String retainSelectionKey = "retainSelection";
    public static String KEY_SEPARATOR_REQUIRED = "separatorRequired";
    public static String KEY_SEPARATOR_COLOR = "separatorColor";
    public static String KEY_SEPARATOR_THICKNESS = "separatorThickness";
    public static String groupCells = "groupCells";
    public static String needPageIndicator = "needPageIndicator";
    public static String pageOnDotImage = "pageOnDotImage";
    public static String pageOffDotImage = "pageOffDotImage";

    public static String onSwipe = "onSwipe";

    /**
     * key for the selectionBehavior property
     */
    public static String selectionBehaviorKey = "selectionBehavior";
    /**
     * key for the selectionBehaviorConfig property
     */
    public static String selectionBehaviorConfigKey = "selectionBehaviorConfig";
    public static String selectedStateImageKey = "selectedStateImage";
    public static String unselectedStateImageKey = "unselectedStateImage";
    public static String imageIdentifierKey = "imageIdentifier";
    public static String selectedItemsKey = "selectedItems";
    public static String selectedIndexKey = "selectedIndex";
    public static String focusedIndexKey = "focusedIndex";
    /**
     * key for the widgetDataMap property
     */
    public static String widgetDataMapKey = "widgetDataMap";
    public static String viewType = "viewType";
    public static String selectedIndicesKey = "selectedIndices";
    public static String selectedRowIndexKey = "selectedRowIndex";
    public static String selectedRowIndicesKey = "selectedRowIndices";
    public static String selectedRowItemsKey = "selectedRowItems";
    /**
     * key for the scrollingEvents event
     */
    public static String scrollingEventsKey = "scrollingEvents";
    /**
     * key for the "onReachingBegining" event
     */
    public static String KEY_ON_REACHING_BEGINNING = "onReachingBegining";
    /**
     * key for the "onReachingEnd" event
     */
    public static String KEY_ON_REACHING_END = "onReachingEnd";
    /**
     * key for the "onPull" event
     */
    public static String KEY_ON_PULL = "onPull";
    /**
     * key for the "onPush" event
     */
    public static String KEY_ON_PUSH = "onPush";
    public static String pullToRefreshI18NKey = "pullToRefreshI18NKey";
    public static String releaseToPullRefreshI18NKey = "releaseToPullRefreshI18NKey";
    public static String pushToRefreshI18NKey = "pushToRefreshI18NKey";
    public static String releaseToPushRefreshI18NKey = "releaseToPushRefreshI18NKey";
    public static String KEY_PULL_TO_REFRESH_SKIN = "pullToRefreshSkin";
    public static String KEY_PUSH_TO_REFRESH_SKIN = "pushToRefreshSkin";
    public static String DATA_KEY = "data";
    public static String CONTENT_OFFSET = "contentOffset";
    public static String contentOffsetMeasuredKey = "contentOffsetMeasured";
    public static String AUTOGROW_MODE_KEY = "autogrowMode";
    public static String visibleKey = "visible";
    public static String invisibleKey = "invisible";

    public static String DEFINITION_KEY = "definition";
    public static String CONFIG_KEY = "config";
    public static String CALLBACKS_KEY = "callbacks";
    private static String ANIMATION_KEY = "animation";
    private static String SECTION_INDEX_KEY = "sectionIndex";
    private static String ROW_INDEX_KEY = "rowIndex";
    private static String ON_ROW_DISPLAY_KEY = "onRowDisplay";
    public static String KEY_ON_SCROLL_START = "onScrollStart";
    public static String KEY_ON_SCROLLING = "onScrolling";
    public static String KEY_ON_SCROLL_TOUCH_RELEASED = "onScrollTouchReleased";
    public static String KEY_ON_SCROLL_END = "onScrollEnd";
    public static String KEY_ENABLE_REORDERING = "enableReordering";
    public static String KEY_ON_DRAG_COMPLETED = "onDragCompleted";
    public static String KEY_DYNAMIC_IMAGE_LOADING = "dynamicImageLoading";
    public static String KEY_RETAIN_SCROLL_POSITION_MODE = "retainScrollPositionMode";
    private static String PREV_SCROLL_POSITION_KEY = "prevScrollPosition";
    public static final String KEY_ENABLE_CLONE_CONTROLLER_FOR_ROW_TEMPLATES = "enableCloneControllerForRowTemplates";
    /**
     * The recycler view adapter
     */
    private SegmentAdapter adapter = null;
    /**
     * The manager of rows layout
     */
    private RecyclerView.LayoutManager layoutManager = null;
    private SegUIItemDecoration itemDecoration = null;
    private KonyRecyclerView recyclerView;
    private boolean isDirty;
    private ItemTouchHelper itemTouchHelper = null;
    private RowAnimator animator;
    private Object lock = new Object();
    private boolean isLayoutDone = false;
    private boolean isDragging = false;
    private Vector<SegmentConfig> headerRows;
    private Vector<SegmentConfig> footerRows;
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    private DataController dataController;
    private RowEventHandler rowEventHandler;
    private LayoutHelper layoutHelper;
    private String lastKey;
    private Object rowDataCache = null;
    private Object selectionCache = null;
    private final int TYPE_ROW = 0;
    private final int TYPE_SECTION = 1;
    private final int TYPE_FOOTER = 2;
    private int pendingSectionIndex;
    /**
     * Insertion order is kept and duplicate paths from both templates are stored once.
     * Insertion order is kept and duplicates are dropped, so adding a key that is already present
     * leaves it at its first position.
     */
    private LinkedHashSet<String> pendingKeys = new LinkedHashSet<>();
    /**
     * The sections of the list, each with its own config and rows
     * Initial capacity is 1 and grows on demand; Vector methods are synchronized, unlike the
     * ArrayList and HashMap below.
     */
    private Vector<SegmentModel> sections = new Vector<SegmentModel>(1);
    private ArrayList<Object> keys = new ArrayList<>();
    private HashMap<String, Object> controllerMap = new HashMap<>();
    //Fall back template
    private WidgetContainer sectionHeaderTemplate = null;
    /**
     * Default row template.
     */
    private WidgetContainer rowTemplate = null;
    private ArrayList<LuaWidget> widgets;
    /**
     * Stays null until assigned, so readers must handle the null case; each key maps to its own
     * set of strings.
     */
    private Map<LuaWidget.WidgetKind, HashSet<String>> widgetKindKeys = null;
    private Object onRowDisplayCallback = null;
    /**
     * Non-final like the ACTION codes, so any code that reads these sees their current values.
     */
    public static int SCROLL_POS_NONE = 0;
    public static int SCROLL_POS_SET = 1;
    private static int SCROLL_MODE_A = 0;
    private static int SCROLL_MODE_B = 1;
    private static int SCROLL_MODE_C = 2;
    private int scrollThreshold;
    private InputMethodManager inputMethodManager = null;
    /**
     * These codes run 0 through 11 with no gaps.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;
    public static final int STATE_FIVE = 5;
    public static final int STATE_SIX = 6;
    public static final int STATE_SEVEN = 7;
    public static final int STATE_EIGHT = 8;
    public static final int STATE_NINE = 9;
    public static final int STATE_TEN = 10;
    public static final int STATE_ELEVEN = 11;
    /**
     * These repeat the values of STATE_NONE and STATE_ONE, so an int alone cannot tell which set
     * it came from, and a comparison across the two sets matches.
     */
    public static final int STATE_ZERO_B = 0;
    public static final int STATE_ONE_B = 1;
    public Function segmentFunction = new RowClickFunction();
    private LuaTable rowTable;
    private LuaTable originalData;
    /**
     * Hashtable throws NullPointerException on a null key or value, unlike the HashMap above. The
     * raw type leaves key and value types unchecked at compile time.
     */
    // Maps "filteredSection filteredRow" to "originalSection originalRow"
    private Hashtable sourcePositions = new Hashtable<>();
    /**
     * Its list is passed as the first argument to every search call below.
     */
    private LuaTable searchConditions;
    /**
     * Each entry is a LuaTable whose elements 0 and 1 are the section and row as Double; every
     * reader casts them to Double, so a match stored with any other number type would fail with
     * ClassCastException.
     */
    // Entries are tables whose first element is a section index and second a row index.
    private LuaTable searchMatches = new LuaTable();
    public KonyRecyclerView.DockingProvider dockingListener;
    /**
     * values store the event action for scroll
     * Values start at 1000, so they never equal the 0 to 11 STATE codes.
     */
    public static int ACTION_SCROLL_TO_TOP = 1000;
    public static int ACTION_SCROLL_TO_BOTTOM = 1001;
    public static int ACTION_IDLE = 1002;
    /**
     * This holds one of the three ACTION_ constants and starts idle.
     * The initializer copies ACTION_IDLE's value when the object is built. Reassigning ACTION_IDLE
     * later does not change pendingAction on instances that already exist, so comparisons against
     * the new value would fail.
     */
    public int pendingAction = ListWidget.ACTION_IDLE;
    public CustomScrollListener actionListener;
    public MotionEventListener motionListener;
    public Object eventTarget;

    /**
     * Configuration holding the selection settings
     * The configuration and selection state of the sectioned list
     */
    private SectionedList config;
    /**
     * value set from the screenLevelWidget property
     */
    private boolean isScreenLevelWidget;

    /**
     * Data table of the segment
     */
    private LuaTable dataTable;

    public static int defaultState = 0;
    private DragDropListener dragListener;
    private String imageIdentifier;
    /**
     * State images copied into the row holder of every cell by applyStateImages
     */
    private Object selectedStateImage = null;
    private Object unselectedStateImage = null;
    private LuaTable filteredData;
    private LuaTable searchConfig;
    /**
     * Rows use kind 101 and the section-header template uses kind 100.
     */
    private static final String SEGUI_TEMPLATE_KEY = "template";
    private static final int SEG_ROW_TEMPLATE = 101;
    private static final int SEG_SECTION_HEADER_TEMPLATE = 100;
    private boolean dockSectionHeaders = false;
    private int operation;
    private static String rowsKey = "rows";
    private static String contextKey = "context";
    private static String widgetsKey = "widgets";
    private static String widgetIdKey = "widgetID";
    private int initState;
    private WidgetContainer headerWidget = null;
    private WidgetContainer footerWidget = null;
    private Object pendingAnimation = null;
    private static int restoreScrollPositionMode = 1;
    private Object dragCompletedCallback = null;
    private boolean reachingBeginningListened = false;
    private boolean reachingEndListened = false;
    private boolean pushListened = false;
    private boolean pullListened = false;
    public static int defaultRetainMode = 1;
    private static int fallbackScrollPositionMode = 0;

    /**
     * Forwards the recycler view's edge and pull/push events to the Lua callbacks in the
     * scrollingEvents table, by posting them to the Lua handler.
     */
    class ScrollCallback implements CustomScrollListener {
        @Override
        public void onScrollToTop() {
            // Both lookups return early on LuaNil.nil, so a missing scrollingEvents table or a
            // missing handler posts nothing and leaves pendingAction unchanged. A non-nil
            // scrollingEvents value must be a LuaTable or the cast throws.
            Object prop = getTable(scrollingEventsKey);
            if (prop == LuaNil.nil) return;
            prop = ((LuaTable) prop).getTable(KEY_ON_REACHING_BEGINNING);
            if (prop == LuaNil.nil) return;

            // The automation event is sent only in debug builds with automation enabled, and
            // always before the callback is queued.
            if (KonyMain.DEBUG) {
                if (AutomationHelper.getAutomationMode() == AutomationHelper.Mode.ENABLED) {
                    HashMap<String, Object> eventInfo = new HashMap<String, Object>();
                    eventInfo.put("widgetType", "segmentedui");
                    eventInfo.put("ActionType", "scrollToTop");
                    KonyApplication.getKonyAutomationVM().sendAutomationEvent(eventInfo,
                            ListWidget.this, null);
                }
            }

            // This is set before posting because sendMessage only queues the message, so the value
            // is already in place when the queued callback runs later.
            pendingAction = ACTION_SCROLL_TO_TOP;
            // The message carries the Lua callback in obj and this widget under "key0".
            // putSerializable accepts it only because ListWidget is Serializable through its type
            // hierarchy.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = prop;
            Bundle _data = new Bundle(1);
            _data.putSerializable("key0", ListWidget.this);
            msg.setData(_data);
            KonyMain.getActContext();
            KonyMain.getLuaHandler().sendMessage(msg);
        }

        @Override
        public void onScrollToBottom() {
            Object prop = getTable(scrollingEventsKey);
            if (prop == LuaNil.nil) return;
            prop = ((LuaTable) prop).getTable(KEY_ON_REACHING_END);
            if (prop == LuaNil.nil) return;

            if (KonyMain.DEBUG) {
                if (AutomationHelper.getAutomationMode() == AutomationHelper.Mode.ENABLED) {
                    HashMap<String, Object> eventInfo = new HashMap<String, Object>();
                    eventInfo.put("widgetType", "segmentedui");
                    eventInfo.put("ActionType", "scrollToBottom");
                    KonyApplication.getKonyAutomationVM().sendAutomationEvent(eventInfo,
                            ListWidget.this, null);
                }
            }
            pendingAction = ACTION_SCROLL_TO_BOTTOM;

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = prop;
            Bundle _data = new Bundle(1);
            _data.putSerializable("key0", ListWidget.this);
            msg.setData(_data);
            KonyMain.getActContext();
            KonyMain.getLuaHandler().sendMessage(msg);
        }

        @Override
        public void onPull() {
            Object prop = getTable(scrollingEventsKey);
            if (prop == LuaNil.nil) return;
            prop = ((LuaTable) prop).getTable(KEY_ON_PULL);
            if (prop == LuaNil.nil) return;

            if (KonyMain.DEBUG) {
                if (AutomationHelper.getAutomationMode() == AutomationHelper.Mode.ENABLED) {
                    HashMap<String, Object> eventInfo = new HashMap<String, Object>();
                    eventInfo.put("widgetType", "segmentedui");
                    eventInfo.put("ActionType", "pull");
                    KonyApplication.getKonyAutomationVM().sendAutomationEvent(eventInfo,
                            ListWidget.this, null);
                }
            }
            // A pull records the same pending action as reaching the top.
            pendingAction = ACTION_SCROLL_TO_TOP;
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = prop;
            Bundle _data = new Bundle(1);
            _data.putSerializable("key0", ListWidget.this);
            msg.setData(_data);
            KonyMain.getActContext();
            KonyMain.getLuaHandler().sendMessage(msg);
        }

        @Override
        public void onPush() {
            Object prop = getTable(scrollingEventsKey);
            if (prop == LuaNil.nil) return;
            prop = ((LuaTable) prop).getTable(KEY_ON_PUSH);
            if (prop == LuaNil.nil) return;

            if (KonyMain.DEBUG) {
                if (AutomationHelper.getAutomationMode() == AutomationHelper.Mode.ENABLED) {
                    HashMap<String, Object> eventInfo = new HashMap<String, Object>();
                    eventInfo.put("widgetType", "segmentedui");
                    eventInfo.put("ActionType", "push");
                    KonyApplication.getKonyAutomationVM().sendAutomationEvent(eventInfo,
                            ListWidget.this, null);
                }
            }
            // A push records the same pending action as reaching the bottom.
            pendingAction = ACTION_SCROLL_TO_BOTTOM;
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = prop;
            Bundle _data = new Bundle(1);
            _data.putSerializable("key0", ListWidget.this);
            msg.setData(_data);
            KonyMain.getActContext();
            KonyMain.getLuaHandler().sendMessage(msg);
        }

        public boolean isAtTop() {
            return isReachingBeginningListened(ListWidget.this);
        }

        public boolean isAtBottom() {
            return isReachingEndListened(ListWidget.this);
        }

        @Override
        public boolean hasPullData() {
            return isPullListened(ListWidget.this);
        }

        @Override
        public boolean hasPushData() {
            return isPushListened(ListWidget.this);
        }

        /**
         * This is the only shown path that puts pendingAction back to ACTION_IDLE after one of the
         * scroll events set it.
         */
        @Override
        public void resetPendingAction() {
            pendingAction = ACTION_IDLE;
        }
    }

    /**
     * ListWidget's constructor
     *
     * @param table The pre defined widget table
     */
    public ListWidget(LuaTable table, long ownerId) {
        // The helpers and initFields run before any property is read, because the steps below
        // write into config and would throw NullPointerException if it were still null.
        super(table, WidgetConstants.defaultTable());
        this.actionListener = new ScrollCallback();
        this.motionListener = null;
        this.eventTarget = null;
        propsProxy = ownerId;
        dataController = createDataController();
        rowEventHandler = createRowEventHandler();
        layoutHelper = createLayoutHelper();
        initFields();

        // Setting the data table
        Object prop = super.getTable(widgetDataMapKey);
        // When widgetDataMap is absent, dataTable stays null.
        if (prop != LuaNil.nil) {
            dataTable = (LuaTable) prop;
        }

        // Setting the rowTemplate
        prop = super.getTable(rowTemplateKey);
        if (prop != LuaNil.nil) {
            // A String template is resolved through getCachedValue first. Any other non-nil value
            // must already be a WidgetContainer, or the cast throws ClassCastException.
            if(prop instanceof String) {
                prop = getCachedValue(prop);
            }
            setRowTemplate((WidgetContainer)prop, null);
        }

        // Setting the sectionHeaderTemplate
        prop = super.getTable(sectionHeaderTemplateKey);
        if (prop != LuaNil.nil) {
            // The section header template follows the same String-or-template rule as rowTemplate.
            if(prop instanceof String) {
                prop = getCachedValue(prop);
            }
            setSectionHeaderTemplate((WidgetContainer)prop, null);
        }

        // Dealing with screenLevel change
        prop = super.getTable(screenLevelWidget);
        if (prop != LuaNil.nil) {
            // A non-nil value must be a Boolean. When the key is absent, the field keeps its
            // default of false.
            isScreenLevelWidget = prop != LuaNil.nil ? (Boolean) prop : false;
        }

        // Setting the retainSelection property
        prop = super.getTable(retainSelectionKey);
        if (prop != LuaNil.nil) {
            // When retainSelection is absent, config keeps whatever value it already had.
            config.retainSelection = (Boolean) prop;
        }

        // Setting the selectionBehavior property
        prop = super.getTable(selectionBehaviorKey);
        if (prop != LuaNil.nil) {
            // Lua numbers arrive as Double, and intValue truncates toward zero, so 2.7 becomes 2
            // and -1.5 becomes -1.
            config.selectionBehavior = ((Double) prop).intValue();
        }

        // Setting the configuration for the selection behavior property
        prop = super.getTable(selectionBehaviorConfigKey);
        if (prop != LuaNil.nil) {
            // The config must be a LuaTable. It is applied after selectionBehavior, so the
            // behavior value is already stored when the config is set.
            loadSelectionConfig((LuaTable) prop);
        }
        // Any value for this inherited key sets the inherited flag
        prop = super.getTable(CONTAINER_HEIGHT_KEY);
        if (prop != LuaNil.nil) {
            containerHeightSet = true;
        }
    }

    public ListWidget(final LuaTable generalProperties, final LuaTable rowProps,
        final LuaTable headerProps, final long ownerId) {

        // The base-class capacity hint is the total entry count of the three property tables, with
        // a null table counting as 0. For example, 10 general, 3 row and 2 header entries give 15.
        super(0, (generalProperties != null ? generalProperties.map.size() : 0)
                + (rowProps != null ? rowProps.map.size() : 0)
                + (headerProps != null ? headerProps.map.size() : 0), 1.0F, true);
        this.propsProxy = ownerId;
        this.actionListener = new ScrollCallback();

        this.dataController = this.createDataController();
        this.rowEventHandler = this.createRowEventHandler();
        this.layoutHelper = this.createLayoutHelper();
        // Must run before the property loop below. The retainSelection and selectionBehavior
        // branches write into config, which initFields creates, so moving this call later would
        // make those branches throw NullPointerException.
        this.initFields();
        Object value = null;
        super.setTable(ID_KEY, generalProperties.getTable(ID_KEY));
        super.copyBaseProperties(generalProperties, rowProps, headerProps);
        // Every step follows this pattern: a LuaNil.nil result is skipped, so only entries that
        // carry a value are copied into the widget's table and nothing already stored there is
        // replaced by nil.
        value = generalProperties.getTable(this.KEY_WIDGET_SKIN);
        if (value != LuaNil.nil) {
            super.setTable(this.KEY_WIDGET_SKIN, value);
        }

        value = generalProperties.getTable(this.KEY_ROW_SKIN);
        if (value != LuaNil.nil) {
            super.setTable(this.KEY_ROW_SKIN, value);
        }

        value = generalProperties.getTable(this.rowFocusSkinKey);
        if (value != LuaNil.nil) {
            super.setTable(this.rowFocusSkinKey, value);
        }

        value = generalProperties.getTable(this.alternateRowSkinKey);
        if (value != LuaNil.nil) {
            super.setTable(this.alternateRowSkinKey, value);
        }

        value = generalProperties.getTable(this.sectionHeaderSkinKey);
        if (value != LuaNil.nil) {
            super.setTable(this.sectionHeaderSkinKey, value);
        }

        // The data map is kept in its own field rather than in the widget's table, and any non-nil
        // value has to be a LuaTable or the cast throws.
        value = generalProperties.getTable(this.widgetDataMapKey);
        if (value != LuaNil.nil) {
            this.dataTable = (LuaTable)value;
        }

        // The row template may be given as a String, which is resolved through getCachedValue
        // before the cast. Any other non-nil value must already be a WidgetContainer or a
        // ClassCastException is thrown.
        value = generalProperties.getTable(this.rowTemplateKey);
        if (value != LuaNil.nil) {
            if (value instanceof String) {
                value = this.getCachedValue(value);
            }
            this.setRowTemplate((WidgetContainer)value, null);
        }

        // Same rule as the row template: a String is resolved through the cache first, otherwise
        // the value must be a WidgetContainer.
        value = generalProperties.getTable(this.sectionHeaderTemplateKey);
        if (value != LuaNil.nil) {
            if (value instanceof String) {
                value = this.getCachedValue(value);
            }
            this.setSectionHeaderTemplate((WidgetContainer)value, null);
        }

        value = generalProperties.getTable(this.DATA_KEY);
        if (value != LuaNil.nil) {
            super.setTable(this.DATA_KEY, value);
        }

        value = generalProperties.getTable(this.KEY_SEPARATOR_REQUIRED);
        if (value != LuaNil.nil) {
            super.setTable(this.KEY_SEPARATOR_REQUIRED, value);
        }

        value = generalProperties.getTable(this.KEY_SEPARATOR_THICKNESS);
        if (value != LuaNil.nil) {
            super.setTable(this.KEY_SEPARATOR_THICKNESS, value);
        }

        value = generalProperties.getTable(this.KEY_SEPARATOR_COLOR);
        if (value != LuaNil.nil) {
            super.setTable(this.KEY_SEPARATOR_COLOR, value);
        }

        value = generalProperties.getTable(this.viewType);
        if (value != LuaNil.nil) {
            super.setTable(this.viewType, value);
        }

        value = generalProperties.getTable(this.onRowClick);
        if (value != LuaNil.nil) {
            super.setTable(this.onRowClick, value);
        }

        // This reads the widget's own table, not generalProperties, so it sees only what earlier
        // steps stored there. A non-nil value has to be a Boolean.
        value = super.getTable(this.screenLevelWidget);
        if (value != LuaNil.nil) {
            this.isScreenLevelWidget = (value != LuaNil.nil) ? ((Boolean)value) : false;
        }

        value = generalProperties.getTable("enableCloneControllerForRowTemplates");
        if (value != LuaNil.nil) {
            super.setTable("enableCloneControllerForRowTemplates", value);
        }

        value = generalProperties.getTable(IS_VISIBLE_KEY);
        if (value != LuaNil.nil) {
            super.setTable(IS_VISIBLE_KEY, value);
        }

        value = generalProperties.getTable(this.groupCells);
        if (value != LuaNil.nil) {
            super.setTable(this.groupCells, value);
        }

        // Stored on config instead of the widget's table, and a non-nil value must be a Boolean.
        value = generalProperties.getTable(this.retainSelectionKey);
        if (value != LuaNil.nil) {
            this.config.retainSelection = (Boolean)value;
        }

        value = generalProperties.getTable(this.needPageIndicator);
        if (value != LuaNil.nil) {
            super.setTable(this.needPageIndicator, value);
        }

        value = generalProperties.getTable(this.pageOnDotImage);
        if (value != LuaNil.nil) {
            super.setTable(this.pageOnDotImage, value);
        }

        value = generalProperties.getTable(this.pageOffDotImage);
        if (value != LuaNil.nil) {
            super.setTable(this.pageOffDotImage, value);
        }

        value = generalProperties.getTable(this.onSwipe);
        if (value != LuaNil.nil) {
            super.setTable(this.onSwipe, value);
        }

        // Lua numbers arrive as Double and intValue truncates toward zero, so 2.0 becomes 2 and
        // 2.7 also becomes 2. Any other type throws on the cast.
        value = generalProperties.getTable(this.selectionBehaviorKey);
        if (value != LuaNil.nil) {
            this.config.selectionBehavior = ((Double)value).intValue();
        }

        // The value must be a LuaTable. It is handed to loadSelectionConfig instead of being stored
        // under its key.
        value = generalProperties.getTable(this.selectionBehaviorConfigKey);
        if (value != LuaNil.nil) {
            this.loadSelectionConfig((LuaTable)value);
        }

        value = generalProperties.getTable(this.selectedIndexKey);
        if (value != LuaNil.nil) {
            super.setTable(this.selectedIndexKey, value);
        }

        // selectedIndices
        value = generalProperties.getTable(this.selectedIndicesKey);
        if (value != LuaNil.nil) {
            super.setTable(this.selectedIndicesKey, value);
        }

		// autogrow mode
		value = generalProperties.getTable(AUTOGROW_MODE_KEY);
		if (value != LuaNil.nil) {
			super.setTable(AUTOGROW_MODE_KEY, value);
		}

        // scrollingEvents
        value = generalProperties.getTable(this.scrollingEventsKey);
        if (value != LuaNil.nil) {
            super.setTable(this.scrollingEventsKey, value);
        }
        value = generalProperties.getTable(this.pullToRefreshI18NKey);
        if (value != LuaNil.nil) {
            super.setTable(this.pullToRefreshI18NKey, value);
        }

        value = generalProperties.getTable(this.releaseToPullRefreshI18NKey);
        if (value != LuaNil.nil) {
            super.setTable(this.releaseToPullRefreshI18NKey, value);
        }
        value = generalProperties.getTable(this.pushToRefreshI18NKey);
        if (value != LuaNil.nil) {
            super.setTable(this.pushToRefreshI18NKey, value);
        }

        value = generalProperties.getTable(this.releaseToPushRefreshI18NKey);
        if (value != LuaNil.nil) {
            super.setTable(this.releaseToPushRefreshI18NKey, value);
        }
        value = generalProperties.getTable(this.KEY_PULL_TO_REFRESH_SKIN);
        if (value != LuaNil.nil) {
            super.setTable(this.KEY_PULL_TO_REFRESH_SKIN, value);
        }

        value = generalProperties.getTable(this.KEY_PUSH_TO_REFRESH_SKIN);
        if (value != LuaNil.nil) {
            super.setTable(this.KEY_PUSH_TO_REFRESH_SKIN, value);
        }

        value = generalProperties.getTable(this.KEY_ON_SCROLL_START);
        if (value != LuaNil.nil) {
            super.setTable(this.KEY_ON_SCROLL_START, value);
        }

        value = generalProperties.getTable(this.KEY_ON_SCROLLING);
        if (value != LuaNil.nil) {
            super.setTable(this.KEY_ON_SCROLLING, value);
        }

        value = generalProperties.getTable(this.KEY_ON_SCROLL_TOUCH_RELEASED);
        if (value != LuaNil.nil) {
            super.setTable(this.KEY_ON_SCROLL_TOUCH_RELEASED, value);
        }

        value = generalProperties.getTable(this.KEY_ON_SCROLL_END);
        if (value != LuaNil.nil) {
            super.setTable(this.KEY_ON_SCROLL_END, value);
        }
        // dragMode support
        value = generalProperties.getTable(this.KEY_ENABLE_REORDERING);
        if (value != LuaNil.nil) {
            super.setTable(this.KEY_ENABLE_REORDERING, value);
        }

        value = generalProperties.getTable(this.KEY_ON_DRAG_COMPLETED);
        if (value != LuaNil.nil) {
            super.setTable(this.KEY_ON_DRAG_COMPLETED, value);
        }

        value = generalProperties.getTable(this.KEY_DYNAMIC_IMAGE_LOADING);
        if (value != LuaNil.nil) {
            super.setTable(this.KEY_DYNAMIC_IMAGE_LOADING, value);
        }

		value = generalProperties.getTable(this.CONTENT_OFFSET);
        if (value != LuaNil.nil) {
        	super.setTable(this.CONTENT_OFFSET, value);
        }

		value = generalProperties.getTable(this.KEY_RETAIN_SCROLL_POSITION_MODE);
		if (value != LuaNil.nil) {
			super.setTable(this.KEY_RETAIN_SCROLL_POSITION_MODE, value);
		}

		// HapticFeedback support
        value = generalProperties.getTable("enableHapticFeedback");
        if (value != LuaNil.nil) {
            super.setTable("enableHapticFeedback", value);
        }

        value = generalProperties.getTable(ENABLED_KEY);
        if (value != LuaNil.nil) {
            super.setTable(ENABLED_KEY, value);
        }

		// rowProps and headerProps may be null, which the base constructor call above also allows.
		// When a table is null, all of its keys are skipped.
		if (rowProps != null) {
            value = rowProps.getTable(this.PADDING_KEY);
            if (value != LuaNil.nil) {
                super.setTable(this.PADDING_KEY, value);
            }

			value = rowProps.getTable(this.MARGIN_KEY);
            if (value != LuaNil.nil) {
                super.setTable(this.MARGIN_KEY, value);
            }

            value = rowProps.getTable(this.PADDING_IN_PIXEL_KEY);
            if (value != LuaNil.nil) {
                super.setTable(this.PADDING_IN_PIXEL_KEY, value);
            }

			value = rowProps.getTable(this.MARGIN_IN_PIXEL_KEY);
            if (value != LuaNil.nil) {
                super.setTable(this.MARGIN_IN_PIXEL_KEY, value);
            }

			value = rowProps.getTable(this.CONTAINER_HEIGHT_KEY);
            if (value != LuaNil.nil) {
                super.setTable(this.CONTAINER_HEIGHT_KEY, value);

                // The float field is updated only when this call returns a non-null Double. The
                // flag below is set whenever the entry is non-nil, even if the float field keeps
                // its earlier value.
                Object heightValue = CommonUtil.convertTo(value, 1);
                if (heightValue != null) {
                    this.containerHeight = ((Double)heightValue).floatValue();
                }
                this.containerHeightSet = true;
            }

			value = rowProps.getTable(this.CONTAINER_HEIGHT_MODE_KEY);
            if (value != LuaNil.nil) {
                super.setTable(this.CONTAINER_HEIGHT_MODE_KEY, value);
            }
		}

		// Only contextMenu, pressedSkin and dockSectionHeaders are read from headerProps; other
		// header keys are left to the base call above.
		if (headerProps != null) {
            Object headerValue = headerProps.getTable(this.contextMenu);
            if (headerValue != LuaNil.nil) {
                super.setTable(this.contextMenu, headerValue);

            }

            headerValue = headerProps.getTable(this.KEY_PRESSED_SKIN);
            if (headerValue != LuaNil.nil) {
                super.setTable(this.KEY_PRESSED_SKIN, headerValue);
            }

            headerValue = headerProps.getTable(this.KEY_DOCK_SECTION_HEADERS);
            if (headerValue != LuaNil.nil) {
                super.setTable(this.KEY_DOCK_SECTION_HEADERS, headerValue);
            }
        }
    }

	private void initFields () {
		// The section model is built around this widget's own sections vector, so it needs to
		// exist before loadSelectionConfig is called from the constructor.
		config = new SectionedList(this.sections);
        widgetKindKeys = new HashMap<>();
        // Each new widget takes whatever defaultState holds at construction time. The field is
        // static, so reassigning it affects only widgets created afterwards.
        initState = this.defaultState;
	}

    // Drops the first header row and the last footer row when those are flagged.
    private void trimPendingRows() {
        // The size checks make this a no-op on a null or empty list. remove(0) shifts the
        // remaining header rows down by one.
        if (pullListened && this.headerRows != null && this.headerRows.size() > 0) {
            this.headerRows.remove(0);
        }
        // Removes the row at index size - 1, so a footer list of 3 rows loses the row at index 2.
        if (pushListened && this.footerRows != null && this.footerRows.size() > 0) {
            this.footerRows.remove(this.footerRows.size() - 1);
        }
    }

    /**
     * Each enable call creates the listener and helper only when they are missing, so repeated
     * calls never attach twice. The helper wraps the listener, so the listener must exist first.
     */
    private void setDragDropEnabled(boolean enabled) {
        if (!enabled) {
            if (this.dragListener != null) {
                this.recyclerView.setDragDropEventListner(null);
                this.dragListener = null;
            }
            if (this.itemTouchHelper != null) {
                this.itemTouchHelper.attachToRecyclerView(null);
                this.itemTouchHelper = null;
                return;
            }
            return;
        }
        if (this.dragListener == null) {
            this.dragListener = new RowMoveHandler();
            this.recyclerView.setDragDropEventListner(this.dragListener);
        }
        if (this.itemTouchHelper == null) {
            this.itemTouchHelper = new ItemTouchHelper(new ItemReorderCallback(this.dragListener));
            this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
        }
    }

    @Override
    public void setTable(final Object key, final Object value) {
        // Interning lets every branch below compare keys with ==; the key constants are
        // initialised from literals, which are already interned.
        String keyName = ((String) key).intern();
        if (keyName == DATA_KEY) {
            // the new data is applied on the main thread
            MainThreadTask mainThreadTask = new MainThreadTask(new Runnable() {
                @Override
                public void run() {
                    ListWidget.this.setTableField(value != LuaNil.nil ? (LuaTable) value : null, null);
                }
            });
            KonyMain.runOnMainThread(mainThreadTask);
            mainThreadTask.execute();
        } else if (keyName == CONTENT_OFFSET) {
            // An explicit offset discards the saved scroll position so it cannot override the new
            // offset.
            super.setTable(PREV_SCROLL_POSITION_KEY, null);
            super.setTable(keyName, value);
        } else if (keyName == selectedRowIndexKey) {
            scrollToSavedPosition(value != LuaNil.nil ? (LuaTable) value : null, selectedRowIndexKey);
            // The row index is applied before the saved scroll position is cleared.
            super.setTable(PREV_SCROLL_POSITION_KEY, null);
        } else if (keyName == selectedRowIndicesKey) {
            setSelectedIndices(value != LuaNil.nil ? (LuaTable) value : null, selectedRowIndicesKey);
        } else if (keyName == widgetDataMapKey) {
            if (value == null || value == LuaNil.nil) {
                this.dataTable = null;
            } else {
                this.dataTable = (LuaTable) value;
            }
        } else if (keyName == rowTemplateKey) {
            // A nil template leaves the current one in place and returns without reaching the
            // trailing check.
            if (value == null || value == LuaNil.nil) {
                return;
            }
            Object template = value;
            // A string names a cached template, which is looked up before the cast.
            if (value instanceof String) {
                template = getCachedValue(value);
            }
            replaceRowTemplate((WidgetContainer) template);
        } else if (keyName == sectionHeaderTemplateKey) {
            if (value == null || value == LuaNil.nil) {
                return;
            }
            Object template = value;
            if (value instanceof String) {
                template = getCachedValue(value);
            }
            replaceSectionHeaderTemplate((WidgetContainer) template);
        } else if (keyName == retainSelectionKey) {
            // Nil or missing means false.
            this.config.retainSelection = value == null || value == LuaNil.nil ? false : ((Boolean) value).booleanValue();
        } else if (keyName == focusedIndexKey) {
            scrollToSavedPosition(value != LuaNil.nil ? (LuaTable) value : null, focusedIndexKey);
        } else if (keyName == selectedIndexKey) {
            setSelectedIndex(value != LuaNil.nil ? (LuaTable) value : null, selectedIndexKey);
        } else if (keyName == selectedIndicesKey) {
            // With a selectionBehavior of 0 or 1 the list is treated as a single section, so the indices
            // go through the single-index path.
            if (this.config.selectionBehavior != SegmentedWidget.SELECTION_MODE_NONE && this.config.selectionBehavior != SegmentedWidget.SELECTION_MODE_SINGLE) {
                setSelectedIndices(value != LuaNil.nil ? (LuaTable) value : null, selectedIndicesKey);
            } else {
                setSelectedIndex(value != LuaNil.nil ? (LuaTable) value : null, selectedIndicesKey);
            }
        } else if (keyName == ON_ROW_DISPLAY_KEY) {
            this.onRowDisplayCallback = (value == null || value == LuaNil.nil) ? null : value;
            // Changing the callback refreshes the displayed rows with no specific row.
            bindHolder(null, null);
        } else {
            if (keyName != KEY_SEPARATOR_COLOR && keyName != KEY_SEPARATOR_THICKNESS) {
                if (keyName == selectionBehaviorKey) {
                    if (value != null && value != LuaNil.nil) {
                        // Lua numbers arrive as Double and are truncated, so 2.7 becomes 2.
                        setSelectionBehavior(((Double) value).intValue());
                    }
                } else if (keyName == selectionBehaviorConfigKey) {
                    if (value != null && value != LuaNil.nil) {
                        // Every cell's selection flag is cleared before the config that depends on
                        // it is applied.
                        applyToAllCells(1);
                        loadSelectionConfig((LuaTable) value);
                    }
                } else if (keyName == "enableCloneControllerForRowTemplates") {
                    this.config.enableCloneController = ((Boolean) CommonUtil.convertTo(value, 0, false)).booleanValue();
                }
            } else {
                // separator styling is only stored while separators are required
                Object separatorRequired = null;
                // Separator colour and thickness are dropped unless separatorRequired is stored as
                // true. Returning here also skips the trailing check after the branches.
                if ((separatorRequired = super.getTable(KEY_SEPARATOR_REQUIRED)) == LuaNil.nil || !((Boolean) separatorRequired).booleanValue()) {
                    return;
                }
            }
            // Only keys handled in this branch, plus contentOffset, are written to the inherited
            // table. The other keys are applied to the list directly.
            super.setTable(keyName, value);
        }
        if (widgetState == STATE_ACTIVE) {
            pushProperty(keyName, value);
        }
    }

	@Override
	public Object getTable(Object key) {
		// keys are compared by identity, so intern the lookup key
		final String k = ((String) key).intern();
		Object ret = null;

		/* Fetch the required item */
		if (k == selectedRowIndexKey) {
			ret = getSelectedRowIndexPair();
		} else if (k == selectedRowIndicesKey) {
			ret = getSelectedIndices();
		} else if (k == focusedIndexKey) {
			ret = getSelectedRowIndexPair();
		} else if (k == selectedIndexKey) {
			ret = getFirstSelectedRowIndices();
		} else if (k == selectedIndicesKey) {
			ret = getSelectedIndices();
		} else if (k == selectedItemsKey) {
			// Returns directly, so unlike the other keys a null result is not passed on to super.
			return getSelectedRowItems();
		} else if (k == DATA_KEY) {
			ret = buildDataTable();
		} else if (k == selectedRowItemsKey) {
			ret = getSelectedRowItems();
		} else if (k == widgetDataMapKey) {
			ret = dataTable;
		} else if (k == rowTemplateKey) {
			if (rowTemplate != null && rowTemplate.getTable("_voltmxControllerName") != LuaNil.nil) {
				// A template with a controller is reported by its ID
				ret = rowTemplate.getID();
			} else {
				ret = rowTemplate;
			}
		} else if (k == sectionHeaderTemplateKey) {
			if (sectionHeaderTemplate != null && sectionHeaderTemplate.getTable("_voltmxControllerName") != LuaNil.nil) {
				// A template with a controller is reported by its ID
				ret = sectionHeaderTemplate.getID();
			} else {
				ret = sectionHeaderTemplate;
			}
		} else if (k == selectionBehaviorKey) {
			// selectionBehavior is read back from config.selectionBehavior, boxed as a Double for the
			// script side.
			ret = new Double(config.selectionBehavior);
		} else if (k == retainSelectionKey) {
			ret = (config.retainSelection);
		} else if (k == imageIdentifierKey) {
			ret = (imageIdentifier);
		} else if (k == selectedStateImageKey) {
			ret = (selectedStateImage);
		} else if (k == unselectedStateImageKey) {
			ret = (unselectedStateImage);
		} else if (k == contentOffsetMeasuredKey) {
			ret = getScrollInfo();
		}

		/* If the value is null delegate to super */
		if (ret == null || ret == LuaNil.nil) {
			ret = super.getTable(k);
		}

		return ret;
	}

	/**
	 * Mode 0 reports the tracked selection; modes 1 and 2 scan for the first row whose selected
	 * flag is set. Any other mode, or no match, yields null.
	 */
	private LuaTable getFirstSelectedRowIndices() {
		// first section and row
		LuaTable indices = null;
		if (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_NONE) {
			indices = getSelectedRowIndexPair();
		} else if (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_MULTI || config.selectionBehavior == SegmentedWidget.SELECTION_MODE_SINGLE) {
			int nSection = sections.size();
			// No sections/rows
			if (sections == null || nSection <= 0) {
				return null;
			}
			int targetSectionIndex = -1;
			int targetRowIndex = -1;
			// The section loop stops once a match is found, so sections [[off, on], [on]] give {0,
			// 1}.
			for (int section = 0; section < nSection && targetSectionIndex == -1; section++) {
				SegmentModel curSection = sections.get(section);
				Vector<PageIndicatorState> rows = curSection.rows;
				int nRow = rows.size();
				for (int row = 0; row < nRow; row++) {
					SegmentConfig cell = rows.get(row).config;
					if (cell.selected) {
						targetSectionIndex = section;
						targetRowIndex = row;
						break;
					}
				}
			}
			if (targetSectionIndex != -1 && targetRowIndex != -1) {
				indices = new LuaTable(2, 0);
				indices.add(CommonUtil.toLuaNumber(targetSectionIndex));
				indices.add(CommonUtil.toLuaNumber(targetRowIndex));
			}
		}
		return indices;
	}

	private void refreshSelectedRow() {
		try {
			// refresh old selected row
			int index = config.indexOf(config.selectedCell);
			int[] indices = config.toRowPosition(index);
			if (indices != null) {
				adapter.onRangeChanged(indices[0], indices[1], 1);
			}
		} catch (IllegalStateException e) {
			// Notification failures are logged and swallowed so the caller carries on.
			KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI",
					"caught exception - " + e.getMessage());
		}
	}

	/**
	 * Accepts nil, {section, row} or {{section, {row, ...}}}; only the first row of the nested
	 * form is read. Params naming anything but the current selection are ignored.
	 */
	public void selectRows(Object params) {
		try {
			// Modes other than 0 and 1 redraw the whole list.
			if (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_NONE || config.selectionBehavior == SegmentedWidget.SELECTION_MODE_SINGLE) {
				int index = config.getFlatIndex(config.selectedSection, config.selectedIndex);

				// A flat index of -1 means the tracked section and row do not resolve to a cell.
				if (index != -1) {
					if (params != LuaNil.nil) {
						Vector cellParams = ((LuaTable) params).list;
						if (((LuaTable) params).list.size() == 0) {
							return; // incorrect params
						}
						if (!cellParams.isEmpty()) {
							int sectionId = -1;
							int rowId = -1;
							Object ret = cellParams.get(0);
							if (ret instanceof LuaTable) {
								Vector sectionIndexRowList = ((LuaTable) ret).list;
								sectionId = ((Double) sectionIndexRowList.get(0)).intValue();
								Object rowIDs = sectionIndexRowList.get(1);
								if (rowIDs instanceof LuaTable) {
									rowId = ((Double) ((LuaTable) rowIDs).list.get(0)).intValue();
								} else {
									KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI",
											"Invalid input params");
									return;
								}
							} else {
								sectionId = ((Double) cellParams.get(0)).intValue();
								rowId = ((Double) cellParams.get(1)).intValue();
							}
							if (sectionId != config.selectedSection || rowId != config.selectedIndex) {
								return; // invalid args, none of them are selected
							}
						}
					}
					// In mode 1 the cached cell can lag behind the tracked indices; the stale row
					// is redrawn first so its selected look is cleared before the cache moves.
					if (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_SINGLE && config.indexOf(config.selectedCell) != index) {
						refreshSelectedRow();
						config.selectedCell = config.getCell(config.getFlatIndex(config.selectedSection, config.selectedIndex));
					}

					adapter.onRangeChanged(config.selectedSection, config.selectedIndex, 1);
					// Scrolling happens only for explicit params; a nil call just redraws.
					if (params != LuaNil.nil) {
						((LinearLayoutManager) layoutManager)
								.scrollToPositionWithOffset(index, itemDecoration.getDecorationOffset());
					}
				} else if (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_SINGLE && config.selectedCell != null) {
					// unselect the selected row
					refreshSelectedRow();
					config.selectedCell = null;
				}
			} else {
				refreshAdapter();
			}
		} catch (IllegalStateException e) {
			KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI",
					"caught exception - " + e.getMessage());
		}
	}

	/**
	 * Null unless both the section and the row are set, e.g. {2, 5}.
	 */
	private LuaTable getSelectedRowIndexPair() {
		if (config.selectedSection == -1 || config.selectedIndex == -1)
			return null;
		LuaTable ret = new LuaTable(2, 0);
		ret.add(CommonUtil.toLuaNumber(config.selectedSection));
		ret.add(CommonUtil.toLuaNumber(config.selectedIndex));
		return ret;
	}

	/**
	 * Shape is {{section, {row, ...}}, ...}. In mode 2, section 0 rows 1 and 3 plus section 2 row
	 * 0 give {{0, {1, 3}}, {2, {0}}}; sections with no flagged rows are left out, and no flagged
	 * rows at all gives null.
	 */
	private LuaTable getSelectedIndices() {
		// selected rows: section+many rows; 2
		LuaTable ret = null;
		if (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_MULTI) {
			int nSection = sections.size();
			// No sections/rows
			if (sections == null || nSection <= 0) {
				return null;
			}
			for (int section = 0; section < nSection; section++) {
				LuaTable sectionIndices = null;
				SegmentModel curSection = sections.get(section);
				Vector<PageIndicatorState> rs = curSection.rows;
				int nRow = rs.size();
				LuaTable rows = null;
				for (int i = 0; i < nRow; i++) {
					SegmentConfig cell = rs.get(i).config;
					if (cell.selected) {
						if (rows == null) {
							rows = new LuaTable(1, 0);
						}
						rows.add(CommonUtil.toLuaNumber(i));
					}
				}
				if (rows != null) {
					// Create the indices if selected rows are found
					if (ret == null) {
						ret = new LuaTable(1, 0);
					}
					if (sectionIndices == null) {
						sectionIndices = new LuaTable(2, 0);
					}
					sectionIndices.add(CommonUtil.toLuaNumber(section));
					sectionIndices.add(rows);
					ret.add(sectionIndices);
				}
			}

		// selected row: section+single row; 1
		} else if ((config.selectionBehavior == SegmentedWidget.SELECTION_MODE_SINGLE)
				|| (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_NONE)) {
			// Modes 0 and 1 produce the same shape with exactly one entry.
			if ((config.selectedSection == -1)
					|| (config.selectedIndex == -1)) {
				return null;
			}
			ret = new LuaTable(1, 0);
			LuaTable sectionIndices = new LuaTable(2, 0);
			sectionIndices.add(CommonUtil.toLuaNumber(config.selectedSection));
			LuaTable rows = new LuaTable(1, 0);
			rows.add(CommonUtil.toLuaNumber(config.selectedIndex));
			sectionIndices.add(rows);
			ret.add(sectionIndices);
		}

		return ret;
	}

	private LuaTable getSelectedRowItems() {
		// Return table containing the data tables associated with the selected rows.
		LuaTable ret = null;

		// Single-selection modes resolve one data table; every other mode goes through the index
		// list.
		if (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_NONE || config.selectionBehavior == SegmentedWidget.SELECTION_MODE_SINGLE) {
			// There is a selected row
			if (config.selectedSection != -1 && config.selectedIndex != -1) {
				SegmentConfig cell = null;
				LuaTable rowData = null;

				// Get the data table bound to the selected row
				if (originalData != null) {
					// This branch expects each section entry to hold its row list at element 1;
					// otherwise originalData is treated as a flat row list.
					if (isSectionedData(originalData.list, 0)) {
						LuaTable selectedSection = (LuaTable) originalData.list
								.elementAt(config.selectedSection);
						LuaTable targetSection = (LuaTable) selectedSection.list.elementAt(1);
						rowData = (LuaTable) targetSection.list
								.elementAt(config.selectedIndex);
					} else {
						rowData = (LuaTable) originalData.list.elementAt(config.selectedIndex);
					}
					// Find the matching cell for the selected row
					for (int num = 0; num < sections.get(config.selectedSection).rows.size(); num++) {
						cell = sections.get(config.selectedSection).rows.get(num).config;
						// Cells are matched to the data table by reference, not by content.
						if (cell.data == rowData) {
							break;
						}
					}
				} else {
					cell = sections.get(config.selectedSection).rows
							.get(config.selectedIndex).config;
				}

				ret = new LuaTable(1, 0);
				ret.add((LuaTable) cell.data);
			}
		} else {
			// Multi select
			ret = getSelectedItems();
		}

		return ret;
	}

	/**
	 * Flattens getSelectedIndices into row data tables, section by section, then row by row, in
	 * that order.
	 */
	private LuaTable getSelectedItems() {
		int rowCount = 0;
		int secIndex = 0;
		int rowIndex = 0;
		Vector selectedRows = null;
		LuaTable ret = null;
		Vector rows = null;
		LuaTable selectedCells = getSelectedIndices();
		if (selectedCells == null) {
			return null;
		} else {
			rows = selectedCells.list;
		}
		int selRowCount = rows.size();
		LuaTable tempSel = null;

		if (selRowCount > 0) {
			ret = new LuaTable(1, 0);
			for (int keyOuter = 0; keyOuter < selRowCount; keyOuter++) {
				secIndex = (((Double) ((LuaTable) rows.get(keyOuter)).list.get(0)).intValue());
				tempSel = (LuaTable) ((LuaTable) rows.get(keyOuter)).list.get(1);
				selectedRows = tempSel.list;
				rowCount = tempSel.size();

				for (int keyInner = 0; keyInner < rowCount; keyInner++) {
					rowIndex = (((Double) selectedRows.get(keyInner)).intValue());

					// Get the selected row based on above info.
					int rowPos = config.getFlatIndex(secIndex, rowIndex);
					ret.add(config.getCell(rowPos).data);
				}

			}
		}
		return ret;
	}

    /*
     * The selection mode is held in config.selectionBehavior: 0 stores the indices only, 1 keeps a single
     * marked cell in config.selectedCell, and 2 marks any number of cells. The selected flag of a cell
     * config is used as its selection mark.
     */

  private void applySelection(LuaTable selTable, Object key) {
    // without sections the table is passed on unchanged
    if (sections == null || sections.size() <= 0) {
      super.setTable(key, selTable);
      return;
    }

    if (null != selTable) {
      Vector<Object> list = selTable.list;

      if (!list.isEmpty()) {
        // a table without both indices is ignored
        if (list.size() < 2) {
          return;
        }
        // Lua numbers arrive as Double and are truncated, so 1.7 selects index 1.
        int sectionIndex = ((Double) list.get(0)).intValue();
        int rowIndex     = ((Double) list.get(1)).intValue();

        // out of bounds indices are ignored
        if (sectionIndex < 0 || sectionIndex >= sections.size() ||
            rowIndex >= sections.get(sectionIndex).rows.size()) {
          return;
        }

        // Only the indices are stored here; refreshSelection moves the mark afterwards.
        config.selectedSection = sectionIndex;
        config.selectedIndex   = rowIndex;
      }
    } else {
      // nil clears the selection; -1 marks no selection
      if (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_MULTI) {
        applyToAllCells(1);
      }
      config.selectedSection = -1;
      config.selectedIndex   = -1;
    }

    refreshSelection();
    // Once a selection has been applied, nil is handed on in place of the table.
    super.setTable(key, LuaNil.nil);
  }

  /**
   * Selects the cell at the given section and row index, depending on the
   * selection mode of the list.
   */
  public void setSelectedIndex(LuaTable selection, Object key) {

    // without sections the table is passed on unchanged
    if (sections == null || sections.size() <= 0) {
      super.setTable(key, selection);
      return;
    }

    // nil clears the selection and redraws the rows that lose their mark
    if (selection == null) {
      if (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_MULTI) {
        applyToAllCells(1);
        refreshAdapter();
      }
      config.selectedSection = -1;
      config.selectedIndex   = -1;
      refreshSelection();
      config.selectedCell = null;

      super.setTable(key, LuaNil.nil);
      return;
    }

    // mode 0 goes through applySelection
    if (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_NONE) {
      applySelection(selection, key);
      return;
    }

    // select the specified index
    int sec = -1; // invalid state
    int itm = -1; // invalid state

    Vector<Object> items = selection.list;

    if (items.isEmpty() == false) {
      // a table without both indices is ignored
      if (items.size() < 2) {
        return;
      }
      int sectionIndex = ((Double) items.get(0)).intValue();
      int rowIndex = ((Double) items.get(1)).intValue();

      // bound check then
      if (sectionIndex < 0 || sectionIndex >= sections.size() ||
          rowIndex >= sections.get(sectionIndex).rows.size()) {
        return;
      }

      sec = sectionIndex;
      itm = rowIndex;
    }

    // in mode 1 the previously selected cell loses its selection
    if (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_SINGLE && adapter != null) {
      if (null != config.selectedCell) {
        config.selectedCell.selected = false;

        // This must run while selectedCell still refers to the old cell, so the old row is redrawn
        // without its mark.
        notifyItemChangedSafely();
      }
    }

    // the indices are kept for refreshSelection, resetSelection and the selection getters
    config.selectedSection = sec;
    config.selectedIndex   = itm;

    // mark the new cell as selected
    int flatIndex = config.getFlatIndex(sec, itm);
    if (-1 != flatIndex) {
      SegmentConfig cell = config.getCell(flatIndex);
      cell.selected = true;

      // Assigned before notifying so the posted update targets the new cell.
      config.selectedCell = cell;

      // notify adapter
      notifyItemChangedSafely();
    }

    super.setTable(key, LuaNil.nil);
  }

  /**
   * Moves the selection mark from the previously selected cell to the cell
   * at the stored section and row index, notifying the adapter for each.
   */
  public void refreshSelection() {

    // deselection will notify adapter
    if (null != adapter && null != config.selectedCell) {
      config.selectedCell.selected = false;

      notifyItemChangedSafely();
    }

    int flatIndex = config.getFlatIndex(config.selectedSection, config.selectedIndex);
    if (-1 != flatIndex) {
      SegmentConfig cell = config.getCell(flatIndex);
      cell.selected = true;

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
    if (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_MULTI) {
      applyToAllCells(1);
    } else {
      if (config.selectedSection != -1 && config.selectedIndex != -1) {

        // in mode 1 the selected cell carries the selection flag
        if (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_SINGLE) {
          int flatIndex = config.getFlatIndex(config.selectedSection, config.selectedIndex);
          SegmentConfig cell = config.getCell(flatIndex);
          cell.selected = false;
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
    if (widgetState == STATE_ACTIVE) {
      // The cell is taken now, when the task is posted, so a later change of selectedCell does not
      // change which row is redrawn. Callers must therefore call this before reassigning
      // selectedCell. Its position is looked up when the task runs, after rows added or removed
      // meanwhile.
      final SegmentConfig cell = config.selectedCell;

      class NotifyItemTask implements Runnable {
        @Override
        public void run() {
          try {
            // The task runs later from the view's queue, so the widget state is checked again at
            // that time.
            int flatIndex = config.indexOf(cell);
            if (flatIndex != -1 && ListWidget.getWidgetState(ListWidget.this) == LuaWidget.STATE_ACTIVE) {
              ListWidget.getAdapter(ListWidget.this).notifyItemChanged(flatIndex);
            }
          } catch (IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0,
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
  private void setSelectedIndices(LuaTable selection, Object key) {

    // nil clears the selection
    if (selection == null) {
      resetSelection();
      return;
    }

    Vector<Object> entries = selection.list;

    if (entries.isEmpty() || this.sections == null || this.sections.size() <= 0) {
      super.setTable(key, selection);
      return;
    }

    // The old selection is cleared first so that in mode 1 its flag does not stay set next to the
    // new one.
    resetSelection();

    int count = entries.size();
    int itemCount = this.sections.size();

    for (int i = 0 ; i < count; i++) {
      // each entry contains the section index and the table of row indices
      LuaTable item = (LuaTable) entries.get(i);
      Vector<Object> sec = item.list;

      if (sec.isEmpty() || sec.size() < 2) {
        // malformed entries are only skipped in mode 2
        if (config.selectionBehavior != SegmentedWidget.SELECTION_MODE_MULTI) {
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
      Vector<PageIndicatorState> rows = this.sections.get(secIndex).rows;

      switch (config.selectionBehavior) {
        case SegmentedWidget.SELECTION_MODE_NONE:
        case SegmentedWidget.SELECTION_MODE_SINGLE:
          // only the first row index is used
          itemIndex = ((Double) cells.get(0)).intValue();

          if (itemIndex < rows.size()) {
            config.selectedSection = secIndex;
            config.selectedIndex = itemIndex;

            // in mode 1 the cell is marked as selected right away
            if (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_SINGLE) {
              int flatIndex = config.getFlatIndex(config.selectedSection,
                config.selectedIndex);

              SegmentConfig cell = config.getCell(flatIndex);
              cell.selected = true;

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
                cell.selected = true;
              }
            } // out of bounds of the section's rows
          } // for row indices
      }  // switch on selection mode
    } // for section entries

    // Reached in mode 2, or in modes 0 and 1 when every entry had an empty row table or an out of
    // range section index.
    super.setTable(key, LuaNil.nil);
  }

  /**
   * Rebuilds the adapter's items and redraws all rows.
   */
  private void refreshAdapter() {
    try {
      if (null != adapter) {
        // Items are rebuilt before notifyDataSetChanged so the redraw sees the new rows.
        adapter.hideItems();
        adapter.notifyDataSetChanged();
      }
    } catch (IllegalStateException e) {
      KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI",
        "caught exception - " + e.getMessage());
    }
  }

  /**
   * Applies an action to the config of every cell of every section:
   * action 0 copies the state images into the cell, action 1 clears its
   * selection flag.
   */
  private void applyToAllCells(int action) {
    if (sections == null || sections.size() <= 0) {
      return;
    }

    // for each section
    int sectionCount = sections.size();
    for (int i = 0; i < sectionCount; i++) {
      Vector<PageIndicatorState> cells = sections.get(i).rows;
      int count = cells.size();

      // iterate over each cell
      for (int j = 0; j < count; j++) {
        SegmentConfig cell = cells.get(j).config;

        // Other action values leave the cells unchanged.
        if (action == 0) {
          applyStateImages(cell);
        } else if (action == 1) {
          // clear the selection flag
          cell.selected = false;
        }
      }
    }
  }

  private void applyStateImages(SegmentConfig cell) {
    RowHolder holder = cell.metaInfo;

    if (holder != null) {
      // The state images must be Strings or null; any other type makes the cast throw
      // ClassCastException.
      holder.unselectedImage = (String) unselectedStateImage;
      holder.selectedImage = (String) selectedStateImage;
    }
  }

  private LuaTable buildDataTable() {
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
        SegmentModel section = sections.get(i);

        Vector<PageIndicatorState> items = null;
        int itemCount = 0;

        // get section config from section bindings
        SegmentConfig sectionConfig = section.config;

        // create the section item key value container
        LuaTable sectionItem = new LuaTable(2, 0);

        if (sectionConfig != null) {
          sectionItem.add(sectionConfig.data);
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
          PageIndicatorState cell = items.get(j);

          sectionItems.add(cell.config.data);
        }

        sectionItem.add(sectionItems);
        table.add(sectionItem);
      }
    } else {
      // only the first section is used
      SegmentModel firstSection = null;

      // Without sectioning only the rows of the first section are returned, as a flat list of
      // their data.
      int count = 0;

      if (sections.size() > 0) {
        firstSection = sections.get(0);
        count = firstSection.rows.size();
      }

      // create the container now
      table = new LuaTable(count, 0);

      if (firstSection != null) {
        for (int i=0; i < count; i++) {
           PageIndicatorState cell = firstSection.rows.get(i);
           table.add(cell.config.data);
        }
      }
    }

    return table;
  }

    /*
     * Segment widget that filters its rows against a query and maps each filtered position back to the
     * original section and row through sourcePositions.
     */

    /**
     * A nil or unparsable skin value leaves skin null, so the matching config field is cleared
     * rather than kept.
     */
    private void applySkin(String skinKey) {
        Skin skin = null;
        Object table = super.getTable(skinKey);
        if (table != LuaNil.nil) {
            Skin parsedSkin = SkinParser.parseSkin(table);
            if (parsedSkin != null) {
                skin = parsedSkin;
            }
        }
        if (skinKey.equalsIgnoreCase(KEY_ROW_SKIN)) {
            this.config.rowSkin = skin;
            this.rowSkinBackground = toBackground(skin);
            if (this.adapter != null) {
                this.adapter.buildRowBackground();
            }
        } else if (skinKey.equalsIgnoreCase(rowFocusSkinKey)) {
            this.config.focusSkin = skin;
            if (this.adapter != null) {
                this.adapter.buildRowBackground();
                // The alternate background is rebuilt only when an alternate skin is set, because
                // it depends on both skins.
                if (this.config.alternateRowSkin != null) {
                    this.adapter.buildAltRowBackground();
                }
            }
        } else if (skinKey.equalsIgnoreCase(KEY_PRESSED_SKIN)) {
            this.config.pressedSkin = skin;
            if (this.adapter != null) {
                this.adapter.buildRowBackground();
                if (this.config.alternateRowSkin != null) {
                    this.adapter.buildAltRowBackground();
                }
            }
        } else if (skinKey.equalsIgnoreCase(alternateRowSkinKey)) {
            this.config.alternateRowSkin = skin;
            if (this.adapter != null) {
                // Both backgrounds are rebuilt here because alternate rows are drawn from the
                // alternate skin.
                this.adapter.buildRowBackground();
                this.adapter.buildAltRowBackground();
            }
        } else if (skinKey.equalsIgnoreCase(sectionHeaderSkinKey)) {
            this.config.headerSkin = skin;
        }
    }

    private int parseColor(String colorText) {
        int color = -1618442104;
        // A null string returns the fixed default above instead of being parsed.
        if (colorText != null) {
            color = ColorParser.parseColor(colorText.trim());
        }
        return color;
    }

    @Override
    public void putPair(Object widgetId, Object rowContext) {
        if (widgetState != STATE_INACTIVE) {
            if ((widgetId instanceof String) && (rowContext instanceof LuaTable)) {
                LuaTable context = (LuaTable) rowContext;
                int sectionIndex = -1;
                int rowIndex = -1;
                Object sectionValue = CommonUtil.convertTo(context.getTable(SECTION_INDEX_KEY), 1);
                if (sectionValue != null) {
                    sectionIndex = ((Double) sectionValue).intValue();
                }
                Object rowValue = CommonUtil.convertTo(context.getTable(ROW_INDEX_KEY), 1);
                if (rowValue != null) {
                    rowIndex = ((Double) rowValue).intValue();
                }
                // Both a section and a row index are needed; if either is missing the call does
                // nothing.
                if (!(sectionIndex == -1 || rowIndex == -1)) {
                    RecyclerBaseAdapter.ItemHolder rowHolder = findRowHolder(sectionIndex, rowIndex);
                    if (rowHolder != null) {
                        Object idString = CommonUtil.convertTo(widgetId, 2);
                        if (idString != null) {
                            // A widget id equal to the row's own id (ignoring case) targets the
                            // row itself, not one of its children.
                            if (rowHolder.container.getTable("id").toString().equalsIgnoreCase((String) idString)) {
                                rowHolder.container.requestFocus();
                                return;
                            }
                            LuaWidget child = rowHolder.container.getChildWidget((String) idString);
                            if (child != null) {
                                child.requestFocus();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public LuaTable mergeTables(LuaTable searchConditions, LuaTable searchConfig) {
        // Each call starts over: earlier filtered data is dropped and searchMatches is emptied, so searchMatches
        // holds only this query's matches.
        this.searchConditions = searchConditions;
        this.searchConfig = searchConfig;
        this.filteredData = null;
        this.searchMatches.list.clear();
        if (this.originalData == null) {
            this.originalData = buildDataTable();
            // With no section list to search, the empty result is returned and the displayed data
            // is left as it is.
            if (this.originalData == null) {
                return this.searchMatches;
            }
        }
        // Sectioned data is searched section by section; otherwise every row counts as section 0.
        if (isSectionedData(this.originalData.list, 0)) {
            searchSections(searchConditions.list, this.originalData.list, this.searchMatches, 0);
        } else {
            searchRows(searchConditions.list, this.originalData.list, 0.0d, 0.0d, this.searchMatches);
        }
        updateSections();
        return this.searchMatches;
    }

    @Override
    public void clearRows() {
        // The original sections are shown again only when a filter was applied; the section list
        // is then dropped so the next merge rebuilds it.
        if (this.filteredData != null) {
            this.filteredData = null;
            setData(this.originalData, null);
        }
        this.originalData = null;
    }

    @Override
    public LuaTable copyRows() {
        return this.searchMatches;
    }

    @Override
    public LuaTable getRange(int sectionIndex, int rowIndex) {
        RecyclerBaseAdapter.ItemHolder itemHolder;
        // Section -1 with row -1 means no row is selected.
        if (sectionIndex == -1 && rowIndex == -1) {
            return null;
        }
        int flatIndex = this.config.getFlatIndex(sectionIndex, rowIndex);
        if (flatIndex == -1) {
            return null;
        }
        int firstVisible = ((LinearLayoutManager) this.layoutManager).findFirstVisibleItemPosition();
        int lastVisible = ((LinearLayoutManager) this.layoutManager).findLastVisibleItemPosition();
        // Only a row that is on screen and has a bound view holder is returned; off-screen rows
        // give null.
        if (flatIndex < firstVisible || flatIndex > lastVisible || (itemHolder = (RecyclerBaseAdapter.ItemHolder) this.recyclerView.findViewHolderForAdapterPosition(flatIndex)) == null) {
            return null;
        }
        return itemHolder.container;
    }

    private void updateSections() {
        int update = 1;
        boolean sectioned = isSectionedData(this.originalData.list, 0);
        Object updateSegment = CommonUtil.toBoolean(this.searchConfig.getTable("updateSegment"));
        // An explicit false for updateSegment skips rebuilding the displayed data; searchMatches is still
        // kept for copyRows.
        if (updateSegment != null && !((Boolean) updateSegment).booleanValue()) {
            update = 0;
        }
        if (update != 0) {
            if (sectioned) {
                Object showHeaderFooter = CommonUtil.toBoolean(this.searchConfig.getTable("showSectionHeaderFooter"));
                // Only an explicit false flattens the matches into one list without section
                // headers.
                if (showHeaderFooter != null && !((Boolean) showHeaderFooter).booleanValue()) {
                    this.filteredData = buildFilteredSections(this.searchMatches.toString(), false);
                } else {
                    this.filteredData = buildFilteredSections(this.searchMatches.toString(), true);
                }
            } else {
                String resultText = this.searchMatches.toString();
                int size = this.originalData.size();
                this.filteredData = new LuaTable(0, 0);
                Vector rows = this.originalData.list;
                for (double rowIndex = 0.0d; rowIndex < size; rowIndex += 1.0d) {
                    // A row is kept when its pair appears in the text of searchMatches, e.g. section 0
                    // row 3 as "0.0, 3.0".
                    if (resultText.contains("" + 0.0d + ", " + rowIndex)) {
                        int filteredRow = this.filteredData.list.size();
                        // Flat data uses section 0 on both sides, e.g. the third kept row maps "0
                        // 2" to "0 7" if it was row 7.
                        this.sourcePositions.put(0 + " " + filteredRow, 0 + " " + ((int) rowIndex));
                        this.filteredData.add((LuaTable) rows.elementAt((int) rowIndex));
                    }
                }
            }
            if (this.filteredData != null) {
                setData(this.filteredData, null);
            }
        }
    }

    private void searchSections(Vector conditions, Vector sectionData, LuaTable matches, int sectionOffset) {
        int size = sectionData.size();
        for (double sectionIndex = 0.0d; sectionIndex < size; sectionIndex += 1.0d) {
            // Element 1 of each section entry holds its rows; sectionOffset shifts the section numbers written
            // into searchMatches.
            searchRows(conditions, ((LuaTable) ((LuaTable) sectionData.elementAt((int) sectionIndex)).list.elementAt(1)).list, sectionIndex + sectionOffset, 0.0d, matches);
        }
    }

    private void searchRows(Vector conditions, Vector rows, double sectionIndex, double rowOffset, LuaTable matches) {
        int size = rows.size();
        for (double rowIndex = 0.0d; rowIndex < size; rowIndex += 1.0d) {
            // Each match adds a pair [section, row + rowOffset] to the output table.
            if (matchesQuery(conditions, ((LuaTable) rows.elementAt((int) rowIndex)).map)) {
                LuaTable match = new LuaTable();
                match.add(sectionIndex);
                match.add(rowIndex + rowOffset);
                matches.add(match);
            }
        }
    }

    private LuaTable buildFilteredSections(String resultText, boolean showSectionHeaderFooter) {
        int filteredRow;
        int filteredSection;
        LuaTable group;
        Vector sectionData = this.originalData.list;
        int sectionCount = this.originalData.size();
        LuaTable filteredSections = new LuaTable(sectionCount, 0);
        for (double sectionIndex = 0.0d; sectionIndex < sectionCount; sectionIndex += 1.0d) {
            LuaTable section = (LuaTable) sectionData.elementAt((int) sectionIndex);
            LuaTable groupedSection = null;
            // Element 0 of a section entry is its header and element 1 is its list of rows.
            Vector rows = ((LuaTable) section.list.elementAt(1)).list;
            int sectionRowCount = rows.size();
            LuaTable filteredRows = new LuaTable(0, 0);
            for (double rowIndex = 0.0d; rowIndex < sectionRowCount; rowIndex += 1.0d) {
                if (resultText.contains("{" + sectionIndex + ", " + rowIndex + "}")) {
                    LuaTable row = (LuaTable) rows.elementAt((int) rowIndex);
                    if (showSectionHeaderFooter) {
                        // The header is added only at the first match, so sections with no
                        // matching rows are left out.
                        if (groupedSection == null) {
                            group = new LuaTable(2, 0);
                            group.add(section.list.elementAt(0));
                        } else {
                            group = groupedSection;
                        }
                        filteredSection = filteredSections.list.size();
                        filteredRow = filteredRows.list.size();
                        filteredRows.add(row);
                        groupedSection = group;
                    } else {
                        // Without headers every kept row goes into one flat list under section 0,
                        // e.g. the fifth kept row maps "0 4" to its original pair.
                        filteredSection = 0;
                        filteredRow = filteredSections.list.size();
                        filteredSections.add(row);
                    }
                    // Keys use positions in the filtered output, values use positions in
                    // originalData.
                    this.sourcePositions.put(filteredSection + " " + filteredRow, ((int) sectionIndex) + " " + ((int) rowIndex));
                }
            }
            if (showSectionHeaderFooter && groupedSection != null) {
                groupedSection.add(filteredRows);
                filteredSections.add(groupedSection);
            }
        }
        return filteredSections;
    }

    public boolean hasListItems(LuaTable data) {
        if (data.list.size() > 0) {
            return true;
        }
        return false;
    }

    public boolean hasMapEntries(LuaTable data) {
        if (data.map.size() > 0) {
            return true;
        }
        return false;
    }

    // Even entries are conditions, odd entries are operators (0 = AND, otherwise OR)
    public boolean matchesQuery(Vector conditions, Hashtable rowMap) {
        boolean singleMatched = false;
        int size = conditions.size();
        if (size > 1) {
            int pendingOperator = 0;
            boolean matched = false;
            boolean orMode = true;
            for (int index = 0; index < size; index++) {
                if (index % 2 == 0) {
                    boolean termMatched = false;
                    Object term = conditions.get(index);
                    if (term instanceof LuaTable) {
                        LuaTable termTable = (LuaTable) term;
                        // A term with list items is a nested query; otherwise a term with map
                        // entries is a single search, and anything else counts as false.
                        if (hasListItems(termTable)) {
                            termMatched = matchesQuery(termTable.list, rowMap);
                        } else if (hasMapEntries(termTable)) {
                            termMatched = searchWithConfig(termTable.map, rowMap);
                        }
                    }
                    if (pendingOperator != 0) {
                        pendingOperator = 0;
                        if (orMode) {
                            matched = matched || termMatched;
                        } else {
                            matched = matched && termMatched;
                        }
                    } else {
                        matched = termMatched;
                    }
                } else {
                    pendingOperator = 1;
                    Object operator = conditions.get(index);
                    orMode = true;
                    if ((operator instanceof Double) && ((Double) operator).intValue() == 0) {
                        orMode = false;
                    }
                }
            }
            return matched;
        } else if (size != 1) {
            return false;
        } else {
            Object singleTerm = conditions.get(0);
            if (singleTerm instanceof LuaTable) {
                LuaTable singleTable = (LuaTable) singleTerm;
                if (hasListItems(singleTable)) {
                    singleMatched = matchesQuery(singleTable.list, rowMap);
                } else if (hasMapEntries(singleTable)) {
                    singleMatched = searchWithConfig(singleTable.map, rowMap);
                }
            }
            return singleMatched;
        }
    }

    public boolean searchWithConfig(Hashtable params, Hashtable rowMap) {
        LuaTable searchableWidgets = null;
        Object searchableValue = params.get("searchableWidgets");
        if (searchableValue instanceof LuaTable) {
            searchableWidgets = (LuaTable) searchableValue;
        }
        boolean matchCase = true;
        // Searches are case sensitive and use search type 0 unless the query says otherwise.
        Object caseSensitive = CommonUtil.toBoolean(params.get("caseSensitive"));
        if (caseSensitive != null) {
            matchCase = ((Boolean) caseSensitive).booleanValue();
        }
        int searchType = 0;
        Object searchTypeValue = params.get("searchType");
        if (searchTypeValue instanceof Double) {
            searchType = ((Double) searchTypeValue).intValue();
        }
        Object textToSearch = params.get("textToSearch");
        return searchWidgetTree(searchableWidgets, rowMap, textToSearch, searchType, matchCase);
    }

    private boolean searchWidgetTree(LuaTable searchableWidgets, Hashtable rowMap, Object textToSearch, int searchType, boolean matchCase) {
        Iterator it;
        WidgetContainer template;
        boolean matched = false;
        Object templateValue = rowMap.get("template");
        if (templateValue instanceof String) {
            // A template given by name is looked up before use; anything that is not a
            // WidgetContainer falls back to the default template.
            templateValue = getCachedValue(templateValue);
        }
        if (templateValue != LuaNil.nil && templateValue != null && (templateValue instanceof WidgetContainer) && templateValue != this.rowTemplate) {
            template = (WidgetContainer) templateValue;
        } else {
            template = this.rowTemplate;
        }
        // Without a searchableWidgets list, every widget name in the template is searched.
        if (searchableWidgets != null && searchableWidgets.list.size() > 0) {
            it = searchableWidgets.list.iterator();
        } else {
            LinkedHashSet widgetNames = new LinkedHashSet();
            collectWidgetNames(template, widgetNames);
            it = widgetNames.iterator();
        }
        Hashtable widgetDataMap = this.dataTable.map;
        while (it.hasNext()) {
            String widgetId = (String) it.next();
            if (!(widgetId instanceof String)) {
                continue;
            }
            // Only names whose value in the data table is a String are searched.
            Object dataKey = widgetDataMap.get(widgetId);
            if (!(dataKey instanceof String)) {
                continue;
            }
            Object foundWidget = findWidgetByPath(template, widgetId);
            if (foundWidget == null) {
                continue;
            }
            if (textToSearch instanceof String) {
                matched = applyTextMatch((LuaWidget) foundWidget, rowMap, dataKey, (String) textToSearch, searchType, matchCase);
            } else if (textToSearch instanceof LuaTable) {
                matched = applyDateMatch((LuaWidget) foundWidget, rowMap, dataKey, (LuaTable) textToSearch, searchType);
            }
            // The search stops at the first widget that matches.
            if (matched) {
                break;
            }
        }
        return matched;
    }

    private void collectWidgetNames(WidgetContainer container, LinkedHashSet names) {
        // Children are visited depth first and before their container; LinkedHashSet keeps
        // first-seen order and drops repeated names.
        ArrayList children = container.childWidgets;
        int size = container.childWidgets.size();
        for (int i = 0; i < size; i++) {
            LuaWidget child = (LuaWidget) children.get(i);
            if (child instanceof WidgetContainer) {
                collectWidgetNames((WidgetContainer) child, names);
            }
            child.clearRowBinding();
            names.add(child.getTable(ID_KEY).toString());
        }
        names.add(container.getTable(ID_KEY).toString());
    }

    /**
     * Types 6 to 10 count as comparison search types; all others do not.
     */
    private boolean isComparisonSearchType(int searchType) {
        switch (searchType) {
            case 6:
                return true;
            case 7:
                return true;
            case 8:
                return true;
            case 9:
                return true;
            case 10:
                return true;
            default:
                return false;
        }
    }

	private boolean applyTextMatch(LuaWidget subWidget, Hashtable row, Object matchChildId, String filterString, int searchType, boolean matchCase){
		if(isTextWidget(subWidget)){
			String value = null;
			// The row child is either the text itself or a table holding it under the key the
			// sub-widget returns. Any other shape gives no match.
			Object rowChild = row.get(matchChildId);
			if (rowChild instanceof String) {
				value = (String) rowChild;
			} else if (rowChild instanceof LuaTable) {
				Object temp = ((LuaTable) rowChild).getTable(subWidget.getPrimaryKey());
				if (temp instanceof String) {
					value = (String) temp;
				}
			}
			if(null != value){
				if(matchCase){
					return matchValue(filterString,value, searchType);
				}else{
					// Both sides are lower-cased, so a case-insensitive match needs no other
					// handling.
					return matchValue(filterString.toLowerCase(),value.toLowerCase(), searchType);
				}
			}
		}
		return false;
	}

	private boolean applyDateMatch(LuaWidget subWidget, Hashtable row, Object matchChildId, LuaTable value, int searchType){
		if(value.size() == 0){
			return false;
		}
		// A table value can match only when isComparisonSearchType accepts the search type. An empty table never
		// matches.
		if(!this.isComparisonSearchType(searchType)){
			return false;
		}
		// Comparing with == works here because intern() returns the same instance as the string
		// literal.
		if (subWidget != null && subWidget.getType().intern() == "Calendar") {
			CalendarWidget cal = (CalendarWidget) subWidget;
			int[] datesToCompare = cal.parseDate(value);
			if (datesToCompare != null) {
				Object rowChild = row.get(matchChildId);
				if (rowChild instanceof LuaTable) {
					int[] rowDateArray = cal.parseDate((LuaTable) rowChild);
					if (rowDateArray == null) {
						Object temp = ((LuaTable) rowChild).getTable(subWidget.getPrimaryKey());
						if (temp instanceof LuaTable) {
							rowDateArray = cal.parseDate((LuaTable) temp);
						}
					}
					if(rowDateArray != null){
						Calendar rowDate = Calendar.getInstance();
						// Both dates are set on the same Calendar, so they share its time of day
						// and only the date differs. Index 2 is the year, 1 the month and 0 the
						// day, as Calendar.set(year, month, day) expects.
						rowDate.set(rowDateArray[2], rowDateArray[1], rowDateArray[0]);
						long rowTime = rowDate.getTimeInMillis();
						rowDate.set(datesToCompare[2], datesToCompare[1], datesToCompare[0]);
						long widgetTime = rowDate.getTimeInMillis();
						// The widget date is the filter and the row date is the value. Mode 6
						// therefore keeps rows whose date is later than the widget's date.
						return matchValue(widgetTime + "",rowTime + "", searchType);

					}
				}
			}
		}
		return false;
	}

	/**
	 * Only Label, Button, TextBox2 and TextArea2 count as text widgets.
	 */
	private boolean isTextWidget(LuaWidget subWidget){
		if(null != subWidget){
			String wd = subWidget.getType();
			if (wd.intern() == "Label"){
				return true;
			}else if(wd.intern() == "Button"){
				return true;
			}else if(wd.intern() == "TextBox2"){
				return true;
			}else if(wd.intern() == "TextArea2"){
				return true;
			}
		}
		return false;
	}

	// Modes 6 to 11 compare numerically; non-numeric values and unknown modes fall back to a contains match.
	private boolean matchValue(String filterString, String value, int searchType) {
		// Modes 1 to 5 are starts with, ends with, not contains, not starts with and not ends
		// with. Modes 6 to 11 are >, >=, <, <=, == and != with the row value on the left. For
		// example, mode 6 with filter "10" and value "12.5" matches.
		switch (searchType) {
		case 1:
			if (value.startsWith(filterString)) {
				return true;
			}
			return false;
		case 2:
			if (value.endsWith(filterString)) {
				return true;
			}
			return false;
		case 3:
			if (!value.contains(filterString)) {
				return true;
			}
			return false;
		case 4:
			if (!value.startsWith(filterString)) {
				return true;
			}
			return false;
		case 5:
			if (!value.endsWith(filterString)) {
				return true;
			}
			return false;
		case 6:
			if (CommonUtil.isNumeric(filterString) && CommonUtil.isNumeric(value)) {
				if (Double.parseDouble(value) > Double.parseDouble(filterString)) {
					return true;
				}
				return false;
			}
			break;
		case 7:
			if (CommonUtil.isNumeric(filterString) && CommonUtil.isNumeric(value)) {
				if (Double.parseDouble(value) >= Double.parseDouble(filterString)) {
					return true;
				}
				return false;
			}
			break;
		case 8:
			if (CommonUtil.isNumeric(filterString) && CommonUtil.isNumeric(value)) {
				if (Double.parseDouble(value) < Double.parseDouble(filterString)) {
					return true;
				}
				return false;
			}
			break;
		case 9:
			if (CommonUtil.isNumeric(filterString) && CommonUtil.isNumeric(value)) {
				if (Double.parseDouble(value) <= Double.parseDouble(filterString)) {
					return true;
				}
				return false;
			}
			break;
		case 10:
			if (CommonUtil.isNumeric(filterString) && CommonUtil.isNumeric(value)) {
				if (Double.parseDouble(value) == Double.parseDouble(filterString)) {
					return true;
				}
				return false;
			}
			break;
		case 11:
			if (CommonUtil.isNumeric(filterString) && CommonUtil.isNumeric(value)) {
				if (Double.parseDouble(value) != Double.parseDouble(filterString)) {
					return true;
				}
				return false;
			}
			break;
		default:
			break;
		}
		if (value.contains(filterString)) {
			return true;
		}
		return false;
	}

	// Set the row template of the Segmented Widget.
	private void setRowTemplate(WidgetContainer template, WidgetContainer previousTemplate) {
		rowTemplate = template;
		rowTemplate.setTemplateKind(SEG_ROW_TEMPLATE);
		if (previousTemplate != null) {
			KonyMain.getVM().registerHeaderTemplate(this, previousTemplate);
		}
		KonyMain.getVM().registerRowTemplate(this, template);
	}

	/**
	 * Resolves the row template named in the given row properties, falling back
	 * to the default template.
	 */
	private WidgetContainer resolveRowTemplate(Hashtable rowProps) {

		// A template given by name is resolved and written back into rowProps, so later lookups on
		// the same row get the object, not the name.
		Object template = rowProps.get(SEGUI_TEMPLATE_KEY);
		if (template instanceof String) {
			template = getCachedValue(template);
			rowProps.put(SEGUI_TEMPLATE_KEY, template);
		}
		WidgetContainer resolvedTemplate = rowTemplate;

		// A template that is nil, not a WidgetContainer, or the same as the default keeps the
		// default. Only other templates are recorded in widgets and get their keys applied.
		if (template != null && template != LuaNil.nil && template instanceof WidgetContainer && template != resolvedTemplate) {
			if(null == widgets){
				widgets = new ArrayList<LuaWidget>();
			}

			resolvedTemplate = (WidgetContainer) template;
			widgets.add(resolvedTemplate);

			resolvedTemplate.setTemplateKind(ListWidget.SEG_ROW_TEMPLATE);
			collectTemplatePaths(resolvedTemplate);
		}

		// resolvedTemplate is null only when there is no default template and the row names no usable
		// one.
		if(null != resolvedTemplate) {
			if (widgetKindKeys != null) {
				bindWidgetData(resolvedTemplate, rowProps);
			}
			resolvedTemplate.setLayoutHelper(layoutHelper);
		}
		return resolvedTemplate;
	}

	/**
	 * Replaces the default template in every row that uses it with the new
	 * template and refreshes the keys of the other templates.
	 */
	private void replaceRowTemplate(WidgetContainer newTemplate) {
		// Pending keys are cleared under their lock before any template changes, so no key from
		// the old templates survives.
		synchronized (lock) {
			pendingKeys.clear();
		}

		int size = (sections != null) ? sections.size() : 0;
		for (int i = 0; i < size; i++) {
			SegmentModel section = sections.get(i);
			SegmentConfig sectionConfig = section.config;
			if(null != sectionConfig && sectionConfig.template != null){
				if( sectionConfig.template != sectionHeaderTemplate){
					collectTemplatePaths(sectionConfig.template);
				}
			}
			Vector rows = section.rows;
			int rowCount = rows.size();
			for (int r = 0; r < rowCount; r++) {
				SegmentConfig rowState = ((PageIndicatorState) rows.get(r)).config;
				// Rows on the old default move to the new template. Every row's view type is then
				// recomputed against its final template.
				if( rowState.template == rowTemplate){
					rowState.template = newTemplate;
				}else if( null != rowState.template){
					collectTemplatePaths(rowState.template);
				}
				rowState.viewType = findOrAddKey(rowState.template, rowState);
			}
			for (int r = 0; r < rowCount; r++) {
				SegmentConfig rowState = ((PageIndicatorState) rows.get(r)).config;
			}

		}
		// The old default is passed before it is replaced, so the VM gets the old template and
		// then the new one. After this call rowTemplate is newTemplate, and the next line
		// applies keys to it.
		setRowTemplate(newTemplate, rowTemplate);
		collectTemplatePaths(rowTemplate);
		if(null != sectionHeaderTemplate){
			collectTemplatePaths(sectionHeaderTemplate);
		}

		applyToAllCells(1);
	}

	/*
	 * This method sets the section-header template of the list widget
	 */

	private void setSectionHeaderTemplate(WidgetContainer template, WidgetContainer previousTemplate) {
		sectionHeaderTemplate = template;
		sectionHeaderTemplate.setTemplateKind(SEG_SECTION_HEADER_TEMPLATE);
		if (previousTemplate != null) {
			KonyMain.getVM().registerHeaderTemplate(this, previousTemplate);
		}
		KonyMain.getVM().registerRowTemplate(this, template);
	}

	/**
	 * Resolves the template named in the given section-header properties, falling back
	 * to the section-header template.
	 */
	public WidgetContainer resolveSectionHeaderTemplate(Hashtable rowProps) {

		Object template = rowProps.get(SEGUI_TEMPLATE_KEY);
		if (template instanceof String) {
			template = getCachedValue(template);
			rowProps.put(SEGUI_TEMPLATE_KEY, template);
		}
		WidgetContainer resolvedTemplate = sectionHeaderTemplate;

		if (template != null && template != LuaNil.nil && template instanceof WidgetContainer && template != resolvedTemplate) {
			if(null == widgets){
				widgets = new ArrayList<LuaWidget>();
			}

			resolvedTemplate = (WidgetContainer) template;
			widgets.add(resolvedTemplate);

			resolvedTemplate.setTemplateKind(ListWidget.SEG_SECTION_HEADER_TEMPLATE);
			collectTemplatePaths(resolvedTemplate);
		}

		if(null != resolvedTemplate) {
			if (widgetKindKeys != null) {
				bindWidgetData(resolvedTemplate, rowProps);
			}
			resolvedTemplate.setLayoutHelper(layoutHelper);
		}
		return resolvedTemplate;
	}

	/**
	 * Replaces the section-header template in every section header that uses it with
	 * the new template and refreshes the keys of the other templates.
	 */
	private void replaceSectionHeaderTemplate(WidgetContainer newTemplate) {
		// Before the config is initialized the template is only stored. VM registration and key
		// refresh are left for a later rebuild.
		if (widgetState != STATE_ACTIVE) {
			sectionHeaderTemplate = newTemplate;
			return;
		}

		synchronized (lock) {
			pendingKeys.clear();
		}

		int size = (sections != null) ? sections.size() : 0;
		for (int i = 0; i < size; i++) {
			SegmentModel section = sections.get(i);
			SegmentConfig sectionConfig = section.config;
			if(null != sectionConfig && null != sectionConfig.template){
				if( sectionConfig.template == sectionHeaderTemplate){
					sectionConfig.template = newTemplate;
					sectionConfig.viewType = findOrAddKey(newTemplate, sectionConfig);
				}else if( null != sectionConfig.template){
					collectTemplatePaths(sectionConfig.template);
				}
			}

			Vector rows = section.rows;
			int rowCount = rows.size();
			for (int r = 0; r < rowCount; r++) {
				SegmentConfig rowState = ((PageIndicatorState) rows.get(r)).config;
				// Rows on the default template are skipped here because its keys are applied once
				// after the loop.
				if(null != rowState.template && rowState.template != rowTemplate) {
					collectTemplatePaths(rowState.template);
				}
			}
		}

		// The old section-header template is passed before it is replaced, just as in replaceRowTemplate.
		setSectionHeaderTemplate(newTemplate, sectionHeaderTemplate);
		collectTemplatePaths(sectionHeaderTemplate);
		collectTemplatePaths(rowTemplate);
	}

    public void loadSelectionConfig(LuaTable selectionConfig) {
    	Object temp = null;
        if(selectionConfig != null){
			// Image settings are read only when the table has hash entries.
			if(selectionConfig.hashSize()>0){
                if((temp = selectionConfig.getTable(imageIdentifierKey)) != LuaNil.nil) imageIdentifier = (String)temp;
				if((temp = selectionConfig.getTable(selectedStateImageKey)) != LuaNil.nil) selectedStateImage = (String)temp;
				if((temp = selectionConfig.getTable(unselectedStateImageKey)) != LuaNil.nil) unselectedStateImage = (String)temp;
			}
        }
        // These keys are always cleared on the widget's own table, even when selectionConfig is null. Their
        // values live only in the fields.
        super.setTable(imageIdentifierKey,null);
        super.setTable(selectedStateImageKey,null);
        super.setTable(unselectedStateImageKey,null);
	}

	public void setSelectionBehavior(int value) {
		// Every cell's selection flag is cleared only when the behaviour actually changes, before
		// the new behaviour is stored.
		if (this.config.selectionBehavior != value) {
			applyToAllCells(1);
			this.config.selectionBehavior = value;

		}
	}

    // Segment widget backed by a recycler view: its row adapter, header and footer rows, docking,
    // pull and push refresh, and data binding.

    private void setupRecyclerView() {
        adapter = new SegmentAdapter(config, this);
        KonyMain context = KonyMain.getActContext();
        recyclerView.setAdapter(adapter);
        itemDecoration = new SegUIItemDecoration(context, 1);
        recyclerView.addItemDecoration(itemDecoration);
        layoutManager = new LinearLayoutManager(context);
        ((LinearLayoutManager)layoutManager).setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, data changes redraw rows without animation.
        recyclerView.setItemAnimator(null);
    }

    private void collectAllTemplatePaths() {
        if (rowTemplate != null) {
            collectTemplatePaths(rowTemplate);
        }
        if (sectionHeaderTemplate != null) {
            collectTemplatePaths(sectionHeaderTemplate);
        }
    }

    private void collectTemplatePaths(WidgetContainer templateData) {
        TemplateUtils.collectWidgetPaths(templateData, pendingKeys);
    }

    private void bindWidgetData(WidgetContainer templateData, Hashtable templateKeys) {
        if (widgetKindKeys == null) return;
        Hashtable userKeys = dataTable.map;
        synchronized(lock) {
            if (!pendingKeys.isEmpty()) {
                Iterator iter = pendingKeys.iterator();
                while(iter.hasNext()) {
                    String path = (String)iter.next();
                    Object w = findWidgetByPath(templateData, path);
                    // Paths that don't resolve to a widget in this template are skipped.
                    if (w == null || w == LuaNil.nil) continue;
                    Object k = userKeys.get(path);
                    LuaWidget.WidgetKind wType = ((LuaWidget)w).getWidgetKind();
                    Object targetKey = k != null ? templateKeys.get(k) : null;

                    // A table value contributes each of its map keys. Anything else, including a
                    // path with no user key, falls back to the fixed key.
                    if (targetKey instanceof LuaTable) {

                    Enumeration keys = ((LuaTable)targetKey).map.keys();
                    while(keys.hasMoreElements()) {
                        String k2 = (String)keys.nextElement();
                        addWidgetKey(wType, k2.intern());
                    }
                    } else {
                    addWidgetKey(wType, VISIBLE_KEY);
                    // For these three widget types only the fixed key is recorded. Every other
                    // type also records the key returned by the widget itself.
                    if (wType != LuaWidget.WidgetKind.CONTAINER && wType != LuaWidget.WidgetKind.SEGMENT && wType != LuaWidget.WidgetKind.SECTION) {
                     addWidgetKey(wType, ((LuaWidget)w).getPrimaryKey());
                    }
                    }
                }
            } else {
                // Nothing pending yet: collect the template paths first, then bind them
                collectAllTemplatePaths();
                // After collectAllTemplatePaths fills pendingKeys, this call takes the binding branch.
                // If the templates add no paths, it is skipped, so the recursion never loops. The
                // lock is re-entered by the same thread, which Java monitors allow.
                if (!pendingKeys.isEmpty()) bindWidgetData(templateData, templateKeys);
            }
        }
    }

    private void addWidgetKey(LuaWidget.WidgetKind wType, String key) {
        // The "controller" key is never recorded for any widget type.
        if (key.equals("controller")) return;
        if (widgetKindKeys == null) return;
        HashSet keyList = widgetKindKeys.get(wType);
        if (keyList == null) {
            keyList = new HashSet();
        }
        // The key named by VISIBLE_KEY is recorded under IS_VISIBLE_KEY instead of itself.
        if (key.equals(VISIBLE_KEY)) {
            keyList.add(IS_VISIBLE_KEY);
        } else {
            keyList.add(key);
        }
        widgetKindKeys.put(wType, keyList);
    }

    // Whether the first non-empty table from index i on holds list entries rather than map entries
    private boolean isSectionedData(Vector v, int i) {
        LuaTable t = (LuaTable)v.elementAt(i);
        if (t.list.size() > 0) {
            return true;
        } else if (t.map.size() > 0) {
            return false;
        } else {
            // Empty tables are skipped by recursing to the next index. The result is false when
            // every table from i on is empty. i must be a valid index on entry, since elementAt is
            // called before any bounds check.
            return ((++i) < v.size()) ? isSectionedData(v, i) : false;
        }
    }

    public void populateData() {
        KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Enter populateData()");
        if (actionListener != null && actionListener.hasPullData()) {
            addPullToRefreshHeader();
        }

        if (actionListener != null && actionListener.hasPushData()) {
            addPushToRefreshFooter();
        }

        if (dockSectionHeaders && headerRows != null && headerRows.size() > 0) {
            recyclerView.setNumberOfSegmentHeaders(headerRows.size());
        }

        int numOfSections = (sections != null) ? sections.size() : 0;
        Object data;
        // Only with no sections yet is the data property read and bound through setTableField.
        // Otherwise the existing sections are refreshed.
        if (numOfSections == 0 && (data = super.getTable(DATA_KEY)) != LuaNil.nil) {
            LuaTable dataTable = (LuaTable)data;
            setTableField(dataTable, null);
        } else {
            refreshAdapter();
            if (config.selectedSection != -1 && config.selectedIndex != -1) {
                int pos = config.getFlatIndex(config.selectedSection, config.selectedIndex);
                // Scrolling happens only when the selection maps to a flat position.
                if (pos != -1 && layoutManager != null) ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(pos, itemDecoration.getDecorationOffset());
            }
        }

        // Docking is enabled only for sectioned data.
        if (config.sectioned && dockSectionHeaders) enableHeadersDocking();
    }

    private void enableHeadersDocking() {
        installDockingListener();
        recyclerView.enableHeadersDocking();
    }

    private void disableHeadersDocking() {
        recyclerView.removeDockHeaderView();
        recyclerView.setDockingListener(null);
        dockingListener = null;
    }

    /*
     * Sets the init flag on every ItemWidget nested in a row template.
     */
    private void initNestedWidgets(LuaWidget widget) {
      if (widget instanceof WidgetContainer) {
      ArrayList children = ((WidgetContainer)widget).childWidgets;
      int len = children.size();
      for (int i = 0; i < len; i++) {
          LuaWidget childWidget = (LuaWidget)children.get(i);
          if (childWidget instanceof ItemWidget) {
          childWidget.setTable(ItemWidget.INIT_FLAG, true);
      }
          // Nested row templates are walked recursively, so ItemWidgets at any depth are flagged.
          if (childWidget instanceof WidgetContainer) initNestedWidgets(childWidget);
        }
    }
    }

    private void installDockingListener() {
        // The listener is created once and reused. disableHeadersDocking clears it, so the next install
        // builds a new one.
        if (dockingListener == null ) {
            dockingListener = new KonyRecyclerView.DockingProvider() {
                @Override
                public View getHeaderView(int section) {
                    View v = null;
                    // Sections outside 0..countItems()-1 get no docked view.
                    if (section < 0 || section > getRowAdapter(ListWidget.this).countItems() - 1) return null;
                    int offset = getRowAdapter(ListWidget.this).sectionOffset(section);
                    // When header rows exist, the lookup is shifted past them so the
                    // pull-to-refresh header is never taken as a section header.
                    SegmentConfig rowState = getRowAdapter(ListWidget.this).getCell(getHeaderRows(ListWidget.this) != null ? offset + getHeaderRows(ListWidget.this).size() : offset);
                    // Only section headers produce a docked view; otherwise null is
                    // returned.
                    if (rowState.sectionHeader) {
                        if (rowState.template == null) {
                            v = createDefaultSectionHeaderView(rowState);
                        } else {
                            WidgetContainer templateData = rowState.template.createClone(ListWidget.this, getRowAdapter(ListWidget.this).enableCloneController);
                            templateData.setTable(LuaWidget.CONTEXT_KEY, rowState.contextTable);
                            initNestedWidgets(ListWidget.this, templateData);
                            bindRows(null, ((LuaTable)rowState.data).map, templateData);
                            v = templateData.getWidget();
                            // Measured on its own when docked, so it gets the layout params a row gets from the list.
                            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                            if (v instanceof KonyFlexLayout) {
                                ((KonyFlexLayout)v).setAsTemplate(true);
                                // The parent height is passed only while the adapter is not
                                // locked.
                                if (!getRowAdapter(ListWidget.this).autogrowHeight)((KonyFlexLayout)v).setParentHeight(getRecyclerView(ListWidget.this).getMeasuredHeight());
                            }

                            Skin templateMeta = readSectionHeaderTemplateSkin((LuaTable)rowState.data);

                        if (templateMeta == null) {
                            // The adapter's pull background is used only if it yields a
                            // GradientBackground; otherwise the view's background is set to null.
                            if (getRowAdapter(ListWidget.this).headerSkin != null) {
                                Drawable bgdrawable = getRowAdapter(ListWidget.this).headerSkin.getBackground();
                                GradientBackground gb = bgdrawable instanceof GradientBackground ? (GradientBackground)bgdrawable : null;
                                v.setBackgroundDrawable(gb);
                            } else {
                                // Without any pull background, a blue-to-white gradient is the
                                // default.
                                v.setBackgroundDrawable(new GradientBackground(180, new int[]{Color.BLUE, Color.WHITE}, new float[]{0, 1}));
                            }
                        } else {
                            v.setBackgroundDrawable(templateMeta.getBackground());
                        }
                      }
                    }
                    // The tag gets the same header-row shift as the lookup above, so it matches
                    // the adapter position.
                    if (v != null) v.setTag(new Integer(getHeaderRows(ListWidget.this) != null ? section + getHeaderRows(ListWidget.this).size() : section));
                    return v;
                }

                @Override
                public int getHeaderPosition(int section) {
                    return getRowAdapter(ListWidget.this).sectionOffset(section);
                }
            };

        }
        recyclerView.setDockingListener(dockingListener);

    }

    private void addPullToRefreshHeader() {
        View view = recyclerView.getPullToRefreshHeader();
        if (view != null) {
            SegmentConfig rowState = new SegmentConfig();
            int pullViewType = findOrAddKey(view, rowState);

            rowState.listHeader = true;

            rowState.data = null;
            rowState.viewType  = pullViewType;
            if (headerRows == null) headerRows = new Vector();
            // The pull header goes in at index 0, so it always precedes other header rows.
            headerRows.add(0, rowState);
            // config may still be null here; the rows are then kept only in headerRows.
            if (config != null)config.setHeaderCells(headerRows);
            recyclerView.addPulltoRefreshHeader();
        }
    }

    private void addPushToRefreshFooter() {
        View view = recyclerView.getPushToRefreshFooter();
        if (view != null) {
            SegmentConfig rowState = new SegmentConfig();
            int pushViewType = findOrAddKey(view, rowState);

            rowState.listFooter = true;

            rowState.data = null;
            rowState.viewType  = pushViewType;
            if (footerRows == null) footerRows = new Vector();
            // The push footer is appended, so it is always the last footer row.
            footerRows.add(footerRows.size(), rowState);
            if (config != null)config.setFooterCells(footerRows);
            recyclerView.addPushtoRefreshFooter();
        }
    }

    private void addRefreshHeaderFooter(){
        if(actionListener != null && actionListener.hasPullData())
        	recyclerView.addPulltoRefreshHeader();

        if(actionListener != null && actionListener.hasPushData())
        	recyclerView.addPushtoRefreshFooter();
    }

    /**
     * Inserts sections and their rows at a specified index inside the segment list.
     * @param newSections the section and rows data.
     * @param index the index at which data is to be inserted.  The data is placed in the following way:
     *    data at 1<sup>st</sup> index inserted at 'index', data at 2<sup>nd</sup> index inserted at 'index + 1',
     *    and so on.
     */
    private void insertSections(Vector newSections, int index, LuaTable options)
    {
        // Inserts sections at position index, or appends them when index is -1 or past the end. A
        // section with an empty list is skipped and adds no cells. Each header counts as one cell,
        // and its rows add to that count, which sets the range reported to the adapter.
        int n = newSections.size();
        this.sections.ensureCapacity(n);
        int count = 0;
        int cellIndex = (headerRows != null) ? headerRows.size() : 0;

        int sectionCount = this.sections.size();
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
                SegmentModel sectionModel = this.sections.get(sectionIndex);
                // A section without rows passes -1 as its row index.
                int rowIndex = (sectionModel.rows != null) ? (sectionModel.rows.size() - 1) : -1;
                cellIndex = config.getFlatIndex(sectionIndex, rowIndex);
                ++cellIndex;
            }
        }
        else {
            // With no sections yet, any requested index becomes 0, since this.sections can only be
            // added at its current end.
            index = sectionCount;
        }

        if (cellIndex < 0) {
            cellIndex = 0;
        }

        for (int i = 0; i < n; i++) {
            SegmentModel sectionModel;

            LuaTable section = (LuaTable)newSections.elementAt(i);
            if (section.list.size() == 0)
                continue;

            Object sectionDataSource = section.list.get(0);
            LuaTable contextTable = null;
            SegmentConfig sectionHeader = null;

            // A header is built only for a string or a non-empty table. Any other first element
            // gives a section with no header.
            if ((sectionDataSource instanceof String) || ((sectionDataSource instanceof LuaTable) && (((LuaTable)sectionDataSource).map.size() > 0))) {
                int headerViewType = 0;
                WidgetContainer headerTemplate = null;
                sectionHeader = new SegmentConfig();
                if (sectionDataSource instanceof String) {
                    // All string headers share the key "title", so they get the same key index.
                    headerViewType = findOrAddKey("title", sectionHeader);

                    // Only a string header reads attributes, from the optional third element.
                    if (section.list.size() > 2) {
                        Object o = section.list.get(2);
                        contextTable = (o instanceof LuaTable) ? (LuaTable)o : null;
                    }
                    count++;
                }
                else if ((sectionDataSource instanceof LuaTable) && (((LuaTable)sectionDataSource).map.size() > 0)) {
                    Hashtable metaTable = ((LuaTable)sectionDataSource).map;

                    headerTemplate = resolveSectionHeaderTemplate(metaTable);
                    if(headerTemplate instanceof FlexRowController){
                        Boolean[] b=RowSkinHelper.getBoxSkinFlags(headerTemplate);
                        sectionHeader.hasBoxSkinValue = b[0];
                        sectionHeader.hasBoxSkin = b[1];
                    }
                    contextTable = lookupContextTable(metaTable, headerTemplate);

                    headerViewType = findOrAddKey(headerTemplate, sectionHeader);
                    sectionHeader.template = headerTemplate;
                    count++;
                }

                sectionHeader.sectionHeader = true;
                sectionHeader.data = sectionDataSource;
                sectionHeader.viewType = headerViewType;
                sectionHeader.metaInfo = parseMetaInfo(sectionDataSource);
                sectionHeader.contextTable = contextTable;
                resetRowState(sectionHeader, options);
                sectionModel = new SegmentModel(sectionHeader);
            }
            else {
                sectionModel = new SegmentModel();
            }

            // A section with only a header gets an empty row list.
            Object rowsData = section.list.size() > 1 ? section.list.get(1) : new LuaTable();
            if (rowsData != null) {
                count += buildRows( ((LuaTable) rowsData).list,index, sectionModel, options);
            }

            // The section is added after its rows are built, so this.sections.get(index) holds the
            // complete section. Only an added section moves index on.
            this.sections.add(index++, sectionModel);
        }

        if (widgetState == STATE_ACTIVE) {
        	// dock the headers again
        	if(dockSectionHeaders){
        		// Toggling docking off and on re-docks headers against the shifted positions.
        		disableHeadersDocking();
        		enableHeadersDocking();
        	}

            LinearLayoutManager layoutManager = ((LinearLayoutManager) this.layoutManager);
            // when the list is at the top, keep it at the top after the insert
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                // Without this, the inserted cells would push the first visible item down, away
                // from the top.
                layoutManager.scrollToPositionWithOffset(0, this.itemDecoration.getDecorationOffset());
            }

            // RecyclerView throws IllegalStateException when notified during layout or scroll. It
            // is logged so the data change still stands.
            try{
                adapter.notifyItemRangeInserted(cellIndex, count);
            }catch (IllegalStateException e) {
                KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
            }
        }
    }

    /**
     * Appends rows to the last section of the segment list.
     * @param rows the rows data.
     */
    private void appendRows(Vector rows, LuaTable options)
    {
        // Rows are appended to the last section. If none exists, a section without a header is
        // created to hold them.
        SegmentModel sectionModel;

        int index = this.sections.size();
        int cellIndex = (headerRows != null) ? headerRows.size() : 0;

        if (index == 0) {
            index = 0;
            // One before the first new row, as the notification below starts at ++cellIndex.
            cellIndex--;
            sectionModel = new SegmentModel();
            this.sections.add(sectionModel);
        }
        else {
            index--;

            sectionModel = this.sections.get(index);
            int rowIndex = sectionModel.rows.size() - 1;
            // getFlatIndex already counts the header rows.
            cellIndex = config.getFlatIndex(index, rowIndex);
        }

        int count = buildRows(rows,index, sectionModel, options);

        if (widgetState == STATE_ACTIVE) {
        	if(dockSectionHeaders)
        		disableHeadersDocking();

            LinearLayoutManager layoutManager = ((LinearLayoutManager) this.layoutManager);
            // when the list is at the top, keep it at the top after the append
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                layoutManager.scrollToPositionWithOffset(0, this.itemDecoration.getDecorationOffset());
            }
            try{
                // Notification starts one past the computed cellIndex.
                adapter.notifyItemRangeInserted(++cellIndex, count);
            }catch (IllegalStateException e) {
                KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
            }
        }
    }

    /**
     * Rows with an empty map are skipped and not counted. The return value is the number of
     * holders added.
     */
    private int buildRows(Vector rows, int sectionIndex, SegmentModel sectionModel, LuaTable options)
    {
        int n = rows.size();
        int count = 0;
        Vector sectionRows = sectionModel.rows;
        int i=0;
        if (sectionRows == null) {
            sectionRows = new Vector(n);
            sectionModel.rows = sectionRows;
        }

        for (i = 0; i < n; i++) {
            SegmentConfig rowState;

            LuaTable row = (LuaTable) rows.elementAt(i);
            if (row.map.size() == 0)
                continue;

            rowState = new SegmentConfig();
            Hashtable metaTable = row.map;
            // template may be null. Such rows then share the null key and have no attributes.
            WidgetContainer template = resolveRowTemplate(metaTable);
            LuaTable contextTable= null;

            if (template != null) {
                contextTable = lookupContextTable(metaTable, template);
            }
            rowState.viewType = findOrAddKey(template, rowState);
            rowState.template = template;

            if(template instanceof FlexRowController){
                Boolean[] b=RowSkinHelper.getBoxSkinFlags(template);
                rowState.hasBoxSkinValue = b[0];
                rowState.hasBoxSkin = b[1];
            }
            rowState.data = row;
            rowState.contextTable = contextTable;
            rowState.metaInfo = parseRowMetaInfo(row);

            resetRowState(rowState, options);

            sectionRows.add(new PageIndicatorState(rowState));

            count++;
        }

        return count;
    }

    /**
     * Queries the row 'key' in our list.  If found returns the row key index.  Otherwise,
     * the key is added and the holder is registered in the cell map under the new index.
     * @param key  the row key to search.
     * @param cell  the holder registered for a new key.
     * @return  the row index.
     */
    private int findOrAddKey(Object key, SegmentConfig cell)
    {
        // Keys only grow, and a key's position is its index. A holder is registered in cellMap
        // only when its key is first added. A repeated key returns the existing index and leaves
        // cellMap unchanged.
        int index = keys.indexOf(key);
        if (index == -1) {
        	keys.add(key);
            index = keys.size() - 1;
            if(config!= null)
                config.cellMap.put(index, cell);
        }
        return index;
    }

    private LuaTable lookupContextTable(Hashtable rowMap, WidgetContainer template)
    {
      Object contextTable;
        // Without a template there are no attributes, even if the row carries its own table.
        if (template == null)
            return null;

        // The row's own table takes precedence over the template's.
        contextTable = rowMap.get(CONTEXT_KEY);
        if (contextTable != null && (contextTable instanceof LuaTable))
        {
            return (LuaTable)contextTable;
        }
        else
        {
            contextTable = template.getTable(CONTEXT_KEY);
            if (contextTable != LuaNil.nil && (contextTable instanceof LuaTable))
            {
                return (LuaTable)contextTable;
            }
        }

        return null;
    }

    /**
     * Changes the segment list with new sections and rows.
     * @param data the list.
     */
    private void setSectionData(Vector data, LuaTable options)
    {
        // Sectioned data is added as new sections at the end. Otherwise the data is rows for the
        // last section.
        if (config.sectioned) {
            insertSections(data, -1, options);
        }
        else {
        	appendRows(data, options);
        }

        notifyWidgetsChanged();
    }

    /**
     * Notifies the widgets about the data change.
     */
    private void notifyWidgetsChanged()
    {
        if (widgets != null && !widgets.isEmpty()) {
            CommonUtil.onChildrenAdded(this, widgets);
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
            CommonUtil.onChildrenAdded(this, new ArrayList<LuaWidget>(widgets.subList(index, widgets.size())));
        }
    }

    public Skin readRowTemplateSkin(LuaTable data) {
        // A row's own "template" overrides rowTemplate. A value that is not a WidgetContainer
        // throws ClassCastException. The method returns null when there is neither template nor
        // table.
        WidgetContainer template = (WidgetContainer) data.map.get("template");
        if (template==null)
          template = rowTemplate;
        if (template==null)
          return null;
        Object attributes = template.getTable(SKIN_KEY);
        if(attributes != LuaNil.nil) {
          return SkinParser.parseSkin(attributes);
        }
        return null;
    }

    public Skin readSectionHeaderTemplateSkin(LuaTable data) {
        WidgetContainer template = (WidgetContainer) data.map.get("template");
        if (template==null)
          template = sectionHeaderTemplate;
        if (template==null)
          return null;
        Object attributes = template.getTable(SKIN_KEY);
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
          // Without an explicit skin, the section-header template is looked up through the metainfo
          // table's "template" key. Without metainfo, it is looked up through the row's key. The
          // returned holder's skin may be null.
          rowSkin = readSectionHeaderTemplateSkin(table);
        }
      }
      else {
        rowSkin = readSectionHeaderTemplateSkin(rowTable);
      }
      RowHolder holder = new RowHolder();
      holder.skin = rowSkin;
      return holder;
    }

    /*
     * Sectioned list widget: each SegmentModel in sections holds one section's rows, and the selection
     * (selectedSection, selectedIndex, selectedCell) lives in config and is kept in step here as rows
     * are inserted or removed.
     */

    /**
     * Parses the row's metainfo into a RowHolder.
     *
     * @param table the row data
     * @return RowHolder
     */
    private RowHolder parseRowMetaInfo(LuaTable table) {
        LuaTable meta = null;
        Object metaInfo = table.getTable("metainfo");
        // Both "metainfo" and "metaInfo" keys are accepted; the lowercase key is checked first.
        if (metaInfo == LuaNil.nil) {
            metaInfo = table.getTable("metaInfo");
        }

        // no metainfo, will use default value
        if (metaInfo == LuaNil.nil) {
            Skin rowSkin = readRowTemplateSkin(table);
            RowHolder holder = new RowHolder();
            holder.selectable = true;
            holder.skin = rowSkin;
            holder.selectedImage = (String) this.selectedStateImage;
            holder.unselectedImage = (String) this.unselectedStateImage;
            return holder;
        } else if (!(metaInfo instanceof LuaTable)) {
            // Any metainfo that is present but not a table fails with LuaError code 9999.
            throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
        }

        meta = (LuaTable) metaInfo;
        if (meta.hashSize() == 0 && meta.size() > 0) {
            // A table with no hash part is treated as a list, and its first element (Lua index 1)
            // is used as the meta table. An empty table gives the defaults.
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
            holder.skin = readRowTemplateSkin(table);
        }

        holder.selectedImage = (String) this.selectedStateImage;
        holder.unselectedImage = (String) this.unselectedStateImage;

        return holder;
    }

    /**
     * Clears focus inside a row, but only when that row's flat position is between the first and
     * last visible items.
     */
    private void clearRowFocus(final SegmentConfig rowState, final int position) {
        if (widgetState != STATE_ACTIVE) {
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
        if (rowState.view instanceof KonyFlexLayout) {
            container = (KonyFlexLayout) rowState.view;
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

    public int removeRow(Vector<PageIndicatorState> rows, int index, int section, LuaTable options) {
        SegmentConfig rowState = rows.get(index).config;

        WidgetContainer template = rowState.template;
        if (template != null && template != rowTemplate) {
            CommonUtil.onChildRemoved(this, template);
            if (widgets != null) {
                widgets.remove(template);
            }
        }

        assignRowAt(rows.get(index).config, options, section, index);

        // The flat index is taken before the row is removed, while the row still maps to a
        // position.
        int flatIndex = config.getFlatIndex(section, index);
        clearRowFocus(rowState, flatIndex);

        // Remove from list
        PageIndicatorState row = rows.remove(index);
        if(row != null) {
            if (config.selectedCell == row.config) {
                config.selectedCell = null;
            }

            return flatIndex;
        } else {
            return -1;
        }
    }

    // update selected row
    private void onSectionRemoved(final int section) {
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
     * @param options
     *         The options of the new data.
     */
    private void setRowDataAt(LuaTable data, final int index, final int section, LuaTable options) {
        try {
            SegmentModel sectionModel = sections.get(section);
            if (index < sectionModel.rows.size()) {

                // A replacement is reported to the adapter as one removal at the old flat position
                // plus one insertion at the new one.
                int flatIndex = removeRowFrom(index, section, null, false);
                if(widgetState == STATE_ACTIVE) {
                    adapter.notifyItemRangeRemoved(flatIndex, 1);
                }

                this.operation = 2;

                // adjustSelection is false, so replacing a row never moves the selected index.
                this.insertRow(data, index, section, options, false);

                if(widgetState == STATE_ACTIVE) {
                    if(config.autogrowHeight && layoutManager != null) {
                        ((SegUILayoutManager) layoutManager).refreshLayout();
                    }

                    // Recomputed after the insert; -1 means the row has no flat position, and no
                    // insertion is reported.
                    flatIndex = config.getFlatIndex(section, index);
                    if(flatIndex != -1) {
                        adapter.notifyItemInserted(flatIndex);
                    }
                }
            } else {

                KonyApplication.getKonyLoggerInstance().log(2,
                        "LuaRecyclerSegUI", "Invalid row index to set data at " + index
                                + " in section " + section + " in segment " + super.getTable(ID_KEY));
            }
        } catch (IllegalStateException ex) {
            KonyApplication.getKonyLoggerInstance().log(0,
                    "LuaRecyclerSegUI", "caught exception - " + ex.getMessage());
        }
    }

    private int removeRows(Vector<PageIndicatorState> rows, int firstIndex, int lastIndex, final int section, LuaTable options) {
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
        SegmentConfig state = null;
        for (int i = 0; i < size; i++) {
            state = ((PageIndicatorState) toRemove.get(i)).config;
            resetRowState(state, options);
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

            if (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_SINGLE && config.indexInVector(rows, config.selectedCell) != -1) {
                config.selectedCell = null;
            }
        }

        // Computed before clear(), while firstIndex still refers to the first removed row.
        int flatIndex = config.getFlatIndex(section, firstIndex);

        toRemove.clear();

           if(widgetState == STATE_ACTIVE) {
                try {
                    // Without a valid flat index the whole data set is refreshed.
                    if(flatIndex >= 0) {
                        adapter.onRangeRemoved(flatIndex, size);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (IllegalStateException ex) {
                    KonyApplication.getKonyLoggerInstance().log(0,
                            "LuaRecyclerSegUI", "caught exception - " + ex.getMessage());
                }
            }

        return size;
    }

    private void clearSectionRows(final SegmentModel section, LuaTable options) {
        SegmentConfig rowState = section.config;
        if (rowState != null) {
            resetRowState(rowState, options);
        }

        Vector rows = section.rows;
        int size = rows.size();
        for (int i = 0; i < size; i++) {
            rowState = ((PageIndicatorState) rows.get(i)).config;
            resetRowState(rowState, options);
        }
    }

    private void clearAllSections(LuaTable options) {
        int size = sections.size();
        for (int i = 0; i < size; i++) {
            clearSectionRows(sections.get(i), options);
        }
    }

    /**
     * Inserts a row into the state of the given section.
     *
     * @param rowData
     *            The data to insert.
     * @param index
     *            The index of the row to insert, relative to the existing rows.
     * @param section
     *            The section to insert into.
     * @param options
     *            The options of the new data.
     * @param adjustSelection
     *            Whether the selected index is shifted by the insertion.
     */
    private void insertRow(LuaTable rowData, int index, final int section, LuaTable options, boolean adjustSelection) {
        SegmentModel sectionModel = sections.get(section);
        Vector<PageIndicatorState> rows = sectionModel.rows;

        Hashtable rowProps = rowData.map;
        WidgetContainer template = resolveRowTemplate(rowProps);

        // The shared rowTemplate is skipped here and in removeRow; only per-row templates go
        // through the CommonUtil calls.
        if (template != rowTemplate) {
            CommonUtil.onChildAdded(this, template);
        }

        LuaTable contextTable = lookupContextTable(rowProps, template);

        SegmentConfig rowState = new SegmentConfig();
        rowState.viewType = findOrAddKey(template, rowState);
        rowState.template = template;
        if (template instanceof FlexRowController) {
            Boolean[] boxSkinFlags = RowSkinHelper.getBoxSkinFlags(template);
            rowState.hasBoxSkinValue = boxSkinFlags[0];
            rowState.hasBoxSkin = boxSkinFlags[1];
        }

        rowState.data = rowData;
        rowState.contextTable = contextTable;
        rowState.metaInfo = parseRowMetaInfo(rowData);
        resetRowState(rowState, options);

        PageIndicatorState row = new PageIndicatorState(rowState);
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
    public void addRows(Vector<WidgetContainer> headers) {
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
        SegmentConfig rowState = null;
        int i = 0;
        WidgetContainer header = null;
        for (i = 0; i < size; i++) {
            rowState = new SegmentConfig();
            // a header row is always a list header.
            rowState.listHeader = true;
            header = headers.get(i);
            rowState.viewType = findOrAddKey(header, rowState);
            rowState.template = header;
            headerRows.add(rowState);
        }

        // Pass the header rows to the config
        if (config != null) {
            config.setHeaderCells(headerRows);
        }

        if(widgetState == STATE_ACTIVE) {
           refreshAdapter();
        }
    }

    /*
     * Segment widget whose row and section calls take one of two paths: when filteredData is set they go
     * to the *2 helpers and leave operation untouched; otherwise operation is set first (0 for add,
     * setTableValue and setTableRange; 1 for clear and remove; 2 for set, replace and update).
     */

    @Override
    public void setIndexedValue(LuaTable sectionsData, int sectionIndex, Object options)
    {
        if(filteredData != null)
        {
            addSectionAt2(sectionsData, sectionIndex);
        } else
        {
            operation = 0;
            addSectionsAt(sectionsData, sectionIndex, options, true);
        }

    }

    @Override
    public void setRows(Vector<WidgetContainer> footerTemplates)
	{
	    if(footerTemplates == null)
	        return;

	    int count = footerTemplates.size();

	    if(count <= 0)
	        return;

       // Created at the size of the first batch; later batches are appended to it.
       if(footerRows == null)
           footerRows = new Vector<SegmentConfig>(count);

		for(int i = 0; i < count; i++)
		{
			SegmentConfig state = new SegmentConfig();
			state.listFooter = true;
			WidgetContainer template = footerTemplates.get(i);
			state.viewType = findOrAddKey(template, state);
			state.template = template;
            footerRows.add(state);
		}

        if(config != null)
            config.setFooterCells(footerRows);

        if(widgetState == STATE_ACTIVE)
		    refreshAdapter();
	}

    @Override
	public void sortRows(Object[] args)
	{
	}

    public void setData(LuaTable data, Object options)
    {
        operation = 2;

        KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Setting data at SetData()");

        // A missing or empty widget data map is an error (code 9999) whatever data is passed.
        if(dataTable == null || dataTable.map.size() == 0)
        {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
        }

        // With the default state and no sections, the data is only stored as the DATA_KEY property
        // and no sections are built.
        if(initState == defaultState && sections.size() == 0)
        {
            super.setTable(DATA_KEY, data);
            return;
        }

        // Existing sections are cleared before the data is checked, so null or empty data leaves
        // the segment empty.
        resetData(null);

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
                config.sectioned = isSectionedData(dataPojo, 0);

                collectAllTemplatePaths();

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
    public void setTableValue(LuaTable data, Object options)
    {
        if(filteredData != null) {
            addAllData(data);
            return;
        }

        operation = 0;
        addAll(data, options);
    }

    @Override
    public void setTableRange(LuaTable rowData, int rowIndex, int sectionIndex, Object options)
    {
        if(filteredData != null) {
            addRowAt2(rowData, rowIndex, sectionIndex);
            return;
        }

        operation = 0;
        addRowData(rowData, rowIndex, sectionIndex, options);
    }

    @Override
    public void setSelection(Object options)
    {
        if(filteredData != null) {
            clearRows();
        }

        operation = 1;
        resetData(options);

        if(widgetState == STATE_ACTIVE)
            refreshAdapter();

    }

    @Override
    public void setCell(int rowIndex, int sectionIndex, Object options)
    {
        if(filteredData != null) {
            removeRowAt2(rowIndex, sectionIndex);
            return;
        }

        operation = 1;
        removeRowInSection(rowIndex, sectionIndex, options, true);
    }

    @Override
    public void setTableField(LuaTable data, Object options)
    {
        if(filteredData != null) {
            clearRows();
            setData(data, options);
            // On this path, searchConditions is merged with searchConfig after the new data is set.
            mergeTables(searchConditions, searchConfig);
            return;
        }

        operation = 2;
        setData(data, options);
    }

    @Override
    public void setRowData(int sectionIndex, Object options)
    {
        if(filteredData != null) {
            removeSection(sectionIndex);
            return;
        }

        operation = 1;
        removeSection(sectionIndex, options, true);
    }

    @Override
    public void fillTableRange(LuaTable rowData, int rowIndex, int sectionIndex, Object options)
    {
        if(filteredData != null) {
            setRowAt2(rowData, rowIndex, sectionIndex);
            return;
        }

        operation = 2;
        setRowData(rowData, rowIndex, sectionIndex, options);
    }

    @Override
    public void insertTableValue(LuaTable sectionData, int sectionIndex, Object options)
    {
        if(filteredData != null) {
            setSectionAt2(sectionData, sectionIndex);
            return;
        }

        operation = 2;
        setSectionAt(sectionData, sectionIndex, options);
    }

    @Override
    public int countMatches(Object[] args)
	{
		int rowIndex = 0, endIndex = 0, sectionIndex = 0;
		LuaTable options = null;

		// args[1] is read without a length check, so at least two arguments are required.
		int argCount = args.length;

        if (args[1] != null && args[1] != LuaNil.nil) {
            // If the start index can't be converted, nothing is removed and 0 is returned.
            Object result = CommonUtil.convertTo(args[1], 1);
            if (result == null)
                return 0;

            rowIndex = ((Double) result).intValue();
        }

		if(argCount >= 3) {
            if (args[2] != null && args[2] != LuaNil.nil) {
                Object result = CommonUtil.convertTo(args[2], 1);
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

		if(argCount >= 4) {
            if (args[3] != null && args[3] != LuaNil.nil) {
                Object result = CommonUtil.convertTo(args[3], 1);
                if (result != null)
                    sectionIndex = ((Double) result).intValue();
            }

            // Only a fifth argument is checked, and it must be a LuaTable; arguments beyond the
            // fifth are ignored.
            if (argCount == 5) {
                if (args[4] != null && (args[4] instanceof LuaTable))
                    options = (LuaTable) args[4];
                else
                    throw new LuaError("Invalid type of arguments to Segment removeRowsInRange() method", 11001);
            }
        }

        if(filteredData != null) {
            return removeRows(sectionIndex, rowIndex, endIndex, argCount);
        }

        if(sections == null)
            return 0;

        // An out-of-range section index is clamped to section 0 rather than rejected, so rows from
        // the first section can be removed.
        if (sectionIndex > sections.size() - 1) {
            sectionIndex = 0;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }

        Vector rows = sections.elementAt(sectionIndex).rows;

        int count = rows.size();

        // Without an end index the range runs to the end of the section
        if(argCount < 3 || endIndex < 0)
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

        return removeRows(rows, rowIndex, endIndex, sectionIndex, options);
	}

    private RecyclerBaseAdapter.ItemHolder findRowHolder(int segIndex, int rowIndex)
    {
        int position = config.getFlatIndex(segIndex, rowIndex);

        if (position < 0)
            return null;

        RecyclerBaseAdapter.ItemHolder holder;

        SegmentConfig state = config.getCell(position);

        if (state != null && state.view != null)
        {
            holder = (RecyclerBaseAdapter.ItemHolder) state.view.getTag();

            // The cached holder may be stale; look the view up through the layout manager instead
            if (holder.getAdapterPosition() != position)
            {
                KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Mismatch with adapter position getting viewholder using findViewByPosition for position " + position);

                // The fallback only finds views the layout manager has laid out, so a row with no
                // such view gives null.
                View view = layoutManager.findViewByPosition(position);

                if (view != null && view.getTag() != null)
                    holder = (RecyclerBaseAdapter.ItemHolder) view.getTag();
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

                Object value = CommonUtil.convertTo(rowCategory.getTable(SECTION_INDEX_KEY), 1);
                if (value != null)
                    segIndex = ((Double) value).intValue();

                value = CommonUtil.convertTo(rowCategory.getTable(ROW_INDEX_KEY), 1);
                if (value != null)
                    rowIndex = ((Double) value).intValue();

                // Only the section index is required here; rowIndex may still be -1 when it
                // reaches findRowHolder.
                if(segIndex != -1) {
                    RecyclerBaseAdapter.ItemHolder viewHolder = findRowHolder(segIndex, rowIndex);

                    // A holder is kept once, and only if its widget is a FlexRowController and it has
                    // an item view.
                    if (viewHolder != null && !rowHolders.contains(viewHolder) && (viewHolder.container instanceof FlexRowController) && viewHolder.itemView != null)
                        rowHolders.add(viewHolder);
                }
             }
        }
    }

    private void collectRowsById(LuaTable rows, LuaTable widgetIds, Vector<Object> matchedWidgets)
    {
        int categoryCount = rows.list.size();
        for (int i = 0; i < categoryCount; i++)
        {
            Object row = rows.list.get(i);
            if (row instanceof LuaTable)
            {
                LuaTable rowCategory = (LuaTable) row;
                int segIndex = -1, rowIndex = -1;

                Object value = CommonUtil.convertTo(rowCategory.getTable(SECTION_INDEX_KEY), 1);
                if (value != null)
                    segIndex = ((Double) value).intValue();

                value = CommonUtil.convertTo(rowCategory.getTable(ROW_INDEX_KEY), 1);
                if (value != null)
                    rowIndex = ((Double) value).intValue();

                // Both indexes are required here, unlike collectRows.
                if(segIndex != -1 && rowIndex != -1) {
                    RecyclerBaseAdapter.ItemHolder viewHolder = findRowHolder(segIndex, rowIndex);

                    if (viewHolder != null) {
                        int size = widgetIds.list.size();
                        for (int id = 0; id < size; id++) {
                            Object widgetId = widgetIds.list.get(id);
                            // Ids that don't convert are skipped.
                            widgetId = CommonUtil.convertTo(widgetId, 2);

                            if (widgetId != null) {
                                // The row's root widget is matched case-insensitively before child
                                // widgets are searched; nothing stops the same widget being added
                                // twice.
                                if (viewHolder.container.getTable("id").toString().equalsIgnoreCase((String) widgetId))
                                    matchedWidgets.add(viewHolder.container);
                                else {
                                    LuaWidget widget = viewHolder.container.getChildWidget((String) widgetId);
                                    if(widget != null && viewHolder.itemView != null && (widget.isLaidOutByParent() || widget instanceof FlexRowController))
                                        matchedWidgets.add(widget);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void refreshRows(Object[] args)
    {
        Vector<Object> rowViewHolders;

        if(args[1] == null || !(args[1] instanceof LuaTable))
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);

        LuaTable rows = ((LuaTable)args[1]);

        // The context entry takes precedence over the rows entry.
        Object value = rows.getTable(contextKey);

        if(value == LuaNil.nil)
            value = rows.getTable(rowsKey);

        if(value == LuaNil.nil || !(value instanceof LuaTable))
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);

        LuaTable rowsData = (LuaTable) value;
        int count = rowsData.list.size();

        if(count <= 0)
            return;

        rowViewHolders = new Vector<Object>();

        value = rows.getTable(widgetsKey);

        // A widgets list takes precedence over a single widgetID; an empty widgets list falls back
        // to collecting whole rows.
        if(value != LuaNil.nil)
        {
            if(!(value instanceof LuaTable))
                throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);

            LuaTable widgetIds = (LuaTable)value;

            if(widgetIds.list.size() > 0)
                collectRowsById(rowsData, widgetIds, rowViewHolders);
            else
                collectRows(rowsData, rowViewHolders);
        } else
        {
            value = rows.getTable(widgetIdKey);

            if(value != LuaNil.nil)
            {
                Object result = CommonUtil.convertTo(value, 2);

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

        // bindHolder runs before the animations, and it still runs when no animator is set
        // to animate them.
        bindHolder(null, null);

        if(animator == null)
            return;

        animator.runRowAnimations(rowViewHolders, (LuaTable) args[1]);
    }

    /*
     * Backs a segment widget whose rows sit in sections, with optional header and footer rows around
     * them; it turns flat row indexes into section/row pairs through config.
     */

    /**
     * Returns the adapter position of the removed row, or -1 if rowIndex is past the section's end
     * or removeRow reports no removal.
     */
    private int removeRowFrom(int rowIndex, int sectionIndex, LuaTable options, boolean adjustSelection) {
        Vector currSectionRows = sections.get(sectionIndex).rows;
        int rowCount = currSectionRows.size();
        int removalPosition = -1;
        if (rowIndex < rowCount) {
            removalPosition = removeRow(currSectionRows, rowIndex, sectionIndex, options);
            // The selection is kept in step only when adjustSelection is set and a row really went
            // away. Removing the selected row clears it; removing a row above it moves it up by
            // one, e.g. selected 5, remove 2, giving 4.
            if (adjustSelection) {
                if (removalPosition != -1) {
                    if (config.selectedSection == sectionIndex) {
                        if (config.selectedIndex == rowIndex) {
                            config.selectedIndex = -1;
                            config.selectedSection = -1;
                        } else if (config.selectedIndex > rowIndex) {
                            --config.selectedIndex;
                        }
                    }
                }
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + rowIndex + " in  section " + sectionIndex + " in segment " + super.getTable(ID_KEY));
        }
        return removalPosition;
    }

    @Override
    public void removeTableEntry(LuaTable rowData, int overallIndex) {
        KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Enter addAt()");
        // Only keyed rows are accepted here; any entry in the list part is taken as section data
        // and rejected.
        if (rowData.list.size() > 0) {
            throw new LuaError("While calling addDataAt() on segmentedUI2 having id '" + super.getTable(ID_KEY) + "', the data parameter should contain only rows & no section information", 9999);
        } else if (dataTable == null || dataTable.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
        } else {
            if (overallIndex < 0) {
                KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to add data at: " + overallIndex + " in segment " + super.getTable(ID_KEY));
            } else {
                collectAllTemplatePaths();
                // With no rows and no sections a flat index cannot be mapped, so the call only
                // logs.
                if (initState == this.defaultState && sections.size() == 0) {
                    KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using addDataAt(data, rowIndex, sectionIndex)");
                } else {
                    SegmentModel sectionData;
                    // Rows have no section to go into yet, so one unsectioned section is created
                    // to hold them.
                    if (sections.size() == 0) {
                        sectionData = new SegmentModel();
                        sectionData.rows = new Vector<>();
                        sections.addElement(sectionData);
                        config.sectioned = false;
                    }

                    // An index past the existing rows appends to the end of the last section.
                    int sectionIndex;
                    int[] sectionPositions = config.toSectionPosition(overallIndex);
                    if (sectionPositions != null) {
                        sectionIndex = sectionPositions[0];
                        overallIndex = sectionPositions[1];
                    } else {
                        sectionIndex = sections.size() - 1;
                        sectionData = sections.get(sectionIndex);
                        overallIndex = sectionData.rows.size();
                    }

                    addRowData(rowData, overallIndex, sectionIndex, null);
                }
            }
        }
    }

    @Override
    public void removeTableIndex(LuaTable rowData, int overallIndex) {
        KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Enter setDataAt()");
        if (initState == this.defaultState && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using setDataAt(data, rowIndex, sectionIndex)");
        } else if (overallIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to set data at: " + overallIndex + " in segment " + super.getTable(ID_KEY));
        } else {
            collectAllTemplatePaths();
            int sectionIndex;
            // Unlike the add path, an index past the last row is not appended; it only logs.
            int[] sectionPositions = config.toSectionPosition(overallIndex);
            if (sectionPositions != null) {
                sectionIndex = sectionPositions[0];
                fillTableRange(rowData, sectionPositions[1], sectionIndex, null);
            } else {
                KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to set data at: " + overallIndex + " in segment " + super.getTable(ID_KEY));
            }
        }
    }

    @Override
    public void selectRow(int overallIndex) {
        KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Enter removeAt()");
        if (initState == this.defaultState && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using removeAt(rowIndex, sectionIndex)");
        } else if (overallIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + overallIndex + " in segment " + super.getTable(ID_KEY));
        } else {
            int sectionIndex;
            // An index that maps to no row only logs and leaves the data unchanged.
            int[] sectionPositions = config.toSectionPosition(overallIndex);
            if (sectionPositions != null) {
                sectionIndex = sectionPositions[0];
                setCell(sectionPositions[1], sectionIndex, null);
            } else {
                KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + overallIndex + " in segment " + super.getTable(ID_KEY));
            }
        }
    }

    private void resetRowState(SegmentConfig seg, LuaTable options) {
        // Passing -1 for both positions binds without a known row position.
        assignRowAt(seg, options, -1, -1);
    }

    private void assignRowAt(SegmentConfig seg, LuaTable options, int sectionIndex, int rowIndex) {
        if (seg.template instanceof FlexRowController && options != null) {
            RecyclerBaseAdapter.ItemHolder rowHolder = null;
            if (seg.view != null) {
                rowHolder = (RecyclerBaseAdapter.ItemHolder) seg.view.getTag();
            }

            // operation picks which options the data holds: 0 add, 1 remove, 2 update. Any
            // other value assigns nothing, but the bind below still runs.
            if (operation == 0) {
                seg.lastOperation = 0;
                seg.addOptions = options;
                if (rowHolder != null) {
                    rowHolder.addOptions = seg.addOptions;
                }
            } else if (operation == 1) {
                seg.lastOperation = 1;
                seg.removeOptions = options;
                if (rowHolder != null) {
                    rowHolder.removeOptions = seg.removeOptions;
                    // The section/row position is built once per holder from its adapter position
                    // and then reused. It stays null if toRowPosition gives nothing.
                    if (rowHolder.positionTable == null) {
                        LuaTable pos = new LuaTable();
                        int[] sectionPos = config.toRowPosition(rowHolder.getAdapterPosition());
                        if (sectionPos != null && sectionPos.length > 0) {
                            pos.setTable(SECTION_INDEX_KEY, new Double(sectionPos[0]));
                            pos.setTable(ROW_INDEX_KEY, new Double(sectionPos[1]));
                            rowHolder.positionTable = pos;
                        }
                    }
                }
            } else if (operation == 2) {
                seg.lastOperation = 2;
                seg.updateOptions = options;
                if (rowHolder != null) {
                    rowHolder.updateOptions = seg.updateOptions;
                }
            }

            if (options != null && seg != null) {
                if (rowHolder == null) {
                    bindHolder(null, null);
                } else {
                    bindHolder(rowHolder, seg);
                }
            }

        }
    }

    private void addAll(LuaTable data, Object options) {
        KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Enter addAll()");
        if (dataTable == null || dataTable.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
        } else {
            // On an empty segment the data is handed to addAllSections instead of being appended.
            if (initState == this.defaultState && sections.size() == 0) {
                KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Segment is empty");
                this.addAllSections(data);
            } else {
                Vector rows = data.list;
                // An empty list is a no-op, even for headers and footers.
                if (rows.size() > 0) {
                    collectAllTemplatePaths();
                    boolean sectioned = isSectionedData(rows, 0);
                    LuaTable optionsTable = null;

                    if (options != null) {
                        if (!(options instanceof LuaTable)) {
                            throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                        }

                        optionsTable = (LuaTable) options;
                    }

                    // Incoming data must match the existing sectioned or unsectioned format. Only
                    // when no sections exist yet may the format switch to the incoming one.
                    if (config.sectioned && !sectioned || !config.sectioned && sectioned) {
                        if (sections.size() != 0) {
                            throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ID_KEY) + "' through addAll() is not in sync with the format of existing data", 9999);
                        }

                        config.sectioned = sectioned;
                    }

                    setSectionData(rows, optionsTable);
                }
            }
        }
    }

    private void clearViewFocus() {
        // Focus is cleared only while widgetState equals STATE_ACTIVE, the same test that gates
        // the adapter notifications below.
        if (widgetState == STATE_ACTIVE) {
            View focusedView = recyclerView.findFocus();
            if (focusedView != null) {
                // Descendant focus is blocked while the focused view gives up focus, so the list
                // cannot hand focus straight on to another row. Normal focus handling comes back
                // afterwards.
                recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                focusedView.clearFocus();
                if (KonyMain.getActivityContext() != null) {
                    KonyMain.getActivityContext().closeVKeyBoard();
                }
                recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }
    }

    private void removeRowInSection(int rowIndex, int sectionIndex, Object options, boolean adjustSelection) {
        // The checks run in this order: negative indexes, then an empty segment, which goes to
        // removeRowAt, and only then the section range.
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + rowIndex + " in segment " + super.getTable(ID_KEY));
        } else if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " to remove row at: " + rowIndex + " in segment " + super.getTable(ID_KEY));
        } else if (initState == this.defaultState && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Segment is empty");
            this.removeRowAt(rowIndex, sectionIndex);
        } else {
            LuaTable optionsTable = null;
            if (options != null) {
                if (!(options instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }

                optionsTable = (LuaTable) options;
            }

            if (sectionIndex < sections.size()) {
                int removalPosition = this.removeRowFrom(rowIndex, sectionIndex, optionsTable, adjustSelection);
                // The adapter learns of exactly one removed item, and only if a row was actually
                // removed.
                if (widgetState == STATE_ACTIVE && removalPosition >= 0) {
                    adapter.onRangeRemoved(removalPosition, 1);
                }
            } else {
                KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ID_KEY));
            }
        }
    }

    private void resetData(Object options) {
        LuaTable optionsTable = null;

        // The argument type is checked before any state changes, so a bad call leaves the data as
        // it was.
        if (options != null) {
            if (!(options instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }

            optionsTable = (LuaTable) options;
        }
        // Focus and the keyboard are cleared while the rows still exist.
        clearViewFocus();

        synchronized (lock) {
            pendingKeys.clear();
        }

        clearSegments();
        int prevSectionCount = 0;
        if (sections != null && !sections.isEmpty()) {
            // The old count must be read before the sections are cleared; afterwards it would be
            // zero.
            prevSectionCount = config.recount();
            clearAllSections(optionsTable);
            sections.removeAllElements();
            config.selectedCell = null;
            config.selectedSection = -1;
            config.selectedIndex = -1;
            // Selection, focused index and saved scroll position all refer to rows that no longer
            // exist.
            super.setTable(focusedIndexKey, LuaNil.nil);
            super.setTable(PREV_SCROLL_POSITION_KEY, null);
        } else {
            // With no sections to clear, only the data property is reset.
            super.setTable(DATA_KEY, LuaNil.nil);
        }
        config.sectioned = false;
        int headerCount = headerRows != null ? headerRows.size() : 0;
        int footerCount = footerRows != null ? footerRows.size() : 0;
        // For example, a recount of 12 with 1 header and 2 footers gives 9 rows, reported as
        // removed starting at position 1. A result of zero or less sends no notification.
        int removedRowCount = prevSectionCount - headerCount - footerCount;
        // The cleared rows sit between the headers and the footers.
        if (widgetState == STATE_ACTIVE && removedRowCount > 0) {
            adapter.onRangeRemoved(headerCount, removedRowCount);
        }
    }

    private void setRowData(LuaTable widgetDataTable, int rowIndex, int sectionIndex, Object options) {
        LuaTable optionsTable = null;
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(
                    2, "LuaRecyclerSegUI", "Invalid row index to set data at: " + rowIndex + " in segment " + super.getTable(ID_KEY));
            return;
        }

        collectAllTemplatePaths();

        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(
                    2, "LuaRecyclerSegUI", "Invalid section index to set data at: " + sectionIndex + " in segment " + super.getTable(ID_KEY));
            return;
        } else if (initState == defaultState && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().log(
                    2, "LuaRecyclerSegUI", "Segment is empty");
            // Add new data
            setRowAt(widgetDataTable, rowIndex, sectionIndex);
            return;
        }

        // The widgetDataMap must be set and non-empty; otherwise error 9999 is thrown.
        if (dataTable != null && dataTable.map.size() != 0) {

            // Get the Row data
            if (null != options) {
                if (!(options instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
                optionsTable = (LuaTable) options;
            }

            // A section index past the end is logged and ignored rather than thrown.
            if (sectionIndex < sections.size()) {
                // Set Row data
                setRowDataAt(widgetDataTable, rowIndex, sectionIndex, optionsTable);
            } else {
                KonyApplication.getKonyLoggerInstance().log(
                        2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ID_KEY));
            }

            return;
        } else {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
        }

    }

    private void addRowData(LuaTable widgetDataTable, int rowIndex, int sectionIndex, Object options) {

        LuaTable optionsTable = null;
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(
                    2, "LuaRecyclerSegUI", "Invalid row index to add data at: " + rowIndex + " in segment " + super.getTable(ID_KEY));
            return;
        }

        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(
                    2, "LuaRecyclerSegUI", "Invalid section index to add data at: " + sectionIndex + " in segment " + super.getTable(ID_KEY));
            return;
        } else if (initState == defaultState && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().log(
                    2, "LuaRecyclerSegUI", "Segment is empty");
            // Add new data
            addRowAt(widgetDataTable, rowIndex, sectionIndex);
            return;
        }

        // Get the Row data
        if (null != options) {
            if (!(options instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }

            optionsTable = (LuaTable) options;
        }

        collectAllTemplatePaths();

        // Rows added with no sections go into one implicit section at index 0, and the segment is
        // marked as unsectioned.
        if (sections.size() == 0) {
            SegmentModel segmentModel = new SegmentModel();
            segmentModel.rows = new Vector<>();
            sections.add(segmentModel);
            config.sectioned = false;
        }

        if (sectionIndex < sections.size()) {
            int sectionRows = sections.get(sectionIndex).rows.size();
            // An index past the end becomes an append. For example, with 4 rows and rowIndex 10,
            // the row is inserted at 4.
            if (rowIndex >= sectionRows) {
                rowIndex = sectionRows;
            }

            insertRow(widgetDataTable, rowIndex, sectionIndex, optionsTable, true);

            if (widgetState == STATE_ACTIVE) {
                if (!config.sectioned) {
                    // When the first item is fully visible in an unsectioned list, the view stays
                    // pinned to the top, offset by the decoration spacing.
                    if (((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, itemDecoration.getDecorationOffset());
                    }
                }

                adapter.onRangeInserted(sectionIndex, rowIndex, 1);
            }
        } else {
            KonyApplication.getKonyLoggerInstance().log(
                    2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ID_KEY));
        }

    }

    private void addSectionsAt(LuaTable widgetDataTable, int sectionIndex, Object options, boolean adjustSelection) {
        LuaTable optionsTable = null;

        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().log(
                    0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + sectionIndex + " to add section at");

            return;
        }

        // Check if the widgetDataMap is set
        if (dataTable != null && dataTable.map.size() != 0) {
            // An empty segment accepts a first section add before the sectioned check runs. Once
            // data without sections is present, adding sections throws 9999.
            if (initState == defaultState && sections.size() == 0) {
                KonyApplication.getKonyLoggerInstance().log(
                        2, "LuaRecyclerSegUI", "Segment is empty");
                // Add new data
                addSectionAt(widgetDataTable, sectionIndex);
                return;
            } else if (!config.sectioned && sections.size() > 0) {
                throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(ID_KEY) + "' is invalid " +
                        "if it is already set with data having no sections", 9999);
            }
        } else {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
        }

        // Get the section data
        if (null != options) {
            if (!(options instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addSectionAt() method", 11001);
            }
            optionsTable = (LuaTable) options;
        }

        collectAllTemplatePaths();
        // Set sectioned boolean to true
        config.sectioned = true;

        // The widget count is taken before insertion so that only widgets appended by
        // insertSections are reported to notifyWidgetsFrom.
        int widgetCount = widgets != null ? widgets.size() : 0;
        int sectionCount = sections.size();

        // Insert the new sections
        insertSections(widgetDataTable.list, sectionIndex, optionsTable);

        if (widgetCount != (widgets != null ? widgets.size() : 0)) {
            notifyWidgetsFrom(widgetCount);
        }

        // Inserting at or before the selected section shifts it by the number of sections
        // inserted. For example, with the selection at 3 and 2 sections added at 1, it becomes 5.
        if (adjustSelection && config.selectedSection >= sectionIndex) {
            config.selectedSection += sections.size() - sectionCount;
        }
    }

    private void setSectionAt(LuaTable widgetDataTable, int sectionIndex, Object options) {
        LuaTable optionsTable = null;
        // An empty segment goes to setSectionAt(LuaTable, int) before any range check, so the index
        // is not validated here.
        if (initState == defaultState && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().log(
                    2, "LuaRecyclerSegUI", "Segment is empty");
            // Add new data
            setSectionAt(widgetDataTable, sectionIndex);
            return;
        }

        // An index out of range is logged and ignored; data set without sections makes this call
        // throw 9999.
        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            KonyApplication.getKonyLoggerInstance().log(
                    0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + sectionIndex + " to set section at");
            return;
        } else if (!config.sectioned && sections.size() > 0) {
            throw new LuaError("calling setSectionAt() on SegmentedUI2 having id '" + super.getTable(ID_KEY) + "' is invalid " +
                    "if it is already set with data having no sections", 9999);
        }

        // Get Section data
        if (null != options) {
            if (!(options instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
            optionsTable = (LuaTable) options;
        }

        collectAllTemplatePaths();
        // The argument must be a two-element list whose second entry is a non-empty table of rows;
        // any other shape throws 11001.
        if (2 == widgetDataTable.size()) {
            Object rowsObj = widgetDataTable.list.get(1);
            if (rowsObj instanceof LuaTable && ((LuaTable) rowsObj).list.size() > 0) {
                LuaTable data = new LuaTable(1, 0);
                data.list.add(widgetDataTable);
                // Remove the existing section before adding the new one
                removeSection(sectionIndex, null, false);
                operation = 2;
                addSectionsAt(data, sectionIndex, optionsTable, false);
            } else {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
        } else {
            throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
        }

    }

    private void removeSection(int sectionIndex, Object options, boolean adjustSelection) {

        // onSectionRemoved runs before any validation, even when the index turns out to be out of
        // range.
        if (adjustSelection) {
            onSectionRemoved(sectionIndex);
        }
        if (initState == defaultState && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().log(
                    2, "LuaRecyclerSegUI", "Segment is empty");
            removeSectionAt(sectionIndex);
            return;
        }

        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            return;
        }

        LuaTable optionsTable = null;
        if (options != null) {

            if (!(options instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
            optionsTable = (LuaTable) options;
        }

        this.clearViewFocus();
        ArrayList<LuaWidget> childWidgets = null;
        // The flat index of the section's header slot (row -1) must be read while the section is
        // still in sections; once it is removed, the same index resolves against the following
        // section.
        int adapterRemoveStartIndex = config.getFlatIndex(sectionIndex, -1);
        SegmentModel sectionWrapper = sections.get(sectionIndex);
        clearSectionRows(sectionWrapper, optionsTable);

        WidgetContainer container = sectionWrapper.config != null ? sectionWrapper.config.template : null;

        // ignore null, header sections' container
        if(container != null && container != headerWidget){
            childWidgets = new ArrayList<LuaWidget>();
            childWidgets.add(container);

            if(widgets != null)
                widgets.remove(container);
        }

        if(childWidgets != null)
            CommonUtil.onChildrenRemoved(this, childWidgets);

        // selectedCell is cleared only when selectionBehavior is 1 and the selected cell belongs to the
        // removed section.
        if (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_SINGLE && config.indexInVector(sectionWrapper.rows, config.selectedCell) != -1)
            config.selectedCell = null;

        this.sections.remove(sectionIndex);

        if (widgetState == STATE_ACTIVE) {
            // Removes the header slot plus one item per row, starting at the header position. For
            // example, a section holding 3 rows removes 4 adapter items.
            adapter.onRangeRemoved(adapterRemoveStartIndex, 1 + sectionWrapper.rows.size());
        }
    }

    public void setEnabled(boolean enabled) {

    }

    public void setFocus() {

    }

    public void setFontColor(Object[] args) {

    }

    @Override
    public void setVisibility(boolean visibility) {
        if (widgetState == STATE_ACTIVE) {
            recyclerView.setWidgetVisibility(toViewVisibility(visibility));
        }
        // The visibility property is stored even when the view is not updated.
        super.setTable(IS_VISIBLE_KEY, new Boolean(visibility));

    }

    public Object getProperty(String key) {
        return super.getTable(key);
    }

    /**
     * Walks children from "from" toward "to" (exclusive) in either direction and returns the first
     * one overlapping the padded area, or null. For example, with a padded range of 0..1000 and
     * spacing 20, a child at 980..1010 counts (980 < 1000 and 990 > 0), while one at -30..10 does
     * not (-10 is not > 0).
     */
    private View findChildInRange(int from, int to) {

        final int next = to > from ? 1 : -1;
        OrientationHelper helper = null;
        if (layoutManager.canScrollVertically()) {
            helper = OrientationHelper.createVerticalHelper(layoutManager);
        } else {
            helper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        final int myStart = helper.getStartAfterPadding();
        final int myEnd = helper.getEndAfterPadding();
        for (int i = from; i != to; i += next) {
            final View child = layoutManager.getChildAt(i);
            final int childStart = helper.getDecoratedStart(child);
            final int childEnd = helper.getDecoratedEnd(child);
            final int spacing = itemDecoration.getDecorationOffset();
            // The child counts as visible once it overlaps the padded area, ignoring the spacing
            if ((childStart < myEnd && childEnd - spacing > myStart)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public LuaTable getRowsTable() {

        if (widgetState == STATE_INACTIVE) {
            return null;
        }

        LuaTable rowTable = null;
        // Get the first visible row position
        if (layoutManager != null) {
            int pos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            // With a header, adapter position 0 is the header, so position 1 is used as the first
            // row.
            if(pullListened && pos == 0) {
                // this is header
                pos = 1;
            }

            // NO_POSITION leaves the result null. A row index of -1 marks a section header, and
            // ROW_INDEX_KEY is then omitted.
            int[] rowPos = pos != RecyclerView.NO_POSITION ? config.toRowPosition(pos) : null;
            if (rowPos != null) {

                rowTable = new LuaTable(2 , 0);
                rowTable.setTable(SECTION_INDEX_KEY, CommonUtil.toLuaNumber(rowPos[0]));
                if (rowPos[1] != -1)
                    rowTable.setTable(ROW_INDEX_KEY, CommonUtil.toLuaNumber(rowPos[1]));
            }
        }

        return rowTable;
    }

    @Override
    public LuaTable getSectionsTable() {
        if (widgetState == STATE_INACTIVE) {
            return null;
        }

        LuaTable sectionsTable = null;

        if (layoutManager != null) {
            // This reports the last visible position, not the first.
            int pos = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            // With a footer, the last adapter position is the footer, so the position steps back
            // one.
            if(pushListened && pos == ((LinearLayoutManager) layoutManager).getItemCount()-1) {
                // this is footer
                pos--;
            }

            // Get the last visible row position
            int[] sectionPos = pos != RecyclerView.NO_POSITION ? config.toRowPosition(pos) : null;

            if (sectionPos != null) {
                sectionsTable = new LuaTable(2 , 0);
                sectionsTable.setTable(SECTION_INDEX_KEY, CommonUtil.toLuaNumber(sectionPos[0]));
                if (sectionPos[1] != -1)
                    sectionsTable.setTable(ROW_INDEX_KEY, CommonUtil.toLuaNumber(sectionPos[1]));
            }
        }

        return sectionsTable;

    }

    @Override
    public void updateRows(Object[] args) {
        if (args.length != 2) {
            throw new LuaError("Invalid number of arguments to Segment setAnimations method", 101);
        }

        // Check if the passed object is a LuaTable
        if (!(args[1] instanceof LuaTable)) {
            throw new LuaError("Invalid type of argument to Segment setAnimations method", 100);
        }

        LuaTable animTable = (LuaTable) args[1];
        // the table must hold at least one key, if not throw error
        if (animTable.hashSize() > 0) {
            Object visible = animTable.getTable(visibleKey), invisible = animTable.getTable(invisibleKey);
            // each animation given must be a table
            if (!(visible == LuaNil.nil || visible instanceof LuaTable) || !(invisible == LuaNil.nil || invisible instanceof LuaTable)) {
                throw new LuaError("Invalid type of argument to Segment setAnimations method", 100);
            }
            if (visible != LuaNil.nil) {
                config.visibleAnimation = (LuaTable) visible;
            }
            if (invisible != LuaNil.nil) {
                config.invisibleAnimation = (LuaTable) invisible;
            }
        } else {
            throw new LuaError("Invalid input of argument to Segment setAnimations method", 102);
        }

    }

    private void onLayoutUpdated() {

    }

    public void setWeight() {

    }

    @Override
    public LuaWidget getParent() {
        return parent;
    }

    public int getWidth() {
        return 0;
    }

    @Override
    public View getWidget() {
        // The view is built once and then returned from the cache.
        if (nativeView != null) {
            return nativeView;
        }

        if (widgetState == STATE_INACTIVE) {
            initializeWidget();
        }

        recyclerView.applyLayout();
        nativeView = recyclerView.getViewObject();
        return nativeView;
    }

    public void clearSegments() {
        if (widgetState == STATE_ACTIVE && adapter != null) {
            adapter.clearItems();
            // The cleared rows' views are gone, so their holders must not be reused: setting the
            // adapter again drops them from the recycler view and its pool.
            recyclerView.setAdapter(adapter);
        }
    }

    public ArrayList<LuaWidget> getFlexChildWidgets() {
        // Returns null unless debug mode and box-to-flex conversion are both enabled and an
        // adapter exists.
        if (!KonyMain.DEBUG || !KonyMain.enableBox2FlexConversion || adapter == null) {
            return null;
        }
        ArrayList<LuaWidget> wl = adapter.getWidgetList();
        // Add header and footer only if wl is empty
        if (wl.size() == 0) {
            if (headerWidget != null) {
                wl.add(headerWidget);
            }
            if (footerWidget != null) {
                wl.add(footerWidget);
            }
        }
        return wl;
    }

    @Override
    public Hashtable getProperties() {
        // Maps each property name to the type name of its value.
        Hashtable properties = new Hashtable();
        properties.put(selectedItemsKey, "table");
        properties.put(selectedIndexKey, "number");
        properties.put(selectedIndicesKey, "table");
        properties.put(SKIN_KEY, "table");
        properties.put(alternateRowSkinKey, "table");
        properties.put(rowFocusSkinKey, "table");
        properties.put(sectionHeaderSkinKey, "table");
        properties.put(contextMenu, "table");
        return properties;
    }

    @Override
    public LuaWidget getChildWidget(String idOfWidget) {
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public String getType() {
        return "SegmentUI2";
    }

    @Override
    public String getID() {
        return super.getTable(ID_KEY).toString();
    }

    public void onItemCountChanged(int itemCount) {
    }

    public void onScrollPositionChanged(int position) {
    }

    public void handleOrientationChange(int newOrientation) {
        // Nothing is re-laid out when the two values match.
        if (widgetState == STATE_INACTIVE) {
            return;
        }
        // Padding and margins are re-applied only when set; nil leaves the current values.
        Object padding = super.getTable(PADDING_KEY);
        if (padding != null && padding != LuaNil.nil) {
            recyclerView.setPadding(paddingToPixels(padding, parent));
        }
        Object margins = super.getTable(MARGIN_KEY);
        if (margins != null && margins != LuaNil.nil) {
            recyclerView.setMargins(marginToPixels(margins, parent));
        }
        updateHeight();
        requestViewLayout();
        class VisibilityCheck implements Runnable {

            @Override
            public void run() {
                if (getVisibleCount(ListWidget.this) == LuaWidget.STATE_ACTIVE) {
                    refreshAdapter(ListWidget.this);
                }
            }

        }
        // Posted so the count is taken after the view has handled the current message, not during
        // the orientation change.
        recyclerView.post(new VisibilityCheck());
    }

    public DataController createDataController() {
        return new RowDataProvider();
    }

    private RowEventHandler createRowEventHandler() {
        return new RowDataHandler();
    }

    public LayoutHelper createLayoutHelper() {
        return new ParentLinkCleaner();
    }

    private void copyRowData(final LuaTable to, final LuaTable from) {
        Enumeration keys = from.map.keys();
        String visibilityKey = null;
        //avoid hashtable iterator creation
        while (keys.hasMoreElements()) {
            final String key = ((String) keys.nextElement()).intern();
            // The test looks only at the target, not the key, so for a master or enabled widget
            // every key goes to the JS object and none is stored on the table.
            if ((to.getTable("masterType") != LuaNil.nil && to.getTable("masterType").equals(1d)) || (to.getTable(IS_MASTER_KEY) != LuaNil.nil && (Boolean)to.getTable(IS_MASTER_KEY))) {
                //hand the property to the JS widget on the Lua handler
                KonyMain.getLuaHandler().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                KonyJSVM.setProperty(((LuaWidget) to).getJSObject(), key, from.getTable(key));
                            }
                        }
                );
            } else if (key == VISIBLE_KEY || key == IS_VISIBLE_KEY) {
                // treated last to give it higher precedence
                visibilityKey = key;
            } else if (key == ENABLED_KEY) {
                to.setTable(ENABLED_KEY, from.getTable(key));
            } else if (key == I18N_KEY) {
                //Localize
                Context context = KonyMain.getAppContext();
                StringLocalizer formatter = StringLocalizer.getInstance(context);
                to.setTable(TEXT_KEY, formatter.localize(new Object[]{from.getTable(key)}));
            } else {
                Object object = from.getTable(key);
                // A JS null is stored as a Java null, not as the JS marker object.
                if (object == JSNull.jsNull) {
                    to.setTable(key, null);
                } else {
                    to.setTable(key, object);
                }
            }
        }
        if (visibilityKey != null) {
            to.setTable(IS_VISIBLE_KEY, from.getTable(visibilityKey));
        }
    }

    public View createDefaultSectionHeaderView(SegmentConfig segment) {
        TextView textView = new TextView(recyclerView.getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // With no segment the header keeps this single space, not its data text.
        textView.setText(" ");
        applyHeaderSkin(textView);
        if (segment != null) {
            String content = (String) segment.data;
            textView.setText(content);
            String label = getAccessibilityText(segment.contextTable, content);
            textView.setContentDescription(label);
        }
        textView.setBackgroundDrawable(createHeaderBackground());
        return textView;
    }

    private void applyHeaderSkin(TextView textView) {
        if (config.headerSkin != null) {
            config.headerSkin.applyTextSkin(textView);
        } else {
            // Without a segment skin, headers fall back to bold sans-serif white text at a scaled
            // size of 10.
            textView.setTextSize(Skin.toPixels(10));
            textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            textView.setTextColor(Color.WHITE);
        }
    }

    private Drawable createHeaderBackground() {
        GradientBackground background = null;
        if (config.headerSkin != null) {
            // A skin drawable that is not a GradientBackground leaves the header with no
            // background (null).
            Drawable drawable = config.headerSkin.getBackground();
            if (drawable instanceof GradientBackground) {
                background = (GradientBackground) drawable;
            }
        } else {
            // The default is a 180-degree blue-to-white gradient with stops at 0 and 1.
            background = new GradientBackground(180, new int[]{Color.BLUE, Color.WHITE}, new float[]{0, 1.0f});
        }
        return background;
    }

    public void bindRows(final RecyclerBaseAdapter.ItemHolder holder, Hashtable cachedData, final WidgetContainer container) {
        // With no holder, the caller's container is the row being bound.
        final WidgetContainer contextCell = ((holder == null) ? container : holder.container);
        contextCell.setRowContainer(dataController, contextCell);
        // While the row binds, its widgets do not report their changes back to the list.
        contextCell.bindingInProgress = true;
        Object widgetObject;
        Object dataKey;
        Hashtable widgetDataMap = dataTable.map;
        // pendingKeys is read under the same lock that guards it. Its insertion order sets the
        // order in which the row's widgets are bound.
        synchronized (lock) {
            for (String key : pendingKeys) {
                widgetObject = findWidgetByPath(contextCell, key);
                // Keys with no widget in this row are skipped.
                if (widgetObject == null || widgetObject == LuaNil.nil) {
                    continue;
                }
                LuaTable lt = (LuaTable) widgetObject;
                final LuaWidget ltasWidget = (LuaWidget) widgetObject;
                // master widgets and enabled widgets take their row data directly
                if ((ltasWidget.getTable("masterType") != LuaNil.nil && ltasWidget.getTable("masterType").equals(1d)) || (ltasWidget.getTable(IS_MASTER_KEY) != LuaNil.nil && (Boolean)ltasWidget.getTable(IS_MASTER_KEY))) {
                    // A key with no template id gets no data and no binding in this branch.
                    dataKey = widgetDataMap.get(key);
                    if (dataKey == null) {
                        continue;
                    }
                    // Only table values are copied onto a master or enabled widget; any other
                    // cached value is ignored here.
                    Object val = cachedData.get(dataKey);
                    if (val instanceof LuaTable) {
                        copyRowData(lt, (LuaTable) val);
                        if (ltasWidget.getTable(ON_DATA_BOUND_KEY) != LuaNil.nil) {
                            ltasWidget.raiseDataBoundEvent();
                        }
                    }
                    // The row skin changes only for the image widget, only when a holder exists,
                    // and only when selectionBehavior is 1 or 2.
                    if (holder != null && widgetObject instanceof ItemWidget && ltasWidget.getTable(IS_MASTER_KEY) != LuaNil.nil && ((Boolean)ltasWidget.getTable(IS_MASTER_KEY)) && (key.equals(imageIdentifier) || lt.getTable(ID_KEY).equals(imageIdentifier)) && (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_MULTI || config.selectionBehavior == SegmentedWidget.SELECTION_MODE_SINGLE)) {
                        updateRowSkin(holder, lt);
                    }
                    if (widgetObject instanceof SectionWidget) {
                        SectionWidget widget = (SectionWidget) widgetObject;
                        updateChildrenRecursively(widget.sectionContainer, contextCell);
                    } else {
                        ltasWidget.setRowContainer(dataController, contextCell);
                    }
                } else {
                    // Widgets listed in widgetKindKeys are detached and rebuilt against the container
                    // before binding. The view is attached again only when the widget's flag asks
                    // for it.
                    if (widgetKindKeys != null) {
                        Object obj = findWidgetByPath(container, key);
                        if (obj != null && obj != LuaNil.nil) {
                            LuaWidget.WidgetKind widgetKind = ltasWidget.getWidgetKind();
                            if (ltasWidget.boundView == null) {
                                ltasWidget.buildBoundView();
                            }
                            ViewHelper.detachView(ltasWidget.getWidget());
                            if (ltasWidget.reattachOnBind) {
                                ViewHelper.attachView(ltasWidget.getWidget());
                            }
                            ltasWidget.copyProperties((LuaWidget) obj, widgetKindKeys.get(widgetKind));
                        }
                    }
                    ltasWidget.setRowContainer(dataController, contextCell);
                    dataKey = widgetDataMap.get(key);
                    if (dataKey == null) {
                        continue;
                    }
                    // A binding is created only once per widget, and only when a holder supplies
                    // the item view.
                    if (ltasWidget.rowBinding == null) {
                        if (holder != null) {
                            RowData view = new RowData(holder.itemView, dataKey);
                            view.rowKey = contextCell;
                            ltasWidget.setRowBinding(rowEventHandler, view);
                        }
                    }
                    // Without a holder, an item widget's binding is reset to null on every bind.
                    if ((widgetObject instanceof ItemWidget) && holder == null) {
                        ltasWidget.setRowBinding(rowEventHandler, null);
                    }
                    Object d = cachedData.get(dataKey);
                    Boolean visibility;
                    if (d != null && d != LuaNil.nil) {
                        if (d instanceof LuaTable) {
                            LuaTable valueTable = (LuaTable) d;
                            copyRowData(lt, valueTable);
                            // An empty table given to an item widget is also stored as the
                            // widget's own value, so the widget does not keep the value from its
                            // last bind.
                            if (valueTable.map.size() == 0 && widgetObject instanceof ItemWidget) {
                                lt.setTable(ltasWidget.getPrimaryKey(), d);
                            }
                            if (ltasWidget.getTable(ON_DATA_BOUND_KEY) != LuaNil.nil) {
                                ltasWidget.raiseDataBoundEvent();
                            }
                        } else {
                            lt.setTable(ltasWidget.getPrimaryKey(), d);
                        }
                        if (holder != null && (widgetObject instanceof ItemWidget) && (key.equals(imageIdentifier) || lt.getTable(ID_KEY).equals(imageIdentifier)) && (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_MULTI || config.selectionBehavior == SegmentedWidget.SELECTION_MODE_SINGLE)) {
                            updateRowSkin(holder, lt);
                        }
                        visibility = (Boolean) CommonUtil.convertTo(((LuaTable) widgetObject).getTable(IS_VISIBLE_KEY), 0, true);
                        if (visibility) {
                            // Runs only when the widget is marked visible: an empty string hides
                            // it unless the widget's own check says to keep it.
                            if (d.equals("") && !ltasWidget.isEditable()) {
                                ltasWidget.setVisibility(false);
                            } else {
                                ltasWidget.setVisibility(true);
                            }
                        }
                    } else {
                        // With no data, plain widgets that count as visible are hidden and
                        // skipped. Containers and sections stay shown so their children can still
                        // be bound.
                        d = new LuaTable();
                        visibility = (Boolean) CommonUtil.convertTo(((LuaTable) widgetObject).getTable(IS_VISIBLE_KEY), 0, true);
                        if (!(widgetObject instanceof WidgetContainer) && !(widgetObject instanceof SectionWidget) && visibility && !ltasWidget.isEditable()) {
                            ltasWidget.setVisibility(false);
                            continue;
                        }
                    }
                    // Only table data reaches this final step; a scalar value was already stored
                    // on the widget above.
                    if (d instanceof LuaTable) {
                        applyRowData(ltasWidget, (LuaTable) d);
                    }
                }
            }
        }
        // After its children, the row container itself gets the data filed under its own id.
        String containerId = (String) contextCell.getTable(ID_KEY);
        if (widgetKindKeys != null) {
            HashSet<String> set = widgetKindKeys.get(contextCell.getWidgetKind());
            if (set != null) {
                ViewHelper.detachView(contextCell.getWidget());
                contextCell.copyProperties(container, set);
            }
        }
        Object table = cachedData.get(containerId);
        if (table instanceof LuaTable) {
            copyRowData(contextCell, (LuaTable) table);
        } else {
            // A non-table entry is replaced by an empty table so the call below always receives a
            // LuaTable.
            table = new LuaTable();
        }
        applyRowData(contextCell, (LuaTable) table);
        if (contextCell.rowBinding == null) {
            if (holder != null) {
                RowData view = new RowData(holder.itemView, containerId);
                view.rowKey = contextCell;
                contextCell.setRowBinding(rowEventHandler, view);
            }
        }
        contextCell.bindingInProgress = false;
        if (contextCell.skinApplied) {
            RowSkinHelper.applySkin(contextCell, contextCell.template);
        }
    }

    private void updateChildrenRecursively(WidgetContainer hierarchy, WidgetContainer contextCell) {
        if (hierarchy == null) {
            return;
        }
        ArrayList<LuaWidget> children = hierarchy.childWidgets;
        int childCount = hierarchy.childWidgets.size();
        for (int i = 0; i < childCount; i++) {
            LuaWidget child = children.get(i);
            if (child instanceof WidgetContainer) {
                updateChildrenRecursively((WidgetContainer)child, contextCell);
            } else if (child instanceof SectionWidget) {
                updateChildrenRecursively(((SectionWidget) child).sectionContainer, contextCell);
            }
            // Called after recursing, so a child's descendants are handled before the child
            // itself; SectionWidget children are walked through their rows.
            child.setRowContainer(dataController, contextCell);
        }
    }

    private void updateRowSkin(RecyclerBaseAdapter.ItemHolder holder, LuaTable itemWidget) {
        int adapterPosition = holder.getAdapterPosition();
        // NO_POSITION means the holder has no adapter position, so there is no row to fill.
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        SegmentConfig rowState = config.getCell(adapterPosition);
        RowHolder rowHolder = rowState.metaInfo;
        if (rowHolder == null) {
            return;
        }
        if (rowHolder.view == null) {
            rowHolder.view = ((ItemWidget) itemWidget).getImageView();
        }
        // Tag and label are copied into the row config only once, while still null.
        if (rowHolder.unselectedImage == null) {
            rowHolder.unselectedImage = (String) this.unselectedStateImage;
        }
        if (rowHolder.selectedImage == null) {
            rowHolder.selectedImage = (String) this.selectedStateImage;
        }
        itemWidget.setTable(ItemWidget.itemValueKey, rowHolder.unselectedImage);
        // For selected rows, itemValueKey is overwritten with the selected image in place of the unselected one.
        if (rowState.selected) {
            itemWidget.setTable(ItemWidget.itemValueKey, rowHolder.selectedImage);
        }
    }

    private LuaTable getScrollInfo() {
        if (this.widgetState == STATE_INACTIVE || this.recyclerView == null || this.layoutManager == null) {
            return null;
        }
        LuaTable scrollInfo = null;
        final int firstVisiblePosition = ((LinearLayoutManager)this.layoutManager).findFirstVisibleItemPosition();
        if (firstVisiblePosition == RecyclerView.NO_POSITION) {
            return null;
        }
        View firstVisibleView = ((LinearLayoutManager)this.layoutManager).findViewByPosition(firstVisiblePosition);

        int scrollOffset;
        if (firstVisiblePosition > 0) {
            // For a first visible row past the top, the offset adds computeRowOffset(startpos) to
            // how far that row's view is scrolled above the list; e.g. a value of 300 and a child
            // top of -40 give y = 340.
            scrollOffset = this.computeRowOffset(firstVisiblePosition) + Math.abs(firstVisibleView.getTop());
        } else {
            scrollOffset = Math.abs(firstVisibleView.getTop());
        }

        scrollInfo = new LuaTable(2, 0);
        scrollInfo.setTable("x", CommonUtil.pixelsToDp(0));
        scrollInfo.setTable("y", CommonUtil.pixelsToDp(scrollOffset));
        scrollInfo.setTable("rowPosition", this.getRowsTable());

        return scrollInfo;
    }

    private void restoreScrollPosition(LuaTable scrollInfo) {
        if (this.widgetState == STATE_INACTIVE || this.recyclerView == null) {
            return;
        }
        int offset = (int)FlexDimension.toPixels(
                FlexDimension.parse(scrollInfo.getTable("y")),
                268435456L, this.recyclerView.getMeasuredHeight());

        final int[] rowInfo = this.findRowAtOffset(offset);
        if (rowInfo == null || rowInfo.length < 2) {
            return;
        }

        // With rowInfo[1] = 300 and offset = 340 this is -40, so the row is placed 40 px above the
        // list's top edge and the same pixel position comes back.
        final int rowTopOffset = rowInfo[1] - offset;

        class ScrollToOffsetRunnable implements Runnable {
            @Override
            public void run() {
                if (ListWidget.getWidgetState(ListWidget.this) == LuaWidget.STATE_ACTIVE) {
                    ((LinearLayoutManager)ListWidget.getLayoutManager(ListWidget.this)).scrollToPositionWithOffset(rowInfo[0], rowTopOffset);
                }
            }
        }
        // Posted so the scroll happens on a later pass of the view's message queue; the condition
        // inside run() is checked again then, as it may have changed after posting.
        recyclerView.post(new ScrollToOffsetRunnable());
    }

    private void onPrevScrollSaved(int retainMode) {
        // Only the restoring mode restores; LuaNil.nil means no position was saved.
        if (retainMode == ListWidget.restoreScrollPositionMode) {
            Object table = super.getTable(ListWidget.PREV_SCROLL_POSITION_KEY);
            if (table != LuaNil.nil) {
                this.restoreScrollPosition((LuaTable)table);
            }
        }
    }

    private void applyScrollAnimator() {
        if (this.widgetState == STATE_INACTIVE) {
            return;
        }
        // The animator is built once and attached to recyclerView; later calls reuse it.
        if ((KonyMain.mSDKVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (animator == null)) {
            this.animator = new RowAnimator(this, this.recyclerView, this.config);
            this.recyclerView.setItemAnimator(this.animator);
        }
        animator.applyAnimation(this.pendingAnimation);
    }

    private void bindHolder(RecyclerBaseAdapter.ItemHolder holder, SegmentConfig row) {
        // Applies the animator when a value is pending, when both arguments are null, when a
        // segment row has add or remove options, or when a holder is given while visibleAnimation is
        // set.
        if ((this.pendingAnimation != null) || (holder == null && row == null)
                || (row != null && holder != null && holder.container instanceof FlexRowController
                        && (row.addOptions != null || row.removeOptions != null))
                || (holder != null && this.config.visibleAnimation != null)) {
            applyScrollAnimator();
        }
    }

    @Override
    public void reapplyProperties()
    {
        super.reapplyProperties();

        if (this.widgetState == STATE_ACTIVE)
        {

            if(layoutManager!= null) {

                // The first visible position is taken before refreshAdapter so the list can be
                // scrolled back to it after the refresh.
                final int firstVisiblePosition = ((LinearLayoutManager)this.layoutManager).findFirstVisibleItemPosition();
                refreshAdapter();
                ((LinearLayoutManager) this.layoutManager).scrollToPositionWithOffset(firstVisiblePosition, itemDecoration.getDecorationOffset());

            }
        }
    }

    public void notifyRowSelected(int section, int row, boolean selected) {
        if(KonyMain.DEBUG && AutomationHelper.getAutomationMode() == AutomationHelper.Mode.ENABLED)
        {
            HashMap automapping = new HashMap<>();
            automapping.put("widgetType", "segmentedui");
            automapping.put("ActionType", "click");
            LuaTable automationParams = new LuaTable();
            Hashtable table = new Hashtable<>();
            table.put("sectionIndex", (double) section);
            table.put("rowIndex", (double) row);
            automationParams.map = table;
            KonyApplication.getKonyAutomationVM().recordAction(automapping, this, automationParams);
        }
        int sourceSection = section;
        int sourceRow = row;
        // Map the shown section/row indices back to the original ones
        if(filteredData != null) {
            // Key and stored value both have the form "section row" with one space, e.g. section 1
            // row 3 gives "1 3"; the value must split into two integers.
            String keyIndex = sourceSection + " " + sourceRow;

            String mapVal = (String) sourcePositions.get(keyIndex);
            String[] indexArr = mapVal.split(" ");

            sourceSection = Integer.parseInt(indexArr[0]);
            sourceRow = Integer.parseInt(indexArr[1]);
        }
        // what = 1 with segmentFunction as obj; key0 to key3 carry the widget, the section and row
        // indices after mapping, and the selected flag.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = this.segmentFunction;
        Bundle bundle = new Bundle(4);
        bundle.putSerializable("key0", this);
        bundle.putSerializable("key1", sourceSection);
        bundle.putSerializable("key2", sourceRow);
        bundle.putSerializable("key3", selected);
        bundle.putSerializable("DropMultipleTaps", true);
        msg.setData(bundle);
        KonyMain.getLuaHandler().sendMessage(msg);
    }

    @Override
    public void onViewCreated() {
        this.attachTouchListener();
        this.attachMotionListener();
    }

    private void attachTouchListener() {
        // Attaches only once; a second call keeps the existing listener.
        if (this.touchListener != null) {
            return;
        }

        this.touchListener = new TouchListener();
        this.getWidget().setOnTouchListener(touchListener);
    }

    private void attachMotionListener() {
        // Attaches only once, like attachTouchListener.
        if (this.motionListener != null) {
            return;
        }

        this.motionListener = new MotionListener();
        this.recyclerView.setRaiseMotionEventListener(motionListener);
    }

    @Override
    public void cleanup() {

        // A second call returns at once, because the last step of cleanup sets this state.
        if (this.widgetState == STATE_INACTIVE) {
            return;
        }

        // Scroll info is read after the rows are cleared but before super.cleanup() and before
        // recyclerView is nulled, since getScrollInfo needs recyclerView and layoutManager.
        this.clearRows();

        LuaTable table = this.getScrollInfo();

        if (table != null) {
            // Saved under PREV_SCROLL_POSITION_KEY, where onPrevScrollSaved reads it back to
            // restore the position.
            super.setTable(ListWidget.PREV_SCROLL_POSITION_KEY, table);
        }

        super.cleanup();

        if (this.recyclerView != null) {
            this.recyclerView.cleanup();
            this.motionListener = null;
            this.recyclerView = null;
            this.animator = null;
            this.dragListener = null;
            this.itemTouchHelper = null;
        }

        if (this.headerRows != null) {
            for (SegmentConfig headerRow : this.headerRows) {
                if (headerRow.template != null) {
                    headerRow.template.cleanup();
                }
            }
            this.headerRows.clear();
            this.headerRows = null;
        }

        if (this.footerRows != null) {
            for (SegmentConfig footerRow : this.footerRows) {
                if (footerRow.template != null) {
                    footerRow.template.cleanup();
                }
            }
            this.footerRows.clear();
            this.footerRows = null;
        }
        this.clearSegments();
        // Must stay last: the state set here makes cleanup, getScrollInfo, restoreScrollPosition
        // and applyScrollAnimator return early from now on.
        this.widgetState = STATE_INACTIVE;
    }

    @Override
    public String toString() {
        return "SegmentedUI2: " + super.getTable(ID_KEY);
    }

    private void setSegmentState(int secIndex, int rowIndex, LuaTable table, int mode) {
        RecyclerBaseAdapter.ItemHolder holder = this.findRowHolder(secIndex, rowIndex);
        if (holder == null) {
            return;
        }
        // Mode 0 stores add options, 1 remove options and 2 update options; any other mode changes nothing.
        if (mode == 0) {
            holder.lastOperation = 0;
            holder.addOptions = table;
        } else if (mode == 1) {
            holder.lastOperation = 1;
            holder.removeOptions = table;
        } else if (mode == 2) {
            holder.lastOperation = 2;
            holder.updateOptions = table;
        }
    }

    public boolean isScrollEnabled() {
        return this.isScreenLevelWidget;
    }

    public boolean hasCustomHeight() {
        if (this.containerHeight != -1f) {
            return true;
        }
        return false;
    }

    public void updateHeight() {
        if (this.isLaidOutByParent()) {
            return;
        }
        // Case 1 takes a percentage of the parent height if known, else of the display height,
        // e.g. 50 of 1200 gives 600; case 2 uses the display width; other values leave the height
        // unchanged.
        switch (this.containerHeightMode) {
            case 1: {
                if (this.containerHeight >= 0f) {
                    int parentImplHeight = 0;
                    if (this.parentHeight != -1) {
                        parentImplHeight = (int)(parentHeight * containerHeight / 100f);
                    } else {
                        parentImplHeight = (int)(KonyMain.getActContext().getDisplayHeight() * containerHeight / 100f);
                    }
                    this.recyclerView.setHeight(parentImplHeight);
                } else if ((this.containerHeight < 0f) && (this.isScrollEnabled()) && (!this.hasCustomHeight()))
                {
                    // MATCH_PARENT is used only when scrolling is enabled and no custom height is
                    // set; otherwise WRAP_CONTENT.
                    this.recyclerView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    this.recyclerView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;
            }
            case 2: {
                if (this.containerHeight >= 0f) {
                    int widthBasedHeight = (int) (KonyMain.getActContext().getDisplayWidth() * containerHeight / 100f);
                    this.recyclerView.setHeight(widthBasedHeight);

                } else if ((this.containerHeight < 0f) && (this.isScrollEnabled()))
                {
                    this.recyclerView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    this.recyclerView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                break;
            }
        }
    }

    private class TouchListener implements View.OnTouchListener {

        public TouchListener() {}

        public boolean onTouch(View v, MotionEvent event) {
            ListWidget.this.raiseTouchEvent(event);
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false;

        }
    }

    private class MotionListener implements MotionEventListener {

        public MotionListener() {}

        @Override
        public void onMotionEvent(MotionEvent event) {
            ListWidget.this.raiseTouchEvent(event);
        }
    }

    /*
     * List widget over a recycler view. Its rows live under DATA_KEY either as a flat list or as
     * sections, where element 1 of each section's list holds that section's rows; isSectionedData(list, 0)
     * decides which format applies.
     */

	@Override
	public void postCallback(String callbackGetterName) {
		// A nil callback posts nothing. Otherwise message 1 carries this widget under "key0" with
		// hideProgress set. A callback that is not a Function, or any failure here, is logged and
		// not rethrown.
		Object temp = super.getTable(callbackGetterName);
		if (temp != LuaNil.nil) {
			try {
				Function event = (Function) temp;
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = event;
				Bundle b = new Bundle(1);
				b.putSerializable("key0", this);
				b.putSerializable("hideProgress", true);
				msg.setData(b);
				KonyMain.getLuaHandler().sendMessage(msg);
			} catch (Exception e) {
				KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", Log.getStackTraceString(e));
			}
		}
	}

    @Override
    public void onScrollEvent(String event)
    {
        postCallback(event);
    }

	public boolean canPropagateChildrenToParent() {
		return false;
	}

	/**
	 * Sums the rows above rowIndex, each counted as its height plus item spacing. Rows whose state
	 * or adapter is null add nothing. With heights 100, 50 and 80 and spacing 10, row 3 starts at
	 * 270.
	 */
	private int computeRowOffset(int rowIndex) {
		if (sections == null || sections.isEmpty()) {
			return 0;
		}
		int maxRows = adapter.getItemCount();
		if (rowIndex < 0 || rowIndex >= maxRows) {
			return 0;
		}
		int totalOffset = 0;
		int i = 0;
		for (; i < rowIndex; i++) {
			SegmentConfig rowState = config.getCell(i);
			if (rowState == null || rowState.template == null) {
				continue;
			}
			totalOffset += measureRowHeight(rowState) + itemDecoration.getDecorationOffset();
		}
		return totalOffset;
	}

	//returns row {rowIndex, top} that contains the searchOffset
	private int[] findRowAtOffset(int searchOffset) {
		if (sections == null || sections.isEmpty() || searchOffset < 0) {
			return null;
		}
		int totalOffset = 0; //running total
		int maxRows = adapter.getItemCount();
		for (int i = 0; i < maxRows; i++) {
			SegmentConfig rowState = config.getCell(i);
			if (rowState == null || rowState.template == null) {
				continue;
			}
			int rowHeight = measureRowHeight(rowState) + itemDecoration.getDecorationOffset();
			// The test uses <=, so an offset exactly on a boundary belongs to the earlier row.
			// With every row at 100 and spacing 10, offset 110 gives {0, 0} and offset 111 gives
			// {1, 110}.
			if (searchOffset <= (totalOffset + rowHeight)) {
				return new int[]{i, totalOffset};
			}
			totalOffset += rowHeight;
		}
		return null;
	}

	private boolean isAutogrowEnabled(LuaWidget rowTemplate) {
		Object autogrowMode = rowTemplate.getTable(ListWidget.AUTOGROW_MODE_KEY);
		if (autogrowMode == LuaNil.nil) {
			return false;
		}
		// Autogrow is on only when the value converts to a number whose integer part is 1, so 1.0
		// enables it and 0 or 2 do not.
		Object val = CommonUtil.convertTo(autogrowMode, 1);
		return val != null && 1 == ((Double) val).intValue();
	}

	private int measureRowHeight(SegmentConfig rowState) {
		int measuredHeight = 0;
		// A template without autogrow uses the widget's measured height when the row state is
		// a list header or footer, and otherwise its declared height. An autogrow template is bound
		// to this row's data and measured.
		if (!isAutogrowEnabled(rowState.template)) {
			if (rowState.listHeader || rowState.listFooter) {
				measuredHeight = rowState.template.getWidget().getMeasuredHeight();
			} else {
				// a height set in the row's data takes precedence over the template's own
				LuaTable overrides = (LuaTable) ((LuaTable) rowState.data).map.get(rowState.template.getTable("id"));
				Object height = null;
				if (overrides != null) {
					height = overrides.getTable(LuaWidget.HEIGHT_KEY);
				}
				// A nil or missing override falls back to the template's own height.
				if (height == LuaNil.nil || height == null) {
					height = rowState.template.getTable(LuaWidget.HEIGHT_KEY);
				}
				// The declared height is resolved against the list's measured height.
				measuredHeight = (int) FlexDimension.toPixels(
						FlexDimension.parse(height),
						805306368L, recyclerView.getMeasuredHeight());
			}
		} else {
			WidgetContainer segmentRowData = rowState.template.createClone(this, config.enableCloneController);
			// The row's data is applied before measuring, so the height follows this row's content
			// rather than the empty template.
			bindRows(null, ((LuaTable) rowState.data).map, segmentRowData);
			View child = segmentRowData.getWidget();
			// Measured on its own, so it gets the layout params a row gets from the list.
			child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			if (child instanceof KonyFlexLayout) {
				((KonyFlexLayout) child).setAsTemplate(true);
				((KonyFlexLayout) child).setParentHeight(recyclerView.getMeasuredHeight());
			}
			measuredHeight = recyclerView.getAutoGrowTemplateHeight(child);
		}
		return measuredHeight;
	}

	/**
	 * The setters below act only when that condition holds. The adapter may still be null, and
	 * then only refreshAdapter runs.
	 */
	public void setSectionsFromArrays(Object colors, int angle, Object stops) {
		if (widgetState == STATE_ACTIVE) {
			config.rowSkin = gradientSkin((int[]) colors, angle, (float[]) stops);
			if (adapter != null) {
				adapter.buildRowBackground();
			}
			refreshAdapter();
		}
	}

	public void setSectionsData(Object data) {
		if (widgetState == STATE_ACTIVE) {
			config.rowSkin = parseSkin(data);
			if (adapter != null) {
				adapter.buildRowBackground();
			}
			refreshAdapter();
		}
	}

	public void setRowsData(Object data) {
		if (widgetState == STATE_ACTIVE) {
			config.rowSkin = parseSkin(data);
			if (adapter != null) {
				adapter.buildRowBackground();
			}
			refreshAdapter();
		}
	}

	public void setRowsFromArrays(Object colors, int angle, Object stops) {
		if (widgetState == STATE_ACTIVE) {
			config.rowSkin = gradientSkin((int[]) colors, angle, (float[]) stops);
			if (adapter != null) {
				adapter.buildRowBackground();
			}
			refreshAdapter();
		}
	}

	public void setRowsTable(Object obj) {
		if (widgetState == STATE_ACTIVE) {
			config.rowSkin = parseSkin(obj);
			if (adapter != null) {
				adapter.buildRowBackground();
			}
			refreshAdapter();
		}
	}

	public void setSectionsTable(Object obj) {
		if (widgetState == STATE_ACTIVE) {
			config.rowSkin = parseSkin(obj);
			if (adapter != null) {
				adapter.buildRowBackground();
			}
			refreshAdapter();
		}
	}

	public Skin getSegmentData() {
		return SkinParser.parseSkin(super.getTable(KEY_ROW_SKIN));
	}

	/**
	 * With no data yet, the row becomes the only entry whatever the indices are. A row index past
	 * the end appends, so with 3 rows index 10 lands at 3. A bad section index, or any section but
	 * 0 on flat data, is logged and changes nothing.
	 */
	private void addRowAt(LuaTable data, int rowIndex, int sectionIndex) {
		Object currentData = super.getTable(DATA_KEY);
		if (currentData == LuaNil.nil) {
			LuaTable tempData = new LuaTable();
			tempData.add(data);
			super.setTable(DATA_KEY, tempData);
		} else {
			LuaTable tempData = (LuaTable) currentData;
			Vector sectionsVec = tempData.list;
			boolean isDataInSections = isSectionedData(sectionsVec, 0);
			if (isDataInSections) {
				if (sectionsVec.size() <= sectionIndex) {//invalid section index
					KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ID_KEY));
					return;
				}

				LuaTable section = (LuaTable) sectionsVec.get(sectionIndex);
				Vector sectionRows = ((LuaTable) section.list.get(1)).list;
				if (sectionRows.size() <= rowIndex) {
					sectionRows.add(data);
				} else {
					sectionRows.add(rowIndex, data);
				}
				// The data is changed in place and then stored again through setTable.
				super.setTable(DATA_KEY, tempData);
			} else {
				if (sectionIndex == 0) {
					if (sectionsVec.size() <= rowIndex) {
						sectionsVec.add(data);
					} else {
						sectionsVec.add(rowIndex, data);
					}
					super.setTable(DATA_KEY, tempData);
				} else {//invalid section index
					KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ID_KEY));
				}
			}
		}
	}

	/**
	 * Each element of data.list is inserted as a section. Empty input is ignored. Mixing with
	 * existing flat data throws LuaError 9999, and an index past the end appends.
	 */
	private void addSectionAt(LuaTable data, int index) {
		Object currentData = super.getTable(DATA_KEY);
		LuaTable tempData;
		if (currentData == LuaNil.nil) {
			tempData = new LuaTable();
		} else {
			tempData = (LuaTable) currentData;
		}
		Vector sectionsVec = tempData.list;
		Vector sectionVec = data.list;
		if (sectionVec.size() == 0) {
			return;
		}
		if (sectionsVec.size() != 0) {
			if (!isSectionedData(sectionsVec, 0) || !isSectionedData(sectionVec, 0)) {
				throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(ID_KEY) + "' is invalid if it is already set with data having no sections", 9999);
			}
		}
		if (sectionsVec.size() <= index) {
			sectionsVec.addAll(sectionVec);
		} else {
			sectionsVec.addAll(index, sectionVec);
		}
		super.setTable(DATA_KEY, tempData);
	}

	/**
	 * Existing data may be empty, in which case either format is accepted. Otherwise the new data
	 * must match its format or LuaError 9999 is thrown.
	 */
	private void addAllSections(LuaTable data) {
		Object currentData = super.getTable(DATA_KEY);
		LuaTable tempData;
		if (currentData == LuaNil.nil) {
			tempData = new LuaTable();
		} else {
			tempData = (LuaTable) currentData;
		}
		Vector masterVec = tempData.list;
		Vector sectionVec = data.list;

		if (sectionVec.size() == 0) {
			return;
		}
		if (masterVec.size() != 0) {
			boolean isMasterSections = isSectionedData(masterVec, 0);
			boolean sectionSet = isSectionedData(sectionVec, 0);
			if (isMasterSections != sectionSet) {
				throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ID_KEY) + "' through addAll() is not in sync with the format of existing data", 9999);
			}
		}
		masterVec.addAll(sectionVec);
		super.setTable(DATA_KEY, tempData);
	}

	/**
	 * Unlike addRowAt, an index past the end is logged and the data is left unchanged. With no
	 * data at all, nothing happens.
	 */
	private void setRowAt(LuaTable data, int rowIndex, int sectionIndex) {
		Object currentData = super.getTable(DATA_KEY);
		if (currentData != LuaNil.nil) {
			LuaTable tempData = (LuaTable) currentData;
			Vector sectionsVec = tempData.list;
			boolean isDataInSections = isSectionedData(sectionsVec, 0);
			if (isDataInSections) {
				if (sectionsVec.size() <= sectionIndex) {//invalid index to set data
					KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ID_KEY));
					return;
				}

				LuaTable section = (LuaTable) sectionsVec.get(sectionIndex);
				Vector sectionRows = ((LuaTable) section.list.get(1)).list;
				if (sectionRows.size() <= rowIndex) {//invalid index to set data
					KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(ID_KEY));
					return;
				}
				sectionRows.set(rowIndex, data);
				super.setTable(DATA_KEY, tempData);
			} else {
				if (sectionIndex == 0) {
					if (sectionsVec.size() <= rowIndex) {//invalid index to set data
						KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(ID_KEY));
						return;
					}
					sectionsVec.set(rowIndex, data);
					super.setTable(DATA_KEY, tempData);
				} else {//invalid section index
					KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ID_KEY));
				}
			}
		}
	}

	private void setSectionAt(LuaTable data, int index) {
		Object currentData = super.getTable(DATA_KEY);
		if (currentData != LuaNil.nil) {
			LuaTable tempData = (LuaTable) currentData;
			Vector sectionsVec = tempData.list;
			Vector sectionVec = data.list;
			// The section must have exactly two entries, and its element 1 must be a non-empty
			// table. Otherwise LuaError 11001 is thrown.
			if (data.size() != 2) {
				throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
			}
			Object rowsObj = sectionVec.get(1);
			if (!(rowsObj instanceof LuaTable) || ((LuaTable) rowsObj).list.size() <= 0) {
				throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
			}
			// Only sectioned data is replaced. Flat data and out-of-range indices return silently
			// without a log.
			if (isSectionedData(sectionsVec, 0)) {
				if (sectionsVec.size() <= index) {//invalid section index
					return;
				}
				sectionsVec.set(index, data);
				super.setTable(DATA_KEY, tempData);
			}
		}
	}

	/**
	 * Bad section or row indices are logged and leave the data unchanged. Flat data only accepts
	 * section 0.
	 */
	private void removeRowAt(int index, int sectionIndex) {
		Object currentData = super.getTable(DATA_KEY);
		if (currentData != LuaNil.nil) {
			LuaTable tempData = (LuaTable) currentData;
			Vector sectionsVec = tempData.list;
			boolean isDataInSections = isSectionedData(sectionsVec, 0);
			if (isDataInSections) {
				if (sectionsVec.size() <= sectionIndex) {//invalid section index
					KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ID_KEY));
					return;
				}

				LuaTable section = (LuaTable) sectionsVec.get(sectionIndex);
				Vector sectionRows = ((LuaTable) section.list.get(1)).list;
				if (sectionRows.size() <= index) {//invalid index to remove row
					KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + index + " in  section " + sectionIndex + " in segment " + super.getTable(ID_KEY));
					return;
				}
				sectionRows.remove(index);
				super.setTable(DATA_KEY, tempData);
			} else {
				if (sectionIndex == 0) {
					if (sectionsVec.size() <= index) {//invalid index to remove row
						KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + index + " in  section " + sectionIndex + " in segment " + super.getTable(ID_KEY));
						return;
					}
					sectionsVec.remove(index);
					super.setTable(DATA_KEY, tempData);
				} else {//invalid section index
					KonyApplication.getKonyLoggerInstance().log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ID_KEY));
				}
			}
		}
	}

	/**
	 * Flat data and out-of-range indices are ignored silently.
	 */
	private void removeSectionAt(int index) {
		Object currentData = super.getTable(DATA_KEY);
		if (currentData != LuaNil.nil) {
			LuaTable tempData = (LuaTable) currentData;
			Vector sectionsVec = tempData.list;
			boolean isDataInSections = isSectionedData(sectionsVec, 0);
			if (isDataInSections == false) {
				return;
			}
			if (tempData.size() <= index) {//invalid section index
				return;
			}
			sectionsVec.remove(index);
			super.setTable(DATA_KEY, tempData);
		}
	}

	public Vector<SegmentModel> getRowBindings() {
		return sections;
	}

	public CustomScrollListener getActionListener() {
		return actionListener;
	}

	public SectionedList getConfig() {
		return config;
	}

	public View getRecyclerView() {
		return recyclerView;
	}

	/**
	 * A controller is created once per key and reused on later calls.
	 */
	private Object getCachedValue(Object controllerName) {
		Object controller = controllerMap.get(controllerName);
		if (controller == null) {
			controller = ControllerRegistry.createController(controllerName);
			controllerMap.put((String) controllerName, controller);
		}
		return controller;
	}

    /*
     * Keeps the search matches in searchMatches in step with the segment data: each add, set or remove edits
     * originalData and then shifts, inserts or drops the affected (section, row) pairs so that they
     * keep pointing at the same rows.
     */

    /**
     * Throws LuaError 9999 if the new data and the existing data differ in having sections. Empty
     * input returns before any header or footer sync.
     */
    private void addAllData(LuaTable data) {
        KonyApplication.getKonyLoggerInstance()
                .log(0, "LuaRecyclerSegUI", "Enter addAllAndSearch()");

        Vector<Object> newData = data.list;

        if (newData.size() == 0)
            return;

        collectAllTemplatePaths();

        if (isSectionedData(originalData.list, 0) == isSectionedData(newData, 0)) {
            if (isSectionedData(originalData.list, 0)) {
                // segment data
                Vector<Object> sectionData = originalData.list;

                int firstNewSection = 0;
                if (sectionData.size() <= originalData.list.size()) { // sectionData.size() can be 0
                                                                     // also
                    firstNewSection = sectionData.size();
                    sectionData.addAll(newData);
                } else {
                    firstNewSection = originalData.list.size();
                    sectionData.addAll(firstNewSection, newData);
                }

                // The string form is compared before and after the search so that updateSections
                // only runs when the search added matches.
                String existingResult = searchMatches.toString();
                searchSections(searchConditions.list, newData, searchMatches, firstNewSection);
                if (!existingResult.equals(searchMatches.toString())) {
                    updateSections();
                }

            } else {
                // The new rows follow the existing ones, and so do their numbers in searchMatches.
                int rowIndex = originalData.list.size();
                originalData.list.addAll(newData);

                String existingResult = searchMatches.toString();
                searchRows(searchConditions.list, newData, 0, rowIndex, searchMatches);
                if (!existingResult.equals(searchMatches.toString())) {
                    updateSections();
                }
            }
        } else {
            // the new data does not use the same format (with or without sections) as the existing data
            throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(ID_KEY) + "' through addAll() is not in sync with the format of existing data", 9999);
        }
    }

    /*
     * Row index with increase by one for all values greater than it
     */
    private void addRowAt2(LuaTable rowData, int rowIndex, int sectionIndex) {

        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance()
                    .log(2, "LuaRecyclerSegUI", "Invalid row index to add data at: " + rowIndex + " in segment " + super.getTable(ID_KEY));
            return;
        }
        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance()
                    .log(2, "LuaRecyclerSegUI", "Invalid section index to add data at: " + sectionIndex + " in segment " + super.getTable(ID_KEY));
            return;
        }

        collectAllTemplatePaths();

        // In sectioned data each section is a LuaTable whose element 1 is the LuaTable of its
        // rows.
        if (isSectionedData(originalData.list, 0)) {
            if (originalData.list.size() <= sectionIndex) { // sectionIndex can be 0
                KonyApplication.getKonyLoggerInstance()
                        .log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ID_KEY));
                return;
            }

            Vector<Object> sectionRows = ((LuaTable)((LuaTable)originalData.list.get(sectionIndex)).list.get(1)).list;
            // A row index past the end appends and resets rowIndex to the real position, so the
            // match shift uses where the row landed. Example: 3 rows, rowIndex 10, so the row is
            // stored at 3.
            if (sectionRows.size() <= rowIndex) {
                rowIndex = sectionRows.size();
                sectionRows.add(rowData);
            } else {
                sectionRows.add(rowIndex, rowData);
            }
            insertRowInSection(sectionRows, rowData, sectionIndex, rowIndex);
        } else {
            if(sectionIndex == 0) { // section can be 0 also
                if (originalData.list.size() <= rowIndex) {
                    rowIndex = originalData.list.size();
                    originalData.list.add(rowData);
                } else {
                    originalData.list.add(rowIndex, rowData);
                }
                insertRowWithoutSection(rowData, sectionIndex, rowIndex);
            } else {
                KonyApplication.getKonyLoggerInstance()
                        .log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ID_KEY));
            }
        }

    }

    /**
     * Called after the row is already in sectionRows, so size counts the new row.
     */
    private void insertRowInSection(Vector<Object> sectionRows, LuaTable rowValue, int sectionIndex, int rowIndex) {
        int size = sectionRows.size();

        Vector<Object> sectionDataList = new Vector<Object>();
        sectionDataList.add(rowValue);

        int position = -1;
        int cnt = searchMatches.list.size();
        int i = 0;
        while (i < cnt) {
            LuaTable tempResult = (LuaTable)searchMatches.list.elementAt(i++);

            int currentSection = ((Double) tempResult.list.elementAt(0)).intValue();
            int currentRow = ((Double) tempResult.list.elementAt(1)).intValue();

            // Matches at or after the inserted row move down by one. position is the first shifted
            // entry, so the new row's match goes before it and searchMatches stays in row order. Example:
            // (1,2),(1,5) and a new matching row at 3 give (1,2),(1,3),(1,6).
            if (currentSection == sectionIndex && currentRow >= rowIndex && currentRow <= size) {
                if (position == -1) {
                    position = i - 1;
                }

                tempResult.list.set(1, currentRow + 1d);
            }
        }

        LuaTable newSectionResult = new LuaTable();
        searchRows(searchConditions.list, sectionDataList, sectionIndex, rowIndex, newSectionResult);

        if (newSectionResult.size() > 0) {
            // Only one row was searched, so only the first match is used.
            LuaTable firstRow = (LuaTable)newSectionResult.list.elementAt(0);
            if (position != -1) {
                searchMatches.list.add(position, firstRow);
            } else {
                searchMatches.list.add(firstRow);
            }

            updateSections();
        }
    }

    /**
     * Without sections every match lies in one list, so only the row is compared.
     */
    private void insertRowWithoutSection(LuaTable rowValue, int sectionIndex, int rowIndex) {
        int size = originalData.list.size();

        Vector<Object> sectionDataList = new Vector<Object>();
        sectionDataList.add(rowValue);

        int position = -1;
        int cnt = searchMatches.list.size();
        int i = 0;
        while (i < cnt) {
            LuaTable tempResult = (LuaTable)searchMatches.list.elementAt(i++);

            int currentRow = ((Double) tempResult.list.elementAt(1)).intValue();

            if (currentRow >= rowIndex && currentRow <= size) {
                if (position == -1) {
                    position = i - 1;
                }

                tempResult.list.set(1, currentRow + 1d);
            }
        }

        LuaTable newSectionResult = new LuaTable();
        searchRows(searchConditions.list, sectionDataList, sectionIndex, rowIndex, newSectionResult);

        if (newSectionResult.size() > 0) {
            LuaTable firstRow = (LuaTable)newSectionResult.list.elementAt(0);
            if (position != -1) {
                searchMatches.list.add(position, firstRow);
            } else {
                searchMatches.list.add(firstRow);
            }

            updateSections();
        }
    }

    private void addSectionAt2(LuaTable dataSet, int index) {

        // Unlike the row methods, this logs at level 0.
        if(index < 0) {
            KonyApplication.getKonyLoggerInstance()
                    .log(0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + index + " to add section at");
            return;
        }

        collectAllTemplatePaths();

        Vector<Object> existingData = originalData.list;
        Vector<Object> newData = dataSet.list;

        if (newData.size() == 0)
            return;

        // Both the existing and the new data must have sections; otherwise LuaError 9999 is
        // thrown.
        if (isSectionedData(existingData, 0) && // section data can be 0 also
            isSectionedData(newData, 0)) {

            // An index past the end appends, and index becomes the real position for the match
            // shift.
            if (existingData.size() <= index) { // existing data can be 0 also
                index = existingData.size();
                existingData.addAll(newData);
            } else {
                existingData.addAll(index, newData);
            }

            insertSectionRows(newData, index);
        } else {
            throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(ID_KEY) + "' is invalid if it is already set with data having no sections", 9999);
        }
    }

    /**
     * The new sections are searched before the shift, so their matches already carry their final
     * section numbers starting at index.
     */
    private void insertSectionRows(Vector<Object> sectionData, int index) {
        LuaTable newMatches = new LuaTable();

        // Collect the matches of the new sections
        searchSections(searchConditions.list, sectionData, newMatches, index);

        // Number of sections added
        int size = sectionData.size();

        // increase the section index of other rows, so that it map the original position
        int position = -1;
        int cnt = searchMatches.list.size();
        int i = 0;
        while (i < cnt) {
            int originalSectionCount = originalData.list.size();

            LuaTable tempResult = (LuaTable)searchMatches.list.elementAt(i++);

            int currentSection = ((Double) tempResult.list.elementAt(0)).intValue();

            // Every match in a section at or after the insertion point moves up by the number of
            // added sections. Example: 2 sections added at 1 turn (1,4) into (3,4).
            if (currentSection >= index && index <= originalSectionCount - 1) {
                if (position == -1)
                    position = i - 1;

                tempResult.list.set(0, currentSection + (double) size);
            }
        }

        // insert the matches of the new sections at the first shifted position
        if (newMatches.size() > 0) {
            int newMatchCount = newMatches.size();

            int j = 0;
            while (j < newMatchCount) {
                LuaTable tempResult = (LuaTable)newMatches.list.elementAt(j++);
                // Incrementing position keeps the new matches in the order the search returned
                // them, in front of the first shifted entry. With no shifted entry they are
                // appended.
                if (position != -1) {
                    searchMatches.list.add(position, tempResult);
                    ++position;
                } else {
                    searchMatches.list.add(tempResult);
                }
            }
            updateSections();
        }
    }

    private void setRowAt2(LuaTable rowData, int rowIndex, int sectionIndex) {
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance()
                    .log(2, "LuaRecyclerSegUI", "Invalid row index to set data at: " + rowIndex + " in segment " + super.getTable(ID_KEY));
            return;
        }

        collectAllTemplatePaths();
        // Unlike addRowAt2, this sync runs before the section index check.
        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance()
                    .log(2, "LuaRecyclerSegUI", "Invalid section index to set data at: " + sectionIndex + " in segment " + super.getTable(ID_KEY));
            return;
        }

        Vector<Object> sectionData = originalData.list;

        if (isSectionedData(sectionData, 0)) {
            if (sectionData.size() <= sectionIndex) { // sectionIndex can be 0 also and sectionData
                // size can be 0
                KonyApplication.getKonyLoggerInstance()
                        .log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ID_KEY));
                return;
            }

            Vector<Object> sectionRows = ((LuaTable)((LuaTable)sectionData.get(sectionIndex)).list.get(1)).list;
            // Setting never appends: a row index past the end is logged and ignored.
            if (sectionRows.size() <= rowIndex) {
                KonyApplication.getKonyLoggerInstance()
                        .log(2, "LuaRecyclerSegUI", "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(ID_KEY));
                return;
            }

            sectionRows.set(rowIndex, rowData);
            setRowInSectionPositions(rowData, sectionIndex, rowIndex);
        } else {
            if(sectionIndex == 0) { // section can be 0 also
                if (sectionData.size() <= rowIndex) { // sectionData size can be 0 also
                    KonyApplication.getKonyLoggerInstance()
                            .log(2, "LuaRecyclerSegUI", "Invalid row index to set data at " + rowIndex + " in section " + sectionIndex + " in segment " + super.getTable(ID_KEY));
                    return;
                }

                sectionData.set(rowIndex, rowData);
                setRowWithoutSectionPositions(rowData, sectionIndex, rowIndex);
            } else {
                KonyApplication.getKonyLoggerInstance()
                        .log(2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(ID_KEY));
            }
        }
    }

    /**
     * Reruns the search on the replaced row alone and keeps, adds or drops its match.
     */
    private void setRowInSectionPositions(LuaTable rowData, int sectionIndex, int rowIndex) {
        Vector<Object> sectionDataList = new Vector<Object>();
        sectionDataList.add(rowData);

        String existingResult = searchMatches.toString();
        LuaTable newSectionResult = new LuaTable();
        searchRows(searchConditions.list, sectionDataList, sectionIndex, rowIndex, newSectionResult);

        // was this row already among the matches?
        if (existingResult.contains("{" + (double) sectionIndex + ", " + (double) rowIndex + "}")) {
            // A row that still matches keeps its entry unchanged; only the view is refreshed.
            if (newSectionResult.size() == 0) { // the row no longer matches, so remove it
                int cnt = 0;
                int position = -1;
                cnt = searchMatches.list.size();
                int i = 0;
                while (i < cnt) {
                    LuaTable tempResult = (LuaTable)searchMatches.list.elementAt(i++);

                    int currentSection = ((Double) tempResult.list.elementAt(0)).intValue();
                    int currentRow = ((Double) tempResult.list.elementAt(1)).intValue();

                    if (currentSection == sectionIndex && currentRow == rowIndex) { // keep the
                        // position
                        position = i - 1; // since i already moved to next object

                        break;
                    }
                }

                if (position != -1) {
                    searchMatches.list.remove(position);
                }
            }

            updateSections();
        } else {
            if (newSectionResult.size() > 0) {
                int position = -1;
                Vector<Object> staleMatches = new Vector<Object>();
                // The TreeSet sorts this section's matched rows, the new one included, and drops
                // duplicates. The old entries are then swapped for the rebuilt list at the first
                // position. Example: (2,1),(2,7), with row 4 now matching, become
                // (2,1),(2,4),(2,7).
                TreeSet<Integer> sortedRows = new TreeSet<Integer>();
                sortedRows.add(rowIndex);
                int cnt = searchMatches.list.size();
                int i = 0;
                while (i < cnt) {
                    LuaTable tempResult = (LuaTable)searchMatches.list.elementAt(i++);

                    int currentSection = ((Double) tempResult.list.elementAt(0)).intValue();
                    int currentRow = ((Double) tempResult.list.elementAt(1)).intValue();

                    // keep the position of this section's first match, or else of the first
                    // match of a later section
                    if (position == -1 && currentSection >= sectionIndex) {
                        position = i - 1; // since i already moved to next object
                    }
                    if (currentSection == sectionIndex) {
                        sortedRows.add(currentRow);

                        // Entries are collected first and removed after the loop, because removing
                        // during the scan would shift the indexes being read.
                        staleMatches.add(tempResult); // rows to remove
                    }
                }

                // rebuild the matches of this section in row order
                LuaTable temp = new LuaTable();
                Iterator<Integer> iterator = sortedRows.iterator();
                while (iterator.hasNext()) {
                    int row = iterator.next();
                    LuaTable secRow = new LuaTable();
                    secRow.add((double) sectionIndex);
                    secRow.add((double) row);
                    temp.add(secRow);
                }

                if (position == -1) { // only earlier sections have matches
                    position = cnt;
                }
                searchMatches.list.removeAll(staleMatches);
                searchMatches.list.addAll(position, temp.list);

                updateSections();
            }
        }
    }

    /**
     * Same as setRowInSectionPositions for data without sections, where all matches belong to
     * sectionIndex 0.
     */
    private void setRowWithoutSectionPositions(LuaTable rowData, int sectionIndex, int rowIndex) {
        Vector<Object> sectionDataList = new Vector<Object>();
        sectionDataList.add(rowData);

        String existingResult = searchMatches.toString();
        LuaTable newSectionResult = new LuaTable();
        searchRows(searchConditions.list, sectionDataList, sectionIndex, rowIndex, newSectionResult);

        // was this row already among the matches?
        if (existingResult.contains((double) sectionIndex + ", " + (double) rowIndex)) {
            if (newSectionResult.size() == 0) { // the row no longer matches, so remove it
                int cnt = 0;
                int position = -1;
                cnt = searchMatches.list.size();
                int i = 0;
                while (i < cnt) {
                    LuaTable tempResult = (LuaTable)searchMatches.list.elementAt(i++);

                    int currentSection = ((Double) tempResult.list.elementAt(0)).intValue();
                    int currentRow = ((Double) tempResult.list.elementAt(1)).intValue();

                    if (currentRow == rowIndex && currentSection == sectionIndex) { // keep the
                        // position
                        position = i - 1; // since i already moved to next object

                        break;
                    }
                }

                if (position != -1) {
                    searchMatches.list.remove(position);
                }
            }

            updateSections();
        } else {
            if (newSectionResult.size() > 0) {
                TreeSet<Integer> sortedRows = new TreeSet<Integer>();
                sortedRows.add(rowIndex);
                int cnt = searchMatches.list.size();
                int i = 0;
                while (i < cnt) {
                    LuaTable tempResult = (LuaTable)searchMatches.list.elementAt(i++);

                    int currentRow = ((Double) tempResult.list.elementAt(1)).intValue();

                    // Every match is gathered here, since without sections the whole searchMatches is one
                    // ordered list.
                    sortedRows.add(currentRow);
                }

                searchMatches.list.clear(); // clear all, will readd in sorted order of rows

                LuaTable temp = new LuaTable();
                Iterator<Integer> iterator = sortedRows.iterator();
                while (iterator.hasNext()) {
                    int row = iterator.next();
                    LuaTable secRow = new LuaTable();
                    secRow.add((double) sectionIndex);
                    secRow.add((double) row);
                    temp.add(secRow);
                }

                searchMatches.list.addAll(temp.list);

                updateSections();
            }
        }
    }

    private void setSectionAt2(LuaTable dataSet, int index) {
        Vector<Object> existingData = originalData.list;
        Vector<Object> newData = dataSet.list;

        // dataSet must hold exactly two elements and element 1 must be a non-empty LuaTable;
        // otherwise LuaError 11001 is thrown.
        if (dataSet.size() == 2) {
            Object sectionRows = newData.get(1);

            if (!((sectionRows instanceof LuaTable) && ((LuaTable) sectionRows).list.size() > 0)) {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }

            if (isSectionedData(existingData, 0)) {
                // An out-of-range index is ignored without a log, and so is data without sections.
                if(existingData.size() <= index) {
                    return;
                }

                existingData.set(index, dataSet);

                setSectionRows(newData, index);
            }
        } else {
            throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
        }
    }

    /**
     * Reruns the search on the replaced section and replaces, drops or keeps its matches.
     */
    private void setSectionRows(Vector<Object> sectionData, int index) {
        LuaTable newSectionResult = new LuaTable();

        // sectionData is the section's {header, rows}
        searchRows(searchConditions.list, ((LuaTable) sectionData.elementAt(1)).list, index, 0, newSectionResult);

        // did this section have matches and now has none? New matches replace old ones below.
        if (newSectionResult.size() == 0 && searchMatches.toString().contains("{" + (double) index + ", ")) {
            // the section no longer matches, so remove its entries
            int cnt = searchMatches.list.size();
            int j = 0;
            // Entries are collected and removed after the loop so the scan indexes stay valid.
            Vector<Object> staleMatches = new Vector<Object>();
            while (j < cnt) {
                LuaTable tempResult = (LuaTable)searchMatches.list.elementAt(j++);

                int entrySection = ((Double) tempResult.list.elementAt(0)).intValue();

                if (entrySection == index) {
                    staleMatches.add(tempResult);
                }
            }

            searchMatches.list.removeAll(staleMatches);

            updateSections();
        } else {
            if (newSectionResult.size() > 0) {
                // Replace the entries of this section with the new matches, in its place among the
                // sections
                int cnt = searchMatches.list.size();
                int i = 0;
                int position = -1;
                Vector<Object> staleMatches = new Vector<Object>();
                while (i < cnt) {
                    LuaTable tempResult = (LuaTable)searchMatches.list.elementAt(i++);

                    int entrySection = ((Double) tempResult.list.elementAt(0)).intValue();

                    // keep the position of this section's first match, or else of the first
                    // match of a later section
                    if (position == -1 && entrySection >= index) {
                        position = i - 1; // since i already moved to next object
                    }
                    if (entrySection == index) {
                        staleMatches.add(tempResult);
                    }
                }

                if (position == -1) { // only earlier sections have matches
                    position = cnt;
                }
                searchMatches.list.removeAll(staleMatches);
                searchMatches.list.addAll(position, newSectionResult.list);

                updateSections();
            }
        }
    }

    /*
     * Remove a row.
     */
    private void removeRowAt2(int rowIndex, int entrySection) {
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance()
                    .log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + rowIndex + " in segment " + super.getTable(ID_KEY));
            return;
        }

        if (entrySection < 0) {
            KonyApplication.getKonyLoggerInstance()
                    .log(2, "LuaRecyclerSegUI", "Invalid section index " + entrySection + " to remove row at: " + rowIndex + " in segment " + super.getTable(ID_KEY));
            return;
        }

        if (isSectionedData(originalData.list, 0)) {
            if (originalData.list.size() <= entrySection) { // sectionIndex can be 0 also and the
                // originalData size can be 0
                KonyApplication.getKonyLoggerInstance()
                        .log(2, "LuaRecyclerSegUI", "Invalid section index " + entrySection + " in segment " + super.getTable(ID_KEY));
                return;
            }

            // sectionRows is the section's row list; the matches in searchMatches are updated in
            // removeRowFromSection.
            Vector<Object> sectionRows = ((LuaTable)((LuaTable)originalData.list.get(entrySection)).list.get(1)).list;
            if (sectionRows.size() <= rowIndex) {
                KonyApplication.getKonyLoggerInstance()
                        .log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + rowIndex + " in  section " + entrySection + " in segment " + super.getTable(ID_KEY));
                return;
            }

            // The data row is removed before the matches are adjusted, which the callee expects.
            sectionRows.remove(rowIndex);

            removeRowFromSection(entrySection, rowIndex);
        } else {
            if(entrySection == 0) { // section can be 0 also
                if (originalData.list.size() <= rowIndex) { // originalData size can be 0
                    KonyApplication.getKonyLoggerInstance()
                            .log(2, "LuaRecyclerSegUI", "Invalid index to remove row at: " + rowIndex + " in  section " + entrySection + " in segment " + super.getTable(ID_KEY));
                    return;
                }

                originalData.list.remove(rowIndex);

                removeRowWithoutSection(entrySection, rowIndex);
            } else {
                KonyApplication.getKonyLoggerInstance()
                        .log(2, "LuaRecyclerSegUI", "Invalid section index " + entrySection + " in segment " + super.getTable(ID_KEY));
            }
        }
    }

    /**
     * First drops the match for the removed row, then moves later rows of the same section up by
     * one. Example: (0,2),(0,3),(0,5) with row 3 removed become (0,2),(0,4).
     */
    private void removeRowFromSection(int entrySection, int rowIndex) {
        int cnt = 0;
        int position = -1;

        cnt = searchMatches.list.size();
        int i = 0;
        while (i < cnt) {
            LuaTable tempResult = (LuaTable)searchMatches.list.elementAt(i++);

            int currentSection = ((Double) tempResult.list.elementAt(0)).intValue();
            int currentRow = ((Double) tempResult.list.elementAt(1)).intValue();

            if (currentSection == entrySection && currentRow == rowIndex) { // keep the position
                position = i - 1; // since i already moved to next object
                break;
            }
        }

        // The removal must come before the shift, or the row that was at rowIndex + 1 would become
        // rowIndex and could be taken for the removed row.
        if (position != -1) {
            searchMatches.list.remove(position);
        }

        cnt = searchMatches.list.size();
        i = 0;
        while (i < cnt) {
            LuaTable tempResult = (LuaTable)searchMatches.list.elementAt(i++);

            int currentSection = ((Double) tempResult.list.elementAt(0)).intValue();

            if (currentSection == entrySection) {
                int currentRow = ((Double) tempResult.list.elementAt(1)).intValue();

                if (currentRow > rowIndex) {
                    tempResult.list.set(1, currentRow - 1d);
                }
            }
        }

        // updateSections only runs when a match was removed; a shift alone does not refresh the
        // view.
        if (position != -1) {
            updateSections();
        }
    }

    /**
     * Same as removeRowFromSection without sections, where all matches are compared by row only.
     */
    private void removeRowWithoutSection(int entrySection, int rowIndex) {
        int cnt = 0;
        int position = -1;

        cnt = searchMatches.list.size();
        int i = 0;
        while (i < cnt) {
            LuaTable tempResult = (LuaTable)searchMatches.list.elementAt(i++);

            int currentRow = ((Double) tempResult.list.elementAt(1)).intValue();

            if (currentRow == rowIndex) { // keep the position
                position = i - 1; // since i already moved to next object
                break;
            }
        }

        if (position != -1) {
            searchMatches.list.remove(position);
        }

        cnt = searchMatches.list.size();
        i = 0;
        while (i < cnt) {
            LuaTable tempResult = (LuaTable)searchMatches.list.elementAt(i++);

            int currentRow = ((Double) tempResult.list.elementAt(1)).intValue();
            if (currentRow > rowIndex) {
                tempResult.list.set(1, currentRow - 1d);
            }
        }

        if (position != -1) {
            updateSections();
        }
    }

  /**
   * Does nothing when the section index is past the end; entries in searchMatches are touched only after
   * a section is actually removed.
   */
  private void removeSection(int section) {
    if (originalData.size() <= section) return;

    if (isSectionedData(originalData.list, 0)) {
      originalData.list.remove(section);
      removeSectionEntries(section);
    }
  }

  /**
   * Drops searchMatches entries for the removed section and moves entries of later sections down by one,
   * so removing section 1 turns an entry (3, 0) into (2, 0).
   */
  private void removeSectionEntries(int section) {
    Vector removed = new Vector();
    int size = searchMatches.list.size();
    // The snapshot lets updateSections run only when a removal or a shift changed searchMatches.
    String before = searchMatches.toString();
    for (int i = 0; i < size; i++) {
      LuaTable table = (LuaTable) searchMatches.list.elementAt(i);
      // Indices are stored as Double, as Lua numbers are, so they are read back through intValue.
      if (((Double) table.list.elementAt(0)).intValue() == section) removed.add(table);
    }
    if (removed.size() > 0) {
      searchMatches.list.removeAll(removed);
    }
    int remaining = searchMatches.list.size();
    for (int i = 0; i < remaining; i++) {
      LuaTable table = (LuaTable) searchMatches.list.elementAt(i);
      int entrySection = ((Double) table.list.elementAt(0)).intValue();
      if (entrySection > section) {
        table.list.set(0, (double) (entrySection - 1));
      }
    }
    if (!before.equals(searchMatches.toString())) {
      updateSections();
    }
  }

  /**
   * Returns the number of rows removed, and 0 when startRow is negative, past the end or after
   * endRow.
   */
  private int removeRows(int section, int startRow, int endRow, int argCount) {
    int removedCount = 0;
    // An out-of-range section falls back to section 0.
    if (section > originalData.list.size() - 1 || section < 0) {
      section = 0;
    }
    LuaTable table = (LuaTable) originalData.list.elementAt(section);
    // The rows are element 1 of a section entry, or the whole list when the data has no sections.
    Vector sectionRows = isSectionedData(originalData.list, 0) ? ((LuaTable) table.list.elementAt(1)).list : originalData.list;
    int size = sectionRows.size();
    // With fewer than three arguments or a negative endRow, removal runs to the end of the
    // section.
    if (argCount < 3 || endRow < 0) {
      endRow = size;
    }
    if (startRow < 0 || startRow >= size || startRow > endRow) return removedCount;
    if (endRow > size || endRow == size - 1) {
      endRow = size;
    }
    int currentSize = sectionRows.size();
    // endRow is treated as inclusive here: startRow 1 and endRow 2 in a five-row section remove
    // rows 1 and 2.
    if (++endRow > currentSize) endRow = currentSize;
    List rows = sectionRows.subList(startRow, endRow);
    if (rows != null) {
      removedCount = rows.size();
      // Clearing the subList view removes the rows from the section's own Vector.
      rows.clear();
    }
    adjustRowRange(section, startRow, endRow);
    return removedCount;
  }

  /**
   * Removes searchMatches entries of this section whose row lies in [startRow, endRow); updateSections
   * runs only if one was removed.
   */
  private void adjustRowRange(int section, int startRow, int endRow) {
    int size = searchMatches.list.size();
    Vector removed = new Vector();
    for (int i = 0; i < size; i++) {
      LuaTable table = (LuaTable) searchMatches.list.elementAt(i);
      int entrySection = ((Double) table.list.elementAt(0)).intValue();
      int entryRow = ((Double) table.list.elementAt(1)).intValue();
      if (entrySection == section && entryRow >= startRow && entryRow < endRow) {
        removed.add(table);
      }
    }
    if (removed.size() > 0) {
      searchMatches.list.removeAll(removed);
    }
    int remaining = searchMatches.list.size();
    for (int i = 0; i < remaining; i++) {
      LuaTable table = (LuaTable) searchMatches.list.elementAt(i);
      int entrySection = ((Double) table.list.elementAt(0)).intValue();
      int entryRow = ((Double) table.list.elementAt(1)).intValue();
      // Matches after the removed rows move up by the number removed.
      if (entrySection == section && entryRow >= endRow) {
        table.list.set(1, (double) (entryRow - (endRow - startRow)));
      }
    }
    if (removed.size() > 0) {
      updateSections();
    }
  }

  /**
   * A path without dots is looked up directly on the container; a dotted path is walked one
   * segment at a time.
   */
  private Object findWidgetByPath(WidgetContainer container, String path) {
    if (container == null) {
      return null;
    }
    String[] parts = path.split("\\.");
    if (parts != null && parts.length == 1) {
      return container.getTable(path);
    }
    LuaWidget widget = container;
    for (String part : parts) {
      if (widget.getTable(part) != LuaNil.nil) {
        widget = (LuaWidget) widget.getTable(part);
      } else {
        // Segments missing from a widget that is not a RowHolderHost end the walk with null.
        if (!(widget instanceof RowHolderHost)) {
          return null;
        }
        // searchWidgetByTag reports its match through eventTarget, so it must be cleared before
        // each search.
        eventTarget = null;
        Object o = searchWidgetByTag(((RowHolderHost) widget).getContentContainer(), part);
        // When no tagged widget matches, the walk goes on to the next segment from the same
        // widget.
        if (o != null) {
          return (LuaWidget) o;
        }
      }
    }
    return widget;
  }

  /**
   * The recursive call's return value is unused; a match anywhere below stops the scan through
   * eventTarget being set.
   */
  private Object searchWidgetByTag(WidgetContainer container, String tag) {
    if (container == null) {
      return null;
    }
    ArrayList list = container.childWidgets;
    int size = list.size();
    for (int i = 0; i < size; i++) {
      LuaWidget widget = (LuaWidget) list.get(i);
      if (widget instanceof WidgetContainer) {
        searchWidgetByTag((WidgetContainer) widget, tag);
        if (eventTarget != null) {
          break;
        }
      } else {
        Object widgetId = widget.getTable(ID_KEY);
        if (widgetId != null) {
          if (widgetId.toString().equalsIgnoreCase(tag)) {
            eventTarget = widget;
            break;
          }
        }
      }
    }
    return eventTarget;
  }

  /**
   * Each controller named under _voltmxControllerName is unregistered before the map is cleared;
   * entries without a name are skipped.
   */
  public void clearControllers() {
    for (String s : controllerMap.keySet()) {
      // Every map value must be a WidgetContainer or the cast throws.
      Object controllerName =
          ((WidgetContainer) controllerMap.get(s)).getTable("_voltmxControllerName");
      if (controllerName != LuaNil.nil) {
        ControllerRegistry.removeController(controllerName);
      }
    }
    controllerMap.clear();
    layoutHelper = null;
    rowEventHandler = null;
    dataController = null;
  }

  public static int getWidgetState(ListWidget listWidget) {
    return listWidget.widgetState;
  }

  public static SegUIItemDecoration getItemDecoration(ListWidget listWidget) {
    return listWidget.itemDecoration;
  }

  public static RecyclerView.LayoutManager getLayoutManager(ListWidget listWidget) {
    return listWidget.layoutManager;
  }

  public static SegmentAdapter getAdapter(ListWidget listWidget) {
    return listWidget.adapter;
  }

  public static SectionedList getRowAdapter(ListWidget listWidget) {
    return listWidget.config;
  }

  public static Object getTableValue(ListWidget listWidget, Object key) {
    return listWidget.superGetTable(key);
  }

  public static View getEmptyView(ListWidget listWidget) {
    return listWidget.nativeView;
  }

  public static View getPlaceholderView(ListWidget listWidget) {
    return listWidget.nativeView;
  }

  public static Vector getHeaderRows(ListWidget listWidget) {
    return listWidget.headerRows;
  }

  public static void initNestedWidgets(ListWidget listWidget, LuaWidget widget) {
    listWidget.initNestedWidgets(widget);
  }

  public static KonyRecyclerView getRecyclerView(ListWidget listWidget) {
    return listWidget.recyclerView;
  }

  public static int getVisibleCount(ListWidget listWidget) {
    return listWidget.widgetState;
  }

  public static void refreshAdapter(ListWidget listWidget) {
    listWidget.refreshAdapter();
  }

  public static void addWidgetKey(ListWidget listWidget, LuaWidget.WidgetKind kind, String key) {
    listWidget.addWidgetKey(kind, key);
  }

  public static Vector getSections(ListWidget listWidget) {
    return listWidget.sections;
  }

  public static void copyRowData(ListWidget listWidget, LuaTable to, LuaTable from) {
    listWidget.copyRowData(to, from);
  }

  public static void bindWidgetData(ListWidget listWidget, WidgetContainer container, Hashtable templateKeys) {
    listWidget.bindWidgetData(container, templateKeys);
  }

  public static boolean isReachingBeginningListened(ListWidget listWidget) {
    return listWidget.reachingBeginningListened;
  }

  public static boolean isReachingEndListened(ListWidget listWidget) {
    return listWidget.reachingEndListened;
  }

  public static boolean isPullListened(ListWidget listWidget) {
    return listWidget.pullListened;
  }

  public static boolean isPushListened(ListWidget listWidget) {
    return listWidget.pushListened;
  }

  public static InputMethodManager getInputMethodManager(ListWidget listWidget) {
    return listWidget.inputMethodManager;
  }

  /**
   * Returns the manager it stores, so callers can assign and use it in one expression.
   */
  public static InputMethodManager setInputMethodManager(
      ListWidget listWidget, InputMethodManager manager) {
    return listWidget.inputMethodManager = manager;
  }

  public static void setupRowBinding(
      ListWidget listWidget, RecyclerBaseAdapter.ItemHolder holder, SegmentConfig row) {
    listWidget.bindHolder(holder, row);
  }

  public static RowAnimator getAnimator(ListWidget listWidget) {
    return listWidget.animator;
  }

  public static Object getOnRowDisplayCallback(ListWidget listWidget) {
    return listWidget.onRowDisplayCallback;
  }

  public static String resolveRowString(ListWidget listWidget, LuaTable table, String key) {
    return listWidget.getAccessibilityText(table, key);
  }

  public static Object getPendingAnimation(ListWidget listWidget) {
    return listWidget.pendingAnimation;
  }

  public static String getSectionIndexKey() {
    return SECTION_INDEX_KEY;
  }

  public static String getRowIndexKey() {
    return ROW_INDEX_KEY;
  }

  public static Object getRowMovedCallback(ListWidget listWidget)
  {
    return listWidget.dragCompletedCallback;
  }

  // Reads through LuaWidget's getTable, bypassing any override in this class.
  private Object superGetTable(Object key) {
    return super.getTable(key);
  }

    /*
     * The row event handler: binds and updates the widgets of a row.
     */

   public class RowDataHandler implements RowEventHandler {

      @Override
      public void onRowAdded(LuaWidget item, RowData data) {
         RecyclerBaseAdapter.ItemHolder holder = (RecyclerBaseAdapter.ItemHolder) data.rowView.getTag();
         if (holder == null) {
            return;
         }
         int adapterPosition = holder.getAdapterPosition();
         // toRowPosition maps a flat adapter position to [section, row]. When it returns null, the
         // selection is left unchanged and nothing is filled in.
         int[] position = ListWidget.getRowAdapter(ListWidget.this).toRowPosition(adapterPosition);
         if (position != null) {
            // The selection is recorded before the row data is filled in.
            ListWidget.getRowAdapter(ListWidget.this).selectedSection = position[0];
            ListWidget.getRowAdapter(ListWidget.this).selectedIndex = position[1];
            this.populateRowData(position, item, data, data.rowProperties);
         }
      }

      @Override
      public void onRowUpdated(LuaWidget item, RowData data, LuaTable rowProperties) {
         // A null row with an ItemWidget template only refreshes the docked header, because there
         // is no row to bind.
         if (data == null && item instanceof ItemWidget) {
            ListWidget.getRecyclerView(ListWidget.this).refreshDockHeader();
            return;
         }
         RecyclerBaseAdapter.ItemHolder holder = (RecyclerBaseAdapter.ItemHolder) data.rowView.getTag();
         if (holder == null) {
            return;
         }
         int adapterPosition = holder.getAdapterPosition();
         int[] position = ListWidget.getRowAdapter(ListWidget.this).toRowPosition(adapterPosition);
         if (position != null) {
            this.populateRowData(position, item, data, rowProperties);
         }
      }

      @Override
      public void onWidgetEvent(LuaWidget.WidgetKind kind, String key) {
         ListWidget.addWidgetKey(ListWidget.this, kind, key);
      }

      /**
       * position is the [section, row] pair from toRowPosition. A row of -1 means the section
       * header. Rows outside -1 to rows.size()-1 are ignored without error.
       */
      private void populateRowData(int[] position, LuaWidget item, RowData data, LuaTable rowProperties) {
         SegmentModel model = (SegmentModel) ListWidget.getSections(ListWidget.this).get(position[0]);
         Vector rows = model.rows;
         if (position[1] >= -1 && position[1] < rows.size()) {
            SegmentConfig state = null;
            // row index -1 addresses the section itself
            if (position[1] == -1) {
               state = model.config;
            } else {
               state = ((PageIndicatorState) rows.get(position[1])).config;
            }

            LuaTable rowData = (LuaTable) state.data;
            Object row = rowData.getTable(data.rowPayload);
            // When this flag is set, a non-table value is wrapped in a new table under the item's
            // key, so it follows the table branch below.
            if (item.wrapsRowValue && !(row instanceof LuaTable)) {
               Object temp = row;
               row = new LuaTable();
               ((LuaTable) row).setTable(item.getPrimaryKey(), temp);
            }

            if (row instanceof LuaTable) {
               // An empty table bound to an ItemWidget is nested under the item's key, so the row
               // gets one entry instead of none.
               if (((LuaTable) row).map.size() == 0 && item instanceof ItemWidget) {
                  LuaTable table = new LuaTable();
                  table.setTable(item.getPrimaryKey(), row);
                  row = table;
               }

               ListWidget.copyRowData(ListWidget.this, (LuaTable) row, rowProperties);
               data.setWidgetProperty(item, row);
               // The row's properties are written back under its payload key, and then the whole
               // data-source map is cached for this row key.
               rowData.setTable(data.rowPayload, data.rowProperties);
               ListWidget.bindWidgetData(ListWidget.this, (WidgetContainer) data.rowKey, rowData.map);
            } else {
               if (item.isEditable()) {
                  String primaryKey = item.getPrimaryKey();
                  // The data source is written only when the row properties hold a non-nil value for
                  // the item's key.
                  if (rowProperties.getTable(primaryKey) != LuaNil.nil) {
                     rowData.setTable(data.rowPayload, item.getPropertyValue(primaryKey));
                  }
               }

               if (rowProperties instanceof LuaTable) {
                  Enumeration keys = rowProperties.map.keys();

                  while (true) {
                     while (keys.hasMoreElements()) {
                        String obj = ((String) keys.nextElement()).intern();
                        ListWidget.addWidgetKey(ListWidget.this, item.getWidgetKind(), obj);
                     }

                     return;
                  }
               }
            }

         }
      }
   }

   public class RowDataProvider implements DataController {
      @Override
      public LuaTable getRowData(View view, WidgetContainer container, boolean isRowClick) {
         LuaTable tableData = null;
         if (container.isAttachedToRow()) {
            tableData = this.buildRowTable(container.getWidget(), isRowClick);
         } else if (container.isAttachedToWidget()) {
            // Rows reached through a widget never update the current selection, because isRowClick
            // is passed as false here.
            tableData = this.buildRowTable(container.getWidget(), false);
         }

         // Callers always get a table back. It is empty when the view's tag yields no position.
         if (tableData == null) {
            return new LuaTable();
         }

         // Skin is applied only while no JS object clone exists for this row.
         if (!container.isJsObjectCloneCreated()) {
            container.skinApplied = RowSkinHelper.shouldApplySkin(container, false);
            if (container.skinApplied) {
               RowSkinHelper.applySkin(container, container.template);
            }

            RowSkinHelper.applySkinToRow(container, ListWidget.this, container.skinApplied);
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
               int adapterPosition = (Integer) tag;
               int[] position = ListWidget.getRowAdapter(ListWidget.this).toRowPosition(adapterPosition);
               if (position == null) {
                  return null;
               }

               table = new LuaTable();
               table.setTable("sectionIndex", new Double(position[0]));
               // The header of a section has row -1 and gets no rowIndex. For example, the header
               // of section 2 yields only sectionIndex 2.0 and widgetInfo.
               if (position[1] != -1) {
                  table.setTable("rowIndex", new Double(position[1]));
               }

               table.setTable("widgetInfo", ListWidget.this);
               return table;
            } else {
               RecyclerBaseAdapter.ItemHolder holder = (RecyclerBaseAdapter.ItemHolder) tag;
               int adapterPosition = holder.getAdapterPosition();
               int[] position = ListWidget.getRowAdapter(ListWidget.this).toRowPosition(adapterPosition);
               table = null;
               if (position != null) {
                  if (isRowClick) {
                     ListWidget.getRowAdapter(ListWidget.this).selectedSection = position[0];
                     ListWidget.getRowAdapter(ListWidget.this).selectedIndex = position[1];
                  }

                  table = new LuaTable();
                  table.setTable("sectionIndex", new Double(position[0]));
                  if (position[1] != -1) {
                     table.setTable("rowIndex", new Double(position[1]));
                  }

                  table.setTable("widgetInfo", ListWidget.this);
               }

               return table;
            }

         }
      }
   }

   public class RowClickFunction extends Function {

      @Override
      public Object[] execute(Object[] args) throws Exception {

         // args[1] to args[3] must be Integer, Integer and Boolean, or the casts throw.
         int entrySection = (Integer) args[1];
         int rowIndex = (Integer) args[2];
         boolean isSelected = (Boolean) args[3];

         // The selection is updated even when no onRowClick callback is registered.
         ListWidget.getRowAdapter(ListWidget.this).selectedSection = entrySection;
         ListWidget.getRowAdapter(ListWidget.this).selectedIndex = rowIndex;
         Object callback = ListWidget.getTableValue(ListWidget.this, ListWidget.onRowClick);
         if (callback != LuaNil.nil) {
            if (ListWidget.this.hapticFeedbackEnabled && ListWidget.getPlaceholderView(ListWidget.this) != null) {
               ListWidget.getEmptyView(ListWidget.this).performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            }

            // args is changed in place, so the callback and the caller both see the converted
            // indices instead of the raw ints.
            args[1] = CommonUtil.toLuaNumber(entrySection);
            args[2] = CommonUtil.toLuaNumber(rowIndex);
            ListWidget.this.logEvent("Touch", "Segment_onRowClick");
            ((Function) callback).execute(args);
         }
         return null;
      }
   }

    /*
     * Segment widget that maps Lua property keys onto a KonyRecyclerView, its layout manager, item
     * decoration and adapter, and also receives row data and scroll callbacks.
     */

    @Override
    public void applyProperty(Object key, Object value) {
        if (widgetState == STATE_INACTIVE) {
            return;
        } else if (key == DATA_KEY){
            // Each data set builds a fresh layout manager. The refresh header is enabled only when
            // the listener already reports pull-to-refresh on, so the scroll events must be set
            // before the data for the header to show.
            if (config.autogrowHeight) {
                layoutManager = new SegUILayoutManager(recyclerView);
                if (actionListener != null && actionListener.hasPullData()) {
                    ((SegUILayoutManager) layoutManager).setDockEnabled(true);
                }
            } else {
                layoutManager = new LinearLayoutManager(KonyMain.getActContext());
                // Auto-measure is turned off only for the linear manager.
                layoutManager.setAutoMeasureEnabled(false);
            }
            recyclerView.setLayoutManager(layoutManager);
        } else if (key == rowTemplateKey || key == sectionHeaderTemplateKey) {
            if (config.autogrowHeight) {
                layoutManager = new SegUILayoutManager(recyclerView);
                if (actionListener != null && actionListener.hasPullData()) {
                    ((SegUILayoutManager) layoutManager).setDockEnabled(true);
                }
            } else {
                layoutManager = new LinearLayoutManager(KonyMain.getActContext());
                layoutManager.setAutoMeasureEnabled(false);
            }
            recyclerView.setLayoutManager(layoutManager);
        } else if (key == focusedIndexKey || key == selectedIndicesKey ||
                key == selectedIndexKey) {
            // these keys are accepted without further action
        } else if (key == selectedRowIndexKey || key == selectedRowIndicesKey) {
            KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Setting SEGUI SELECTED INDEX as : " + value);
            selectRows(value);
        }else if (key == KEY_WIDGET_SKIN) {
            if (value == null || value == LuaNil.nil) {
                recyclerView.setWidgetSkin(null);
                return;
            }
            Skin skin = SkinParser.parseSkin(value);
            if (skin != null) {
                recyclerView.setWidgetSkin(skin);
            } else {
                recyclerView.setWidgetSkin(null);
            }
        }else if (key == KEY_ROW_SKIN) {
            Skin rowSkin = null;
            if (!(value == null || value == LuaNil.nil)) {
                Skin skin = SkinParser.parseSkin(value);
                if(skin != null) {
                    rowSkin = skin;
                }
            }
            // A nil or unresolvable skin clears the row skin instead of keeping the old one. Row
            // skins held by the adapter are reset so the refresh picks up the new value.
            config.rowSkin = rowSkin;
            if(adapter != null) {
                adapter.buildRowBackground();
            }
            refreshAdapter();
        } else if (key == rowFocusSkinKey) {
            Skin focusSkin = null;
            if (!(value == null || value == LuaNil.nil)) {
                Skin skin = SkinParser.parseSkin(value);
                if(skin != null) {
                    focusSkin = skin;
                }
            }
            // The focus skin affects both normal and alternate rows, so both skin sets are reset.
            config.focusSkin = focusSkin;
            if(adapter != null) {
                adapter.buildRowBackground();
                adapter.buildAltRowBackground();
            }
            refreshAdapter();
        } else if (key == alternateRowSkinKey) {
            Skin alternateRowSkin = null;
            if (!(value == null || value == LuaNil.nil)) {
                Skin skin = SkinParser.parseSkin(value);
                if(skin != null) {
                    alternateRowSkin = skin;
                }
            }
            config.alternateRowSkin = alternateRowSkin;
            if(adapter != null) {
                adapter.buildAltRowBackground();
            }
            refreshAdapter();
        } else if (key == KEY_PRESSED_SKIN) {
            Skin pressedSkin = null;
            if (!(value == null || value == LuaNil.nil)) {
                Skin skin = SkinParser.parseSkin(value);
                if(skin != null) {
                    pressedSkin = skin;
                }
            }
            // The pressed skin also resets both the row and alternate skin sets before the
            // refresh.
            config.pressedSkin = pressedSkin;
            if(adapter != null) {
                adapter.buildRowBackground();
                adapter.buildAltRowBackground();
            }
            refreshAdapter();
        } else if (key == sectionHeaderSkinKey) {
            if (!(value == null || value == LuaNil.nil)) {
                Skin skin = SkinParser.parseSkin(value);
                if(skin != null) {
                    config.headerSkin = skin;
                }else{
                    config.headerSkin = null;
                }
            }else{
                config.headerSkin = null;
            }
            refreshAdapter();
        }else if (key == IS_VISIBLE_KEY && value != LuaNil.nil) {
            // The value must be a Boolean here. Nil is excluded by the condition above, so nil
            // never reaches this cast.
            boolean isVisible = (boolean) value;
            recyclerView.setWidgetVisibility(toViewVisibility(isVisible));
        } else if (key == KEY_SEPARATOR_THICKNESS) {
            if(itemDecoration != null) {
                // Nil resets the thickness to 1 before pixel conversion. Otherwise the value must
                // be a Double and is truncated toward zero, so 2.7 becomes 2.
                itemDecoration.setSeparatorThickness(value != LuaNil.nil ?
                        Skin.toPixels((int) (double) ((Double) value)) : Skin.toPixels(1));
            }
            refreshAdapter();
        } else if (key == KEY_SEPARATOR_COLOR) {
            int color;
            if (!(value == LuaNil.nil)) {
                // The value must be a String. Nil is passed to parseColor as null.
                color = parseColor((String) value);
            } else {
                color = parseColor(null);
            }
            if(itemDecoration != null) {
                itemDecoration.setSeparatorColor(color);
            }
            refreshAdapter();
        } else if (key == retainSelectionKey && value != LuaNil.nil) {
            refreshAdapter();
        } else if (key == selectionBehaviorKey) {
            if (!(value == null || value == LuaNil.nil)) {
                // The adapter is refreshed only when the behavior differs from the previous one.
                if(config.selectionBehavior != config.initialSelectionBehavior) {
                    refreshAdapter();
                }
            }}
        else if (key == selectionBehaviorConfigKey) {
            if (!(value == null || value == LuaNil.nil)) {
                // The state images are copied into every cell before the refresh is applied.
                applyToAllCells(0);
                refreshAdapter();
            }
        } else if (key == CONTAINER_HEIGHT_MODE_KEY) {
            Object temp = CommonUtil.convertTo(value, 1);
            if (!(temp == null || temp == LuaNil.nil)) {
                // Only a non-nil result is applied. It is read as a Double and truncated, so 12.9
                // becomes 12, and the height is then recomputed.
                containerHeightMode = (int) (double) (Double) temp;
                updateHeight();

            }
        } else if (key == widgetDataMapKey || key == rowTemplateKey || key == sectionHeaderTemplateKey) {
            refreshAdapter();
        } else if (key == CONTAINER_HEIGHT_KEY) {
            Object temp = CommonUtil.convertTo(value, 1);
            if (!(temp == null || temp == LuaNil.nil)) {
                // The number is narrowed to float before the height is recomputed.
                containerHeight = (float) (double) (Double) temp;
                updateHeight();
            }
        } else if (key == scrollingEventsKey) {
            if(!(value == null || value == LuaNil.nil)) {
                // This branch assumes the current layout manager is a LinearLayoutManager and has
                // already been set. The first visible row is read before any header or footer rows
                // change.
                int currentRowPos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                // The header flag is captured before readScrollEventFlags can change it.
                final boolean oldHasHeader = pullListened;
                trimPendingRows();
                readScrollEventFlags((LuaTable)value);
                if((reachingBeginningListened) || reachingEndListened || pullListened || pushListened) {
                    recyclerView.setCustomScrollEventListener(actionListener);
                }
                if (actionListener != null &&  actionListener.hasPullData()) {
                    addPullToRefreshHeader();
                }
                if (actionListener != null &&  actionListener.hasPushData()) {
                    addPushToRefreshFooter();
                }
                // keep the same row on top when the header row was added or removed
                final boolean newHasHeader = pullListened;
                // Removing the header row shifts every row up by one, so row 5 on top becomes
                // position 4. Adding the header shifts it to 6.
                if((oldHasHeader) && (!newHasHeader)) {
                    currentRowPos -= 1;
                }else if(!(oldHasHeader) && (newHasHeader)) {
                    currentRowPos += 1;
                }
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(currentRowPos, itemDecoration.getDecorationOffset());
            }
        } else if (key == pullToRefreshI18NKey) {
            if (!(value == null || value == LuaNil.nil)) {
                recyclerView.setPullToRefreshText((String) value);
            } else {
                recyclerView.setPullToRefreshText(null);
            }
        } else if (key == releaseToPullRefreshI18NKey) {
            if (!(value == null || value == LuaNil.nil)) {
                recyclerView.setReleaseToPullRefreshText((String) value);
            } else {
                recyclerView.setReleaseToPullRefreshText(null);
            }
        }else if (key == pushToRefreshI18NKey) {
            if (!(value == null || value == LuaNil.nil)) {
                recyclerView.setPushToRefreshText((String) value);
            } else {
                recyclerView.setPushToRefreshText(null);
            }
        } else if (key == releaseToPushRefreshI18NKey) {
            if (!(value == null || value == LuaNil.nil)) {
                recyclerView.setReleaseToPushRefreshText((String) value);
            } else {
                recyclerView.setReleaseToPushRefreshText(null);
            }
        } else if (key == KEY_PULL_TO_REFRESH_SKIN) {
            if (!(value == null || value == LuaNil.nil)) {
                Skin skin = SkinParser.parseSkin(value);
                if(skin != null) {
                    recyclerView.setPullToRefreshSkin(skin);
                }else{
                    recyclerView.setPullToRefreshSkin(null);
                }
            }else{
                recyclerView.setPullToRefreshSkin(null);
            }
        } else if (key == KEY_PUSH_TO_REFRESH_SKIN) {
            if (!(value == null || value == LuaNil.nil)) {
                Skin skin = SkinParser.parseSkin(value);
                if (skin != null) {
                    recyclerView.setPushToRefreshSkin(skin);
                } else {
                    recyclerView.setPushToRefreshSkin(null);
                }
            } else {
                recyclerView.setPushToRefreshSkin(null);
            }
        } else if(key == KEY_DOCK_SECTION_HEADERS){
            if(!(value == null || value == LuaNil.nil)){
                // The value must be a Boolean.
                dockSectionHeaders = (boolean) value;
                if(!dockSectionHeaders){
                    disableHeadersDocking();
                } else {
                    // The header count is set only when header rows exist, and it is set before
                    // docking is enabled.
                    if(headerRows != null && headerRows.size() > 0) {
                        recyclerView.setNumberOfSegmentHeaders(headerRows.size());
                    }
                    enableHeadersDocking();
                }
                refreshAdapter();
            } else{
                // Nil disables docking, but unlike the branch above it does not refresh the
                // adapter.
                disableHeadersDocking();
            }
        } else if(key == KEY_ON_SCROLL_START || key == KEY_ON_SCROLLING ||
                key == KEY_ON_SCROLL_TOUCH_RELEASED || key == KEY_ON_SCROLL_END) {
            // Setting any one of the four scroll callbacks registers this object as the listener,
            // whatever the value is, including nil.
            recyclerView.setScrollEventsListener(this);
        } else if (key == KEY_ENABLE_REORDERING) {
            Object temp = CommonUtil.toBoolean(value);
            // A null result from the helper turns reordering off.
            if (temp != null) {
                setDragDropEnabled((boolean) temp);
            } else {
                setDragDropEnabled(false);
            }
        } else if (key == KEY_ON_DRAG_COMPLETED) {
            // Any value that is not a Function, including nil, clears the callback.
            if (value != null && value instanceof Function) {
                dragCompletedCallback = value;
            } else {
                dragCompletedCallback = null;
            }
        } else if (key == KEY_DYNAMIC_IMAGE_LOADING) {
            Object temp = CommonUtil.toBoolean(value);
            if (temp != null) {
                // A null result turns dynamic image loading off.
                recyclerView.setDynamicImageLoaded((boolean) temp);
            } else {
                recyclerView.setDynamicImageLoaded(false);
            }
        } else if(key == CONTENT_OFFSET) {
            // Only a LuaTable is applied. Any other value leaves the content offset unchanged.
            if(value != null && value != LuaNil.nil && value instanceof LuaTable) {
                restoreScrollPosition((LuaTable)value);
            }
        }else if(key == "enableHapticFeedback") {
            setHapticFeedback(value);
        } else {
            super.applyProperty(key, value);
        }
    }

    public class RowMoveHandler implements DragDropListener {
        /**
         * A value of -1 means no drag is in progress or no position is recorded.
         */
        private int activePosition = -1;
        private int startPosition = -1;
        private int dropPosition = -1;
        private int[] sourceIndices = null;
        private int[] targetIndices = null;

        @Override
        public boolean canMoveItem(int position) {
            // only rows can be moved; section headers have no row index
            int[] indices = getRowAdapter(ListWidget.this).toRowPosition(position);
            if (indices != null && indices[1] != -1) {
                return true;
            }
            return false;
        }

        @Override
        public int getActivePosition() {
            return activePosition;
        }

        @Override
        public void setMoveState(int activePosition, int startPosition, int dropPosition) {
            this.activePosition = activePosition;
            this.startPosition = startPosition;
            this.dropPosition = dropPosition;
        }

        @Override
        public void onMoveEvent(int action, int from, int to) {
            // Action 0 starts a drag, 1 moves a row one step, 2 drops it; any other action is
            // ignored.
            switch (action) {
                case 0:
                    // drag started: remember where the row came from
                    sourceIndices = getRowAdapter(ListWidget.this).toRowPosition(from);
                    break;
                case 1:
                    getAdapter(ListWidget.this).moveItem(from, to);
                    break;
                case 2:
                    // drop finished: report source and target indices to the Lua callback
                    activePosition = -1;
                    // The drop target comes from the dropPosition stored by setMoveState, not from
                    // the last move's "to" argument; activePosition is reset first so no row stays
                    // marked as active.
                    targetIndices = getRowAdapter(ListWidget.this).toRowPosition(dropPosition);
                    // If either lookup fails, nothing is posted and the adapter's target section
                    // and row keep their previous values.
                    if (sourceIndices != null && targetIndices != null) {
                        getRowAdapter(ListWidget.this).selectedSection = targetIndices[0];
                        getRowAdapter(ListWidget.this).selectedIndex = targetIndices[1];
                        // Target indices are stored on the adapter even when no Lua callback is
                        // set; only the notification is skipped.
                        if (getRowMovedCallback(ListWidget.this) == null) {
                            return;
                        }
                        LuaTable sourceTable = new LuaTable(2, 0);
                        sourceTable.setTable(getSectionIndexKey(), CommonUtil.toLuaNumber(sourceIndices[0]));
                        // A row index of -1 means the position is a section header, so the table
                        // then carries only the section index.
                        if (sourceIndices[1] != -1) {
                            sourceTable.setTable(getRowIndexKey(), CommonUtil.toLuaNumber(sourceIndices[1]));
                        }
                        LuaTable targetTable = new LuaTable(2, 0);
                        targetTable.setTable(getSectionIndexKey(), CommonUtil.toLuaNumber(targetIndices[0]));
                        if (targetIndices[1] != -1) {
                            targetTable.setTable(getRowIndexKey(), CommonUtil.toLuaNumber(targetIndices[1]));
                        }
                        // The callback runs on the Lua handler's thread, not inline. Message 1
                        // carries the widget, source and target tables under key0, key1 and key2,
                        // and the receiver reads them by those keys.
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = (Function) getRowMovedCallback(ListWidget.this);
                        Bundle bundle = new Bundle(3);
                        bundle.putSerializable("key0", ListWidget.this);
                        bundle.putSerializable("key1", sourceTable);
                        bundle.putSerializable("key2", targetTable);
                        message.setData(bundle);
                        KonyMain.getActContext();
                        KonyMain.getLuaHandler().sendMessage(message);
                        break;
                    }
                    return;
                default:
                    break;
            }
        }
    }

    public class SegmentAdapter extends RecyclerBaseAdapter {
        public SegmentAdapter(SectionedList sectionedList, LuaWidget widget) {
            super(sectionedList, widget);
        }

        @Override
        public RecyclerBaseAdapter.ItemHolder onCreateViewHolder(ViewGroup group, int viewType) {
            return super.onCreateViewHolder(group, viewType);
        }

        private void clearHolder(RecyclerBaseAdapter.ItemHolder holder) {
            if (holder != null && holder.container != null && holder.container.hasFocus()) {
                holder.container.clearFocus(true);
            }

            holder.updateOptions = null;
            holder.removeOptions = null;
            holder.addOptions = null;
            // Operation -1 marks the holder as unbound, so the next bind must assign its operation again.
            holder.lastOperation = -1;
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerBaseAdapter.ItemHolder holder) {
            super.onViewDetachedFromWindow(holder);
            this.clearHolder(holder);
            if (KonyMain.getActContext() != null) {
                // The input method manager is fetched once, on first detach, and then reused.
                if (getInputMethodManager(ListWidget.this) == null) {
                    setInputMethodManager(ListWidget.this, (InputMethodManager) KonyMain.getActContext().getSystemService("input_method"));
                }

                // The keyboard is hidden only when the detached row holds focus, so an edit field
                // scrolled out of view does not leave the keyboard open.
                if (getInputMethodManager(ListWidget.this).isActive() && holder.itemView.findFocus() != null) {
                    getInputMethodManager(ListWidget.this).hideSoftInputFromWindow(FormViewProvider.getInstance().getCurrentFormView().getWindowToken(), 0);
                }
            }

        }

        @Override
        public void onViewRecycled(RecyclerBaseAdapter.ItemHolder holder) {
            super.onViewRecycled(holder);
            this.clearHolder(holder);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerBaseAdapter.ItemHolder holder) {
            super.onViewAttachedToWindow(holder);
            setupRowBinding(ListWidget.this, holder, null);
            if (getRecyclerView(ListWidget.this).getScrollState() != RecyclerView.SCROLL_STATE_IDLE && getAnimator(ListWidget.this) != null && holder.container != null && !holder.container.hasFocus()) {
                KonyApplication.getKonyLoggerInstance().log(0, "LuaRecyclerSegUI", "Animating in onViewAttachedToWindow is:holder clonebox is :" + holder.itemView);
                getAnimator(ListWidget.this).animateOnAttach(getRowAdapter(ListWidget.this).visibleAnimation, getRowAdapter(ListWidget.this).invisibleAnimation, holder, null);
            }
            // A row coming on screen is reported to onRowDisplay as the widget and the row's
            // {sectionIndex, rowIndex}; header, footer and section header rows are not.
            int[] position = getRowAdapter(ListWidget.this).toRowPosition(holder.getAdapterPosition());
            if (getOnRowDisplayCallback(ListWidget.this) instanceof Function && position != null && position[1] != -1) {
                LuaTable rowTable = new LuaTable(2, 0);
                rowTable.setTable(getSectionIndexKey(), CommonUtil.toLuaNumber(position[0]));
                rowTable.setTable(getRowIndexKey(), CommonUtil.toLuaNumber(position[1]));
                Message message = Message.obtain();
                message.what = 1;
                message.obj = getOnRowDisplayCallback(ListWidget.this);
                Bundle bundle = new Bundle(2);
                bundle.putSerializable("key0", ListWidget.this);
                bundle.putSerializable("key1", rowTable);
                message.setData(bundle);
                KonyMain.getLuaHandler().sendMessage(message);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerBaseAdapter.ItemHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // refreshAdapter hides the cached rows; a row shows again once it is bound.
            if (holder.container != null) {
                holder.container.setHidden(false);
            }
            if (holder.itemView instanceof KonyFlexLayout) {
                ((KonyFlexLayout) holder.itemView).setAsTemplate(true);
                // While the adapter is locked, the template keeps its previous parent height.
                if (!getRowAdapter(ListWidget.this).autogrowHeight) {
                    ((KonyFlexLayout) holder.itemView).setParentHeight(getRecyclerView(ListWidget.this).getMeasuredHeight());
                }
            }

            SegmentConfig rowState = getRowAdapter(ListWidget.this).getCell(position);
            // An old position of NO_POSITION means the holder is not being moved. Its operation then follows the
            // cell's: an add (0) keeps the add options, anything else the update options (2).
            if (holder.getOldPosition() == RecyclerView.NO_POSITION) {
                if (rowState.lastOperation == 0) {
                    holder.addOptions = rowState.addOptions;
                    holder.lastOperation = 0;
                } else {
                    holder.updateOptions = rowState.updateOptions;
                    holder.lastOperation = 2;
                }
            }

            // Rebinding and bind animation happen here only while the list is scrolling, and
            // animation also requires no row tag to be set.
            if (getRecyclerView(ListWidget.this).getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                setupRowBinding(ListWidget.this, holder, rowState);
                if (getAnimator(ListWidget.this) != null && holder.container != null && getOnRowDisplayCallback(ListWidget.this) == null) {
                    getAnimator(ListWidget.this).animateOnBind(getRowAdapter(ListWidget.this).visibleAnimation, getRowAdapter(ListWidget.this).invisibleAnimation, holder, null);
                }

            }
        }

        @Override
        public void bindCell(RecyclerBaseAdapter.ItemHolder holder, Hashtable properties, WidgetContainer container) {
            ListWidget.this.bindRows(holder, properties, container);
        }

        @Override
        public void setRowSelected(int section, int row, boolean selected) {
            ListWidget.this.notifyRowSelected(section, row, selected);
        }

        @Override
        public View createSectionHeaderView(SegmentConfig rowState) {
            return ListWidget.this.createDefaultSectionHeaderView(rowState);
        }

        @Override
        public View createListHeaderView(SegmentConfig rowState) {
            View header = getRecyclerView(ListWidget.this).getPullToRefreshHeader();
            return header;
        }

        @Override
        public View createListFooterView(SegmentConfig rowState) {
            View footer = getRecyclerView(ListWidget.this).getPushToRefreshFooter();
            return footer;
        }

        @Override
        public String getDescription(Object value, String key) {
            // Lua nil is passed on as Java null.
            LuaTable table = value == null || value == LuaNil.nil ? null : (LuaTable) value;
            return resolveRowString(ListWidget.this, table, key);
        }
    }

    public class ParentLinkCleaner implements LayoutHelper {
        public void unlinkFromParent(WidgetContainer container) {
            // walk up to the outermost container
            WidgetContainer root;
            // The container must be non-null. Only the outermost container's parentWidget is
            // cleared; containers in between keep theirs.
            for (root = container; root.getParent() instanceof WidgetContainer; root = (WidgetContainer) root.getParent()) {
                ;
            }

            root.parentWidget = null;
        }
    }

    private void initializeWidget() {
        // Every later step dereferences recyclerView, so it must be created first.
        recyclerView = new KonyRecyclerView(KonyMain.getActContext());
        setupRecyclerView();
        collectAllTemplatePaths();
        Object widgetSkinValue = super.getTable(KEY_WIDGET_SKIN);
        if (widgetSkinValue != LuaNil.nil) {
            Skin widgetSkin = SkinParser.parseSkin(widgetSkinValue);
            if (widgetSkin != null) {
                recyclerView.setWidgetSkin(widgetSkin);
            }
        }
        Object isVisibleValue = super.getTable(IS_VISIBLE_KEY);
        if (isVisibleValue != LuaNil.nil) {
            boolean isVisible = ((Boolean) isVisibleValue).booleanValue();
            recyclerView.setWidgetVisibility(toViewVisibility(isVisible));
        }
        Object enableCloneControllerValue = super.getTable("enableCloneControllerForRowTemplates");
        if (enableCloneControllerValue != LuaNil.nil) {
            // If the key is absent, the flag is reset to false rather than left as it was. config
            // must already be non-null at this point.
            config.enableCloneController = (Boolean) CommonUtil.convertTo(enableCloneControllerValue, 0, false);
        } else {
            config.enableCloneController = false;
        }
        Object marginValue = super.getTable(MARGIN_KEY);
        if (marginValue != LuaNil.nil) {
            recyclerView.setMargins(marginToPixels(marginValue, parent));
        }
        Object paddingValue = super.getTable(PADDING_KEY);
        if (paddingValue != LuaNil.nil) {
            recyclerView.setPadding(paddingToPixels(paddingValue, parent));
        }
        Object containerHeightModeValue = super.getTable(CONTAINER_HEIGHT_MODE_KEY);
        if (containerHeightModeValue != LuaNil.nil) {
            Object v = CommonUtil.convertTo(containerHeightModeValue, 1);
            if (v != null) {
                // Script numbers arrive as Double, and intValue truncates toward zero, so 2.7
                // becomes 2.
                containerHeightMode = ((Double) v).intValue();
            }
        }
        Object containerHeightValue = super.getTable(CONTAINER_HEIGHT_KEY);
        if (containerHeightValue != LuaNil.nil) {
            Object v = CommonUtil.convertTo(containerHeightValue, 1);
            if (v != null) {
                containerHeight = ((Double) v).floatValue();
                // The height is recomputed only after a new float value has been stored.
                updateHeight();
            }
        }
        applySkin(KEY_ROW_SKIN);
        applySkin(rowFocusSkinKey);
        applySkin(KEY_PRESSED_SKIN);
        applySkin(alternateRowSkinKey);
        applySkin(sectionHeaderSkinKey);
        Object separatorRequiredValue = super.getTable(KEY_SEPARATOR_REQUIRED);
        // A separatorRequired value that is not a Boolean throws ClassCastException here. If the
        // value is nil or false, the else branch sets the separator thickness to 0.
        if (separatorRequiredValue != LuaNil.nil && ((Boolean) separatorRequiredValue).booleanValue()) {
            Object separatorThicknessValue = super.getTable(KEY_SEPARATOR_THICKNESS);
            if (separatorThicknessValue != LuaNil.nil) {
                int thickness = ((Double) separatorThicknessValue).intValue();
                // A negative thickness leaves itemDecoration unchanged, the same as a missing thickness.
                if (thickness >= 0) {
                    int separatorColor;

                    Object separatorColorValue = super.getTable(KEY_SEPARATOR_COLOR);
                    if (separatorColorValue != LuaNil.nil) {
                        separatorColor = this.parseColor((String) separatorColorValue);
                    } else {
                        // A missing color is passed to parseColor as null.
                        separatorColor = this.parseColor(null);
                    }

                    // Both separator branches do nothing while itemDecoration is null.
                    if (itemDecoration != null) {
                        itemDecoration.setSeparatorColor(separatorColor);
                        itemDecoration.setSeparatorThickness(Skin.toPixels(thickness));
                    }
                }
            }
        } else {
            if (itemDecoration != null) {
                itemDecoration.setSeparatorThickness(0);
            }
        }
        Object dockSectionHeadersValue = super.getTable(KEY_DOCK_SECTION_HEADERS);
        if (dockSectionHeadersValue != LuaNil.nil) {
            dockSectionHeaders = (Boolean) dockSectionHeadersValue;
        }
        Object scrollEvents = super.getTable(scrollingEventsKey);

        if (scrollEvents != LuaNil.nil) {
            this.trimPendingRows();
            this.readScrollEventFlags((LuaTable) scrollEvents);

            // The custom scroll listener is attached only if at least one of the four flags read
            // just above is set. readScrollEventFlags must therefore run first.
            if (reachingBeginningListened || reachingEndListened || pullListened || pushListened) {
                recyclerView.setCustomScrollEventListener(actionListener);
            }
        }

        Object pullText = super.getTable(pullToRefreshI18NKey);
        if (pullText != LuaNil.nil) {
            // A value that is present but not a String, such as a table, sets the text to null.
            String displayText = (pullText instanceof String) ? (String) pullText : null;
            recyclerView.setPullToRefreshText(displayText);
        }
        Object releasePullText = super.getTable(releaseToPullRefreshI18NKey);
        if (releasePullText != LuaNil.nil) {
            String displayText = (releasePullText instanceof String) ? (String) releasePullText : null;
            recyclerView.setReleaseToPullRefreshText(displayText);
        }
        Object pushText = super.getTable(pushToRefreshI18NKey);
        if (pushText != LuaNil.nil) {
            String displayText = (pushText instanceof String) ? (String) pushText : null;
            recyclerView.setPushToRefreshText(displayText);
        }
        Object releasePushText = super.getTable(releaseToPushRefreshI18NKey);
        if (releasePushText != LuaNil.nil) {
            String displayText = (releasePushText instanceof String) ? (String) releasePushText : null;
            recyclerView.setReleaseToPushRefreshText(displayText);
        }
        Object pullSkinTable = super.getTable(KEY_PULL_TO_REFRESH_SKIN);
        if (pullSkinTable != LuaNil.nil) {
            Skin skin1 = SkinParser.parseSkin(pullSkinTable);
            if (skin1 != null) {
                recyclerView.setPullToRefreshSkin(skin1);
            }
        }
        Object pushSkinTable = super.getTable(KEY_PUSH_TO_REFRESH_SKIN);
        if (pushSkinTable != LuaNil.nil) {
            Skin skin1 = SkinParser.parseSkin(pushSkinTable);
            if (skin1 != null) {
                recyclerView.setPushToRefreshSkin(skin1);
            }
        }
        // This widget receives scroll callbacks only when at least one of the four scroll keys is
        // present.
        if (super.getTable(KEY_ON_SCROLL_START) != LuaNil.nil
                || super.getTable(KEY_ON_SCROLLING) != LuaNil.nil
                || super.getTable(KEY_ON_SCROLL_TOUCH_RELEASED) != LuaNil.nil
                || super.getTable(KEY_ON_SCROLL_END) != LuaNil.nil) {
            recyclerView.setScrollEventsListener(this);
        }
        Object enableReordering = super.getTable(KEY_ENABLE_REORDERING);
        if (enableReordering != LuaNil.nil) {
            // When the helper yields null, reordering is turned off. When the key is nil, the
            // current setting is kept.
            Object isEnabled = CommonUtil.toBoolean(enableReordering);
            if (isEnabled != null) {
                setDragDropEnabled(((Boolean) isEnabled).booleanValue());
            } else {
                setDragDropEnabled(false);
            }
        }
        Object onDragCompleted = super.getTable(KEY_ON_DRAG_COMPLETED);
        if (onDragCompleted != LuaNil.nil) {
            // Assigning a non-Function value clears any earlier callback.
            if ((onDragCompleted instanceof Function)) {
                dragCompletedCallback = onDragCompleted;
            } else {
                dragCompletedCallback = null;
            }
        }
        Object dynamicImageLoadingTable = super.getTable(KEY_DYNAMIC_IMAGE_LOADING);
        if (dynamicImageLoadingTable != LuaNil.nil) {
            // As with reordering, an unreadable value disables dynamic image loading, while a nil
            // key leaves it unchanged.
            Object enableDynamicImageLoading = CommonUtil.toBoolean(dynamicImageLoadingTable);
            if (enableDynamicImageLoading != null) {
                recyclerView.setDynamicImageLoaded(((Boolean) enableDynamicImageLoading).booleanValue());
            } else {
                recyclerView.setDynamicImageLoaded(false);
            }
        }
        // This must stay above populateData and the scrollToSavedPosition calls, which compare
        // against this value.
        widgetState = STATE_ACTIVE;
        initState = defaultRetainMode;
        populateData();

        Object selectedRowIndexValue = super.getTable(selectedRowIndexKey);
        if (selectedRowIndexValue != LuaNil.nil) {
            scrollToSavedPosition(selectedRowIndexValue, selectedRowIndexKey);
        }

        Object contentOffset = super.getTable(CONTENT_OFFSET);
        if (contentOffset != LuaNil.nil) {
            restoreScrollPosition((LuaTable) contentOffset);
        }
        Object selectedRowIndicesValue = super.getTable(selectedRowIndicesKey);
        if (selectedRowIndicesValue != LuaNil.nil) {
            setSelectedIndices((LuaTable) selectedRowIndicesValue, selectedRowIndicesKey);
        }
        Object retainMode = super.getTable(KEY_RETAIN_SCROLL_POSITION_MODE);
        if (retainMode != LuaNil.nil) {
            // If the helper yields null, fallbackScrollPositionMode is used, which starts at 0.
            Object mode = CommonUtil.convertTo(retainMode, 1);
            if (mode != null) {
                onPrevScrollSaved(((Double) mode).intValue());
            } else {
                onPrevScrollSaved(fallbackScrollPositionMode);
            }
        }
        Object enableHapticFeedback = super.getTable("enableHapticFeedback");
        if (enableHapticFeedback != LuaNil.nil) {
            setHapticFeedback(enableHapticFeedback);
        }

        Object enabledTable = super.getTable(ENABLED_KEY);
        if (enabledTable != LuaNil.nil) {
            this.setEnabled((Boolean) enabledTable);
        }

        Object focusIndex = super.getTable(focusedIndexKey);
        if (focusIndex != LuaNil.nil) {
            scrollToSavedPosition(focusIndex, focusedIndexKey);
        }
        Object selectedIndexValue = super.getTable(selectedIndexKey);
        if (selectedIndexValue != LuaNil.nil) {
            setSelectedIndex((LuaTable) selectedIndexValue, selectedIndexKey);
        }
        Object selectedIndicesTable = super.getTable(selectedIndicesKey);
        if (selectedIndicesTable != LuaNil.nil) {
            // A selectionBehavior of 0 or 1 is handled as a flat selection through setSelectedIndex. Larger
            // counts go through setSelectedIndices.
            if (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_NONE || (config.selectionBehavior == SegmentedWidget.SELECTION_MODE_SINGLE)) {
                setSelectedIndex((LuaTable) selectedIndicesTable, selectedIndicesKey);
            } else {
                setSelectedIndices((LuaTable) selectedIndicesTable, selectedIndicesKey);
            }
        }
        // The adapter is refreshed once, after every selection and offset above has been applied.
        this.refreshAdapter();
        this.invalidateView();

        Object heightValue = super.getTable(HEIGHT_KEY);
        if (heightValue != LuaNil.nil) {
            this.applyAutogrowModeValue(heightValue);
        } else {
            // With no value under that key, autogrow is decided by the autogrowMode key alone.
            applyAutogrowMode();
        }
        if (KonyMain.enableViewID) {
            applyViewId(recyclerView.getViewObject());
        }
    }

    private void applyAutogrowModeValue(Object height) {
        // Only a value that maps to this exact constant defers to the autogrowMode key. Any other
        // value, including one that cannot be read, turns autogrow off.
        if (FlexDimension.parse(height) == 9221120237041090560L) {
            applyAutogrowMode();
        } else {
            setAutogrowEnabled(false);
        }
    }

    private void applyAutogrowMode() {
        Object autogrowMode = super.getTable(AUTOGROW_MODE_KEY);
        if (autogrowMode != LuaNil.nil) {
            Object mode = CommonUtil.convertTo(autogrowMode, 1);
            if (mode != null) {
                int value = ((Double) mode).intValue();
                // Only mode 1 enables autogrow. Other numbers leave the current layout manager and
                // height setting untouched, rather than disabling them.
                if (1 == value) {
                    setAutogrowEnabled(true);
                }
            }
        }
    }

    private void setAutogrowEnabled(boolean autogrow) {
        if (autogrow) {
            // Autogrow replaces the layout manager. Docking is switched on only when an action
            // listener exists and reports pull data. With autogrow false, the existing manager is
            // kept.
            layoutManager = new SegUILayoutManager(recyclerView);
            if (actionListener != null && actionListener.hasPullData()) {
                ((SegUILayoutManager) layoutManager).setDockEnabled(true);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
        recyclerView.setEnableAutogrowHeight(autogrow);
        // config.autogrowHeight always mirrors the autogrow flag passed in here.
        config.autogrowHeight = autogrow;
    }

    /**
     * Every flag is written on each call, true or false, so re-reading clears flags whose keys
     * were removed. Only presence is tested, not the value's type.
     */
    private void readScrollEventFlags(LuaTable scrollingEvents) {
        Object val = scrollingEvents.getTable(KEY_ON_REACHING_BEGINNING);
        if (val != LuaNil.nil) {
            reachingBeginningListened = true;
        } else {
            reachingBeginningListened = false;
        }
        val = scrollingEvents.getTable(KEY_ON_REACHING_END);
        if (val != LuaNil.nil) {
            reachingEndListened = true;
        } else {
            reachingEndListened = false;
        }
        val = scrollingEvents.getTable(KEY_ON_PULL);
        if (val != LuaNil.nil) {
            pullListened = true;
        } else {
            pullListened = false;
        }
        val = scrollingEvents.getTable(KEY_ON_PUSH);
        if (val != LuaNil.nil) {
            pushListened = true;
        } else {
            pushListened = false;
        }
    }

    private void scrollToSavedPosition(Object value, Object key) {
        // A nil entry is passed on as null.
        LuaTable segmentInfo = value != LuaNil.nil ? (LuaTable) value : null;
        this.applySelection(segmentInfo, key);

        // Scrolling happens only while the state field equals LuaWidget.STATE_ACTIVE. initializeWidget
        // sets exactly that value before its saved-position calls, so moving that assignment after
        // them would skip this scroll.
        if (widgetState == STATE_ACTIVE) {
            final int scrollIndex = config.getFlatIndex(config.selectedSection, config.selectedIndex);
            // getFlatIndex returns -1 when the section and row pair does not resolve. Nothing is
            // posted in that case.
            if (scrollIndex != -1) {
                // Scrolls to the selected row once the posted runnable executes
                class ScrollRestorer implements Runnable {
                    @Override
                    public void run() {
                        // The state is checked again because the runnable runs later, from the
                        // view's message queue, and the state may have changed since it was
                        // posted.
                        if (getWidgetState(ListWidget.this) == LuaWidget.STATE_ACTIVE) {
                            ((LinearLayoutManager) getLayoutManager(ListWidget.this))
                                    .scrollToPositionWithOffset(scrollIndex, getItemDecoration(ListWidget.this).getDecorationOffset());
                        }
                    }
                }
                // The scroll is deferred until after the current call returns, not done at once.
                recyclerView.post(new ScrollRestorer());
            }
        }
    }

    /**
     * The list's item animator. It plays the row animations of animateRows and setAnimations, each a
     * table {definition = {["0"] = {opacity}, ["100"] = {opacity}}, config = {duration, delay}} with
     * times in seconds, on the row or widget views.
     */
    static class RowAnimator extends DefaultItemAnimator
    {
        private final KonyRecyclerView recyclerView;

        RowAnimator(ListWidget widget, KonyRecyclerView recyclerView, SectionedList config)
        {
            this.recyclerView = recyclerView;
        }

        /** Plays a pending animation on every row shown; nothing is pending when it is null. */
        void applyAnimation(Object pending)
        {
            if (pending instanceof LuaTable)
            {
                for (int i = 0; i < recyclerView.getChildCount(); i++)
                {
                    play(recyclerView.getChildAt(i), (LuaTable) pending);
                }
            }
        }

        /** animateRows: the "animation" entry of args, played on each row holder or row widget. */
        void runRowAnimations(Vector<Object> targets, LuaTable args)
        {
            Object animation = args.getTable(ANIMATION_KEY);
            if (!(animation instanceof LuaTable))
            {
                return;
            }
            for (Object target : targets)
            {
                play(target instanceof RecyclerBaseAdapter.ItemHolder ? ((RecyclerBaseAdapter.ItemHolder) target).itemView
                        : ((LuaWidget) target).getWidget(), (LuaTable) animation);
            }
        }

        /** setAnimations: a row coming into view plays the "visible" animation. */
        void animateOnAttach(LuaTable visible, LuaTable invisible, RecyclerBaseAdapter.ItemHolder holder, Object unused)
        {
            if (visible != null)
            {
                play(holder.itemView, visible);
            }
        }

        void animateOnBind(LuaTable visible, LuaTable invisible, RecyclerBaseAdapter.ItemHolder holder, Object unused)
        {
            animateOnAttach(visible, invisible, holder, unused);
        }

        private void play(View view, LuaTable animation)
        {
            Object definition = animation.getTable(DEFINITION_KEY);
            if (view == null || !(definition instanceof LuaTable))
            {
                return;
            }
            Object settings = animation.getTable(CONFIG_KEY);
            LuaTable config = settings instanceof LuaTable ? (LuaTable) settings : new LuaTable();
            view.setAlpha(opacity((LuaTable) definition, "0", view.getAlpha()));
            view.animate().alpha(opacity((LuaTable) definition, "100", 1f))
                    .setDuration((long) (seconds(config, "duration", 0.25) * 1000))
                    .setStartDelay((long) (seconds(config, "delay", 0) * 1000));
        }

        private static float opacity(LuaTable definition, String frame, float fallback)
        {
            Object step = definition.getTable(frame);
            Object value = step instanceof LuaTable ? ((LuaTable) step).getTable("opacity") : null;
            return value instanceof Double ? ((Double) value).floatValue() : fallback;
        }

        private static double seconds(LuaTable config, String key, double fallback)
        {
            Object value = config.getTable(key);
            return value instanceof Double ? (Double) value : fallback;
        }
    }
}
