package app.segment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Vector;

/**
 * Segment widget that maps Lua property keys onto a KonyRecyclerView, its layout manager, item
 * decoration and adapter, and also receives row data and scroll callbacks.
 */
public class SegmentConfig extends LuaWidget implements KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, RowDataListener {

    public static String KEY_WIDGET_SKIN = "widgetSkin";
    public static String KEY_ROW_SKIN = "rowSkin";
    public static String rowFocusSkinKey = "rowFocusSkin";
    public static String alternateRowSkinKey = "alternateRowSkin";
    public static String sectionHeaderSkinKey = "sectionHeaderSkin";
    public static String rowTemplateKey = "rowTemplate";
    public static String sectionHeaderTemplateKey  = "sectionHeaderTemplate";
    public static String KEY_DOCK_SECTION_HEADERS = "dockSectionHeaders";
    public static String KEY_PRESSED_SKIN = "pressedSkin";
    public static String retainSelectionKey = "retainSelection";
    public static String KEY_SEPARATOR_COLOR = "separatorColor";
    public static String KEY_SEPARATOR_THICKNESS = "separatorThickness";
    public static String selectionBehaviorKey = "selectionBehavior";
    public static String selectionBehaviorConfigKey = "selectionBehaviorConfig";
    public static String selectedIndexKey = "selectedIndex";
    public static String focusedIndexKey = "focusedIndex";
    public static String widgetDataMapKey = "widgetDataMap";
    public static String selectedIndicesKey = "selectedIndices";
    public static String selectedRowIndexKey = "selectedRowIndex";
    public static String selectedRowIndicesKey = "selectedRowIndices";
    public static String scrollingEventsKey = "scrollingEvents";
    public static String pullToRefreshI18NKey = "pullToRefreshI18NKey";
    public static String releaseToPullRefreshI18NKey = "releaseToPullRefreshI18NKey";
    public static String pushToRefreshI18NKey = "pushToRefreshI18NKey";
    public static String releaseToPushRefreshI18NKey = "releaseToPushRefreshI18NKey";
    public static String KEY_PULL_TO_REFRESH_SKIN = "pullToRefreshSkin";
    public static String KEY_PUSH_TO_REFRESH_SKIN = "pushToRefreshSkin";
    public static String DATA_KEY = "data";
    public static String CONTENT_OFFSET = "contentOffset";
    public static String KEY_ON_SCROLL_START = "onScrollStart";
    public static String KEY_ON_SCROLLING = "onScrolling";
    public static String KEY_ON_SCROLL_TOUCH_RELEASED = "onScrollTouchReleased";
    public static String KEY_ON_SCROLL_END = "onScrollEnd";
    public static String KEY_ENABLE_REORDERING = "enableReordering";
    public static String KEY_ON_DRAG_COMPLETED = "onDragCompleted";
    public static String KEY_DYNAMIC_IMAGE_LOADING = "dynamicImageLoading";
    private SegmentAdapter adapter = null;

    private RecyclerView.LayoutManager layoutManager = null;

    private SegUIItemDecoration itemDecoration = null;
    private KonyRecyclerView recyclerView;
    private SectionedList config;
    private Object dragCompletedCallback = null;
    private boolean dockSectionHeaders = false;
    private boolean hasHeader = false;
    private boolean hasFooter = false;
    private boolean pullToRefreshEnabled = false;
    private boolean pushToRefreshEnabled = false;
    private Vector<RowState> headerRows;

    public CustomScrollListener actionListener;

