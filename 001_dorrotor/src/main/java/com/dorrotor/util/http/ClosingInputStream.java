package com.dorrotor.util.http;

import java.io.IOException;
import java.io.InputStream;

/**
* Facilitates automatic closing of HttpConnections.
* This default InputStream implementation automatically
* closes the connection when the entire stream has been
* read.  If the caller prefers not to read an entire
* response, then they can call close() to release the
* connection.
*/
class ClosingInputStream extends HttpInputStream {
  HttpConnection connection;
  boolean closed;

  public ClosingInputStream (HttpConnection connection, InputStream in) {
    super (in);
    this.connection = connection;
  }

  public int read() throws IOException {
    int ch;
    // After release, reads return end of stream without touching the underlying stream.
    if (closed) {
      return -1;
    }
    try {
      ch = in.read();
    } catch (IOException e) {
      // A failed read releases the connection as unusable before rethrowing, so it is not reused.
      release (false);
      throw e;
    }
    // End of stream releases as not usable; a body fully read was already released by the inner
    // stream, and release on a null socket does nothing.
    if (ch < 0) {
      release (false);
    }
    return ch;
  }


  public int read (byte buf[], int offset, int length) throws IOException {
    int cnt;
    if (closed) {
      return -1;
    }
    try {
      cnt = in.read (buf, offset, length);
    } catch (IOException e) {
      release (false);
      throw e;
    }
    if (cnt < 0) {
      release (false);
    }
    return cnt;
  }


  /**
  * Marks this stream closed and releases the connection,
  * doing nothing if it has already been closed.
  */
  private void release (boolean usable)
  {
    // Release is idempotent, so close() after end of stream or an error does not release twice.
    if (closed) {
      return;
    }

    closed = true;
    connection.releaseConnection (usable);
  }


  public void close()
  {
    // An explicit close offers the connection for reuse; unread data is left to the connection's
    // own handling.
    release (true);
  }
}
