/*
 * Decodes a chunked HTTP response body by reading each hex size line into chunkRemaining and
 * passing that many bytes through before reading the next size line. A zero-size chunk ends the
 * body: trailer headers are parsed into the connection, which is then marked finished and released
 * for reuse.
 */
package com.dorrotor.util.http;

import java.io.IOException;

/**
* Reads data from a stream using the <i>Chunked</i> transfer coding.
*/
class ChunkedInputStream extends HttpInputStream {
  HttpConnection connection;
  boolean lastChunkSeen;
  int chunkRemaining;

  public ChunkedInputStream (HttpConnection connection) {
    super (connection.responseStream);
    this.connection = connection;
  }

  /**
  * Reads data from a Chunked-Encoding stream,
  * stripping out the chunking syntax.
  */
  public int read() throws IOException {
    if ((chunkRemaining <= 0) &&
        (!readChunkHeader())) {
      return -1;
    }
    chunkRemaining--;
    return in.read();
  }

  public int read (byte buf[], int offset, int length) throws IOException {
    int cnt, total = 0;
    // A new chunk header is read only once the current chunk is used up, so one call can span
    // several chunks until length is met or no bytes are available.
    while (chunkRemaining <= 0 ? readChunkHeader() : true) {
      cnt = super.read (buf, offset, Math.min (chunkRemaining, length));
      if (cnt < 0) {
        break;
      }
      total += cnt;
      offset += cnt;
      chunkRemaining -= cnt;
      if ( (length -= cnt) <= 0) {
        break;
      }
      if (available() == 0) {
        break;
      }
    }
    return (total == 0) ? -1 : total;
  }


  private boolean readChunkHeader() throws IOException {
    if (lastChunkSeen) {
      return false;
    }
    String line;
    // Blank lines are skipped, such as the CRLF that follows each chunk's data.
    do {
      line = ((HttpInputStream)in).readLine (HttpConnection.MAX_LINE_LENGTH);
    }
    while ( (line != null) && (line.length() == 0));
    try {
      // A size line of "1a" gives 26 bytes. A null line at end of stream fails here and is
      // reported as a malformed chunk.
      chunkRemaining = Integer.parseInt (line.trim(), 16);
    }
    catch (Exception e) {
      throw new IOException ("malformed chunk");
    }
    if (chunkRemaining == 0) {
      lastChunkSeen = true;
      connection.trailers = new HttpHeaders ( (HttpInputStream)in);
      connection.finished = true;
      connection.releaseConnection (true);
      return false;
    }
    else {
      return true;
    }
  }
}
