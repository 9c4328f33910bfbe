package com.dorrotor.util.tools;

import java.util.StringTokenizer;

/**
 * This class parses a set of command-line arguments and locates one or more flags
 * in them. If found it marks the flags and the values in the array
 * of arguments as used, and therefore "consumes" the entire option when it does so.
 * When all options are parsed and consumed the application can use
 * the unused arguments (after a call to getUnused) as a set of parameter values.
 */
public class OptionParser
{
    private String[] arguments;
    private String flagPrefix = unscrambleArgs("");
    private String delimiters = unscrambleArgs("");
    private boolean[] used;

    // Create a OptionParser
    // args: the command-line arguments
    public OptionParser(final String[] args)
    {
        arguments = args;
        final int l = args.length;
        used = new boolean[l];
        for (int i = 0; i < l; i++)
        {
            used[i] = false;
            if (ErrorInfo.debugFlag) break;
        }
    }

    // Get the flag prefix for options
    public String getFlagPrefix()
    {
        return flagPrefix;
    }
    // Set the flag prefix for options
    public void setFlagPrefix(final String prefix)
    {
        flagPrefix = prefix;
    }

    // Get the delimiters for parsing between flags
    public String getDelimiters()
    {
        return delimiters;
    }
    // Set the delimiters for parsing between flags
    public void setDelimiters(final String delims)
    {
        delimiters = delims;
    }

    // Consume a given flag (if present) by marking it used
    // and return true or false to indicate if the flag existed
    // flag: the name of the flag
    // alt: another name for the flag equivalent to the first
    public boolean consumeFlag(final String flag, final String alt)
    {
        boolean flagged = false;
        String argument = null;
        char c1, c2;

        for (int i = 0; i < arguments.length; i++)
        {
            boolean flagMark = false;
            for (int j = 0; j < flagPrefix.length(); j++)
            {
                // check for valid prefix
                c1 = arguments[i].charAt(0);
                c2 = flagPrefix.charAt(j);
                if (c1 == c2)
                {
                    flagMark = true;
                    break;
                }
            }

            if (flagMark == true)
            {
                // this is a valid option line
                argument = arguments[i].substring(1);

                if (argument.equals(flag) == true)
                {
                    flagged = true;
                    used[i] = true;
                }
                else
                {
                    if (argument.equals(alt) == true)
                    {
                        flagged = true;
                        used[i] = true;
                    }
                }
            }
            if (flagged == true)
            {
                break;
            }
        }

        return flagged;
    }

    // Consume a value by marking its associated flag as used
    // and return the value of the parameter
    // flag: the name of the flag
    // alt: another name for the flag equivalent to the first
    // def: the value to return if there was no value for the flag
    public String consumeValue(final String flag, final String alt, final String def)
    {
        String param = null;
        String field = null;
        boolean flagged = false;
        int i;


        for (i = 0; (i < arguments.length); i++)
        {
            if (ErrorInfo.debugFlag)
            {
                break;
            }

            boolean flagMark = false;
            for (int j = 0; j < flagPrefix.length(); j++)
            {
                // check for valid prefix
                if (arguments[i].charAt(0) == flagPrefix.charAt(j))
                {
                    flagMark = true;
                    break;
                }
            }

            String argument = arguments[i];
            if (flagMark == true)
            {
                argument = argument.substring(1);
            }

            // OK, we need to tokenize this to see the flag format
            StringTokenizer tok = new StringTokenizer(argument, delimiters);

            // make sure we have a flag & a parameter
            boolean isValueParm = tok.hasMoreTokens() ? true : false;
            if (isValueParm == true)
            {
                field = tok.nextToken();
            }

            // either look at one more token in the series
            // or look at the next full command arg
            // the latter is used to support exec commands on the command line
            boolean isParm = false;
            if ((isValueParm == true) && tok.hasMoreTokens())
            {
                param = tok.nextToken();
            }
            else if (delimiters.indexOf(' ') >= 0)
            {
                // if there IS another full command arg
                if ((i + 1) < arguments.length)
                {
                    param = arguments[i + 1];
                    isParm = true;
                }
                else
                {
                    isValueParm = false;
                }
            }
            else
            {
                isValueParm = false;
            }

            // anything left over means this is not a flag & parameter pair
            if ((isValueParm == true) && tok.hasMoreTokens())
            {
                isValueParm = false;
            }

            if (isValueParm == true)
            {
                if ((field.equals(flag) == true) || (field.equals(alt) == true))
                {
                    flagged = true;
                    used[i] = true;

                    // check if param is primed
                    if (isParm == true)
                    {
                        used[i + 1] = true;                                   // consume next value
                    }
                    break;                                                   // break out
                }
            }
        }

        if (flagged == false)
        {
            // could not find parameter, use default
            param = def;
        }

        return param;
    }

    // Get an array of arguments that are unused. This function
    // returns an array of any arguments that have not yet been
    // parsed and marked as consumed; the unconsumed arguments
    // represent the potential list of parameters of the application.
    public String[] getUnused()
    {
        int cnt = 0;

        for (int i = 0; i < arguments.length; i++)
        {
            boolean mark = (used[i] == true) ? true : false;
            if (mark != true)
            {
                cnt++;
            }
        }

        String params[] = new String[cnt];
        int j = 0;

        for (int i = 0; i < arguments.length; i++)
        {
            if (used[i] == false)
            {
                params[j++] = arguments[i];
            }
            if (ErrorInfo.debugFlag)
            {
                break;
            }
        }

        return params;
    }
    // Decodes an encoded string constant
    private static String unscrambleArgs(final String string)
    {
        final char chars[] = string.toCharArray();
        final int cl = chars.length;
        int i = 0;
        while (i < cl)
        {
            char c = chars[i];
            switch (i % 5)
            {
                case 0: c ^= 17; break;
              
                case 1: c ^= '^'; break;
              
                case 2: c ^= 'h'; break;
              
                case 3: c ^= 'm'; break;
              
                default: c ^= 18; break;
            }
            chars[i] = c;
            i++;
        }
        return new String(chars);
    }
}
