package app.segment;

import com.solvavo.api.ui.LuaWidget;

import java.util.LinkedHashSet;

/**
 * Walks row templates.
 */
public class TemplateUtils
{
    /**
     * Adds the ids of the template's widgets, depth first, each child after its own children and
     * the template last; a widget's old row binding is dropped as its id is taken.
     */
    public static void collectWidgetPaths(WidgetContainer template, LinkedHashSet<String> paths)
    {
        for(LuaWidget child : template.childWidgets)
        {
            if(child instanceof WidgetContainer)
                collectWidgetPaths((WidgetContainer)child, paths);
            // A child's binding is cleared only after its own children have been walked.
            child.clearRowBinding();
            // LinkedHashSet keeps first-insertion order and ignores a repeated id.
            paths.add(child.getTable(LuaWidget.ID_KEY).toString());
        }
        paths.add(template.getTable(LuaWidget.ID_KEY).toString());
    }
}
