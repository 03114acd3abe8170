package com.solvavo.api.ui;

import static app.segment.TestRows.list;
import static app.segment.TestRows.table;
import static org.junit.Assert.*;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.segment.TestRows;
import app.segment.WidgetContainer;

@RunWith(RobolectricTestRunner.class)
public class SwipeControllerTest
{
    private final List<List<Object>> calls = new ArrayList<List<Object>>();
    private final Function handler = TestRows.recorder(calls);
    private final WidgetContainer parent = new WidgetContainer();
    private KonyMain main;
    private View view;
    private LuaWidget widget;
    private SwipeController controller;

    /** A widget with a view of its own, inside parent. */
    private LuaWidget widget(final View v)
    {
        return new LuaWidget()
        {
            @Override
            public View getWidget()
            {
                return v;
            }

            @Override
            public LuaWidget getParent()
            {
                return parent;
            }
        };
    }

    /**
     * A swipe table: range -150..150, threshold 30; a release within -150..-60 snaps to -150 and
     * lets the next swipe translate, one within 60..150 snaps to 150 and does not; an entry
     * without bounds is passed over.
     */
    private LuaTable swipe(Boolean translate)
    {
        LuaTable t = table(LuaWidget.RANGE_KEY, list(-150.0, 150.0), LuaWidget.THRESHOLD_KEY, 30.0,
                LuaWidget.ITEMS_ABOVE_KEY, list(table(LuaWidget.BOUNDS_KEY, list(-150.0, -60.0),
                        LuaWidget.TARGET_KEY, "-150", LuaWidget.FLAG_KEY, "true", LuaWidget.MESSAGE_KEY, handler)),
                LuaWidget.ITEMS_BELOW_KEY, list(table(LuaWidget.TARGET_KEY, "0"), table(LuaWidget.BOUNDS_KEY, list(60.0, 150.0),
                        LuaWidget.TARGET_KEY, "150", LuaWidget.FLAG_KEY, "false", LuaWidget.MESSAGE_KEY, handler)));
        t.setTable(LuaWidget.FLAG_KEY, translate);
        return t;
    }

    private void gesture(LuaWidget w, int action, Double delta)
    {
        controller.onSwipe(w, table(LuaWidget.ACTION_KEY, action, LuaWidget.DELTA_KEY, delta));
    }

    @Before
    public void setUp()
    {
        main = Robolectric.buildActivity(KonyMain.class).setup().get();
        LuaWidget.pendingWidget = null;
        view = new View(main);
        widget = widget(view);
        widget.setTable(LuaWidget.SWIPE_KEY, swipe(true));
        controller = new SwipeController(widget);
    }

    @Test
    public void aSwipeMovesTheViewInRangeAndSnapsToATargetWhoseHandlerRuns()
    {
        final List<LuaWidget> translated = new ArrayList<LuaWidget>();
        final LuaTable gestureTable = new LuaTable();
        widget.listener = w -> translated.add(w);
        widget.manager = (v, l, released) -> v == view && l == widget.listener && released ? gestureTable : null;
        gesture(widget, 1, null);
        gesture(widget, 2, -20.0);
        assertEquals(0f, view.getTranslationX(), 0f);
        gesture(widget, 2, -100.0);
        assertEquals(-100f, view.getTranslationX(), 0f);
        assertEquals(Arrays.asList(widget), translated);
        gesture(widget, 3, -120.0);
        assertEquals(-150f, view.getTranslationX(), 0f);
        assertNull(widget.swipeParams);
        assertTrue(calls.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(Arrays.<Object>asList(widget, gestureTable)), calls);

        View other = new View(main);
        LuaWidget plain = widget(other);
        gesture(plain, 1, null);
        gesture(plain, 2, -100.0);
        assertEquals(0f, other.getTranslationX(), 0f);
        assertEquals(SwipeMode.MODE_3, SwipeMode.fromName("MODE_3"));
        assertNull(SwipeMode.fromName("MODE_16"));
    }

    @Test
    public void movesPastTheThresholdAreClampedToTheRangeAndContainersAddToTheirTranslation()
    {
        gesture(widget, 1, null);
        gesture(widget, 2, 30.0);
        assertEquals(0f, view.getTranslationX(), 0f);
        gesture(widget, 2, 31.0);
        assertEquals(31f, view.getTranslationX(), 0f);
        gesture(widget, 2, 400.0);
        assertEquals(150f, view.getTranslationX(), 0f);

        WidgetContainer box = new WidgetContainer()
        {
            @Override
            public LuaWidget getParent()
            {
                return parent;
            }
        };
        box.setTable(LuaWidget.SWIPE_KEY, swipe(true));
        gesture(box, 1, null);
        gesture(box, 2, 50.0);
        gesture(box, 2, 50.0);
        assertEquals(100f, box.getWidget().getTranslationX(), 0f);
    }

    @Test
    public void aReleaseOutsideEveryTargetGoesBackAndATargetsFlagDecidesTheNextSwipe()
    {
        view.setTranslationX(20f);
        gesture(widget, 1, null);
        gesture(widget, 2, 100.0);
        assertEquals(120f, view.getTranslationX(), 0f);
        gesture(widget, 3, 20.0);
        assertEquals(20f, view.getTranslationX(), 0f);

        widget.setTable(LuaWidget.SWIPE_KEY, swipe(null));
        gesture(widget, 1, null);
        gesture(widget, 3, 80.0);
        assertEquals(150f, view.getTranslationX(), 0f);
        gesture(widget, 1, null);
        gesture(widget, 2, -60.0);
        assertEquals(150f, view.getTranslationX(), 0f);
    }
}
