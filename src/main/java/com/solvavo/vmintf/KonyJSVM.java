/*
 * Stand-in for the script engine's side of a widget's peer object. The JavaScript engine is
 * outside this program; this keeps each value set on the peer object so that it can be read back.
 */
package com.solvavo.vmintf;

import java.util.Map;

public class KonyJSVM
{
    /**
     * The peer object must be a Map, or the cast throws. A later value for the same key replaces
     * the earlier one.
     */
    public static void setProperty(Object jsObject, Object key, Object value)
    {
        ((Map)jsObject).put(key, value);
    }
}
