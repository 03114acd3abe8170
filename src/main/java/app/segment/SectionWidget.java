package app.segment;

import com.solvavo.api.ui.LuaWidget;

/**
 * A widget whose child widgets sit in a container of their own, walked in its place when a row
 * is bound.
 */
public class SectionWidget extends LuaWidget
{
    /**
     * Public and never set by this class; callers walk this container in the widget's place.
     */
    public WidgetContainer sectionContainer;
}
