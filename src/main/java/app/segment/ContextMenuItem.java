package app.segment;

/**
 * One entry of a segment's context menu.
 */
public class ContextMenuItem
{
}
