/*
 * Swing file-chooser filter that accepts files whose lowercased name ends with one of the
 * configured extensions, and that lists every directory so the user can navigate. The constructor
 * stores lowercased copies of the extensions. When no description is given, it builds one from the
 * first extension.
 */
package com.dorrotor.janet.genjava;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ExtensionFileFilter
  extends FileFilter
{
  String[] extensions;
  String description;
  
  public ExtensionFileFilter(String[] extensions, String description)
  {
    boolean disabled = GenJavaApp.disabled;
    this.extensions = new String[extensions.length];
    for (int i = 0; i < extensions.length; i++)
    {
      this.extensions[i] = extensions[i].toLowerCase();
      if (disabled) {
        return;
      }
    }
    String text = description;
    if (!disabled) {
      // A null description needs at least one extension, since extensions[0] is read here; an
      // empty array would throw.
      text = description == null ? new StringBuffer().append(extensions[0]).append(decodeString("")).toString() : description;
    }
    this.description = text;
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  public boolean accept(File f)
  {
    if ((GenJavaApp.disabled) || (!f.isDirectory()))
    {
      // Both sides are lowercase, so an extension of ".java" matches "Main.JAVA". The test is a
      // plain suffix check, so "txt" given without a dot also matches "notxt".
      String filename = f.getName().toLowerCase();
      for (int i = this.extensions.length - 1; i >= 0; i--)
      {
        boolean matches = filename.endsWith(this.extensions[i]);
        if (GenJavaApp.disabled) {
          return matches;
        }
        if (matches)
        {
          return true;
        }
        if (GenJavaApp.disabled) {
          break;
        }
      }
      return false;
    }
    return true;
  }
  
  // XORs each character with a five-value repeating key
  private static String decodeString(String strTable)
  {
    char[] signBytes = strTable.toCharArray();
    int j = signBytes.length;
    for (int i = 0; i < j; i++) {
      int k;
      switch (i % 5)
      {
      case 0: 
        k = 47;
        break;
      case 1: 
        k = 32;
        break;
      case 2: 
        k = 71;
        break;
      case 3: 
        k = 35;
        break;
      default: 
        k = 111;
      }
      signBytes[i] = ((char)(signBytes[i] ^ k));
    }
    return new String(signBytes);
  }
}
