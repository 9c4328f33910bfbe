package com.dorrotor.janet.gennet.treeview;

import java.util.StringTokenizer;

/**
 * Static string utility methods, not found in String.
 */
public final class StringUtils
{
    /**
     * Check if the string matches the pattern, where an 'X' in the pattern accepts any hex digit
     */
    public static final boolean matchesPattern(String str)
    {
        boolean isPattern = false;
        if ((!isEmpty(str)) && (str.length() == EMPTY_LENGTH))
        {
            isPattern = true;
            // determine if each character matches
            for (int i = 0; i < EMPTY_LENGTH; i++)
            {
                char patternChar = decode(EMPTY).charAt(i);
                char strChar = str.charAt(i);

                if (patternChar == 'X')
                {
                    // check if a hex digit
                    if (!isHexDigit(strChar))
                        return false;
                }
                else if (patternChar != strChar)
                    return false;
            }
        }
        return isPattern;
    }

    /**
     * Check if a string is null or empty
     */
    public static final boolean isEmpty(String str)
    {
        return ((str == null) || (str.length() == 0));
    }

    /**
     * Check if a string represents an integer
     */
    public static final boolean isInteger(String str)
    {
        boolean isInt = true;

        try
        {
            Integer.parseInt(str);
        }
        catch (NumberFormatException ex)
        {
            isInt = false;
        }
        return isInt;
    }

    /**
     * Parse a string as an int, returning 0 when there is any problem else the value
     */
    public static final int parseIntOrZero(String str)
    {
        int value = 0;

        try
        {
            value = Integer.parseInt(str);
        }
        catch (NumberFormatException ex)
        {
            value = 0;
        }
        return value;
    }

    /**
     * Parse a string as a long, returning 0 when there is any problem else the value
     */
    public static final long parseLongOrZero(String str)
    {
        long value = 0;

        try
        {
            value = Long.parseLong(str);
        }
        catch (NumberFormatException ex)
        {
            value = 0;
        }
        return value;
    }

    /**
     * Parse a boolean string as an int, "1" or "0", as boolean or Boolean
     */
    public static final boolean parseBoolean(String str)
    {
        if (isInteger(str))
            return (parseIntOrZero(str) != 0);
        else
            return new Boolean(str).booleanValue();
    }

    /**
     * Replace each occurrence of one string with another.
     * 
     * @param globally true implies replace each occurrence, false replaces only the first occurrence
     * @return the new string
     */
    public static final String replace(String original, String replace, String with,
            boolean globally)
    {
        String modified = original;
        if (!(isEmpty(modified) || isEmpty(replace)))
        {
            // an empty replacement removes each occurrence
            boolean remove = isEmpty(with);
            int swapLength = replace.length();
            StringBuffer buffer = new StringBuffer();
            int from = 0;
            int start = 0;
            start = original.indexOf(replace, 0);

            while (start >= 0)
            {
                if (start != 0)
                {
                    buffer.append(original.substring(from, start));
                }

                if (!remove)
                {
                    buffer.append(with);
                }

                from = start + swapLength;

                if (!globally)
                    break;
                else
                    start = original.indexOf(replace, from);
            }
            buffer.append(original.substring(from));
            modified = buffer.toString();
        }
        return modified;
    }

    /**
     * Split a delimited string in to an array of tokens
     */
    public static final String[] split(String delimiter, String str)
    {
        String[] splitted = null;

        if (!(isEmpty(delimiter) || isEmpty(str)))
        {
            StringTokenizer tokenizer = new StringTokenizer(str, delimiter);

            int count = tokenizer.countTokens();

            if (count > 0)
            {
                splitted = new String[count];

                int index = 0;
                while (tokenizer.hasMoreTokens())
                {
                    splitted[index++] = tokenizer.nextToken();
                }
            }
        }
        return splitted;
    }

    /**
     * Pad a string with spaces on both sides to the specified length.
     */
    public final static String center(String str, int length)
    {
        return center(str, length, ' ');
    }

