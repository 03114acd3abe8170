/*
 * Shows a segment's rows as horizontally swiped pages, one page per row, leaving section header
 * entries out of the page count. applyProperties builds the pager view and reads the indicator,
 * swipe-callback, offset and data settings. clearItems attaches the inner PageViewAdapter on first
 * use, and the pager then calls instantiateItem and destroyItem to build, reuse and drop pages.
 * Each page is a scroll view around a clone of the row's template, tagged with a RowTag that holds
 * the controller, its backgrounds and the section, row and page position. The shared dataChanged
 * flag is set by data and selection changes and cleared in finishUpdate; while it is set, pages
 * are rebuilt instead of reused.
 */
package app.segment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.viewpager.widget.ViewPager;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Kony2DScrollView;
import com.solvavo.api.ui.KonyImage2;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.flex.FlexDimension;
import com.solvavo.api.ui.segui2.KonySegUIPageView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The segment in page view mode: one page per row (section headers are not pages) in a
 * KonySegUIPageView, a ViewPager with a page indicator.
 */
public class PageViewWidget extends SegmentedWidget {
	private KonySegUIPageView pageView;
	private PageViewAdapter adapter;
	/**
	 * Swipe callback from the onSwipe property, read by PageSelectionListener through
	 * getSelectionCallback; it is null until set and again after it is cleared.
	 */
	private Object selectionCallback;
	/**
	 * Set when rows or selection change and cleared in finishUpdate; while true, getItemPosition
	 * returns POSITION_NONE and destroyItem keeps no page for reuse.
	 */
	private boolean dataChanged;

	public PageViewWidget(LuaTable widgetModel, long startLine) {
		super(widgetModel, startLine);
	}

	public PageViewWidget(LuaTable m, LuaTable metaTable,
			LuaTable layOutTable, long startLine) {
		super(m, metaTable, layOutTable, startLine);
	}

	@Override
	public void applyProperties() {
		// The view must exist first, because every step below configures it or reads its size.
		pageView = new KonySegUIPageView(KonyMain.getActContext(), wrapContent);
		setDelegate(pageView);
		pageView.setSegUI2DataUtililty(this.sectionIndexer);
		Object value;
		boolean pageIndicators = false;
		// Dot images are read only when indicators are switched on; an unset indicator flag leaves
		// the view's own setting in place.
		if ((value = super.getTable(needPageIndicatorKey)) != LuaNil.nil) {
			pageView.setPageIndicators(pageIndicators = (Boolean) value);
			if (pageIndicators) {
				if ((value = super.getTable(pageOnDotImageKey)) != LuaNil.nil)
					pageView.setOnFocusPageIndicator(value);
				if ((value = super.getTable(pageOffDotImageKey)) != LuaNil.nil)
					pageView.setOffFocusPageIndicator(value);
			}
		}
		// An absent value turns clone controllers for row templates off.
		if((value = super.getTable("enableCloneControllerForRowTemplates")) != LuaNil.nil) {
			this.sectionIndexer.enableCloneController = (Boolean) CommonUtil.convertTo(value, 0, false);
		} else {
			this.sectionIndexer.enableCloneController = false;
		}
		// A selection listener is attached only when a swipe callback is given.
		if ((value = super.getTable(onSwipeKey)) != LuaNil.nil) {
			selectionCallback = value;
			pageView.setOnPageSelectionListener(new PageSelectionListener());
		}

		// scrollToPositionTable returns at once while the widget is inactive, so this offset only
		// takes effect in the active state.
		if ((value = super.getTable(contentOffsetKey)) != LuaNil.nil && value instanceof LuaTable) {
			scrollToPositionTable((LuaTable) value);
		}
		// Data given with the other properties is bound once the view exists.
		if (sections.isEmpty() && (value = super.getTable(dataKey)) instanceof LuaTable) {
			setSegmentData((LuaTable) value);
		}
		// The base class runs last, after the view and any initial data are in place.
		super.applyProperties();
	}

