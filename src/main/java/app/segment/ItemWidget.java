package app.segment;

import android.view.View;
import android.widget.ImageView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyImage2;
import com.solvavo.api.ui.LuaWidget;

/**
 * An image item of a row, such as the image that shows whether the row is selected. Its view is
 * a KonyImage2 that shows the drawable named by the item's value.
 */
public class ItemWidget extends LuaWidget
{
    /** The image the item shows, a drawable's file name. */
    public static final String itemValueKey = "src";
    /** Set on the items of a row template as the segment takes it up. */
    public static final String INIT_FLAG = "initFlag";

    @Override
    public View getWidget()
    {
        // The view is built on first request, and properties set before that are then applied to
        // it.
        if(nativeView == null)
        {
            nativeView = new KonyImage2(KonyMain.getActContext());
            // nativeView is already set, so getImageView, called from applyProperty during
            // reapplyProperties, returns this view instead of building another.
            onViewCreated();
            reapplyProperties();
        }
        return nativeView;
    }

    @Override
    public String getPrimaryKey()
    {
        return itemValueKey;
    }

    public ImageView getImageView()
    {
        return (ImageView)getWidget();
    }

    @Override
    public void applyProperty(Object key, Object value)
    {
        super.applyProperty(key, value);
        // The key is compared by reference. It matches this constant or any interned "src"
        // literal, but not an equal string built at run time.
        if(key == itemValueKey && value instanceof String)
            ((KonyImage2)getImageView()).setImageUri((String)value);
    }
}
