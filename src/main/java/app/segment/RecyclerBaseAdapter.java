package app.segment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyImage2;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.api.ui.recyclerview.KonyRecyclerView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Adapter over a SectionedList, where each flat position is a list header, footer, section header
 * or row. Subclasses supply binding, selection callbacks and the plain header views.
 */
public abstract class RecyclerBaseAdapter extends RecyclerView.Adapter<RecyclerBaseAdapter.ItemHolder> {
    private static final String LOG_TAG = "KonyRecylerBaseAdapter";
    private ArrayList<WidgetContainer> items = new ArrayList<WidgetContainer>();

    /**
     * Holds the view of one cell(row) in the recyclerview together with its WidgetContainer
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * widget container of this cell(row)
         */
        public final WidgetContainer container;

        /**
         * Rendered skin drawable cached from Skin object
         */
        public Drawable skinDrawable;

        /**
         * These skin copies are compared with the data source's skins of the same name, to decide
         * whether cached drawables can be reused.
         */
        public Skin rowSkin;

        public Skin pressedSkin;

        public Skin alternateRowSkin;

        public Skin focusSkin;

        /**
         * Cached skin object used to build the background
         * (either of the skins could be null)
         */
        public Skin builtFromSkin;

        public Drawable selectedDrawable;

        /**
         * A cached StateListDrawable for this row
         * Will be used when RowHolder is null / doesn't have a skin.
         */
        public StateListDrawable plainStateCache;

        /**
         * This is a reference to the last drawable built during binding
         * This drawable could be built from RowHolder or
         * from Width skins(non-RowHolder).
         */
        public StateListDrawable lastStateDrawable;

        /**
         * The state list built from the row's own skin.
         */
        public StateListDrawable skinStateCache;

        /**
         * The state list for odd rows when an alternate row skin is set.
         */
        public StateListDrawable altStateCache;

        public LuaTable removeOptions;
        public LuaTable addOptions;
        public LuaTable updateOptions;
        /** The last operation on the row: 0 add, 1 remove, 2 update, -1 none since it was unbound. */
        public int lastOperation;
        /** The row's {sectionIndex, rowIndex}. */
        public LuaTable positionTable;

