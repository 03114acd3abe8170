package app.segment;

/**
 * A flex row template. One whose view already sits in another view must be cloned before a row
 * can use it.
 */
public class FlexRowController extends WidgetContainer
{
    public boolean requiresCloning()
    {
        // A view that already has a parent cannot be added to another view, hence the clone.
        return hasWidget() && getWidget().getParent() != null;
    }
}
