/*
 * Builds or recycles one view per data entry of a segmented list and binds it to that entry's
 * data, background states, selection check images, clicks and accessibility. getView does most of
 * the work. It either clones the row template (or asks a subclass for a section header view) or
 * reuses a recycled view, and it keeps a RowHolder as the view's tag to cache drawables and state
 * lists between calls. The click listener reads that tag back, swaps the selection image, calls
 * onRowClicked and, when selection is retained, moves the highlight. getView, the click listener
 * and clearSelectedState share selectedItemState and selectedView, and cloned containers collect
 * in createdWidgets until cleanupViews releases them.
 */
package app.segment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyImage2;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.segui2.KonySegUICoverFlow;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;

import java.util.ArrayList;

/**
 * Adapter of the cover flow: one view per row, cloned from the row template and bound to the row's
 * data, with skin backgrounds, selection images, clicks and accessibility.
 */
public abstract class SegUIAdapter extends BaseAdapter{
    /**
     * Model that supplies the selection mode, check images, focus indices and data binding; almost
     * every method reads it.
     */
    public SegmentedWidget segModel;
    /**
     * Only the size of this list is read, by getViewTypeCount.
     */
    public ArrayList<Object> viewTypes;
    /**
     * Every container that getView creates is appended here, so cleanupViews and getFlexWidgets
     * can reach it; the list only grows until cleanupViews clears it.
     */
    private ArrayList<WidgetContainer> createdWidgets = null;
    /**
     * rowEntries maps an adapter position to its entry, and getEntryIndex maps a section and row
     * pair back to a position.
     */
    public SectionIndexer dataSource;
    /**
     * In single-select mode this is the entry whose image was last shown as checked; the next
     * click puts the unchecked image back on it.
     */
    public SegmentedWidget.PageInfo selectedItemState = null;
    public static final String LOG_TAG = "KonyBaseAdaptor";
    /**
     * Row view that holds the fixed highlight background while retainSelection is on; the click
     * listener restores its state list before moving the highlight.
     */
    private View selectedView = null;

    public SegUIAdapter(SegmentedWidget segUIModel, SectionIndexer dataSource, ArrayList<Object> viewTypes) {
        this.dataSource = dataSource;
        this.createdWidgets = new ArrayList<WidgetContainer>();
        this.segModel = segUIModel;
        this.viewTypes = viewTypes;
    }

    public static int ROW_TYPE_NORMAL = 0;
    public static int ROW_TYPE_ALT = 1;

    /**
     * Each of these skin factories is called once per freshly built row; a null result leaves the
     * matching drawable null.
     */
    public abstract Skin createSkinNormal();

    public abstract Skin createSkinSelected();

    public abstract Skin createSkinAlternate();

    public abstract Skin createSkinFocused();

    public abstract Drawable createDefaultDrawable();

    /**
     * The returned view's tag must be a WidgetContainer, because getView casts it before replacing
     * the tag with a RowHolder.
     */
    public abstract View createWidgetRow(SegmentedWidget.Section cell);

    /**
     * The returned view must be a TextView, because a recycled header view is cast to TextView to
     * set the section name.
     */
    public abstract View createTextRow(SegmentedWidget.Section cell);

    /**
     * Called after a row has been clicked.
     *
     * @param selected whether the row is selected after the click
     */
    public abstract void onRowClicked(int sectionIndex, int rowIndex, int indexInSection, boolean selected);

    /**
     * A row view's tag: the section index, the row index and the item index as its position.
     */
    public class RowHolder extends RowMetrics {

        /**
         * These drawables are copied from getView's locals at the end of each binding, so a
         * recycled view reuses them without calling the skin factories again.
         */
        public Drawable defaultDrawable;
        public Drawable normalDrawable;
        public Drawable alternateDrawable;
        public Drawable pressedDrawable;
        /**
         * State list currently set as the row background; the click listener puts it back when the
         * highlight moves away.
         */
        public StateListDrawable backgroundStates;
        /**
         * Row skin from the last binding, compared by reference so a cached skin state list is
         * reused only for the same skin.
         */
        public Skin skin;
        /**
         * One cached state list per background kind; each is built on first need and then reused
         * for this holder.
         */
        public StateListDrawable skinStates, alternateStates,
                normalStates;

