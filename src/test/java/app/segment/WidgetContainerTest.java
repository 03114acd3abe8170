package app.segment;

import static org.junit.Assert.*;

import com.solvavo.api.ui.LuaWidget;

import org.junit.Test;

public class WidgetContainerTest
{
    private static <W extends LuaWidget> W widget(W w, String id, WidgetContainer parent)
    {
        w.setTable("id", id);
        if (parent != null)
        {
            parent.childWidgets.add(w);
            w.И04180418И0418И0418 = parent;
        }
        return w;
    }

    /** A template: label and box at the top, icon inside box. */
    private static WidgetContainer template()
    {
        WidgetContainer row = widget(new FlexRowController(), "row", null);
        widget(new LuaWidget(), "label", row).setTable("text", "a");
        widget(new LuaWidget(), "icon", widget(new WidgetContainer(), "box", row));
        return row;
    }

    @Test
    public void eachRowCloneHasItsOwnChildWidgets()
    {
        WidgetContainer row = template();
        LuaWidget owner = new LuaWidget();
        WidgetContainer clone = row.createClone(owner, true);
        assertTrue(clone instanceof FlexRowController);
        assertSame(owner, clone.parentWidget);
        assertTrue(clone.isJsObjectCloneCreated());
        LuaWidget label = clone.getChildWidget("label");
        assertNotSame(row.getChildWidget("label"), label);
        assertSame(clone, label.getParent());
        label.setTable("text", "b");
        assertEquals("a", row.getChildWidget("label").getTable("text"));
        LuaWidget icon = clone.getChildWidget("box.icon");
        assertNotSame(row.getChildWidget("box.icon"), icon);
        assertSame(clone.getChildWidget("box"), icon.getParent());
    }

    @Test
    public void childrenAreFoundByIdAtAnyDepthAndByDottedPath()
    {
        WidgetContainer row = template();
        LuaWidget box = row.getChildWidget("box");
        assertSame(box.getChildWidget("icon"), row.getChildWidget("icon"));
        assertSame(box.getChildWidget("icon"), row.getChildWidget("box.icon"));
        assertNull(row.getChildWidget("label.icon"));
        assertNull(row.getChildWidget("box.label"));
        assertNull(row.getChildWidget("missing"));
    }
}
