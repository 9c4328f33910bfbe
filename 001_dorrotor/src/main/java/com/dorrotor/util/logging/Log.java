package com.dorrotor.util.logging;

import com.dorrotor.janet.control.Janet;
import com.dorrotor.janet.serialization.SerializationSupport;
import com.dorrotor.util.settingsserialization.SettingsNode;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;


/**
 * Utility class for logging.
 *
 * Log messages are bitmapped to allow selection to a fine level of
 * granularity.
 */
public class Log
{
    public static final int  OFF                = 0;
    public static final int  ERROR              = 1;
    public static final int  WARNING            = 2;
    public static final int  VERBOSE            = 3;

    // Log message categories

    public static final long STARTUP            = 0x00000001;
    /**
     * Each category uses its own hex digit, so LOG_ALL is the OR of all seven categories.
     */
    public static final long CONFIG             = 0x00000010;
    public static final long SECURITY           = 0x00000100;
    public static final long OBJECT_LIFETIME    = 0x00001000;
    public static final long OBJECT_ACCESS      = 0x00010000;
    public static final long PARAMETER_DETAIL   = 0x00100000;
    public static final long CONNECTION         = 0x01000000;
    public static final long LOG_ALL            = 0x01111111;
    public static final long LOG_NONE           = 0x00000000;

    /**
     * INTERNAL lies in the top digit, outside LOG_ALL, so LOG_ALL does not select internal
     * messages.
     */
    public static final long INTERNAL          = 0x10000000;

    /**
     * Masking with this and comparing with INTERNAL tells internal messages apart from the others.
     */
    public static final long INTERNAL_FILTER   = 0xf0000000;

    private static int       level              = OFF;
    private static long      filter             = LOG_NONE;

    private static FileWriter writer;

    private static boolean   suspended          = false;
    private static int       savedLevel         = OFF;

    private static ILogger   listener           = null;

    /**
     * Flipped on every log call while SettingsNode.toggle is set.
     */
    public static boolean    busy               = false;

    public static void startWithListener(int level,
                                         long categories,
                                         ILogger logger)
    {
        listener = logger;
        // Passing a null writer is valid only because a listener is installed; without one every
        // file write throws and only stderr reports it.
        startLogging(null, level, categories);
    }

    public static void startLogging(FileWriter log,
                                    int level,
                                    long categories)
    {
        writer = log;
        Log.level = level;
        Log.filter = categories;

        try {
            // The start-up banner is written at VERBOSE and LOG_ALL regardless of the level
            // chosen, since log itself does no filtering.
            int l = VERBOSE + 0;

            // Output initial information

            log(l,
                LOG_ALL, "J-Integra for .NET version " + Janet.getVersion() +
                         " log started at " +
                         new Date());

            String sLevel = "unknown";
            if (level == OFF) {
                sLevel = "off";
            } else if (level == ERROR) {
                sLevel = "error";
            } else if (level == WARNING) {
                sLevel = "warning";
            } else if (level == VERBOSE) {
                sLevel = "verbose";
            }

            log(l, LOG_ALL, "Log Level = " + sLevel);

            String sCategories = "";
            if ((categories & STARTUP) != 0)
                sCategories += "startup ";
            if ((categories & CONFIG) != 0)
                sCategories += "config ";
            if ((categories & SECURITY) != 0)
                sCategories += "security ";
            if ((categories & OBJECT_LIFETIME) != 0)
                sCategories += "object_lifetime ";
            if ((categories & OBJECT_ACCESS) != 0)
                sCategories += "object_access ";
            if ((categories & PARAMETER_DETAIL) != 0)
                sCategories += "parameter_detail ";
            if ((categories & CONNECTION) != 0)
                sCategories += "connection ";
            // A mask with none of the seven category bits, such as LOG_NONE, is reported as
            // "none".
            if ("".equals(sCategories))
                sCategories = "none";

            log(l, LOG_ALL, "Log Filter = " + sCategories);
        }
        catch (Throwable e)
        {
            System.err.println("Logging failed " + e.getMessage());
            System.err.println("Continuing on...");
        }
    }

    /**
     * Temporarily sets the log level to OFF until resume is next called.
     * Pauses do not nest.
     */
    public static void pause()
    {
        if (!suspended) {
            suspended = true;
            // If pause is called twice, the second call is ignored, so the saved level stays the
            // real one and not OFF.
            savedLevel = level;
            level = OFF;
        }
    }