        /**
         * Container bound to this row; it stays null for header rows built by createTextRow.
         */
        private WidgetContainer widget;

        /**
         * @return the widget property
         */
        public static WidgetContainer getWidget(
                final RowHolder rowHolder) {
            return rowHolder.widget;
        }

        /**
         * @param widget the widget property
         */
        public static WidgetContainer bindWidget(
                final RowHolder rowHolder, WidgetContainer widget) {
            // Returns its argument, so a caller can bind and use the container in one expression.
            rowHolder.widget = widget;
            return widget;
        }
    }

    ;

    /**
     * Keys for StateListDrawable. The drawable uses the first entry that matches, so getView adds
     * selected, then pressed, then enabled, which lets a selected row win over a pressed one.
     */
    public static final int[] SELECTED_STATE_SET = {android.R.attr.state_selected};
    public static final int[] ENABLED_STATE_SET = {android.R.attr.state_enabled};
    public static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    public static final int[] FOCUSED_STATE_SET = {android.R.attr.state_focused};
    /**
     * Needs a view tagged by getView; it asks the model whether the holder's section and row are
     * in the selection.
     */
    private boolean isRowSelected(final View view) {
        RowHolder holder = (RowHolder) view.getTag();
        return segModel.isRowInSelection(holder.sectionIndex, holder.rowIndex);
    }

    /**
     * Clearing both fields stops the next single-select click from resetting a stale row's image,
     * and lets the next retained-selection click start from the clicked view.
     */
    public void clearSelectedState() {
        selectedItemState = null;
        selectedView = null;
    }
    /**
     * Returns the model's selection state for the clicked row in every mode, but changes images
     * only in single or multi mode.
     */
    private boolean applySelectionImage(final View view) {

        RowHolder holder = (RowHolder) view.getTag();
        boolean selected = segModel.isRowSelected(holder.sectionIndex, holder.rowIndex);

        if (segModel.selectionMode == SegmentedWidget.SELECTION_MODE_SINGLE
                || segModel.selectionMode == SegmentedWidget.SELECTION_MODE_MULTI) {
            ImageView prevImageView;
            ImageView rowImageView;
            SegmentedWidget.PageInfo clickedEntry;
            String image = (String) segModel.uncheckedImage;

            // In single-select mode, the previously selected row shows the unselected image again
            // before the new row is handled.
            if (segModel.selectionMode == SegmentedWidget.SELECTION_MODE_SINGLE && selectedItemState != null) {
                // The previous entry's image view is found through its row attributes, not through
                // the view hierarchy, so it may belong to a view that is not on screen.
                prevImageView = (ImageView) ((SegmentedWidget.RowData) selectedItemState.rowData).attributes.view;
                if (prevImageView instanceof KonyImage2) {
                    ((KonyImage2) prevImageView).setImageUri(image);
                }
            }//endif
            // The holder's section and row give an adapter position, and that position gives the
            // entry whose attributes hold the row's image view.
            clickedEntry = dataSource.rowEntries.get(dataSource.getEntryIndex(holder.sectionIndex, holder.rowIndex));
            rowImageView = (ImageView) ((SegmentedWidget.RowData) clickedEntry.rowData).attributes.view;
            String rowImage = image;

            // For example, a row that is now selected shows checkedImage, and a row that was just
            // deselected keeps uncheckedImage.
            if (selected) {
                rowImage = (String) segModel.checkedImage;
            }
            if (rowImageView instanceof KonyImage2) {
                ((KonyImage2) rowImageView).setImageUri(rowImage);
            }

            // Stored in multi mode as well, but read back only in single mode.
            selectedItemState = clickedEntry;
        }//endif

        return selected;

    }

