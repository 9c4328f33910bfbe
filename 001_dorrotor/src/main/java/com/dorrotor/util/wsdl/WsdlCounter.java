/*
 * Holds one static int counter, starting at zero, that any code can read or change.
 */
package com.dorrotor.util.wsdl;

public class WsdlCounter
{
	static public int count;
	public WsdlCounter()
	{
	}
}
