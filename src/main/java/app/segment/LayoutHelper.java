package app.segment;

/**
 * Given to row templates: when a template container is released, clears the link of its outermost
 * container to the widget outside.
 */
public interface LayoutHelper
{
    /**
     * Called only from cleanup of a template, never of a row clone, and after its view is dropped.
     */
    void unlinkFromParent(WidgetContainer container);
}
