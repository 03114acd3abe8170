package app.segment;

import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.Arrays;
import java.util.List;

/**
 * What the tests share: the app's smallest text widget for row templates, table builders and a
 * recording callback.
 */
public class TestRows
{
    /** A label: its view is a TextView that shows the "text" property. */
    public static class Label extends LuaWidget
    {
        @Override
        public View getWidget()
        {
            // The view is built once. applyProperty skips the TextView while it does not exist, so
            // reapplyProperties carries over text set earlier, such as the text label() sets.
            if (nativeView == null)
            {
                nativeView = new TextView(KonyMain.getActContext());
                onViewCreated();
                reapplyProperties();
            }
            return nativeView;
        }

        @Override
        public void applyProperty(Object key, Object value)
        {
            super.applyProperty(key, value);
            // Before the view exists, only super sees the value.
            if (TEXT_KEY.equals(key) && nativeView != null)
                ((TextView) nativeView).setText(String.valueOf(value));
        }
    }

    /** The app's button: a label whose click runs the Function under "onClick". */
    public static class Button extends Label
    {
        @Override
        public View getWidget()
        {
            View view = super.getWidget();
            // setOnClickListener replaces any earlier listener, so calling getWidget again does
            // not stack listeners.
            view.setOnClickListener(v -> postCallback("onClick"));
            return view;
        }
    }

    public static LuaTable table(Object... keysAndValues)
    {
        LuaTable t = new LuaTable();
        // Keys and values alternate. An odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2)
            t.setTable(keysAndValues[i], keysAndValues[i + 1]);
        return t;
    }

    public static LuaTable list(Object... items)
    {
        LuaTable t = new LuaTable();
        // Items keep their argument order.
        for (Object item : items)
            t.add(item);
        return t;
    }

    public static Label label(String id, String text)
    {
        Label l = new Label();
        l.setTable("id", id);
        l.setTable("text", text);
        return l;
    }

    /** A Function that records the arguments of each call in calls. */
    public static Function recorder(final List<List<Object>> calls)
    {
        return new Function()
        {
            @Override
            public Object[] execute(Object[] args)
            {
                // Arrays.asList wraps args rather than copying it.
                calls.add(Arrays.asList(args));
                return null;
            }
        };
    }

    /** A row template "row" holding the labels lblName ("?") and lblNote ("note"). */
    public static WidgetContainer template()
    {
        WidgetContainer template = new WidgetContainer();
        template.setTable("id", "row");
        // lblName comes before lblNote, which is the order texts() prints them in.
        template.childWidgets.add(label("lblName", "?"));
        template.childWidgets.add(label("lblNote", "note"));
        return template;
    }
}
