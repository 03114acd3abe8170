/*
 * Extends RecyclerView into a list widget that keeps its own layout parameters, draws a docked
 * section header over the rows, and hosts pull-to-refresh and push-to-refresh views. For docking,
 * dockScrollListener and onMeasure pass the first visible data position to configureHeaderView.
 * That method asks the DockingProvider for the matching header and lays it out, dispatchDraw
 * paints it above the rows, and dispatchTouchEvent sends touches inside its bounds to it first.
 * For refresh, setCustomScrollEventListener builds the header and footer views and a ScrollHelper,
 * which receives every touch event; addPulltoRefreshHeader and addPushtoRefreshFooter then hide
 * the views behind negative margins, which movePullView, movePushView and the reset methods
 * change. Touch interception, scroll-room checks and per-gesture scroll events are reported to the
 * CustomScrollListener, MotionEventListener and ScrollEventListener.
 */
package com.solvavo.api.ui.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyForm;
import com.solvavo.api.ui.flex.KonyFlexLayout;

import app.segment.TouchGate;
import app.segment.ListWidget;
import app.segment.StringLocalizer;
import app.segment.SegUIMeasurable;
import app.segment.SegUILifecycle;
import app.segment.FeatureFlags;
import app.segment.WidgetProperties;
import segment.BlurEffect.KonyBlurView;
import app.segment.BlurAware;
import app.segment.Skin;
import app.segment.SegUIWidget2;
import app.segment.ScrollHelper;
import app.segment.CustomScrollListener;
import app.segment.SegUILayoutManager;
import app.segment.RecyclerBaseAdapter;
import app.segment.SegUIItemDecoration;
import app.segment.MotionEventListener;
import app.segment.DragDropListener;

/**
 * Stores its margins and height in a private LinearLayout.LayoutParams and pushes them to the view
 * only from applyLayout or setHeight.
 */
public class KonyRecyclerView extends RecyclerView implements SegUIWidget2, BlurAware, SegUILifecycle, SegUIMeasurable {

    /**
     * Log tag for the logger calls in the reach and refresh callbacks.
     */
    public static final String TAG = "KonyRecyclerSegUI";

    /**
     * Results of getDockHeaderState, switched on in configureHeaderView: GONE hides the docked
     * header, VISIBLE pins it at top 0, and PUSHED_UP slides it up by its overlap with the first
     * row.
     */
    public static final int DOCK_HEADER_GONE = 0;
    public static final int DOCK_HEADER_VISIBLE = 1;
    public static final int DOCK_HEADER_PUSHED_UP = 2;

    /**
     * Built in the constructor and changed by setMargins, setHeight and setEnableAutogrowHeight;
     * applyLayout installs it once.
     */
    private LinearLayout.LayoutParams layoutParams;
    private int[] paddingValues = new int[4];
    /**
     * Set by the first applyLayout, so later calls return without calling setLayoutParams again.
     */
    private boolean layoutApplied = false;
    private RowClickListener rowClickHandler;
    private boolean groupCells;
    public static final int[] SELECTED_STATE = { android.R.attr.state_selected };
    public static final int[] ENABLED_STATE = { android.R.attr.state_enabled };
    public static final int[] PRESSED_STATE = { android.R.attr.state_pressed };
    public static final int[] FOCUSED_STATE = { android.R.attr.state_focused };
    private boolean autoGrowHeight = false;
    /**
     * Header position, as given by DockingProvider.getHeaderPosition, of the view now held in
     * dockHeaderView; NO_POSITION makes the next configureHeaderView fetch and lay out the header
     * again.
     */
    private int dockedHeaderPosition = NO_POSITION;
    private int pendingDockOffset;
    public DragDropListener mDragDropListener;
    public RecyclerBaseAdapter segAdapter;
    /**
     * Kept only when it is a SegUIItemDecoration; the bottom and top checks cast it and read its
     * live offset, while decorationOffset is the offset at the time it was added.
     */
    public RecyclerView.ItemDecoration itemDecoration = null;
    public int decorationOffset = 0;
    /**
     * Drawn and hit-tested by hand in dispatchDraw and dispatchTouchEvent; layoutDockHeader sets
     * it, and removeDockHeaderView clears it.
     */
    private View dockHeaderView;
    /**
     * Gates drawing in dispatchDraw; configureHeaderView sets it on every pass.
     */
    private boolean dockHeaderShown;
    
