/*
 * Pairs a SegmentConfig with a vector of page indicator states; each field stays null until it is
 * assigned.
 */
package app.segment;

import java.util.Vector;

public class SegmentModel {
    public SegmentConfig config;
    public Vector<PageIndicatorState> rows;

    public SegmentModel() {
    }

    public SegmentModel(SegmentConfig segmentConfig) {
        this.config = segmentConfig;
    }
}
