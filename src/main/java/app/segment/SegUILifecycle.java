package app.segment;

/**
 * Layout and teardown hooks the owning widget calls on its segment view.
 */
public interface SegUILifecycle
{
    void applyLayout();

    void cleanup();
}
