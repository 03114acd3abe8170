package app.segment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;

public class ListWidget extends LuaWidget
        implements KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, RowDataListener {

    public static String rowFocusSkinKey = "rowFocusSkin";
    public static String alternateRowSkinKey = "alternateRowSkin";
    public static String sectionHeaderSkinKey = "sectionHeaderSkin";
    public static String contextMenu = "contextMenu";
    public static String selectedItemsKey = "selectedItems";
    public static String selectedIndexKey = "selectedIndex";
    public static String selectedIndicesKey = "selectedIndices";

    @Override
    public Hashtable getProperties() {
        // Maps each property name to the type name of its value.
        Hashtable properties = new Hashtable();
        properties.put(selectedItemsKey, "table");
        properties.put(selectedIndexKey, "number");
        properties.put(selectedIndicesKey, "table");
        properties.put(і0456іі0456іі, "table");
        properties.put(alternateRowSkinKey, "table");
        properties.put(rowFocusSkinKey, "table");
        properties.put(sectionHeaderSkinKey, "table");
        properties.put(contextMenu, "table");
        return properties;
    }
    private KonyRecyclerView recyclerView;
    private DataController cellLayout;
    private SectionedList config;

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
        return super.getTable(іііі0456іі).toString();
    }

    private RowData currentRow;
    private String imageIdentifier;
    private LinkedHashSet<String> pendingKeys = new LinkedHashSet<String>();
    private Object lock = new Object();
    private LuaTable dataTable;
    private Map<LuaWidget.LuaWidget$ϔνϔνϔνν, HashSet<String>> sectionMap = null;


    public void onItemCountChanged(int itemCount) {
    }

    public void onScrollPositionChanged(int position) {
    }

    public void handleOrientationChange(int newOrientation) {
        // Nothing is re-laid out when the two values match.
        if (ИИИ0418ИИИ == ИИ0418ИИИИ) {
            return;
        }
        // Padding and margins are re-applied only when set; nil leaves the current values.
        Object padding = super.getTable(іііі04560456і);
        if (padding != null && padding != LuaNil.nil) {
            recyclerView.setPadding(ѳ0473ѳѳ04730473ѳѳ(padding, И04180418И0418И0418));
        }
        Object margins = super.getTable(і045604560456і0456і);
        if (margins != null && margins != LuaNil.nil) {
            recyclerView.setMargins(ѳѳѳѳ04730473ѳѳ(margins, И04180418И0418И0418));
        }
        updateHeight();
        Ҁ0480ҀҀҀ0480ҀҀ();
        class VisibilityCheck implements Runnable {

            @Override
            public void run() {
                if (getVisibleCount(ListWidget.this) == LuaWidget.И04180418ИИИИ) {
                    reloadSections(ListWidget.this);
                }
            }

        }
        // Posted so the count is taken after the view has handled the current message, not during
        // the orientation change.
        recyclerView.post(new VisibilityCheck());
    }

    public DataController createRowWidgetFactory() {
        return new SectionController();
    }

    private RowData createRowData() {
        return new RowClickHandler();
    }

    public LayoutHelper createSegmentFactory() {
        return new ParentLinkCleaner();
    }

    private void copyRowData(final LuaTable to, final LuaTable from) {
        Enumeration keys = from.map.keys();
        String visibleKey = null;
        //avoid hashtable iterator creation
        while (keys.hasMoreElements()) {
            final String key = ((String) keys.nextElement()).intern();
            // The test looks only at the target, not the key, so for a master or enabled widget
            // every key goes to the JS object and none is stored on the table.
            if ((to.getTable("masterType") != LuaNil.nil && to.getTable("masterType").equals(1d)) || (to.getTable(ќ045Cќќ045Cќќ) != LuaNil.nil && (Boolean)to.getTable(ќ045Cќќ045Cќќ))) {
                //hand the property to the JS widget on the Lua handler
                KonyMain.getLuaHandler().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                KonyJSVM.setProperty(((LuaWidget) to).getJSObject(), (Object) key, from.getTable((Object) key));
                            }
                        }
                );
            } else if (key == ііі04560456іі || key == і04560456і0456іі) {
                // treated last to give it higher precedence
                visibleKey = key;
            } else if (key == ііі0456і0456і) {
                to.setTable(ііі0456і0456і, from.getTable(key));
            } else if (key == іі04560456і0456і) {
                //Localize
                Context context = KonyMain.getAppContext();
                StringLocalizer formatter = StringLocalizer.getInstance(context);
                to.setTable(і0456і0456і0456і, formatter.format(new Object[]{from.getTable(key)}));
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
        if (visibleKey != null) {
            to.setTable(і04560456і0456іі, from.getTable(visibleKey));
        }
    }

    public View createRowView(SegmentConfig segment) {
        TextView textView = new TextView(recyclerView.getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // With no segment the row keeps this single space, not its data text.
        textView.setText(" ");
        applyRowSkin(textView);
        if (segment != null) {
            String content = (String) segment.dataSource;
            textView.setText(content);
            String label = Ѡ04600460046004600460ѠѠ(segment.rowsTable, content);
            textView.setContentDescription(label);
        }
        textView.setBackgroundDrawable(createSelectionDrawable());
        return textView;
    }

    private void applyRowSkin(TextView textView) {
        if (config.segmentSkin != null) {
            config.segmentSkin.applyTextSkin(textView);
        } else {
            // Without a segment skin, rows fall back to bold sans-serif white text at a scaled
            // size of 10.
            textView.setTextSize(Skin.scale(10));
            textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            textView.setTextColor(Color.WHITE);
        }
    }

    private Drawable createSelectionDrawable() {
        GradientBackground background = null;
        if (config.segmentSkin != null) {
            // A skin drawable that is not a GradientBackground leaves the row with no selection
            // background (null).
            Drawable drawable = config.segmentSkin.createDrawable(true);
            if (drawable instanceof GradientBackground) {
                background = (GradientBackground) drawable;
            }
        } else {
            // The default is a 180-degree blue-to-white gradient with stops at 0 and 1.
            background = new GradientBackground(180, new int[]{Color.BLUE, Color.WHITE}, new float[]{0, 1.0f});
        }
        return background;
    }

    public void bindRows(final SegmentAdapter.RowHolder holder, Hashtable cachedData, final WidgetContainer container) {
        // With no holder, the caller's container is the row being bound.
        final WidgetContainer contextCell = ((holder == null) ? container : holder.rowData);
        contextCell.Ҁ0480Ҁ048004800480ҀҀ(cellLayout, contextCell);
        Object rowData;
        Object templateId;
        Hashtable t = dataTable.map;
        // pendingKeys is read under the same lock that guards it. Its insertion order sets the
        // order in which the row's widgets are bound.
        synchronized (lock) {
            for (String key : pendingKeys) {
                rowData = findWidgetByPath(contextCell, key);
                // Keys with no widget in this row are skipped.
                if (rowData == null || rowData == LuaNil.nil) {
                    continue;
                }
                LuaTable lt = (LuaTable) rowData;
                final LuaWidget ltasWidget = (LuaWidget) rowData;
                // master widgets and enabled widgets take their row data directly
                if ((ltasWidget.getTable("masterType") != LuaNil.nil && ltasWidget.getTable("masterType").equals(1d)) || (ltasWidget.getTable(ќ045Cќќ045Cќќ) != LuaNil.nil && (Boolean)ltasWidget.getTable(ќ045Cќќ045Cќќ))) {
                    // A key with no template id gets no data and no binding in this branch.
                    templateId = t.get(key);
                    if (templateId == null) {
                        continue;
                    }
                    // Only table values are copied onto a master or enabled widget; any other
                    // cached value is ignored here.
                    Object val = cachedData.get(templateId);
                    if (val instanceof LuaTable) {
                        copyRowData(lt, (LuaTable) val);
                        if (ltasWidget.getTable(гг0433г043304330433) != LuaNil.nil) {
                            ltasWidget.ҀҀҀҀ04800480ҀҀ();
                        }
                    }
                    // The row skin changes only for the image widget, only when a holder exists,
                    // and only when totalCount is 1 or 2.
                    if (holder != null && rowData instanceof ItemWidget && ltasWidget.getTable(ќ045Cќќ045Cќќ) != LuaNil.nil && ((Boolean)ltasWidget.getTable(ќ045Cќќ045Cќќ)) && (key.equals(imageIdentifier) || lt.getTable(іііі0456іі).equals(imageIdentifier)) && (config.totalCount == 2 || config.totalCount == 1)) {
                        updateRowSkin(holder, lt);
                    }
                    if (rowData instanceof SectionWidget) {
                        SectionWidget widget = (SectionWidget) rowData;
                        bindSection(widget.sectionData, contextCell);
                    } else {
                        ltasWidget.Ҁ0480Ҁ048004800480ҀҀ(cellLayout, contextCell);
                    }
                } else {
                    // Widgets listed in sectionMap are detached and rebuilt against the container
                    // before binding. The view is attached again only when the widget's flag asks
                    // for it.
                    if (sectionMap != null) {
                        Object obj = findWidgetByPath(container, key);
                        if (obj != null && obj != LuaNil.nil) {
                            LuaWidget.LuaWidget$ϔνϔνϔνν rKey = ltasWidget.ѳ0473ѳ04730473ѳѳ0473();
                            if (ltasWidget.ИИИИИ04180418 == null) {
                                ltasWidget.бб0431бб04310431б();
                            }
                            ViewHelper.detachView(ltasWidget.getWidget());
                            if (ltasWidget.р04400440рррр) {
                                ViewHelper.attachView(ltasWidget.getWidget());
                            }
                            ltasWidget.ѳ0473047304730473ѳ04730473((LuaWidget) obj, sectionMap.get(rKey));
                        }
                    }
                    ltasWidget.Ҁ0480Ҁ048004800480ҀҀ(cellLayout, contextCell);
                    templateId = t.get(key);
                    if (templateId == null) {
                        continue;
                    }
                    // A binding is created only once per widget, and only when a holder supplies
                    // the item view.
                    if (ltasWidget.р0440ррррр == null) {
                        if (holder != null) {
                            RowBinding view = new RowBinding(holder.itemView, templateId);
                            view.rowKey = contextCell;
                            ltasWidget.д04340434043404340434д0434(currentRow, view);
                        }
                    }
                    // Without a holder, an item widget's binding is reset to null on every bind.
                    if ((rowData instanceof ItemWidget) && holder == null) {
                        ltasWidget.д04340434043404340434д0434(currentRow, null);
                    }
                    Object d = cachedData.get(templateId);
                    Boolean visibility;
                    if (d != null && d != LuaNil.nil) {
                        if (d instanceof LuaTable) {
                            LuaTable dataTable = (LuaTable) d;
                            copyRowData(lt, dataTable);
                            // An empty table given to an item widget is also stored as the
                            // widget's own value, so the widget does not keep the value from its
                            // last bind.
                            if (dataTable.map.size() == 0 && rowData instanceof ItemWidget) {
                                lt.setTable(ltasWidget.Ѡ04600460Ѡ0460Ѡ0460Ѡ(), d);
                            }
                            if (ltasWidget.getTable(гг0433г043304330433) != LuaNil.nil) {
                                ltasWidget.ҀҀҀҀ04800480ҀҀ();
                            }
                        } else {
                            lt.setTable(ltasWidget.Ѡ04600460Ѡ0460Ѡ0460Ѡ(), d);
                        }
                        if (holder != null && (rowData instanceof ItemWidget) && (key.equals(imageIdentifier) || lt.getTable(іііі0456іі).equals(imageIdentifier)) && (config.totalCount == 2 || config.totalCount == 1)) {
                            updateRowSkin(holder, lt);
                        }
                        visibility = (Boolean)((LuaTable) rowData).getTable(і04560456і0456іі);
                        if (visibility) {
                            // Runs only when the widget is marked visible: an empty string hides
                            // it unless the widget's own check says to keep it.
                            if (d.equals("") && !ltasWidget.ѠѠѠ04600460Ѡ0460Ѡ()) {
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
                        visibility = (Boolean) CommonUtil.ЧЧ0427Ч0427ЧЧ0427(((LuaTable) rowData).getTable(і04560456і0456іі), 0, true);
                        if (!(rowData instanceof WidgetContainer) && !(rowData instanceof SectionWidget) && visibility && !ltasWidget.ѠѠѠ04600460Ѡ0460Ѡ()) {
                            ltasWidget.setVisibility(false);
                            continue;
                        }
                    }
                    // Only table data reaches this final step; a scalar value was already stored
                    // on the widget above.
                    if (d instanceof LuaTable) {
                        final LuaTable itemDataTable = (LuaTable) d;
                        ҀҀ0480Ҁ0480Ҁ0480Ҁ(ltasWidget, itemDataTable);
                    }
                }
            }
        }
        // After its children, the row container itself gets the data filed under its own id.
        String id1 = (String) contextCell.getTable(іііі0456іі);
        if (sectionMap != null) {
            HashSet<String> set = sectionMap.get(contextCell.ѳ0473ѳ04730473ѳѳ0473());
            if (set != null) {
                ViewHelper.detachView(contextCell.getWidget());
                contextCell.ѳ0473047304730473ѳ04730473(container, set);
            }
        }
        Object table = cachedData.get(id1);
        if (table instanceof LuaTable) {
            LuaTable dataTable = (LuaTable) table;
            copyRowData(contextCell, dataTable);
        } else {
            // A non-table entry is replaced by an empty table so the call below always receives a
            // LuaTable.
            table = new LuaTable();
        }
        ҀҀ0480Ҁ0480Ҁ0480Ҁ(contextCell, (LuaTable) table);
        if (contextCell.р0440ррррр == null) {
            if (holder != null) {
                RowBinding view = new RowBinding(holder.itemView, id1);
                view.rowKey = contextCell;
                contextCell.д04340434043404340434д0434(currentRow, view);
            }
        }
        if (contextCell.ѦѦѦ046604660466Ѧ) {
            RowSkinHelper.applySkin(contextCell, contextCell.ќ045C045Cќ045C045C045C);
        }
    }
    
}
