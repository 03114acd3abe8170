/*
 * Shows a segment's rows as swipeable pages in a ViewPager, with an optional strip of clickable
 * indicator images stacked below it. Section and row positions are turned into flat page indices
 * through the SectionIndexer. Page moves made by code set pendingScroll, so the scroll-idle
 * callback can tell them apart from user swipes and skip notifying the page-selection listener.
 * The indicator strip holds as many images as fit across the display width, capped at the page
 * count, and PageChangeListener keeps it in step with activePageIndex. applyLayout attaches the
 * children once, and the static accessors near the end give the inner classes and the pager
 * subclass access to this view's private state.
 */
package com.solvavo.api.ui.segui2;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Kony2DScrollView;
import com.solvavo.api.ui.flex.KonyFlexLayout;

import java.util.Iterator;
import java.util.LinkedHashMap;

import app.segment.TouchGate;
import app.segment.PageIndicatorHost;
import app.segment.RowWidget;
import app.segment.RowClickHandler;
import app.segment.RowMetrics;
import app.segment.SectionIndexer;
import app.segment.SegUIMeasurable;
import app.segment.WidgetProperties;
import app.segment.BlurAware;
import app.segment.Skin;
import app.segment.MotionEventListener;

/**
 * The page view of a segment: a ViewPager of the rows above an optional strip of page indicator
 * dots.
 */
