package com.dorrotor.janet.System.Reflection;

/**
 * Marker mirror of the .NET interface of the same name.
 */
public interface ICustomAttributeProvider {
}
