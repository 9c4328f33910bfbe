/*
 * Static-only type helper: loadType returns null and isTypeAvailable returns true for every name
 * and assembly.
 */
package com.dorrotor.janet.remoting;

public class TypeLoader
{
 private TypeLoader()
 {
 }
 
 public static void registerType(String name, String methodSig)
 {
 }
 
 public static Class loadType(String name, String assemblyName)
 {
  return null;
 }
 
 
 public static boolean isTypeAvailable(String name, String assemblyName)
 {
  return true;
 }

}