    private int dockHeaderOffset;
    private int segmentIndexBase;
    /**
     * Rows placed ahead of the adapter's data, such as the pull-to-refresh header, subtracted from
     * the first visible position before each docking lookup; cleanup resets it to 0.
     */
    private int numberOfSegmentHeaders = 0;
    /**
     * Registered by enableHeadersDocking and removed by removeDockHeaderView; its cast needs a
     * LinearLayoutManager.
     */
    public RecyclerView.OnScrollListener dockScrollListener = new RecyclerView.OnScrollListener() {
        int scrollState;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            scrollState = newState;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // With one header row and first visible position 3, configureHeaderView gets 2; with
            // the header row itself on top it gets -1, which hides the docked header.
            configureHeaderView(((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition()
                                - numberOfSegmentHeaders);
        }
    };
    /**
     * A null provider turns off docking both in onMeasure and in configureHeaderView.
     */
    private DockingProvider dockingProvider;
    /**
     * The refresh and reach methods below call it without a null check, so
     * setCustomScrollEventListener must run before them.
     */
    private CustomScrollListener customScrollListener;
    /**
     * Created in customScrollEventsInit; receives every touch event and the measured header and
     * footer heights.
     */
    private ScrollHelper scrollHelper;
    /**
     * Nesting is pullToRefreshContainer, then pullToRefreshHeader, then pullToRefreshText; the top
     * margin of pullToRefreshHeader hides or reveals it.
     */
    private LinearLayout pullToRefreshContainer;
    private LinearLayout pullToRefreshHeader;
    private TextView pullToRefreshText;
    /**
     * Nesting is pushToRefreshFooter, then pushToRefreshContainer, then pushToRefreshText; the
     * bottom margin of pushToRefreshContainer hides or reveals it.
     */
    private LinearLayout pushToRefreshFooter;
    private LinearLayout pushToRefreshContainer;
    private TextView pushToRefreshText;
    private Skin pullToRefreshSkin;
    private Skin pushToRefreshSkin;
    private Drawable pullToRefreshBackground;
    private Drawable pushToRefreshBackground;
    private final String pullToRefreshDefaultText = "Pull to refresh";
    private final String pushToRefreshDefaultText = "Push to refresh";
    private final String releaseToRefreshDefaultText = "Release to refresh";
    /**
     * Shown by onPullToRefresh and onPushToRefresh; each setter restores the default when its
     * input or the localized result is null.
     */
    private String pullToRefreshLabel = pullToRefreshDefaultText;
    private String releaseToPullLabel = releaseToRefreshDefaultText;
    private String pushToRefreshLabel = pushToRefreshDefaultText;
    private String releaseToPushLabel = releaseToRefreshDefaultText;
    /**
     * Natural heights from measureHeaderView; the negative margins that hide the views are built
     * from them.
     */
    public int pullHeaderHeight = 0;
    public int pushFooterHeight = 0;
    /**
     * Point of the previous move event, for per-move deltas; downTouchX and downTouchY hold the
     * ACTION_DOWN point, for total movement in the gesture.
     */
    private float lastTouchY;
    /**
     * Scaled system distance a finger must travel before the intercept logic treats the move as a
     * drag.
     */
    private int touchSlop;
    private float lastTouchX;
    public boolean dynamicImageLoaded = false;
    private int firstVisibleViewHeight = 0;
    public MotionEventListener motionEventListener;
    private float downTouchX;
    private float downTouchY;
    /**
     * isScrolling turns true on the first onScrolled with nonzero dy and false on the next idle
     * state; touchDown turns true on ACTION_DOWN and false when onScrollStart is sent.
     */
    private boolean isScrolling;
    private boolean touchDown = false;
    private ScrollEventListener scrollEventsListener;
    /**
     * Kept so a later setScrollEventsListener or cleanup can remove it.
     */
    private RecyclerView.OnScrollListener scrollEventsScrollListener;

    /**
     * Called from onAdapterItemClicked, which does not pass on the item id.
     */
    public interface RowClickListener {
        void onRowClicked(int section, int row, boolean isSelected);
    }

    /**
     * getHeaderPosition maps a data position to the position of its section header, or NO_POSITION
     * when it has none; getHeaderView returns the view to dock for a data position.
     */
    public interface DockingProvider {
        View getHeaderView(int position);

        int getHeaderPosition(int focusedIndex);
    }

    /**
     * Receives the ListWidget event keys sent from the scroll listener and dispatchTouchEvent.
     */
    public interface ScrollEventListener {
        void onScrollEvent(String event);
    }

    /**
     * Turns off fading edges and touch-mode focus, so a tap does not move focus onto the list.
     */
    public KonyRecyclerView(Context context) {
        super(context);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        setFocusableInTouchMode(false);

        // Both dimensions MATCH_PARENT until setHeight or setEnableAutogrowHeight change the
        // height.
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // default margins of 2 on every side
        layoutParams.bottomMargin = 2;
        layoutParams.rightMargin = 2;
        layoutParams.topMargin = 2;
        layoutParams.leftMargin = 2;
        // Read once here; the intercept logic compares total movement against it.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
         ///////////////// Add default scroll listener /////////////////
        addDefaultScrollListerner();
    }

    /**
     * Measures a row at this list's exact measured width with unbounded height and returns the
     * natural height, 0 for null; before this list has been measured the width is 0.
     */
    public int getAutoGrowTemplateHeight(final View view) {
        if(view == null) {
            return 0;
        }

        int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        measureChild(view, widthSpec, heightSpec);

        return view.getMeasuredHeight();
    }
    
	/**
	 * On each drag start, when FeatureFlags.blurLevel is above 0, climbs the parents to the
	 * nearest KonyFlexLayout that has a blur; every later scroll then marks that blur view not
	 * drawn and invalidates it, so it is redrawn over the moved content.
	 */
	public void addDefaultScrollListerner() {
		addOnScrollListener(new OnScrollListener() {
			View parentView;
			KonyBlurView blurView = null;
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
			    super.onScrollStateChanged(recyclerView, scrollState);
			    if(scrollState == RecyclerView.SCROLL_STATE_DRAGGING){
			    	if(FeatureFlags.blurLevel > 0) {
				    	// The climb stops at the first KonyFlexLayout with a blur, at a KonyForm,
				    	// or at a parent that is not a View.
				    	parentView = (View) recyclerView.getParent();
			    		while(parentView != null){
			    			if(parentView instanceof KonyFlexLayout && ((KonyFlexLayout)parentView).konyBlur != null){
			    				blurView = ((KonyFlexLayout)parentView).konyBlur.getBlurView();
						    	return;
			    			}
			    			// A KonyForm is checked for a blur but never climbed past.
			    			if((parentView.getParent() instanceof View) && !(parentView instanceof KonyForm)){
			    				parentView = (View) parentView.getParent();
			    			}else {
			    				return;
			    			}
			    		}
			    	}
			    }
			}
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			    super.onScrolled(recyclerView, dx, dy);
			    // blurView keeps the view found on an earlier drag; it is not cleared when a later
			    // climb finds nothing.
			    if(blurView != null) {
			    	blurView.isDrawn = false;
			    	blurView.invalidate();
			    }
			}
		});
	}

    @Override
    public View getViewObject() {
        return this;
    }

    /**
     * Hides the docked header before swapping data when header rows exist; FOCUS_AFTER_DESCENDANTS
     * lets rows take focus before the list itself.
     */
    @Override
    public void setSegUIAdapter(RecyclerBaseAdapter adapter) {
        if ((numberOfSegmentHeaders > 0))
            setDockHeaderViewVisiablity(false);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        this.segAdapter = adapter;
        super.setAdapter(adapter);
    }

    /**
     * Clears the docking state, the scroll-events listener, the focus listener and the drawable
     * callbacks, then drops the refresh views; the blur listener added in the constructor stays
     * registered.
     */
    @Override
    public void cleanup() {
        numberOfSegmentHeaders = 0;
        removeDockHeaderView();
        if (scrollEventsScrollListener != null)
            this.removeOnScrollListener(scrollEventsScrollListener);
        setOnFocusChangeListener(null);
        clearDisappearingChildren();
        if (pullToRefreshBackground != null) {
            pullToRefreshBackground.setCallback(null);
        }
        if (pushToRefreshBackground != null) {
            pushToRefreshBackground.setCallback(null);
        }
        pullToRefreshContainer = null;
        pushToRefreshFooter = null;
        motionEventListener = null;
    }

    @Override
    public void applyLayout() {
        if (layoutApplied)
            return;
        setLayoutParams(layoutParams);
        layoutApplied = true;
    }

    @Override
    public void setVisibility(final boolean isVisible) {
        // The boolean maps to VISIBLE or GONE only, so a hidden list takes no space.
        super.setVisibility(isVisible ? View.VISIBLE : View.GONE);

    }

    @Override
    public void setWidgetVisibility(final int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Touch-mode focus is on just long enough for requestFocus to work while the device is in
     * touch mode, then restored to the constructor's setting.
     */
    @Override
    public void setFocus() {
        setFocusableInTouchMode(true);
        requestFocus();
        setFocusableInTouchMode(false);
    }

    @Override
    public void setMargins(final int[] margins) {
        layoutParams.leftMargin = margins[0];
        layoutParams.topMargin = margins[1];
        layoutParams.rightMargin = margins[2];
        layoutParams.bottomMargin = margins[3];
    }

    @Override
    public void setPadding(final int[] segmentPadding) {
        // save it to set when adapter initializes
        for (int i = 0; i < segmentPadding.length; i++) {
            // A longer array than four throws ArrayIndexOutOfBoundsException, and a shorter one
            // leaves the remaining slots unchanged.
            paddingValues[i] = segmentPadding[i];
        }
    }

    @Override
    public void setHeight(final int height) {
        // Applies all of layoutParams, margins included; the posted requestLayout runs after the
        // current layout pass.
        layoutParams.height = height;
        setLayoutParams(layoutParams);
        post(new Runnable() {

            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    public void addItemDecoration(final ItemDecoration decor) {
        // Only a SegUIItemDecoration is kept: the top and bottom checks read its current offset.
        if(decor instanceof SegUIItemDecoration) {
            this.itemDecoration = decor;
            // Read once here; a later change to the decoration's offset does not update this
            // field.
            decorationOffset = ((SegUIItemDecoration) decor).getDecorationOffset();
        }
        super.addItemDecoration(decor);
    }

    /**
     * Needs buildRefreshViews to have run. It measures the header, then hides it with a top margin
     * of minus its height: a 40-pixel header gets -40. Each call also counts one more header row.
     */
    public void addPulltoRefreshHeader() {
        measureHeaderView(pullToRefreshHeader);
        pullHeaderHeight = pullToRefreshHeader.getMeasuredHeight();
        if (scrollHelper != null) {
            scrollHelper.setPullHeaderHeight(pullHeaderHeight);
        }
        setPullMargin(-pullHeaderHeight);
        numberOfSegmentHeaders++;
    }

    /**
     * Returns the outer container, not the header whose margin moves.
     */
    public View getPullToRefreshHeader() {
        if (pullToRefreshContainer != null) {
            return pullToRefreshContainer;
        }
        return null;
    }

    public View getPushToRefreshFooter() {
        if (pushToRefreshFooter != null) {
            return pushToRefreshFooter;
        }
        return null;
    }

    /**
     * Hides the footer with a bottom margin of minus its measured height and makes the outer
     * footer INVISIBLE; unlike the pull side, it adds no header row.
     */
    public void addPushtoRefreshFooter() {
        measureHeaderView(pushToRefreshContainer);
        pushFooterHeight = pushToRefreshContainer.getMeasuredHeight();
        if (scrollHelper != null) {
            scrollHelper.setPushFooterHeight(pushFooterHeight);
        }
        setPushMargin(-pushFooterHeight);
        pushToRefreshFooter.setVisibility(View.INVISIBLE);
    }

    /**
     * Enabling switches the stored height to WRAP_CONTENT; disabling only clears the flag and
     * keeps the current height.
     */
    public void setEnableAutogrowHeight(boolean enabled) {
        autoGrowHeight = enabled;
        if (enabled) {
            layoutParams.height = LayoutParams.WRAP_CONTENT;
        }
    }

    // Sets the height to the summed height of the children before the next draw
    private void addAutoGrowPreDrawListener() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Loops up to the adapter's item count, but getChildAt returns null past the
                // attached rows, so only laid-out rows add up: 4 attached rows of 50 pixels give
                // 200 even with 10 items.
                if (getAdapter() != null && autoGrowHeight) {
                    int itemCount = getAdapter().getItemCount();
                    int totalHeight = 0;
                    for (int i = 0; i < itemCount; i++) {
                        View child = getChildAt(i);
                        if (child != null) {
                            totalHeight += child.getMeasuredHeight();
                        }
                    }
                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.height = totalHeight;
                    setLayoutParams(params);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            requestLayout();
                        }
                    });
                }
                // Removes itself, so it runs once; returning false cancels this frame's draw so
                // the new height is laid out first.
                getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    /**
     * Sums getHeight of the attached rows only: three rows of 60 give 180. Rows scrolled out of
     * view are not counted.
     */
    public void calculeRecyclerViewFullHeight() {
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            totalHeight += getChildAt(i).getHeight();
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = totalHeight;
        setLayoutParams(params);
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    public boolean isAutoGrowHeightEnabled() {
        return autoGrowHeight;
    }

    @Override
    public long getPreferredWidth() {
        // Both preferred sizes come from WidgetProperties by key, not from measurement.
        return WidgetProperties.getLongProperty("SegUIWidth");
    }

    @Override
    public long getPreferredHeight() {
        return WidgetProperties.getLongProperty("SegUIHeight");
    }

    @Override
    public String getKonyWidgetType() {
        return "KonyRecyclerView";
    }

    @Override
    public void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dockHeaderShown && dockHeaderView != null) {
            drawChild(canvas, dockHeaderView, getDrawingTime());
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getCurrentScrollTopPosition() {
        return 0;
    }

    public void setDockingListener(final DockingProvider dockingProvider) {
        this.dockingProvider = dockingProvider;
    }

    public void setNumberOfSegmentHeaders(int count) {
        numberOfSegmentHeaders = count;
    }

    /**
     * Expects a data position, usually the row after the top one, and a non-null dockingProvider.
     * If that row is its own section header, a new section is reaching the top: with header of row
     * 5 equal to 5 the result is PUSHED_UP, and with header of row 5 equal to 2 it is VISIBLE.
     */
    public int getDockHeaderState(final int index) {
        final int childCount = getChildCount();
        if (index < 0 || childCount == 0)
            return DOCK_HEADER_GONE;
        // Callers pass a position with the header rows (such as pull-to-refresh) removed, which is
        // how the provider counts positions too.
        final int headerIndex = dockingProvider.getHeaderPosition(index);
        if (headerIndex == NO_POSITION)
            return DOCK_HEADER_GONE;
        if (headerIndex != NO_POSITION && index == headerIndex)
            return DOCK_HEADER_PUSHED_UP;
        return DOCK_HEADER_VISIBLE;
    }

    /**
     * Each call adds dockScrollListener again; removeDockHeaderView is what detaches it.
     */
    public void enableHeadersDocking() {
        addOnScrollListener(dockScrollListener);
    }

    /**
     * Drops the view and forces a fresh lookup; dispatchDraw stops drawing because the view is now
     * null.
     */
    public void removeDockHeaderView() {
        dockHeaderView = null;
        dockedHeaderPosition = RecyclerView.NO_POSITION;
        removeOnScrollListener(dockScrollListener);
    }

    public void setDockHeaderViewVisiablity(boolean headerVisible) {
        if (dockHeaderView == null)
            return;
        if (headerVisible)
            dockHeaderView.setVisibility(View.VISIBLE);
        else
            dockHeaderView.setVisibility(View.GONE);
    }

    /**
     * Marks a flex header as a template and gives it this list's height as its parent height,
     * measures it at the exact list width with unbounded height, and places it at top 0.
     */
    private void layoutDockHeader(final View docked) {
        if (docked == null)
            return;
        dockHeaderView = docked;
        if (dockHeaderView instanceof KonyFlexLayout) {
            ((KonyFlexLayout) dockHeaderView).setAsTemplate(true);
            ((KonyFlexLayout) dockHeaderView).setParentHeight(getMeasuredHeight());
        }
        measureChild(dockHeaderView, View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        dockHeaderView.layout(0, 0, dockHeaderView.getMeasuredWidth(), dockHeaderView.getMeasuredHeight());
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A heightMeasureSpec of 0 is UNSPECIFIED with size 0; in that case, with auto-grow on,
        // the SegUILayoutManager cast must hold.
        if(autoGrowHeight && widthMeasureSpec != 0 && heightMeasureSpec == 0){
            ((SegUILayoutManager)getLayoutManager()).onAutoGrowMeasure();
        }
        // Outside a KonyFlexLayout, measureContent replaces the size RecyclerView just set.
        if (!(getParent() instanceof KonyFlexLayout)) {
            measureContent(widthMeasureSpec, heightMeasureSpec);
        }

        // Cleared on every measure, so configureHeaderView lays out the header again at the new
        // width.
        dockedHeaderPosition = NO_POSITION;
        if (dockingProvider != null) {
            int index = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            configureHeaderView(index - numberOfSegmentHeaders);
        }

    }

    /**
     * Keeps EXACTLY and AT_MOST sizes as given; an UNSPECIFIED side takes the first child's
     * measured size, or 0 with no children. Width EXACTLY 320, height UNSPECIFIED and a 48-pixel
     * first row give 320 by 48.
     */
    private void measureContent(int widthSpec, int heightSpec) {
        if (getLayoutManager() != null) {
            int widthMode = MeasureSpec.getMode(widthSpec);
            int heightMode = MeasureSpec.getMode(heightSpec);

            int widthSize = MeasureSpec.getSize(widthSpec);
            int heightSize = MeasureSpec.getSize(heightSpec);

            int width = 0;
            int height = 0;

            if (getChildCount() > 0 && (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED)) {
                View firstChild = getChildAt(0);
                width = firstChild.getMeasuredWidth();
                height = firstChild.getMeasuredHeight();
            }

            if (widthMode == MeasureSpec.UNSPECIFIED)
                widthSize = width;
            if (heightMode == MeasureSpec.UNSPECIFIED)
                heightSize = height;

            setMeasuredDimension(widthSize, heightSize);
        }
    }

    /**
     * Takes the first visible data position; a negative one, meaning a header row or nothing is on
     * top, hides the docked header. The state is judged from the row below it.
     */
    public void configureHeaderView(final int adapterPosition) {
        if (adapterPosition < 0 || dockingProvider == null) {
            dockHeaderShown = false;
            return;
        }

        switch (getDockHeaderState(adapterPosition + 1)) {
            case DOCK_HEADER_GONE:
                dockHeaderShown = false;
                break;

            case DOCK_HEADER_VISIBLE: {
                        if (dockingProvider == null)
                            return;

                        // A new section fetches and lays out its header; the same section only
                        // snaps a previously pushed-up header back to top 0.
                        int headerPos = dockingProvider.getHeaderPosition(adapterPosition);
                        if (dockedHeaderPosition != headerPos) {
                            final View headerView = dockingProvider.getHeaderView(adapterPosition);
                            if (headerView != null) {
                                layoutDockHeader(headerView);
                            }
                        } else if (dockHeaderView != null && dockHeaderView.getTop() != 0) {
                            dockHeaderView.layout(0, 0, dockHeaderView.getMeasuredWidth(),
                                                  dockHeaderView.getMeasuredHeight());
                        }                  
                        
                        dockedHeaderPosition = headerPos;                     
                        dockHeaderShown = true;
            }
            break;

            // a Part of the header is visible at the top of list
            case DOCK_HEADER_PUSHED_UP: {
                        if (dockingProvider == null)
                            return;

                        // Fetches a header first when nothing is docked yet, so a list that starts
                        // mid-push still shows one.
                        if (dockHeaderView == null) {
                            final View headerView = dockingProvider.getHeaderView(adapterPosition);
                            if (headerView != null) {
                                layoutDockHeader(headerView);
                                dockHeaderShown = true;
                            }
                        }
                        
                        final View firstView = getChildAt(0);
                        if (firstView != null) {
                            int firstRowBottom = firstView.getBottom();
                            int headerHeight = dockHeaderView != null ? dockHeaderView.getHeight() : 0;
                            // If the first row's bottom is 30 and the header is 50 high, topPos is
                            // -20, so the header slides up 20 pixels as the next section header
                            // arrives; a bottom of 50 or more keeps it at 0.
                            int topPos = firstRowBottom < headerHeight ? firstRowBottom - headerHeight : 0;

                            
                            final int headerPos = dockingProvider.getHeaderPosition(adapterPosition);
                            // A change of section during the push swaps in the new header before
                            // it is placed.
                            if (dockedHeaderPosition != headerPos) {
                                final View headerView = dockingProvider.getHeaderView(adapterPosition);
                                if (headerView != null) 
                                    layoutDockHeader(headerView);                               
                            }
                            
                            // Re-layout happens only when the top changes, which avoids work on
                            // every scroll step.
                            if (dockHeaderView != null &&  dockHeaderView.getTop() != topPos) {
                                dockHeaderView.layout(0, topPos, dockHeaderView.getMeasuredWidth(),
                                                      topPos + dockHeaderView.getMeasuredHeight());
                            }
                            dockedHeaderPosition = headerPos;
                            dockHeaderShown = true;
                        }
            }
            break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * After 200 ms, clamps the index to item count minus attached rows, so 50 items with 10
     * attached turn 45 into 40, then measures that header at the list width. segAdapter must be
     * set by then.
     */
    public void setSelForFocusedIndex(final int focusedIndex) {
        if (dockingProvider == null)
            return;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the adapter and child count when the delayed task runs, not when it was
                // posted.
                int maxIndex = segAdapter.getItemCount() - getChildCount();
                int index = focusedIndex;
                if (focusedIndex > maxIndex) {
                    index = maxIndex;
                }
                final View headerView = dockingProvider != null ? dockingProvider.getHeaderView(index) : null;
                if (headerView != null && getMeasuredWidth() > 0) {
                    measureChild(headerView, MeasureSpec.makeMeasureSpec(KonyRecyclerView.this.getMeasuredWidth(), MeasureSpec.EXACTLY),
                                 MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                }
            }
        }, 200);
    }

    public void setGroupCells(boolean val) {
        groupCells = val;
    }

    public void setRowOnClickHandler(RowClickListener listener) {
        rowClickHandler = listener;
    }

    public void onAdapterItemClicked(int section, int position, int id, boolean isSelected) {
        if (rowClickHandler != null) {
            rowClickHandler.onRowClicked(section, position, isSelected);
        }
    }

    /**
     * A null skin clears the background.
     */
    @Override
    public void setWidgetSkin(Skin skin) {
        if (skin != null) {
            setBackgroundDrawable(skin.getBackground());
        } else {
            setBackgroundDrawable(null);
        }
    }

    /**
     * Default text look used when no skin background exists: black 14 sp normal text on the same
     * opaque background color that applyPullSkin and the push container use.
     */
    private void styleTextView(TextView view) {
        if (view == null)
            return;
        view.setTextColor(this.getResources().getColor(android.R.color.black));
        view.setTextSize(14);
        view.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        view.setBackgroundColor(Color.argb(255, 234, 243, 248));
    }

    /**
     * The skin is stored even before the refresh views exist, and buildRefreshViews applies it
     * later. Once the header exists, it is measured again and the new height is sent to
     * ScrollHelper, because the skin can change the text size.
     */
    public void setPullToRefreshSkin(Skin skin) {
        pullToRefreshSkin = skin;
        if (skin != null) {
            pullToRefreshBackground = skin.getBackground();
            applyPullSkin();
        } else {
            pullToRefreshBackground = null;
            styleTextView(pullToRefreshText);
        }

        if (pullToRefreshHeader == null) {
            return;
        }
        measureHeaderView(pullToRefreshHeader);
        pullHeaderHeight = pullToRefreshHeader.getMeasuredHeight();
        if (scrollHelper != null) {
            scrollHelper.setPullHeaderHeight(pullHeaderHeight);
        }
    }

    /**
     * Mirrors setPullToRefreshSkin for the footer, measuring pushToRefreshContainer.
     */
    public void setPushToRefreshSkin(Skin skin) {
        pushToRefreshSkin = skin;
        if (skin != null) {
            pushToRefreshBackground = skin.getBackground();
            applyPushSkin();
        } else {
            pushToRefreshBackground = null;
            styleTextView(pushToRefreshText);
        }
        if (pushToRefreshContainer == null)
            return;
        measureHeaderView(pushToRefreshContainer);
        pushFooterHeight = pushToRefreshContainer.getMeasuredHeight();
        if (scrollHelper != null) {
            scrollHelper.setPushFooterHeight(pushFooterHeight);
        }
    }

    /**
     * With a skin background, sets it on the text, then the skin's text color and text skin;
     * without one, only the fallback background color is set.
     */
    private void applyPullSkin() {
        if (pullToRefreshText != null) {
            if (pullToRefreshBackground != null) {
                pullToRefreshText.setBackgroundDrawable(pullToRefreshBackground);
                if (pullToRefreshSkin != null) {
                    pullToRefreshText.setTextColor(pullToRefreshSkin.getTextColor());
                    pullToRefreshSkin.applyTextSkin(pullToRefreshText);
                }
            } else {
                pullToRefreshText.setBackgroundColor(Color.argb(255, 234, 243, 248));
            }
        }
    }

    private void applyPushSkin() {
        if (pushToRefreshText != null) {
            if (pushToRefreshBackground != null) {
                pushToRefreshText.setBackgroundDrawable(pushToRefreshBackground);
                if (pushToRefreshSkin != null) {
                    pushToRefreshText.setTextColor(pushToRefreshSkin.getTextColor());
                    pushToRefreshSkin.applyTextSkin(pushToRefreshText);
                }
            } else {
                pushToRefreshText.setBackgroundColor(Color.argb(255, 234, 243, 248));
            }
        }
    }

    /**
     * Each call builds new refresh views and a new ScrollHelper, replacing earlier ones; the
     * header heights measured before are carried into the new helper.
     */
    public void setCustomScrollEventListener(CustomScrollListener listener) {
        customScrollListener = listener;

        customScrollEventsInit();
    }

    /**
     * Uses the application context from KonyMain, not this view's context, and gives each view a
     * fixed id.
     */
    private void buildRefreshViews() {
        Context context = KonyMain.getAppContext();

        pullToRefreshContainer = new LinearLayout(context);
        pullToRefreshContainer.setId(549);
        // Unqualified LayoutParams here is RecyclerView.LayoutParams, a MarginLayoutParams, so the
        // margin setters below can work on these views.
        ViewGroup.LayoutParams pullToRefreshParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                                      LayoutParams.WRAP_CONTENT);
        pullToRefreshContainer.setLayoutParams(pullToRefreshParams);

        pullToRefreshHeader = new LinearLayout(context);
        pullToRefreshHeader.setId(550);
        ViewGroup.LayoutParams pullToRefreshHeaderParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                                            LayoutParams.WRAP_CONTENT);
        pullToRefreshHeader.setLayoutParams(pullToRefreshHeaderParams);

        pullToRefreshText = new TextView(context);
        pullToRefreshText.setId(551);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                                                   LayoutParams.MATCH_PARENT);
        textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        pullToRefreshText.setLayoutParams(textLayoutParams);
        pullToRefreshText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Padding is in pixels: 25 on the left and 3 on the top and bottom.
        pullToRefreshText.setPadding(25, 3, 0, 3);
        if (pullToRefreshBackground != null) {
            applyPullSkin();
        } else {
            styleTextView(pullToRefreshText);
        }
        pullToRefreshHeader.addView(pullToRefreshText);
        pullToRefreshContainer.addView(pullToRefreshHeader);

        pushToRefreshFooter = new LinearLayout(context);
        pushToRefreshFooter.setId(552);
        ViewGroup.LayoutParams pushToRefreshFooterParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                                            LayoutParams.WRAP_CONTENT);
        pushToRefreshFooter.setLayoutParams(pushToRefreshFooterParams);

        pushToRefreshContainer = new LinearLayout(context);
        pushToRefreshContainer.setId(553);
        pushToRefreshContainer.setBackgroundColor(Color.argb(255, 234, 243, 248));
        ViewGroup.LayoutParams pushToRefreshContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                                               LayoutParams.WRAP_CONTENT);
        pushToRefreshContainer.setLayoutParams(pushToRefreshContainerParams);

        pushToRefreshText = new TextView(context);
        pushToRefreshText.setId(554);
        // Shares the same LayoutParams object as the pull text.
        pushToRefreshText.setLayoutParams(textLayoutParams);
        pushToRefreshText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        pushToRefreshText.setPadding(25, 3, 0, 3);
        if (pushToRefreshBackground != null) {
            applyPushSkin();
        } else {
            styleTextView(pushToRefreshText);
        }
        pushToRefreshContainer.addView(pushToRefreshText);
        pushToRefreshFooter.addView(pushToRefreshContainer);

    }

    /**
     * Builds the views before the helper, so the helper can use them. On a first call the heights
     * passed are still 0. Start states 0 and 4 are the values that onPullToRefresh state 3 and
     * onPushToRefresh state 7 return to.
     */
    public void customScrollEventsInit() {
        buildRefreshViews();
        scrollHelper = new ScrollHelper(this);
        scrollHelper.setBeginReachPosition(1);
        scrollHelper.setPullHeaderHeight(pullHeaderHeight);
        scrollHelper.setPushFooterHeight(pushFooterHeight);
        scrollHelper.setPullState(0);
        scrollHelper.setPushState(4);
    }

    /**
     * Measures a view that has no parent pass. A MATCH_PARENT width against a zero UNSPECIFIED
     * parent spec gives an UNSPECIFIED width; a positive height is exact, and any other height is
     * unbounded, so the result is the view's natural height.
     */
    private void measureHeaderView(View header) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();

        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        final int measureSpecWidth = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        final int measureSpecHeight;

        if (lp.height > 0) {
            measureSpecHeight = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
        } else {
            measureSpecHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        header.measure(measureSpecWidth, measureSpecHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (motionEventListener != null) {
            motionEventListener.onMotionEvent(ev);
        }
        float y = ev.getY();
        float x = ev.getX();
        
        if (scrollHelper != null)
            scrollHelper.onInterceptTouchEvent(ev);

        if(customScrollListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            customScrollListener.resetPendingAction();
        }
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On down, both the start point and the last point are recorded, and the parent is
                // told not to intercept; that cast needs a ViewGroup parent.
                lastTouchY = y;
                downTouchY = y;
                lastTouchX = x;
                downTouchX = x;
                ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                int deltaY = (int) Math.abs(y - downTouchY);
                int deltaX = (int) Math.abs(x - downTouchX);
                boolean canScroll =false;
                // Positive when the finger moved down since the last event, which asks whether the
                // list can scroll back toward its start.
                int deltaMove = (int)(y - lastTouchY);
                canScroll = canSegmentListScroll(deltaMove);
                int deltaMoveY = (int) Math.abs(y- lastTouchY);
                int deltaMoveX = (int) Math.abs(x - lastTouchX);
                lastTouchY = y;
                lastTouchX = x;
                // Gives the gesture back to the parent only when the total and the latest step are
                // both mostly horizontal and the total passes the slop.
                if((deltaX > deltaY) && deltaMoveX > deltaMoveY && deltaX > touchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                // With a slop of 8, a down at y=100 and now y=112 after 105, deltaY is 12 and
                // deltaMove is 7, so the list takes the gesture if it can scroll toward its start.
                if (deltaY > touchSlop && canScroll) {
                    return true;
                }
                break;
        }
        return (super.onInterceptTouchEvent(ev));
    }

    public void setDynamicImageLoaded(boolean val) {
        dynamicImageLoaded = val;
    }
    public void refreshDockHeader(){
        if(dynamicImageLoaded == false){
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * Returns false with no rows, layout manager, adapter or items.
     */
    public boolean canSegmentListScroll(int distance) {
        int childCount = getChildCount();
        boolean status = false;
        if(childCount ==0 || getLayoutManager() == null || getAdapter() == null || getAdapter().getItemCount() == 0) {
            return status;
        }
        int firstPosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        int lastItemBottom = getChildAt(childCount - 1).getBottom();
        int endPosition = firstPosition + childCount;
        int firstItemTop = getChildAt(0).getTop();
        // A negative distance, finger moving up, needs more content below: items past the attached
        // ones, or a last row ending below the bottom padding edge. With 20 items, first visible
        // 15, 5 attached and the last bottom equal to height minus padding, it returns false.
        if(distance < 0) {
            if(endPosition < getAdapter().getItemCount() || lastItemBottom > getHeight() - getPaddingBottom()) {
                status = true;
            }
        } else if(distance > 0) {
            // A positive distance needs content above: a first visible position over 0, or a first
            // row above the top padding.
            if(firstPosition > 0 || firstItemTop < getPaddingTop()) {
                status = true;
            }
        } else {
            // Zero distance accepts room in either direction.
            if(endPosition < getAdapter().getItemCount() || lastItemBottom > getHeight() - getPaddingBottom()
                || firstPosition > 0 || firstItemTop < getPaddingTop()) {
                status = true;
            }
        }
        return status;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While TouchGate is blocked, every event is consumed without scrolling.
        if (TouchGate.isBlocked())
            return true;

        if(customScrollListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            customScrollListener.resetPendingAction();
        }
        // An up with drag state 1 reports move event 2 with both positions -1 before normal
        // handling.
        if(mDragDropListener != null && mDragDropListener.getActivePosition() == 1 && ev.getAction() == MotionEvent.ACTION_UP) {
            mDragDropListener.onMoveEvent(2,-1,-1);
        }
        // With a ScrollHelper, the helper sees the event and the default handling follows; the
        // scroll-room check below applies only without a helper.
        if (scrollHelper != null) {
            scrollHelper.onTouchEvent(ev);
        } else
        if(getAdapter() != null && getChildCount()>0) {
            boolean canScroll = true;
            if(mDragDropListener != null && (mDragDropListener.getActivePosition() == 0 || mDragDropListener.getActivePosition() == 1 )) {
                // drag state 0 or 1: the event goes to the default handling
            } else if(ev.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
                // Updates the last point here too, so the next intercept delta starts from this
                // event.
                int deltaMove = (int)(ev.getY() - lastTouchY);
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                canScroll = canSegmentListScroll(deltaMove);
                if(canScroll == false) {
                    if(getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setBeginReachPostition(int position) {
        if (scrollHelper != null)
            scrollHelper.setBeginReachPosition(position);
    }

    public float getWidgetTopY() {
        return getTop();
    }

    public void onReachingBegining() {
        if(customScrollListener != null)
            customScrollListener.onScrollToTop();
        KonyApplication.getKonyLoggerInstance().log(0, TAG, " Reaching Begining callback");
    }

    public void onReachingEnd() {
        if(customScrollListener != null)
            customScrollListener.onScrollToBottom();
        KonyApplication.getKonyLoggerInstance().log(0, TAG, " Reaching End callback");
    }

    public void raiseOnPullToRefresh() {
        if (customScrollListener != null)
            customScrollListener.onPull();
    }

    public void raiseOnPushToRefresh() {
        if (customScrollListener != null)
            customScrollListener.onPush();
    }

    /**
     * States 1 and 2 show the pull and release labels. State 3 shows a fixed text and resets the
     * helper's pull state to 0, and any other value clears the text. The refresh views and the
     * helper must exist.
     */
    public void onPullToRefresh(int state) {
        String statusMsg = "";
        switch (state) {
            case 1:
                statusMsg = pullToRefreshLabel;
                break;
            case 2:
                statusMsg = releaseToPullLabel;
                break;
            case 3:
                statusMsg = "Refresh .. ";
                KonyApplication.getKonyLoggerInstance().log(0, TAG, " Pull to Refresh callback");
                scrollHelper.setPullState(0);
                break;
        }
        pullToRefreshText.setText(statusMsg);
    }

    /**
     * States 5 and 6 show the push and release labels. State 7 shows a fixed text and resets the
     * push state to 4, and other values clear the text.
     */
    public void onPushToRefresh(int state) {
        String loadingMsg = "";
        switch (state) {
            case 5:
                loadingMsg = pushToRefreshLabel;
                break;
            case 6:
                loadingMsg = releaseToPushLabel;
                break;
            case 7:
                loadingMsg = "Refresh .. ";
                KonyApplication.getKonyLoggerInstance().log(0, TAG, " Push to Refresh callback");
                scrollHelper.setPushState(4);
                break;

        }
        pushToRefreshText.setText(loadingMsg);
    }

    /**
     * Does nothing without pull data or with a zero difference.
     */
    public void movePullView(int difference) {
        if (customScrollListener.hasPullData() == false)
            return;

        if (difference != 0) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, " -------- diff value --- " + difference);
            // With a 40-pixel header, a difference of -25 gives a margin of -15, showing 25 pixels
            // of the header; a difference of 25 gives -65.
            int margin = -difference - pullHeaderHeight;
            KonyApplication.getKonyLoggerInstance().log(0, TAG, " -------- new margin value --- " + margin);

            setPullMargin(margin);
        }
    }

    /**
     * Sets only the top margin, clearing the others, then re-lays out the list.
     */
    private void setPullMargin(int topMargin) {
        ViewGroup.MarginLayoutParams margins = (MarginLayoutParams) pullToRefreshHeader.getLayoutParams();
        margins.setMargins(0, topMargin, 0, 0);
        pullToRefreshHeader.setLayoutParams(margins);
        requestLayout();
    }

    /**
     * Uses the difference directly as the bottom margin, unlike movePullView, which offsets by the
     * header height.
     */
    public void movePushView(int difference) {
        if (customScrollListener.hasPushData() == false)
            return;
        setPushMargin(difference);
    }

    private void setPushMargin(int bottomMargin) {
        ViewGroup.MarginLayoutParams margins = (MarginLayoutParams) pushToRefreshContainer.getLayoutParams();
        margins.setMargins(0, 0, 0, bottomMargin);
        pushToRefreshContainer.setLayoutParams(margins);
        requestLayout();
    }

    /**
     * Returns computeTopOffset when position 0 is first, or 1 when position 1 is first and the row
     * at index 1 is flush under a decoration with offset 0, and -1 for any later position.
     */
    public int getVisibleTopPositionY() {
        int position = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        if (position == 0) {
            return computeTopOffset();
        }
        // With the pull-to-refresh header at the top of the list, the scroll position decides
        // whether the header gets reset
        else if (position == 1) {
            int offset = -1;
            if (itemDecoration != null) {
                offset = ((SegUIItemDecoration)itemDecoration).getDecorationOffset();
            }
            View view = getChildAt(1);
            // Without a decoration the offset stays -1, so this branch always resets the header
            // and returns 1.
            if (offset == 0 && view != null && view.getTop() - getPaddingTop() == 0) {
                return computeTopOffset();
            } else {
                // Reset pull header and return 1
                resetPullHeaderView();
                return 1;
            }
        }
        return -1;
    }

    /**
     * With pull data the header is child 0, so the result only says whether content row 1 is
     * attached: 0 if so, else -1. Without pull data it is the first row's top minus the top
     * padding, for example 10 - 10 = 0.
     */
    private int computeTopOffset() {
        View view = null;
        if (customScrollListener.hasPullData()) {
            view = getChildAt(1);
            return view != null ? 0 : -1;
        } else {
            view = getChildAt(0);
            return view != null ? view.getTop() - getPaddingTop() : 0;
        }
    }

    public int getFirstVisibleViewHeight(){
        return  firstVisibleViewHeight;
    }

    public boolean isReachedTop() {
        View view = null;
        if (customScrollListener.hasPullData()) {
            // With pull data, a fully visible header row counts as the top; otherwise the first
            // content row, at index 1, must sit on the top padding edge.
            int firstCompletelyVisibilePosition = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            if (firstCompletelyVisibilePosition == 0)
                return true;
            view = getChildAt(1);
        } else {
            view = getChildAt(0);
        }
        return view != null && (view.getTop() - getPaddingTop() == 0);
    }

    /**
     * currentPosition is not read. With 30 items, first visible 25 and 5 attached, the end is 30,
     * so push data shows the footer and returns true at once, while without push data the last row
     * must end flush.
     */
    public boolean isReachedBottom(int currentPosition) {
        final LinearLayoutManager lm = (LinearLayoutManager)getLayoutManager();
        int childCount = lm.getChildCount();
        int firstVisibleItemPosition = lm.findFirstVisibleItemPosition();
        int endPosition = firstVisibleItemPosition + childCount;
        int totalItemCount = lm.getItemCount();
        if (endPosition == totalItemCount) {
            if(customScrollListener.hasPushData()) {
                pushToRefreshFooter.setVisibility(View.VISIBLE);
                return true;
            }
            return isLastItemAtBottom();
        } else {
            // With push data, ending one before the total, where the footer row is not attached,
            // still counts as the bottom if the last row ends flush.
            if(customScrollListener.hasPushData() && endPosition == totalItemCount -1){
                return isLastItemAtBottom();
            }
        }
        return false;
    }

    private boolean isLastItemAtBottom() {
        final LinearLayoutManager lm = (LinearLayoutManager)getLayoutManager();
        View lastViewItem = lm.getChildAt(lm.getChildCount() - 1);
        if(lastViewItem == null) {
            return false;
        }
        // Without a decoration the offset is -1, so a last row ending at 801 in an 800-pixel list
        // counts as flush.
        int extraSpace = -1;
        if (itemDecoration != null)
            extraSpace = ((SegUIItemDecoration)itemDecoration).getDecorationOffset();
        if(lastViewItem.getBottom() + extraSpace == lm.getHeight()) {
            if(customScrollListener.hasPushData())
                pushToRefreshFooter.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Height of whichever row is attached first, which is the pull container only when the list is
     * at its top; -1 with no rows.
     */
    public int getPullToRefreshViewHeight() {
        View view = getChildAt(0);
        return view != null ? view.getHeight() : -1;
    }

    public int getPushToRefreshViewHeight() {
        return pushToRefreshContainer.getHeight();
    }

    public int getWidgetPadding() {
        return 0;
    }

    public void resetPullHeaderView() {
        // Pushes the header up by its current height plus its measured height, for example -(40 +
        // 40) = -80, so it stays hidden even if it grew while pulled.
        setPullMargin(-(pullToRefreshHeader.getHeight() + pullHeaderHeight));
        // If child 0 is taller than the measured header and position 0 is first visible, the list
        // scrolls back to 0.
        if (customScrollListener.hasPullData() && getPullToRefreshViewHeight() > pullHeaderHeight) {
            int position = ((LinearLayoutManager)getLayoutManager()).findFirstVisibleItemPosition();
            if(position != 0)
                return;
            ((LinearLayoutManager)getLayoutManager()).scrollToPosition(0);
        }
    }

    /**
     * Hides the footer the same way, then makes the outer footer INVISIBLE.
     */
    public void resetPushFooterView() {
        setPushMargin(-(pushToRefreshContainer.getHeight() + pushFooterHeight));
        pushToRefreshFooter.setVisibility(View.INVISIBLE);
    }

    public int getMode() {
        return 0;
    }

    /**
     * Localizes through StringLocalizer; a null text or a null localized result restores the
     * default label, and any other result is used.
     */
    public void setPullToRefreshText(String text) {
        boolean isAllowed = false;
        if (text != null) {
            StringLocalizer local = StringLocalizer.getInstance(KonyMain.getAppContext());
            String localizedText = (String) local.localize(new Object[]{text});
            if (localizedText != null && localizedText.length() >= 0) {
                pullToRefreshLabel = localizedText;
                isAllowed = true;
            }
        }
        if (isAllowed == false) {
            pullToRefreshLabel = pullToRefreshDefaultText;
        }
    }

    public void setPushToRefreshText(String text) {
        boolean isAllowed = false;
        if (text != null) {
            StringLocalizer local = StringLocalizer.getInstance(KonyMain.getAppContext());
            String localizedText = (String) local.localize(new Object[]{text});
            if (localizedText != null && localizedText.length() >= 0) {
                pushToRefreshLabel = localizedText;
                isAllowed = true;
            }
        }
        if (isAllowed == false) {
            pushToRefreshLabel = pushToRefreshDefaultText;
        }
    }

    public void setReleaseToPullRefreshText(String text) {
        boolean isAllowed = false;
        if (text != null) {
            StringLocalizer local = StringLocalizer.getInstance(KonyMain.getAppContext());
            String localizedText = (String) local.localize(new Object[]{text});
            if (localizedText != null && localizedText.length() >= 0) {
                releaseToPullLabel = localizedText;
                isAllowed = true;
            }
        }
        if (isAllowed == false) {
            releaseToPullLabel = releaseToRefreshDefaultText;
        }
    }

    public void setReleaseToPushRefreshText(String text) {
        boolean isAllowed = false;
        if (text != null) {
            StringLocalizer local = StringLocalizer.getInstance(KonyMain.getAppContext());
            String localizedText = (String) local.localize(new Object[]{text});
            if (localizedText != null && localizedText.length() >= 0) {
                releaseToPushLabel = localizedText;
                isAllowed = true;
            }
        }
        if (isAllowed == false) {
            releaseToPushLabel = releaseToRefreshDefaultText;
        }
    }

    public int getSegmentHeight() {
        return getHeight();
    }

    public void setRaiseMotionEventListener(MotionEventListener listener) {
        motionEventListener = listener;
    }

    public void setScrollEventsListener(ScrollEventListener listener) {
        this.scrollEventsListener = listener;
        // The scroll listener of an earlier call is replaced, so each event is delivered once.
        if (scrollEventsScrollListener != null)
            removeOnScrollListener(scrollEventsScrollListener);

        // Each new listener gets a fresh scroll listener; its onScrolled calls
        // scrollEventsListener without a null check, so a listener must be passed.
        scrollEventsScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // onScrollStart fires once per gesture: on the first vertical movement after a
                // touch down while not already scrolling. onScrolling fires for every nonzero dy.
                if(dy != 0 && touchDown && isScrolling == false) {
                    touchDown = false;
                    scrollEventsListener.onScrollEvent(ListWidget.KEY_ON_SCROLL_START);
                }
                if(dy != 0) {
                    isScrolling = true;
                    scrollEventsListener.onScrollEvent(ListWidget.KEY_ON_SCROLLING);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(scrollEventsListener == null) {
                    return;
                }
                switch(newState) {
                    // Only the idle state is handled; dragging and settling send nothing.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // onScrollEnd fires only if an onScrolling event preceded it, so a fling that
                        // ends without vertical movement sends nothing.
                        if(isScrolling) {
                            isScrolling = false;
                            scrollEventsListener.onScrollEvent(ListWidget.KEY_ON_SCROLL_END);
                        }
                        break;
                }
            }
        };
        addOnScrollListener(scrollEventsScrollListener);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // the docked header gets the touch first
        if(dockHeaderView != null) {
            // Adds the scroll offset so the point matches the header's layout bounds, for example
            // a top of -20 while the header is pushed up.
            int x = (int) event.getX() + getScrollX();
            int y = (int) event.getY() + getScrollY();
            Rect bounds = new Rect();
            dockHeaderView.getHitRect(bounds);
            if(bounds.contains(x,y)) {
                // If the header handles the event the list never sees it; on an up, invalidate
                // makes dispatchDraw repaint the header with its new state. An unhandled event
                // falls through to the list.
                boolean handled = dockHeaderView.dispatchTouchEvent(event);
                if(handled){
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        invalidate();
                    return handled;
                }
            }
        }

        // Normal dispatch runs before the scroll-event bookkeeping, so onScrolled can already have
        // cleared touchDown by the time an up arrives.
        boolean result = super.dispatchTouchEvent(event);

        if(scrollEventsListener == null) {
            return result ;
        }

        switch(event.getAction()) {
            // Set on every down; the first nonzero onScrolled of the gesture clears it when it
            // sends onScrollStart.
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onScrollTouchReleased fires only once onScrolled cleared touchDown on a scroll
                // start; a plain tap leaves touchDown true and sends nothing.
                if(scrollEventsListener != null && touchDown == false) {
                    scrollEventsListener.onScrollEvent(ListWidget.KEY_ON_SCROLL_TOUCH_RELEASED);
                }
                break;
        }

        return result;
    }

    public void setDragDropEventListner(DragDropListener listener) {
        mDragDropListener = listener;
    }
}
