package com.solvavo.vm;

/**
 * The script's nil value: one shared instance, compared by identity.
 */
public final class LuaNil implements java.io.Serializable
{
    public static final Object nil = new LuaNil();

    /**
     * The private constructor stops other code from making a second nil, so == comparisons hold.
     */
    private LuaNil()
    {
    }

    @Override
    public String toString()
    {
        return "nil";
    }
}
