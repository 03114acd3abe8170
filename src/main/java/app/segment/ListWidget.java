package app.segment;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

public class ListWidget extends LuaWidget implements KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, RowDataListener {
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
    public static String rowTemplateKey = "rowTemplate";
    public static String sectionHeaderTemplateKey = "sectionHeaderTemplate";
    public static String onRowClick = "onRowClick";
    public static String contextMenu = "contextMenu";
    public static String screenLevelWidget = "screenLevelWidget";
    public static String KEY_DOCK_SECTION_HEADERS = "dockSectionHeaders";
    public static String KEY_PRESSED_SKIN = "pressedSkin";
    public static String retainSelectionKey = "retainSelection";
    public static String KEY_SEPARATOR_REQUIRED = "separatorRequired";
    public static String KEY_SEPARATOR_COLOR = "separatorColor";
    public static String KEY_SEPARATOR_THICKNESS = "separatorThickness";
    public static String groupCells = "groupCells";
    public static String needPageIndicator = "needPageIndicator";
    public static String pageOnDotImage = "pageOnDotImage";
    public static String pageOffDotImage = "pageOffDotImage";

    public static String onSwipe = "onSwipe";

    public static String selectionBehaviorKey = "selectionBehavior";
    public static String selectionBehaviorConfigKey = "selectionBehaviorConfig";
    public static String selectedStateImageKey = "selectedStateImage";
    public static String unselectedStateImageKey = "unselectedStateImage";
    public static String imageIdentifierKey = "imageIdentifier";
    public static String selectedItemsKey = "selectedItems";
    public static String selectedIndexKey = "selectedIndex";
    public static String focusedIndexKey = "focusedIndex";
    public static String widgetDataMapKey = "widgetDataMap";
    public static String viewType = "viewType";
    public static String selectedIndicesKey = "selectedIndices";
    public static String selectedRowIndexKey = "selectedRowIndex";
    public static String selectedRowIndicesKey = "selectedRowIndices";
    public static String selectedRowItemsKey = "selectedRowItems";
    public static String scrollingEventsKey = "scrollingEvents";
    public static String KEY_ON_REACHING_BEGINNING = "onReachingBegining";
    public static String KEY_ON_REACHING_END = "onReachingEnd";
    public static String KEY_ON_PULL = "onPull";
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
    private static String ROWS_KEY = "rows";
    private static String CONTEXT_KEY = "context";
    private static String WIDGETS_KEY = "widgets";
    private static String WIDGET_ID_KEY = "widgetID";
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
    private SegmentAdapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private SegUIItemDecoration config2 = null;
    private KonyRecyclerView recyclerView;
    private SegmentSettings config;
    private boolean isDirty;
    private ItemTouchHelper itemTouchHelper = null;
    private RowDataHolder animator;
    /**
     * Starts null, unlike lock2, so synchronizing on it before it is assigned throws
     * NullPointerException.
     */
    private Object lock = null;
    private boolean isLayoutDone = false;
    private boolean hasHeader = false;
    private boolean hasFooter = false;
    private boolean pullToRefreshEnabled = false;
    private boolean pushToRefreshEnabled = false;
    private boolean isDragging = false;
    private Vector<RowState> headerRows;
    private Vector<RowState> footerRows;
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    private DataController dataTable;
    private RowEventHandler listener;
    private LayoutHelper layoutHelper;
    private String lastKey;
    private Object rowDataCache = null;
    private Object selectionCache = null;
    private final int TYPE_ROW = 0;
    private final int TYPE_SECTION = 1;
    private final int TYPE_FOOTER = 2;
    private int pendingSectionIndex;
    /**
     * Insertion order is kept and duplicates are dropped, so adding a key that is already present
     * leaves it at its first position.
     */
    private LinkedHashSet<String> pendingKeys = new LinkedHashSet<>();
    private Object lock2 = new Object();
    /**
     * Initial capacity is 1 and grows on demand; Vector methods are synchronized, unlike the
     * ArrayList and HashMap below.
     */
    private Vector<RowBinding> sections = new Vector<>(1);
    private ArrayList<Object> keys = new ArrayList<>();
    private HashMap<String, Object> cache = new HashMap<>();
    private SegmentRowData fallbackTemplate = null;
    private SegmentRowData defaultTemplate = null;
    private LuaTable dataTable1;
    private ArrayList<LuaWidget> widgets;
    /**
     * Stays null until assigned, so readers must handle the null case; each key maps to its own
     * set of strings.
     */
    private Map<LuaWidget.LuaWidget$ϔνϔνϔνν, HashSet<String>> sectionMap = null;
    private AnimatorHolder animatorHolder = null;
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
    public Function segmentFunction = new SegmentFunction();
    private LuaTable rowTable;
    private LuaTable sectionList;
    /**
     * Hashtable throws NullPointerException on a null key or value, unlike the HashMap above. The
     * raw type leaves key and value types unchecked at compile time.
     */
    private Hashtable indexMap = new Hashtable<>();
    private LuaTable firstTable;
    private LuaTable secondTable;
    private LuaTable result = new LuaTable();
    public KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3d3u3b5u3b5u3b5u3b5 dockingListener;
    /**
     * Values start at 1000, so they never equal the 0 to 11 STATE codes.
     */
    public static int ACTION_SCROLL_TO_TOP = 1000;
    public static int ACTION_SCROLL_TO_BOTTOM = 1001;
    public static int ACTION_IDLE = 1002;
    /**
     * The initializer copies ACTION_IDLE's value when the object is built. Reassigning ACTION_IDLE
     * later does not change pendingAction on instances that already exist, so comparisons against
     * the new value would fail.
     */
    public int pendingAction = ListWidget.ACTION_IDLE;
    public CustomScrollListener actionListener;
    public MotionEventListener dragHandler;
    public Object eventTarget;

}
