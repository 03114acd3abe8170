package com.solvavo.vm;

/**
 * An error raised to the script, with its numeric error code.
 */
public class LuaError extends RuntimeException
{
    /**
     * The code is kept beside the message for the script to read.
     */
    public final int code;

    public LuaError(String message, int code)
    {
        super(message);
        this.code = code;
    }
}