public class KonySegUIPageView extends LinearLayout implements BlurAware,
		SegUIMeasurable,RowWidget,PageIndicatorHost{
	 private Drawable inactiveIndicator;
	 private Drawable activeIndicator;
	 /**
	  * Layout params for this view itself: height is MATCH_PARENT when fullHeight, otherwise
	  * WRAP_CONTENT. setMargins writes into them, and they take effect only when applyLayout or
	  * setHeight installs them.
	  */
	 private LinearLayout.LayoutParams pageParams;
	 /**
	  * Zero height with weight 1, so the pager takes all vertical space left over after the
	  * indicator strip.
	  */
	 private LinearLayout.LayoutParams pagerParams;
	 private Context context;
	 private PageChangeListener pageChangeListener;
	 public ViewPager seguiViewPager;
	 private LinearLayout indicatorLayout;
	 private static String logTag = "KonySegUIPageView";
	 /**
	  * Written only by onPageSelected (through setActivePageIndexOf) and by removeAll;
	  * setActivePageIndex asks the pager to move rather than writing this field.
	  */
	 private int activePageIndex;
	 /**
	  * Caps the indicator count and stays zero until setNoOfPages is called, so before that
	  * calculateIndicatorCount returns at most zero.
	  */
	 private int noOfPages;
	 /**
	  * Number of indicator images currently in the strip, tracked apart from the strip's child
	  * count.
	  */
	 private int indicatorCount;
	 /**
	  * Left and right padding on each indicator image; calculateIndicatorCount counts it twice per
	  * slot.
	  */
	 private static final int indicatorPadding = Skin.toPixels(5);
	 private static final String activeIndicatorImage = "page_indicator_active.png";
	 private static final String inactiveIndicatorImage = "page_indicator_inactive.png";
	 public static final int[] ENABLED_STATE = {android.R.attr.state_enabled};
	 public static final int[] PRESSED_STATE = {android.R.attr.state_pressed};
	 public static final int[] FOCUSED_STATE = {android.R.attr.state_focused};
	 public static final int[] SELECTED_STATE = {android.R.attr.state_selected};
	 private Skin rowSkin;
	 private Skin rowFocusSkin;
	 private Skin alternateRowSkin;
	 private Skin rowPressedSkin;
	 private RowClickHandler rowOnClickHandler;
	 private OnPageSelectionListener pageSelectionListener;
	 private Rect padding;
	 private SectionIndexer dataUtility;
	 private boolean pendingScroll; //flag to indicate any pending scrollby request is initiated by segment itself
	 /**
	  * Mirrored into pageAdapter.selectable by retainSelectionState.
	  */
	 private boolean retainSelection;
	 /**
	  * The page view currently marked selected. setAdapter and retainSelectionState(false) clear
	  * it, and onPageSelected clears it once the selected page is far away.
	  */
	 private View selectedRowView;
	 private PageAdapter pageAdapter;
	 private PageIndicatorClickListener indicatorClickListener;
	 private boolean fullHeight;
	 /**
	  * Set by applyLayout so the pager is added only once; setPageIndicators checks it to attach a
	  * strip created after layout.
	  */
	 private boolean applied;
	 private String  checkedImage;
	 private String  uncheckedImage;
	 /**
	  * Only MODE_SINGLE is acted on, in setSelectedRowIndices.
	  */
	 private int mode;
	 
	 /**
	  * The pager is built here but becomes a child only in applyLayout. fullHeight decides between
	  * MATCH_PARENT and WRAP_CONTENT for this view's height, and the indicator drawables start
	  * from the two default images.
	  */
	 public KonySegUIPageView(Context context, boolean fullHeight) {
			super(context);
			this.context = context;
			setOrientation(LinearLayout.VERTICAL);
			seguiViewPager = new ViewPager(context){
				private int downX;
				private int downY;
				private boolean dragging = false;
				private int touchSlop;
				{
					// Touch slop is the distance a finger must move before the motion counts as a
					// drag.
					touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
				}
				

				// Height of the first page's content, cached by onMeasure. Once nonzero, every
				// later measure forces exactly this height, so the wrap-content pager measures its
				// content only once.
				private int fixedMeasuredHeight;
				// Intercepts horizontal drags early, so child views inside a page do not keep a
				// sideways swipe.
				@Override
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					
					// While TouchGate is blocked, returning true for MOVE keeps the event from the
					// page's children, and onTouchEvent then consumes it as well.
					if (ev.getAction() == MotionEvent.ACTION_MOVE && TouchGate.isBlocked()) {
						// Consume all MOVE events while throttled
						return true;
					}

					boolean result = true;
					try {
						int action = ev.getAction();

						if (action == MotionEvent.ACTION_DOWN ||
							action == MotionEvent.ACTION_MOVE) {
							// Stops ancestors, such as scrolling containers, from taking the
							// gesture away from the pager during down and move.
							getParent().requestDisallowInterceptTouchEvent(true);
						}

						// Let the superclass decide first
						result = super.onInterceptTouchEvent(ev);
						
						if (action == MotionEvent.ACTION_DOWN) {
							dragging = false;
							downX = (int) ev.getX(); 
							downY = (int) ev.getY(); 
						} else if(action == MotionEvent.ACTION_MOVE){
							int x = (int) ev.getX(); 
							int y = (int) ev.getY(); 
							
							if(!dragging){
								int dY = Math.abs(y - downY);
								int dX = Math.abs(x - downX);
								// Example: down at (100,200), move to (130,210) gives dX=30 and
								// dY=10. With a slop of 16, the move is wider than tall and past
								// the slop, so the pager intercepts. After dragging is set, later
								// moves return whatever super decides.
								if(dX > dY && dX > touchSlop){
									dragging = true;
									result = true;  
								} 
							}
						}						
					} 
					catch (Exception e) {
				        // If the exception is thrown before super returns, result stays true and
				        // the event is intercepted.
				        KonyApplication.getKonyLoggerInstance().log(0, getLogTag() , " Exception -- "+e);
					}
					return result;
				}
				
				// Besides normal paging, turns a real user drag into a signal that any pending
				// programmatic scroll is over.
				@Override
				public boolean onTouchEvent(android.view.MotionEvent ev) {
					
					if (ev.getAction() == MotionEvent.ACTION_MOVE && TouchGate.isBlocked()) {
						// Consume all MOVE events while throttled
						return true;
					}

					boolean result = true;
					try {
						result = super.onTouchEvent(ev);
						int action = ev.getAction();
						
						// A MOVE the pager handled is a user drag, so pendingScroll is cleared and
						// the coming idle state will be reported to the selection listener.
						if(result){
							if(action == MotionEvent.ACTION_MOVE){
								//scrollby request is real user action so no further validation required
								if(isPendingScroll(KonySegUIPageView.this))
									setPendingScroll(KonySegUIPageView.this, false);
							}
						}
					}
					catch (Exception e) {
				        KonyApplication.getKonyLoggerInstance().log(0, getLogTag() , " Exception -- "+e);
					}
					return result;
				 }
				
			    @Override
			    public void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
			    	// After the first wrap-content pass, the cached height is forced exactly,
			    	// whatever the parent offered.
			    	if(fixedMeasuredHeight != 0) {
			    		heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedMeasuredHeight, 
			    				MeasureSpec.EXACTLY);
			    	}
			    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			    	// Runs only for a wrap-content, non-full-height pager whose height is not yet
			    	// cached and whose parent is not a KonyFlexLayout. It measures the first
			    	// page's first child with an unspecified height and caches the result. The
			    	// first page is cast to ViewGroup.
			    	if (!isFullHeight(KonySegUIPageView.this) && pageParams.height == LayoutParams.WRAP_CONTENT && fixedMeasuredHeight == 0 
							&& !(KonySegUIPageView.this.getParent() instanceof KonyFlexLayout)) {
						View childView = getChildAt(0);
						if(childView != null) {
							childView = ((ViewGroup)childView).getChildAt(0);
						}
						if(childView != null) {
							childView.measure(widthMeasureSpec, 
									MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
							fixedMeasuredHeight = childView.getMeasuredHeight();
						}
			    		
						heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedMeasuredHeight, 
								MeasureSpec.UNSPECIFIED);
						// With an UNSPECIFIED spec, getDefaultSize returns the size passed in, so
						// content measuring 300 px makes the pager 300 px tall. If no child was
						// found, the cache stays 0 and the next measure tries again.
						setMeasuredDimension(getMeasuredWidth(), getDefaultSize(fixedMeasuredHeight, heightMeasureSpec));
			    	}
					
        			// Under a flex parent, each page that is a Kony2DScrollView holding a
        			// KonyFlexLayout gets the pager's measured height and is measured again with
        			// the same specs.
        			if(KonySegUIPageView.this.getParent() instanceof KonyFlexLayout) {
        				int childCount = getChildCount();
        				for (int i = 0; i < childCount; i++) {
							View childView = getChildAt(i);
							if(childView instanceof Kony2DScrollView) {
								View content = ((Kony2DScrollView) childView).getChildAt(0);
								if(content instanceof KonyFlexLayout) {
									// Pass the pager height to the flex layout
									((KonyFlexLayout) content).setParentHeight(getMeasuredHeight());
									content.measure(widthMeasureSpec, heightMeasureSpec);
								}
							}
						}
        			}
				}
			};
			
			pageChangeListener=new PageChangeListener();
			seguiViewPager.setOnPageChangeListener(pageChangeListener);
			pageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,fullHeight ? LayoutParams.MATCH_PARENT :LayoutParams.WRAP_CONTENT );
			this.fullHeight = fullHeight;
			pagerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,1);
			activeIndicator =KonyMain.getActContext().getResourceDrawable(activeIndicatorImage);
			inactiveIndicator =KonyMain.getActContext().getResourceDrawable(inactiveIndicatorImage);
		}
	 
	 /**
	  * Keeps the indicator strip and activePageIndex in step with the pager and reports
	  * user-driven page changes.
	  */
	 public class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		    // On idle, a move started by setFocusedIndex, setActivePageIndex or scrollToPosition
		    // only clears the flag. Otherwise the listener gets activePageIndex as set by
		    // onPageSelected. A swipe that settles back on the same page still notifies it with
		    // the unchanged index.
		    switch(state){
			    case ViewPager.SCROLL_STATE_IDLE :
			    	if(isPendingScroll(KonySegUIPageView.this)) {
			    		setPendingScroll(KonySegUIPageView.this, false);
			    	}
			    	else {
			    		if(getSelectionListener(KonySegUIPageView.this) != null)
			    			getSelectionListener(KonySegUIPageView.this).onPageSelected(getActivePageIndexOf(KonySegUIPageView.this));
			    	}
			    	break;
		    }
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// No implementation
		}

		@Override
		public void onPageSelected(int pageNumber) {
			
			// Pages past indicatorCount have no image. With 20 pages and 12 indicators, moving to
			// page 15 darkens the old image and lights none.
			if(getIndicatorLayout(KonySegUIPageView.this) != null) {
				//Mark the previously active page indicator inactive
				if(getActivePageIndexOf(KonySegUIPageView.this) < getIndicatorCount(KonySegUIPageView.this))
					((ImageView)getIndicatorLayout(KonySegUIPageView.this).getChildAt(getActivePageIndexOf(KonySegUIPageView.this))).setImageDrawable(getInactiveIndicator(KonySegUIPageView.this));
				if(pageNumber < getIndicatorCount(KonySegUIPageView.this))
					((ImageView)getIndicatorLayout(KonySegUIPageView.this).getChildAt(pageNumber)).setImageDrawable(getActiveIndicator(KonySegUIPageView.this));
			}
			
			// Example: with 3 cached page children the limit is 3/2=1. If selectedIndex is 2 and
			// the pager moves to page 4, |2-4|=2 > 1, so the selected view is dropped.
			if(isRetainSelection(KonySegUIPageView.this)){
				int cacheSize = seguiViewPager.getChildCount();
				//Forget the selected view once the selected page is far outside the cached pages
				if(Math.abs(getPagerAdapter(KonySegUIPageView.this).selectedIndex - pageNumber) > cacheSize/2) 
					setSelectedRowView(KonySegUIPageView.this, null);
			}
			// Updated last because the indicator code above needs the previous index.
			setActivePageIndexOf(KonySegUIPageView.this, pageNumber);
		}

	 }
	 
	 public class  PageIndicatorClickListener implements OnClickListener{

		/**
		 * Jumps with animation and leaves pendingScroll alone, so the resulting idle state
		 * notifies the selection listener as a swipe would.
		 */
		@Override
		public void onClick(View view) {
			
			if (TouchGate.isBlocked()) {
				return;
			}

			// The tag is the page index assigned in addIndicators.
			int page = (Integer)view.getTag();
			seguiViewPager.setCurrentItem(page,true);
		}
		 
	 }

	/*
	 * PageVeiw adapter methods
	 */
	 
	 public abstract class PageAdapter extends PagerAdapter{
		 
		 /**
		  * Flat index of the selected page, -1 for none. setFocusedIndex, scrollToPosition and
		  * setSelectedRowIndices set it, and onPageSelected reads it.
		  */
		 public int selectedIndex = -1;
		 /**
		  * Changed only by retainSelectionState; setAdapter does not copy retainSelection into it.
		  */
		 public boolean selectable;
		 
		 public String unselectedImage;
		 public String selectedImage;

		 /**
		  * Copies the checked and unchecked images current at construction. Later changes reach
		  * this adapter only through setSelectImage and setUnselectImage once it is installed.
		  */
		 public PageAdapter() {
			unselectedImage = KonySegUIPageView.getUncheckedImage(KonySegUIPageView.this);
			selectedImage = KonySegUIPageView.getCheckedImage(KonySegUIPageView.this);
		 }

		 /**
		  * When selectable, moves the selected state from the previous view to the clicked one.
		  * The row click handler is told about every click either way.
		  */
		 public void onPageClicked(View view, int sectionIndex, int rowIndex, boolean selected){
			RowMetrics pageMetric = (RowMetrics) view.getTag();
			//row click logic
			if(selectable){
				if(getSelectedRowView(KonySegUIPageView.this) != null)
					getSelectedRowView(KonySegUIPageView.this).setSelected(false);
				view.setSelected(true);
				setSelectedRowView(KonySegUIPageView.this, view);
			}
			
			if(getRowOnClickHandler(KonySegUIPageView.this) != null){
				getRowOnClickHandler(KonySegUIPageView.this).onRowClick(sectionIndex, rowIndex, selected);
			}
		}
		public void setSelectedView(View selectedView) {
			setSelectedRowView(KonySegUIPageView.this, selectedView);
		}
		
		public void setSelectImage(String selectedImage){
			this.selectedImage = selectedImage;
		}

		public void setUnselectImage(String unselectedImage){
			this.unselectedImage = unselectedImage;
		}
	 }

	public String getKonyWidgetType() {
		return "KonySegUIPageView";
	}
	
	public void setSegUI2DataUtililty(SectionIndexer dataUtillity){
		this.dataUtility = dataUtillity;
	}

	/**
	 * A null skin clears the background.
	 */
	@Override
	public void setWidgetSkin(Skin skin) {
		Drawable backgroundDrawable = skin != null ? skin.getBackground() : null;
		setBackgroundDrawable(backgroundDrawable);
	}

	@Override
	public void setRowSkin(Skin rowSkin) {
		this.rowSkin = rowSkin;
	}

	public Skin getRowSkin() {
		return this.rowSkin;
	}	
	
	@Override
	public void setRowFocusSkin(Skin rowFocusSkin) {
		this.rowFocusSkin = rowFocusSkin;
	}
	
	public Skin getRowFocusSkin() {
		return this.rowFocusSkin;
	}
	
	@Override
	public void setAlternateRowSkin(Skin alternateRowSkin) {
		this.alternateRowSkin = alternateRowSkin;
	}
	
	public Skin getAlternateRowSkin(){
		return this.alternateRowSkin;
	}
	
	@Override
	public void setRowPressedSkin(Skin rowPressedSkin){
		this.rowPressedSkin = rowPressedSkin;
	}
	
	public Skin getRowPressedSkin(){
		return this.rowPressedSkin;
	}
	
	@Override
	public void setRowOnClickHandler(RowClickHandler handler){
		this.rowOnClickHandler = handler;
	}

	/**
	 * false maps to GONE rather than INVISIBLE, so a hidden page view takes no layout space.
	 */
	@Override
	public void setVisibility(boolean visibility) {
		super.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
	@Override
	public void setWidgetVisibility(int visibility) {
		super.setVisibility(visibility);
	}
	
	/**
	 * Does nothing without an indexer or when the flat index is -1. Example: if section 1, row 2
	 * maps to page 5 while page 3 is showing, pendingScroll is set and the pager animates to 5,
	 * and the listener is not notified for that move.
	 */
	@Override
	public void setFocusedIndex(int section, int row) {
		
		if(dataUtility != null){
			int pageIndex = dataUtility.getFlatIndex(section, row);
			
			if(pageIndex != -1) {
				if(retainSelection) {
					pageAdapter.selectedIndex = pageIndex;
				}
				
				if(pageIndex != seguiViewPager.getCurrentItem() ){
					pendingScroll = true;
					this.seguiViewPager.setCurrentItem(pageIndex,true);
				}
			}
		}
	}
	
	/**
	 * Returns -1 when no indexer has been set.
	 */
	public int getAbsoluteRowIndex(int section, int rowIndex){
		int index = -1;
		if(dataUtility != null) {
			index = dataUtility.getFlatIndex(section, rowIndex);
		}
		
		return index;
	}

	/*
	 * 
	 * margins[0] - left
	 * margins[1] - top
	 * margins[2] - right
	 * margins[3] - bottom
	 */
	@Override
	public void setMargins(int[] margins) {
		// Array order is left, top, right, bottom. The margins also shrink the width used by
		// calculateIndicatorCount.
		pageParams.leftMargin = margins[0];
		pageParams.topMargin = margins[1];
		pageParams.rightMargin = margins[2];
		pageParams.bottomMargin = margins[3];
	}

	/**
	 * Stored until applyLayout applies it to this view. It also shrinks the width available for
	 * indicators.
	 */
	@Override
	public void setPadding(int[] padding) {
		this.padding = new Rect( padding[0], padding[1], padding[2], padding[3]);
	}

	/**
	 * Installs the params at once, so this also applies any margins set earlier.
	 */
	@Override
	public void setHeight(int height) {
		pageParams.height = height;
		setLayoutParams(pageParams);
	}
	
	/**
	 * Clears the indicator images and counters but leaves the strip attached and the pager
	 * untouched; activePageIndex goes to 0 without moving the pager.
	 */
	public void removeAll() {
		if(indicatorLayout != null)
			indicatorLayout.removeAllViews();
		indicatorCount = 0;
		activePageIndex = 0;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public View getViewObject() {
		return this;
	}

	/**
	 * Pager first, then strip, so the indicators sit below the pages; a strip created later is
	 * attached by setPageIndicators.
	 */
	@Override
	public void applyLayout() {
		
		if(applied)
			return;
		setLayoutParams(pageParams);
		if(padding != null)
			setPadding(padding.left, padding.top, padding.right, padding.bottom);
		addView(seguiViewPager,pagerParams);
		if(indicatorLayout != null)
			addView(indicatorLayout);
		applied = true;
	}

	/**
	 * Only drops the motion listener.
	 */
	@Override
	public void cleanup() {
		motionEventListener = null;
	}

	@Override
	public void applySkin() {
		
	}

	@Override
	public void setFocus() {
		
	}

	@Override
	public void setMode(int mode){
		this.mode = mode;
	}

	@Override
	public void setCheckedImage(String image) {
		this.checkedImage = image;
		if(pageAdapter != null){
			pageAdapter.setSelectImage(image);
		}
	}

	@Override
	public void setUncheckedImage(String image) {
		this.uncheckedImage = image;
		if(pageAdapter != null) {
			pageAdapter.setUnselectImage(image);
		}
	}

	@Override
	public int getSelectedItemIndex() {
		return getActivePageIndex();
	}

	/**
	 * Only the first entry's value is used, cast to Integer and taken as the flat page index;
	 * LinkedHashMap makes that the first entry inserted.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void setSelectedRowIndices(LinkedHashMap<Integer, Object> selectionMap) {
		if(pageAdapter == null || selectionMap == null || selectionMap.isEmpty()) {
			return;
		}
		
		if(mode == MODE_SINGLE) { // other modes are not supported by the page view
			Iterator keys = selectionMap.keySet().iterator();
			if(keys.hasNext()) {
				pageAdapter.selectedIndex = (Integer) selectionMap.get(keys.next());
			}
		}
	}

	@Override
	public void unselectAllRows() {
		
	}

	@Override
	public void setAsSelectedRow(View view) {
		
	}
/*
 * retainSelection: true - sets retain as selection and unselection in the rowclick event
 * retainSelection: false - reset running selection state and don't perform any other select/unselect operation
 */
	@Override
	public void retainSelectionState(boolean retain) {
		// Also pushed into the adapter when one is installed; an adapter installed later does not
		// pick this up.
		this.retainSelection = retain;
		if(pageAdapter != null)
			pageAdapter.selectable = retain;
		if(!retain && selectedRowView != null) {
			//unselect already selected page
			selectedRowView.setSelected(false);
			selectedRowView = null;
		}
	}

	@Override
	public void widgetInRowDataChange(View gWidget) {
		
	}

	@Override
	public void handleOrientationChange() {
		
	}

	@Override
	public void setSeperator(int thickness, int color) {
		
	}


	/**
	 * The selected view is reset because it belongs to the previous adapter's pages.
	 */
	public void setAdapter(PageAdapter adapter) {
		this.selectedRowView = null;
		this.pageAdapter = adapter;
		this.seguiViewPager.setAdapter(adapter);
	}

	/**
	 * With true, the strip is built only if none exists, so a repeated call changes nothing. With
	 * false, the strip is removed and nulled, so the next true rebuilds it from the current
	 * drawables, margins and page count.
	 */
	@Override
	public void setPageIndicators(boolean addIndicator) {
		if(addIndicator) {
			if(indicatorLayout == null){
				// Add indicator
				indicatorClickListener = new PageIndicatorClickListener();
				indicatorLayout = new LinearLayout(context);
				indicatorLayout.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				indicatorLayout.setLayoutParams(indicatorLayoutParams);
				int padding = Skin.toPixels(2);
				indicatorLayout.setPadding(0, padding, 0, padding);
				indicatorCount = calculateIndicatorCount();
				addIndicators(indicatorCount);
				// The active page is lit only if it has an image.
				if(activePageIndex < indicatorCount)
					((ImageView)indicatorLayout.getChildAt(activePageIndex)).setImageDrawable(activeIndicator);
				
				//if already applied then need to add indicator as well
				if(applied && indicatorLayout != null)
					this.addView(indicatorLayout);
				
			}

		}else {
			//remove indicator
			if(indicatorLayout != null)
				this.removeView(indicatorLayout);
			indicatorLayout = null;
			indicatorClickListener = null;
		}
	}

	/**
	 * Adds or removes images only at the end, so the remaining tags still match page indices;
	 * going from 5 to 8 adds tags 5, 6 and 7.
	 */
	private void updateIndicatorCount() {
		int currentIndicators = indicatorCount;
		int newIndicatorCount = calculateIndicatorCount();
		
		//add or subtract indicator
		if(newIndicatorCount != currentIndicators) {
			if(newIndicatorCount > currentIndicators) {
				// Add
				addIndicators(newIndicatorCount - currentIndicators);
			}else if(newIndicatorCount < currentIndicators) {
				// Reduce
				removeIndicators(currentIndicators - newIndicatorCount);
			}
			indicatorCount = newIndicatorCount;
		}
	}

	/**
	 * Tags continue from the current child count, so each indicator's tag equals its page index;
	 * the click listener reads that tag to jump to the page. A new indicator's description is its
	 * position out of the new total.
	 */
	private void addIndicators(int count) {
		int tag = indicatorLayout.getChildCount();
		int total = tag + count;
		for(int i=0; i<count ; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setImageDrawable(inactiveIndicator);
			imageView.setPadding(indicatorPadding, 0, indicatorPadding, 0);
			imageView.setTag(tag++);
			imageView.setOnClickListener(indicatorClickListener);
			imageView.setContentDescription(tag+" slash "+total);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			indicatorLayout.addView(imageView, lp);
		}
	}

	/**
	 * Removes from the end; asking for more than exist removes them all.
	 */
	private void removeIndicators(int count) {
		int childCount = indicatorLayout.getChildCount();
		if(count <= childCount)
			indicatorLayout.removeViews(childCount - count, count);
		else
			indicatorLayout.removeViews(0, childCount);
	}

	/**
	 * null falls back to the default image and a String is a resource name; anything else goes
	 * through Skin.toDrawable. The count is recomputed because the active image's width affects
	 * how many fit.
	 */
	@Override
	public void setOnFocusPageIndicator(Object image) {
		if(image == null || image instanceof String) {
		activeIndicator =KonyMain.getActContext().getResourceDrawable(image == null?activeIndicatorImage:(String)image);
		}
		else {
			activeIndicator = Skin.toDrawable(image);
		}
		if(indicatorLayout != null) {
			updateIndicatorCount();

			if(activePageIndex < indicatorLayout.getChildCount())
				((ImageView)indicatorLayout.getChildAt(activePageIndex)).setImageDrawable(activeIndicator);
		}
	}

	/**
	 * Repaints every image except the active one with the new drawable, after recounting.
	 */
	@Override
	public void setOffFocusPageIndicator(Object image) {
		if(image == null || image instanceof String) {
		inactiveIndicator =KonyMain.getActContext().getResourceDrawable(image == null?inactiveIndicatorImage:(String)image);
		}
		else {
			inactiveIndicator = Skin.toDrawable(image);
		}
		if(indicatorLayout != null) {
			updateIndicatorCount();

			for(int i = 0 ; i < indicatorCount ; i++) {
				if(i != activePageIndex)
					((ImageView)indicatorLayout.getChildAt(i)).setImageDrawable(inactiveIndicator);
			}
		}
		
	}

	/**
	 * Example: a 1080 px display with margins 20+20 and no padding leaves 1040. An inactive image
	 * 20 wide with indicatorPadding 10 makes a slot of 40, so 26 fit. An active image 40 wide
	 * gives floor(40/20)=2 slots, leaving 24, and 10 pages then cap it at 10. When the active
	 * image is no wider than the inactive one, nothing is subtracted. The display width is used,
	 * not this view's width.
	 */
	private int calculateIndicatorCount() {
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float activeIndicatorSize = activeIndicator.getIntrinsicWidth();
		float inactiveIndicatorSize = inactiveIndicator.getIntrinsicWidth();
		
		float totalWidth = metrics.widthPixels - (pageParams.leftMargin + pageParams.rightMargin + (padding != null? (padding.left + padding.right) : 0));
		int maxCanFit = (int) (totalWidth/(inactiveIndicatorSize + 2 * indicatorPadding));
		
		//remove space required for active indicator
		int slotRequired = (int) Math.floor(activeIndicatorSize/inactiveIndicatorSize);
		if(slotRequired > 1)
			maxCanFit -= slotRequired;
		
		//adjust based on no of pages given
		if(maxCanFit > noOfPages) {
			maxCanFit = noOfPages;
		}
		return maxCanFit;
	}

	/**
	 * Recounts the indicators and lights the active one if it still has an image.
	 */
	public void setNoOfPages(int noOfPages) {
		this.noOfPages = noOfPages;
		if(indicatorLayout != null) {
			updateIndicatorCount();

			if(activePageIndex < indicatorCount)
				((ImageView)indicatorLayout.getChildAt(activePageIndex)).setImageDrawable(activeIndicator);
		}
	}

	@Override
	public void setOnPageSelectionListener(OnPageSelectionListener listener) {
		pageSelectionListener = listener;
	}

	@Override
	public int getMode() {
		return mode;
	}

	@Override
	public void setSectionHeaderSkin(Skin skin) {
		
	}
	
	
	public int getActivePageIndex()
	{
		return activePageIndex;
	}
	
	/**
	 * Negative indices become 0. The jump has no animation, and the flag marks the coming move as
	 * not made by the user.
	 */
	public void setActivePageIndex( int pageIndex)
	{
		if(pageIndex < 0)
			pageIndex = 0;
		if(this.seguiViewPager.getCurrentItem() != pageIndex ){
			pendingScroll = true;
			this.seguiViewPager.setCurrentItem(pageIndex,false);
		}
	}

	@Override
	public void setSelectedRowIndex(int sectionIndex, int rowIndex) {
		setFocusedIndex(sectionIndex, rowIndex);
	}

	/**
	 * Height of the pager area alone, without the indicator strip.
	 */
	@Override
	public int getSegmentHeight() {
		return this.getMeasuredHeight() - (indicatorLayout != null ? indicatorLayout.getMeasuredHeight() : 0);
	}
	
	/**
	 * Both preferred sizes come from widget properties, not from measurement.
	 */
	public long getPreferredWidth() {
		return WidgetProperties.getLongProperty("SegUIWidth");
	}

	public long getPreferredHeight() {
		return WidgetProperties.getLongProperty("SegUIHeight");
	}

	/**
	 * Set through setRaiseMotionEventListener and cleared by cleanup.
	 */
	public MotionEventListener motionEventListener;
	
	@Override
	public void setRaiseMotionEventListener(MotionEventListener listener) {
		this.motionEventListener = listener;

	}

	/**
	 * The listener sees every event before any child, including MOVEs that TouchGate blocks; it
	 * cannot stop the event from being dispatched.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(motionEventListener != null) {
			motionEventListener.onMotionEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Like setFocusedIndex but takes a flat index directly and ignores -1. With retainSelection
	 * on, an adapter must already be installed.
	 */
	public void scrollToPosition(int position) {
		if(position != -1) {
			if(retainSelection) {
				pageAdapter.selectedIndex = position;
			}
			
				if(position != seguiViewPager.getCurrentItem() ){
					pendingScroll = true;
					this.seguiViewPager.setCurrentItem(position,true);
				}
		}
	}

	public OnPageSelectionListener getOnPageSelectionListener() {
		return pageSelectionListener;
	}

	//cross class access methods

	public static View setSelectedRowView(KonySegUIPageView pageView, View selectedRowView) {
		// These static accessors take the instance explicitly; the setters return the value they
		// assign.
		pageView.selectedRowView = selectedRowView;
		return selectedRowView;
	}

	public static RowClickHandler getRowOnClickHandler(KonySegUIPageView pageView) {
		return pageView.rowOnClickHandler;
	}

	public static LinearLayout getIndicatorLayout(KonySegUIPageView pageView) {
		return pageView.indicatorLayout;
	}

	public static int getIndicatorCount(KonySegUIPageView pageView) {
		return pageView.indicatorCount;
	}

	public static Drawable getInactiveIndicator(KonySegUIPageView pageView) {
		return pageView.inactiveIndicator;
	}

	public static int getActivePageIndexOf(KonySegUIPageView pageView) {
		return pageView.activePageIndex;
	}

	public static Drawable getActiveIndicator(KonySegUIPageView pageView) {
		return pageView.activeIndicator;
	}

	public static OnPageSelectionListener getSelectionListener(KonySegUIPageView pageView) {
		return pageView.pageSelectionListener;
	}

	public static String getUncheckedImage(KonySegUIPageView pageView) {
		return pageView.uncheckedImage;
	}

	public static boolean isRetainSelection(KonySegUIPageView pageView) {
		return pageView.retainSelection;
	}

	public static View getSelectedRowView(KonySegUIPageView pageView) {
		return pageView.selectedRowView;
	}

	public static String getCheckedImage(KonySegUIPageView pageView) {
		return pageView.checkedImage;
	}

	public static PageAdapter getPagerAdapter(KonySegUIPageView pageView) {
		return pageView.pageAdapter;
	}

	public static int setActivePageIndexOf(KonySegUIPageView pageView, int value) {
		return pageView.activePageIndex = value;
	}

	public static boolean isPendingScroll(KonySegUIPageView pageView) {
		return pageView.pendingScroll;
	}

	public static boolean setPendingScroll(KonySegUIPageView pageView, boolean value) {
		return pageView.pendingScroll = value;
	}

	public static String getLogTag() {
		return logTag;
	}

	public static boolean isFullHeight(KonySegUIPageView pageView) {
		return pageView.fullHeight;
	}

	public static LayoutParams getPageParams(KonySegUIPageView pageView) {
		return pageView.pageParams;
	}



}
