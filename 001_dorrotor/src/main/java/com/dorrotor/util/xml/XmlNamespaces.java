package com.dorrotor.util.xml;

/**
 * Defines commonly used XML namespaces.
 */
public class XmlNamespaces
{
	/**
	 * Commonly used prefix to the XML schema instance namespace for 2001.
	 */
	public static final String xsiPrefix = "xsi";

	/**
	 * Commonly used prefix to the XML schema namespace for 2001.
	 */
	public static final String xsdPrefix = "xsd";

	/**
	 * The XML schema instance namespace for 1999.
	 */
	public static final String xsiNamespace1999 = "http://www.w3.org/1999/XMLSchema-instance";

	/**
	 * The XML schema instance namespace for 2001.
	 */
	public static final String xsiNamespace2001 = "http://www.w3.org/2001/XMLSchema-instance";

	/**
	 * The XML schema namespace for 1999.
	 */
	public static final String xsdNamespace1999 = "http://www.w3.org/1999/XMLSchema";

	/**
	 * The XML schema namespace for 2001.
	 */
	public static final String xsdNamespace2001 = "http://www.w3.org/2001/XMLSchema";

	/**
	 * The name of the namespace prefix used to declare namespaces.
	 */
	public static final String xmlnsPrefix = "xmlns";

	/**
	 * An empty namespace used when no namespaces are specified.
	 */
	public static final String emptyNamespace = "";

	/**
	 * A convenience value used to refer to an anyType.
	 */
	public static final String anyTypeName = XmlNamespaces.xsdPrefix + ":ur-type";
}
