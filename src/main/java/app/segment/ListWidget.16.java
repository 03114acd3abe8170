package app.segment;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.KonyFlexLayout$u3d3u3d3u3d5u3d5u3d5u3d3u3d3;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ListWidget extends LuaWidget
        implements KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, RowDataListener {

    private static String PREV_SCROLL_POSITION_KEY = "prevScrollPosition";

    private LayoutHelper cellLayout;
    private KonyRecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager = null;
    private SectionedList sectionedList;
    private Vector<RowState> headerRows;
    private Vector<RowState> footerRows;
    private boolean isScreenLevelWidget;
    private RowHolderHost config2 = null;
    private ItemTouchHelper itemTouchHelper = null;
    private DragDropListener dragListener;
    private Object tagValue = null;
    private Object labelValue = null;

    private RowDataHolder rowAnimator = null;
    private Object pendingValue = null;

    private static int scrollCallbackId = 1;

    public Function dataTable2 = new RecyclerSegDataFunction();
    private LuaTable clickHandler;
    private Hashtable indexMap = new Hashtable<>();
    public MotionEventListener dragHandler;

    private void updateChildrenRecursively(WidgetContainer hierarchy, WidgetContainer parent) {
        if (hierarchy == null) {
            return;
        }
        ArrayList<LuaWidget> sChildrenTrees = hierarchy.children;
        int l = hierarchy.children.size();
        for (int i = 0; i < l; i++) {
            LuaWidget Child = sChildrenTrees.get(i);
            if (Child instanceof WidgetContainer) {
                updateChildrenRecursively((WidgetContainer)Child, parent);
            } else if ((Object) Child instanceof SectionWidget) {
                updateChildrenRecursively(((SectionWidget)(Object)Child).rows, parent);
            }
            // Called after recursing, so a child's descendants are handled before the child
            // itself; SectionWidget children are walked through their rows.
            Child.Ҁ0480Ҁ048004800480ҀҀ(cellLayout, parent);
        }
    }

    private void fillRowInfo(SegmentRowHolders.ItemHolder msg, LuaTable row_data) {
        int rowIndex = msg.getAdapterPosition();
        // -1 means the holder has no adapter position, so there is no row to fill.
        if (rowIndex == -1) {
            return;
        }
        RowState rowState = sectionedList.getCell(rowIndex);
        RowHolder config = rowState.listener;
        if (config == null) {
            return;
        }
        if (config.view == null) {
            config.view = ((ItemWidget)(Object)row_data).getView();
        }
        // Tag and label are copied into the row config only once, while still null.
        if (config.tag == null) {
            config.tag = this.tagValue != null ? ((String)this.tagValue) : null;
        }
        if (config.label == null) {
            config.label = this.labelValue != null ? ((String)this.labelValue) : null;
        }
        row_data.setTable(ItemWidget.KEY_DATA, config.tag);
        // For lazyLoad rows, KEY_DATA is overwritten with the label in place of the tag.
        if (rowState.lazyLoad) {
            row_data.setTable(ItemWidget.KEY_DATA, config.label);
        }
    }

    private LuaTable getScrollInfo() {
        if (this.ИИИ0418ИИИ == ИИ0418ИИИИ || this.recyclerView == null || this.layoutManager == null) {
            return null;
        }
        LuaTable widgetData = null;
        final int startpos = ((LinearLayoutManager)this.layoutManager).findFirstVisibleItemPosition();
        if (startpos == -1) {
            return null;
        }
        View recycler_view = ((LinearLayoutManager)this.layoutManager).getChildAt(0);

        int st_offset;
        if (startpos > 0) {
            // For a first visible row past the top, the offset adds computeRowOffset(startpos) to
            // how far that row's view is scrolled above the list; e.g. a value of 300 and a child
            // top of -40 give y = 340.
            st_offset = this.computeRowOffset(startpos) + Math.abs(recycler_view.getTop());
        } else {
            st_offset = Math.abs(recycler_view.getTop());
        }

        widgetData = new LuaTable(2, 0);
        widgetData.setTable("x", CommonUtil.Ч0427ЧЧ04270427Ч0427(0));
        widgetData.setTable("y", CommonUtil.Ч0427ЧЧ04270427Ч0427(st_offset));
        widgetData.setTable("rowPosition", this.getRowsTable());

        return widgetData;
    }

    private void restoreScrollPosition(LuaTable widgetData) {
        if (this.ИИИ0418ИИИ == ИИ0418ИИИИ || this.recyclerView == null) {
            return;
        }
        int offset = (int)KonyFlexLayout$u3d3u3d3u3d5u3d5u3d5u3d3u3d3.Р0420Р04200420РРР(
                KonyFlexLayout$u3d3u3d3u3d5u3d5u3d5u3d3u3d3.Р0420042004200420РРР(widgetData.getTable("y")),
                268435456L, this.recyclerView.getMeasuredHeight());

        final int[] rowInfo = this.findRowAtOffset(offset);
        if (rowInfo == null || rowInfo.length < 2) {
            return;
        }

        // With rowInfo[1] = 300 and offset = 340 this is -40, so the row is placed 40 px above the
        // list's top edge and the same pixel position comes back.
        final int y_Offset = rowInfo[1] - offset;

        class ScrollToOffsetRunnable implements Runnable {
            @Override
            public void run() {
                if (ListWidget.getScrollMode(ListWidget.this) == LuaWidget.И04180418ИИИИ) {
                    ((LinearLayoutManager)ListWidget.getLayoutManager(ListWidget.this)).scrollToPositionWithOffset(rowInfo[0], y_Offset);
                }
            }
        }
        // Posted so the scroll happens on a later pass of the view's message queue; the condition
        // inside run() is checked again then, as it may have changed after posting.
        recyclerView.post(new ScrollToOffsetRunnable());
    }

    private void onPrevScrollSaved(int args) {
        // Only the matching callback id restores; LuaNil.nil means no position was saved.
        if (args == ListWidget.scrollCallbackId) {
            Object table = super.getTable(ListWidget.PREV_SCROLL_POSITION_KEY);
            if (table != LuaNil.nil) {
                this.restoreScrollPosition((LuaTable)table);
            }
        }
    }

    private void applyScrollAnimator() {
        if (this.ИИИ0418ИИИ == ИИ0418ИИИИ) {
            return;
        }
        // The animator is built once and attached to recyclerView; later calls reuse it.
        if ((KonyMain.mSDKVersion >= 14) && (rowAnimator == null)) {
            this.rowAnimator = new RowDataHolder(this, this.recyclerView, this.sectionedList);
            this.recyclerView.setItemAnimator(this.rowAnimator);
        }
        rowAnimator.applyAnimation(this.pendingValue);
    }

    private void updateScrollAnimator(SegmentRowHolders.ItemHolder msg, RowState args) {
        // Applies the animator when a value is pending, when both arguments are null, when a
        // segment row has section or header tables, or when a holder is given while luaState is
        // set.
        if ((this.pendingValue != null) || (msg == null && args == null)
                || (args != null && msg != null && msg.owner instanceof SegmentWidget
                        && (args.sectionsTable != null || args.headersTable != null))
                || (msg != null && this.sectionedList.luaState != null)) {
            applyScrollAnimator();
        }
    }

    @Override
    public void ѮѮ046E046E046E046EѮѮ()
    {
        super.ѮѮ046E046E046E046EѮѮ();

        if (this.ИИИ0418ИИИ == И04180418ИИИИ)
        {

            if(layoutManager!= null) {

                // The first visible position is taken before refreshAdapter so the list can be
                // scrolled back to it after the refresh.
                final int startpos = ((LinearLayoutManager)this.layoutManager).findFirstVisibleItemPosition();
                refreshAdapter();
                ((LinearLayoutManager) this.layoutManager).scrollToPositionWithOffset(startpos, config2.getScrollOffset());

            }
        }
    }

    public void notifyRowSelected(int noti1, int noti2, boolean b) {
        if(KonyMain.DEBUG && AutomationHelper.getMode() == AutomationHelper.Mode.MODE_RECORD)
        {
            HashMap automapping = new HashMap<>();
            automapping.put("widgetType", "segmentedui");
            automapping.put("ActionType", "click");
            LuaTable automationParams = new LuaTable();
            Hashtable table = new Hashtable<>();
            table.put("sectionIndex", (double) noti1);
            table.put("rowIndex", (double) noti2);
            automationParams.map = table;
            KonyApplication.getKonyAutomationVM().ц0446ц0446ццц0446(automapping, this, automationParams);
        }
        int sectData = noti1;
        int rowData = noti2;
        // Map the shown section/row indices back to the original ones
        if(clickHandler != null) {
            // Key and stored value both have the form "section row" with one space, e.g. section 1
            // row 3 gives "1 3"; the value must split into two integers.
            String keyIndex = sectData + " " + rowData;

            String mapVal = (String) indexMap.get(keyIndex);
            String[] indexArr = mapVal.split(" ");

            sectData = Integer.parseInt(indexArr[0]);
            rowData = Integer.parseInt(indexArr[1]);
        }
        // what = 1 with dataTable2 as obj; key0 to key3 carry the widget, the section and row
        // indices after mapping, and the flag b.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = this.dataTable2;
        Bundle bundle = new Bundle(4);
        bundle.putSerializable("key0", this);
        bundle.putSerializable("key1", sectData);
        bundle.putSerializable("key2", rowData);
        bundle.putSerializable("key3", b);
        bundle.putSerializable("DropMultipleTaps", true);
        msg.setData(bundle);
        KonyMain.getLuaHandler().sendMessage(msg);
    }

    @Override
    public void Ѡ0460ѠѠѠѠѠ0460() {
        this.attachTouchListener();
        this.attachMotionListener();
    }

    private void attachTouchListener() {
        // Attaches only once; a second call keeps the existing listener.
        if (this.И04180418И0418ИИ != null) {
            return;
        }

        this.И04180418И0418ИИ = new TouchListener();
        this.getWidget().setOnTouchListener(И04180418И0418ИИ);
    }

    private void attachMotionListener() {
        // Attaches only once, like attachTouchListener.
        if (this.dragHandler != null) {
            return;
        }

        this.dragHandler = new MotionListener();
        this.recyclerView.setRaiseMotionEventListener(dragHandler);
    }

    @Override
    public void cleanup() {

        // A second call returns at once, because the last step of cleanup sets this state.
        if (this.ИИИ0418ИИИ == ИИ0418ИИИИ) {
            return;
        }

        // Scroll info is read after the rows are cleared but before super.cleanup() and before
        // recyclerView is nulled, since getScrollInfo needs recyclerView and layoutManager.
        this.clearRows();

        LuaTable table = this.getScrollInfo();

        if (table != null) {
            // Saved under PREV_SCROLL_POSITION_KEY, where onPrevScrollSaved reads it back to
            // restore the position.
            super.setTable(ListWidget.PREV_SCROLL_POSITION_KEY, table);
        }

        super.cleanup();

        if (this.recyclerView != null) {
            this.recyclerView.cleanup();
            this.dragHandler = null;
            this.recyclerView = null;
            this.rowAnimator = null;
            this.dragListener = null;
            this.itemTouchHelper = null;
        }

        if (this.headerRows != null) {
            for (RowState rowState : this.headerRows) {
                if (rowState.adapter != null) {
                    rowState.adapter.cleanup();
                }
            }
            this.headerRows.clear();
            this.headerRows = null;
        }

        if (this.footerRows != null) {
            for (RowState footerRow : this.footerRows) {
                if (footerRow.adapter != null) {
                    footerRow.adapter.cleanup();
                }
            }
            this.footerRows.clear();
            this.footerRows = null;
        }
        this.clearSegments();
        // Must stay last: the state set here makes cleanup, getScrollInfo, restoreScrollPosition
        // and applyScrollAnimator return early from now on.
        this.ИИИ0418ИИИ = ИИ0418ИИИИ;
    }

    @Override
    public String toString() {
        return "SegmentedUI2: " + super.getTable(іііі0456іі);
    }

    private void setSegmentState(int secIndex, int rowIndex, LuaTable table, int mode) {
        SegmentRowHolders.ItemHolder config2 = this.findRowHolder(secIndex, rowIndex);
        if (config2 == null) {
            return;
        }
        // Mode 0 stores header data, 1 row data and 2 footer data; any other mode changes nothing.
        if (mode == 0) {
            config2.sectionType = 0;
            config2.headerData = table;
        } else if (mode == 1) {
            config2.sectionType = 1;
            config2.rowData = table;
        } else if (mode == 2) {
            config2.sectionType = 2;
            config2.footerData = table;
        }
    }

    public boolean isScrollEnabled() {
        return this.isScreenLevelWidget;
    }

    public boolean hasCustomHeight() {
        if (this.р0440рр0440рр != -1f) {
            return true;
        }
        return false;
    }

    public void updateHeight() {
        if (this.ѹѹ04790479ѹ047904790479()) {
            return;
        }
        // Case 1 takes a percentage of the parent height if known, else of the display height,
        // e.g. 50 of 1200 gives 600; case 2 uses the display width; other values leave the height
        // unchanged.
        switch (this.рррр0440рр) {
            case 1: {
                if (this.р0440рр0440рр >= 0f) {
                    int parentImplHeight = 0;
                    if (this.рр0440р0440рр != -1) {
                        parentImplHeight = (int)(рр0440р0440рр * р0440рр0440рр / 100f);
                    } else {
                        parentImplHeight = (int)(KonyMain.getActContext().getDisplayHeight() * р0440рр0440рр / 100f);
                    }
                    this.recyclerView.setHeight(parentImplHeight);
                } else if ((this.р0440рр0440рр < 0f) && (this.isScrollEnabled()) && (!this.hasCustomHeight()))
                {
                    // -1 is used only when scrolling is enabled and no custom height is set;
                    // otherwise -2.
                    this.recyclerView.setHeight(-1);
                } else {
                    this.recyclerView.setHeight(-2);
                }
                break;
            }
            case 2: {
                if (this.р0440рр0440рр >= 0f) {
                    int ScreenHeight = (int) (KonyMain.getActContext().getDisplayWidth() * р0440рр0440рр / 100f);
                    this.recyclerView.setHeight(ScreenHeight);

                } else if ((this.р0440рр0440рр < 0f) && (this.isScrollEnabled()))
                {
                    this.recyclerView.setHeight(-1);
                } else {
                    this.recyclerView.setHeight(-2);
                }
                break;
            }
        }
    }

    private class TouchListener implements View.OnTouchListener {

        public TouchListener() {}

        public boolean onTouch(View v, MotionEvent event) {
            ListWidget.this.ШШ0428Ш0428ШШ0428(event);
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false;

        }
    }

    private class MotionListener implements MotionEventListener {

        public MotionListener() {}

        @Override
        public void onMotionEvent(MotionEvent event) {
            ListWidget.this.ШШ0428Ш0428ШШ0428(event);
        }
    }

}
