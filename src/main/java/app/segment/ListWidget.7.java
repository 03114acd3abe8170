package app.segment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * Segment widget that filters its rows against a query and maps each filtered position back to the
 * original section and row through indexMap.
 */
public class ListWidget extends LuaWidget implements KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, SegDataBridge {
    public static String KEY_ROW_SKIN = "rowSkin";
    public static String KEY_ROW_FOCUS_SKIN = "rowFocusSkin";
    public static String KEY_ALTERNATE_ROW_SKIN = "alternateRowSkin";
    public static String KEY_SECTION_HEADER_SKIN = "sectionHeaderSkin";
    public static String KEY_PRESSED_SKIN = "pressedSkin";
    private static String SECTION_INDEX_KEY = "sectionIndex";
    private static String ROW_INDEX_KEY = "rowIndex";

    private SegmentAdapter adapter = null;

    private RecyclerView.LayoutManager layoutManager = null;

    private KonyRecyclerView recyclerView;
    private SegmentConfig config;
    private WidgetContainer defaultTemplate = null;
    private LuaTable dataTable;
    private LuaTable filteredData;
    private LuaTable sectionList;
    // Maps "filteredSection filteredRow" to "originalSection originalRow"
    private Hashtable indexMap = new Hashtable<>();
    private LuaTable firstTable;
    private LuaTable rowsSource;

    private LuaTable result = new LuaTable();

    /**
     * A nil or unparsable skin value leaves skin null, so the matching config field is cleared
     * rather than kept.
     */
    private void applySkin(String str) {
        Skin skin = null;
        Object table = super.getTable(str);
        if (table != LuaNil.nil) {
            Skin parsedSkin = SkinParser.parseSkin(table);
            if (parsedSkin != null) {
                skin = parsedSkin;
            }
        }
        if (str.equalsIgnoreCase(KEY_ROW_SKIN)) {
            this.config.rowSkin = skin;
            this.р0440р04400440рр = ѳѳ0473ѳ0473ѳ0473ѳ(skin);
            if (this.adapter != null) {
                this.adapter.buildRowBackground();
            }
        } else if (str.equalsIgnoreCase(KEY_ROW_FOCUS_SKIN)) {
            this.config.rowFocusSkin = skin;
            if (this.adapter != null) {
                this.adapter.buildRowBackground();
                // The alternate background is rebuilt only when an alternate skin is set, because
                // it depends on both skins.
                if (this.config.alternateRowSkin != null) {
                    this.adapter.buildAltRowBackground();
                }
            }
        } else if (str.equalsIgnoreCase(KEY_PRESSED_SKIN)) {
            this.config.pressedSkin = skin;
            if (this.adapter != null) {
                this.adapter.buildRowBackground();
                if (this.config.alternateRowSkin != null) {
                    this.adapter.buildAltRowBackground();
                }
            }
        } else if (str.equalsIgnoreCase(KEY_ALTERNATE_ROW_SKIN)) {
            this.config.alternateRowSkin = skin;
            if (this.adapter != null) {
                // Both backgrounds are rebuilt here because alternate rows are drawn from the
                // alternate skin.
                this.adapter.buildRowBackground();
                this.adapter.buildAltRowBackground();
            }
        } else if (str.equalsIgnoreCase(KEY_SECTION_HEADER_SKIN)) {
            this.config.sectionHeaderSkin = skin;
        }
    }

    private int parseIndex(String str) {
        int i = -1618442104;
        // A null string returns the fixed default above instead of being parsed.
        if (str != null) {
            i = ColorParser.parseColor(str.trim());
        }
        return i;
    }

