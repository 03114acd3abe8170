package app.segment;

import android.view.View;

/**
 * The recycler-based segment view as its widget drives it: adapter, skin, visibility, focus and
 * layout values.
 */
public interface SegUIWidget2
{
    View getViewObject();

    void setSegUIAdapter(RecyclerBaseAdapter adapter);

    void setVisibility(boolean isVisible);

    /**
     * Takes a View visibility constant such as View.GONE, where setVisibility takes a flag.
     */
    void setWidgetVisibility(int visibility);

    void setFocus();

    /**
     * Left, top, right, bottom.
     */
    void setMargins(int[] margins);

    void setPadding(int[] padding);

    void setHeight(int height);

    Object[] getSections();

    int getCurrentScrollTopPosition();

    void setWidgetSkin(Skin skin);
}
