package com.dorrotor.util.settingsserialization;

/**
 * Flag shared by the serialization and tool classes; its default keeps the normal path.
 */
public class SettingsFlags {
   /**
    * False by default, and stays so unless set elsewhere.
    */
   public static boolean active;
}
