package app.segment;
import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

public class ListWidget extends LuaWidget implements KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, RowDataListener {

    public static String widgetDataMapKey = "widgetDataMap";

    public static String visibleKey = "visible";
    public static String invisibleKey = "invisible";
    private static String SECTION_INDEX_KEY = "sectionIndex";
    private static String ROW_INDEX_KEY = "rowIndex";
    private SegmentAdapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private SegUIItemDecoration itemDecoration = null;

    private KonyRecyclerView recyclerView;
    private SegmentConfig config;
    private boolean hasHeader = false;
    private boolean hasFooter = false;

    private int animationType;
    private Vector<SegmentModel> sections = new Vector<SegmentModel>(1);
    private WidgetContainer headerWidget = null;
    private WidgetContainer footerWidget = null;
    private LuaTable dataTable;
    private ArrayList<LuaWidget> widgets;

    public static int EMPTY_COUNT = 0;
    private int rowCount;


    private void setRowData(LuaTable widgetDataTable, int rowIndex, int sectionIndex, Object object) {
        LuaTable args = null;
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(
                    2, "LuaRecyclerSegUI", "Invalid row index to set data at: " + rowIndex + " in segment " + super.getTable(іііі0456іі));
            return;
        }

        syncHeaderAndFooter();

        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(
                    2, "LuaRecyclerSegUI", "Invalid section index to set data at: " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
            return;
        } else if (rowCount == EMPTY_COUNT && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(
                    2, "LuaRecyclerSegUI", "Segment is empty");
            // Add new data
            setRowAt(widgetDataTable, rowIndex, sectionIndex);
            return;
        }

