package app.segment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

// Segment widget backed by a recycler view: its row adapter, header and footer rows, docking,
// pull and push refresh, and data binding.
public class ListWidget extends LuaWidget implements KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, RowDataListener {

    private KonyRecyclerView recyclerView;

    public static String DATA_KEY = "data";
    private Vector<SegmentSection> sections = new Vector<>(1);
    
    private boolean dockSectionHeaders = false;
    private SectionedList config;
    private SegmentAdapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private SegUIItemDecoration config2 = null;
    private Vector<RowState> headerRows, footerRows;
    /**
     * Insertion order is kept and duplicate paths from both templates are stored once.
     */
    private LinkedHashSet<String> pendingKeys = new LinkedHashSet();
    private Object lock = new Object();

    private SegmentRowData fallbackTemplate = null;
    private SegmentRowData defaultTemplate = null;
    private LuaTable dataTable;
    private Map<LuaWidget.LuaWidget$ϔνϔνϔνν, HashSet<String>> sectionMap = null;

    private void setupRecyclerView() {
        adapter = new SegmentAdapter(config, this);
        KonyMain context = KonyMain.getActContext();
        recyclerView.setAdapter(adapter);
        config2 = new SegUIItemDecoration(context, 1);
        recyclerView.addItemDecoration(config2);
        layoutManager = new LinearLayoutManager(context);
        ((LinearLayoutManager)layoutManager).setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, data changes redraw rows without animation.
        recyclerView.setItemAnimator(null);
    }
    
    private void syncHeaderAndFooter() {
        if (defaultTemplate != null) {
            applyWidgetKeys(defaultTemplate);
        }
        if (fallbackTemplate != null) {
            applyWidgetKeys(fallbackTemplate);
        }
    }

    private void applyWidgetKeys(SegmentRowData templateData) {
        TemplateUtils.collectWidgetPaths(templateData, pendingKeys);
    }
    
