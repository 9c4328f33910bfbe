package com.dorrotor.util.http;

import java.io.IOException;

/**
* Returns data from an underlying InputStream until a given number
* of bytes has been read.  At that point, the HttpConnection is
* released.
*/
class LengthLimitedInputStream extends HttpInputStream {
  int remaining;
  HttpConnection connection;

  public LengthLimitedInputStream (HttpConnection connection, int length) {
    super (connection.socket.input);
    this.connection = connection;
    remaining = length;
  }

  public int read() throws IOException {
    int ch;
    // Once remaining reaches zero, no further byte is taken from the socket, so the next response
    // on a kept-alive connection stays unread.
    if ( (remaining <= 0) ||
         ( (ch = in.read()) < 0) ) {
      return -1;
    }

    // The connection is released as soon as the last body byte is returned, not when the caller
    // sees -1.
    if ( (--remaining) <= 0) {
      connection.finished = true;
      connection.releaseConnection (true);
    }

    return ch;
  }


  public int read (byte buf[], int offset, int length) throws IOException {
    int cnt;

    if (remaining <= 0) {
      return -1; /* End of stream reached, stream closed */
    }

    // Reads are capped at remaining so bytes past the body are never consumed.
    cnt = in.read (buf, offset, Math.min (length, remaining));

    if (cnt < 0) {
      /*
       Special case where stream ends early. Don't release connection
       since the connection is broken.
      */
      remaining = 0;
      return -1;
    }

    if ( (remaining -= cnt) <= 0) {
      connection.finished = true;
      connection.releaseConnection (true);
    }

    return cnt;
  }
}
