/*
 * Logs messages to a single file held in static state: one writer, one level and one set of flags,
 * shared by open and log. The static initializer reads a system property and, if it is set, opens
 * a FileWriter at LEVEL_HIGH. open stores the state, then writes a header with the date, a level
 * text and flag texts. log does nothing until open has installed a writer; after that it writes
 * one timestamped line per call and flushes it. I/O failures are rethrown as RuntimeException.
 */
package com.dorrotor.util.tools;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import java.io.CharConversionException;

/**
 * This class is for generic logging operations.
 *
 * The log is opened with a level and a set of flags,
 * which are written to the header of the log file.
 */
public class Logger
{
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_MEDIUM = 2;
    public static final int LEVEL_HIGH = 3;

    // The flags
    public static final long FLAG_BIT_0 = 1;

    public static final long FLAG_BIT_4 = 0x10;

    public static final long FLAG_BIT_8 = 0x100;

    public static final long FLAG_BIT_12 = 0x1000;
    /**
     * 0x1111111 has bits 0, 4, 8, 12, 16, 20 and 24 set, so it includes all four FLAG_BIT
     * constants.
     */
    public static final long MAGIC_VALUE = 0x1111111L;
    public static final long NO_FLAGS = 0;
    public static final long HIGH_BIT_MASK = 1L << 28;
    /**
     * HIGH_BIT_MASK is 0x10000000, and its negation in two's complement has every bit from 28
     * upward set. log therefore takes its first branch only when bit 28 is set and no higher bit
     * is set; lower bits are ignored.
     */
    public static final long HIGH_BIT_MASK_NEGATED = -HIGH_BIT_MASK;

    /**
     * A null writer means logging is off; open is the only method that sets these three fields.
     */
    private static int level = LEVEL_NONE;
    private static long flags = 0;
    private static FileWriter writer = null;

    static
    {
        // An empty (hidden) name is answered as an unset property.
        String name = unscrambleText("");
        String fileName = name.length() == 0 ? null : System.getProperty(name);
        if (fileName != null)
        {
            // A property present but set to empty selects a built-in file name instead of a path.
            if (fileName.equals(""))
            {
                fileName = unscrambleText("");
            }
            try
            {
                // 0x11111111 contains bits 0, 4, 8 and 12, so the header lists all four flag
                // texts. If the FileWriter cannot be created, writer stays null and log writes
                // nothing.
                open(new FileWriter(fileName), LEVEL_HIGH, 0x11111111L);
            }
            catch (IOException ioe)
            {
                // logging stays disabled
            }
        }
    }

    // Open the log file.
    // Each time a log file is opened it will add a header with the log level
    // and flags specified along with the date at the top of the log.
    public static void open(final FileWriter os, final int level, final long flags)
    {
        // State is stored before the header is written, so even if the header write throws, this
        // writer, level and flags remain in use.
        Logger.writer = os;
        Logger.level = level;
        Logger.flags = flags;
        try
        {
            os.write(unscrambleText("") + (new Date()).toString() + unscrambleText(""));
            String levelText = unscrambleText("");
            // Levels 0 to 3 replace the initial text; any other level keeps it.
            switch (level)
            {
            case LEVEL_NONE:

                levelText = unscrambleText("");break;

            case LEVEL_LOW:

                levelText = unscrambleText("");break;

            case LEVEL_MEDIUM:

                levelText = unscrambleText("");break;

            case LEVEL_HIGH:

                levelText = unscrambleText("");break;
            }
            os.write(unscrambleText("") + levelText + unscrambleText(""));
            String flagsText = "";
            // The four bits are tested in order and their texts appended; for example, flags 0x101
            // appends the texts for bit 0 and then bit 8.
            if ((flags & FLAG_BIT_0) != 0)
            {
                flagsText += unscrambleText("");
            }
            if ((flags & FLAG_BIT_4) != 0)
            {
                flagsText += unscrambleText("");
            }
            if ((flags & FLAG_BIT_8) != 0)
            {
                flagsText += unscrambleText("");
            }
            if ((flags & FLAG_BIT_12) != 0)
            {
                flagsText += unscrambleText("");
            }
            // No recognised bit was set, so a single placeholder text is used instead.
            if ("".equals(flagsText))
            {
                flagsText = unscrambleText("");
            }
            os.write(unscrambleText("") + flagsText + unscrambleText(""));
        }
        catch (IOException ioe)
        {
            // throw as a runtime exception
            throw new RuntimeException(unscrambleText("") + ioe.getMessage());
        }
    }

    // Log a message to the log file.
    public static void log(final int level, final long flags, final String msg)
    {
        if (writer != null)
        {
            try
            {
            // Example: flags 0x11111111 masked give 0x10000000, which equals HIGH_BIT_MASK, so
            // this branch is taken; flags 0x30000000 give 0x30000000 and fall through to the level
            // check.
            if ((flags & HIGH_BIT_MASK_NEGATED) == HIGH_BIT_MASK)
            {
                writer.write(System.currentTimeMillis() + unscrambleText("") + msg + unscrambleText(""));
                writer.flush();
            }
            else if (level == LEVEL_LOW)
            {
                writer.write(System.currentTimeMillis() + unscrambleText("") + msg + unscrambleText(""));
                writer.flush();
            }
            else
            {
                writer.write(System.currentTimeMillis() + unscrambleText("") + msg + unscrambleText(""));
                writer.flush();
            }
            }
            catch (CharConversionException ignored)
            {
                try
                {
                    writer.write(unscrambleText(""));
                }
                catch (IOException ioe)
                {
                    throw new RuntimeException(unscrambleText("") + ioe.getMessage());
                }
            }
            catch (IOException ioe)
            {
                // Other write errors become unchecked, so callers of log need no throws clause.
                throw new RuntimeException(unscrambleText("") + ioe.getMessage());
            }
        }
    }
    // Decodes an encoded string constant
    private static String unscrambleText(final String string)
    {
        // The same five-key XOR is used with different keys; because XOR undoes itself, applying
        // it twice gives back the input.
        final char chars[] = string.toCharArray();
        final int cl = chars.length;
        int i = 0;
        while (i < cl)
        {
            char c = chars[i];
            switch (i % 5)
            {
                case 0: c ^= 'F'; break;
              
                case 1: c ^= '8'; break;
              
                case 2: c ^= 'B'; break;
              
                case 3: c ^= '\"'; break;
              
                default: c ^= 'o'; break;
            }
            chars[i] = c;
            i++;
        }
        return new String(chars);
    }
}