    private void bindWidgetData(SegmentRowData templateData, Hashtable templateKeys) {
        if (sectionMap == null) return;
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
                    LuaWidget.LuaWidget$ϔνϔνϔνν wType = ((LuaWidget)w).ѳ0473ѳ04730473ѳѳ0473();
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
                    addWidgetKey(wType, ііі04560456іі);
                    // For these three widget types only the fixed key is recorded. Every other
                    // type also records the key returned by the widget itself.
                    if (wType != LuaWidget.LuaWidget$ϔνϔνϔνν.рр0440р044004400440 && wType != LuaWidget.LuaWidget$ϔνϔνϔνν.ЯЯЯ042FЯЯЯ && wType != LuaWidget.LuaWidget$ϔνϔνϔνν.Я042F042FЯЯЯЯ) {
                     addWidgetKey(wType, ((LuaWidget)w).Ѡ04600460Ѡ0460Ѡ0460Ѡ());
                    }
                    }
                }
            } else {
                // Nothing pending yet: collect the template paths first, then bind them
                syncHeaderAndFooter();
                // After syncHeaderAndFooter fills pendingKeys, this call takes the binding branch.
                // If the templates add no paths, it is skipped, so the recursion never loops. The
                // lock is re-entered by the same thread, which Java monitors allow.
                if (!pendingKeys.isEmpty()) bindWidgetData(templateData, templateKeys);
            }
        }
    }

    private void addWidgetKey(LuaWidget.LuaWidget$ϔνϔνϔνν wType, String key) {
        // The "controller" key is never recorded for any widget type.
        if (key.equals("controller")) return;
        if (sectionMap == null) return;
        HashSet keyList = sectionMap.get(wType);
        if (keyList == null) {
            keyList = new HashSet();
        }
        // The key named by ііі04560456іі is recorded under і04560456і0456іі instead of itself.
        if (key.equals(ііі04560456іі)) {
            keyList.add(і04560456і0456іі);
        } else {
            keyList.add(key);
        }
        sectionMap.put(wType, keyList);
    }

    // Whether the first non-empty table from index i on holds list entries rather than map entries
    private boolean hasDataFrom(Vector v, int i) {
        LuaTable t = (LuaTable)v.elementAt(i);
        if (t.list.size() > 0) {
            return true;
        } else if (t.map.size() > 0) {
            return false;
        } else {
            // Empty tables are skipped by recursing to the next index. The result is false when
            // every table from i on is empty. i must be a valid index on entry, since elementAt is
            // called before any bounds check.
            return ((++i) < v.size()) ? hasDataFrom(v, i) : false;
        }
    }
    
    public void populateData() {
        KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaRecyclerSegUI", "Enter populateData()");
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
        // Only with no sections yet is the data property read and bound through replaceAll.
        // Otherwise the existing sections are refreshed.
        if (numOfSections == 0 && (data = super.getTable(DATA_KEY)) != LuaNil.nil) {
            LuaTable dataTable = (LuaTable)data;
            replaceAll(dataTable, null);
        } else {
            refreshAdapter();
            if (config.selectedSection != -1 && config.selectedSection != -1) {
                int pos = config.getFlatIndex(config.selectedSection, config.selectedIndex);
                // Scrolling happens only when the selection maps to a flat position.
                if (pos != -1 && layoutManager != null) ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(pos, config2.getScrollOffset());
            }
        }

        // Docking is enabled only for sectioned data.
        if (config.sectioned && dockSectionHeaders) enableHeadersDocking();
    }

    private void enableHeadersDocking() {
        installDockingListener();
        recyclerView.enableHeadersDocking();
    }

    private void detachDocking() {
        recyclerView.removeDockHeaderView();
        recyclerView.setDockingListener(null);
        dockingListener = null;
    } 
    
    /*
     * Sets the init flag on every ItemWidget nested in a row template.
     */
    private void initNestedWidgets(LuaWidget widget) {
      if (widget instanceof SegmentRowData) {
      ArrayList widgets = ((SegmentRowData)widget).childWidgets;
      int len = widgets.size();
      for (int i = 0; i < len; i++) {
          LuaWidget childWidget = (LuaWidget)widgets.get(i);
          if (childWidget instanceof ItemWidget) {
          childWidget.setTable(ItemWidget.INIT_FLAG, true);
      }
          // Nested row templates are walked recursively, so ItemWidgets at any depth are flagged.
          if (childWidget instanceof SegmentRowData) initNestedWidgets(childWidget);
        }
    }
    }
    
    private void installDockingListener() {
        // The listener is created once and reused. detachDocking clears it, so the next install
        // builds a new one.
        if (dockingListener == null ) {
            dockingListener = new KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3d3u3b5u3b5u3b5u3b5() {
                @Override
                public View х044504450445хххх(int section) {
                    View v = null;
                    // Sections outside 0..countItems()-1 get no docked view.
                    if (section < 0 || section > getRowAdapter(ListWidget.this).countItems() - 1) return null;
                    int offset = getRowAdapter(ListWidget.this).sectionOffset(section);
                    // When header rows exist, the lookup is shifted past them so the
                    // pull-to-refresh header is never taken as a section header.
                    RowState rowState = getRowAdapter(ListWidget.this).getCell(getSectionRows(ListWidget.this) != null ? offset + getSectionRows(ListWidget.this).size() : offset);
                    // Only rows with scrollEnabled produce a docked view; otherwise null is
                    // returned.
                    if (rowState.scrollEnabled) {
                        if (rowState.adapter == null) {
                            v = createRowView(rowState);
                        } else {
                            SegmentRowData templateData = (SegmentRowData)rowState.adapter.instantiate(ListWidget.this);
                            templateData.setTable(LuaWidget.іі0456045604560456і, rowState.rowsTable);
                            removeWidget(ListWidget.this, templateData);
                            bindRows(null, ((LuaTable)rowState.dataSource).map, templateData);
                            v = templateData.getWidget();

                            if (v instanceof KonyFlexLayout) {
                                ((KonyFlexLayout)v).setAsTemplate(true);
                                // The parent height is passed only while the adapter is not
                                // locked.
                                if (!getRowAdapter(ListWidget.this).locked)((KonyFlexLayout)v).setParentHeight(getRecyclerView(ListWidget.this).getMeasuredHeight());
                            }

                            Skin templateMeta = readFallbackTemplateMeta((LuaTable)rowState.dataSource);

                        if (templateMeta == null) {
                            // The adapter's pull background is used only if it yields a
                            // GradientBackground; otherwise the view's background is set to null.
                            if (getRowAdapter(ListWidget.this).pullBackground != null) {
                                Drawable bgdrawable = getRowAdapter(ListWidget.this).pullBackground.createDrawable(true);
                                GradientBackground gb = bgdrawable instanceof GradientBackground ? (GradientBackground)bgdrawable : null;
                                v.setBackgroundDrawable(gb);
                            } else {
                                // Without any pull background, a blue-to-white gradient is the
                                // default.
                                v.setBackgroundDrawable(new GradientBackground(180, new int[]{Color.BLUE, Color.WHITE}, new float[]{0, 1}));
                            }
                        } else {
                            v.setBackgroundDrawable(templateMeta.getBackgroundDrawable());
                        }
                      }
                    }
                    // The tag gets the same header-row shift as the lookup above, so it matches
                    // the adapter position.
                    if (v != null) v.setTag(new Integer(getSectionRows(ListWidget.this) != null ? section + getSectionRows(ListWidget.this).size() : section));
                    return v;
                }

                @Override
                public int хххх0445ххх(int section) {
                    return getRowAdapter(ListWidget.this).sectionOffset(section);
                }
            };
            
        }
        recyclerView.setDockingListener(dockingListener);
        
    }
        
    public KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3d3u3b5u3b5u3b5u3b5 dockingListener;
    
    public CustomScrollListener actionListener;
    
    private void addPullToRefreshHeader() {
        View view = recyclerView.getPullToRefreshHeader();
        if (view != null) {
            RowState rowState = new RowState();
            int pullHeight = findOrAddKey(view, rowState);

            rowState.autogrowEnabled = true;

            rowState.dataSource = null;
            rowState.pageSize  = pullHeight;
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
            RowState rowState = new RowState();
            int pushHeight = findOrAddKey(view, rowState);

            rowState.wrapEnabled = true;

            rowState.dataSource = null;
            rowState.pageSize  = pushHeight;
            if (footerRows == null) footerRows = new Vector();
            // The push footer is appended, so it is always the last footer row.
            footerRows.add(footerRows.size(), rowState);
            if (config != null)config.setFooterCells(footerRows);
            recyclerView.addPushtoRefreshFooter();
        }
    }
}
