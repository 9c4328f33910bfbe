package com.dorrotor.janet.genjava;

/**
 * Simple structure to hold text.
 *
 */
class TextHolder
{
  public String text;
}
