package com.solvavo.api.ui.flex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import segment.BlurEffect;

/**
 * The container view of a flex widget: it stacks its children top to bottom, each at its measured
 * size, and wraps their height.
 */
public class KonyFlexLayout extends ViewGroup
{
    /** The blur behind the container, or null. */
    public BlurEffect konyBlur;
    private boolean template;
    /**
     * -1 means no height was set, and the measure step then leaves the spec alone.
     */
    private int parentHeight = -1;

    public KonyFlexLayout(Context context)
    {
        super(context);
    }

    /** Marks the container as the root of a row or page template. */
    public void setAsTemplate(boolean template)
    {
        this.template = template;
    }

    /**
     * The height of the view that hosts the template: measured with no height bound, a template
     * gives its children this height as their bound.
     */
    public void setParentHeight(int parentHeight)
    {
        this.parentHeight = parentHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int childHeightSpec = heightMeasureSpec;
        // This applies only to a template measured with no height bound. The children are then
        // capped at the host's height instead of being measured without limit.
        if (template && parentHeight >= 0 && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
            childHeightSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST);
        int width = 0;
        // Vertical padding is counted before the children. Horizontal padding is added after the
        // widest child is found.
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            // GONE children take no space. onLayout skips the same children, so the two loops stay
            // in step.
            if (child.getVisibility() == GONE)
                continue;
            measureChild(child, widthMeasureSpec, childHeightSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height += child.getMeasuredHeight();
        }
        // resolveSize fits the wrapped size to the parent's spec, so an EXACTLY spec wins over the
        // children's sizes.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            int left = getPaddingLeft();
            // Every child sits at the left padding, at its measured size. The bounds passed to
            // onLayout are not used.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
    }
}
