package com.dorrotor.util.settingsserialization;

import com.dorrotor.util.xml.XmlException;

public class SettingsException extends XmlException {
   // Set when the exception was built with a line number and line text.
   private boolean positional;

   public boolean isPositional() {
      return this.positional;
   }

   public SettingsException(String message, int line, String lineText) {
      super(message, line, lineText);
      this.positional = true;
   }

   public SettingsException(String message) {
      // Non-positional errors carry line -1 and no line text, and isPositional stays false.
      super(message, -1, (String)null);
   }
}