    /**
     * Calls cleanup on every created container, removes the controller of each template-based
     * clone, reports all clones to the model in one call, and then empties the list.
     */
    public void cleanupViews() {

        KonyApplication.getKonyLoggerInstance()
                .log(0, LOG_TAG, "***Cleaning LuaSegUI Adapter Views***");

        ArrayList clonedWidgets = null;
        for (WidgetContainer container : this.createdWidgets) {
            container.cleanup();
            if (container.isJsObjectCloneCreated()) {
                if (container.template != null) {
                    // The controller is found by the name that the container keeps in its table.
                    ControllerRegistry.removeController(container.getTable("_voltmxControllerName"));
                }
                if (clonedWidgets == null) {
                    clonedWidgets = new ArrayList<>();
                }
                clonedWidgets.add(container);
            }
        }

        // onChildrenRemoved runs only when at least one cloned container was found.
        if (clonedWidgets != null) {
            CommonUtil.onChildrenRemoved(this.segModel, clonedWidgets);
        }

        createdWidgets.clear();
    }


    /**
     * One instance, onClickListener, is shared by all enabled rows; it reads everything it needs
     * from the clicked view's RowHolder tag.
     */
    class ItemClickListener implements View.OnClickListener {
        public void onClick(View v) {
            RowHolder rowHolder = (RowHolder) v.getTag();
            int section = rowHolder.sectionIndex;
            int indexInSection = rowHolder.position;
            int row = rowHolder.rowIndex;
            // The image update runs before onRowClicked, so the subclass receives the selection
            // state as it stands after the click.
            boolean segSelected = SegUIAdapter.updateSelectionImage(SegUIAdapter.this, v);

            v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            onRowClicked(section, row, indexInSection, segSelected);

            if (segModel != null && (segModel.retainSelection)) {

                // On the first retained click selectedView is null, so the clicked view stands in.
                // The previously highlighted view then gets its state list back, and the clicked
                // view becomes selectedView with pressedDrawable as a fixed background.
                if (null == SegUIAdapter.getSelectedView(SegUIAdapter.this)) {
                    SegUIAdapter.setSelectedView(SegUIAdapter.this, v);
                }

                (SegUIAdapter.getSelectedView(SegUIAdapter.this)).setBackgroundDrawable(
                        ((RowHolder) (SegUIAdapter.getSelectedView(SegUIAdapter.this)).getTag())
                                .backgroundStates);

                SegUIAdapter.setSelectedView(SegUIAdapter.this, v);
                Drawable pressedDrawable = rowHolder.pressedDrawable;
                // Without a pressed drawable the clicked view keeps its state-list background.
                if (pressedDrawable != null) {
                    v.setBackgroundDrawable(pressedDrawable);
                }
            }
        }
    }

    ;
    public View.OnClickListener onClickListener = new ItemClickListener();

