/*
 * Drives swipe tables on widgets with real MotionEvents and checks the result in the view's
 * translationX. setUp puts a label with a swipe table inside parent and shows parent on KonyMain,
 * and touch dispatches each event to a widget's view. The tests show that moves past the threshold
 * follow the finger within the range, and that a release snaps to a matching target or goes back.
 * A target's handler runs only once the main looper is idled, recording into calls.
 */
package com.solvavo.api.ui;

import static android.view.MotionEvent.*;
import static app.segment.TestRows.list;
import static app.segment.TestRows.table;
import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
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

    /** A widget inside parent. */
    private <W extends LuaWidget> W child(W w)
    {
        parent.childWidgets.add(w);
        w.parent = parent;
        return w;
    }

    /**
     * A swipe table: range -150..150, threshold 30; a release within -150..-60 snaps to -150 and
     * lets the next swipe translate, one within 60..150 snaps to 150 (given as a number) and does
     * not; an entry without bounds is passed over.
     */
    private LuaTable swipe(Boolean translate)
    {
        LuaTable t = table(LuaWidget.RANGE_KEY, list(-150.0, 150.0), LuaWidget.THRESHOLD_KEY, 30.0,
                LuaWidget.ITEMS_ABOVE_KEY, list(table(LuaWidget.BOUNDS_KEY, list(-150.0, -60.0),
                        LuaWidget.TARGET_KEY, "-150", LuaWidget.FLAG_KEY, "true", LuaWidget.MESSAGE_KEY, handler)),
                LuaWidget.ITEMS_BELOW_KEY, list(table(LuaWidget.TARGET_KEY, "0"), table(LuaWidget.BOUNDS_KEY, list(60.0, 150.0),
                        LuaWidget.TARGET_KEY, 150.0, LuaWidget.FLAG_KEY, "false", LuaWidget.MESSAGE_KEY, handler)));
        // The top-level flag comes from the caller: setUp passes true, and the third test passes
        // null.
        t.setTable(LuaWidget.FLAG_KEY, translate);
        return t;
    }

    /** A real MotionEvent at x, handed to the widget's view. */
    private static void touch(LuaWidget w, int action, float x)
    {
        // Down time, event time and y are all 0, so only the action and x differ between events;
        // the event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 0, 0);
        w.getWidget().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A label with a swipe table inside parent, shown on KonyMain. */
    @Before
    public void setUp()
    {
        main = Robolectric.buildActivity(KonyMain.class).setup().get();
        // pendingWidget is static on LuaWidget, so it is cleared before each test to keep an
        // earlier test's value out.
        LuaWidget.pendingWidget = null;
        widget = child(TestRows.label("lbl", "Apple"));
        widget.setTable(LuaWidget.SWIPE_KEY, swipe(true));
        main.setContentView(parent.getWidget());
        ShadowLooper.idleMainLooper();
        view = widget.getWidget();
    }

    @Test
    public void aSwipeMovesTheViewInRangeAndSnapsToATargetWhoseHandlerRuns()
    {
        final List<LuaWidget> translated = new ArrayList<LuaWidget>();
        final LuaTable gestureTable = new LuaTable();
        widget.translationListener = w -> translated.add(w);
        // The stub returns gestureTable only for this view, the widget's own translationListener
        // and released true, so gestureTable reaching the handler proves the manager was asked at
        // release.
        widget.swipeManager = (v, l, released) -> v == view && l == widget.translationListener && released ? gestureTable : null;
        touch(widget, ACTION_DOWN, 200f);
        // Down at 200 and a move to 180 give a delta of -20, inside the threshold of 30, so the
        // view stays put; the move to 100 gives -100, which is applied whole.
        touch(widget, ACTION_MOVE, 180f);
        assertEquals(0f, view.getTranslationX(), 0f);
        touch(widget, ACTION_MOVE, 100f);
        assertEquals(-100f, view.getTranslationX(), 0f);
        assertEquals(Arrays.asList(widget), translated);
        touch(widget, ACTION_POINTER_DOWN, 100f);
        assertEquals(-100f, view.getTranslationX(), 0f);
        // Release at 80 is -120 from the down point, inside the above entry's -150..-60, so the
        // view snaps to the "-150" target and swipeParams is cleared; the handler gets (widget,
        // gestureTable) only after idling.
        touch(widget, ACTION_UP, 80f);
        assertEquals(-150f, view.getTranslationX(), 0f);
        assertNull(widget.swipeParams);
        assertTrue(calls.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(Arrays.<Object>asList(widget, gestureTable)), calls);

        // With the swipe table set to nil, a move of 100 leaves the view at -150.
        widget.setTable(LuaWidget.SWIPE_KEY, LuaNil.nil);
        touch(widget, ACTION_DOWN, 0f);
        touch(widget, ACTION_MOVE, 100f);
        assertEquals(-150f, view.getTranslationX(), 0f);
        assertEquals(SwipeMode.MODE_3, SwipeMode.fromName("MODE_3"));
        assertNull(SwipeMode.fromName("MODE_16"));
    }

    @Test
    public void movesPastTheThresholdAreClampedToTheRangeAndContainersAddToTheirTranslation()
    {
        // The clone's "lbl" carries the swipe table too, so it follows a move of -100.
        LuaWidget copy = parent.createClone().getChildWidget("lbl");
        touch(copy, ACTION_DOWN, 0f);
        touch(copy, ACTION_MOVE, -100f);
        assertEquals(-100f, copy.getWidget().getTranslationX(), 0f);
        touch(widget, ACTION_DOWN, 0f);
        // A delta of exactly 30 does not pass the threshold. 31 does and is applied in full, and
        // 400 is clamped to the range end, 150.
        touch(widget, ACTION_MOVE, 30f);
        assertEquals(0f, view.getTranslationX(), 0f);
        touch(widget, ACTION_MOVE, 31f);
        assertEquals(31f, view.getTranslationX(), 0f);
        touch(widget, ACTION_MOVE, 400f);
        assertEquals(150f, view.getTranslationX(), 0f);

        WidgetContainer box = child(new WidgetContainer());
        box.setTable(LuaWidget.SWIPE_KEY, swipe(true));
        touch(box, ACTION_DOWN, 0f);
        touch(box, ACTION_MOVE, 50f);
        // Deltas are measured from the down point, so after moves to 50 and then 100 the box is at
        // 100, not 150.
        touch(box, ACTION_MOVE, 100f);
        assertEquals(100f, box.getWidget().getTranslationX(), 0f);
    }

    @Test
    public void aReleaseOutsideEveryTargetGoesBackAndATargetsFlagDecidesTheNextSwipe()
    {
        // Starting from 20, a move of 100 reaches 120, because the delta is added to the
        // translation held at the down event.
        view.setTranslationX(20f);
        touch(widget, ACTION_DOWN, 0f);
        touch(widget, ACTION_MOVE, 100f);
        assertEquals(120f, view.getTranslationX(), 0f);
        // A cancel at 20 lies in no target's bounds, so the view goes back to its start, 20.
        touch(widget, ACTION_CANCEL, 20f);
        assertEquals(20f, view.getTranslationX(), 0f);

        widget.setTable(LuaWidget.SWIPE_KEY, swipe(null));
        touch(widget, ACTION_DOWN, 0f);
        touch(widget, ACTION_MOVE, 100f);
        assertEquals(120f, view.getTranslationX(), 0f);
        // Release at 80 falls in the below entry's 60..150, with the entry without bounds passed
        // over, so the view snaps to 150. That target's flag "false" then keeps the next move of
        // -60 from translating, although it is past the threshold.
        touch(widget, ACTION_UP, 80f);
        assertEquals(150f, view.getTranslationX(), 0f);
        touch(widget, ACTION_DOWN, 0f);
        touch(widget, ACTION_MOVE, -60f);
        assertEquals(150f, view.getTranslationX(), 0f);
    }
}
