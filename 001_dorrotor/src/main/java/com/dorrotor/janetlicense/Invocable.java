/*
 * Declares one call that takes a boolean and two StringBuffers and returns a boolean.
 */
package com.dorrotor.janetlicense;

public interface Invocable
{
	public boolean invoke2( boolean integrity, StringBuffer param1, StringBuffer param2 );
}
