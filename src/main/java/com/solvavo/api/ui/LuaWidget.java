package com.solvavo.api.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import app.segment.DataController;
import app.segment.RowData;
import app.segment.RowEventHandler;
import app.segment.Skin;
import app.segment.SkinParser;
import app.segment.WidgetContainer;

/**
 * The base of every script widget: a LuaTable holding the widget's properties, plus its native
 * view and its parent. Setting a property stores it and, while the widget is active (its view
 * exists), pushes it to the view on the main thread.
 */
public class LuaWidget extends LuaTable implements Cloneable
{
    /**
     * The widget kinds whose value is no single primary property (containers, segments,
     * sections), the keys under which segments group the data keys bound to a widget.
     */
    public enum WidgetKind
    {
        CONTAINER, SEGMENT, SECTION
    }

    /** Told when a swipe moves the widget's view. */
    public interface TranslationListener
    {
        void onTranslated(LuaWidget w);
    }

    /** Finds the swipe gesture table handed to a swipe target's callback. */
    public interface SwipeManager
    {
        LuaTable findSwipeTable(View view, TranslationListener listener, boolean released);
    }

    /** Property keys; all compile-time constants, so keys interned by callers compare with ==. */
    public static final String ID_KEY = "id";
    public static final String IS_VISIBLE_KEY = "isVisible";
    public static final String VISIBLE_KEY = "visible";
    public static final String ENABLED_KEY = "enabled";
    public static final String TEXT_KEY = "text";
    public static final String I18N_KEY = "i18nKey";
    public static final String SKIN_KEY = "skin";
    public static final String PADDING_KEY = "padding";
    public static final String MARGIN_KEY = "margin";
    public static final String PADDING_IN_PIXEL_KEY = "paddingInPixel";
    public static final String MARGIN_IN_PIXEL_KEY = "marginInPixel";
    public static final String CONTAINER_HEIGHT_KEY = "containerHeight";
    public static final String CONTAINER_HEIGHT_MODE_KEY = "containerHeightMode";
    public static final String HEIGHT_KEY = "height";
    public static final String CONTEXT_KEY = "context";
    public static final String ACCESSIBILITY_HIDDEN_KEY = "accessibilityHidden";
    public static final String IS_MASTER_KEY = "isMaster";
    public static final String ON_DATA_BOUND_KEY = "onDataBound";
    private static final String TOUCH_KEY = "onTouch";

    /** Swipe keys: the widget's swipe table, the gesture table and the swipe table's entries. */
    public static final String SWIPE_KEY = "swipe";
    public static final String ACTION_KEY = "action";
    public static final String DELTA_KEY = "delta";
    public static final String RANGE_KEY = "range";
    public static final String FLAG_KEY = "translate";
    public static final String THRESHOLD_KEY = "threshold";
    public static final String TARGET_KEY = "target";
    public static final String MESSAGE_KEY = "callback";
    public static final String ITEMS_ABOVE_KEY = "above";
    public static final String ITEMS_BELOW_KEY = "below";
    public static final String BOUNDS_KEY = "bounds";

    /** States: no view (at first and after cleanup), and active (the view exists). */
    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    /** The widget whose swipe is in progress. */
    public static LuaWidget pendingWidget;

    /**
     * Gates the pushes in setTable and reapplyProperties.
     */
    public int widgetState = STATE_INACTIVE;
    /** The native view, once built. */
    public View nativeView;
    public LuaWidget parent;
    /** Height as a percentage, -1 for none; the mode says of what (1 parent height, 2 display width). */
    public float containerHeight = -1;
    public int containerHeightMode;
    /** The parent's height in pixels, -1 when unknown. */
    public int parentHeight = -1;
    public boolean containerHeightSet;
    public long propsProxy;
    /** Haptic feedback on row clicks. */
    public boolean hapticFeedbackEnabled;
    public View.OnTouchListener touchListener;
    /** The view kept by the widget's row binding; null until built. */
    public View boundView;
    /** Whether the view is attached again after being detached for a rebind. */
    public boolean reattachOnBind = true;
    /** The row binding: null until the widget is bound to a row. */
    public Object rowBinding;
    /** The segment's handler that the row binding came with: told of the app's changes to the widget. */
    private RowEventHandler rowHandler;
    /** The row helper and row container the widget was last bound to. */
    private Object rowHelper;
    private LuaWidget rowContainer;
    /** A non-table row value is wrapped in a table under the widget's primary key. */
    public boolean wrapsRowValue;
    /** Set while a data value is bound to the widget, or on a row container while its row binds; cleared after. */
    public boolean bindingInProgress;
    /** The row background built from the row skin. */
    public Drawable rowSkinBackground;
    public TranslationListener translationListener;
    public SwipeManager swipeManager;
    /** The gesture table while a swipe is dragged, else null. */
    public LuaTable swipeParams;
    /** The swipe table's controller, which takes the view's touches; null until a view gets one. */
    private SwipeTouch swipe;
    private HashMap<Object, Object> jsObject;

