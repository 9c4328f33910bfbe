package com.dorrotor.janet.formatters;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.formatters.binary.BinaryFormatter;
import com.dorrotor.janet.formatters.soap.SoapFormatter;

public class FormatterFactory
{
  public static final String SOAP_FORMAT      = "soap";
  public static final String BINARY_FORMAT    = "binary";

  public FormatterFactory()
  {
  }

  /**
   * Returns an instance of the formatter for the given format name.
   * If the specified format is not supported, this method will
   * throw an exception.
   * @param format The format to serialize or deserialize.
   * @throws RemoteException If the format is not supported.
   * @return Formatter
   */
  public static Formatter create(String format) throws RemoteException
  {
    // Case is ignored, so "SOAP" and "Soap" both select the SOAP formatter; a null format throws
    // NullPointerException, not RemoteException.
    if (format.compareToIgnoreCase(SOAP_FORMAT) == 0)
    {
      // Each call builds a new formatter instance.
      return new SoapFormatter();
    }
    else if (format.compareToIgnoreCase(BINARY_FORMAT) == 0)
    {
      return new BinaryFormatter();
    }
    else
    {
      throw new RemoteException("Unsupported format : " + format);
    }
  }

  /**
   * Every format is reported as enabled, whatever its name.
   */
  public static boolean isFormatEnabled(String format)
  {
    return true;
  }

  /**
   * Every format is reported as allowed, whatever its name.
   */
  public static boolean isFormatAllowed(String format)
  {
    return true;
  }

}