	@Override
	public void clearItems() {
		// The adapter is created and attached on the first call only; later calls release the
		// cached pages and live page controllers instead, so no stale row is reused.
		if (adapter == null) {
			adapter = new PageViewAdapter();
			pageView.setAdapter(adapter);
		} else {
			adapter.clearRecycledViews();
		}
		pageView.setNoOfPages(adapter.getCount());
		// Marking data changed makes the notify below rebuild every page instead of keeping pages
		// by position.
		dataChanged = true;
		notifyPagesChanged();
	}

	public void notifyPagesChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void bindRow(RowData rowEntry, LuaTable rowData) {
		// Any rebinding of row data forces the pager to rebuild its pages on the next update.
		dataChanged = true;
		super.bindRow(rowEntry, rowData);
	}

	@Override
	public void refreshItems() {
		// Only cached and live page controllers are released; the page count and the data-changed
		// flag are left alone.
		if (adapter != null) {
			adapter.clearRecycledViews();
		}
	}

	@Override
	public ArrayList<LuaWidget> getChildWidgets() {
		// Child widgets are listed only in debug builds with box-to-flex conversion on; otherwise
		// the result is null.
		if (KonyMain.DEBUG && KonyMain.enableBox2FlexConversion
				&& adapter != null) {
			ArrayList<LuaWidget> list = adapter
					.getCloneBoxesForBoxToFlexConvertion();
			// With no clones built yet, the templates stand in for them.
			if (list.size() == 0) {
				if (sectionHeaderTemplate != null) {
					list.add(sectionHeaderTemplate);
				}
				if (rowTemplate != null) {
					list.add(rowTemplate);
				}
			}
			return list;
		}
		return null;
	}

	@Override
	public void cleanup() {
		// The base cleanup runs first; afterwards the adapter and view are dropped, so later calls
		// find them null.
		super.cleanup();
		adapter = null;

		if (pageView != null) {
			pageView.removeAll();
			pageView = null;
		}
	}

	@Override
	public void clearData(boolean removePageIndex) {
		// Views are removed only in the active state; the base class clears the data in either
		// state.
		if (widgetState == STATE_ACTIVE) {
			pageView.removeAll();
		}
		super.clearData(removePageIndex);
	}

	@Override
	public int countMatches(Object[] matchParams) {
		return 0;
	}

	@Override
	public void bindSections(Vector rows) {
		appendRows(rows);
	}

	@Override
	public void bindSectionAt(Vector newSections, int index) {
		insertSections(newSections, index);
	}

	@Override
	public void bindRange(LuaTable row, Vector<RowData> rows, int rowIndex, int sectionIndex) {
		// The new row goes in at rowIndex, then the flat entry list is rebuilt so page positions
		// match the rows again.
		rows.add(rowIndex, newRow(row));
		rebuildEntries();
	}

	/** countMatches is overridden, so nothing asks for this here. */
	@Override
	public int findPosition(Vector<RowData> rows, int start, int end, int sectionIndex) {
		return 0;
	}

	/** Nothing asks for it. */
	@Override
	public Section getSelectedItem() {
		return null;
	}

	/** The row's own template, or the row template when it has none. */
	private WidgetContainer templateOf(RowData row) {
		return row.template != null ? row.template : rowTemplate;
	}

	/** The flat-list entry of the page at position, or null when there is none. */
	public PageInfo getPageInfo(int position) {
		// The page position maps to an index in the flat entry list, which also holds section
		// headers; an index outside that list gives null.
		int index = sectionIndexer.toEntryIndex(position);
		return index < 0 || index >= sectionIndexer.rowEntries.size() ? null
				: sectionIndexer.rowEntries.get(index);
	}

