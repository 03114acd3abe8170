package app.segment;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A linear gradient filling its bounds. The angle is in degrees, as in CSS: 0 runs from bottom to
 * top, 90 from left to right, 180 from top to bottom.
 */
public class GradientBackground extends Drawable
{
    private final Paint paint = new Paint();
    private final int angle;
    private final int[] colors;
    private final float[] stops;

    /** stops: the position (0 to 1) of each colour, or null to space them evenly. */
    public GradientBackground(int angle, int[] colors, float[] stops)
    {
        this.angle = angle;
        this.colors = colors;
        this.stops = stops;
    }

    /**
     * The shader depends on the bounds, so it is rebuilt each time they change. Until the first
     * change the paint has no shader.
     */
    @Override
    protected void onBoundsChange(Rect b)
    {
        double r = Math.toRadians(angle);
        // Half the extent along the angle. At 90 degrees dx is half the width and dy is about 0,
        // so the line runs left to right.
        float dx = (float) Math.sin(r) * b.width() / 2f;
        // Negated because screen y grows downward. At 0 degrees the line starts at the bottom edge
        // and ends at the top edge.
        float dy = (float) -Math.cos(r) * b.height() / 2f;
        // LinearGradient needs at least two colours, and stops, when given, one per colour. CLAMP
        // extends the end colours beyond the line.
        paint.setShader(new LinearGradient(b.exactCenterX() - dx, b.exactCenterY() - dy,
                b.exactCenterX() + dx, b.exactCenterY() + dy, colors, stops, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas)
    {
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha)
    {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter)
    {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity()
    {
        // Reported as translucent because the colours may carry alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
