package app.segment;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

/**
 * Takes a widget's view out of its parent while the widget is rebuilt, and puts it back at the
 * same place afterwards.
 */
public class ViewHelper
{
    /**
     * Weak keys: a view that is never re-attached does not stay in the map because of it.
     */
    private static final WeakHashMap<View, Pair<ViewGroup, Integer>> places = new WeakHashMap<>();

    public static void detachView(View view)
    {
        if(view.getParent() instanceof ViewGroup)
        {
            ViewGroup parent = (ViewGroup)view.getParent();
            // The index is saved before removal so the view can go back at the same spot.
            places.put(view, new Pair<>(parent, parent.indexOfChild(view)));
            parent.removeView(view);
        }
    }

    public static void attachView(View view)
    {
        Pair<ViewGroup, Integer> place = places.remove(view);
        // The entry is dropped either way. Nothing is added if the view already has a parent
        // again, and the index is capped in case the parent has fewer children now.
        if(place != null && view.getParent() == null)
            place.first.addView(view, Math.min(place.second, place.first.getChildCount()));
    }
}
