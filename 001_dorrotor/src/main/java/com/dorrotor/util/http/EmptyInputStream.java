package com.dorrotor.util.http;

import java.io.InputStream;

/**
* A bogus InputStream for use when no data is expected in the response.
*/
class EmptyInputStream extends InputStream {
  /**
  * @return Always -1 (i.e. EOF).
  */
  public int read() {
    return -1;
  }

  /**
  * @return Always -1 (i.e. EOF).
  */
  public int readChars (char buf[], int off, int len) {
    return -1;
  }
}
