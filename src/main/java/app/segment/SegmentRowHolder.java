/*
 * Serves as the base for row holders that wrap a RecyclerView view holder. The content, footer and
 * header subtypes stay abstract and pass the holder up unchanged. Concrete subclasses supply the
 * binding and recycling.
 */
package app.segment;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SegmentRowHolder {
    public Object rowData = null;
    public RecyclerBaseAdapter.ItemHolder holder;

    public static abstract class ContentRowHolder extends SegmentRowHolder {
        public ContentRowHolder(RecyclerView.ViewHolder viewHolder) {
            super(viewHolder);
        }
    }

    public static abstract class FooterRowHolder extends SegmentRowHolder {
        public FooterRowHolder(RecyclerView.ViewHolder viewHolder) {
            super(viewHolder);
        }
    }

    public static abstract class HeaderRowHolder extends SegmentRowHolder {
        public HeaderRowHolder(RecyclerView.ViewHolder viewHolder) {
            super(viewHolder);
        }
    }

    public abstract void bindRow(RowData dataWrapper);

    public abstract void recycleRow();

    /**
     * The cast throws ClassCastException unless the holder is a RecyclerBaseAdapter.ItemHolder; a
     * null holder is stored as null.
     */
    public SegmentRowHolder(RecyclerView.ViewHolder viewHolder) {
        this.holder = (RecyclerBaseAdapter.ItemHolder) viewHolder;
    }
}
