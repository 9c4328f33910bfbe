package com.dorrotor.util.http;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
* An InputStream with support for reading CRLF-terminated
* lines from an underlying InputStream, and for reading or
* copying blocks of data.
* @see InputStream
*/
public class HttpInputStream extends FilterInputStream {
  public static int DEFAULT_BUFFER_SIZE = 4096;

  public HttpInputStream (InputStream in) {
    super (in);
  }

  public String readLine()
      throws IOException {
    return readLine (Integer.MAX_VALUE);
  }

  /**
  * Reads a line of text from the underlying InputStream.
  * The line ends at CRLF, LF or a lone CR; the terminator is not
  * included in the characters returned in the String.  If the end of
  * the stream is reached before a terminator has been encountered, the
  * text read is returned; if there is no text available when the end of
  * the stream is encountered, then this method returns <tt>null</tt>.
  * @param maxSize the maximum length of the line.  If a line is longer
  * than this, the first maxSize characters are returned as a String,
  * and the remaining characters are returned by subsequent calls to
  * readLine().
  */
  public String readLine (int maxSize)
      throws IOException {
    StringBuffer buf = new StringBuffer();
    int ch2;
    for (;;) {
      // The budget is checked before each read, so a line of exactly maxSize characters stops
      // without consuming its terminator; the next call then returns an empty string.
      if (maxSize-- <= 0) {
        break;
      }
      ch2 = read();
      if (ch2 == '\r') {
        ch2 = read();
        if (ch2 == '\n') {
          break;
        }
        // A byte after a lone CR must go back for the next read, so the stream is wrapped once in
        // a PushbackInputStream and the field is replaced; later reads go through the wrapper.
        if (!(in instanceof PushbackInputStream)) {
          in = new PushbackInputStream (in);
        }
        ((PushbackInputStream)in).unread (ch2);
        break;
      }
      if (ch2 == '\n') {
        break;
      }
      // End of stream after some text returns that text; null means end of stream with nothing
      // read.
      if (ch2 < 0) {
        if (buf.length() == 0) {
          return null;
        }
        break;
      }
      // Each byte becomes one char with no charset decoding, so only single-byte text reads
      // correctly.
      buf.append ((char)ch2);
    }
    return buf.toString();
  }

  public int readFully (byte buf[])
      throws IOException {
    return readFully (buf, 0, buf.length);
  }

  /**
  * Reads as much data as possible from the underlying InputStream into
  * the provided buffer, until either the buffer is full or the end of
  * the stream has been encountered.
  * @return the amount of data actually read, which may be less than
  * <tt>len</tt> if the end of the stream was encountered.
  */
  public int readFully (byte buf[], int off, int len)
    throws IOException {
    int total = 0;
    boolean done = false;
    while (!done) {
      // len of zero or less returns 0 at once without reading.
      if (len <= 0) {
        done = true;
        continue;
      }
      // A read returning 0 does not end the loop; only -1 (end of stream) or a full buffer does.
      int cnt = read (buf, off, len);
      if (cnt < 0) {
        done = true;
      }
      else {
        total += cnt;
        off += cnt;
        len -= cnt;
      }
    }
    return total;
  }

  /**
  * Copies all data from this stream to the specified destination OutputStream.
  */
  public int copyTo (OutputStream dest)
      throws IOException {
    return copyTo (dest, -1, null);
  }

  /**
  * Copies the specified number of bytes from this stream (or until the end
  * of the stream is reached) to the specified destination OutputStream.
  */
  public int copyTo (OutputStream dest, int inputLength)
      throws IOException {
    return copyTo (dest, inputLength, null);
  }

  public int copyTo (OutputStream dest, int inputLength, byte buffer[])
      throws IOException {
    // A negative length means copy until end of stream.
    if (inputLength < 0) {
      inputLength = Integer.MAX_VALUE;
    }
    if (buffer == null) {
      // The buffer is never larger than the number of bytes wanted, e.g. inputLength 100 gives a
      // 100-byte buffer instead of 4096.
      buffer = new byte [Math.min (DEFAULT_BUFFER_SIZE, inputLength)];
    }

    int total = 0;
    boolean done = false;
    while (!done) {
      if (inputLength <= 0) {
        done = true;
        continue;
      }
      int cnt = read (buffer, 0, Math.min (buffer.length, inputLength));
      if (cnt < 0) {
        done = true;
      }
      else {
        dest.write (buffer, 0, cnt);
        // Flushing after every block lets the destination see data as it arrives, at the cost of a
        // flush per read.
        dest.flush();
        total += cnt;
        inputLength -= cnt;
      }
    }
    return total;
  }
}
