package com.dorrotor.janet.genjava;

/**
 * Simple structure to hold text.
 *
 */
class NameHolder
{
  public String text;
}
