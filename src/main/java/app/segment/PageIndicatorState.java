/*
 * Wraps a SegmentConfig that is held in a public, mutable field.
 */
package app.segment;

public class PageIndicatorState {
    public SegmentConfig config;

    public PageIndicatorState(SegmentConfig segmentConfig) {
        config = segmentConfig;
    }
}
