package app.segment;

import android.view.View;

import com.solvavo.android.KonyMain;

/**
 * Gives the view of the form on screen, the top view of the current activity's window.
 */
public class FormViewProvider
{
    /**
     * Created eagerly; every caller gets this one instance.
     */
    private static final FormViewProvider instance = new FormViewProvider();

    public static FormViewProvider getInstance()
    {
        return instance;
    }

    public View getCurrentFormView()
    {
        // Read on every call, so it follows whichever activity context is current.
        return KonyMain.getActContext().getWindow().getDecorView();
    }
}
