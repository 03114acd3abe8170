package app.segment;

import com.solvavo.api.ui.LuaWidget;

import java.util.Hashtable;

/**
 * The row-template controllers by name: a template named in a segment's properties is created
 * here once, as a flex row template that carries its name, and kept until it is removed.
 */
public class ControllerRegistry
{
    /**
     * Hashtable synchronizes each single call, and it throws NullPointerException on a null name.
     */
    private static final Hashtable<Object, WidgetContainer> controllers = new Hashtable<Object, WidgetContainer>();

    public static Object createController(Object name)
    {
        WidgetContainer controller = controllers.get(name);
        // Only the first request for a name builds a controller; later requests get that same
        // instance until removeController drops it.
        if(controller == null)
        {
            controller = new FlexRowController();
            controller.setTable(LuaWidget.ID_KEY, name);
            controller.setTable("_voltmxControllerName", name);
            controllers.put(name, controller);
        }
        return controller;
    }

    public static void removeController(Object name)
    {
        controllers.remove(name);
    }
}
