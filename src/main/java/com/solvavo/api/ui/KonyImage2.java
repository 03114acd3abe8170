package com.solvavo.api.ui;

import android.content.Context;
import android.widget.ImageView;

import com.solvavo.android.KonyMain;

/**
 * The image view of an image widget; it shows the app's drawables by name.
 */
public class KonyImage2 extends ImageView
{
    public KonyImage2(Context context)
    {
        super(context);
    }

    /** Shows the drawable of that file name. */
    public void setImageUri(String name)
    {
        // Needs a running activity, since getActContext is null once it is destroyed. An unknown
        // name clears the image.
        setImageDrawable(KonyMain.getActContext().getResourceDrawable(name));
    }

    /** Lets go of the image. */
    public void cleanup()
    {
        setImageDrawable(null);
    }
}
