/*
 * Contract for the view behind a segmented list. It covers skins for the widget, rows, focused,
 * pressed and alternate rows and section headers; layout, margins and sizing; row click and motion
 * listeners; and selection, tracked per mode and by section and row index.
 */
package app.segment;

import android.view.View;

import java.util.LinkedHashMap;

public interface RowWidget
{
    /**
     * Selection modes passed to setMode and returned by getMode: no selection, a single row, or
     * several rows.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;

    public static final Boolean TRUE_VALUE = true;
    public static final Boolean FALSE_VALUE = false;

    public void setWidgetSkin(Skin skin);

    public void setRowSkin(Skin skin);

    public void setRowFocusSkin(Skin skin);

    public void setAlternateRowSkin(Skin skin);

    public void setSectionHeaderSkin(Skin skin);

    public void setRowPressedSkin(Skin skin);

    public void setRowOnClickHandler(RowClickHandler rowClickHandler);

    public void setVisibility(boolean isVisible);

    public void setWidgetVisibility(int visibility);

    public void setFocusedIndex(int index, int offset);

    public void setMargins(int[] margins);

    public void setPadding(int[] padding);

    public void setHeight(int height);

    public View getViewObject();

    public void applyLayout();

    public void cleanup();

    public void applySkin();

    public void setFocus();

    public void setMode(int mode);

    public void setCheckedImage(String checkedImage);

    public void setUncheckedImage(String uncheckedImage);

    public int getSelectedItemIndex();

    /**
     * A LinkedHashMap keeps the row indices in the order they were inserted.
     */
    public void setSelectedRowIndices(LinkedHashMap<Integer, Object> rowIndices);

    public void unselectAllRows();

    public void setAsSelectedRow(View selectedRowView);

    public void widgetInRowDataChange(View listRowView);

    public void handleOrientationChange();

    public void setSeperator(int start, int end);

    public void retainSelectionState(boolean retainFlag);

    public int getMode();

    public void setSelectedRowIndex(int secIndex, int rowIndex);

    public int getSegmentHeight();

    public void setRaiseMotionEventListener(MotionEventListener motionEventListener);

    public View getView();

}
