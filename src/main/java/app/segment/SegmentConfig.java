package app.segment;

import android.view.View;

import com.solvavo.vm.LuaTable;

/**
 * Plain public fields with no checks, so callers must fill in values that fit together.
 */
public class SegmentConfig {
    public boolean autogrowEnabled;
    public View container;
    public Object dataSource;
    /**
     * Rows, sections, headers and footers each have their own LuaTable.
     */
    public LuaTable rowsTable;
    public LuaTable sectionsTable;
    public LuaTable headersTable;
    public LuaTable footersTable;
    /**
     * Holds the page size used together with currentIndex.
     */
    public int pageSize;
    public int currentIndex;
    public boolean visible;
    public boolean focusable;
    public boolean scrollEnabled;
    public boolean wrapEnabled;
    public boolean lazyLoad;
    public RowHolder listener;
    public WidgetContainer adapter;
}
