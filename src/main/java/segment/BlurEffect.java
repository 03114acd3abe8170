package segment;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * The blur behind a flex container, drawn by its blur view.
 */
public class BlurEffect
{
    private final KonyBlurView blurView;

    public BlurEffect(KonyBlurView blurView)
    {
        this.blurView = blurView;
    }

    public KonyBlurView getBlurView()
    {
        return blurView;
    }

    /**
     * The view that shows the blur; isDrawn turns true when it draws, and is cleared to have it
     * drawn again.
     */
    public static class KonyBlurView extends View
    {
        public boolean isDrawn;

        public KonyBlurView(Context context)
        {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            // The flag is set after the view's own drawing. Nothing here clears it, so a caller
            // must reset it before waiting for the next draw.
            isDrawn = true;
        }
    }
}
