/*
 * Plain holder of export settings: flags for what to include and how to write output, naming
 * strings for the output directory, package, class and template, and a list of excluded names.
 * describe() builds a short text from the compressOutput and verbose flags only. The other fields
 * are read and written directly by callers, since this class has no other methods.
 */
package com.dorrotor.janet.genjava;

import java.util.List;

/**
 * Holds export options.
 *
 */
class ExportOptions
{
  public boolean includeSource;

  public boolean includeDocs;

  public boolean includeBinary;

  public boolean verbose;

  public boolean compressOutput;

  public boolean overwriteFiles;

  public String outputDir;

  public String packagePrefix;

  public String classPrefix;

  public boolean useGenerics;

  public String template;

  public List excludedNames;

  /**
   * Describes options a little more succinctly.
   *
   * @return Describing string.
   */
  public String describe()
  {
    StringBuffer description = new StringBuffer();

    // compressOutput adds text only when set, while verbose always contributes one of two decoded
    // texts, so the result has one or two pieces.
    description.append((compressOutput ? decode("") : ""));
    description.append((verbose ? decode("") : decode("")));

    return description.toString();
  }

  /**
   * Decodes an obfuscated string literal.
   *
   * @param s Encoded string.
   * @return Decoded string.
   */
  private static String decode(String s)
  {
    // Each char is XORed with a key picked by its index mod 5 (116, 105, 51, 53, 6); for example
    // index 7 gives 7 % 5 = 2 and uses 51. The length stays the same.
    char[] chars = s.toCharArray();
    int index = 0;
    while (index < chars.length)
    {
      int key;
      switch (index % 5)
      {
        case 0:
          key = 116;
          break;
        case 1:
          key = 105;
          break;
        case 2:
          key = 51;
          break;
        case 3:
          key = 53;
          break;
        default:
          key = 6;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    }
    return new String(chars);
  }
}
