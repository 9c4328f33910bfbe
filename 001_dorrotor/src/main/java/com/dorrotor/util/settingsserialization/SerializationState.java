package com.dorrotor.util.settingsserialization;

/**
 * Flag shared by the serialization and tool classes; its default keeps the normal path.
 */
public class SerializationState {
   /**
    * Both fields are zero by default, and stay so unless set elsewhere.
    */
   public static int mode;
   public static int counter;
}
