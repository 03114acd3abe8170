package app.segment;
import android.widget.ImageView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

// Pushes segment data into the child widgets of a segment: binding keys to widgets,
// resolving templates and skins, and managing the data state.
public abstract class SegmentedWidget extends LuaWidget implements SegDataBridge {
    public static String dataKey = "data";
    public static String widgetDataMapKey = "widgetDataMap";
    private Map<LuaWidget.LuaWidget$ϔνϔνϔνν, HashSet<String>> widgetDataMap = null;
    public int selectionMode = 0;
    public String segmentType;
    public Object defaultValue = null;
    public ImageView imageView;
    public WidgetContainer rowTemplate = null;
    private LinkedHashSet<String> bindingKeys = new LinkedHashSet<>();
    public Vector<Section> sections;
    public WidgetContainer defaultTemplate;
    public LuaTable dataTable;
    public boolean dataLoaded;
    private DataController dataController;
    private RowEventHandler listenerHolder;
    public LuaTable cachedData;
    private LuaTable previousData;
    private LuaTable configTable;

    private void applyDataToWidget(final LuaTable widgetTable, final LuaTable newData) {
        Enumeration<String> keys = newData.map.keys();
        while (keys.hasMoreElements()) {
            // Keys are interned so the identity comparisons against the constant keys below hold
            // for strings built at runtime.
            final String key = ((String) keys.nextElement()).intern();
            // A widget counts as a master when masterType is the number 1.0 or when the flag below
            // is Boolean true; masters take every key through the JS VM instead of the table
            // setters.
            if ((widgetTable.getTable("masterType") != LuaNil.nil && widgetTable.getTable("masterType").equals(Double.valueOf(1.0d))) || (widgetTable.getTable(ќ045Cќќ045Cќќ) != LuaNil.nil && ((Boolean) widgetTable.getTable(ќ045Cќќ045Cќќ)).booleanValue())) {

                // Master widgets get their properties through the JS VM on the Lua handler thread
                class PropertySetter implements Runnable {
                    @Override
                    public void run() {
                        KonyJSVM.setProperty(((LuaWidget) widgetTable).getJSObject(), key, newData.getTable(key));
                    }
                }

                // Each key gets its own runnable, posted in key order, so the properties land on
                // the Lua handler thread after this method returns and not while it runs.
                KonyMain.getLuaHandler().post(new PropertySetter());
            } else if (key == ііі04560456іі) {
                widgetTable.setTable(і04560456і0456іі, newData.getTable(key));
            } else if (key == ііі0456і0456і) {
                widgetTable.setTable(ііі0456і0456і, newData.getTable(key));
            } else if (key == іі04560456і0456і) {
                // This value is localized before it is stored; the raw data value never reaches
                // the widget under this key.
                widgetTable.setTable(і0456і0456і0456і, StringLocalizer.getInstance(KonyMain.getAppContext()).localize(new Object[]{newData.getTable(key)}));
            } else {
                widgetTable.setTable(key, newData.getTable(key));
            }
        }
    }

