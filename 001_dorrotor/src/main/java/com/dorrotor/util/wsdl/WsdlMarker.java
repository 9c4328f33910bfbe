/*
 * Declares an empty class with only a no-argument constructor and no state.
 */
package com.dorrotor.util.wsdl;

public class WsdlMarker
{
	public WsdlMarker()
	{
	}
}
