package segment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.KonyFlexLayout$u3d3u3d3u3d5u3d5u3d5u3d3u3d3;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class SegmentWidget extends LuaWidget implements KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, RowDataListener {
    public static String KEY_WIDGET_SKIN = "widgetSkin";
    public static String KEY_ROW_SKIN = "rowSkin";
    public static String rowFocusSkinKey = "rowFocusSkin";
    public static String alternateRowSkinKey = "alternateRowSkin";
    public static String sectionHeaderSkinKey = "sectionHeaderSkin";
    public static String KEY_DOCK_SECTION_HEADERS = "dockSectionHeaders";
    public static String KEY_PRESSED_SKIN = "pressedSkin";
    public static String KEY_SEPARATOR_REQUIRED = "separatorRequired";
    public static String KEY_SEPARATOR_COLOR = "separatorColor";
    public static String KEY_SEPARATOR_THICKNESS = "separatorThickness";
    public static String selectedIndexKey = "selectedIndex";
    public static String focusedIndexKey = "focusedIndex";
    public static String selectedIndicesKey = "selectedIndices";
    public static String selectedRowIndexKey = "selectedRowIndex";
    public static String selectedRowIndicesKey = "selectedRowIndices";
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
    public static String CONTENT_OFFSET = "contentOffset";
    public static String AUTOGROW_MODE_KEY = "autogrowMode";
    public static String KEY_ON_SCROLL_START = "onScrollStart";
    public static String KEY_ON_SCROLLING = "onScrolling";
    public static String KEY_ON_SCROLL_TOUCH_RELEASED = "onScrollTouchReleased";
    public static String KEY_ON_SCROLL_END = "onScrollEnd";
    public static String KEY_ENABLE_REORDERING = "enableReordering";
    public static String KEY_ON_DRAG_COMPLETED = "onDragCompleted";
    public static String KEY_DYNAMIC_IMAGE_LOADING = "dynamicImageLoading";
    public static String KEY_RETAIN_SCROLL_POSITION_MODE = "retainScrollPositionMode";
    private KonyRecyclerView recyclerView;
    private SectionedList config;
    private Object dragCompletedCallback = null;
    private boolean dockSectionHeaders = false;
    private boolean reachingBeginningListened = false;
    private boolean reachingEndListened = false;
    private boolean pushListened = false;
    private boolean pullListened = false;
    private RecyclerView.LayoutManager layoutManager = null;
    private SegUIItemDecoration config2 = null;
    public static int defaultRetainMode = 1;
    private static int fallbackScrollPositionMode = 0;
    private int rowCount;
    public ScrollActionListener actionListener;

    private void initializeWidget() {
        // Every later step dereferences recyclerView, so it must be created first.
        recyclerView = new KonyRecyclerView(KonyMain.getActContext());
        setupRecyclerView();
        syncHeaderAndFooter();
        Object table = super.getTable(KEY_WIDGET_SKIN);
        if (table != LuaNil.nil) {
            Skin widgetSkin = SkinParser.parse(table);
            if (widgetSkin != null) {
                recyclerView.setWidgetSkin(widgetSkin);
            }
        }
        Object table2 = super.getTable(і04560456і0456іі);
        if (table2 != LuaNil.nil) {
            boolean isVisible = ((Boolean) table2).booleanValue();
            recyclerView.setWidgetVisibility(ѹ04790479ѹѹ047904790479(isVisible));
        }
        Object table3 = super.getTable("enableCloneControllerForRowTemplates");
        if (table3 != LuaNil.nil) {
            // If the key is absent, the flag is reset to false rather than left as it was. config
            // must already be non-null at this point.
            config.countDirty = (Boolean) CommonUtil.ЧЧ0427Ч0427ЧЧ0427(table3, 0, false);
        } else {
            config.countDirty = false;
        }
        Object table4 = super.getTable(і045604560456і0456і);
        if (table4 != LuaNil.nil) {
            recyclerView.setMargins(ѳѳѳѳ04730473ѳѳ(table4, И04180418И0418И0418));
        }
        Object table5 = super.getTable(іііі04560456і);
        if (table5 != LuaNil.nil) {
            recyclerView.setPadding(ѳ0473ѳѳ04730473ѳѳ(table5, И04180418И0418И0418));
        }
        Object table6 = super.getTable(г04330433ггг0433);
        if (table6 != LuaNil.nil) {
            Object v = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(table6, 1);
            if (v != null) {
                // Script numbers arrive as Double, and intValue truncates toward zero, so 2.7
                // becomes 2.
                рррр0440рр = ((Double) v).intValue();
            }
        }
        Object table7 = super.getTable(ггг0433гг0433);
        if (table7 != LuaNil.nil) {
            Object v = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(table7, 1);
            if (v != null) {
                р0440рр0440рр = ((Double) v).floatValue();
                // The height is recomputed only after a new float value has been stored.
                updateHeight();
            }
        }
        applySkin(KEY_ROW_SKIN);
        applySkin(rowFocusSkinKey);
        applySkin(KEY_PRESSED_SKIN);
        applySkin(alternateRowSkinKey);
        applySkin(sectionHeaderSkinKey);
        Object table9 = super.getTable(KEY_SEPARATOR_REQUIRED);
        // A separatorRequired value that is not a Boolean throws ClassCastException here. If the
        // value is nil or false, the else branch resets the selection mode to 0.
        if (table9 != LuaNil.nil && ((Boolean) table9).booleanValue()) {
            Object table10 = super.getTable(KEY_SEPARATOR_THICKNESS);
            if (table10 != LuaNil.nil) {
                int thickness = ((Double) table10).intValue();
                // A negative thickness leaves config2 unchanged, the same as a missing thickness.
                if (thickness >= 0) {
                    int separatorColor;

                    Object table11 = super.getTable(KEY_SEPARATOR_COLOR);
                    if (table11 != LuaNil.nil) {
                        separatorColor = this.parseIndex((String) table11);
                    } else {
                        // A missing color is passed to parseIndex as null.
                        separatorColor = this.parseIndex(null);
                    }

                    // Both separator branches do nothing while config2 is null.
                    if (config2 != null) {
                        config2.setSelectedIndex(separatorColor);
                        config2.setSelectionMode(Skin.toSelectionMode(thickness));
                    }
                }
            }
        } else {
            if (config2 != null) {
                config2.setSelectionMode(0);
            }
        }
        Object table12 = super.getTable(KEY_DOCK_SECTION_HEADERS);
        if (table12 != LuaNil.nil) {
            dockSectionHeaders = (Boolean) table12;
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
            Skin skin1 = SkinParser.parse(pullSkinTable);
            if (skin1 != null) {
                recyclerView.setPullToRefreshSkin(skin1);
            }
        }
        Object pushSkinTable = super.getTable(KEY_PUSH_TO_REFRESH_SKIN);
        if (pushSkinTable != LuaNil.nil) {
            Skin skin1 = SkinParser.parse(pushSkinTable);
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
            Object isEnabled = CommonUtil.ЧЧЧЧЧ0427Ч0427(enableReordering);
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
            Object enableDynamicImageLoading = CommonUtil.ЧЧЧЧЧ0427Ч0427(dynamicImageLoadingTable);
            if (enableDynamicImageLoading != null) {
                recyclerView.setDynamicImageLoaded(((Boolean) enableDynamicImageLoading).booleanValue());
            } else {
                recyclerView.setDynamicImageLoaded(false);
            }
        }
        // This must stay above populateData2 and the scrollToSavedPosition calls, which compare
        // against this value.
        ИИИ0418ИИИ = И04180418ИИИИ;
        rowCount = defaultRetainMode;
        populateData2();

        Object retainIndex = super.getTable(selectedRowIndexKey);
        if (retainIndex != LuaNil.nil) {
            scrollToSavedPosition(retainIndex, selectedRowIndexKey);
        }

        Object contentOffset = super.getTable(CONTENT_OFFSET);
        if (contentOffset != LuaNil.nil) {
            applyContentOffset((LuaTable) contentOffset);
        }
        Object sectionToEntriesTable = super.getTable(selectedRowIndicesKey);
        if (sectionToEntriesTable != LuaNil.nil) {
            applySections(sectionToEntriesTable != LuaNil.nil ? (LuaTable) sectionToEntriesTable : null, selectedRowIndicesKey);
        }
        Object retainMode = super.getTable(KEY_RETAIN_SCROLL_POSITION_MODE);
        if (retainMode != LuaNil.nil) {
            // If the helper yields null, fallbackScrollPositionMode is used, which starts at 0.
            Object mode = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(retainMode, 1);
            if (mode != null) {
                onPrevScrollSaved(((Double) mode).intValue());
            } else {
                onPrevScrollSaved(fallbackScrollPositionMode);
            }
        }
        Object enableHapticFeedback = super.getTable("enableHapticFeedback");
        if (enableHapticFeedback != LuaNil.nil) {
            Ҁ04800480ҀҀҀҀҀ(enableHapticFeedback);
        }

        Object enabledTable = super.getTable(ііі0456і0456і);
        if (enabledTable != LuaNil.nil) {
            this.setEnabled((Boolean) enabledTable);
        }

        Object focusIndex = super.getTable(focusedIndexKey);
        if (focusIndex != LuaNil.nil) {
            scrollToSavedPosition(focusIndex, focusedIndexKey);
        }
        Object selectionIndicesTable = super.getTable(selectedIndexKey);
        if (selectionIndicesTable != LuaNil.nil) {
            setTable2(selectionIndicesTable != LuaNil.nil ? (LuaTable) selectionIndicesTable : null, selectedIndexKey);
        }
        Object selectedIndicesTable = super.getTable(selectedIndicesKey);
        if (selectedIndicesTable != LuaNil.nil) {
            // A totalCount of 0 or 1 is handled as a flat selection through setTable2. Larger
            // counts go through applySections.
            if (config.totalCount == 0 || (config.totalCount == 1)) {
                setTable2(selectedIndicesTable != LuaNil.nil ? (LuaTable) selectedIndicesTable : null, selectedIndicesKey);
            } else {
                applySections(selectedIndicesTable != LuaNil.nil ? (LuaTable) selectedIndicesTable : null, selectedIndicesKey);
            }
        }
        // The adapter is refreshed once, after every selection and offset above has been applied.
        this.refreshAdapter();
        this.Ҁ048004800480ҀҀ();

        Object autogrowModeValue = super.getTable(і0456ііі04560456);
        if (autogrowModeValue != LuaNil.nil) {
            this.applyAutogrowModeValue(autogrowModeValue);
        } else {
            // With no value under that key, autogrow is decided by the autogrowMode key alone.
            applyAutogrowMode();
        }
        if (KonyMain.enableViewID) {
            Ѡ04600460ѠѠѠѠ0460(recyclerView.getViewObject());
        }
    }

    private void applyAutogrowModeValue(Object autogrowValue) {
        // Only a value that maps to this exact constant defers to the autogrowMode key. Any other
        // value, including one that cannot be read, turns autogrow off.
        if (KonyFlexLayout$u3d3u3d3u3d5u3d5u3d5u3d3u3d3.Р0420042004200420РРР(autogrowValue) == 9221120237041090560L) {
            applyAutogrowMode();
        } else {
            setAutogrowEnabled(false);
        }
    }

    private void applyAutogrowMode() {
        Object autogrowMode = super.getTable(AUTOGROW_MODE_KEY);
        if (autogrowMode != LuaNil.nil) {
            Object mode = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(autogrowMode, 1);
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
        // config.locked always mirrors the autogrow flag passed in here.
        config.locked = autogrow;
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

    private void scrollToSavedPosition(Object table, Object key) {
        // A nil entry is passed on as null.
        LuaTable segmentInfo = table != LuaNil.nil ? (LuaTable) table : null;
        this.applySelection(segmentInfo, key);

        // Scrolling happens only while the state field equals LuaWidget.И04180418ИИИИ. Line 224
        // sets exactly that value before the saved-position calls below, so moving that assignment
        // after them would skip this scroll.
        if (ИИИ0418ИИИ == И04180418ИИИИ) {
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
                        if (getCurrentIndex(SegmentWidget.this) == LuaWidget.И04180418ИИИИ) {
                            ((LinearLayoutManager) getLayoutManager(SegmentWidget.this))
                                    .scrollToPositionWithOffset(scrollIndex, getAdapterState(SegmentWidget.this).getScrollOffset());
                        }
                    }
                }
                // The scroll is deferred until after the current call returns, not done at once.
                recyclerView.post(new ScrollRestorer());
            }
        }
    }
}