    @Override
    public void putPair(Object obj, Object obj2) {
        if (ИИИ0418ИИИ != ИИ0418ИИИИ) {
            if ((obj instanceof String) && (obj2 instanceof LuaTable)) {
                LuaTable luaTable = (LuaTable) obj2;
                int i = -1;
                int i2 = -1;
                Object sectionValue = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(luaTable.getTable(SECTION_INDEX_KEY), 1);
                if (sectionValue != null) {
                    i = ((Double) sectionValue).intValue();
                }
                Object rowValue = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(luaTable.getTable(ROW_INDEX_KEY), 1);
                if (rowValue != null) {
                    i2 = ((Double) rowValue).intValue();
                }
                // Both a section and a row index are needed; if either is missing the call does
                // nothing.
                if (!(i == -1 || i2 == -1)) {
                    RecyclerBaseAdapter.ItemHolder rowHolder = findRowHolder(i, i2);
                    if (rowHolder != null) {
                        Object widgetId = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(obj, 2);
                        if (widgetId != null) {
                            // A widget id equal to the row's own id (ignoring case) targets the
                            // row itself, not one of its children.
                            if (rowHolder.rowWidget.getTable("id").toString().equalsIgnoreCase((String) widgetId)) {
                                rowHolder.rowWidget.ѳѳ047304730473ѳ04730473();
                                return;
                            }
                            LuaWidget luaWidget = rowHolder.rowWidget.getChildWidget((String) widgetId);
                            if (luaWidget != null) {
                                luaWidget.ѳѳ047304730473ѳ04730473();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public LuaTable mergeTables(LuaTable luaTable, LuaTable luaTable2) {
        // Each call starts over: earlier filtered data is dropped and result is emptied, so result
        // holds only this query's matches.
        this.firstTable = luaTable;
        this.rowsSource = luaTable2;
        this.filteredData = null;
        this.result.list.clear();
        if (this.sectionList == null) {
            this.sectionList = buildSelectionTable();
            // With no section list to search, the empty result is returned and the displayed data
            // is left as it is.
            if (this.sectionList == null) {
                return this.result;
            }
        }
        // Sectioned data is searched section by section; otherwise every row counts as section 0.
        if (hasDataFrom(this.sectionList.list, 0)) {
            addSectionRows(luaTable.list, this.sectionList.list, this.result, 0);
        } else {
            collectMatchingPairs(luaTable.list, this.sectionList.list, 0.0d, 0.0d, this.result);
        }
        updateSections();
        return this.result;
    }

    @Override
    public void clearRows() {
        // The original sections are shown again only when a filter was applied; the section list
        // is then dropped so the next merge rebuilds it.
        if (this.filteredData != null) {
            this.filteredData = null;
            setData(this.sectionList, null);
        }
        this.sectionList = null;
    }

    @Override
    public LuaTable copyRows() {
        return this.result;
    }

    @Override
    public LuaTable getRange(int i, int i2) {
        RecyclerBaseAdapter.ItemHolder itemHolder;
        // Section -1 with row -1 means no row is selected.
        if (i == -1 && i2 == -1) {
            return null;
        }
        int flatIndex = this.config.getFlatIndex(i, i2);
        if (flatIndex == -1) {
            return null;
        }
        int findFirstVisibleItemPosition = ((LinearLayoutManager) this.layoutManager).findFirstVisibleItemPosition();
        int findLastVisibleItemPosition = ((LinearLayoutManager) this.layoutManager).findLastVisibleItemPosition();
        // Only a row that is on screen and has a bound view holder is returned; off-screen rows
        // give null.
        if (flatIndex < findFirstVisibleItemPosition || flatIndex > findLastVisibleItemPosition || (itemHolder = (RecyclerBaseAdapter.ItemHolder) this.recyclerView.findViewHolderForAdapterPosition(flatIndex)) == null) {
            return null;
        }
        return itemHolder.rowWidget;
    }

    private void updateSections() {
        int update = 1;
        boolean z = hasDataFrom(this.sectionList.list, 0);
        Object updateSegment = CommonUtil.ЧЧЧЧЧ0427Ч0427(this.rowsSource.getTable("updateSegment"));
        // An explicit false for updateSegment skips rebuilding the displayed data; result is still
        // kept for copyRows.
        if (updateSegment != null && !((Boolean) updateSegment).booleanValue()) {
            update = 0;
        }
        if (update != 0) {
            if (z) {
                Object showHeaderFooter = CommonUtil.ЧЧЧЧЧ0427Ч0427(this.rowsSource.getTable("showSectionHeaderFooter"));
                // Only an explicit false flattens the matches into one list without section
                // headers.
                if (showHeaderFooter != null && !((Boolean) showHeaderFooter).booleanValue()) {
                    this.filteredData = buildFilteredSections(this.result.toString(), false);
                } else {
                    this.filteredData = buildFilteredSections(this.result.toString(), true);
                }
            } else {
                String luaTable = this.result.toString();
                int size = this.sectionList.size();
                this.filteredData = new LuaTable(0, 0);
                Vector vector = this.sectionList.list;
                for (double d = 0.0d; d < ((double) size); d += 1.0d) {
                    // A row is kept when its pair appears in the text of result, e.g. section 0
                    // row 3 as "0.0, 3.0".
                    if (luaTable.contains("" + 0.0d + ", " + d)) {
                        int size2 = this.filteredData.list.size();
                        // Flat data uses section 0 on both sides, e.g. the third kept row maps "0
                        // 2" to "0 7" if it was row 7.
                        this.indexMap.put(0 + " " + size2, ((int) 0.0d) + " " + ((int) d));
                        this.filteredData.add((LuaTable) vector.elementAt((int) d));
                    }
                }
            }
            if (this.filteredData != null) {
                setData(this.filteredData, null);
            }
        }
    }

    private void addSectionRows(Vector vector, Vector vector2, LuaTable luaTable, int i) {
        int size = vector2.size();
        for (double d = 0.0d; d < ((double) size); d += 1.0d) {
            // Element 1 of each section entry holds its rows; i shifts the section numbers written
            // into result.
            collectMatchingPairs(vector, ((LuaTable) ((LuaTable) vector2.elementAt((int) d)).list.elementAt(1)).list, d + ((double) i), 0.0d, luaTable);
        }
    }

    private void collectMatchingPairs(Vector vector, Vector vector2, double d, double d2, LuaTable luaTable) {
        int size = vector2.size();
        for (double d3 = 0.0d; d3 < ((double) size); d3 += 1.0d) {
            // Each match adds a pair [section, row + d2] to the output table.
            if (matchesQuery(vector, ((LuaTable) vector2.elementAt((int) d3)).map)) {
                LuaTable luaTable2 = new LuaTable();
                luaTable2.add(d);
                luaTable2.add(d3 + d2);
                luaTable.add(luaTable2);
            }
        }
    }

    private LuaTable buildFilteredSections(String str, boolean z) {
        int i;
        int i2;
        LuaTable luaTable;
        Vector vector = this.sectionList.list;
        int size = this.sectionList.size();
        LuaTable luaTable2 = new LuaTable(size, 0);
        for (double d = 0.0d; d < ((double) size); d += 1.0d) {
            LuaTable luaTable3 = (LuaTable) vector.elementAt((int) d);
            LuaTable luaTable4 = null;
            // Element 0 of a section entry is its header and element 1 is its list of rows.
            Vector vector2 = ((LuaTable) luaTable3.list.elementAt(1)).list;
            int size2 = vector2.size();
            LuaTable luaTable5 = new LuaTable(0, 0);
            for (double d2 = 0.0d; d2 < ((double) size2); d2 += 1.0d) {
                if (str.contains("" + d + ", " + d2)) {
                    LuaTable luaTable6 = (LuaTable) vector2.elementAt((int) d2);
                    if (z) {
                        // The header is added only at the first match, so sections with no
                        // matching rows are left out.
                        if (luaTable4 == null) {
                            luaTable = new LuaTable(2, 0);
                            luaTable.add(luaTable3.list.elementAt(0));
                        } else {
                            luaTable = luaTable4;
                        }
                        i2 = luaTable2.list.size();
                        i = luaTable5.list.size();
                        luaTable5.add(luaTable6);
                        luaTable4 = luaTable;
                    } else {
                        // Without headers every kept row goes into one flat list under section 0,
                        // e.g. the fifth kept row maps "0 4" to its original pair.
                        i2 = 0;
                        i = luaTable2.list.size();
                        luaTable2.add(luaTable6);
                    }
                    // Keys use positions in the filtered output, values use positions in
                    // sectionList.
                    this.indexMap.put(i2 + " " + i, ((int) d) + " " + ((int) d2));
                }
            }
            if (z && luaTable4 != null) {
                luaTable4.add(luaTable5);
                luaTable2.add(luaTable4);
            }
        }
        return luaTable2;
    }

    public boolean hasListItems(LuaTable luaTable) {
        if (luaTable.list.size() > 0) {
            return true;
        }
        return false;
    }

    public boolean hasMapEntries(LuaTable luaTable) {
        if (luaTable.map.size() > 0) {
            return true;
        }
        return false;
    }

    // Even entries are conditions, odd entries are operators (0 = AND, otherwise OR)
    public boolean matchesQuery(Vector vector, Hashtable hashtable) {
        boolean z = false;
        int size = vector.size();
        if (size > 1) {
            int i = 0;
            boolean z2 = false;
            boolean z3 = true;
            for (int i2 = 0; i2 < size; i2++) {
                if (i2 % 2 == 0) {
                    boolean z4 = false;
                    Object obj = vector.get(i2);
                    if (obj instanceof LuaTable) {
                        LuaTable luaTable = (LuaTable) obj;
                        // A term with list items is a nested query; otherwise a term with map
                        // entries is a single search, and anything else counts as false.
                        if (hasListItems(luaTable)) {
                            z4 = matchesQuery(luaTable.list, hashtable);
                        } else if (hasMapEntries(luaTable)) {
                            z4 = searchWithConfig(luaTable.map, hashtable);
                        }
                    }
                    if (i != 0) {
                        i = 0;
                        if (z3) {
                            z2 = z2 || z4;
                        } else {
                            z2 = z2 && z4;
                        }
                    } else {
                        z2 = z4;
                    }
                } else {
                    i = 1;
                    Object obj2 = vector.get(i2);
                    if ((obj2 instanceof Double) && ((Double) obj2).intValue() == 0) {
                        z3 = false;
                    }
                }
            }
            return z2;
        } else if (size != 1) {
            return false;
        } else {
            Object obj3 = vector.get(0);
            if (obj3 instanceof LuaTable) {
                LuaTable luaTable2 = (LuaTable) obj3;
                if (hasListItems(luaTable2)) {
                    z = matchesQuery(luaTable2.list, hashtable);
                } else if (hasMapEntries(luaTable2)) {
                    z = searchWithConfig(luaTable2.map, hashtable);
                }
            }
            return z;
        }
    }

    public boolean searchWithConfig(Hashtable hashtable, Hashtable hashtable2) {
        LuaTable luaTable = null;
        Object obj = hashtable.get("searchableWidgets");
        if (obj instanceof LuaTable) {
            luaTable = (LuaTable) obj;
        }
        boolean z = true;
        // Searches are case sensitive and use search type 0 unless the query says otherwise.
        Object caseSensitive = CommonUtil.ЧЧЧЧЧ0427Ч0427(hashtable.get("caseSensitive"));
        if (caseSensitive != null) {
            z = ((Boolean) caseSensitive).booleanValue();
        }
        int i = 0;
        Object obj2 = hashtable.get("searchType");
        if (obj2 instanceof Double) {
            i = ((Double) obj2).intValue();
        }
        Object obj3 = hashtable.get("textToSearch");
        return searchWidgetTree(luaTable, hashtable2, obj3, i, z);
    }

    private boolean searchWidgetTree(LuaTable luaTable, Hashtable hashtable, Object obj, int i, boolean z) {
        Iterator it;
        WidgetContainer template;
        boolean matched = false;
        Object obj3 = hashtable.get("template");
        if (obj3 instanceof String) {
            // A template given by name is looked up before use; anything that is not a
            // WidgetContainer falls back to the default template.
            obj3 = getCachedValue(obj3);
        }
        if (obj3 != LuaNil.nil && obj3 != null && (obj3 instanceof WidgetContainer) && obj3 != this.defaultTemplate) {
            template = (WidgetContainer) obj3;
        } else {
            template = this.defaultTemplate;
        }
        // Without a searchableWidgets list, every widget name in the template is searched.
        if (luaTable != null && luaTable.list.size() > 0) {
            it = luaTable.list.iterator();
        } else {
            LinkedHashSet linkedHashSet = new LinkedHashSet();
            collectWidgetNames(template, linkedHashSet);
            it = linkedHashSet.iterator();
        }
        Hashtable hashtable2 = this.dataTable.map;
        while (it.hasNext()) {
            String str = (String) it.next();
            if (!(str instanceof String)) {
                continue;
            }
            // Only names whose value in the data table is a String are searched.
            Object obj4 = hashtable2.get(str);
            if (!(obj4 instanceof String)) {
                continue;
            }
            Object foundWidget = findWidgetByPath(template, str);
            if (foundWidget == null) {
                continue;
            }
            if (obj instanceof String) {
                matched = applyTextMatch((LuaWidget) foundWidget, hashtable, obj4, (String) obj, i, z);
            } else if (obj instanceof LuaTable) {
                matched = applyTableMatch((LuaWidget) foundWidget, hashtable, obj4, (LuaTable) obj, i);
            }
            // The search stops at the first widget that matches.
            if (matched) {
                break;
            }
        }
        return matched;
    }

    private void collectWidgetNames(WidgetContainer widgetContainer, LinkedHashSet linkedHashSet) {
        // Children are visited depth first and before their container; LinkedHashSet keeps
        // first-seen order and drops repeated names.
        ArrayList arrayList = widgetContainer.childWidgets;
        int size = widgetContainer.childWidgets.size();
        for (int i = 0; i < size; i++) {
            LuaWidget luaWidget = (LuaWidget) arrayList.get(i);
            if (luaWidget instanceof WidgetContainer) {
                collectWidgetNames((WidgetContainer) luaWidget, linkedHashSet);
            }
            luaWidget.Ҁ0480ҀҀ04800480ҀҀ();
            linkedHashSet.add(luaWidget.getTable(іііі0456іі).toString());
        }
        linkedHashSet.add(widgetContainer.getTable(іііі0456іі).toString());
    }

    /**
     * Types 6 to 10 are treated as section types; all others are not.
     */
    private boolean isSectionType(int i) {
        switch (i) {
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
}
