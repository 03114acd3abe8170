/*
 * Drives a widget's horizontal drag from gesture tables, dispatching on the gesture's action code.
 * Action 1 loads range, translation flag and threshold from the widget's swipe table and records
 * the starting translation. Action 2 moves the view inside the clamped range once it passes the
 * threshold. Action 3 settles the view: findRange picks a configured band, and the view either
 * snaps back to its start or jumps to the band's target, and the band's handler is posted to the
 * Lua message handler. Actions 2 and 3 rely on state that action 1 stores, and every configured
 * value goes through resolveValue.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.flex.FlexValueConverter;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import segment.SwipeCallback;
import app.segment.WidgetContainer;

/**
 * SwipeController is responsible for managing swipe thresholds and
 * asynchronously executing swipe functions
 */
public class SwipeController implements SwipeCallback {
    /**
     * Clamp bounds for the translation. They are refreshed only when action 1 finds a range;
     * otherwise they keep earlier values, so they stay 0 until a range is first given.
     */
    public double minPosition;
    public double maxPosition;
    final public LuaWidget owner;
    /**
     * Translation captured at action 1; positions of non-container widgets are measured from it,
     * and it is the snap-back target.
     */
    private double initialTranslation;
    private boolean applyTranslation;
    /**
     * Dead zone around zero translation, compared against translation values; a swipe table
     * threshold replaces the default of 30.
     */
    private double threshold;

    public SwipeController(LuaWidget widget){
        owner = widget;
        minPosition = 0;
        maxPosition = 0;
        initialTranslation = 0;
        this.applyTranslation = false;
        threshold = 30;
    }