    /**
     * Restores the log level that was in effect when pause was called.
     */
    public static void resume()
    {
        if (suspended) {
            suspended = false;
            level = savedLevel;
        }
    }

    /**
     * Return true if logging is enabled for the specified level and category.
     *
     * @param msgLevel The log level to be tested.
     * @param msgCategories The categories for which logging is to be determined.
     * @return true if logging was enabled
     */
    public static boolean isEnabled(int msgLevel,
                                    long msgCategories)
    {
        // Levels are ordered OFF < ERROR < WARNING < VERBOSE, so a message passes when it is no
        // more verbose than the current level and shares at least one category bit with the
        // filter.
        return
            (msgLevel <= level) &&
            ((msgCategories & filter) != 0);
    }

    /**
     * Cause a log message to be written immediately, either to the installed
     * listener or to the log file. No level or category check is made here
     * (use isEnabled to test whether a message should be logged).
     *
     * @param level A Log level describing the importance of the log message.
     * @param categories The categories to which this message may be assigned.
     * @param message The message text.
     */
    public static void  log(int level,
                           long categories,
                           String message)
    {
        try {
            // The listener is read once into a local so a concurrent change cannot switch
            // destinations midway.
            ILogger logger = listener;
            if (logger != null) {
                logger.log(level, categories, message);
            } else {
                try {
                    // Internal messages get the extra-indented prefix whatever their level, even
                    // ERROR.
                    if ((categories & INTERNAL_FILTER) == INTERNAL) {
                        writer.write(System.currentTimeMillis() +
                                     " ---    " + message + "\r\n");
                        writer.flush();
                    } else if ((level == ERROR)) {
                        writer.write(System.currentTimeMillis() +
                                     " *** " + message + "\r\n");
                        writer.flush();
                    } else {
                        writer.write(System.currentTimeMillis() +
                                     " --- " + message + "\r\n");
                        writer.flush();
                    }
                }
                catch (java.io.CharConversionException e)
                {
                    try {
                        // This fallback line has no timestamp or line ending and is not flushed.
                        writer.write("  *** message too long to log");
                    } catch (IOException ioy) {
                        System.err.println("Logging failed " + ioy.getMessage());
                        System.err.println("Continuing on...");
                    }
                }
            }
        }
        catch (Throwable e)
        {
            // Any failure, including a null writer, is reported on stderr and swallowed so logging
            // never breaks the caller.
            System.err.println("Logging failed " + e.getMessage());
            System.err.println("Continuing on...");
        }
        if (SettingsNode.toggle) {
            busy = !busy;
        }
    }


    /**
     * Dumps the contents of an object to the log.
     * @param o The object to be logged.
     */
    public static void logValue(Object o)
    {
        try {
            ILogger logger = listener;
            if (logger != null) {
                logger.logValue(o);
                return;
            }

            // SerializationSupport values are logged as "void" instead of through their toString.
            if (o instanceof SerializationSupport) {
                // Unlike log, these writes are not flushed and appear only once the writer is
                // flushed or closed.
                writer.write(System.currentTimeMillis() +
                             " ---    void\r\n");

            } else {
                writer.write(System.currentTimeMillis() +
                             " ---    " + o + "\r\n");
            }
        } catch (Throwable e) {
            System.err.println("Logging failed " + e.getMessage());
            System.err.println("Continuing on...");
        }
    }

    /**
     * Dumps the contents of an object array to the log.
     * @param v The object array to be logged.
     */
    public static void logValues(Object[] v)
    {
        try {
            ILogger logger = listener;
            if (logger != null) {
                // The whole array goes to the listener's logValue, not to logValues.
                logger.logValue(v);
                return;
            }

            if (v != null) {
                for (int i = 0; i < v.length; i++) {
                    writer.write(System.currentTimeMillis() +
                                 " ---    value " + i + "=" + v[i] + "\r\n");
                }
            } else {
                // This line has no line ending, so the next entry follows on the same line.
                writer.write(System.currentTimeMillis() +
                             " ---    value = null");
            }
        } catch (Throwable e) {
            System.err.println("Logging failed " + e.getMessage());
            System.err.println("Continuing on...");
        }
    }

    // The names the channel, remoting and serialization classes call.

    public static boolean isLoggable(int msgLevel, long msgCategories)
    {
        return isEnabled(msgLevel, msgCategories);
    }

    public static void write(int level, long categories, String message)
    {
        log(level, categories, message);
    }
}