        /**
         * Constructor for ItemHolder
         *
         * @param cell      Container Cell
         * @param container widget container of the cell, may be null
         */
        public ItemHolder(View cell, WidgetContainer container) {
            super(cell);
            this.container = container;
        }

    }

    private SectionedList dataSource;
    private LuaWidget widget;

    /**
     * A shared transparent drawable for the selected state of both list-level backgrounds.
     */
    private Drawable defaultBackground;
    /**
     * Stores row background drawable.
     * May be null, if row-skin is not available.
     */
    private StateListDrawable rowBackground;
    /**
     * Stores alternate row background drawable.
     * May be null, if row-skin is not available.
     */
    private StateListDrawable altRowBackground;
    private StateListDrawable highlightBackground;

    /**
     * Creates the adapter for the given data source and owning widget
     */
    @SuppressWarnings("deprecation")
    public RecyclerBaseAdapter(SectionedList dataSource, LuaWidget widget) {
        this.dataSource = dataSource;

        this.widget = widget;

        // dataSource must be assigned first, because building the backgrounds reads its skins.
        initBackgrounds();
    }

    /**
     * Initializes the row / alternate row background drawables
     */
    private void initBackgrounds() {
        // transparent background for the selected state
        defaultBackground = new ColorDrawable(Color.TRANSPARENT);

        buildRowBackground();

        buildAltRowBackground();
    }

    /**
     * Accessor method for default row background with highlighted state
     *
     * @return row background drawable
     */
    public StateListDrawable getRowBackground() {
        return rowBackground;
    }

    /**
     * Accessor method for alternate row background
     *
     * @return alternate row background drawable
     */
    public StateListDrawable getAltRowBackground() {
        return altRowBackground;
    }

    /**
     * Getter method to retrieve Drawable that has to be displayed as 'skin' for a "PRESSED" STATE
     *
     * @return skinDrawable
     */
    public Drawable getHighlightDrawable() {
        // use focus, if available; else highlight
        Drawable highlightDrawable = null;
        // The focus skin wins over the pressed skin. With neither, the result is null.
        Skin skin = dataSource.focusSkin;
        if (skin != null) {
            highlightDrawable = skin.getBackground();
        } else if (dataSource.pressedSkin != null) {
            highlightDrawable = dataSource.pressedSkin.getBackground();
        }
        return highlightDrawable;
    }

    /**
     * Rebuilds default RowBackground
     */
    public void buildRowBackground() {
        Skin rowSkin = dataSource.rowSkin;
        Drawable rowSkinDrawable = null;
        if (rowSkin != null) {
            rowSkinDrawable = rowSkin.getBackground();
        }
        Drawable highlightDrawable = getHighlightDrawable();
        rowBackground = new StateListDrawable();
        // A StateListDrawable shows the first added state set that matches the view. The order
        // sets the precedence: selected (transparent), then pressed (highlight), then enabled (row
        // skin).
        rowBackground.addState(KonyRecyclerView.SELECTED_STATE, defaultBackground);
        rowBackground.addState(KonyRecyclerView.PRESSED_STATE, highlightDrawable);
        rowBackground.addState(KonyRecyclerView.ENABLED_STATE, rowSkinDrawable);
    }

    /**
     * Re-builds alternative Row Background
     */
    public void buildAltRowBackground() {
        Skin altSkin = dataSource.alternateRowSkin;
        Drawable altSkinDrawable = null;
        if (altSkin != null) {
            altSkinDrawable = altSkin.getBackground();
        }
        Drawable highlightDrawable = getHighlightDrawable();
        altRowBackground = new StateListDrawable();
        altRowBackground.addState(KonyRecyclerView.SELECTED_STATE, defaultBackground);
        altRowBackground.addState(KonyRecyclerView.PRESSED_STATE, highlightDrawable);
        altRowBackground.addState(KonyRecyclerView.ENABLED_STATE, altSkinDrawable);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = null;
        // viewType is the cell key from getItemViewType, mapped back to its config.
        SegmentConfig config = dataSource.getMappedCell(viewType);
        WidgetContainer container = null;

        // A template with a controller name gets the owning widget as its parent, and only when no
        // parent is set yet.
        if (config.template != null && config.template.getTable("_voltmxControllerName") != LuaNil.nil && config.template.getParentWidget() == null) {
            config.template.setParentWidget(widget);
        }

        // List header and footer templates are used as is, not cloned, so their single widget is
        // what gets shown.
        if (config.listHeader) {
            if (config.template == null) {
                row = createListHeaderView(config);
            } else {
                row = config.template.getWidget();
            }
        } else if (config.listFooter) {
            if (config.template == null) {
                row = createListFooterView(config);
            } else {
                row = config.template.getWidget();
            }
        } else if (config.sectionHeader && config.template == null) {
            row = createSectionHeaderView(config);
        } else {
            if (!config.listHeader && !config.listFooter) {
                // Rows and templated section headers get their own clone, so each holder owns a
                // separate widget tree.
                container = config.template.createClone(widget, dataSource.enableCloneController);
            } else {
                container = config.template;
            }
            row = container.getWidget();
            // A template row spans the list's width.
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Clones are tracked here so clearItems can clean them up. Header and footer views are
            // never added.
            items.add(container);
        }

        ItemHolder holder = new ItemHolder(row, container);
        if (container instanceof FlexRowController) {

            // The flags are stored on the config: flags[0] goes to hasBoxSkinValue and flags[1]
            // goes to hasBoxSkin. A box skin is then reapplied to each fresh clone.
            if (container.boxSkinFlags == null) {
                Boolean[] flags = RowSkinHelper.getBoxSkinFlags(container);
                config.hasBoxSkinValue = flags[0];
                config.hasBoxSkin = flags[1];
            }

            if (config.hasBoxSkin) {
                RowSkinHelper.reapplyBoxSkin(container, widget);
            }
        }

        return holder;
    }

    /**
     * Binds the created holder and data in particular position
     *
     * @see androidx.recyclerview.widget.RecyclerView.Adapter#onBindViewHolder(
     *androidx.recyclerview.widget.RecyclerView.ViewHolder, int)
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        final View rowView = holder.itemView;
        final SegmentConfig cellData = dataSource.getCell(position);
        if (cellData == null || rowView == null) {
            return;
        }
        if (cellData.listHeader || cellData.listFooter) {
            // nothing to bind for list header or footer cells
        } else if (cellData.sectionHeader) {
            if (cellData.template == null) {
                // plain text cell
                final TextView header = (TextView) rowView;
                // A plain section header carries its title as a String. Templated cells carry a
                // LuaTable.
                String title = (String) cellData.data;
                header.setText(title);
                header.setContentDescription(getDescription(cellData.contextTable, title));
            } else {
                holder.container.setTable(LuaWidget.CONTEXT_KEY, cellData.contextTable);
                bindCell(holder, ((LuaTable) cellData.data).map, cellData.template);
            }

            // Only a section header with a context table becomes focusable.
            if (cellData.contextTable != null) // null check for header container
            {
                rowView.setFocusable(true);
            }

            rowView.setBackgroundDrawable(buildSectionDrawable(holder, cellData));
        } else {
            RowHolder rowHolder = cellData.metaInfo;

            // The context is set before bindCell, so the bound widgets see this row's context.
            holder.container.setTable(LuaWidget.CONTEXT_KEY, cellData.contextTable);
            bindCell(holder, ((LuaTable) cellData.data).map, cellData.template);
            // Build a background from the available skins
            rowView.setBackgroundDrawable(buildRowStateDrawable(holder, cellData, position));

            int selectionBehavior = dataSource.selectionBehavior;
            // A non-selectable row is disabled. The delegate is attached at most once per view,
            // and only in single or multi selection mode.
            if (rowHolder != null && !rowHolder.selectable) {
                rowView.setEnabled(false);
            } else {
                rowView.setEnabled(true);
                rowView.setOnClickListener(itemClickListener);
                if ((selectionBehavior == SegmentedWidget.SELECTION_MODE_MULTI || selectionBehavior == SegmentedWidget.SELECTION_MODE_SINGLE) && (!ViewCompat.hasAccessibilityDelegate(rowView))) {
                    ViewCompat.setAccessibilityDelegate(rowView, accessibilityDelegate);
                }
            }

            if (dataSource.retainSelection) {
                // highlight the selected row
                if (dataSource.selectedSection != -1 && dataSource.selectedIndex != -1) {
                    if (dataSource.getFlatIndex(dataSource.selectedSection,
                            dataSource.selectedIndex) == position) {
                        Drawable highlightDrawable = getHighlightDrawable();
                        if (highlightDrawable != null) {
                            rowView.setBackgroundDrawable(highlightDrawable);
                        }
                        highlightedHolder = holder;
                    }
                }
            }

        }
        // store the container
        cellData.view = rowView;
        if (rowView instanceof KonyFlexLayout && cellData.hasBoxSkinValue) {
            // Posted so the flex row with a box skin value lays out again after the current
            // binding pass.
            rowView.post(new Runnable() {

                @Override
                public void run() {
                    rowView.requestLayout();
                }
            });
        }
        // store holder as tag at the row view
        rowView.setTag(holder);
        if (cellData.contextTable != null) {
            applyAccessibility(rowView, cellData.contextTable.getTable(LuaWidget.ACCESSIBILITY_HIDDEN_KEY));
        }
    }

    /**
     * The header background comes from the section's own skin, then the cached drawable, then the
     * list-level header skin, then a fallback gradient.
     */
    private Drawable buildSectionDrawable(ItemHolder holder, SegmentConfig cellData) {

        // build and apply header skins
        Drawable headerSkinDrawable = null;
        RowHolder headerHolder = cellData.metaInfo;
        Skin skin = null;
        if (headerHolder != null) {
            skin = headerHolder.skin;
        }

        if (skin != null) {
            // The same skin instance as last time reuses the cached drawable instead of building
            // it again.
            if (skin == holder.builtFromSkin) {
                headerSkinDrawable = holder.skinDrawable;
            } else {
                headerSkinDrawable = skin.getBackground();
                holder.skinDrawable = headerSkinDrawable;
                holder.builtFromSkin = skin;
            }
        } else {
            // && binds tighter than ||, so the cached drawable is reused in two cases: it was
            // built from the current list-level header skin, or it is the fallback gradient (no
            // skin cached) and there is still no header skin.
            if (holder.skinDrawable != null && holder.builtFromSkin == dataSource.headerSkin
                    || holder.skinDrawable != null && holder.builtFromSkin == null
                    && dataSource.headerSkin == null) {
                headerSkinDrawable = holder.skinDrawable;
            } else {
                if (dataSource.headerSkin != null) {
                    // Only a GradientBackground result is kept. Any other drawable type leaves the
                    // header with no background, and null is cached.
                    headerSkinDrawable = dataSource.headerSkin.getBackground(true);
                    GradientBackground gradBG = null;
                    if (headerSkinDrawable instanceof GradientBackground) {
                        gradBG = (GradientBackground) headerSkinDrawable;
                    }
                    headerSkinDrawable = gradBG;
                    holder.skinDrawable = gradBG;
                    holder.builtFromSkin = dataSource.headerSkin;
                } else {
                    // create a temporary no-skin gradient
                    int[] colors = new int[]{Color.BLUE, Color.WHITE};
                    float[] stops = new float[]{0.0f, 1.0f};
                    // A blue-to-white gradient is used when neither the header nor the list has a
                    // skin. A null builtFromSkin marks it for reuse on later binds.
                    headerSkinDrawable = new GradientBackground(180, colors, stops);
                    holder.builtFromSkin = null;
                    holder.skinDrawable = headerSkinDrawable;
                }
            }
        }
        return headerSkinDrawable;
    }

    /**
     * A row with its own skin uses it. Otherwise odd rows use the alternate skin when one is set,
     * and all other rows use the list-level row skin.
     */
    private StateListDrawable buildRowStateDrawable(ItemHolder holder, SegmentConfig cellData, int position) {
        Drawable rowDrawable = null;
        Drawable altRowDrawable = null;
        Drawable plainRowDrawable = null;
        Drawable highlightDrawable = null;
        RowHolder rowHolder = cellData.metaInfo;
        Skin rowSkin = null;
        if (rowHolder != null) {
            rowSkin = rowHolder.skin;
        }
        // rowDrawable stays null when the row has no skin or the skin is the one last built from.
        // A null rowDrawable with a non-null builtFromSkin means skinStateCache is reused below.
        if (rowSkin == null || rowSkin == holder.builtFromSkin) {
            // nothing changed, no op
        } else {
            // skin present and it's different from previous holder cache;
            // build new drawable
            rowDrawable = rowSkin.getBackground();
        }

        // the common backgrounds (global level skins)build and check if can be reused
        if (dataSource.rowSkin != holder.rowSkin || holder.plainStateCache == null) {
            Skin plainRowSkin = dataSource.rowSkin;
            if (plainRowSkin != null) {
                plainRowDrawable = plainRowSkin.getBackground();
            }
            holder.plainStateCache = null;
        }
        if (dataSource.alternateRowSkin != null) {
            if (dataSource.alternateRowSkin != holder.alternateRowSkin || holder.altStateCache == null) {
                Skin altRowSkin = dataSource.alternateRowSkin;
                if (altRowSkin != null) {
                    altRowDrawable = altRowSkin.getBackground();
                }
                holder.altStateCache = null;
            }
        }

        // The highlight is loaded only when the focus or pressed skin differs from the holder's
        // copy. Focus wins over pressed.
        if (dataSource.focusSkin != holder.focusSkin || dataSource.pressedSkin != holder.pressedSkin) {
            Skin focusSkin = dataSource.focusSkin;
            if (focusSkin != null) {
                highlightDrawable = focusSkin.getBackground();
            } else {
                Skin highlightSkin = dataSource.pressedSkin;
                if (highlightSkin != null) {
                    highlightDrawable = highlightSkin.getBackground();
                }
            }
        }

        // The selected state shows the holder's own drawable, or transparent when there is none.
        Drawable selStateDrawable = holder.selectedDrawable;
        if (selStateDrawable == null) {
            selStateDrawable = new ColorDrawable(Color.TRANSPARENT);
        }

        StateListDrawable stateDrawable;
        // a row with its own skin uses the row drawable;
        // otherwise odd rows use the alternate skin
        if (rowSkin != null) {
            if (rowDrawable == null && holder.builtFromSkin != null) {
                stateDrawable = holder.skinStateCache;
            } else {
                stateDrawable = new StateListDrawable();
                stateDrawable.addState(KonyRecyclerView.SELECTED_STATE, selStateDrawable);
                stateDrawable.addState(KonyRecyclerView.PRESSED_STATE, highlightDrawable);
                stateDrawable.addState(KonyRecyclerView.ENABLED_STATE, rowDrawable);
                holder.skinStateCache = stateDrawable;
            }
        } else {
            boolean isOddRow = false;
            // this holder doesn't have a row skin
            if (dataSource.alternateRowSkin != null) {
                // toRowPosition gives {section, row}, and the row index counts within its section,
                // so every section starts on an even row. For example, rows 0..4 of a section get
                // plain, alt, plain, alt, plain. A null position counts as even.
                int[] rowPosition = dataSource.toRowPosition(position);
                if (rowPosition != null) {
                    // second value is the row index within the section
                    isOddRow = (rowPosition[1] % 2 != 0);
                }
            }
            if (isOddRow) {
                if (holder.altStateCache != null) {
                    stateDrawable = holder.altStateCache;
                } else {
                    stateDrawable = new StateListDrawable();
                    stateDrawable.addState(KonyRecyclerView.SELECTED_STATE, selStateDrawable);
                    stateDrawable.addState(KonyRecyclerView.PRESSED_STATE, highlightDrawable);
                    stateDrawable.addState(KonyRecyclerView.ENABLED_STATE, altRowDrawable);
                    holder.altStateCache = stateDrawable;
                }
            } else {
                // even rows use the regular row skin
                if (plainRowDrawable != null || holder.plainStateCache == null) {
                    stateDrawable = new StateListDrawable();
                    stateDrawable.addState(KonyRecyclerView.SELECTED_STATE, selStateDrawable);
                    stateDrawable.addState(KonyRecyclerView.PRESSED_STATE, highlightDrawable);
                    stateDrawable.addState(KonyRecyclerView.ENABLED_STATE, plainRowDrawable);
                    holder.plainStateCache = stateDrawable;
                } else {
                    stateDrawable = holder.plainStateCache;
                }
            }
        }

        // record the state drawable used for building this
        holder.lastStateDrawable = stateDrawable;

        return stateDrawable;
    }

    @SuppressWarnings("deprecation")
    private void applyAccessibility(View view, Object value) {

        // value must be LuaNil.nil or a Boolean. A hidden row hides itself and its descendants
        // from accessibility. Before JELLY_BEAN, it only clears its description.
        if (value != LuaNil.nil && (Boolean) value) {
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            } else {
                view.setContentDescription("");
            }
        } else if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Applies selection state to clicked cell.
     * Also sets selectable flag to that cell's container.
     *
     * @param holder - cached itemHolder
     * @return true, if cell is now selected
     */
    private boolean toggleSelection(ItemHolder holder) {
        // Returns the cell's selection after the click. It returns false when no cell is at the
        // holder's position.
        SegmentConfig targetCell = null;
        try {
            int position = holder.getAdapterPosition();
            targetCell = dataSource.getCell(position);
            if (targetCell == null) {
                return false;
            }
            // In single mode, clicking the selected cell never unselects it. Clicking another cell
            // clears the old one, resets its image and refreshes its position.
            if (dataSource.selectionBehavior == SegmentedWidget.SELECTION_MODE_SINGLE) {
                if (!targetCell.selected) {
                    // this is different from existing selection
                    // first un-select the existing selection
                    if (dataSource.selectedCell != null) {
                        SegmentConfig selCell = dataSource.selectedCell;
                        selCell.selected = false;
                        // A selected section header has no row holder, so it has no image to reset.
                        View rowImage = selCell.metaInfo != null ? selCell.metaInfo.view : null;
                        if (rowImage instanceof KonyImage2) {
                            ((KonyImage2) rowImage).setImageUri(selCell.metaInfo.unselectedImage);
                        }
                        int index = dataSource.indexOf(dataSource.selectedCell);
                        // The old selected cell may no longer be in the list; then no refresh is
                        // sent.
                        if (index != RecyclerView.NO_POSITION) {
                            notifyItemChanged(index);
                        }
                    }
                    // Sets the cell that is now selected.
                    targetCell.selected = true;
                }
                dataSource.selectedCell = targetCell;
            } else {
                // In multi mode every click flips the cell's flag.
                targetCell.selected = !targetCell.selected;
            }

        } catch (IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "caught exception - " + e.getMessage());
        }
        return targetCell != null ? targetCell.selected : false;
    }

    /**
     * Checks whether the view is checked/unchecked.
     *
     * @param v - The view to be checked.
     * @return true, if view is checked else false.
     */
    private boolean isViewSelected(View v) {
        final ItemHolder holder = (ItemHolder) v.getTag();
        SegmentConfig targetCell = null;
        boolean selected;

        try {
            int position = holder.getAdapterPosition();
            targetCell = dataSource.getCell(position);
            if (targetCell == null) {
                return false;
            }
            // Outside single and multi selection mode, no row reports as selected.
            if (dataSource.selectionBehavior == SegmentedWidget.SELECTION_MODE_SINGLE || dataSource.selectionBehavior == SegmentedWidget.SELECTION_MODE_MULTI) {
                selected = targetCell.selected;
            } else {
                selected = false;
            }
        } catch (IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "caught exception - " + e.getMessage());
            selected = false;
        }
        return selected;
    }

    /**
     * Function to handle click on each row in recycler view
     */
    public View.OnClickListener itemClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ItemHolder holder = (ItemHolder) v.getTag();
                        v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                        int selectionBehavior;
                        boolean selected = false;
                        selectionBehavior = dataSource.selectionBehavior;
                        int[] rowPosition = null;
                        int position = holder.getAdapterPosition();
                        // The clicked position is refreshed right after toggling. setRowSelected
                        // gets false in modes without selection.
                        if (selectionBehavior == SegmentedWidget.SELECTION_MODE_MULTI || selectionBehavior == SegmentedWidget.SELECTION_MODE_SINGLE) {
                            selected = toggleSelection(holder);
                            notifyItemChanged(position);
                        }

                        rowPosition = dataSource.toRowPosition(position);
                        if (rowPosition != null)
                            setRowSelected(rowPosition[0], rowPosition[1], selected);

                        // highlight the clicked row
                        if (dataSource.retainSelection) {
                            if (highlightedHolder == null) {
                                // no previous holder yet; cache the current holder
                                highlightedHolder = holder;
                            }
                            // clear skin from previous position
                            highlightedHolder.itemView.setBackgroundDrawable(highlightedHolder.lastStateDrawable);
                            highlightedHolder = holder;
                            if (dataSource.focusSkin != null) {
                                holder.itemView.setBackgroundDrawable(dataSource.focusSkin.getBackground());
                            } else if (dataSource.pressedSkin != null) {
                                holder.itemView.setBackgroundDrawable(dataSource.pressedSkin.getBackground());
                            }
                        }
                    } catch (IllegalStateException e) {
                        KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "caught exception - " + e.getMessage());
                    }
                }
            };

    private ItemHolder highlightedHolder = null;

    @Override
    public int getItemCount() {
        return dataSource.recount();
    }

    @Override
    public int getItemViewType(int position) {

        // An empty list reports INVALID_TYPE instead of asking for a cell key.
        if (0 == dataSource.recount())
            return RecyclerView.INVALID_TYPE;
        else
            return dataSource.getCellKey(position);

    }

    /**
     * Binds the child's widget to the view of the recyclerview.
     *
     * @param holder    - The ItemHolder at the particular position should already be created.
     * @param map       - Contains the key/value pairs of the widgets and data
     * @param container - Widget container of the cell.
     */
    public abstract void bindCell(ItemHolder holder, Hashtable map, WidgetContainer container);

    /**
     * Notifies that a row was selected or unselected.
     *
     * @param section  - section
     * @param row      - row
     * @param selected - whether the row is now selected
     */
    public abstract void setRowSelected(int section, int row, boolean selected);

    /**
     * This method clears the cached items and its attached views
     */
    public void clearItems() {
        ArrayList<WidgetContainer> cloneList = null;
        for (WidgetContainer container : items) {
            container.cleanup();
            // Only clones with a JS object are unregistered and reported. They are reported in one
            // onChildrenRemoved call.
            if (container.isJsObjectCloneCreated()) {
                if (null != container.template) {
                    ControllerRegistry.removeController(container.getTable("_voltmxControllerName"));
                }
                if (cloneList == null) {
                    cloneList = new ArrayList<WidgetContainer>();
                }
                cloneList.add(container);
            }
        }
        if (cloneList != null) {
            CommonUtil.onChildrenRemoved(widget, cloneList);
        }
        items.clear();
        // Finally, also notify the adapter about cleared contents
        try {
            // The range is the data source's current count, not the size of items, which was just
            // cleared.
            notifyItemRangeRemoved(0, getItemCount());
        } catch (IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "caught exception - " + e.getMessage());
        }
    }

    /**
     * @return the WidgetList
     */
    public ArrayList<LuaWidget> getWidgetList() {
        // Returns null unless both debug mode and box-to-flex conversion are on.
        if (KonyMain.DEBUG && KonyMain.enableBox2FlexConversion) {
            ArrayList<LuaWidget> list = new ArrayList<LuaWidget>();
            for (WidgetContainer container : items) {
                list.add(container);
            }
            return list;
        }
        return null;
    }

    /**
     * This method hides the cached items and its attached views
     */
    public void hideItems() {
        for (WidgetContainer container : items) {
            container.setHidden(true);
        }
    }

    /**
     * Handles the model insertion notification from adapter
     *
     * @param section section of the first inserted row
     * @param row     index of the first inserted row within the section
     * @param count   number of inserted rows
     */
    public void onRangeInserted(int section, int row, int count) {
        try {
            int flatIndex = dataSource.getFlatIndex(section, row);
            // An unknown flat index falls back to a full refresh.
            if (flatIndex != RecyclerView.NO_POSITION) {
                notifyItemRangeInserted(flatIndex, count);
            } else {
                notifyDataSetChanged();
            }
        } catch (
                IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "caught exception - " + e.getMessage());
        }
    }

    /**
     * Handles the model row deletion notification from adapter
     *
     * @param position adapter position of the first removed row, or -1
     * @param count    number of removed rows
     */
    public void onRangeRemoved(int position, int count) {
        try {
            // Position -1 falls back to a full refresh.
            if (position != RecyclerView.NO_POSITION) {
                notifyItemRangeRemoved(position, count);
            } else {
                notifyDataSetChanged();
            }
        } catch (IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "caught exception - " + e.getMessage());
        }
    }

    /**
     * Handles the model row or section update notification from adapter
     *
     * @param section section of the first changed row
     * @param row     index of the first changed row within the section
     * @param count   number of changed rows
     */
    public void onRangeChanged(int section, int row, int count) {
        try {
            int flatIndex = dataSource.getFlatIndex(section, row);
            if (flatIndex != RecyclerView.NO_POSITION) {
                notifyItemRangeChanged(flatIndex, count);
            } else {
                notifyDataSetChanged();
            }
        } catch (IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "caught exception - " + e.getMessage());
        }
    }

    /**
     * Moves a row from one adapter position to another
     *
     * @param from current adapter position
     * @param to   target adapter position
     */
    public void moveItem(int from, int to) {
        try {
            int[] fromPosition = dataSource.toRowPosition(from);
            int[] toPosition = dataSource.toRowPosition(to);
            // A position that is not a row, such as a header, is ignored. The model is moved
            // before the view is notified.
            if (fromPosition == null || toPosition == null) {
                return;
            }
            dataSource.moveItem(fromPosition, toPosition);
            notifyItemMoved(from, to);
        } catch (IllegalStateException e) {
            KonyApplication.getKonyLoggerInstance().log(0, LOG_TAG, "caught exception - " + e.getMessage());
        }
    }

    /**
     * Returns the content description for a text cell
     */
    public abstract String getDescription(Object contextTable, String title);

    public abstract View createListHeaderView(SegmentConfig config);

    public abstract View createListFooterView(SegmentConfig config);

    public abstract View createSectionHeaderView(SegmentConfig config);

    /**
     * Reports rows as checkable items of KonyRecyclerView, with the checked state taken from the
     * cell's selection flag.
     */
    public AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityDelegateCompat() {
        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(host, event);
            event.setClassName(KonyRecyclerView.class.getName());
            event.setPackageName(KonyMain.getAppContext().getPackageName());
            if (ViewCompat.hasAccessibilityDelegate(host)) {
                event.setChecked(isViewSelected(host));
            }
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.setClassName(KonyRecyclerView.class.getName());
            info.setCheckable(true);
            if (ViewCompat.hasAccessibilityDelegate(host)) {
                info.setChecked(isViewSelected(host));
            }
        }
    };

}
