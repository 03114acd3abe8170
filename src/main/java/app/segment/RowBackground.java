package app.segment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.solvavo.api.ui.KonyImage2;

/**
 * Holds either a ready drawable or a skin from which a background is built.
 */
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
     * An explicit drawable wins over the skin; with neither, the result is null.
     */
    public Drawable getBackgroundDrawable()
    {
        Drawable drawable1;

        if (drawable != null)
        {
            drawable1 = drawable;
        }
        else if (skin != null)
        {
            Object obj;

            // With background state 0, the object is built with color -3355444, then the skin's
            // color is reset to 0, so that color is never left on the skin.
            if (skin.getBackgroundState() == 0)
            {
                skin.setBackgroundColor(-3355444);
                obj = skin.getBackgroundObject();
                skin.setBackgroundColor(0);
            }
            else
            {
                obj = skin.getBackgroundObject();
            }

            Drawable drawable2 = skin.getOverlayDrawable();

            // Without an overlay or a background object, no layering is done.
            if ((drawable2 == null) || (obj == null))
            {
                return (Drawable)obj;
            }

            Drawable[] adrawable = new Drawable[2];
            adrawable[0] = drawable2;
            adrawable[1] = (Drawable)obj;

            // The overlay is drawn first and the background is inset on all four sides by the
            // skin's inset.
            LayerDrawable layerdrawable = new LayerDrawable(adrawable);
            int i = skin.getInset();
            layerdrawable.setLayerInset(1, i, i, i, i);

            return layerdrawable;
        }
        else
        {
            drawable1 = null;
        }

        return drawable1;
    }

    /**
     * Detaches the drawable callback so the drawable no longer refers back to a view.
     */
    public void releaseResources()
    {
        if (drawable != null)
        {
            drawable.setCallback(null);
        }

        drawable = null;

        if (view != null)
        {
            ((KonyImage2)view).cleanup();
        }

        view = null;
    }
}
