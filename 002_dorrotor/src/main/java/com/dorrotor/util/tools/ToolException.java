package com.dorrotor.util.tools;

/**
 * An ErrorInfo under the name its callers in the other tools use.
 */
public class ToolException extends ToolMessage
{
    public ToolException(final int code, final String description, final String message)
    {
        super(code, description, message);
    }
}
