/*
 * Fifteen swipe mode constants; fromName resolves a name to one of them through EnumLookup.
 */
package com.solvavo.api.ui;

import segment.EnumLookup;

public enum SwipeMode {

	MODE_1,
	MODE_2,
	MODE_3,
    MODE_4,
    MODE_5,
    MODE_6,
    MODE_7,
    MODE_8,
    MODE_9,
	MODE_10,
    MODE_11,
    MODE_12,
    MODE_13,
    MODE_14,
    MODE_15;
    public static SwipeMode fromName(String name) {
        return (SwipeMode) EnumLookup.find(SwipeMode.class, name);
    }
}
