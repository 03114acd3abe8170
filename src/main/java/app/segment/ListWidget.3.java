package app.segment;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.HashMap;
import java.util.Vector;

public class ListWidget extends LuaWidget
    implements KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, RowDataListener {

    /**
     * These keys are static and not final, so every instance shares them. Reassigning one changes
     * the key that all later lookups and stores use.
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
    public static String selectedIndexKey = "selectedIndex";
    public static String widgetDataMapKey = "widgetDataMap";
    public static String viewType = "viewType";
    public static String selectedIndicesKey = "selectedIndices";
    public static String scrollingEventsKey = "scrollingEvents";
    public static String pullToRefreshI18NKey = "pullToRefreshI18NKey";
    public static String releaseToPullRefreshI18NKey = "releaseToPullRefreshI18NKey";
    public static String pushToRefreshI18NKey = "pushToRefreshI18NKey";
    public static String releaseToPushRefreshI18NKey = "releaseToPushRefreshI18NKey";
    public static String KEY_PULL_TO_REFRESH_SKIN = "pullToRefreshSkin";
    public static String KEY_PUSH_TO_REFRESH_SKIN = "pushToRefreshSkin";
    public static String DATA_KEY = "data";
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


    private SectionedList config; 
    private boolean isScreenLevelWidget;
    private DataController cellLayout;
    private RowEventHandler listener;

    private LayoutHelper scrollModel;

    /**
     * The initial capacity is one section, and the vector grows as sections are added.
     */
    private Vector<RowBinding> sections = new Vector<>(1);
    private LuaTable dataTable;
    public static int defaultState = 0;

    public ListWidget(final LuaTable generalProperties, final LuaTable rowProps,
        final LuaTable headerProps, final long byteBuffer) {
		
        // The base-class capacity hint is the total entry count of the three property tables, with
        // a null table counting as 0. For example, 10 general, 3 row and 2 header entries give 15.
        super(0, (generalProperties != null ? generalProperties.map.size() : 0)    
                + (rowProps != null ? rowProps.map.size() : 0)
                + (headerProps != null ? headerProps.map.size() : 0), 1.0F, true);
        this.ИИ0418ИИИ0418И = byteBuffer;

        this.cellLayout = this.createRowWidgetFactory();
        this.listener = this.createRowEventHandler();
        this.scrollModel = this.createSegmentFactory();
        // Must run before the property loop below. The retainSelection and selectionBehavior
        // branches write into config, which initFields creates, so moving this call later would
        // make those branches throw NullPointerException.
        this.initFields();
        Object types = null;
        super.setTable(іііі0456іі, generalProperties.getTable(іііі0456іі));
        super.ѳ04730473ѳ04730473ѳ0473(generalProperties, rowProps, headerProps);
        // Every step follows this pattern: a LuaNil.nil result is skipped, so only entries that
        // carry a value are copied into the widget's table and nothing already stored there is
        // replaced by nil.
        types = generalProperties.getTable(this.KEY_WIDGET_SKIN);
        if (types != LuaNil.nil) {
            super.setTable(this.KEY_WIDGET_SKIN, types);
        }
        
        types = generalProperties.getTable(this.KEY_ROW_SKIN);
        if (types != LuaNil.nil) {
            super.setTable(this.KEY_ROW_SKIN, types);
        }
        
        types = generalProperties.getTable(this.rowFocusSkinKey);
        if (types != LuaNil.nil) {
            super.setTable(this.rowFocusSkinKey, types);
        }
        
        types = generalProperties.getTable(this.alternateRowSkinKey);
        if (types != LuaNil.nil) {
            super.setTable(this.alternateRowSkinKey, types);
        }
        
        types = generalProperties.getTable(this.sectionHeaderSkinKey);
        if (types != LuaNil.nil) {
            super.setTable(this.sectionHeaderSkinKey, types);
        }
        
        // The data map is kept in its own field rather than in the widget's table, and any non-nil
        // value has to be a LuaTable or the cast throws.
        types = generalProperties.getTable(this.widgetDataMapKey);
        if (types != LuaNil.nil) {
            this.dataTable = (LuaTable)types;
        }
		
        // The row template may be given as a String, which is resolved through getCachedValue
        // before the cast. Any other non-nil value must already be a SegmentRowData or a
        // ClassCastException is thrown.
        types = generalProperties.getTable(this.rowTemplateKey);
        if (types != LuaNil.nil) {
            if (types instanceof String) {
                types = this.getCachedValue(types);
            }
            this.applyRowTemplate((SegmentRowData)types, null);
        }
        
        // Same rule as the row template: a String is resolved through the cache first, otherwise
        // the value must be a SegmentRowData.
        types = generalProperties.getTable(this.sectionHeaderTemplateKey);
        if (types != LuaNil.nil) {
            if (types instanceof String) {
                types = this.getCachedValue(types);
            }
            this.applySectionHeaderTemplate((SegmentRowData)types, null);
        }
        
        types = generalProperties.getTable(this.DATA_KEY);
        if (types != LuaNil.nil) {
            super.setTable(this.DATA_KEY, types);
        }
        
        types = generalProperties.getTable(this.KEY_SEPARATOR_REQUIRED);
        if (types != LuaNil.nil) {
            super.setTable(this.KEY_SEPARATOR_REQUIRED, types);
        }
        
        types = generalProperties.getTable(this.KEY_SEPARATOR_THICKNESS);
        if (types != LuaNil.nil) {
            super.setTable(this.KEY_SEPARATOR_THICKNESS, types);
        }
        
        types = generalProperties.getTable(this.KEY_SEPARATOR_COLOR);
        if (types != LuaNil.nil) {
            super.setTable(this.KEY_SEPARATOR_COLOR, types);
        }
        
        types = generalProperties.getTable(this.viewType);
        if (types != LuaNil.nil) {
            super.setTable(this.viewType, types);
        }
        
        types = generalProperties.getTable(this.onRowClick);
        if (types != LuaNil.nil) {
            super.setTable(this.onRowClick, types);
        }

        // This reads the widget's own table, not generalProperties, so it sees only what earlier
        // steps stored there. A non-nil value has to be a Boolean.
        types = super.getTable(this.screenLevelWidget);
        if (types != LuaNil.nil) {
            this.isScreenLevelWidget = (types != LuaNil.nil) ? ((Boolean)types) : false;
        }

        types = generalProperties.getTable("enableCloneControllerForRowTemplates");
        if (types != LuaNil.nil) {
            super.setTable("enableCloneControllerForRowTemplates", types);
        }

        types = generalProperties.getTable(і04560456і0456іі);
        if (types != LuaNil.nil) {
            super.setTable(і04560456і0456іі, types);
        }

        types = generalProperties.getTable(this.groupCells);
        if (types != LuaNil.nil) {
            super.setTable(this.groupCells, types);
        }

        // Stored on config instead of the widget's table, and a non-nil value must be a Boolean.
        types = generalProperties.getTable(this.retainSelectionKey);
        if (types != LuaNil.nil) {
            this.config.visible = (Boolean)types;
        }

        types = generalProperties.getTable(this.needPageIndicator);
        if (types != LuaNil.nil) {
            super.setTable(this.needPageIndicator, types);
        }

        types = generalProperties.getTable(this.pageOnDotImage);
        if (types != LuaNil.nil) {
            super.setTable(this.pageOnDotImage, types);
        }

        types = generalProperties.getTable(this.pageOffDotImage);
        if (types != LuaNil.nil) {
            super.setTable(this.pageOffDotImage, types);
        }

        types = generalProperties.getTable(this.onSwipe);
        if (types != LuaNil.nil) {
            super.setTable(this.onSwipe, types);
        }

        // Lua numbers arrive as Double and intValue truncates toward zero, so 2.0 becomes 2 and
        // 2.7 also becomes 2. Any other type throws on the cast.
        types = generalProperties.getTable(this.selectionBehaviorKey);
        if (types != LuaNil.nil) {
            this.config.totalCount = ((Double)types).intValue();
        }

        // The value must be a LuaTable. It is handed to populateSections instead of being stored
        // under its key.
        types = generalProperties.getTable(this.selectionBehaviorConfigKey);
        if (types != LuaNil.nil) {
            this.populateSections((LuaTable)types);
        }

        types = generalProperties.getTable(this.selectedIndexKey);
        if (types != LuaNil.nil) {
            super.setTable(this.selectedIndexKey, types);
        }

        // selectedIndices
        types = generalProperties.getTable(this.selectedIndicesKey);
        if (types != LuaNil.nil) {
            super.setTable(this.selectedIndicesKey, types);
        }

		// autogrow mode
		types = generalProperties.getTable(AUTOGROW_MODE_KEY);
		if (types != LuaNil.nil) {
			super.setTable(AUTOGROW_MODE_KEY, types);
		}

        // scrollingEvents
        types = generalProperties.getTable(this.scrollingEventsKey);
        if (types != LuaNil.nil) {
            super.setTable(this.scrollingEventsKey, types);
        }
        types = generalProperties.getTable(this.pullToRefreshI18NKey);
        if (types != LuaNil.nil) {
            super.setTable(this.pullToRefreshI18NKey, types);
        }
        
        types = generalProperties.getTable(this.releaseToPullRefreshI18NKey);
        if (types != LuaNil.nil) {
            super.setTable(this.releaseToPullRefreshI18NKey, types);
        }
        types = generalProperties.getTable(this.pushToRefreshI18NKey);
        if (types != LuaNil.nil) {
            super.setTable(this.pushToRefreshI18NKey, types);
        }
        
        types = generalProperties.getTable(this.releaseToPushRefreshI18NKey);
        if (types != LuaNil.nil) {
            super.setTable(this.releaseToPushRefreshI18NKey, types);
        }
        types = generalProperties.getTable(this.KEY_PULL_TO_REFRESH_SKIN);
        if (types != LuaNil.nil) {
            super.setTable(this.KEY_PULL_TO_REFRESH_SKIN, types);
        }
        
        types = generalProperties.getTable(this.KEY_PUSH_TO_REFRESH_SKIN);
        if (types != LuaNil.nil) {
            super.setTable(this.KEY_PUSH_TO_REFRESH_SKIN, types);
        }
        
        types = generalProperties.getTable(this.KEY_ON_SCROLL_START);
        if (types != LuaNil.nil) {
            super.setTable(this.KEY_ON_SCROLL_START, types);
        }
        
        types = generalProperties.getTable(this.KEY_ON_SCROLLING);
        if (types != LuaNil.nil) {
            super.setTable(this.KEY_ON_SCROLLING, types);
        }
        
        types = generalProperties.getTable(this.KEY_ON_SCROLL_TOUCH_RELEASED);
        if (types != LuaNil.nil) {
            super.setTable(this.KEY_ON_SCROLL_TOUCH_RELEASED, types);
        }
        
        types = generalProperties.getTable(this.KEY_ON_SCROLL_END);
        if (types != LuaNil.nil) {
            super.setTable(this.KEY_ON_SCROLL_END, types);
        }
        // dragMode support
        types = generalProperties.getTable(this.KEY_ENABLE_REORDERING);
        if (types != LuaNil.nil) {
            super.setTable(this.KEY_ENABLE_REORDERING, types);
        }
        
        types = generalProperties.getTable(this.KEY_ON_DRAG_COMPLETED);
        if (types != LuaNil.nil) {
            super.setTable(this.KEY_ON_DRAG_COMPLETED, types);
        }
        
        types = generalProperties.getTable(this.KEY_DYNAMIC_IMAGE_LOADING);
        if (types != LuaNil.nil) {
            super.setTable(this.KEY_DYNAMIC_IMAGE_LOADING, types);
        }
		
		types = generalProperties.getTable(this.CONTENT_OFFSET);
        if (types != LuaNil.nil) {
        	super.setTable(this.CONTENT_OFFSET, types);
        }
		
		types = generalProperties.getTable(this.KEY_RETAIN_SCROLL_POSITION_MODE);
		if (types != LuaNil.nil) {
			super.setTable(this.KEY_RETAIN_SCROLL_POSITION_MODE, types);
		} 
		
		// HapticFeedback support
        types = generalProperties.getTable("enableHapticFeedback");
        if (types != LuaNil.nil) {
            super.setTable("enableHapticFeedback", types);
        }

        types = generalProperties.getTable(ііі0456і0456і);
        if (types != LuaNil.nil) {
            super.setTable(ііі0456і0456і, types);
        }

		// rowProps and headerProps may be null, which the base constructor call above also allows.
		// When a table is null, all of its keys are skipped.
		if (rowProps != null) {
            types = rowProps.getTable(this.іііі04560456і);
            if (types != LuaNil.nil) {
                super.setTable(this.іііі04560456і, types);
            }

			types = rowProps.getTable(this.і045604560456і0456і);
            if (types != LuaNil.nil) {
                super.setTable(this.і045604560456і0456і, types);
            }

            types = rowProps.getTable(this.іі0456і04560456і);
            if (types != LuaNil.nil) {
                super.setTable(this.іі0456і04560456і, types);
            }

			types = rowProps.getTable(this.і04560456і04560456і);
            if (types != LuaNil.nil) {
                super.setTable(this.і04560456і04560456і, types);
            }

			types = rowProps.getTable(this.ггг0433гг0433);
            if (types != LuaNil.nil) {
                super.setTable(this.ггг0433гг0433, types);

                // The float field is updated only when this call returns a non-null Double. The
                // flag below is set whenever the entry is non-nil, even if the float field keeps
                // its earlier value.
                Object низ = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(types, (int)1);
                if (низ != null) {
                    this.р0440рр0440рр = ((Double)низ).floatValue();
                }
                this.И041804180418ИИИ = true;
            }

			types = rowProps.getTable(this.г04330433ггг0433);
            if (types != LuaNil.nil) {
                super.setTable(this.г04330433ггг0433, types);
            }
		}
		
		// Only contextMenu, pressedSkin and dockSectionHeaders are read from headerProps; other
		// header keys are left to the base call above.
		if (headerProps != null) {
            Object types2 = headerProps.getTable(this.contextMenu);
            if (types2 != LuaNil.nil) {
                super.setTable(this.contextMenu, (Object)types2);

            }

            types2 = headerProps.getTable(this.KEY_PRESSED_SKIN);
            if (types2 != LuaNil.nil) {
                super.setTable(this.KEY_PRESSED_SKIN, types2);
            }

            types2 = headerProps.getTable(this.KEY_DOCK_SECTION_HEADERS);
            if (types2 != LuaNil.nil) {
                super.setTable(this.KEY_DOCK_SECTION_HEADERS, types2);
            }
        } 
    }

	private void initFields () {
		// The section model is built around this widget's own sections vector, so it needs to
		// exist before populateSections is called from the constructor.
		config = new SectionedList(this.sections);
        sectionMap = new HashMap<>();
        // Each new widget takes whatever defaultState holds at construction time. The field is
        // static, so reassigning it affects only widgets created afterwards.
        rowCount = this.defaultState;
	}

    /**
     * Each callback checks its target for null before forwarding, so a create method that returns
     * null only silences that target.
     */
    public CustomScrollListener actionListener = new CustomScrollListener() {

            // Scroll start reaches only scrollModel, while touch release and scroll end reach only
            // listener.
            public void onScrollStart() {
                if (ListWidget.this.scrollModel != null) {
                    ListWidget.this.scrollModel.onScrollStart();
                }

            }

            public void onScrolling(final int total) {
                if (ListWidget.this.scrollModel != null) {
                    ListWidget.this.scrollModel.onScrolling(total);
                    ListWidget.this.scrollModel.onScrollTouchRelease();
                }
                if (ListWidget.this.listener != null) {
                    ListWidget.this.listener.onScroll(total);
                    ListWidget.this.listener.onScrollTouchRelease();
                }

            }

            public void onScrollTouchRelease() {
                if (ListWidget.this.listener != null) {
                    ListWidget.this.listener.onScrollTouchRelease();
                }
            }

            public void onScrollEnd() {
                if (ListWidget.this.listener != null) {
                    ListWidget.this.listener.onScrollEnd();
                }

            }

        };

    // Drops the first header row and the last footer row when those are flagged.
    private void trimPendingRows() {
        // The size checks make this a no-op on a null or empty list. remove(0) shifts the
        // remaining header rows down by one.
        if (hasHeader && this.headerRows != null && this.headerRows.size() > 0) {
            this.headerRows.remove(0);
        }
        // Removes the row at index size - 1, so a footer list of 3 rows loses the row at index 2.
        if (hasFooter && this.footerRows != null && this.footerRows.size() > 0) {
            this.footerRows.remove(this.footerRows.size() - 1);
        }
    }

    /**
     * Both fields start as null and are public, so any caller may assign them after construction.
     */
    public MotionEventListener dragHandler = null;
    public Object eventTarget = null;



}
