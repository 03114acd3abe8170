/*
 * Builds a segmented list widget from a Lua property table, with the numeric view type picking a
 * list, paged or carousel implementation. Row and header template tables are passed on only when
 * both are given. Both public entry points funnel into buildWidget. Before construction,
 * buildWidget reads the screen-level and autogrow flags. When a view type is set, it also reads a
 * container height, taken from the widget or its row template, and the height dimension.
 */
package app.segment;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.flex.FlexDimension;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class WidgetFactory
{
    public static final int TYPE_DEFAULT = 0;
    public static String AUTOGROW_MODE_KEY;
    public static String SCREEN_LEVEL_WIDGET_KEY;
    public static final int TYPE_CAROUSEL = 2;
    public static final int TYPE_PAGED = 1;
    /**
     * Has no case of its own below, so like TYPE_DEFAULT and any unknown code it yields a
     * ListWidget.
     */
    public static final int TYPE_SEGMENTED = 3;
    public static String VIEW_TYPE_KEY;

    /**
     * Property-table keys consulted by buildWidget and hasAutogrowOrScreenLevel.
     */
    static
    {
        VIEW_TYPE_KEY = "viewType";
        SCREEN_LEVEL_WIDGET_KEY = "screenLevelWidget";
        AUTOGROW_MODE_KEY = "autogrowMode";
    }

    public WidgetFactory()
    {
    }

    private static LuaTable buildWidget(LuaTable props, LuaTable rowProps, LuaTable headerProps, long propsProxy)
    {   
        LuaWidget widget;
        int viewType = WidgetFactory.TYPE_DEFAULT;
        float widgetGridSize = -1.0F;

        Object viewTypeObj = props.getTable(VIEW_TYPE_KEY);
        if(viewTypeObj != LuaNil.nil && viewTypeObj != null)
        {
            // Lua numbers arrive as Double and intValue truncates, so 1.0 gives TYPE_PAGED and 2.9
            // gives TYPE_CAROUSEL; a non-Double value throws ClassCastException.
            viewType = ((Double)viewTypeObj).intValue();

            hasAutogrowOrScreenLevel(props);

            Object gridSizeObj = props.getTable(LuaWidget.CONTAINER_HEIGHT_KEY);
            // The widget's own container height wins, and the row template's is used only when the
            // widget has none. For example, a widget without it and a row template with 50.0 gives
            // a grid size of 50.0.
            if((gridSizeObj == null || gridSizeObj == LuaNil.nil) && rowProps != null)
                gridSizeObj = rowProps.getTable(LuaWidget.CONTAINER_HEIGHT_KEY);
            if(gridSizeObj != null && gridSizeObj != LuaNil.nil)
            {
                widgetGridSize = ((Double)gridSizeObj).floatValue();
            }

            Object screenRows = props.getTable(LuaWidget.HEIGHT_KEY);
            if(screenRows != null && screenRows != LuaNil.nil)
            {
                FlexDimension.parse(screenRows);
            }
        } else
        {
            hasAutogrowOrScreenLevel(props);
        }
        // If either template table is null, both are dropped and the props-only constructors are
        // used.
        if (rowProps == null || headerProps == null) {
            switch (viewType) {
                default:
                    widget = new ListWidget(props, propsProxy);
                    break;
                case TYPE_PAGED:
                    widget = new PageViewWidget(props, propsProxy);
                    break;
                case TYPE_CAROUSEL:
                    widget = new CoverFlowWidget(props, propsProxy);
                    break;
            }
        } else {
            switch (viewType) {
                default:
                    widget = new ListWidget(props, rowProps,headerProps, propsProxy);
                    break;
                case TYPE_PAGED:
                    widget = new PageViewWidget(props, rowProps, headerProps, propsProxy);
                    break;
                case TYPE_CAROUSEL:
                    widget = new CoverFlowWidget(props, rowProps, headerProps, propsProxy);
                    break;
            }
        }

        return widget;
    }

    private static boolean hasAutogrowOrScreenLevel(LuaTable props)
    {
        boolean screenLevel = false;
        int autogrowMode = -1;
        // An absent or nil screen-level value counts as false; a present one must be a Boolean.
        Object value = props.getTable(SCREEN_LEVEL_WIDGET_KEY);
        if(value != null && value != LuaNil.nil)
        {
            screenLevel = ((Boolean)value).booleanValue();
        }
        value = props.getTable(AUTOGROW_MODE_KEY);
        // A null autogrow value is not excluded here and goes on to convertTo; the mode counts
        // only when that conversion yields a non-null number.
        if(value != LuaNil.nil)
        {
            value = CommonUtil.convertTo(value, 1);
            if(value != null)
            {
                autogrowMode = (int)((Double)value).doubleValue();
            }
        }
        // True when the widget is screen-level or any autogrow mode other than -1 was given, so an
        // explicit -1 reads as absent.
        return screenLevel || autogrowMode != -1;
    }

    /**
     * Equivalent to createWidgetWithTemplates with null row and header tables.
     */
    public static LuaTable createWidget(LuaTable props, long propsProxy){
        return buildWidget(props, null, null, propsProxy);
    }

    public static LuaTable createWidgetWithTemplates(LuaTable props, LuaTable rowProps, LuaTable headerProps, long propsProxy)
    {
        return buildWidget(props, rowProps, headerProps, propsProxy);
    }
}
