package com.solvavo.vm;

/**
 * The script's JavaScript null, told apart from nil.
 */
public final class JSNull
{
    /**
     * This is the only instance, so a JavaScript null is tested by identity.
     */
    public static final Object jsNull = new JSNull();

    private JSNull()
    {
    }
}
