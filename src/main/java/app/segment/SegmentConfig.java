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
    /** The context table of the row, from its data or else its template. */
    public LuaTable contextTable;
    /**
     * The options of the last add, remove and update of the cell, each in its own LuaTable.
     */
    public LuaTable addOptions;
    public LuaTable removeOptions;
    public LuaTable updateOptions;
    /**
     * The view type of the cell in the list's adapter.
     */
    public int viewType;
    /** The last operation on the cell: 0 add, 1 remove, 2 update. */
    public int lastOperation;
    public boolean hasBoxSkinValue;
    public boolean hasBoxSkin;
    public boolean sectionHeader;
    public boolean listFooter;
    public boolean selected;
    public RowHolder metaInfo;
    public WidgetContainer template;
}
