package app.segment;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.TextView;

/**
 * A widget skin: a background (a colour or a gradient) with an optional border, and a text colour
 * and size. SkinParser builds one from a script value.
 */
public class Skin
{
    /** 0: no background set, 1: a background colour, 2: a gradient. */
    int backgroundState;
    /**
     * Only meaningful in state 1. In state 0 it stays 0, giving a transparent ColorDrawable.
     */
    int backgroundColor;
    int gradientAngle;
    int[] gradientColors;
    float[] gradientStops;
    int borderColor;
    /** Border width in pixels; 0 draws no border. */
    int borderWidth;
    /**
     * Black unless a fontColor is given, so applyTextSkin always sets a colour.
     */
    int textColor = Color.BLACK;
    /** Text size in sp; 0 leaves the view's size. */
    float textSize;

    /**
     * Package-private because SkinParser fills the fields directly.
     */
    Skin()
    {
    }

    /** A gradient skin; stops may be null to space the colours evenly. */
    public Skin(int[] colors, int angle, float[] stops)
    {
        backgroundState = 2;
        gradientColors = colors;
        gradientAngle = angle;
        gradientStops = stops;
    }

    /**
     * The background with the border under it: the background is inset by the border width on
     * all four sides. A new drawable on each call.
     */
    public Drawable getBackground()
    {
        Drawable background = getBackgroundObject();
        Drawable border = getOverlayDrawable();
        if (border == null)
        {
            return background;
        }
        // The border layer is drawn first and the background over it, inset so the border shows as
        // a frame. With borderWidth 3, a 3 px edge shows on each side.
        LayerDrawable layers = new LayerDrawable(new Drawable[]{border, background});
        layers.setLayerInset(1, borderWidth, borderWidth, borderWidth, borderWidth);
        return layers;
    }

    /** With gradient true, the background as a GradientBackground: a colour skin gives a gradient of its one colour. */
    public Drawable getBackground(boolean gradient)
    {
        // Without gradient the border is included; with gradient it is not.
        if (!gradient)
        {
            return getBackground();
        }
        // Two equal colours at angle 0 look like a plain fill but keep the GradientBackground
        // type.
        return backgroundState == 2 ? getBackgroundObject() : new GradientBackground(0, new int[]{backgroundColor, backgroundColor}, null);
    }

    public int getBackgroundState()
    {
        return backgroundState;
    }

    public void setBackgroundColor(int color)
    {
        backgroundColor = color;
    }

    /** The background alone: a GradientBackground for a gradient, else the background colour. */
    public Drawable getBackgroundObject()
    {
        if (backgroundState == 2)
        {
            return new GradientBackground(gradientAngle, gradientColors, gradientStops);
        }
        return new ColorDrawable(backgroundColor);
    }

    /** The border layer, or null without a border. */
    public Drawable getOverlayDrawable()
    {
        // Only the width decides, so a zero width means no border layer whatever the colour.
        return borderWidth > 0 ? new ColorDrawable(borderColor) : null;
    }

    public int getInset()
    {
        return borderWidth;
    }

    public int getTextColor()
    {
        return textColor;
    }

    public void applyTextSkin(TextView view)
    {
        view.setTextColor(textColor);
        // Only positive sizes are applied; setTextSize(float) takes sp.
        if (textSize > 0)
        {
            view.setTextSize(textSize);
        }
    }

    /** dp to pixels at the display's density, rounded to the nearest pixel. */
    public static int toPixels(int dp)
    {
        // Adding 0.5 before the cast rounds the result: 3 dp at density 1.5 gives 4.5, then 5 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** The background of a skin value (see SkinParser), or null when it gives no skin. */
    public static Drawable toDrawable(Object value)
    {
        Skin skin = SkinParser.parseSkin(value);
        return skin == null ? null : skin.getBackground();
    }
}
