package com.dorrotor.util.tools;

/**
 * An ErrorInfo under the name its callers in the other tools use.
 */
public class ToolMessage extends ErrorInfo
{
    public ToolMessage(final int code, final String description, final String message)
    {
        super(code, description, message);
    }
    public ToolMessage(final int code, final String message, final Exception exception)
    {
        super(code, message, exception);
    }
}
