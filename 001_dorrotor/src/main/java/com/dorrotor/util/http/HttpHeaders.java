package com.dorrotor.util.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A HTTP headers parser/formatter.
 *
 * This is a simple derivative of java.util.Dictionary that stores HTTP headers.
 */
public class HttpHeaders extends OrderedDictionary
{
    public HttpHeaders()
    {
    }

    public HttpHeaders(HttpInputStream in) throws IOException
    {
        parse(in);
    }

    public void parse(HttpInputStream in) throws IOException
    {
        // parse headers one-by-one ...
        while (true) {
            String s = in.readLine();
            if (s == null) {

                // End of stream before a blank line ends parsing with whatever headers were read.
                break;

            } else if (s.length() == 0) {

                // The empty line separates headers from the body, so the stream is left positioned
                // at the body.
                break;

            } else if (s.charAt(0) == ' ' || s.charAt(0) == '\t') {

                // a line starting with a space or tab continues the previous header
                int size = this.size();

                // A continuation line with no preceding header is dropped.
                if (size > 0) {

                    String value = valueAt(size - 1);
                    // The continuation is folded back with CRLF and a tab so print reproduces a
                    // valid folded header.
                    setValueAt(size - 1,
                               value + "\r\n\t" + s.trim());
                }

            } else {

                int colon = s.indexOf(':');
                // Lines with no colon are ignored.
                if (colon >= 0) {

                    String key = s.substring(0, colon).trim();
                    String val = s.substring(colon + 1).trim();
                    // append keeps repeated header names, such as several Set-Cookie lines, as
                    // separate entries.
                    append(key, val);
                }
            }
        }
    }

    public void print(OutputStream out)
    {
        // The PrintStream is not flushed here, so callers must flush out to send the headers.
        print(new PrintStream(out));
    }

    public void print(PrintStream out)
    {
        int count = size();
        for (int i = 0; i < count; i++) {
            String key   = keyAt(i);
            String value = valueAt(i);
            // Each header ends with CRLF; the blank line ending the header block is not written.
            out.print(key + ": " + value + "\r\n");
        }
    }

    ///////////////////////////////////////////////////////////////////////

    //
    // This puts the given key/value in the headers if there is no
    // existing key with the same name.
    //
    public void setIfAbsent(String key, String value)
    {
        // The match is case-insensitive, so an existing header differing only in case keeps its
        // value.
        if (getValue(key) == null) {
            set(key, value);
        }
    }

    public void setInt(String key, int val)
    {
        set(key, Integer.toString(val));
    }

    public void addInt(String key, int val)
    {
        // Unlike setInt this always adds a new entry, even if the key exists.
        append(key, Integer.toString(val));
    }

    public void copyInto(HttpHeaders dst)
    {
        int count = size();
        for (int i = 0; i < count; i++) {
            // Appends rather than replaces, so keys already in dst end up duplicated.
            dst.append(keyAt(i), valueAt(i));
        }
    }
}
