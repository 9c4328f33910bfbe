/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.dorrotor.janet.channels;

public class ChannelMarker
{
}
