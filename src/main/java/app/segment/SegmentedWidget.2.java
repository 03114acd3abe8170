package app.segment;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public abstract class SegmentedWidget extends LuaWidget implements RowListener {

    // Property keys, each holding the property name as seen from Lua.
    public static String widgetSkinKey     = "widgetSkin",
                  rowSkinKey        = "rowSkin",
                  rowFocusSkinKey   = "rowFocusSkin",
                  alternateRowSkinKey  = "alternateRowSkin",
                  sectionHeaderSkinKey = "sectionHeaderSkin";
    public static String rowTemplateKey     = "rowTemplate",
                  sectionHeaderTemplateKey = "sectionHeaderTemplate",
                  onRowClickKey      = "onRowClick";
    public static String pressedSkinKey      = "pressedSkin",
                  retainSelectionKey  = "retainSelection",
                  dataKey             = "data";
    public static String separatorRequiredKey  = "separatorRequired",
                  separatorColorKey     = "separatorColor",
                  separatorThicknessKey = "separatorThickness";
    public static String selectionBehaviorKey  = "selectionBehavior",
                  selectedStateImageKey = "selectedStateImage",
                  unselectedStateImageKey = "unselectedStateImage",
                  imageIdentifierKey    = "imageIdentifier";
    public static String selectedItemsKey     = "selectedItems",
                  selectedRowItemsKey  = "selectedRowItems",
                  selectedIndexKey     = "selectedIndex",
                  focusedIndexKey      = "focusedIndex",
                  widgetDataMapKey     = "widgetDataMap";
    public static String selectedIndicesKey    = "selectedIndices",
                  selectedRowIndexKey   = "selectedRowIndex",
                  selectedRowIndicesKey = "selectedRowIndices";

    public int      selectionMode = 0;
    public String   imageIdentifier;
    public Object   checkedImage = null, uncheckedImage = null;
    private RowWidget motionView = null;
    public boolean  wrapContent;
    public WidgetContainer rowTemplate  = null;
    private LinkedHashSet<String> rowKeys = new LinkedHashSet();
    public WidgetContainer defaultTemplate;
    public LuaTable dataTable;
    public boolean  retainSelection;
    public int      selectedSection   = -1;
    public int      focusSubIndex     = -1;
    public int      focusedSection    = -1;
    public int      selectedSubIndex  = -1;
    public LinkedHashMap<Integer, Object> selectedRowIndices;
    private Object  onRowClick;
    public RowClickHandler events;
    private DataController dataController;
    private LayoutHelper layoutHelper;
    public MotionEventListener raiseListener;

    // Stores the template and registers it with the VM.
    private void initTemplates(WidgetContainer rowController, WidgetContainer sectionHeaderController) {
        defaultTemplate = rowController;
        // Only an attached flex controller is passed to the helper before reuse as the default
        // template.
        if (defaultTemplate instanceof FlexRowController && ((FlexRowController)defaultTemplate).isAttached())
            CommonUtil.Ч0427ЧЧЧ0427Ч0427((FlexRowController)defaultTemplate);
        defaultTemplate.setLayoutWeight(100);
        // The section header is registered only when one is given; the row template is always
        // registered.
        if (sectionHeaderController != null) KonyMain.getVM().нн043Dн043Dнн043D(this, sectionHeaderController);
        KonyMain.getVM().н043D043D043D043D043D043Dн(this, defaultTemplate);
    }

    /**
     * Must be called before applyProperties, which uses the delegate without a null check.
     */
    public void setDelegate(RowWidget rowWidget) {
        motionView = rowWidget;
    }

    public void applyProperties() {
        // Apply the widget's properties onto the native component.
        populateTemplates();
        Object prop;
        if ((prop = super.getTable(widgetSkinKey)) != LuaNil.nil) {
            Skin skin = SkinParser.parse(prop);
            if (skin != null) motionView.setWidgetSkin(skin);
        }
        if ((prop = super.getTable(rowSkinKey)) != LuaNil.nil) {
            Skin skin = SkinParser.parse(prop);
            if (skin != null) motionView.setRowSkin(skin);
        }
        if ((prop = super.getTable(rowFocusSkinKey)) != LuaNil.nil) {
            Skin skin = SkinParser.parse(prop);
            if (skin != null) motionView.setRowFocusSkin(skin);
        }
        if ((prop = super.getTable(sectionHeaderSkinKey)) != LuaNil.nil) {
            Skin skin = SkinParser.parse(prop);
            if (skin != null) motionView.setSectionHeaderSkin(skin);
        }
        motionView.setRowOnClickHandler(events);
        if ((prop = super.getTable(і04560456і0456іі)) != LuaNil.nil) {
            // The property is cast directly, so a non-Boolean value set from Lua throws
            // ClassCastException.
            boolean vis = ((Boolean)prop).booleanValue();
            motionView.setWidgetVisibility(ѹ04790479ѹѹ047904790479(vis));
        }
        if ((prop = super.getTable(і045604560456і0456і)) != LuaNil.nil) {
            motionView.setMargins(ѳѳѳѳ04730473ѳѳ(prop, И04180418И0418И0418));
        }
        if ((prop = super.getTable(іііі04560456і)) != LuaNil.nil) {
            motionView.setPadding(ѳ0473ѳѳ04730473ѳѳ(prop, И04180418И0418И0418));
        }
        if ((prop = super.getTable(г04330433ггг0433)) != LuaNil.nil) {
            // The converted value is used only when the helper returns non-null; otherwise the
            // stored height mode or value is left unchanged.
            if ((prop = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(prop, 1)) != null) {
                рррр0440рр = ((Double)prop).intValue();
            }
        }
        if ((prop = super.getTable(ггг0433гг0433)) != LuaNil.nil) {
            if ((prop = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(prop, 1)) != null) {
                р0440рр0440рр = (float)((Double)prop).doubleValue();
                // Height is recomputed as soon as the new value is stored, so the mode read just
                // above must already be set.
                updateHeight();
            }
        }
        if ((prop = super.getTable(alternateRowSkinKey)) != LuaNil.nil) {
            Skin skin = SkinParser.parse(prop);
            if (skin != null) motionView.setAlternateRowSkin(skin);
        }
        motionView.setMode(selectionMode);
        if (checkedImage != null)   motionView.setCheckedImage((String)checkedImage);
        if (uncheckedImage != null) motionView.setUncheckedImage((String)uncheckedImage);
        if ((prop = super.getTable(pressedSkinKey)) != LuaNil.nil) {
            Skin skin = SkinParser.parse(prop);
            if (skin != null) motionView.setRowPressedSkin(skin);
        }
        // A separator is set only when separatorRequired is true and a non-negative thickness is
        // given; a missing color falls back to the default in readSeparatorColor.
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
        motionView.retainSelectionState(retainSelection);
        ИИИ0418ИИИ = И04180418ИИИИ;
        if ((prop = super.getTable(ііі0456і0456і)) != LuaNil.nil) {
            setEnabled(((Boolean)prop).booleanValue());
        }
        // The binder and layout helper are created once and kept across repeated applyProperties
        // calls; cleanup nulls the binder so it is rebuilt next time.
        if (dataController == null) dataController = createDataBinder();
        if (layoutHelper == null) layoutHelper = createLayoutHelper();
        clearItems();
        // The two index properties are read in priority order; when both the newer and the older
        // key are set, only the first found is applied.
        if ((prop = super.getTable(selectedRowIndexKey)) != LuaNil.nil)
            setFocusedIndex((LuaTable)prop);
        else if ((prop = super.getTable(selectedIndexKey)) != LuaNil.nil)
            setSelectedIndexRows((LuaTable)prop);
        if ((prop = super.getTable(selectedRowIndicesKey)) != LuaNil.nil) {
            setSelectedIndex((LuaTable)prop);
        } else if ((prop = super.getTable(selectedIndicesKey)) != LuaNil.nil) {
            LuaTable indices = prop != LuaNil.nil ? (LuaTable)prop : null;
            setSelectedIndices(indices);
        }
        // Apply the accumulated selection state to the native view.
        if (selectedRowIndices != null && !selectedRowIndices.isEmpty())
            motionView.setSelectedRowIndices(selectedRowIndices);
        // Only one of these applies; a selected row index takes precedence over a focused index
        // when both pairs are set.
        if (focusedSection != -1 && selectedSubIndex != -1)
            motionView.setSelectedRowIndex(focusedSection, selectedSubIndex);
        else if (selectedSection != -1 && focusSubIndex != -1)
            motionView.setFocusedIndex(selectedSection, focusSubIndex);
        if ((prop = super.getTable("enableHapticFeedback")) != LuaNil.nil)
            Ҁ04800480ҀҀҀҀҀ(prop);
        ҀҀҀ048004800480ҀҀ();
        if (KonyMain.enableViewID == true) Ѡ04600460ѠѠѠѠ0460(motionView.getViewObject());
    }

    public int getViewHeight() {
        // Throws if called before setDelegate or after cleanup, when the delegate is null.
        return motionView.getViewObject().getHeight();
    }

    public void updateHeight() {
        // Returns early with no height change when this check holds.
        if (ѹѹ04790479ѹ047904790479()) return;
        int h;
        switch (рррр0440рр) {
            case 1:
                // A non-negative value is a percentage; for example 50 with a parent height of 800
                // gives 400.
                if (р0440рр0440рр >= 0) {
                    // When the parent height is -1, the full display height is used instead.
                    if (рр0440р0440рр != -1) {
                        // Integer cast truncates, so 33 percent of 1001 gives 330, not 330.33.
                        h = (int)(рр0440р0440рр*р0440рр0440рр/100);
                    } else
                        h = (int)(KonyMain.getActContext().getDisplayHeight() * р0440рр0440рр / 100);
                    motionView.setHeight(h);
                } else if (р0440рр0440рр < 0 && getWrapContent() && hasFixedHeight() == false) {
                    motionView.setHeight(-1);
                } else motionView.setHeight(-2);
                break;
            case 2:
                if (р0440рр0440рр >= 0) {
                    // In this mode the percentage is taken of the display width, e.g. 25 with a
                    // 1080 wide display gives 270.
                    h = (int)(KonyMain.getActContext().getDisplayWidth()*р0440рр0440рр/100);
                    motionView.setHeight(h);
                } else if (р0440рр0440рр < 0 && getWrapContent())
                    motionView.setHeight(-1);
                else motionView.setHeight(-2);
                break;
        }
    }

    private int readSeparatorColor() {
        // Default separator color used when no separatorColor property is set.
        int color = -1618442104;
        Object prop;
        if ((prop = super.getTable(separatorColorKey)) != LuaNil.nil)
            color = ColorParser.parse(((String)prop).trim());
        return color;
    }

    private int parseColor(String colorStr) {
        int color = -1618442104;
        // A null string keeps the default color instead of being parsed.
        if (colorStr != null) color = ColorParser.parse(colorStr.trim());
        return color;
    }

    //---------------------------------------------------------------------------
    // Templates
    //---------------------------------------------------------------------------

    private void populateTemplates() {
        // Both templates add to the same ordered set, so a key present in both is kept once, in
        // first-seen order.
        if (rowTemplate != null) buildRowKeys(rowTemplate);
        if (defaultTemplate != null) buildRowKeys(defaultTemplate);
    }

    /**
     * Walks the template tree depth first; each child's key is its container prefix plus its id.
     */
    public void buildRowKeys(WidgetContainer template) {
        // Collects the ids of the template's widgets, prefixed by their containers.
        if (template == null) return;
        String prefix = ((WidgetContainer)template).getPrefix();
        int index, size;
        ArrayList children = ((WidgetContainer)template).children;
        for (index = 0, size = ((WidgetContainer)template).children.size(); index < size; index++) {
            LuaWidget widget = (LuaWidget)children.get(index);
            if (widget instanceof WidgetContainer) {
                WidgetContainer container = (WidgetContainer)widget;
                // A nested container inherits the parent prefix only when that prefix is
                // non-empty.
                if (prefix.length() > 0) container.setPrefix(prefix);
                buildRowKeys(container);
            } else if ((Object)widget instanceof SectionWidget) {
                // Section widgets whose masterType is 1.0 are not expanded; only their own key is
                // added.
                if (widget.getTable("masterType") == LuaNil.nil ||
                        widget.getTable("masterType").equals(1.0) == false) {
                    WidgetContainer container = ((SectionWidget)(Object)widget).toContainer();
                    if (prefix.length() > 0) {
                        // Section children get the section id plus '.' appended to the prefix,
                        // e.g. prefix "a." and id "s" give "a.s.".
                        container.setPrefix(prefix + widget.getTable(іііі0456іі).toString() + '.');
                    } else container.setPrefix(widget.getTable(іііі0456іі).toString() + '.');
                    buildRowKeys(container);
                }
            }
            widget.Ҁ0480ҀҀ04800480ҀҀ();
            // Every direct child adds its own key, including containers and sections after their
            // children were added.
            rowKeys.add(prefix + widget.getTable(іііі0456іі).toString());
        }
        // Register the top-level template key itself when the prefix is empty.
        if (prefix.length() == 0) rowKeys.add(((WidgetContainer)template).getTable(іііі0456іі).toString());
    }

    public boolean getWrapContent() {
        return wrapContent;
    }

    public boolean hasFixedHeight() {
        return (р0440рр0440рр != -1);
    }

    @Override
    public void cleanup() {
        // Runs at most once; the state field is set at the end, so a second call returns at once
        // and does not release data or clean the view twice.
        if (ИИИ0418ИИИ == ИИ0418ИИИИ) return;
        releaseData();
        super.cleanup();
        // The view, listeners and data binder are dropped only when a view was set; after this,
        // methods that use motionView without a check would throw.
        if (motionView != null) {
            motionView.cleanup();
            clearRows();
            raiseListener  = null;
            dataController = null;
            motionView    = null;
        }
        ИИИ0418ИИИ = ИИ0418ИИИИ;
    }

    public void setFocus() {
        // Focus is forwarded only while the widget is in the state set at the end of
        // applyProperties, so calls before that or after cleanup do nothing.
        if (ИИИ0418ИИИ == И04180418ИИИИ) motionView.setFocus();
    }

    public void setFontColor(Object[] color) {
    }

    @Override
    public void setVisibility(boolean visible) {
        // The native view is only touched in that same state, but the value is always stored so a
        // later applyProperties picks it up.
        if (ИИИ0418ИИИ == И04180418ИИИИ) motionView.setWidgetVisibility(ѹ04790479ѹѹ047904790479(visible));
        super.setTable(і04560456і0456іі, new Boolean(visible));
    }

    @Override
    public Object getTable(Object key) {
        // Interning lets the key chain below compare with == against the interned key literals; a
        // key that is not a String throws ClassCastException here.
        key = ((String)key).intern();
        Object result = null;
        if (key == selectedRowIndexKey)             result = getLastSelectedIndices();
        else if (key == selectedRowIndicesKey)      result = buildFocusedRowValue();
        else if (key == selectedIndexKey)            result = getSelectedIndices();
        else if (key == focusedIndexKey)             result = getFirstSelectedIndices();
        else if (key == selectedIndicesKey)          result = buildSelectedRowsValue();
        else if (key == dataKey)                     result = buildDataValue();
        else if (key == selectedRowItemsKey)         result = buildRowData();
        else if (key == selectedItemsKey)            result = buildSelectedValue();
        else if (key == widgetDataMapKey)            result = dataTable;
        else if (key == rowTemplateKey) {
            // Return the registered controller name when the template was built from a registered controller.
            if (rowTemplate != null && rowTemplate.getTable("_voltmxControllerName") != LuaNil.nil)
                result = rowTemplate.getID();
            else result = rowTemplate;
        }
        else if (key == sectionHeaderTemplateKey) {
            if (defaultTemplate != null && defaultTemplate.getTable("_voltmxControllerName") != LuaNil.nil)
                result = defaultTemplate.getID();
            else result = defaultTemplate;
        }
        else if (key == onRowClickKey)               result = onRowClick;
        else if (key == selectionBehaviorKey)       result = new Double(selectionMode);
        else if (key == retainSelectionKey)          result = retainSelection;
        else if (key == imageIdentifierKey)          result = imageIdentifier;
        else if (key == selectedStateImageKey)       result = checkedImage;
        else if (key == unselectedStateImageKey)     result = uncheckedImage;

        // Null and LuaNil.nil both fall through to the stored property table, so a key with no
        // live value here still returns whatever Lua last set under it.
        if (result != null && result != LuaNil.nil) return result;
        return super.getTable(key);
    }
}
