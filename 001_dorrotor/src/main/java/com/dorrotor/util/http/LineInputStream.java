/*
 * Wraps a byte stream with line reading and bulk transfer helpers for HTTP-style data. readLine
 * turns each byte into one char and ends a line at LF, CRLF or a lone CR. readFully and copyTo
 * loop over read until the requested count or the end of the stream, so a subclass that overrides
 * read sees every byte.
 */
package com.dorrotor.util.http;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

public class LineInputStream extends FilterInputStream {
    public LineInputStream(InputStream in) {
        super(in);
    }

    public String readLine() throws IOException {
        return readLine(Integer.MAX_VALUE);
    }

    /**
     * Reads at most max bytes. A line cut off by the limit comes back without its terminator, and
     * a max of zero or less returns an empty string rather than null.
     */
    public String readLine(int max) throws IOException {
        StringBuffer sb = new StringBuffer();
        for (;;) {
            if (max-- <= 0) {
                break;
            }

            int c = read();

            if (c == '\r') {
                c = read();

                if (c == '\n') {
                    break;
                }

                // a lone CR ends the line; the character after it is kept for the next read
                if (c >= 0) {
                    // The wrapper is made on first need and replaces in, so later reads, including
                    // the one at the top of this loop, get the pushed-back byte first.
                    if (!(in instanceof PushbackInputStream)) {
                        in = new PushbackInputStream(in);
                    }

                    ((PushbackInputStream)in).unread(c);
                }

                break;
            }

            if (c == '\n') {
                break;
            }

            if (c < 0) {
                // end of stream with nothing read yet
                if (sb.length() == 0) {
                    return null;
                }

                break;
            }

            // Multibyte text is not decoded here.
            sb.append((char)c);
        }

        return sb.toString();
    }

    public int readFully(byte[] b) throws IOException {
        return readFully(b, 0, b.length);
    }

    /**
     * Returns fewer than len only when the stream ends first. For example, len 10 with reads of 6
     * then 4 returns 10.
     */
    public int readFully(byte[] b, int off, int len) throws IOException {
        int totalRead = 0;

        for (;;) {
            if (len <= 0) {
                break;
            }

            int numRead = read(b, off, len);

            if (numRead < 0) {
                break;
            }

            totalRead += numRead;
            off += numRead;
            len -= numRead;
        }

        return totalRead;
    }

    public int copyTo(OutputStream out) throws IOException {
        return copyTo(out, -1, null);
    }

    public int copyTo(OutputStream out, int len) throws IOException {
        return copyTo(out, len, null);
    }

    static public int BUFFER_SIZE = 4096;

    /**
     * A negative len means copy until the end of the stream. With no caller buffer, one of
     * min(BUFFER_SIZE, len) bytes is made, so len 10000 is copied in chunks of at most 4096, 4096
     * and 1808.
     */
    public int copyTo(OutputStream out, int len, byte[] b) throws IOException {
        if (len < 0) {
            len = Integer.MAX_VALUE;
        }

        if (b == null) {
            b = new byte[Math.min(BUFFER_SIZE, len)];
        }

        int totalRead = 0;

        for (;;) {
            if (len <= 0) {
                break;
            }

            int numRead = read(b, 0, Math.min(b.length, len));

            if (numRead < 0) {
                break;
            }

            out.write(b, 0, numRead);
            // Each chunk is flushed, so the receiver gets the data as soon as it is read.
            out.flush();

            totalRead += numRead;
            len -= numRead;
        }

        return totalRead;
    }
}
