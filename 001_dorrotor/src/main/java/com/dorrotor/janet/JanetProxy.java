package com.dorrotor.janet;

/**
 * Marker for generated proxies (RemoteProxy, SerializableProxy); it adds no behaviour.
 */
public interface JanetProxy {
}
