/*
 * Produces the background drawable for a row, either a drawable set directly or one built from a
 * skin with an optional overlay layer. It also releases the drawable and view when the row is torn
 * down.
 */
package app.segment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.solvavo.api.ui.KonyImage2;

public class RowBackground
{
    public Drawable drawable;
    public boolean isSkinApplied;
    public Skin skin;
    public View view;

    public RowBackground()
    {
    }

    /**
     * An explicitly set drawable takes precedence over the skin; with neither a drawable nor a
     * skin the result is null.
     */
    public Drawable getBackgroundDrawable()
    {
        Drawable result;

        if (drawable != null)
        {
            result = drawable;
        }
        else if (skin != null)
        {
            Drawable background;

            // With background state 0, the object is built in light grey, then the skin's
            // color is reset to 0, so that color is never left on the skin.
            if (skin.getBackgroundState() == 0)
            {
                skin.setBackgroundColor(Color.LTGRAY);
                background = skin.getBackgroundObject();
                skin.setBackgroundColor(0);
            }
            else
            {
                background = skin.getBackgroundObject();
            }

            Drawable overlay = skin.getOverlayDrawable();

            // Without an overlay, or when the skin yields no background, the plain background is
            // returned without layering.
            if ((overlay == null) || (background == null))
            {
                return background;
            }

            // LayerDrawable draws in array order, so the overlay is drawn underneath and the
            // background over it. The background layer is inset by the skin's inset on all four
            // sides: an inset of 4 leaves a 4-pixel band of overlay showing around it.
            Drawable[] layers = new Drawable[2];
            layers[0] = overlay;
            layers[1] = background;

            LayerDrawable layered = new LayerDrawable(layers);
            int inset = skin.getInset();
            layered.setLayerInset(1, inset, inset, inset, inset);

            return layered;
        }
        else
        {
            result = null;
        }

        return result;
    }

    public void releaseResources()
    {
        if (drawable != null)
        {
            // Clearing the callback stops the drawable from holding a reference back to the view
            // it invalidates.
            drawable.setCallback(null);
        }

        drawable = null;

        // The view must be of the image type cast below, otherwise the cast throws
        // ClassCastException.
        if (view != null)
        {
            ((KonyImage2)view).cleanup();
        }

        view = null;
    }
}