    @Override
    public void ђ045204520452ђ0452ђ0452(Object key, Object value) {
        if (ИИИ0418ИИИ == ИИ0418ИИИИ) {
            return;
        } else if (key == DATA_KEY){
            // Each data set builds a fresh layout manager. The refresh header is enabled only when
            // the listener already reports pull-to-refresh on, so the scroll events must be set
            // before the data for the header to show.
            if (config.useSegmentLayout) {
                layoutManager = new SegmentLayoutManager(recyclerView);
                if (actionListener != null && actionListener.isPullToRefreshEnabled()) {
                    ((SegmentLayoutManager) layoutManager).setRefreshHeaderEnabled(true);
                }
            } else {
                layoutManager = new LinearLayoutManager(KonyMain.getActContext());
                // Auto-measure is turned off only for the linear manager.
                layoutManager.setAutoMeasureEnabled(false);
            }
            recyclerView.setLayoutManager(layoutManager);
        } else if (key == rowTemplateKey || key == sectionHeaderTemplateKey) {
            if (config.useSegmentLayout) {
                layoutManager = new SegmentLayoutManager(recyclerView);
                if (actionListener != null && actionListener.isPullToRefreshEnabled()) {
                    ((SegmentLayoutManager) layoutManager).setRefreshHeaderEnabled(true);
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
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaRecyclerSegUI", "Setting SEGUI SELECTED INDEX as : " + value);
            setSelectedIndex(value);
        }else if (key == KEY_WIDGET_SKIN) {
            if (value == null || value == LuaNil.nil) {
                recyclerView.setWidgetSkin(null);
                return;
            }
            Skin skin = SkinResolver.resolve(value);
            if (skin != null) {
                recyclerView.setWidgetSkin(skin);
            } else {
                recyclerView.setWidgetSkin(null);
            }
        }else if (key == KEY_ROW_SKIN) {
            Skin rowSkin = null;
            if (!(value == null || value == LuaNil.nil)) {
                Skin skin = SkinResolver.resolve(value);
                if(skin != null) {
                    rowSkin = skin;
                }
            }
            // A nil or unresolvable skin clears the row skin instead of keeping the old one. Row
            // skins held by the adapter are reset so the refresh picks up the new value.
            config.rowSkin = rowSkin;
            if(adapter != null) {
                adapter.resetRowSkins();
            }
            refreshAdapter();
        } else if (key == rowFocusSkinKey) {
            Skin focusSkin = null;
            if (!(value == null || value == LuaNil.nil)) {
                Skin skin = SkinResolver.resolve(value);
                if(skin != null) {
                    focusSkin = skin;
                }
            }
            // The focus skin affects both normal and alternate rows, so both skin sets are reset.
            config.rowFocusSkin = focusSkin;
            if(adapter != null) {
                adapter.resetRowSkins();
                adapter.resetAlternateRowSkins();
            }
            refreshAdapter();
        } else if (key == alternateRowSkinKey) {
            Skin alternateRowSkin = null;
            if (!(value == null || value == LuaNil.nil)) {
                Skin skin = SkinResolver.resolve(value);
                if(skin != null) {
                    alternateRowSkin = skin;
                }
            }
            config.alternateRowSkin = alternateRowSkin;
            if(adapter != null) {
                adapter.resetAlternateRowSkins();
            }
            refreshAdapter();
        } else if (key == KEY_PRESSED_SKIN) {
            Skin pressedSkin = null;
            if (!(value == null || value == LuaNil.nil)) {
                Skin skin = SkinResolver.resolve(value);
                if(skin != null) {
                    pressedSkin = skin;
                }
            }
            // The pressed skin also resets both the row and alternate skin sets before the
            // refresh.
            config.pressedSkin = pressedSkin;
            if(adapter != null) {
                adapter.resetRowSkins();
                adapter.resetAlternateRowSkins();
            }
            refreshAdapter();
        } else if (key == sectionHeaderSkinKey) {
            if (!(value == null || value == LuaNil.nil)) {
                Skin skin = SkinResolver.resolve(value);
                if(skin != null) {
                    config.sectionHeaderSkin = skin;
                }else{
                    config.sectionHeaderSkin = null;
                }
            }else{
                config.sectionHeaderSkin = null;
            }
            refreshAdapter();
        }else if (key == і04560456і0456іі && value != LuaNil.nil) {
            // The value must be a Boolean here. Nil is excluded by the condition above, so nil
            // never reaches this cast.
            boolean isVisible = (boolean) value;
            recyclerView.setWidgetVisibility(ѹ04790479ѹѹ047904790479(isVisible));
        } else if (key == KEY_SEPARATOR_THICKNESS) {
            if(itemDecoration != null) {
                // Nil resets the thickness to 1 before pixel conversion. Otherwise the value must
                // be a Double and is truncated toward zero, so 2.7 becomes 2.
                itemDecoration.setSeparatorThickness(value != LuaNil.nil ?
                        Skin.toPixels((int) (double) ((Double) value)) : Skin.toPixels(1));
            }
            refreshAdapter();
        } else if (key == KEY_SEPARATOR_COLOR) {
            int index;
            if (!(value == LuaNil.nil)) {
                // The value must be a String. Nil is passed to parseIndex as null.
                index = parseIndex((String) value);
            } else {
                index = parseIndex(null);
            }
            if(itemDecoration != null) {
                itemDecoration.setSeparatorColor(index);
            }
            refreshAdapter();
        } else if (key == retainSelectionKey && value != LuaNil.nil) {
            refreshAdapter();
        } else if (key == selectionBehaviorKey) {
            if (!(value == null || value == LuaNil.nil)) {
                // The adapter is refreshed only when the behavior differs from the previous one.
                if(config.selectionBehavior != config.previousSelectionBehavior) {
                    refreshAdapter();
                }
            }}
        else if (key == selectionBehaviorConfigKey) {
            if (!(value == null || value == LuaNil.nil)) {
                // Selection mode is reset to 0 before the refresh is applied.
                applySelectionMode(0);
                refreshAdapter();
            }
        } else if (key == г04330433ггг0433) {
            Object temp = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(value, 1);
            if (!(temp == null || temp == LuaNil.nil)) {
                // Only a non-nil result is applied. It is read as a Double and truncated, so 12.9
                // becomes 12, and the height is then recomputed.
                рррр0440рр = (int) (double) (Double) temp;
                updateHeight();

            }
        } else if (key == widgetDataMapKey || key == rowTemplateKey || key == sectionHeaderTemplateKey) {
            refreshAdapter();
        } else if (key == ггг0433гг0433) {
            Object temp = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(value, 1);
            if (!(temp == null || temp == LuaNil.nil)) {
                // The number is narrowed to float before the height is recomputed.
                р0440рр0440рр = (float) (double) (Double) temp;
                updateHeight();
            }
        } else if (key == scrollingEventsKey) {
            if(!(value == null || value == LuaNil.nil)) {
                // This branch assumes the current layout manager is a LinearLayoutManager and has
                // already been set. The first visible row is read before any header or footer rows
                // change.
                int currentRowPos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                // The header flag is captured before readScrollEventFlags can change it.
                final boolean oldHasHeader = hasHeader;
                trimPendingRows();
                readScrollEventFlags((LuaTable)value);
                if((pullToRefreshEnabled) || pushToRefreshEnabled || hasHeader || hasFooter) {
                    recyclerView.setCustomScrollEventListener(actionListener);
                }
                if (actionListener != null &&  actionListener.isPullToRefreshEnabled()) {
                    addPullToRefreshHeader();
                }
                if (actionListener != null &&  actionListener.isPushToRefreshEnabled()) {
                    addPushToRefreshFooter();
                }
                // keep the same row on top when the header row was added or removed
                final boolean newHasHeader = hasHeader;
                // Removing the header row shifts every row up by one, so row 5 on top becomes
                // position 4. Adding the header shifts it to 6.
                if((oldHasHeader) && (!newHasHeader)) {
                    currentRowPos -= 1;
                }else if(!(oldHasHeader) && (newHasHeader)) {
                    currentRowPos += 1;
                }
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(currentRowPos, itemDecoration.getOffset());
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
                Skin skin = SkinResolver.resolve(value);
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
                Skin skin = SkinResolver.resolve(value);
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
            Object temp = CommonUtil.ЧЧЧЧЧ0427Ч0427(value);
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
            Object temp = CommonUtil.ЧЧЧЧЧ0427Ч0427(value);
            if (temp != null) {
                // A null result turns dynamic image loading off.
                recyclerView.setDynamicImageLoaded((boolean) temp);
            } else {
                recyclerView.setDynamicImageLoaded(false);
            }
        } else if(key == CONTENT_OFFSET) {
            // Only a LuaTable is applied. Any other value leaves the content offset unchanged.
            if(value != null && value != LuaNil.nil && value instanceof LuaTable) {
                applyContentOffset((LuaTable)value);
            }
        }else if(key == "enableHapticFeedback") {
            Ҁ04800480ҀҀҀҀҀ(value);
        } else {
            super.ђ045204520452ђ0452ђ0452(key, value);
        }
    }
}