    /**
     * Walks every binding key once and binds the matching value from dataTable into the widget
     * found in the container. Keys with no widget are only logged, and keys with no entry in the
     * widget map are skipped.
     */
    public void setDataForWidgets(WidgetContainer container, Hashtable dataTable, WidgetContainer widgetMapScope) {
        container.Ҁ0480Ҁ048004800480ҀҀ(this.dataController, container);
        Hashtable widgetMap = this.dataTable.map;
        for (String key : this.bindingKeys) {
            Object rowWd = findWidget(container, key);
            if (rowWd == null || rowWd == LuaNil.nil) {
                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(3, "LuaSegUI2", "Invalid key(" + key + ") passed in setData on segment : " + super.getTable(іііі0456іі));
            } else {
                LuaTable row = (LuaTable) rowWd;
                LuaWidget widget = (LuaWidget) rowWd;
                if ((widget.getTable("masterType") == LuaNil.nil || !widget.getTable("masterType").equals(Double.valueOf(1.0d))) && (widget.getTable(ќ045Cќќ045Cќќ) == LuaNil.nil || !((Boolean) widget.getTable(ќ045Cќќ045Cќќ)).booleanValue())) {
                    if (this.widgetDataMap != null) {
                        Object mapBindedWidget = findWidget(widgetMapScope, key);
                        if (!(mapBindedWidget == null || mapBindedWidget == LuaNil.nil)) {
                            // The data map binding uses the widget found under the same key in
                            // widgetMapScope, so it is skipped when that scope has no such widget.
                            widget.ѳ0473047304730473ѳ04730473((LuaWidget) mapBindedWidget, this.widgetDataMap.get(widget.ѳ0473ѳ04730473ѳѳ0473()));
                        }
                    }
                    widget.Ҁ0480Ҁ048004800480ҀҀ(this.dataController, container);
                    Object dataKey = widgetMap.get(key);
                    if (dataKey != null) {
                        String wigType = ((LuaWidget) rowWd).getType().intern();
                        // Type names are interned, so == compares them by value here. These four
                        // input types skip the second refresh.
                        if (!(wigType == "TextBox2" || wigType == "TextArea2" || wigType == "Slider" || wigType == "Calendar")) {
                            widget.Ҁ0480Ҁ048004800480ҀҀ(this.dataController, container);
                        }
                        RowData rowData = new RowData(container, dataKey);
                        widget.д04340434043404340434д0434(this.listenerHolder, rowData);
                        Object dataValueObject = dataTable.get(dataKey);
                        // A missing or nil value hides a plain widget only when its flag is set;
                        // the continue also skips the flag reset that normally follows.
                        if (dataValueObject == null || dataValueObject == LuaNil.nil) {
                            if (!(row instanceof WidgetContainer) && ((Boolean) row.getTable(і04560456і0456іі)).booleanValue()) {
                                widget.setVisibility(false);
                                continue;
                            }
                        } else {
                            widget.р044004400440ррр = true;
                            if (dataValueObject instanceof LuaTable) {
                                applyDataToWidget(row, (LuaTable) dataValueObject);
                                // An empty table applies no keys, so it is stored whole under the
                                // widget's own key to still reach the item.
                                if (((LuaTable) dataValueObject).map.size() == 0 && (row instanceof ItemWidget)) {
                                    row.setTable(widget.Ѡ04600460Ѡ0460Ѡ0460Ѡ(), dataValueObject);
                                }
                                // In selection modes 1 and 2 an item of the segment's type starts
                                // unselected: its value is replaced by defaultValue and its image
                                // is tagged false.
                                if ((this.selectionMode == 2 || this.selectionMode == 1) && row.getTable(іііі0456іі).equals(this.segmentType)) {
                                    row.setTable(ItemWidget.itemValueKey, this.defaultValue);
                                    this.imageView = ((ItemWidget) row).getImageView();
                                    this.imageView.setTag(RowWidget.FALSE_VALUE);
                                }
                            } else {
                                row.setTable(widget.Ѡ04600460Ѡ0460Ѡ0460Ѡ(), dataValueObject);
                                if (row instanceof ItemWidget) {
                                    if (row.getTable(іііі0456іі).equals(this.segmentType) && (this.selectionMode == 2 || this.selectionMode == 1)) {
                                        row.setTable(ItemWidget.itemValueKey, this.defaultValue);
                                        this.imageView = ((ItemWidget) row).getImageView();
                                        this.imageView.setTag(RowWidget.FALSE_VALUE);
                                    } else {
                                        row.setTable(ItemWidget.itemValueKey, dataValueObject);
                                    }
                                }
                                if (((Boolean) row.getTable(і04560456і0456іі)).booleanValue()) {
                                    // With the flag set, an empty string hides the widget and any
                                    // other value shows it again, so reused rows do not keep an
                                    // old visibility.
                                    if (dataValueObject.equals("")) {
                                        widget.setVisibility(false);
                                    } else {
                                        widget.setVisibility(true);
                                    }
                                }
                            }
                            if (rowData != null) {
                                rowData.setWidgetProperty((LuaWidget) row, dataValueObject);
                            }
                        }
                        widget.р044004400440ררר = false;
                    }
                } else {
                    // Master widgets: only keyed table values are applied to them
                    Object dataKey = widgetMap.get(key);
                    // Master widgets without a mapped data key are left as they are, with no
                    // refresh.
                    if (dataKey == null) {
                        continue;
                    }
                    Object dataValueObject = dataTable.get(dataKey);
                    if (dataValueObject instanceof LuaTable) {
                        applyDataToWidget(row, (LuaTable) dataValueObject);
                        if (widget.getTable(гг0433г043304330433) != LuaNil.nil) {
                            widget.ҀҀҀҀ04800480ҀҀ();
                        }
                    }
                    if (row instanceof ItemWidget
                            && row.getTable(іііі0456іі).equals(this.segmentType)
                            && widget.getTable(ќ045Cќќ045Cќќ) != LuaNil.nil
                            && ((Boolean) widget.getTable(ќ045Cќќ045Cќќ)).booleanValue()
                            && (this.selectionMode == 2 || this.selectionMode == 1)) {
                        row.setTable(ItemWidget.itemValueKey, this.defaultValue);
                        this.imageView = ((ItemWidget) row).getImageView();
                        this.imageView.setTag(RowWidget.FALSE_VALUE);
                    }
                    // Section widgets refresh their inner container recursively rather than the
                    // section itself.
                    if (widget instanceof SectionWidget) {
                        applyToChildren(((SectionWidget) widget).sectionContainer, container);
                    } else {
                        widget.Ҁ0480Ҁ048004800480ҀҀ(this.dataController, container);
                    }
                }
            }
        }
    }