	public class PageSelectionListener
			implements
			PageIndicatorHost.OnPageSelectionListener {
		/**
		 * Reused buffer for the section and row pair, so a swipe does not allocate a new array.
		 */
		public int[] indexPair = new int[2];
		private SectionIndexer sectionIndexer = PageViewWidget.this.sectionIndexer;

		@Override
		public void onPageSelected(int pageIndex) {
			// Nothing is sent when no swipe callback is set.
			if (getSelectionCallback(PageViewWidget.this) != LuaNil.nil) {
				int[] pair = sectionIndexer.getSectionAndRow(pageIndex, indexPair);
				boolean isRowSelected = isRowInSelection(pair[0], pair[1]);
				// The callback is posted to the Lua handler as a message: what is 1, obj is the
				// callback, and the bundle carries the widget, the section index, the row index
				// and whether the row is selected, under key0 to key3.
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = getSelectionCallback(PageViewWidget.this);
				Bundle bundle = new Bundle(4);
				bundle.putSerializable("key0", PageViewWidget.this);
				bundle.putSerializable("key1", CommonUtil.toLuaNumber(pair[0]));
				bundle.putSerializable("key2", CommonUtil.toLuaNumber(pair[1]));
				bundle.putSerializable("key3", isRowSelected);
				msg.setData(bundle);
				KonyMain.getActContext();
				KonyMain.getLuaHandler().sendMessage(msg);
			}
		}
	}

	@Override
	public void applyProperty(Object property, Object data) {
		// While inactive, no property is handled, not even by the base class.
		if (widgetState == STATE_INACTIVE) {
			return;
		}
		// Keys are compared by identity, so they must be the very instances held in the key
		// constants.
		if (property == needPageIndicatorKey) {
			if (data != LuaNil.nil) {
				pageView.setPageIndicators((Boolean) data);
			}
		} else if (property == pageOnDotImageKey) {
			// Clearing a dot image passes null to the view.
			pageView.setOnFocusPageIndicator(data != LuaNil.nil ? data : null);
		} else if (property == pageOffDotImageKey) {
			pageView.setOffFocusPageIndicator(data != LuaNil.nil ? data : null);
		} else if (property == onSwipeKey) {
			// Setting a callback installs a new listener; clearing it removes the listener as well
			// as the callback.
			if (data != LuaNil.nil) {
				selectionCallback = data;
				pageView.setOnPageSelectionListener(new PageSelectionListener());
			} else {
				selectionCallback = null;
				pageView.setOnPageSelectionListener(null);
			}
		} else if (property == dataKey || property == rowTemplateKey
				|| property == selectedRowIndexKey
				|| property == selectedRowIndicesKey) {
			// Only in single or multi selection mode does a data, template or selection change
			// force a full page rebuild; in any other mode the pager is just notified.
			if (selectionMode == SELECTION_MODE_MULTI
					|| selectionMode == SELECTION_MODE_SINGLE) {
				dataChanged = true;
			}
			notifyPagesChanged();
		} else if (property == rowSkinKey || property == alternateRowSkinKey
				|| property == rowFocusSkinKey || property == selectionBehaviorConfigKey) {
			// Skin changes release cached and live page controllers, so pages built afterwards
			// pick up the new skins.
			if (adapter != null) {
				adapter.clearRecycledViews();
			}
		} else if (property == contentOffsetKey) {
			if (data != null && data != LuaNil.nil && data instanceof LuaTable) {
				scrollToPositionTable((LuaTable) data);
			}
		}
		// The base class handles every property after the page-specific handling above.
		super.applyProperty(property, data);
	}

	@Override
	public Object getTable(Object key) {
		// Interning lets the identity check below match an interned key constant.
		key = ((String) key).intern();
		LuaTable table = null;
		// Only the measured content offset is computed here; any other key, or a null result while
		// inactive, falls through to the base class.
		if (key == contentOffsetMeasuredKey) {
			table = buildPositionTable();
		}
		if (table == null || table == LuaNil.nil) {
			return super.getTable(key);
		} else {
			return table;
		}
	}

	public void onPageScrolled(int arg0) {
	}

	public void onPageChanged(int arg0) {
	}


	public int getActivePage() {
		// -1 means the widget is not active.
		if (widgetState == STATE_ACTIVE) {
			return pageView.getActivePageIndex();
		}
		return -1;
	}

	public void setActivePage(int page) {
		if (widgetState == STATE_INACTIVE) {
			return;
		}
		pageView.setActivePageIndex(page);
	}

