package app.segment;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.HashMap;

/**
 * The class for Segment UI widget
 * 
 */
public class ListWidget extends LuaWidget
        implements KonyRecyclerView.u3b5u3b5u3b5u3d3u3b5u3b5u3b5, RowDataListener {

    /**
     * key for the rowTemplate property
     */
    public static String rowTemplateKey = "rowTemplate";
    /**
     * key for the sectionHeaderTemplate property
     */
    public static String sectionHeaderTemplateKey = "sectionHeaderTemplate";
    /**
     * key for the screenLevel property
     */
    public static String screenLevelWidget = "screenLevelWidget";
    /**
     * key for the retainSelection property
     */
    public static String retainSelectionKey = "retainSelection";
    /**
     * key for the selectionBehavior property
     */
    public static String selectionBehaviorKey = "selectionBehavior";
    /**
     * key for the selectionBehaviorConfig property
     */
    public static String selectionBehaviorConfigKey = "selectionBehaviorConfig";
    /**
     * key for the widgetDataMap property
     */
    public static String widgetDataMapKey = "widgetDataMap";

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

    /**
     * Configuration holding the selection settings
     */
    private SectionedList config;
    /**
     * value set from the screenLevelWidget property
     */
    private boolean isScreenLevelWidget;

    private DataController cellLayout;
    private RowEventHandler listener;
    private LayoutHelper scrollModel;

    /**
     * Data table of the segment
     */
    private LuaTable dataTable;

    /**
     * values store the event action for scroll
     */
    public static int ACTION_SCROLL_TO_TOP = 1000;
    public static int ACTION_SCROLL_TO_BOTTOM = 1001;
    public static int ACTION_IDLE = 1002;
    /**
     * This holds one of the three ACTION_ constants and starts idle.
     */
    public int pendingAction = ACTION_IDLE;
    public CustomScrollListener actionListener;
    public DragDropListener dragHandler;
    public Object eventTarget;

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
            return isSectionsChanged(ListWidget.this);
        }

        public boolean isAtBottom() {
            return isSelectionEnabled(ListWidget.this);
        }

        @Override
        public boolean hasPullData() {
            return isRefreshPending(ListWidget.this);
        }

        @Override
        public boolean hasPushData() {
            return isRowsChanged(ListWidget.this);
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
        this.dragHandler = null;
        this.eventTarget = null;
        ИИ0418ИИИ0418И = ownerId;
        cellLayout = createRowWidgetFactory();
        listener = createEventHandler();
        scrollModel = createSegmentFactory();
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
            // must already be a DATA_ROW_TEMPLATE, or the cast throws ClassCastException.
            if(prop instanceof String) {
                prop = getCachedValue(prop);
            }
            setRowTemplate((DATA_ROW_TEMPLATE)prop, null);
        }

        // Setting the sectionHeaderTemplate
        prop = super.getTable(sectionHeaderTemplateKey);
        if (prop != LuaNil.nil) {
            // The section header template follows the same String-or-template rule as rowTemplate.
            if(prop instanceof String) {
                prop = getCachedValue(prop);
            }
            setSectionHeaderTemplate((DATA_ROW_TEMPLATE)prop, null);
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
            setSelectionBehaviorConfig((LuaTable) prop);
        }
        // Any value for this inherited key sets the inherited flag
        prop = super.getTable(ггг0433гг0433);
        if (prop != LuaNil.nil) {
            И041804180418ИИИ = true;
        }
    }

}
