package com.dorrotor.util.soap;

import com.dorrotor.util.xml.XmlException;

/**
 * Thrown while reading SOAP content. Only the three-argument constructor sets positional, so
 * isPositional tells whether line and source are meaningful.
 */
public class SoapException
  extends XmlException {
  private boolean positional;

  /**
   * @param message String
   * @param line int
   * @param source String
   */
  public SoapException(String message, int line, String source) {
    super(message, line, source);
    this.positional = true;
  }

  /**
   * @param message String
   */
  public SoapException(String message) {
    // No position is known here: line is -1, source is null, and positional stays false.
    super(message, -1, null);
  }

  /**
   * isPositional
   *
   * @return boolean
   */
  public boolean isPositional() {
    return this.positional;
  }

}
