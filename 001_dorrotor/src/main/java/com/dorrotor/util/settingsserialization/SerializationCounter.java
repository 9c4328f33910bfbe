package com.dorrotor.util.settingsserialization;

/**
 * Flag shared by the serialization and tool classes; its default keeps the normal path.
 */
public class SerializationCounter {
   /**
    * Zero by default, and stays so unless set elsewhere.
    */
   public static int count;
}
