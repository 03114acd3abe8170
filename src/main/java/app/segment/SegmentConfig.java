package app.segment;

import android.view.View;

import com.solvavo.vm.LuaTable;

/**
 * Plain public fields with no checks, so callers must fill in values that fit together.
 */
public class SegmentConfig {
    public boolean listHeader;
    public View view;
    public Object data;
    /**
     * Rows, sections, headers and footers each have their own LuaTable.
     */
    public LuaTable rowsTable;
    public LuaTable sectionsTable;
    public LuaTable headersTable;
    public LuaTable footersTable;
    /**
     * The view type of the cell in the list's adapter.
     */
    public int viewType;
    public int currentIndex;
    public boolean hasBoxSkinValue;
    public boolean hasBoxSkin;
    public boolean sectionHeader;
    public boolean listFooter;
    public boolean selected;
    public RowHolder metaInfo;
    public WidgetContainer template;
}