    public LuaWidget()
    {
        // A new widget starts visible.
        map.put(IS_VISIBLE_KEY, Boolean.TRUE);
    }

    /** A widget with the defaults' properties, then the given ones over them. */
    public LuaWidget(LuaTable props, LuaTable defaults)
    {
        map.putAll(defaults.map);
        // Applied second, so a key in both tables takes the props value.
        map.putAll(props.map);
    }

    /** An empty widget with the capacities and load factor of its table and the initial visibility. */
    public LuaWidget(int arrayCapacity, int hashCapacity, float loadFactor, boolean visible)
    {
        // The inherited hash part starts empty and is then replaced by one with the given capacity
        // and load factor.
        super(arrayCapacity, 0);
        map = new Hashtable(hashCapacity, loadFactor);
        map.put(IS_VISIBLE_KEY, Boolean.valueOf(visible));
    }

    /**
     * Stores the property and, while the widget is active, pushes it to the view. On a widget
     * bound to a row, outside the segment's own binding of the row, the row's handler is told.
     */
    @Override
    public void setTable(Object key, Object value)
    {
        // Stored before any push, so an inactive widget keeps the value for reapplyProperties.
        super.setTable(key, value);
        if (widgetState == STATE_ACTIVE)
            pushProperty(key, value);
        // Skipped during the segment's own binding of this widget or of its row container, so a
        // bind is not reported back as an app change.
        if (rowHandler != null && rowBinding != null && !bindingInProgress && (rowContainer == null || !rowContainer.bindingInProgress))
        {
            // Only the changed key is reported, not the whole widget.
            LuaTable changed = new LuaTable();
            changed.setTable(key, value);
            rowHandler.onRowUpdated(this, (RowData) rowBinding, changed);
        }
    }

