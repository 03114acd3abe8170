package app.segment;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.KonyFlexLayout;
import com.solvavo.vm.LuaNil;

import java.util.ArrayList;

/**
 * A container widget, the row template of the segments: its view is a KonyFlexLayout holding its
 * child widgets' views. A segment gives each row a clone of the template, children included.
 */
public class WidgetContainer extends LuaWidget
{
    /**
     * Public and replaced in every clone, so a clone never shares this list with its template.
     */
    public ArrayList<LuaWidget> childWidgets = new ArrayList<LuaWidget>();
    /** The widget the template is attached to: the segment that owns it and its rows. */
    public LuaWidget parentWidget;
    /** The template's skin flags once read (see RowSkinHelper.getBoxSkinFlags), else null. */
    public Boolean[] boxSkinFlags;
    /** Whether the row shows its own skin (see RowSkinHelper.applySkin). */
    public boolean skinApplied;
    /** The template a row was cloned from (its controller), whose skin the row re-applies; null on a template. */
    public Object template;
    /** The kind of template the segment uses it as (row, section header, ...). */
    private int templateKind;
    private LayoutHelper layoutHelper;
    /** The prefix of the data keys of the children, "" or ending in '.'. */
    private String prefix = "";
    private boolean rowClone;
    private boolean jsObjectCloneCreated;

    @Override
    public View getWidget()
    {
        if (nativeView == null)
        {
            KonyFlexLayout layout = new KonyFlexLayout(KonyMain.getActContext());
            // Each child's view is built here if it has none; children that still give no view are
            // skipped.
            for (LuaWidget child : childWidgets)
            {
                View view = child.getWidget();
                if (view != null)
                    layout.addView(view);
            }
            // Set before onViewCreated and reapplyProperties, so calls back into getWidget return
            // this layout instead of building another.
            nativeView = layout;
            onViewCreated();
            reapplyProperties();
        }
        return nativeView;
    }

    @Override
    public WidgetKind getWidgetKind()
    {
        return WidgetKind.CONTAINER;
    }

    /**
     * The widget with this id among the descendants, depth first, or null; a dotted path "a.b"
     * names b inside the descendant a.
     */
    @Override
    public LuaWidget getChildWidget(String id)
    {
        // For a dotted path, the first part is resolved and then asked for the rest, so "a.b.c"
        // recurses one part at a time.
        int dot = id.indexOf('.');
        if (dot >= 0)
        {
            LuaWidget first = getChildWidget(id.substring(0, dot));
            // Null when the first part is not found. The rest is looked up only inside that
            // widget, never elsewhere.
            return first == null ? null : first.getChildWidget(id.substring(dot + 1));
        }
        for (LuaWidget child : childWidgets)
        {
            // A child's descendants are searched before its later siblings, so with duplicate ids
            // the first match found wins.
            LuaWidget found = id.equals(child.getID()) ? child : child.getChildWidget(id);
            if (found != null)
                return found;
        }
        return null;
    }

    /** A property, or else the descendant widget with that id. */
    @Override
    public Object getTable(Object key)
    {
        Object value = super.getTable(key);
        LuaWidget child;
        // Falls back to a child only when the property is absent (nil) and the key is a String. A
        // property always wins over a child with the same id.
        return value == LuaNil.nil && key instanceof String && (child = getChildWidget((String) key)) != null ? child : value;
    }

    /** A clone with clones of the children, so that each row has its own widgets. */
    @Override
    public LuaWidget createClone()
    {
        WidgetContainer copy = (WidgetContainer) super.createClone();
        // Replaced so the clone and the template never share the list or the widgets in it.
        copy.childWidgets = new ArrayList<LuaWidget>();
        for (LuaWidget child : childWidgets)
        {
            LuaWidget childCopy = child.createClone();
            // Each child clone points to the new container, not to the template.
            childCopy.parent = copy;
            copy.childWidgets.add(childCopy);
        }
        return copy;
    }

    /**
     * The clone for one row of owner; cloneController says whether the row also gets a clone of
     * the template's script object.
     */
    public WidgetContainer createClone(LuaWidget owner, boolean cloneController)
    {
        WidgetContainer copy = (WidgetContainer) createClone();
        copy.parentWidget = owner;
        // Whatever container this is called on becomes the row's template, so it is meant to be
        // called on the template itself.
        copy.template = this;
        copy.rowClone = true;
        copy.jsObjectCloneCreated = cloneController;
        return copy;
    }

    public boolean isJsObjectCloneCreated()
    {
        return jsObjectCloneCreated;
    }

    /** A row's clone whose view exists. */
    public boolean isAttachedToRow()
    {
        // Both this and isAttachedToWidget stay false until getWidget builds the view.
        return rowClone && hasWidget();
    }

    /** The template itself, used as a view of its widget. */
    public boolean isAttachedToWidget()
    {
        return !rowClone && hasWidget();
    }

    public boolean hasWidget()
    {
        return nativeView != null;
    }

    /** Whether the row's view holds the focus, e.g. a text field being edited. */
    public boolean hasFocus()
    {
        // hasWidget is checked first, so a row without a view reports false instead of having one
        // built.
        return hasWidget() && getWidget().hasFocus();
    }

    /** Takes the focus from the row's view; the one caller passes true. */
    public void clearFocus(boolean clear)
    {
        // The clear argument is ignored, and getWidget builds the view if there is none.
        getWidget().clearFocus();
    }

    public LuaWidget getParentWidget()
    {
        return parentWidget;
    }

    public void setParentWidget(LuaWidget widget)
    {
        parentWidget = widget;
    }

    public void setTemplateKind(int kind)
    {
        templateKind = kind;
    }

    public void setLayoutHelper(LayoutHelper helper)
    {
        layoutHelper = helper;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    public void setHidden(boolean hidden)
    {
        // GONE rather than INVISIBLE, so a hidden row takes no space.
        getWidget().setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /** The width of the view, which dimensions of the children are relative to. */
    public double getContainerSize()
    {
        // Stays 0 until the view is laid out; the view is built if needed.
        return getWidget().getWidth();
    }

    /**
     * Cleans the children up and drops the view. A template (not a row's clone) is released too:
     * its layout helper unlinks it from the widget outside.
     */
    @Override
    public void cleanup()
    {
        // Children are cleaned first, then this view's children are removed, then the base cleanup
        // runs.
        for (LuaWidget child : childWidgets)
            child.cleanup();
        // Runs only when a view exists, so cleanup never builds one.
        if (nativeView != null)
            ((KonyFlexLayout) nativeView).removeAllViews();
        super.cleanup();
        // Row clones keep their link; only a template is unlinked, and only after its own cleanup.
        if (!rowClone && layoutHelper != null)
            layoutHelper.unlinkFromParent(this);
    }
}
