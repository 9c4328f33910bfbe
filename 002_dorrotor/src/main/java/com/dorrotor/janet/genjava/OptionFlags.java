/*
 * Holds option flags and text fields. describe() builds a short text from verbose, compact and
 * enabled, and GenJavaApp.modeFlag chooses which of these flags count.
 */
package com.dorrotor.janet.genjava;

/**
 * Holds the active option flags.
 *
 */
class OptionFlags
{
  public boolean enabled;

  public boolean compact;

  public boolean verbose;

  public boolean excluded;

  public String separator;

  public String prefix;

  public String suffix;

  /**
   * Describes the options succinctly.
   *
   * @return Options.
   */
  public String describe()
  {
    StringBuffer options = new StringBuffer();
    options.append((verbose ? decode("") : ""));
    // With modeFlag false, compact takes precedence over enabled; with it true, enabled is ignored
    // and compact alone picks one of two texts.
    if (!GenJavaApp.modeFlag)
    {
      options.append((compact ? decode("") : (enabled ? decode("") : decode(""))));
    }
    else
    {
      options.append((compact ? decode("") : decode("")));
    }

    return options.toString();
  }

  /**
   * Decodes an obfuscated string literal.
   *
   * @param s Encoded string.
   * @return Decoded string.
   */
  private static String decode(String s)
  {
    // Same XOR scheme by index mod 5, but with keys 31, 39, 23, 19 and 84.
    char[] chars = s.toCharArray();
    int index = 0;
    while (index < chars.length)
    {
      int key;
      switch (index % 5)
      {
        case 0:
          key = 31;
          break;
        case 1:
          key = 39;
          break;
        case 2:
          key = 23;
          break;
        case 3:
          key = 19;
          break;
        default:
          key = 84;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    }
    return new String(chars);
  }
}
