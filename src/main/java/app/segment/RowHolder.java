/*
 * Groups one row's view, skin, image names and selectable flag.
 */
package app.segment;

import android.view.View;

public class RowHolder {
    public String   selectedImage   = null;
    public String   unselectedImage = null;
    public Skin     skin;
    public View     view;
    public boolean  selectable;
}
