/*
 * Declares one group of public static final String constants whose names refer to XML constructs,
 * for other code to read by class name.
 */
package com.dorrotor.util.xml;

public class XmlConstants
{
	/**
	 * Each field here is a compile-time constant, so classes that read it copy its value when
	 * compiled and must be recompiled after any change.
	 */
	public static final String ATTR_NAME = "";

	public static final String ATTR_VALUE = "";

	public static final String ELEMENT_START = "";

	public static final String ELEMENT_END = "";

	public static final String NAMESPACE = "";

	public static final String PREFIX = "";

	public static final String DECLARATION = "";

	public static final String COMMENT = "";

	public static final String CDATA = "";
}
