package com.dorrotor.util.xml;

/**
 * Exception thrown from the XML parsing and writing code when a problem is
 * encountered. The exception contains the line number and source of the exception.
 */
public class XmlException extends Exception
{
	private int lineNumber;
	private String source;

	/**
	 * Static and mutable, so one value is shared by every XmlWriter in the process; XmlWriter
	 * reads it on each call.
	 */
	public static boolean toggleState = false;

	/**
	 * Constructor for the exception class.
	 *
	 * @param message The associated error message
	 * @param lineNumber The line number reported by the XML parser.
	 * @param source The source reported by the XML parser.
	 */
	public XmlException(String message, int lineNumber, String source)
	{
		super(message);

		this.source = source;
		// Both values are stored as given; a null source is kept and returned by getSource.
		this.lineNumber = lineNumber;
	}

	/**
	 * Returns the line number reported by the XML parser.
	 *
	 * @return The line number of the XML document that the parser was processing
	 *         when the exception was thrown.
	 */
	public int getLineNumber()
	{
		return this.lineNumber;
	}

	/**
	 * Returns the source reported by the XML parser.
	 *
	 * @return The source value of the document that the parser was processing
	 *         when the exception was thrown.
	 */
	public String getSource()
	{
		return this.source;
	}
}