    /**
     * Reports each row as a checkable item with the cover flow's class name; the checked state
     * comes from the model through the row's tag.
     */
    class AccessibilityHelper extends AccessibilityDelegateCompat{

        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(host, event);
            event.setClassName(KonySegUICoverFlow.class.getName());
            event.setPackageName(KonyMain.getAppContext().getPackageName());
            event.setChecked(SegUIAdapter.isItemSelected(SegUIAdapter.this,host));
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.setClassName(KonySegUICoverFlow.class.getName());
            info.setCheckable(true);
            info.setChecked(SegUIAdapter.isItemSelected(SegUIAdapter.this,host));
        }

    }
    /**
     * Installed only on enabled rows while the selection mode is single or multi.
     */
    public AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityHelper();


    /**
     * Returns a new list of the created containers only when both the debug and conversion flags
     * are set; otherwise it returns null, which callers must handle.
     */
    public ArrayList<LuaWidget> getFlexWidgets() {
        if (KonyMain.DEBUG && KonyMain.enableBox2FlexConversion) {
            ArrayList<LuaWidget> flexWidgets = new ArrayList<LuaWidget>();

            for (WidgetContainer container : this.createdWidgets) {
                flexWidgets.add(container);
            }
            return flexWidgets;
        }

        return null;
    }

    //Implementation of BaseAdapter Methods
    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        // Reports zero rows while rowEntries is null; getView itself reads rowEntries without this
        // check.
        return (null != dataSource.rowEntries) ? dataSource.rowEntries.size() : 0;
    }

    /**
     * Items are not exposed through the adapter, and the id of a row is its position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {

        // For example, an empty list gives 1 and three types give 3; 1 is also returned when the
        // list is null, because the adapter must report at least one type.
        if (null != viewTypes) {
            int count = viewTypes.size();
            return (0 < count) ? count : 1;
        }

        return 1; // default view type count
    }

    /**
     * Hides the row view from accessibility when the flag is set, otherwise marks it important.
     * @param view
     * @param importantForAccessibility
     */
    private void setAccessibilityImportance(View view, Object importantForAccessibility) {
        // The flag must be nil or a Boolean, since any other value fails the cast. Nil or false
        // marks the view important. True sets NO and then NO_HIDE_DESCENDANTS, and the last value
        // also hides the view's children.
        if (importantForAccessibility == LuaNil.nil || !((Boolean) importantForAccessibility)) {
            /* activate Accessibility */
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        } else {
            /* deactivate Accessibility */
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            } else {
                // Before Jelly Bean the importance flag does not exist, so an empty content
                // description is set instead.
                view.setContentDescription("");
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh view fills these locals from the skin factories, and a recycled view takes them
        // from its holder; the end of the method writes them back. For header rows they stay null,
        // so a header's holder loses its cached drawables.
        Skin rowSkin = null;
        Skin holderSkin = null;
        Drawable rowSkinDrawable = null;
        Drawable defaultDrawable = null;
        Drawable normalDrawable = null;
        Drawable alternateDrawable = null;
        Drawable focusedDrawable = null;
        // position must be below getCount.
        SegmentedWidget.PageInfo pageInfo = this.dataSource.rowEntries.get(position);
        RowHolder rowHolder;
        View rowView;

        // A Section entry is a header row; it gets no background, click listener or selection
        // image.
        if (pageInfo.rowData instanceof SegmentedWidget.Section) {

            SegmentedWidget.Section cell = (SegmentedWidget.Section) pageInfo.rowData;

            if (null == convertView) {
                rowHolder = new RowHolder();
                // A section with no view becomes a plain text row; otherwise a widget row is built
                // and its container is kept for cleanup.
                if (cell.view == null) {
                    rowView = this.createTextRow(cell);
                } else {
                    rowView = this.createWidgetRow(cell);
                    WidgetContainer container = (WidgetContainer) rowView.getTag();
                    this.createdWidgets.add(container);
                    rowHolder.bindWidget(rowHolder, container);
                }
            } else {
                // The recycled view's tag must be a RowHolder set by an earlier getView.
                rowView = convertView;
                rowHolder = (RowHolder) rowView.getTag();

                if (cell.view == null) {
                    ((TextView) rowView).setText(cell.name);
                } else {
                    WidgetContainer container = rowHolder.getWidget(rowHolder);
                    // The context table is set before data binding, so the widgets are bound with
                    // the section's meta data.
                    container.setTable(LuaWidget.CONTEXT_KEY, cell.meta);
                    this.segModel.setDataForWidgets(container, cell.data.map, cell.view);
                }
            }

            if (null != cell.meta) {
                setAccessibilityImportance(rowView,
                        cell.meta.getTable(LuaWidget.ACCESSIBILITY_HIDDEN_KEY));
            }

            /*Row Metrics*/
            rowHolder.sectionIndex = cell.entry.sectionIndex;
            // Header rows update section and row but not position, so a recycled holder keeps its
            // earlier position.
            rowHolder.rowIndex = cell.entry.rowIndex;

        } else {
            //Normal Page Rows
            SegmentedWidget.RowData rowData = (SegmentedWidget.RowData) pageInfo.rowData;
            RowBackground attributes = rowData.attributes;

            // A skin on the row's attributes overrides the normal and alternate backgrounds.
            rowSkin = (null != attributes) ? attributes.skin : null;

            if (null == convertView) {
                rowHolder = new RowHolder();
                Skin normalSkin = this.createSkinNormal();
                Skin alternateSkin = this.createSkinAlternate();
                Skin selectedSkin = this.createSkinSelected();
                Skin focusedSkin = this.createSkinFocused();
                if (null != rowSkin) {
                    rowSkinDrawable = rowSkin.getBackground();
                }

                if (null != normalSkin) {
                    normalDrawable = normalSkin.getBackground();
                }

                if (null != alternateSkin) {
                    alternateDrawable = alternateSkin.getBackground();
                }

                // The pressed state uses the focused skin and falls back to the selected skin;
                // when both are null it stays null.
                if (null != focusedSkin) {
                    focusedDrawable = focusedSkin.getBackground();
                } else if (null != selectedSkin) {
                    focusedDrawable = selectedSkin.getBackground();
                }

                // The selected state shows a transparent drawable, so a selected row has no
                // background of its own.
                defaultDrawable = new ColorDrawable(Color.TRANSPARENT);

                // The template is taken from the model's container on first use and cached on the
                // row data.
                WidgetContainer widgetHost = rowData.template;
                if (null == widgetHost) {
                    widgetHost = this.segModel.getContainer();
                    rowData.template = widgetHost;
                }

                // Each fresh view gets its own clone of the template.
                WidgetContainer container = widgetHost.createClone(this.segModel, this.dataSource.enableCloneController);

                container.setTable(LuaWidget.CONTEXT_KEY, rowData.contextTable);

                if (container instanceof FlexRowController) {

                    // The flags are computed only while the container has none. Index 0 goes to
                    // templateHasState and index 1 to templateNeedsUpdate; otherwise the entry
                    // keeps its earlier values.
                    if (null == container.boxSkinFlags) {
                        Boolean[] boxSkinFlags = RowSkinHelper.getBoxSkinFlags(container);
                        pageInfo.templateHasState = boxSkinFlags[0];
                        pageInfo.templateNeedsUpdate = boxSkinFlags[1];
                    }

                    if (pageInfo.templateNeedsUpdate) {
                        //reapply box skin
                        RowSkinHelper.reapplyBoxSkin(container, this.segModel);
                    }
                }

                // The clone is bound to this row's properties, using the template as reference.
                this.segModel.setDataForWidgets(container, rowData.properties.map, rowData.template);

                // The view handed to the list is the container's widget; its tag is replaced by
                // the holder at the end of the method.
                rowView = container.getWidget();
                this.createdWidgets.add(container);
                rowHolder.bindWidget(rowHolder, container);

            } else {
                rowView = convertView;
                rowHolder = (RowHolder) rowView.getTag();

                // A recycled view keeps its container, which is rebound with this row's context
                // and data.
                WidgetContainer widget = rowHolder.getWidget(rowHolder);
                widget.setTable(LuaWidget.CONTEXT_KEY, rowData.contextTable);

                this.segModel.setDataForWidgets(widget, rowData.properties.map, rowData.template);

                //Create skin on demand
                if (null != rowSkin) {
                    // holderSkin stays null unless a recycled view has a row skin. This keeps a fresh
                    // view from matching the cache test at the skin-state step.
                    holderSkin = rowHolder.skin;

                    // The skin is compared by reference; when it is the same object, the cached
                    // skin state list is reused further down.
                    if (holderSkin != rowSkin) {
                        rowSkinDrawable = rowSkin.getBackground();
                    }
                }//endif

                // Cached drawables come from the holder, so the skin factories run only once per
                // view.
                normalDrawable = rowHolder.normalDrawable;
                alternateDrawable = rowHolder.alternateDrawable;
                focusedDrawable = rowHolder.pressedDrawable;
                defaultDrawable = rowHolder.defaultDrawable;
            }

            // With a header, the section's header rows before the row are subtracted; for example,
            // position 7 in section 1 gives 7 - (1 + 1) = 5.
            int indexInSection = position;

            if (-1 != pageInfo.headerIndex) {
                indexInSection = position - (pageInfo.sectionIndex + 1);
            }//endif

            StateListDrawable bg = null;

            // Priority is the row skin, then the alternate drawable for odd row indices, then the
            // normal drawable. For example, rowIndex 3 with an alternate skin uses the alternate
            // list.
            if (null != rowSkin) {
                // A fresh view always builds a new list here, because holderSkin is still null.
                if (null != rowHolder.skinStates && holderSkin == rowSkin) {
                    bg = rowHolder.skinStates;
                } else {
                    bg = new StateListDrawable();
                    bg.addState(SELECTED_STATE_SET, defaultDrawable);
                    bg.addState(PRESSED_STATE_SET, focusedDrawable);
                    bg.addState(ENABLED_STATE_SET, rowSkinDrawable);
                    rowHolder.skinStates = bg;
                }
            } else if (null != alternateDrawable && (pageInfo.rowIndex % 2) != 0) {
                // Once built, the alternate list is reused for this holder without checking
                // whether the drawables have changed; the normal list below works the same way.
                if (null != rowHolder.alternateStates) {
                    bg = rowHolder.alternateStates;
                } else {

                    //Initialize state to be applied
                    bg = new StateListDrawable();
                    bg.addState(SELECTED_STATE_SET, defaultDrawable);
                    bg.addState(PRESSED_STATE_SET, focusedDrawable);
                    bg.addState(ENABLED_STATE_SET, alternateDrawable);
                    rowHolder.alternateStates = bg;
                }
            } else if (null != rowHolder.normalStates) {
                bg = rowHolder.normalStates;
            } else {

                //Initialize state to be applied
                bg = new StateListDrawable();
                bg.addState(SELECTED_STATE_SET, defaultDrawable);
                bg.addState(PRESSED_STATE_SET, focusedDrawable);
                bg.addState(ENABLED_STATE_SET, normalDrawable);
                rowHolder.normalStates = bg;
            }

            // The background is set on every binding, because a recycled view may still carry a
            // highlight.
            rowView.setBackgroundDrawable(bg);

            /* enable the row */
            if (null != rowData.attributes && (!rowData.attributes.isSkinApplied)) {
                // A disabled view delivers no clicks, so a row whose attributes exist without an
                // applied skin cannot be selected.
                rowView.setEnabled(false);
            } else {
                rowView.setEnabled(true);
                rowView.setOnClickListener(onClickListener);
                // enable Accessibility
                if (this.segModel.selectionMode == SegmentedWidget.SELECTION_MODE_MULTI ||
                        this.segModel.selectionMode == SegmentedWidget.SELECTION_MODE_SINGLE) {
                    ViewCompat.setAccessibilityDelegate(rowView, accessibilityDelegate);
                }
            }

            // enable Accessibility
            if (rowData.contextTable != null) {
                // The context table's hidden flag decides whether the row is important for
                // accessibility.
                setAccessibilityImportance(rowView, rowData.contextTable
                        .getTable(LuaWidget.ACCESSIBILITY_HIDDEN_KEY));
            }

            // The focused section and item are checked first, then the selected section with
            // focusSubIndex; -1 in either field of a pair means unset.
            if (this.segModel.retainSelection) {
                int highlightedPosition = -1;

                // A selected row takes priority over a focused row when finding the row to
                // highlight. getEntryIndex maps the entry/row pair to an adapter position.
                if (this.segModel.focusedItem != -1 && this.segModel.focusedSection != -1) {
                    highlightedPosition = this.dataSource.getEntryIndex(
                            this.segModel.focusedSection, this.segModel.focusedItem);
                } else if (this.segModel.focusSubIndex != -1 && this.segModel.selectedSection != -1) {
                    highlightedPosition = this.dataSource.getEntryIndex(
                            this.segModel.selectedSection, this.segModel.focusSubIndex);
                }

                // The highlighted row gets the fixed focused drawable in place of its state list,
                // and it becomes selectedView so that a later click can restore it.
                if (highlightedPosition == position) {
                    if (null != focusedDrawable) {
                        rowView.setBackgroundDrawable(focusedDrawable);
                    }
                    this.selectedView = rowView;
                }
            }//endif


            /* configure selection image (if any) */
            if (this.segModel.selectionMode == SegmentedWidget.SELECTION_MODE_SINGLE
                    || this.segModel.selectionMode == SegmentedWidget.SELECTION_MODE_MULTI) {

                // If the row already has an image view, the model's selection image view takes its
                // place. Otherwise new attributes are created and stored on the row data, so later
                // calls find them.
                if (null != attributes && null != attributes.view) {
                    attributes.view = this.segModel.imageView;
                } else {
                    attributes = this.segModel.parseMetaInfo(rowData.properties);
                    rowData.attributes = attributes;
                }//endif

                // A row without an image view gets no check image.
                ImageView rowImageView = (ImageView) attributes.view;
                if (null != rowImageView) {
                    String image = (String) this.segModel.uncheckedImage;

                    // For example, a row in the selection shows checkedImage, and any other row
                    // shows uncheckedImage.
                    if (segModel.isRowInSelection(pageInfo.sectionIndex, pageInfo.rowIndex)) {
                        image = (String) this.segModel.checkedImage;

                        if (this.segModel.selectionMode == SegmentedWidget.SELECTION_MODE_SINGLE) {
                            // Remembering the entry lets the next single-select click reset its
                            // image.
                            this.selectedItemState = pageInfo;
                        }
                    }

                    if (rowImageView instanceof KonyImage2) {
                        ((KonyImage2) rowImageView).setImageUri(image);
                    }
                }
            }

            // The click listener reads these values; position holds the index within the section,
            // not the adapter position.
            rowHolder.backgroundStates = bg;
            rowHolder.sectionIndex = pageInfo.sectionIndex;
            rowHolder.rowIndex = pageInfo.rowIndex;
            rowHolder.position = indexInSection;

            // For a flex row whose template has state, a layout request is posted so it runs after
            // the current pass.
            if (rowView instanceof KonyFlexLayout && pageInfo.templateHasState) {
                class LayoutRunnable implements Runnable {
                    @Override
                    public void run() {
                        rowView.requestLayout();
                    }
                }
                rowView.post(new LayoutRunnable());
            }//endif
        }// else
        // Writing the locals back keeps the holder in line with the last binding, for both header
        // and page rows.
        rowHolder.alternateDrawable = alternateDrawable;
        rowHolder.normalDrawable = normalDrawable;
        rowHolder.defaultDrawable = defaultDrawable;
        rowHolder.pressedDrawable = focusedDrawable;
        rowHolder.skin = rowSkin;
        // From here the tag is the holder, which the click listener, the accessibility delegate
        // and later recycling all rely on.
        rowView.setTag(rowHolder);
        WidgetContainer container = rowHolder.getWidget(rowHolder);
        // A text row built by createTextRow never calls bindWidget, so its holder has no widget.
        if (container != null && container.skinApplied) {
            // A container with an applied skin has it applied again from its template after
            // rebinding.
            RowSkinHelper.applySkin(container, container.template);
        }
        return rowView;
    }

    /**
     * These static accessors let the inner listener and delegate classes reach the adapter's
     * private state.
     */
    public static boolean updateSelectionImage(final SegUIAdapter adapter, final View view) {
        return adapter.applySelectionImage(view);
    }

    public static View getSelectedView(final SegUIAdapter adapter) {
        return adapter.selectedView;
    }

    public static View setSelectedView(final SegUIAdapter adapter, View view) {
        adapter.selectedView = view;
        return adapter.selectedView;
    }

    public static boolean isItemSelected(final SegUIAdapter adapter, final View view) {
        return adapter.isRowSelected(view);
    }
}///endofclass
