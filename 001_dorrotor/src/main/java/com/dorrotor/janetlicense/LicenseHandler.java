/*
 * Contract for an object that can be run and that hands out a ReflectiveInvoker.
 */
package com.dorrotor.janetlicense;

public interface LicenseHandler
{
	public void run();
	public ReflectiveInvoker getInvoker();
}
