package com.dorrotor.util.tools;

/**
 * An ErrorInfo under the name its callers in the other tools use.
 */
public class StatusMessage extends ErrorInfo
{
    /**
     * Arguments go to ErrorInfo unchanged and in the same order.
     */
    public StatusMessage(final int code, final String description, final String message)
    {
        super(code, description, message);
    }
}
