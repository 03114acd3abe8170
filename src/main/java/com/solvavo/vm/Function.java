package com.solvavo.vm;

/**
 * A script callback. The script engine hands in subclasses for its closures; the widgets
 * call {@link #execute} with the positional arguments of the call.
 */
public class Function implements java.io.Serializable
{
    public Function()
    {
    }

    /**
     * The base call does nothing and returns null. Subclasses override it.
     */
    public Object[] execute(Object[] args) throws Exception
    {
        return null;
    }
}