        // The widgetDataMap must be set and non-empty; otherwise error 9999 is thrown.
        if (dataTable != null && dataTable.map.size() != 0) {

            // Get the Row data
            if (null != object) {
                if (!(object instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }
                args = (LuaTable) object;
            }

            // A section index past the end is logged and ignored rather than thrown.
            if (sectionIndex < sections.size()) {
                // Set Row data
                setRowDataAt(widgetDataTable, rowIndex, sectionIndex, args);
            } else {
                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(
                        2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
            }

            return;
        } else {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
        }

    }

    private void addRowData(LuaTable widgetDataTable, int rowIndex, int sectionIndex, Object object) {

        LuaTable rowData = null;
        if (rowIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(
                    2, "LuaRecyclerSegUI", "Invalid row index to add data at: " + rowIndex + " in segment " + super.getTable(іііі0456іі));
            return;
        }

        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(
                    2, "LuaRecyclerSegUI", "Invalid section index to add data at: " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
            return;
        } else if (rowCount == EMPTY_COUNT && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(
                    2, "LuaRecyclerSegUI", "Segment is empty");
            // Add new data
            addRowAt(widgetDataTable, rowIndex, sectionIndex);
            return;
        }

        // Get the Row data
        if (null != object) {
            if (!(object instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }

            rowData = (LuaTable) object;
        }

        syncHeaderAndFooter();

        // Rows added with no sections go into one implicit section at index 0, and the segment is
        // marked as unsectioned.
        if (sections.size() == 0) {
            SegmentModel segmentModel = new SegmentModel();
            segmentModel.rows = new Vector<>();
            sections.add(segmentModel);
            config.sectioned = false;
        }

        if (sectionIndex < sections.size()) {
            int sectionRows = sections.get(sectionIndex).rows.size();
            // An index past the end becomes an append. For example, with 4 rows and rowIndex 10,
            // the row is inserted at 4.
            if (rowIndex >= sectionRows) {
                rowIndex = sectionRows;
            }

            insertRow(widgetDataTable, rowIndex, sectionIndex, rowData, true);

            if (ИИИ0418ИИИ == И04180418ИИИИ) {
                if (!config.sectioned) {
                    // When the first item is fully visible in an unsectioned list, the view stays
                    // pinned to the top, offset by the decoration spacing.
                    if (((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, itemDecoration.getSpacing());
                    }
                }

                adapter.notifyRowsInserted(sectionIndex, rowIndex, 1);
            }
        } else {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(
                    2, "LuaRecyclerSegUI", "Invalid section index " + sectionIndex + " in segment " + super.getTable(іііі0456іі));
        }


    }

    private void addSectionsAt(LuaTable widgetDataTable, int sectionIndex, Object object, boolean flag) {
        LuaTable args = null;

        if (sectionIndex < 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(
                    0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + sectionIndex + " to add section at");

            return;
        }

        // Check if the widgetDataMap is set
        if (dataTable != null && dataTable.map.size() != 0) {
            // An empty segment accepts a first section add before the sectioned check runs. Once
            // data without sections is present, adding sections throws 9999.
            if (rowCount == EMPTY_COUNT && sections.size() == 0) {
                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(
                        2, "LuaRecyclerSegUI", "Segment is empty");
                // Add new data
                addSectionsWhenEmpty(widgetDataTable, sectionIndex);
                return;
            } else if (!config.sectioned && sections.size() > 0) {
                throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(іііі0456іі) + "' is invalid " +
                        "if it is already set with data having no sections", 9999);
            }
        } else {
            throw new LuaError(widgetDataMapKey + " is not set for the Segment widget " + this.toString(), 9999);
        }

        // Get the section data
        if (null != object) {
            if (!(object instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addSectionAt() method", 11001);
            }
            args = (LuaTable) object;
        }

        syncHeaderAndFooter();
        // Set sectioned boolean to true
        config.sectioned = true;

        // The widget count is taken before insertion so that only widgets appended by
        // insertSections are reported to notifyWidgetsFrom.
        int widgetCount = widgets != null ? widgets.size() : 0;

        // Insert the new sections
        insertSections(widgetDataTable.list, sectionIndex, args);

        if (widgetCount != (widgets != null ? widgets.size() : 0)) {
            notifyWidgetsFrom(widgetCount);
        }

        // Inserting at or before the selected section shifts it by the number of sections
        // inserted. For example, with the selection at 3 and 2 sections added at 1, it becomes 5.
        if (flag && config.selectedSection >= sectionIndex) {
            config.selectedSection += widgetDataTable.list.size();
        }
    }


    private void setSectionAt(LuaTable widgetDataTable, int sectionIndex, Object arg) {
        LuaTable sectionData = null;
        // An empty segment is handed to setSectionWhenEmpty before any range check, so the index
        // is not validated here.
        if (rowCount == EMPTY_COUNT && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(
                    2, "LuaRecyclerSegUI", "Segment is empty");
            // Add new data
            setSectionWhenEmpty(widgetDataTable, sectionIndex);
            return;
        }

        // An index out of range is logged and ignored; data set without sections makes this call
        // throw 9999.
        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(
                    0, "LuaRecyclerSegUI", "Invalid sectionIndex: " + sectionIndex + " to set section at");
            return;
        } else if (!config.sectioned && sections.size() > 0) {
            throw new LuaError("calling setSectionAt() on SegmentedUI2 having id '" + super.getTable(іііі0456іі) + "' is invalid " +
                    "if it is already set with data having no sections", 9999);
        }

        // Get Section data
        if (null != arg) {
            if (!(arg instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
            sectionData = (LuaTable) arg;
        }

        syncHeaderAndFooter();
        // The argument must be a two-element list whose second entry is a non-empty table of rows;
        // any other shape throws 11001.
        if (2 == widgetDataTable.size()) {
            Object rowsObj = widgetDataTable.list.get(1);
            if (rowsObj instanceof LuaTable && ((LuaTable) rowsObj).list.size() > 0) {
                LuaTable data = new LuaTable(1, 0);
                data.list.add(widgetDataTable);
                // Remove the existing section before adding the new one
                removeSection(sectionIndex, null, false);
                animationType = 2;
                addSectionsAt(data, sectionIndex, sectionData, false);
            } else {
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
        } else {
            throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
        }

    }

    private void removeSection(int sectionIndex, Object sectionData, boolean dataChanged) {

        // onRowRemoved runs before any validation, even when the index turns out to be out of
        // range.
        if (dataChanged) {
            onRowRemoved(sectionIndex);
        }
        if (rowCount == EMPTY_COUNT && sections.size() == 0) {
            KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(
                    2, "LuaRecyclerSegUI", "Segment is empty");
            removeSectionAt(sectionIndex);
            return;
        }

        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            return;
        }

        LuaTable secData = null;
        if (sectionData != null) {

            if (!(sectionData instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
            secData = (LuaTable) sectionData;
        }

        this.clearSectionState();
        ArrayList<LuaWidget> childWidgets = null;
        // The flat index of the section's header slot (row -1) must be read while the section is
        // still in sections; once it is removed, the same index resolves against the following
        // section.
        int adapterRemoveStartIndex = config.getFlatIndex(sectionIndex, -1);
        SegmentModel sectionWrapper = sections.get(sectionIndex);
        clearSectionRows(sectionWrapper, secData);

        WidgetContainer container = sectionWrapper.config.container;

        // ignore null, header sections' container
        if(container != null && container != headerWidget){
            childWidgets = new ArrayList<LuaWidget>();
            childWidgets.add(container);

            if(widgets != null)
                widgets.remove(container);
        }

        if(childWidgets != null)
            CommonUtil.ЧЧ0427042704270427Ч0427(this, childWidgets);

        // selectedCell is cleared only when totalCount is 1 and the selected cell belongs to the
        // removed section.
        if (config.totalCount == 1 && config.getIndexOf(sectionWrapper.rows, config.selectedCell) != -1)
            config.selectedCell = null;

        this.sections.remove(sectionIndex);

        if (ИИИ0418ИИИ == И04180418ИИИИ) {
            // Removes the header slot plus one item per row, starting at the header position. For
            // example, a section holding 3 rows removes 4 adapter items.
            adapter.notifyItemsRemoved(adapterRemoveStartIndex, 1 + sectionWrapper.rows.size());
        }
    }


    public void setEnabled(boolean enabled) {

    }

    public void setFocus() {

    }

    public void setFontColor(Object[] args) {

    }

    @Override
    public void setVisibility(boolean visibility) {
        if (ИИИ0418ИИИ == И04180418ИИИИ) {
            recyclerView.setWidgetVisibility(ѹ04790479ѹѹ047904790479(visibility));
        }
        // The visibility property is stored even when the view is not updated.
        super.setTable(і04560456і0456іі, new Boolean(visibility));

    }

    public Object getProperty(String key) {
        return super.getTable(key);
    }

    /**
     * Walks children from "from" toward "to" (exclusive) in either direction and returns the first
     * one overlapping the padded area, or null. For example, with a padded range of 0..1000 and
     * spacing 20, a child at 980..1010 counts (980 < 1000 and 990 > 0), while one at -30..10 does
     * not (-10 is not > 0).
     */
    private View findChildInRange(int from, int to) {

        final int next = to > from ? 1 : -1;
        OrientationHelper helper = null;
        if (layoutManager.canScrollVertically()) {
            helper = OrientationHelper.createVerticalHelper(layoutManager);
        } else {
            helper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        final int myStart = helper.getStartAfterPadding();
        final int myEnd = helper.getEndAfterPadding();
        for (int i = from; i != to; i += next) {
            final View child = layoutManager.getChildAt(i);
            final int childStart = helper.getDecoratedStart(child);
            final int childEnd = helper.getDecoratedEnd(child);
            final int spacing = itemDecoration.getSpacing();
            // The child counts as visible once it overlaps the padded area, ignoring the spacing
            if ((childStart < myEnd && childEnd - spacing > myStart)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public LuaTable getRowsTable() {

        if (ИИИ0418ИИИ == ИИ0418ИИИИ) {
            return null;
        }

        LuaTable rowTable = null;
        // Get the first visible row position
        if (layoutManager != null) {
            int pos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            // With a header, adapter position 0 is the header, so position 1 is used as the first
            // row.
            if(hasHeader && pos == 0) {
                // this is header
                pos = 1;
            }

            // NO_POSITION leaves the result null. A row index of -1 marks a section header, and
            // ROW_INDEX_KEY is then omitted.
            int[] rowPos = pos != RecyclerView.NO_POSITION ? config.toRowPosition(pos) : null;
            if (rowPos != null) {

                rowTable = new LuaTable(2 , 0);
                rowTable.setTable(SECTION_INDEX_KEY, CommonUtil.ЧЧЧЧ0427ЧЧ0427(rowPos[0]));
                if (rowPos[1] != -1)
                    rowTable.setTable(ROW_INDEX_KEY, CommonUtil.ЧЧЧЧ0427ЧЧ0427(rowPos[1]));
            }
        }

        return rowTable;
    }

    @Override
    public LuaTable getSectionsTable() {
        if (ИИИ0418ИИИ == ИИ0418ИИИИ) {
            return null;
        }

        LuaTable sectionsTable = null;

        if (layoutManager != null) {
            // This reports the last visible position, not the first.
            int pos = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            // With a footer, the last adapter position is the footer, so the position steps back
            // one.
            if(hasFooter && pos == ((LinearLayoutManager) layoutManager).getItemCount()-1) {
                // this is footer
                pos--;
            }

            // Get the last visible row position
            int[] sectionPos = pos != RecyclerView.NO_POSITION ? config.toRowPosition(pos) : null;

            if (sectionPos != null) {
                sectionsTable = new LuaTable(2 , 0);
                sectionsTable.setTable(SECTION_INDEX_KEY, CommonUtil.ЧЧЧЧ0427ЧЧ0427(sectionPos[0]));
                if (sectionPos[1] != -1)
                    sectionsTable.setTable(ROW_INDEX_KEY, CommonUtil.ЧЧЧЧ0427ЧЧ0427(sectionPos[1]));
            }
        }

        return sectionsTable;

    }

    @Override
    public void updateRows(Object[] args) {
        if (args.length != 2) {
            throw new LuaError("Invalid number of arguments to Segment setAnimations method", 101);
        }

        // Check if the passed object is a LuaTable
        if (!(args[1] instanceof LuaTable)) {
            throw new LuaError("Invalid type of argument to Segment setAnimations method", 100);
        }

        LuaTable animTable = (LuaTable) args[1];
        // the table must hold at least one key, if not throw error
        if (animTable.hashSize() > 0) {
            Object obj;
            if ((obj = animTable.getTable(visibleKey)) != LuaNil.nil) {
                config.luaState = (LuaTable) obj;
            }
            if ((obj = animTable.getTable(invisibleKey)) != LuaNil.nil) {
                config.luaCache = (LuaTable) obj;
            }
        } else {
            throw new LuaError("Invalid input of argument to Segment setAnimations method", 102);
        }

    }

    private void onLayoutUpdated() {

    }

    public void setWeight() {

    }

    @Override
    public LuaWidget getParent() {
        return И04180418И0418И0418;
    }

    public int getWidth() {
        return 0;
    }

    @Override
    public View getWidget() {
        // The view is built once and then returned from the cache.
        if (И0418ИИ0418ИИ != null) {
            return И0418ИИ0418ИИ;
        }

        if (ИИИ0418ИИИ == ИИ0418ИИИИ) {
            initializeWidget();
        }


        recyclerView.applyLayout();
        И0418ИИ0418ИИ = recyclerView.getViewObject();
        return И0418ИИ0418ИИ;
    }

    public void clearSegments() {
        if (ИИИ0418ИИИ == И04180418ИИИИ && adapter != null) {
            adapter.clearViewCache();
        }
    }


    public ArrayList<LuaWidget> getFlexChildWidgets() {
        // Returns null unless debug mode and box-to-flex conversion are both enabled and an
        // adapter exists.
        if (!KonyMain.DEBUG || !KonyMain.enableBox2FlexConversion || adapter == null) {
            return null;
        }
        ArrayList<LuaWidget> wl = adapter.getChildWidgets();
        // Add header and footer only if wl is empty
        if (wl.size() == 0) {
            if (headerWidget != null) {
                wl.add(headerWidget);
            }
            if (footerWidget != null) {
                wl.add(footerWidget);
            }
        }
        return wl;
    }

}
