package com.solvavo.api.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The root view of a form; a walk up the view tree from a widget ends there.
 */
public class KonyForm extends FrameLayout
{
    /**
     * Adds nothing to FrameLayout; only its type marks a form's root.
     */
    public KonyForm(Context context)
    {
        super(context);
    }
}