    /** Pushes a changed property to the view on the main thread. */
    public void pushProperty(final Object key, final Object value)
    {
        // On the main thread the view changes at once; elsewhere the change is queued and runs
        // after the caller returns.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            applyProperty(key, value);
            return;
        }
        KonyMain.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                applyProperty(key, value);
            }
        });
    }

    /** Applies one property to the view: visibility, enabled state, skin and padding. */
    public void applyProperty(Object key, Object value)
    {
        View view = nativeView;
        // Null and nil leave the view as it was; clearing a property does not reset the view.
        if (view == null || value == null || value == LuaNil.nil)
            return;
        // Keys compare by identity: only the constants or interned equal strings match; a key
        // built at run time without intern() is ignored.
        if (key == IS_VISIBLE_KEY)
            view.setVisibility(toViewVisibility(((Boolean) value).booleanValue()));
        else if (key == ENABLED_KEY)
            view.setEnabled(((Boolean) value).booleanValue());
        else if (key == SKIN_KEY)
            view.setBackground(Skin.toDrawable(value));
        else if (key == PADDING_KEY)
        {
            int[] p = paddingToPixels(value, parent);
            view.setPadding(p[0], p[1], p[2], p[3]);
        }
        else if (key == SWIPE_KEY && value instanceof LuaTable)
        {
            // One controller per widget, kept across swipes; a clone copies its template's and so gets its own.
            if (swipe == null || swipe.owner != this)
                swipe = new SwipeTouch();
            // The controller replaces any touch listener the view had.
            view.setOnTouchListener(swipe);
        }
    }

    public View getWidget()
    {
        return nativeView;
    }

    public LuaWidget getParent()
    {
        return parent;
    }

    /** The id property as a string, or null without one. */
    public String getID()
    {
        Object id = super.getTable(ID_KEY);
        return id == LuaNil.nil ? null : id.toString();
    }

    public String getType()
    {
        // The runtime class's simple name, so each subclass reports its own type, as isEditable
        // compares.
        return getClass().getSimpleName();
    }

    /** A plain widget has no child widgets. */
    public LuaWidget getChildWidget(String id)
    {
        return null;
    }

    public ArrayList<LuaWidget> getChildWidgets()
    {
        return null;
    }

    /** The typed properties of the widget, by name; a plain widget declares none. */
    public Hashtable getProperties()
    {
        return new Hashtable();
    }

    /** The widget's peer object on the script side, holding the properties set there. */
    public Object getJSObject()
    {
        // Created on first use; a clone starts without one.
        if (jsObject == null)
            jsObject = new HashMap<Object, Object>();
        return jsObject;
    }

    /** The density that dimension values are scaled by. */
    public float getScale()
    {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public void setVisibility(boolean visible)
    {
        setTable(IS_VISIBLE_KEY, Boolean.valueOf(visible));
    }

    /** Drops the view; the widget goes back to the no-view state. */
    public void cleanup()
    {
        // Property values stay, so reapplyProperties can push them to a new view once the widget
        // is active again.
        nativeView = null;
        boundView = null;
        widgetState = STATE_INACTIVE;
    }

    /**
     * A copy with its own property table and no view, parent or row binding: the copy a row
     * template gives each row. Property values themselves are shared.
     */
    public LuaWidget createClone()
    {
        LuaWidget copy;
        try
        {
            // A shallow copy; the tables and view fields are replaced below so the copy shares
            // none of them.
            copy = (LuaWidget) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
        // Fresh Vector and Hashtable, so setting a property on the copy leaves the template
        // unchanged.
        copy.list = new Vector(list);
        copy.map = new Hashtable(map);
        copy.nativeView = null;
        copy.boundView = null;
        copy.parent = null;
        copy.touchListener = null;
        copy.rowBinding = null;
        copy.swipeParams = null;
        copy.jsObject = null;
        // The copy starts without a view, so setTable only stores until onViewCreated.
        copy.widgetState = STATE_INACTIVE;
        return copy;
    }

    /** Posts the Function stored under the key, if any, to the Lua handler with this widget as key0. */
    public void postCallback(String key)
    {
        Object callback = super.getTable(key);
        // Anything but a Function under the key is ignored.
        if (callback instanceof Function)
            post((Function) callback, withRowContext(this));
    }

    /** An event's arguments, then, on a widget bound to a row, the row's {sectionIndex, rowIndex, widgetInfo}. */
    private Object[] withRowContext(Object... args)
    {
        // Only a row helper that is a DataController adds the row context; otherwise the arguments
        // pass unchanged.
        if (!(rowHelper instanceof DataController))
            return args;
        // One slot longer: (widget) becomes (widget, rowData), and the four touch arguments become
        // five.
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = ((DataController) rowHelper).getRowData(getWidget(), (WidgetContainer) rowContainer, false);
        return all;
    }

    /** Sends a message that makes the Lua handler call the function with these arguments. */
    private static void post(Function function, Object... args)
    {
        Message msg = Message.obtain();
        // what 1 is the only code LuaHandler runs; obj is the Function it calls and the key it
        // uses to drop repeated taps.
        msg.what = 1;
        msg.obj = function;
        Bundle data = new Bundle(args.length);
        for (int i = 0; i < args.length; i++)
            data.putSerializable("key" + i, (java.io.Serializable) args[i]);
        msg.setData(data);
        // Passes through LuaHandler.sendMessageAtTime; these bundles carry no DropMultipleTaps
        // flag, so they are never dropped.
        KonyMain.getLuaHandler().sendMessage(msg);
    }

    /**
     * Which widget stays pending when a second swipe starts: the pending one when it lies within
     * owner (owner itself or one of its descendants), else owner.
     */
    public static LuaWidget mergePending(LuaWidget owner, LuaWidget pending)
    {
        // Walks up from pending; meeting owner keeps pending. E.g. owner a container, pending a
        // button inside it: the button stays. A null pending gives owner.
        for (LuaWidget w = pending; w != null; w = w.getParent())
        {
            if (w == owner)
                return pending;
        }
        return owner;
    }

    /**
     * Hands the view's touches to the controller as gesture tables: down begins (1), a move (2)
     * and up or cancel (3) carry the x distance from the down or, for a container, from the last
     * touch, since the controller adds it to the start or to the current translation.
     */
    private class SwipeTouch extends SwipeController implements View.OnTouchListener
    {
        private float lastX;

        SwipeTouch()
        {
            super(LuaWidget.this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            int action = event.getActionMasked();
            // Only down, up, move and cancel (0 to 3) are handled; other actions go to the view.
            if (action > MotionEvent.ACTION_CANCEL)
                return false;
            if (action == MotionEvent.ACTION_DOWN)
                lastX = event.getRawX();
            LuaTable gesture = new LuaTable();
            gesture.setTable(ACTION_KEY, action == MotionEvent.ACTION_DOWN ? 1 : action == MotionEvent.ACTION_MOVE ? 2 : 3);
            // 0 on the down. For a plain widget the distance from the down: down at 100, moves to
            // 130 then 150 give 30 then 50; a container gets 30 then 20.
            gesture.setTable(DELTA_KEY, (double) (event.getRawX() - lastX));
            if (owner instanceof WidgetContainer)
                lastX = event.getRawX();
            onSwipe(owner, gesture);
            // Consuming every handled event keeps the view's own click handling from running.
            return true;
        }
    }

    /** Raises a touch event: the Function under "onTouch" gets the widget, the action, x and y. */
    public void raiseTouchEvent(MotionEvent event)
    {
        Object callback = super.getTable(TOUCH_KEY);
        if (callback instanceof Function)
            post((Function) callback, withRowContext(this, (double) event.getActionMasked(), (double) event.getX(), (double) event.getY()));
    }

    /** The widget's kind; null for a plain widget, whose primary property is recorded too. */
    public WidgetKind getWidgetKind()
    {
        return null;
    }

    /** The key of the widget's primary value. */
    public String getPrimaryKey()
    {
        return TEXT_KEY;
    }

    /** Whether the user edits the widget's value: text boxes, sliders and calendars. */
    public boolean isEditable()
    {
        // intern() lets == compare contents with the literals; only these four simple class names
        // count.
        String type = getType().intern();
        return type == "TextBox2" || type == "TextArea2" || type == "Slider" || type == "Calendar";
    }

    /** The current value of a property. */
    public Object getPropertyValue(String key)
    {
        return getTable(key);
    }

    /** Copies the listed properties from a template widget into this one. */
    public void copyProperties(LuaWidget source, HashSet<String> keys)
    {
        // A null key set copies nothing.
        if (keys == null)
            return;
        for (String key : keys)
            setTable(key, source.getTable(key));
    }

    /** Binds the widget to its row: the segment's RowEventHandler and the row binding (null unbinds). */
    public void setRowBinding(Object handler, Object binding)
    {
        // Null stops the reports; any other object that is not a RowEventHandler fails the cast.
        rowHandler = (RowEventHandler) handler;
        rowBinding = binding;
    }

    /** Binds the widget to a row container and the helper that builds the row's event tables. */
    public void setRowContainer(Object helper, LuaWidget container)
    {
        rowHelper = helper;
        rowContainer = container;
    }

    /** Applies a row data table to a widget, property by property. */
    public void applyRowData(LuaWidget w, LuaTable data)
    {
        // Sets on w, not on this widget, in Hashtable order; each value is pushed and may be
        // reported like any setTable.
        for (Enumeration keys = data.map.keys(); keys.hasMoreElements(); )
        {
            Object key = keys.nextElement();
            w.setTable(key, data.map.get(key));
        }
    }

    /** Run on each template widget as its id is collected: the old row binding is dropped. */
    public void clearRowBinding()
    {
        // The handler and row container stay set, but setTable reports nothing while rowBinding is
        // null.
        rowBinding = null;
    }

    /** After data was bound: posts the Function under the data-bound key. */
    public void raiseDataBoundEvent()
    {
        postCallback(ON_DATA_BOUND_KEY);
    }

    /** Gives the view the focus. */
    public void requestFocus()
    {
        View view = getWidget();
        if (view != null)
            view.requestFocus();
    }

    /** Builds the view the row binding keeps. */
    public void buildBoundView()
    {
        // Null when no view is built yet.
        boundView = getWidget();
    }

    /** Whether a container lays the widget out, so that its own height settings do not apply. */
    public boolean isLaidOutByParent()
    {
        // Any parent counts, whatever its kind.
        return getParent() != null;
    }

    public int toViewVisibility(boolean visible)
    {
        // Hidden widgets use GONE, so they take no layout space.
        return visible ? View.VISIBLE : View.GONE;
    }

    /** Padding {left, top, right, bottom} to pixels, see edges. */
    public int[] paddingToPixels(Object padding, LuaWidget parent)
    {
        return edges(padding, parent, super.getTable(PADDING_IN_PIXEL_KEY));
    }

    public int[] marginToPixels(Object margin, LuaWidget parent)
    {
        return edges(margin, parent, super.getTable(MARGIN_IN_PIXEL_KEY));
    }

    /**
     * Four numbers {left, top, right, bottom} to pixels: as they are when inPixels is true, else
     * percentages of the width (left, right) and height (top, bottom) of the parent's view, or of
     * the display while it has none or has no size yet.
     */
    private static int[] edges(Object value, LuaWidget parent, Object inPixels)
    {
        LuaTable table = (LuaTable) value;
        // The parent's view as it stands: asking for it would build a container's view again while it builds.
        View ref = parent == null ? null : parent.nativeView;
        // A width or height of 0 means not laid out yet, so the display size is used; this needs a
        // running activity.
        int width = ref != null && ref.getWidth() > 0 ? ref.getWidth() : KonyMain.getActContext().getDisplayWidth();
        int height = ref != null && ref.getHeight() > 0 ? ref.getHeight() : KonyMain.getActContext().getDisplayHeight();
        int[] px = new int[4];
        for (int i = 0; i < 4; i++)
        {
            // list must hold four Numbers in order; fewer throw.
            double v = ((Number) table.list.get(i)).doubleValue();
            // Even indexes (left, right) use width, odd ones (top, bottom) height; fractions are
            // truncated. E.g. {5, 10, 5, 10} on a 400x800 parent gives {20, 80, 20, 80}. Only
            // Boolean.TRUE means pixels.
            px[i] = Boolean.TRUE.equals(inPixels) ? (int) v : (int) (v * (i % 2 == 0 ? width : height) / 100);
        }
        return px;
    }

    /** Copies the base widget properties found in the three config tables; later tables win. */
    public void copyBaseProperties(LuaTable general, LuaTable layout, LuaTable data)
    {
        String[] keys = {IS_VISIBLE_KEY, ENABLED_KEY, SKIN_KEY, PADDING_KEY,
                MARGIN_KEY, PADDING_IN_PIXEL_KEY, MARGIN_IN_PIXEL_KEY};
        for (LuaTable table : new LuaTable[]{general, layout, data})
        {
            // A null table is skipped.
            for (int i = 0; table != null && i < keys.length; i++)
            {
                Object value = table.getTable(keys[i]);
                // A nil entry keeps the earlier value, so a later table overrides only the keys it
                // sets.
                if (value != LuaNil.nil)
                    super.setTable(keys[i], value);
            }
        }
    }

    /** Hook run once the view exists: the widget becomes active. */
    public void onViewCreated()
    {
        // From here setTable pushes each change to the view.
        widgetState = STATE_ACTIVE;
    }

    /** Pushes every stored property to the view again, while the widget is active. */
    public void reapplyProperties()
    {
        // Without a view the values stay stored for the next activation.
        if (widgetState != STATE_ACTIVE)
            return;
        for (Enumeration keys = map.keys(); keys.hasMoreElements(); )
        {
            Object key = keys.nextElement();
            // Keys applyProperty does not handle are ignored.
            applyProperty(key, map.get(key));
        }
    }

    /** Run at the end of applying the properties: the view-created hook. */
    public void onPropertiesApplied()
    {
        onViewCreated();
    }

    /** Run after a height change: the view lays out again. */
    public void requestViewLayout()
    {
        if (nativeView != null)
            nativeView.requestLayout();
    }

    /** Run after a data refresh: the view draws again. */
    public void invalidateView()
    {
        if (nativeView != null)
            nativeView.invalidate();
    }

    /** Applies the haptic feedback setting. */
    public void setHapticFeedback(Object value)
    {
        // Only Boolean.TRUE enables it; null, nil or anything else disables it.
        hapticFeedbackEnabled = Boolean.TRUE.equals(value);
    }

    /** Gives the view the widget's id as its tag. */
    public void applyViewId(View view)
    {
        // The tag is null when the widget has no id.
        view.setTag(getID());
    }

    /** Records a widget event, e.g. ("Touch", "Segment_onRowClick"). */
    public void logEvent(String category, String event)
    {
        // Level 0 is debug; the id is appended, as "null" without one.
        KonyApplication.getKonyLoggerInstance().log(0, category, event + " " + getID());
    }

    /** A row's accessibility description: its text, or "" when the row's table hides it. */
    public String getAccessibilityText(LuaTable rows, String text)
    {
        // Hidden only when the flag is exactly Boolean.TRUE; a null table never hides.
        return rows != null && Boolean.TRUE.equals(rows.getTable(ACCESSIBILITY_HIDDEN_KEY)) ? "" : text;
    }

    /** A skin from a skin value. */
    public Skin parseSkin(Object value)
    {
        return SkinParser.parseSkin(value);
    }

    /** A gradient skin from colours, an angle and stops. */
    public Skin gradientSkin(int[] colors, int angle, float[] stops)
    {
        return new Skin(colors, angle, stops);
    }

    /** The row background of a skin, or null without one. */
    public Drawable toBackground(Skin skin)
    {
        // A null skin gives no background.
        return skin == null ? null : skin.getBackground();
    }
}
