package com.dorrotor.util.logging;

/**
 * This interface allows applications to provide a custom listener for the
 * logging output.
 */
public interface ILogger
{
    /**
     * category is a bit mask of Log categories; level is one of Log's level constants.
     */
    void log(int level, long category, String message);

    void logValue(Object value);

    void logValues(Object[] value);
}
