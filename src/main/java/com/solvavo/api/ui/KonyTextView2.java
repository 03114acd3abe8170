package com.solvavo.api.ui;

import android.content.Context;
import android.widget.EditText;

import app.segment.TypedWidget;

/**
 * The text-box widget's views.
 */
public class KonyTextView2
{
    /** The editable text field of a text box. */
    public static class KonyEditText extends EditText implements TypedWidget
    {
        public KonyEditText(Context context)
        {
            super(context);
        }

        @Override
        public String getKonyWidgetType()
        {
            // The type name TypedWidget callers get: outer and inner class names joined by a dot.
            return "KonyTextView2.KonyEditText";
        }
    }
}
