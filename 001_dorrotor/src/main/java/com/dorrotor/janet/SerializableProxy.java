/*
 * Declares a JanetProxy implementation that adds no fields or methods.
 */
package com.dorrotor.janet;

public class SerializableProxy implements JanetProxy{

}
