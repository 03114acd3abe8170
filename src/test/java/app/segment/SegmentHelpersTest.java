package app.segment;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SegmentHelpersTest
{
    private final int[] runs = {0};

    @Test
    public void aMainThreadTaskRunsOnceOnTheMainThreadAndElsewhereExecuteWaitsForIt() throws Exception
    {
        MainThreadTask task = new MainThreadTask(() -> runs[0]++);
        KonyMain.runOnMainThread(task);
        task.execute();
        assertEquals(1, runs[0]);
        ShadowLooper.idleMainLooper();
        assertEquals(1, runs[0]);

        MainThreadTask other = new MainThreadTask(() -> runs[0]++);
        Thread caller = new Thread(other::execute);
        caller.start();
        caller.join(300);
        assertTrue(caller.isAlive());
        KonyMain.runOnMainThread(other);
        ShadowLooper.idleMainLooper();
        caller.join(5000);
        assertFalse(caller.isAlive());
        assertEquals(2, runs[0]);
    }

    private static <T extends LuaWidget> T named(T w, String id)
    {
        w.setTable(LuaWidget.іііі0456іі, id);
        return w;
    }

    @Test
    public void templatePathsListEachChildAfterItsOwnChildrenAndTheTemplateLast()
    {
        WidgetContainer row = named(new WidgetContainer(), "row");
        WidgetContainer box = named(new WidgetContainer(), "box");
        box.childWidgets.add(named(new LuaWidget(), "b"));
        row.childWidgets.addAll(Arrays.asList(named(new LuaWidget(), "a"), box, named(new LuaWidget(), "a")));
        LinkedHashSet<String> paths = new LinkedHashSet<String>();
        TemplateUtils.collectWidgetPaths(row, paths);
        assertEquals(Arrays.asList("a", "b", "box", "row"), Arrays.asList(paths.toArray()));
    }

    @Test
    public void aCalendarDateCountsItsMonthFromZeroAndATableWithoutOneIsNoDate()
    {
        LuaTable date = new LuaTable();
        date.list.addAll(Arrays.asList(11.0, 3.0, 2024.0));
        assertArrayEquals(new int[]{11, 2, 2024}, new CalendarWidget().parseDate(date));
        LuaTable wrapped = new LuaTable();
        wrapped.setTable("dateComponents", date);
        assertNull(new CalendarWidget().parseDate(wrapped));
    }

    @Test
    public void aDetachedViewComesBackAtItsPlace()
    {
        LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());
        View[] views = {new View(parent.getContext()), new View(parent.getContext()), new View(parent.getContext())};
        for (View v : views)
            parent.addView(v);
        ViewHelper.detachView(views[1]);
        assertNull(views[1].getParent());
        ViewHelper.attachView(views[1]);
        assertSame(views[1], parent.getChildAt(1));
    }

    @Test
    public void aNamedControllerIsKeptUntilItIsRemoved()
    {
        Object first = ControllerRegistry.createController("tmpl");
        assertSame(first, ControllerRegistry.createController("tmpl"));
        assertEquals("tmpl", ((WidgetContainer) first).getTable("_voltmxControllerName"));
        ControllerRegistry.removeController("tmpl");
        assertNotSame(first, ControllerRegistry.createController("tmpl"));
    }
}