    private void applyToChildren(WidgetContainer container, WidgetContainer tableObj) {
        if (container != null) {
            ArrayList allChildren = container.children;
            int cSize = container.children.size();
            for (int i = 0; i < cSize; i++) {
                LuaWidget wd = (LuaWidget) allChildren.get(i);
                // Children are refreshed depth first, nested containers before their parent entry.
                if (wd instanceof WidgetContainer) {
                    applyToChildren((WidgetContainer) wd, tableObj);
                } else if (wd instanceof SectionWidget) {
                    applyToChildren(((SectionWidget) wd).sectionContainer, tableObj);
                }
                wd.Ҁ0480Ҁ048004800480ҀҀ(this.dataController, tableObj);
            }
        }
    }

    public RowBackground parseMetaInfo(LuaTable dataTable) {
        RowBackground rowBackground = null;
        // Both spellings of metainfo are accepted; the lower-case key wins when both exist.
        Object metaInfo = dataTable.getTable("metainfo");
        if (metaInfo == LuaNil.nil) {
            metaInfo = dataTable.getTable("metaInfo");
        }
        if (metaInfo != LuaNil.nil) {
            Skin metaInfoSkin;
            if (metaInfo instanceof LuaTable) {
                LuaTable metaInfoTbl = (LuaTable) metaInfo;
                // A table with no keyed part is taken as an array and its first element is used as
                // the meta info.
                if (metaInfoTbl.hashSize() == 0) {
                    metaInfoTbl = (LuaTable) metaInfoTbl.getTable(new Double(1.0d));
                }
                rowBackground = new RowBackground();
                rowBackground.isSkinApplied = true;
                Object metaInfoIsRowSelectable = metaInfoTbl.getTable("clickable");
                if (metaInfoIsRowSelectable != LuaNil.nil) {
                    if (metaInfoIsRowSelectable instanceof String) {
                        // clickable may be a string compared without case, so "TRUE" counts; any
                        // other non-string value must be a Boolean or the cast fails.
                        rowBackground.isSkinApplied = ((String) metaInfoIsRowSelectable).equalsIgnoreCase("true");
                    } else {
                        rowBackground.isSkinApplied = ((Boolean) metaInfoIsRowSelectable).booleanValue();
                    }
                }
                Object metaInfoSkinNode = metaInfoTbl.getTable("skin");
                if (metaInfoSkinNode != LuaNil.nil) {
                    metaInfoSkin = SkinParser.parse(metaInfoSkinNode);
                    rowBackground.skin = metaInfoSkin;
                } else {
                    // Without a skin of its own, the row falls back to its template skin, which
                    // may be null.
                    rowBackground.skin = getTemplateSkin(dataTable);
                }
                if (this.selectionMode == 1 || this.selectionMode == 2) {
                    rowBackground.view = this.imageView;
                }
            } else {
                // A meta info value that is not a table stops setData with error code 9999.
                throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
            }
        } else {
            metaInfoSkin = getTemplateSkin(dataTable);
            // In mode 0 a row with no template skin gets no background at all, so the result may
            // be null; in modes 1 and 2 a background is always built, carrying the selection
            // image.
            if (this.selectionMode == 0) {
                if (metaInfoSkin != null) {
                    rowBackground = new RowBackground();
                    rowBackground.isSkinApplied = true;
                    rowBackground.skin = metaInfoSkin;
                }
            } else if (this.selectionMode == 1 || this.selectionMode == 2) {
                rowBackground = new RowBackground();
                rowBackground.isSkinApplied = true;
                rowBackground.view = this.imageView;
                rowBackground.skin = metaInfoSkin;
            }
        }
        return rowBackground;
    }

