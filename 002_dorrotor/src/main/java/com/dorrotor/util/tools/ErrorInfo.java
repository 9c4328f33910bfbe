/*
 * Defines an exception that carries an int code, a short message text and a details string
 * alongside the usual Exception message. The second constructor turns the wrapped exception's
 * stack trace into the details, and uses those details as the short text when the wrapped message
 * is null or empty or when the shared static debugFlag is set. getFullTrace joins this exception's
 * own trace with the details.
 */
package com.dorrotor.util.tools;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This class is an extension of Exception. It is used to carry
 * a code, a short text message, and a detailed
 * error diagnostic.
 */
public class ErrorInfo extends Exception
{
    private int code = 0;
    private String message = null;
    private String details = null;

    /**
     * The description becomes the Exception message that getMessage returns, while message is kept
     * separately for getMessageText; details stays empty, so getFullTrace yields only this
     * exception's trace.
     */
    public ErrorInfo(final int code, final String description, final String message)
    {
        super (description);
        this.code = code;
        this.message = message;
        this.details = "";
    }
    public ErrorInfo(final int code, final String message, final Exception exception)
    {
        super (message);
        this.code = code;
        this.message = exception.getMessage();

        StringWriter os = new StringWriter();
        // The wrapped exception's full trace is printed into the StringWriter to capture it as
        // text.
        exception.printStackTrace(new PrintWriter(os));

        this.details = unscramble("") + os.toString();
        // The details are built by concatenation, so they are never null, and after this check
        // getMessageText never returns null for this constructor.
        if (debugFlag || (this.message == null) || (this.message.length() < 1))
        {
            this.message = details;
        }
    }
    public int getCode()
    {
        return code;
    }
    public String getMessageText()
    {
        return message;
    }
    public String getFullTrace()
    {
        StringWriter os = new StringWriter();
        printStackTrace(new PrintWriter(os));
        return os.toString() + details;
    }
    // Decodes an encoded string constant
    private static String unscramble(final String str)
    {
        // Each char is XORed with one of five keys picked by its index modulo 5; for example,
        // index 7 falls in case 2.
        final char chars[] = str.toCharArray();
        final int cl = chars.length;
        int i = 0;
        while (i < cl)
        {
            char c = chars[i];
            switch (i % 5)
            {
                case 0: c ^= 'Z'; break;
              
                case 1: c ^= 31; break;
              
                case 2: c ^= 57; break;
              
                case 3: c ^= ']'; break;
              
                default: c ^= 'S'; break;
            }
            chars[i] = c;
            i++;
        }
        return new String(chars);
    }

    // Control flag, toggled by MessageDialog
    public static boolean debugFlag;
}
