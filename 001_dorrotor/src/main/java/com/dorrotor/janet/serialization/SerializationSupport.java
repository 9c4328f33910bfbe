/*
 * Empty public class with no fields or methods.
 */
package com.dorrotor.janet.serialization;

public class SerializationSupport {
}