    public void onSwipe(LuaWidget w, LuaTable gesture) {
        // Widgets without a swipe table are ignored entirely.
        if (w.getTable(LuaWidget.SWIPE_KEY) != LuaNil.nil) {
            if (LuaWidget.pendingWidget == null) {
                LuaWidget.pendingWidget = w;
            } else {
                LuaWidget.pendingWidget = LuaWidget.mergePending(this.owner, LuaWidget.pendingWidget);
            }
            LuaTable swipeTable = (LuaTable) w.getTable(LuaWidget.SWIPE_KEY);
            View view = w.getWidget();
            // The action value must be an Integer, or the cast throws.
            if (((Integer) gesture.getTable(LuaWidget.ACTION_KEY)).intValue() == 1) {
                if (swipeTable.getTable(LuaWidget.RANGE_KEY) != LuaNil.nil) {
                    LuaTable boundTable = (LuaTable) swipeTable.getTable(LuaWidget.RANGE_KEY);
                    this.minPosition = this.resolveValue(w, boundTable.list.get(0));
                    this.maxPosition = this.resolveValue(w, boundTable.list.get(1));
                }
                if (swipeTable.getTable(LuaWidget.FLAG_KEY) != LuaNil.nil) {
                    this.applyTranslation = (Boolean) swipeTable.getTable(LuaWidget.FLAG_KEY);
                }
                if (swipeTable.getTable(LuaWidget.THRESHOLD_KEY) != LuaNil.nil) {
                    this.threshold = this.resolveValue(w, swipeTable.getTable(LuaWidget.THRESHOLD_KEY));
                }
                this.initialTranslation = view.getTranslationX();
            } else if (((Integer) gesture.getTable(LuaWidget.ACTION_KEY)).intValue() == 2) {
                double deltaX = Double.parseDouble(gesture.getTable(LuaWidget.DELTA_KEY).toString());
                double translationX = view.getTranslationX() + deltaX;
                if (!(w instanceof WidgetContainer)) {
                	// Non-container widgets take the delta from the start position rather than
                	// from the current translation.
                	translationX = initialTranslation + deltaX;
                }

                // With no range ever set, min and max are both 0, so every position clamps to 0
                // and the check below returns.
                translationX = this.clamp(translationX, this.minPosition, this.maxPosition);
                // With threshold 30, a position of -20 returns without moving the view, while 45
                // proceeds.
                if (translationX == 0 || (translationX < 0 && translationX >= -this.threshold) || (translationX > 0 && translationX <= this.threshold)) {
                    return;
                }
                // The gesture stays on the owner while dragging and is cleared on settle.
                this.owner.swipeParams = gesture;
                if (this.applyTranslation) {
                    if (LuaWidget.pendingWidget.translationListener != null) {
                        LuaWidget.pendingWidget.translationListener.onTranslated(w);
                    }
                    view.setTranslationX((float) translationX);
                }
            } else if (((Integer) gesture.getTable(LuaWidget.ACTION_KEY)).intValue() == 3) {
                this.owner.swipeParams = null;
                double deltaX = 0.0;
                if (gesture.getTable(LuaWidget.DELTA_KEY) != LuaNil.nil) {
                    deltaX = Double.parseDouble(gesture.getTable(LuaWidget.DELTA_KEY).toString());
                }
                double translationX = view.getTranslationX() + deltaX;
                if (!(w instanceof WidgetContainer)) {
                	translationX = initialTranslation + deltaX;
                }
                translationX = this.clamp(translationX, this.minPosition, this.maxPosition);
                // A null result means the position fell in no band, so the view returns to its
                // start translation.
                LuaTable target = this.findRange(w, translationX, swipeTable);
                if (target == null) {
                    view.setTranslationX((float) this.initialTranslation);
                } else {
                    if (target.getTable(LuaWidget.TARGET_KEY) != LuaNil.nil) {
                        view.setTranslationX((float) this.resolveValue(w, target.getTable(LuaWidget.TARGET_KEY)));
                        // Only a band with a target changes the translation flag for later drags.
                        this.applyTranslation = Boolean.parseBoolean(target.getTable(LuaWidget.FLAG_KEY).toString());
                    }
                    Object handler = target.getTable(LuaWidget.MESSAGE_KEY);
                    if (handler != LuaNil.nil) {
                        LuaTable swipeGestureTbl = null;
                        if (this.owner.swipeManager != null) {
                            swipeGestureTbl = this.owner.swipeManager.findSwipeTable(view, this.owner.translationListener, true);
                        }
                        // The handler is posted, not called, with the owner under key0 and, if
                        // found, the swipe gesture table under key1.
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = handler;
                        Bundle data = new Bundle(3);
                        data.putSerializable("key0", this.owner);
                        if (null != swipeGestureTbl) data.putSerializable("key1", swipeGestureTbl);
                        msg.setData(data);
                        KonyMain.getLuaHandler().sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Makes sure a number lies within a range
     * @param value input value
     * @param min minimum on range
     * @param max maximum on range
     * @return number lying inside range
     */
    private double clamp(double value, double min, double max) {
        // If min exceeds max, the second check wins and the result is max.
        if (value < min) {
            value = min;
        }
        if (value > max) {
            value = max;
        }
        return value;
    }

    private double resolveValue(LuaWidget w, Object value) {
        // Converts through the parent's container size and the widget's scale, so the parent must
        // be a WidgetContainer.
        return FlexValueConverter.toPixels(FlexValueConverter.toDouble(value), ((WidgetContainer) w.getParent()).getContainerSize(), w.getScale());
    }

    private LuaTable findRange(LuaWidget w, double value, LuaTable data) {
    	// A position left of the start searches the above-items list; any other position searches
    	// the below-items list.
    	Object items = this.initialTranslation > value ? data.getTable(LuaWidget.ITEMS_ABOVE_KEY) : data.getTable(LuaWidget.ITEMS_BELOW_KEY);
        if (items != LuaNil.nil) {
            LuaTable options = (LuaTable) items;
            int count = options.size();
            for (int i = 0; i < count; ++i) {
                LuaTable entry = (LuaTable) options.list.get(i);
                LuaTable bounds = entry.getTable(LuaWidget.BOUNDS_KEY) instanceof LuaTable ? (LuaTable) entry.getTable(LuaWidget.BOUNDS_KEY) : null;
                if (bounds == null) continue;
                double min = this.resolveValue(w, bounds.list.get(0));
                double max = this.resolveValue(w, bounds.list.get(1));
                // Bounds are inclusive, and the first matching entry wins, so entries earlier in
                // the list take priority over later ones that overlap them.
                if (!(min <= value) || !(value <= max)) continue;
                return entry;
            }
        }
        return null;
    }
}