    /**
     * Pad a string with characters on both sides to the specified length, the odd character going
     * to the right. An empty string is padded to the specified length.
     */
    public final static String center(String str, int length, char padChar)
    {
        if (isEmpty(str))
        {
            return padLeft("", length, padChar);
        }
        int strLen = str.length();

        if (length <= strLen)
        {
            return str;
        }

        int leftLength = strLen + (length - strLen) / 2;

        return pad(padLeft(str, leftLength, padChar), length, padChar, false);
    }

    /**
     * Pad a string to a specified length (only if needed) with the given character on the left.
     */
    public final static String padLeft(String str, int length, char padChar)
    {
        return pad(str, length, padChar, true);
    }

    /**
     * Pad a string to a specified length (only if needed) with spaces on the right.
     */
    public final static String padRight(String str, int length)
    {
        return pad(str, length, ' ', false);
    }

    /**
     * Guarantee the resulting string length by padding only if needed (pads to the right) <b>and</b
     * > trimming any excess characters.
     */
    public final static String fixedWidth(final String str, final int length)
    {
        String padded = pad(str, length, ' ', false);

        return (padded.length() > length) ? padded.substring(0, length) : padded;
    }

    /**
     * Pad a string to a specified length (only if needed) with the specified direction flag.
     */
    private final static String pad(String str, int length, char padChar, boolean pre)
    {
        str = isEmpty(str) ? "" : str;
        int padCount = length - str.length();

        if (padCount <= 0)
        {
            return str;
        }

        char[] pad = new char[padCount];

        for (int i = 0; i < padCount; i++)
            pad[i] = padChar;

        if (pre)
        {
            str = new StringBuffer().append(String.valueOf(pad)).append(str).toString();
        }
        else
        {
            str = new StringBuffer().append(str).append(String.valueOf(pad)).toString();
        }
        return str;
    }

    /**
     * Check if a char is a hex digit
     */
    public static final boolean isHexDigit(char chr)
    {
        // check 0..9
        if ((chr >= '0') && (chr <= '9'))
            return true;
        // check A..F
        if ((chr >= 'A') && (chr <= 'F'))
            return true;
        // check a..f
        if ((chr >= 'a') && (chr <= 'f'))
            return true;
        return false;
    }

    /**
     * Cheaply unquote a String that is either quoted with single, double, or mixed single and
     * double quotes.
     */
    public static String unquote(String str)
    {
        String unquoted = str;
        if (!isEmpty(unquoted))
        {
            unquoted = str.trim();
            boolean strip = true;
            int state = 0;
            char leading = 0;
            char trailing = 0;
            outer: while (strip)
            {
                switch (state)
                {
                // check for single or double leading quote
                case 0:
                    if (!isEmpty(unquoted))
                    {
                        leading = unquoted.charAt(0);
                        if (leading == '"' || leading == '\'')
                        {
                            unquoted = unquoted.substring(1);
                        }
                        else
                            state = 1;
                    }
                    else
                        state = 1;
                    break;
                // check for single or double trailing quote
                case 1:
                    if (isEmpty(unquoted))
                        break outer;
                    else
                    {
                        trailing = unquoted.charAt(unquoted.length() - 1);
                        if (trailing == '"' || trailing == '\'')
                        {
                            unquoted = unquoted.substring(0, unquoted.length() - 1);
                        }
                        else
                            strip = false;
                    }
                    break;
                }
            }
        }
        return unquoted;
    }

    /**
     * Determine if both strings are equal or both are empty
     */
    public static boolean equalsOrBothEmpty(String a, String b)
    {
        if (isEmpty(a))
        {
            return (isEmpty(b)) ? true : false;
        }
        else if (isEmpty(b))
        {
            return false;
        }
        return a.equals(b);
    }

    static final String EMPTY = "";

    static final int EMPTY_LENGTH = decode(EMPTY).length();

    private static String decode(String value)
    {
        char[] c = value.toCharArray();
        for (int i = 0, len = c.length; i < len; c[i] ^= key(i++))
            ;
        return new String(c);
    }

    private static int key(int seq)
    {
        int key;
        switch (seq % 5)
        {
        case 0:
            key = 0x7c;
            break;
        case 1:
            key = 0x30;
            break;
        case 2:
            key = 0x48;
            break;
        case 3:
            key = 0x45;
            break;
        default:
            key = 0x0d;
            break;
        }
        return key;
    }
}