	@Override
	public LuaTable getRange(int sectionIndex, int rowIndex) {
		if (pageView != null) {
			// -1 means the section and row pair has no page.
			int position = pageView.getAbsoluteRowIndex(sectionIndex, rowIndex);
			if (position == -1) {
				return null;
			}
			// Only the page now on screen is looked up; any other page gives null even if the
			// pager still holds it.
			if (pageView.seguiViewPager.getCurrentItem() != position) {
				return null;
			}
			// The pager's children are in the order they were added, not in page order, so the
			// page is found by the position in its tag.
			ViewGroup container = getAdapter().getContainer();
			for (int c = 0; c < container.getChildCount(); c++) {
				PageViewAdapter.RowTag tag = (PageViewAdapter.RowTag) ((ViewGroup) container
						.getChildAt(c)).getChildAt(0).getTag();
				if (tag != null && tag.position == position) {
					return tag.controllerRef;
				}
			}
		}
		return null;
	}

	private LuaTable buildPositionTable() {
		if (widgetState == STATE_INACTIVE) {
			return null;
		}
		int x = 0, y = 0;
		// x is the page index times the view width, converted to dp, and y stays 0; for example,
		// page 2 in a view 1080 px wide gives x = 2160 px, and page 0 gives 0.
		int position = pageView.getActivePageIndex();
		if (position > 0) {
			x = position * pageView.getMeasuredWidth();
		}
		LuaTable result = new LuaTable(2, 0);

		result.setTable("x", CommonUtil.pixelsToDp(x));
		result.setTable("y", CommonUtil.pixelsToDp(y));
		// rowPosition carries the raw page index next to the offsets.
		result.setTable("rowPosition", position);

		return result;
	}

	private void scrollToPositionTable(LuaTable positionTable) {
		if (widgetState == STATE_INACTIVE) {
			return;
		}
		// The x value is parsed as a flex dimension, turned into pixels with the view width passed
		// in, and divided by that width to get a page index; for example, 2160 px in a view 1080
		// px wide gives page 2.
		long x = FlexDimension.parse(positionTable.getTable("x"));
		int width = pageView.getMeasuredWidth();
		// Converts the horizontal offset into a page index
		int position = (int) FlexDimension.toPixels(x, 268435456L, width) / width;
		// Negative indexes are ignored, and so, once an adapter exists, are indexes past the last
		// page.
		if (position < 0 || (adapter != null && position >= adapter.getCount())) {
			return;
		}
		pageView.scrollToPosition(position);
	}
	
	public PageViewAdapter getAdapter() {
		return adapter;
	}

	public View getView() {
		return pageView;
	}

	/**
	 * The static accessors below let the inner listener and adapter read and write this widget's
	 * private state through an explicit reference.
	 */
	public static Object getSelectionCallback(PageViewWidget segmentedWidget) {
		return segmentedWidget.selectionCallback;
	}

	public static KonySegUIPageView getPageViewOf(PageViewWidget segmentedWidget) {
		return segmentedWidget.pageView;
	}

	public static boolean isDataChanged(PageViewWidget segmentedWidget) {
		return segmentedWidget.dataChanged;
	}

	/**
	 * Returns the value it stores.
	 */
	public static boolean setDataChanged(PageViewWidget segmentedWidget,
			boolean newValue) {
		segmentedWidget.dataChanged = newValue;
		return newValue;
	}
	
