/*
 * Plain holder of display flags plus a font name and a color-scheme name, with no behavior.
 */
package com.dorrotor.janet.genjava;

/**
 * Holds display flags.
 *
 */
class DisplayOptions
{

  public boolean showHeaders;

  public boolean showComments;

  public boolean showTypes;

  public boolean showErrors;

  public String fontName;

  public String colorScheme;

}
