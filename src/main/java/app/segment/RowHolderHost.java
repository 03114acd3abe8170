package app.segment;

/**
 * A widget that hosts a content container, searched when a dotted widget path goes through it.
 */
public interface RowHolderHost
{
    WidgetContainer getContentContainer();
}
