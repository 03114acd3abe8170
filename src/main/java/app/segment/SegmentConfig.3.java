package app.segment;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Hashtable;

public class SegmentConfig extends LuaWidget
        implements KonyRecyclerView.KonyRecyclerView$u3b5u3b5u3b5u3d3u3b5u3b5u3b5, RowDataListener {

    public class RowMoveHandler implements ItemMoveListener {
        /**
         * A value of -1 means no drag is in progress or no position is recorded.
         */
        private int activePosition = -1;
        private int startPosition = -1;
        private int dropPosition = -1;
        private int[] sourceIndices = null;
        private int[] targetIndices = null;

        @Override
        public boolean canMoveItem(int position) {
            // only rows can be moved; section headers have no row index
            int[] indices = getRowAdapter(SegmentConfig.this).getSectionAndRow(position);
            if (indices != null && indices[1] != -1) {
                return true;
            }
            return false;
        }

        @Override
        public int getActivePosition() {
            return activePosition;
        }

        @Override
        public void setMoveState(int activePosition, int startPosition, int dropPosition) {
            this.activePosition = activePosition;
            this.startPosition = startPosition;
            this.dropPosition = dropPosition;
        }

        @Override
        public void onMoveEvent(int action, int from, int to) {
            // Action 0 starts a drag, 1 moves a row one step, 2 drops it; any other action is
            // ignored.
            switch (action) {
                case 0:
                    // drag started: remember where the row came from
                    sourceIndices = getRowAdapter(SegmentConfig.this).getSectionAndRow(from);
                    break;
                case 1:
                    getAdapter(SegmentConfig.this).moveItem(from, to);
                    break;
                case 2:
                    // drop finished: report source and target indices to the Lua callback
                    activePosition = -1;
                    // The drop target comes from the dropPosition stored by setMoveState, not from
                    // the last move's "to" argument; activePosition is reset first so no row stays
                    // marked as active.
                    targetIndices = getRowAdapter(SegmentConfig.this).getSectionAndRow(dropPosition);
                    // If either lookup fails, nothing is posted and the adapter's target section
                    // and row keep their previous values.
                    if (sourceIndices != null && targetIndices != null) {
                        getRowAdapter(SegmentConfig.this).targetSection = targetIndices[0];
                        getRowAdapter(SegmentConfig.this).targetRow = targetIndices[1];
                        // Target indices are stored on the adapter even when no Lua callback is
                        // set; only the notification is skipped.
                        if (getRowMovedCallback(SegmentConfig.this) == null) {
                            return;
                        }
                        LuaTable sourceTable = new LuaTable(2, 0);
                        sourceTable.setTable(getSectionIndexKey(), CommonUtil.ЧЧЧЧ0427ЧЧ0427(sourceIndices[0]));
                        // A row index of -1 means the position is a section header, so the table
                        // then carries only the section index.
                        if (sourceIndices[1] != -1) {
                            sourceTable.setTable(getRowIndexKey(), CommonUtil.ЧЧЧЧ0427ЧЧ0427(sourceIndices[1]));
                        }
                        LuaTable targetTable = new LuaTable(2, 0);
                        targetTable.setTable(getSectionIndexKey(), CommonUtil.ЧЧЧЧ0427ЧЧ0427(targetIndices[0]));
                        if (targetIndices[1] != -1) {
                            targetTable.setTable(getRowIndexKey(), CommonUtil.ЧЧЧЧ0427ЧЧ0427(targetIndices[1]));
                        }
                        // The callback runs on the Lua handler's thread, not inline. Message 1
                        // carries the widget, source and target tables under key0, key1 and key2,
                        // and the receiver reads them by those keys.
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = (Function) getRowMovedCallback(SegmentConfig.this);
                        Bundle bundle = new Bundle(3);
                        bundle.putSerializable("key0", SegmentConfig.this);
                        bundle.putSerializable("key1", sourceTable);
                        bundle.putSerializable("key2", targetTable);
                        message.setData(bundle);
                        KonyMain.getActContext();
                        KonyMain.getLuaHandler().sendMessage(message);
                        break;
                    }
                    return;
                default:
                    break;
            }
        }
    }

    public class SegmentAdapter extends RecyclerBaseAdapter {
        public SegmentAdapter(SectionedList sectionedList, LuaWidget widget) {
            super(sectionedList, widget);
        }

        @Override
        public RecyclerBaseAdapter.ItemHolder onCreateViewHolder(ViewGroup group, int viewType) {
            return super.onCreateViewHolder(group, viewType);
        }

        private void clearHolder(RecyclerBaseAdapter.ItemHolder holder) {
            if (holder != null && holder.cloneBox != null && holder.cloneBox.ѿ047F047Fѿѿ047Fѿѿ()) {
                holder.cloneBox.ѿ047F047F047Fѿѿѿѿ(true);
            }

            holder.footerTable = null;
            holder.rowTable = null;
            holder.sectionTable = null;
            holder.pendingView = null;
            // Type -1 marks the holder as unbound, so the next bind must assign its type again.
            holder.itemType = -1;
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerBaseAdapter.ItemHolder holder) {
            super.onViewDetachedFromWindow(holder);
            this.clearHolder(holder);
            if (KonyMain.getActContext() != null) {
                // The input method manager is fetched once, on first detach, and then reused.
                if (getInputMethodManager(SegmentConfig.this) == null) {
                    setInputMethodManager(SegmentConfig.this, (InputMethodManager) KonyMain.getActContext().getSystemService("input_method"));
                }

                // The keyboard is hidden only when the detached row holds focus, so an edit field
                // scrolled out of view does not leave the keyboard open.
                if (getInputMethodManager(SegmentConfig.this).isActive() && holder.itemView.findFocus() != null) {
                    getInputMethodManager(SegmentConfig.this).hideSoftInputFromWindow(FormViewProvider.getInstance().getCurrentFormView().getWindowToken(), 0);
                }
            }

        }

        @Override
        public void onViewRecycled(RecyclerBaseAdapter.ItemHolder holder) {
            super.onViewRecycled(holder);
            this.clearHolder(holder);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerBaseAdapter.ItemHolder holder) {
            super.onViewAttachedToWindow(holder);
            setupRowBinding(SegmentConfig.this, holder, null);
            if (getRecyclerView(SegmentConfig.this).getScrollState() != 0 && getRowModel(SegmentConfig.this) != null && holder.cloneBox != null && !holder.cloneBox.ѿ047F047Fѿѿ047Fѿѿ()) {
                KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(0, "LuaRecyclerSegUI", "Animating in onViewAttachedToWindow is:holder clonebox is :" + holder.itemView);
                getRowModel(SegmentConfig.this).animateOnAttach(getRowAdapter(SegmentConfig.this).luaState, getRowAdapter(SegmentConfig.this).luaCache, holder, null);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerBaseAdapter.ItemHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            if (holder.itemView instanceof KonyFlexLayout) {
                ((KonyFlexLayout) holder.itemView).setAsTemplate(true);
                // While the adapter is locked, the template keeps its previous parent height.
                if (!getRowAdapter(SegmentConfig.this).locked) {
                    ((KonyFlexLayout) holder.itemView).setParentHeight(getRecyclerView(SegmentConfig.this).getMeasuredHeight());
                }
            }

            RowState rowState = getRowAdapter(SegmentConfig.this).getCell(position);
            // An old position of -1 means the holder is not being moved. Its type then follows the
            // cell: index 0 is a section header (type 0), anything else a footer (type 2).
            if (holder.getOldPosition() == -1) {
                if (rowState.currentIndex == 0) {
                    holder.sectionTable = rowState.sectionsTable;
                    holder.itemType = 0;
                } else {
                    holder.footerTable = rowState.footersTable;
                    holder.itemType = 2;
                }
            }

            // Rebinding and bind animation happen here only while the list is scrolling, and
            // animation also requires no row tag to be set.
            if (getRecyclerView(SegmentConfig.this).getScrollState() != 0) {
                setupRowBinding(SegmentConfig.this, holder, rowState);
                if (getRowModel(SegmentConfig.this) != null && holder.cloneBox != null && getRowTag(SegmentConfig.this) == null) {
                    getRowModel(SegmentConfig.this).animateOnBind(getRowAdapter(SegmentConfig.this).luaState, getRowAdapter(SegmentConfig.this).luaCache, holder, null);
                }

            }
        }

        @Override
        public void applyRowProperties(RecyclerBaseAdapter.ItemHolder holder, Hashtable properties, WidgetContainer container) {
            SegmentConfig.this.bindRows(holder, properties, container);
        }

        @Override
        public void onRangeChanged(int start, int end, boolean flag) {
            SegmentConfig.this.notifyRowSelected(start, end, flag);
        }

        @Override
        public View getHeaderView(RowState rowState) {
            return SegmentConfig.this.createRowView(rowState);
        }

        @Override
        public View getRefreshHeaderView(RowState rowState) {
            View header = getRecyclerView(SegmentConfig.this).getPullToRefreshHeader();
            return header != null ? header : null;
        }

        @Override
        public View getRefreshFooterView(RowState rowState) {
            View footer = getRecyclerView(SegmentConfig.this).getPushToRefreshFooter();
            return footer != null ? footer : null;
        }

        @Override
        public String getStringProperty(Object value, String key) {
            // Lua nil is passed on as Java null.
            LuaTable table = value == null || value == LuaNil.nil ? null : (LuaTable) value;
            return resolveRowString(SegmentConfig.this, table, key);
        }
    }

    public class ParentLinkCleaner implements ContainerReleaseListener {
        public void unlinkFromParent(WidgetContainer container) {
            // walk up to the outermost container
            WidgetContainer root;
            // The container must be non-null. Only the outermost container's parentWidget is
            // cleared; containers in between keep theirs.
            for (root = container; root.getParent() instanceof WidgetContainer; root = (WidgetContainer) root.getParent()) {
                ;
            }

            root.parentWidget = null;
        }
    }
}
