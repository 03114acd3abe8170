/*
 * Declares callbacks for row clicks, row actions that carry a cell count, index range changes, and
 * refresh.
 */
package app.segment;

import android.view.View;

public interface SegmentRowListener {

    void onRowClick(View view, int rowCount, RowBackground rowBackground);

    void onRowAction(View view, int rowCount, int cellCount, RowBackground rowBackground);

    void onRangeChanged(int startIndex, int endIndex);

    void onRefresh();
}