	/**
	 * Builds, caches and recycles page views for the pager and handles taps on them.
	 */
	public class PageViewAdapter
			extends
			KonySegUIPageView.PageAdapter
			implements View.OnClickListener {
		/**
		 * Cached page scroll views keyed by template; each put replaces any earlier view for the
		 * same template, so at most one cached page per template is kept.
		 */
		private HashMap recycledViews = new HashMap();
		private SectionIndexer sectionIndexer = PageViewWidget.this.sectionIndexer;
		/**
		 * The pager's own view group, recorded on each instantiateItem and null until the first
		 * page is built.
		 */
		public ViewGroup container;
		/**
		 * Attached to page roots only in single or multi selection mode.
		 */
		public AccessibilityDelegateCompat accessibilityDelegate;

		public int getCount() {
			// One entry per section is subtracted, since headers are not pages; for example, 3
			// sections with 10 rows give 13 entries and 10 pages.
			if (hasSections) {
				return sectionIndexer.rowEntries.size() - sections.size();
			} else {
				return sectionIndexer.rowEntries.size();
			}
		}

		public void clearRecycledViews() {
			ArrayList<LuaWidget> recycledControllers = null;

			// Controllers of cached pages are cleaned up; clones that created their own JS object
			// are collected, and those with a parent are also removed from the registry.
			for (Object key : recycledViews.keySet()) {
				View recycledView = (View) recycledViews.get(key);
				View child = ((ViewGroup) recycledView).getChildAt(0);
				RowTag tag = (RowTag) child.getTag();
				WidgetContainer controller = tag.controllerRef;
				controller.cleanup();
				if (controller.isJsObjectCloneCreated()) {
					if (controller.parentWidget != null) {
						ControllerRegistry
								.removeController(controller.getTable("_voltmxControllerName"));
					}
					if (recycledControllers == null) {
						recycledControllers = new ArrayList<LuaWidget>();
					}
					recycledControllers.add(controller);
				}
			}

			// Pages now in the pager are released the same way, skipping children without a tag.
			if (container != null) {
				int childCount = container.getChildCount();
				View parent, child;
				for (int i = 0; i < childCount; i++) {
					parent = container.getChildAt(i);
					child = ((ViewGroup) parent).getChildAt(0);
					RowTag tag = (RowTag) child.getTag();
					if (tag == null) {
						continue;
					}
					WidgetContainer controller = tag.controllerRef;
					controller.cleanup();
					if (controller.isJsObjectCloneCreated()) {
						if (controller.parentWidget != null) {
							ControllerRegistry
									.removeController(controller.getTable("_voltmxControllerName"));
						}
						if (recycledControllers == null) {
							recycledControllers = new ArrayList<LuaWidget>();
						}
						recycledControllers.add(controller);
					}
				}
			}
			// The removed controllers are reported in a single call, then the cache is emptied.
			if (recycledControllers != null) {
				CommonUtil.onChildrenRemoved(PageViewWidget.this, recycledControllers);
			}
			recycledViews.clear();
		}

		public ArrayList<LuaWidget> getCloneBoxesForBoxToFlexConvertion() {
			if (KonyMain.DEBUG && KonyMain.enableBox2FlexConversion) {
				ArrayList<LuaWidget> newWidgets = new ArrayList<LuaWidget>();
				for (Object key : recycledViews.keySet()) {
					View recycledView = (View) recycledViews.get(key);
					View child = ((ViewGroup) recycledView).getChildAt(0);
					RowTag tag = (RowTag) child.getTag();
					if (tag == null) {
						continue;
					}
					newWidgets.add(tag.controllerRef);
				}
				if (container != null) {
					int childCount = container.getChildCount();
					View parent, child;
					for (int i = 0; i < childCount; i++) {
						parent = container.getChildAt(i);
						child = ((ViewGroup) parent).getChildAt(0);
						RowTag tag = (RowTag) child.getTag();
						if (tag == null) {
							continue;
						}
						newWidgets.add(tag.controllerRef);
					}
				}
				return newWidgets;
			}
			return null;
		}

		public boolean isViewFromObject(View view, Object object) {
			// Each page is the scroll view itself, so the object from instantiateItem is compared
			// by identity.
			return view == object;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			// Stored so that getRange and clearRecycledViews can reach the pages later.
			this.container = container;

			// The row, its template and its bound values all come from the flat entry at this
			// position.
			PageInfo pageInfo = getPageInfo(position);
			RowData page = (RowData) pageInfo.rowData;
			WidgetContainer template = templateOf(page);
			Hashtable rowData = page.properties.map;
			RowBackground attributes = page.attributes;

			// A cached page from the same template is reused if present; removing it from the map
			// means it is never handed out twice.
			Kony2DScrollView scrollView = (Kony2DScrollView) recycledViews
					.remove(template);
			View rootView;
			WidgetContainer controller;
			StateListDrawable normalDrawable = null, alternateDrawable = null;
			RowTag rowTag;
			if (scrollView == null) {
				// A named template that has no parent gets this widget as parent before it is
				// cloned.
				if (template != null
						&& template.getTable("_voltmxControllerName") != LuaNil.nil
						&& template.getParentWidget() == null) {
					template
							.setParentWidget(PageViewWidget.this);
				}
				controller = template.createClone(
						PageViewWidget.this, sectionIndexer.enableCloneController);

				// For flex row clones without box skin flags, the flags are computed and stored on
				// the page entry, and the box skin is reapplied when the entry says it needs an
				// update.
				if (controller instanceof FlexRowController) {
					if (controller.boxSkinFlags == null) {
						Boolean[] templateUpdateInfo = RowSkinHelper.getBoxSkinFlags(controller);
						pageInfo.templateHasState = templateUpdateInfo[0];
						pageInfo.templateNeedsUpdate = templateUpdateInfo[1];
					}
					if (pageInfo.templateNeedsUpdate) {
						RowSkinHelper.reapplyBoxSkin(controller,
								PageViewWidget.this);
					}
				}

				// The row's context table is set on the controller, then its values are bound to
				// the clone's widgets.
				controller.setTable(LuaWidget.CONTEXT_KEY, page.contextTable);
				setDataForWidgets(controller, rowData, template);

				rootView = controller.getWidget();

				// The adapter itself handles taps on every page root.
				rootView.setOnClickListener(this);

				if (selectionMode == SELECTION_MODE_SINGLE
						|| selectionMode == SELECTION_MODE_MULTI) {
					ViewCompat.setAccessibilityDelegate(rootView,
							accessibilityDelegate);
				}

				// Each page is wrapped in a new scroll view with ViewPager layout params and added
				// to the pager here.
				scrollView = new Kony2DScrollView(KonyMain.getActContext());
				scrollView.setScrollContainer(true);
				scrollView.setScrollDirection(2);
				scrollView.setLayoutParams(new ViewPager.LayoutParams());
				scrollView.addView(rootView);
				container.addView(scrollView);

				// The tag on the root view links it back to its controller and drawables, for
				// reuse and for tap handling.
				rowTag = new RowTag();
				rowTag.controllerRef = controller;
				rootView.setTag(rowTag);

				Skin rowSkin = null;

				// A per-row skin wins over the view's row skin; the alternate, focus and pressed
				// skins come only from the view.
				if (attributes != null && attributes.skin != null) {
					rowSkin = attributes.skin;
				} else {
					rowSkin = getPageViewOf(PageViewWidget.this).getRowSkin();
				}

				Skin alternateRowSkin = getPageViewOf(PageViewWidget.this)
						.getAlternateRowSkin();
				Skin rowFocusSkin = getPageViewOf(PageViewWidget.this)
						.getRowFocusSkin();
				Skin rowPressedSkin = getPageViewOf(PageViewWidget.this)
						.getRowPressedSkin();

				Drawable rowSkinDrawable = rowSkin != null ? rowSkin
						.getBackground() : null;
				Drawable alternateSkinDrawable = alternateRowSkin != null ? alternateRowSkin
						.getBackground() : null;
				Drawable rowSelectedDrawable = rowFocusSkin != null ? rowFocusSkin
						.getBackground() : null;
				Drawable rowPressedDrawable = rowPressedSkin != null ? rowPressedSkin
						.getBackground() : null;

				// StateListDrawable picks the first state set that matches, so focused, selected
				// and pressed are added before the plain enabled state; selected and pressed fall
				// back to the focus drawable when there is no pressed one.
				if (rowSkinDrawable != null || rowSelectedDrawable != null
						|| rowPressedDrawable != null) {
					normalDrawable = new StateListDrawable();
					normalDrawable.addState(
							KonySegUIPageView.FOCUSED_STATE,
							rowSelectedDrawable);
					normalDrawable
							.addState(
									KonySegUIPageView.SELECTED_STATE,
									rowPressedDrawable != null ? rowPressedDrawable
											: rowSelectedDrawable);
					normalDrawable
							.addState(
									KonySegUIPageView.PRESSED_STATE,
									rowPressedDrawable != null ? rowPressedDrawable
											: rowSelectedDrawable);
					normalDrawable.addState(
							KonySegUIPageView.ENABLED_STATE,
							rowSkinDrawable);
					rowTag.normalDrawable = normalDrawable;
				}
				// An alternate drawable is built only when the alternate skin has a background,
				// with the same order of states.
				if (alternateSkinDrawable != null) {
					alternateDrawable = new StateListDrawable();
					alternateDrawable.addState(
							KonySegUIPageView.FOCUSED_STATE,
							rowSelectedDrawable);
					alternateDrawable
							.addState(
									KonySegUIPageView.SELECTED_STATE,
									rowPressedDrawable != null ? rowPressedDrawable
											: rowSelectedDrawable);
					alternateDrawable
							.addState(
									KonySegUIPageView.PRESSED_STATE,
									rowPressedDrawable != null ? rowPressedDrawable
											: rowSelectedDrawable);
					alternateDrawable.addState(
							KonySegUIPageView.ENABLED_STATE,
							alternateSkinDrawable);
					rowTag.alternateDrawable = alternateDrawable;
				}
			} else {
				// A reused page is scrolled back to the top and rebound with this row's context
				// and values, and its drawables come from its tag.
				scrollView.scrollTo(0, 0);
				rootView = scrollView.getChildAt(0);
				rowTag = (RowTag) rootView.getTag();
				controller = rowTag.controllerRef;
				controller.setTable(LuaWidget.CONTEXT_KEY, page.contextTable);
				setDataForWidgets(controller, rowData, template);

				container.addView(scrollView);

				normalDrawable = rowTag.normalDrawable;
				alternateDrawable = rowTag.alternateDrawable;
			}

			// The tag holds the section index, the row index and the absolute page position;
			// onClick, isInSelection and getItemPosition read them back.
			rowTag.sectionIndex = pageInfo.sectionIndex;
			rowTag.rowIndex = pageInfo.rowIndex;
			rowTag.position = position;

			// Odd positions such as 1 and 3 use the alternate background when one exists; every
			// other page uses the normal one, which may be null.
			if (alternateDrawable != null && (position % 2 != 0)) {
				rootView.setBackgroundDrawable(alternateDrawable);
			} else {
				rootView.setBackgroundDrawable(normalDrawable);
			}
			// A row without attributes is clickable.
			rootView.setClickable(attributes != null ? attributes.isSkinApplied
					: true);
			// With selection enabled, the page at selectedIndex is marked selected.
			if (selectable && selectedIndex == position) {
				rootView.setSelected(true);
				setSelectedView(rootView);
			} else {
				rootView.setSelected(false);
			}

			// In selection modes the row's image view shows the selected or unselected image
			// according to the row's selection state; the row attributes are parsed and cached on
			// the row when missing.
			if (selectionMode == SELECTION_MODE_SINGLE
					|| selectionMode == SELECTION_MODE_MULTI) {
				if (attributes == null || attributes.view == null) {
					attributes = parseMetaInfo(page.properties);
					page.attributes = attributes;
				} else {
					attributes.view = imageView;
				}
				imageView = null;
				ImageView imageView = (ImageView) attributes.view;
				if (imageView != null) {
					String uri = this.unselectedImage;
					if (isRowInSelection(pageInfo.sectionIndex, pageInfo.rowIndex)) {
						uri = selectedImage;
					}
					if (imageView instanceof KonyImage2) {
						((KonyImage2) imageView).setImageUri(uri);
					}
				}
			}
			// Flex roots are flagged as templates and given the pager's measured height as their
			// parent height.
			if (rootView instanceof KonyFlexLayout) {
				((KonyFlexLayout) rootView)
						.setAsTemplate(true);
				((KonyFlexLayout) rootView).setParentHeight(container.getMeasuredHeight());
			}
			// A skin already applied to the clone is applied again after binding.
			if (rowTag.controllerRef.skinApplied) {
				RowSkinHelper.applySkin(rowTag.controllerRef,
						rowTag.controllerRef.parentWidget);
			}
			return scrollView;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are cached for reuse only while the data is unchanged; after a change they are
			// just removed.
			if (!isDataChanged(PageViewWidget.this)) {
				PageInfo pageInfo = getPageInfo(position);
				if (pageInfo != null) {
					recycledViews.put(templateOf((RowData) pageInfo.rowData), object);
				}
			}
			container.removeView((View) object);
		}

		public int getItemPosition(Object object) {
			if (isDataChanged(PageViewWidget.this)) {
				// Returning POSITION_NONE makes the ViewPager drop and rebuild
				// every page after a data change; otherwise each page keeps the absolute position
				// stored in its tag.
				return POSITION_NONE;
			} else {
				// Otherwise the page keeps the position stored in the tag on the scroll view's
				// first child.
				ViewGroup parent = (ViewGroup) object;
				View child = parent.getChildAt(0);
				RowTag tag = (RowTag) child.getTag();
				return tag.position;
			}
		}

		public void finishUpdate(ViewGroup viewgroup) {
			// Ends the rebuild started by a data change, so later updates reuse pages again.
			setDataChanged(PageViewWidget.this, false);
		}

		public ViewGroup getContainer() {
			return container;
		}

		/**
		 * Per-page tag holding the clone's controller and its built backgrounds, plus the section,
		 * row and position fields it inherits.
		 */
		public class RowTag extends RowMetrics {
			public WidgetContainer controllerRef;
			public StateListDrawable normalDrawable;
			public StateListDrawable alternateDrawable;

			public WidgetContainer getController() {
				return controllerRef;
			}
		}

		@Override
		public void onClick(View view) {
			// The tag was set by instantiateItem; the selection state is read before the click is
			// reported.
			RowMetrics row = (RowMetrics) view.getTag();
			int sectionIndex = row.sectionIndex;
			int rowIndex = row.rowIndex;
			int absPosition = row.position;
			boolean isRowSelected = isRowSelected(sectionIndex, rowIndex);
			if (selectionMode == SELECTION_MODE_SINGLE
					|| selectionMode == SELECTION_MODE_MULTI) {
				// In single mode the previous page's image is reset to unselected before the
				// clicked page's image is set.
				if (selectionMode == SELECTION_MODE_SINGLE) {
					int previousPosition = this.selectedIndex;
					if (previousPosition >= 0) {
						ImageView imageView = (ImageView) ((RowData) getPageInfo(previousPosition).rowData).attributes.view;
						if (imageView instanceof KonyImage2) {
							((KonyImage2) imageView)
									.setImageUri(this.unselectedImage);
						}
					}
				}
				ImageView imageView = (ImageView) ((RowData) getPageInfo(absPosition).rowData).attributes.view;
				String imgUri = isRowSelected ? selectedImage
						: this.unselectedImage;
				if (imageView instanceof KonyImage2) {
					((KonyImage2) imageView).setImageUri(imgUri);
				}
			}
			// The clicked page becomes selectedIndex in every mode; then an accessibility click
			// event is sent and onPageClicked runs.
			this.selectedIndex = absPosition;
			view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
			onPageClicked(view, sectionIndex, rowIndex, isRowSelected);
		}

		private boolean isInSelection(View view) {
			RowTag tag = (RowTag) view.getTag();
			return isRowInSelection(tag.sectionIndex, tag.rowIndex);
		}

		public static boolean isViewSelected(PageViewAdapter adapter,
				View view) {
			return adapter.isInSelection(view);
		}

		public PageViewAdapter() {
			// PageAdapter is an inner class of the page view type, so its constructor is called on
			// this widget's view, which must already exist.
			getPageViewOf(PageViewWidget.this).super();
			// Reports each page as checkable under the page view's class name, with the checked
			// state taken from the selection.
			class PageAccessibilityDelegate extends AccessibilityDelegateCompat {
				@Override
				public void onInitializeAccessibilityEvent(
						View host, AccessibilityEvent event) {
					super.onInitializeAccessibilityEvent(host, event);
					event.setClassName(KonySegUIPageView.class.getName());
					event.setPackageName(KonyMain.getAppContext()
							.getPackageName());
					event.setChecked(isViewSelected(PageViewAdapter.this,
							host));
				}

				@Override
				public void onInitializeAccessibilityNodeInfo(
						View host,
						AccessibilityNodeInfoCompat info) {
					super.onInitializeAccessibilityNodeInfo(host, info);
					info.setClassName(KonySegUIPageView.class.getName());
					info.setCheckable(true);
					info.setChecked(isViewSelected(PageViewAdapter.this,
							host));
				}
			}
			accessibilityDelegate = new PageAccessibilityDelegate();
		}
	}
}
