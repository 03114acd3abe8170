/*
 * Wraps CoverFlow2 as a segment widget that keeps row skins, a selected item index and one
 * LinearLayout.LayoutParams object chosen in the constructor. setMargins and setHeight change that
 * object, and applyLayout installs it on the view once. Selection comes from item clicks, from a
 * row view's tag, or from a section/row pair turned into a flat index by the SectionIndexer, and
 * onAttachedToWindow re-applies it while retainSelection holds. Intercepted touch events go to an
 * optional MotionEventListener before the parent handles them.
 */
package com.solvavo.api.ui.segui2;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.CoverFlow2;

import java.util.LinkedHashMap;

import app.segment.SegUIContextMenu;
import app.segment.RowWidget;
import app.segment.RowClickHandler;
import app.segment.RowMetrics;
import app.segment.SectionIndexer;
import app.segment.SegUIMeasurable;
import app.segment.WidgetProperties;
import app.segment.BlurAware;
import app.segment.Skin;
import app.segment.ContextMenuItem;
import app.segment.MotionEventListener;

/***
 * Wrapper control that extends Kony Cover Flow,overrides layout parameters and adds a
 * few functions to set skins.
 ***/

public class KonySegUICoverFlow extends CoverFlow2 implements BlurAware, SegUIMeasurable,
																RowWidget, SegUIContextMenu  {
	
	/** Tag for logging messages */
	public static final String TAG = "KonySegUICoverFlow";

	/*-----------------------------------------------------*/
	/** Skins related tags */
	private RowClickHandler rowOnClickHandler;
	/**
	 * Skins are only stored and handed back through getters; both setRowPressedSkin and
	 * setOnPressedSkin write mOnPressedSkin, so the later call wins.
	 */
	private Skin mRowSkin;
	private Skin mRowFocusSkin;
	private Skin mRowAlternateSkin;
	private Skin mOnPressedSkin;

	/**
	 * INVALID_POSITION means nothing is selected; onAttachedToWindow restores a selection only
	 * when this value is greater than it.
	 */
	private int selectedIndex=INVALID_POSITION;
	public int mFrameHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
	public int mFrameWidth = LinearLayout.LayoutParams.WRAP_CONTENT;

	/**
	 * Sized for exactly four values, so setPadding with a longer array throws
	 * ArrayIndexOutOfBoundsException partway through copying.
	 */
	private int[] padding=new int[4];
	/**
	 * Set by the first applyLayout so later calls do not install the params again.
	 */
	private boolean layoutApplied=false;
	private LinearLayout.LayoutParams layoutParams;
	
	/** Selected states for different touch states */
	public static final int[] SELECTED_STATE = new int[] { android.R.attr.state_selected };
	public static final int[] ENABLED_STATE = new int[] { android.R.attr.state_enabled };
	public static final int[] PRESSED_STATE = new int[] {android.R.attr.state_pressed};
	public static final int[] FOCUSED_STATE = new int[] {android.R.attr.state_focused};
	private boolean retainSelection=true;
	/**
	 * Stays null until setSegUI2DataUtililty is called; while null, setFocusedIndex cannot map a
	 * section and row and clears the selection instead.
	 */
	private SectionIndexer mDataUtility;

	/**
	 * fullHeight selects a layout that fills the parent in both directions; otherwise the height is
	 * fixed at Skin.toPixels(160) and the width fills the parent.
	 */
	public KonySegUICoverFlow(Context context, boolean fullHeight) {		
		super(context);
		
		if(fullHeight){


			layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			

		}else{
			
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Skin.toPixels(160));
			
		}

	}

	public View getViewObject() {
		return this;
	}

	public View getView() {
		return this;
	}
	
	public void setSegUIAdapter(BaseAdapter adapter){
		super.setAdapter(adapter);
	}

	
	public void applyLayout() {
		// Any change made to layoutParams after the first call is not pushed here again; setHeight
		// is the path that re-applies them.
		if(layoutApplied){
			return;
		}
		setLayoutParams(layoutParams);
		layoutApplied=true;
	
	}

	@Override
	public void cleanup() {
		// Once the listener is cleared, onInterceptTouchEvent stops forwarding events and only
		// runs the parent's handling.
		mMotionEventListener = null;
		this.clearDisappearingChildren();
		
	}
	
	/**
	 * hides/shows the widget
	 * 
	 * @param isVisible
	 */
	public void setVisibility(boolean isVisible) {
		// False maps to GONE rather than INVISIBLE, so the hidden widget gives up its space in the
		// layout.
		setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	public void setWidgetVisibility(int visibility) {
		setVisibility(visibility);
	}
	
	public void setFocus() {
		
	}
	
	public void setMargins(int[] margins) {
		// Needs at least four entries in left, top, right, bottom order, or the index reads below
		// throw; the loop only logs each value.
		for(int i=0;i<margins.length;i++)
			KonyApplication.getKonyLoggerInstance().log(0, TAG, "PageView margin = "+margins[i]);
		// These lines only change fields on the shared params object and do not request a new
		// layout themselves.
		layoutParams.leftMargin = margins[0];
		layoutParams.topMargin = margins[1];
		layoutParams.rightMargin = margins[2];
		layoutParams.bottomMargin = margins[3];
	}
	
	public void setPadding(int[] padding) {
		for(int i = 0; i < padding.length; i++)
			this.padding[i] = padding[i];
	}
	
	public void setHeight(int height) {
		// The new height is stored right away, but the params are applied in a posted Runnable
		// that runs on the view's message queue; margins set earlier are applied at the same time.
		layoutParams.height = height;
		post(new Runnable(){
			public void run() {
				setLayoutParams(layoutParams);
			}
		});		
		
	}
	
	/**
	 * returns row's skin.
	 * 
	 * @return mRowSkin
	 */
	public Skin getRowSkin() {
		
		return mRowSkin;
	}

	/**
	 * returns row's skin when in focus.
	 * 
	 * @return mRowFocusSkin
	 */
	public Skin getRowFocusSkin() {
		
		return mRowFocusSkin;
	}
	
	public Skin getAlternateSkin() {
		
		return mRowAlternateSkin;
	}
	
	public void setSectionHeaderSkin(Skin skin) {
		
	}

	public Skin getSectionHeaderSkin() {
		return null;
	}

	public void setSeperator(int thickness, int color) {
		
	}
	/** 
	 * sets on pressed skin
	 * 
	 * @param onPressedskin
	 */
	public void setOnPressedSkin(Skin onPressedskin) {
		mOnPressedSkin = onPressedskin;
	}
	
	/** 
	 * returns on pressed skin
	 */
	public Skin getOnPressedSkin() {
		return mOnPressedSkin;
	}
	
    /**
     * The view's tag must be a RowMetrics, or the cast throws; its position field is kept as the
     * selected index.
     */
    public void setAsSelectedRow(View currentView) {
    	selectedIndex =((RowMetrics) currentView.getTag()).position;
    }
	
	public void refreshLayout() {
		
	}
	
	public void setSpacing( int spacing) {
		// Treats spacing as density-independent units and rounds to pixels: spacing 3 at density
		// 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
		spacing = (int) (spacing * getContext().getResources().getDisplayMetrics().density + 0.5f);
		setChildSpacing(spacing);
		
	}
	
	public void setSegUI2DataUtililty(SectionIndexer dataUtilInstance) {
		this.mDataUtility = dataUtilInstance;
		
	}
	
	public void retainSelectionState(boolean isRetain) {
		retainSelection = isRetain;		 
	 }
	/**
	 * Restores the selected item when the widget is attached to the window.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Index 0 and above is restored; the default INVALID_POSITION or a selection cleared by
		// setFocusedIndex is skipped.
		if(retainSelection && selectedIndex > INVALID_POSITION){
		this.setSelForFocusedIndex(selectedIndex);
		}
	}
	
	public void setSelForFocusedIndex(int index) {
		// Takes focus in touch mode first, then selects with false as the second argument, whereas
		// setFocusedIndex passes true.
		requestFocusFromTouch();
		setSelection(index, false);
		
   }

	public void setRowOnClickHandler(RowClickHandler rowOnClickHandler) {
		this.rowOnClickHandler = rowOnClickHandler;		
	}

	public void onAdapterItemClicked(int sectionIndex, int rowIndex, int itemIndex, boolean selState) {
		// The index is recorded before the handler runs, so the selection is kept even when no
		// handler is set; the handler receives the section and row but not itemIndex.
		selectedIndex = itemIndex;
		if(rowOnClickHandler != null){
			rowOnClickHandler.onRowClick(sectionIndex, rowIndex, selState);
		}
		
	}
	
	public void setWidgetSkin(Skin skin) {
		// A null skin removes the background entirely rather than leaving the previous one.
		if (null != skin){
			setBackgroundDrawable(skin.getBackground());
		} else{
			setBackgroundDrawable(null);
		}
		
	}
	
	/**
	 * Returns the index of the selected item
	 */
	public int getSelectedItemIndex() {
		return selectedIndex;
	}
	
	public void setRowSkin(Skin rowSkin) {
		mRowSkin = rowSkin;
		
	}

	public void setRowFocusSkin(Skin rowFocusSkin) {
		mRowFocusSkin = rowFocusSkin;
		
	}

	public void setAlternateRowSkin(Skin alternateRowSkin) {

		mRowAlternateSkin = alternateRowSkin;
	
		
	}

	public void setRowPressedSkin(Skin rowPressedSkin) {
		
		mOnPressedSkin = rowPressedSkin;
	}

	public void applySkin() {
		
		
	}

	public void setFocusedIndex(int sectionIndex, int rowIndex) {
		if(mDataUtility == null) {
			this.selectedIndex = INVALID_POSITION;
			return;
		}
		// Converts the section and row into one position in the flat item list, then selects that
		// position; the result is not checked against INVALID_POSITION.
		this.selectedIndex = mDataUtility.getFlatIndex(sectionIndex, rowIndex);
		this.setSelection(this.selectedIndex, true);
   }

	public void setMode(int mode) {
		
		
	}

	public int getMode() {
		return 0;
	}

	public void setCheckedImage(String checkedImage) {
		
		
	}

	public void setUncheckedImage(String uncheckedImage) {
		
		
	}

	public void setSelectedRowIndices(LinkedHashMap<Integer, Object> selectedRowIndices) {
		
	}

	public void unselectAllRows() {
		 
		
	}

	public void handleOrientationChange() {
		
		
	}

	public void setSegUIContextMenuItemClickListener(SegUIContextMenu.OnContextMenuItemClickListener listener) {
		 
	}

	public void addContextMenuItem(ContextMenuItem actionItem) {
		
		
	}

	public void clearContextMenuItems() {
		
		
	}

	public void setSelectedRowIndex(int sectionIndex, int rowIndex) {
		setFocusedIndex(sectionIndex,rowIndex);
		
	}

	public void widgetInRowDataChange(View view) {
		
		
	}

	public int getSegmentHeight() {
		// Returns 0 until the view has gone through a measure pass.
		return getMeasuredHeight();
	}

	public long getPreferredWidth() {
		// Preferred sizes come from shared widget properties, not from this instance's
		// layoutParams.
		return WidgetProperties.getLongProperty("SegUIWidth");
	}

	public long getPreferredHeight() {
		return WidgetProperties.getLongProperty("SegUIHeight");
	}
	
	public MotionEventListener mMotionEventListener;

	@Override
	public void setRaiseMotionEventListener(MotionEventListener touchListener) {
		mMotionEventListener = touchListener;
		
	}
	
	/**
	 * Intercepts the touch events and passes them to the motion event listener
	 */
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(mMotionEventListener != null) {
			// Every intercepted event reaches the listener, but only the parent's result is
			// returned, so the listener cannot claim a gesture.
			mMotionEventListener.onMotionEvent(event);
		}
		
		return super.onInterceptTouchEvent(event);
		
	}
	public String getKonyWidgetType() {
		return TAG;
	}
	
	public static LinearLayout.LayoutParams getFlowLayoutParams(KonySegUICoverFlow instance) {
		// Returns the instance's own params object, so changes a caller makes to it are the same
		// ones setMargins, setHeight and applyLayout work with.
		return instance.layoutParams;
	}
}
