/*
 * Serves an HttpRequest's response body and reports to that request once when reading is over.
 * Reaching the end of the stream or a read failure calls owner.release(false), and close calls
 * release(true). After either, reads return -1.
 */
package com.dorrotor.util.http;

import java.io.IOException;
import java.io.InputStream;

class ResponseInputStream extends LineInputStream {
    public ResponseInputStream(HttpRequest owner, InputStream in) {
        super(in);

        this.owner = owner;
    }

    public int read() throws IOException {
        if (closed) {
            return -1;
        }

        int c;

        try {
            c = in.read();
        }
        catch (IOException e) {
            release(false);
            throw e;
        }

        if (c < 0) {
            release(false);
        }

        return c;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (closed) {
            return -1;
        }

        int numRead;

        try {
            numRead = in.read(b, off, len);
        }
        catch (IOException e) {
            release(false);
            throw e;
        }

        if (numRead < 0) {
            release(false);
        }

        return numRead;
    }

    /**
     * The closed flag turns later calls into no-ops, so the owner is never released twice.
     */
    private void release(boolean ok) {
        if (closed) {
            return;
        }

        closed = true;
        owner.release(ok);
    }

    public void close() {
        release(true);
    }

    HttpRequest owner;
    boolean closed;
}