    public Skin getTemplateSkin(LuaTable dataTable) {
        WidgetContainer t = null;
        Skin rowSkin = null;
        Object template = dataTable.map.get("template");
        // A per-row template wins over rowTemplate; if both are missing, the following getTable
        // fails on null.
        if (template != null) {
            t = (WidgetContainer) template;
        } else {
            t = this.rowTemplate;
        }
        Object skinNode = t.getTable(і0456іі0456іі);
        if (skinNode != LuaNil.nil) {
            rowSkin = SkinParser.parse(skinNode);
        }
        return rowSkin;
    }

    public Skin getDefaultSkin(LuaTable dataTable) {
        WidgetContainer t = null;
        Skin rowSkin = null;
        Object template = dataTable.map.get("template");
        if (template != null) {
            t = (WidgetContainer) template;
        } else {
            t = this.defaultTemplate;
        }
        Object skinNode = t.getTable(і0456іі0456іі);
        if (skinNode != LuaNil.nil) {
            rowSkin = SkinParser.parse(skinNode);
        }
        return rowSkin;
    }

    /**
     * The argument is not read; bindingKeys are always cleared, so the next load rebuilds
     * templates.
     */
    public void clearData(boolean keepDataSource) {
        this.bindingKeys.clear();
        notifyRowsRemoved();
        refreshItems();
        if (!(this.sections == null || this.sections.isEmpty())) {
            this.sections.clear();
            clearSelection();
        }
        this.dataLoaded = false;
    }

    public void setSegmentData(LuaTable tempData) {
        // Once data has been cached, rows are cleared first and the earlier table is merged with
        // the config after the new entries are set.
        if (this.cachedData != null) {
            clearRows();
            setDataEntries(tempData);
            mergeTables(this.previousData, this.configTable);
            return;
        }
        setDataEntries(tempData);
    }

    public void setDataEntries(LuaTable tempData) {
        Vector vector;
        KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaSegUI2", "Setting data at SetData()");
        // The widget data map must be set before any data is set, or error 9999 is raised before
        // anything is cleared.
        if (this.dataTable == null || this.dataTable.map.size() == 0) {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + toString(), 9999);
        }
        clearData(false);
        if (tempData != null) {
            vector = tempData.list;
            // An empty list leaves the segment cleared and returns before the data key is reset to
            // nil.
            if (vector.size() <= 0) {
                return;
            }
            // Only entries from index 0 are scanned, so a list whose first entries are empty
            // tables is decided by the first non-empty one.
            this.dataLoaded = hasDataRows(vector, 0);
            if (this.bindingKeys.isEmpty()) {
                populateTemplates();
            }
            setSections(vector);
        }
        // The raw data is not kept on the widget table once the sections have been built.
        super.setTable(dataKey, LuaNil.nil);
    }

    // Looks at the first non-empty entry: true if it holds an array part, false if it is a keyed table.
    private boolean hasDataRows(Vector vector, int lps) {
        // The array part is checked before the keyed part, so an entry with both counts as holding
        // rows; an empty entry is skipped and the next one decides. Only entries of type LuaTable
        // are expected; anything else fails the cast.
        if (((LuaTable) vector.elementAt(lps)).list.size() > 0) {
            return true;
        }
        if (((LuaTable) vector.elementAt(lps)).map.size() > 0) {
            return false;
        }
        lps++;
        if (lps < vector.size()) {
            // The post-increment passes the already advanced index, so the next call looks at the
            // following entry; after the last empty entry the result is false.
            return hasDataRows(vector, lps++);
        }
        return false;
    }

    public LuaWidget createClone() {
        return null;
    }
}
