/*
 * Converts between java.util.Date and a Long tick count for the binary format; the soap format
 * yields null in both directions, and any other format name raises RemoteException. serialize adds
 * an hour when the date is in daylight time, shifts the epoch milliseconds by the zone's raw
 * offset plus a fixed constant, then scales to ticks and adds a tick offset. deserialize subtracts
 * the same terms in reverse order, then takes the hour back off when the decoded date is in
 * daylight time.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.serialization.Serializer;

import java.util.Date;
import java.util.TimeZone;

public class DateTime implements Serializer
{
  private long ticks = 0L;
  public static final long MILLISECONDS_SINCE_JAN_01_YEAR_01_MINUS_UNIX_TIME = 621355680000000000L;
  public static final long MILLISECS_GMT_TO_PST = 28800000L;
  public static final long DST_TYPICAL = 3600000L;
  
  public DateTime(long paramLong)
  {
  }
  
  public Date getJavaDate()
  {
    return null;
  }
  
  public java.lang.Object serialize(java.lang.Object paramObject, String paramString)
    throws RemoteException
  {
    boolean bool = Object.initGuard;
    // The comparison ignores case, so SOAP or Binary match too; a null format throws
    // NullPointerException here, outside the try, so it is not wrapped in RemoteException.
    int i = paramString.compareToIgnoreCase("soap");
    if (!bool) {
      if (i == 0) {
        return null;
      }
      i = paramString.compareToIgnoreCase("binary");
    }
    if (i != 0) {
      throw new RemoteException("Unsupported format : " + paramString);
    }
    try
    {
      // A paramObject that is null or not a Date fails inside this try and is reported as
      // RemoteException by the catch below.
      Date localDate = (Date)paramObject;
      long l = localDate.getTime();
      TimeZone localTimeZone = TimeZone.getDefault();
      if (!bool) {
        if ((localTimeZone.useDaylightTime()) && (localTimeZone.inDaylightTime(localDate))) {
          // DST_TYPICAL is 3,600,000 ms, one hour.
          l += DST_TYPICAL;
        }
      }
      // Example: getTime() of 0 in a zone with raw offset 0 and no daylight time gives 10000 * (0
      // + 0 + 28800000) + 621355680000000000 = 621355968000000000.
      if (!bool) {
        // milliseconds shifted to Pacific time, converted to 100 ns ticks since year 1
        l = 10000L * (l + localTimeZone.getRawOffset() + MILLISECS_GMT_TO_PST) + MILLISECONDS_SINCE_JAN_01_YEAR_01_MINUS_UNIX_TIME;
      }
      // With the guard set, both adjustments are skipped and the raw getTime value is returned.
      return new Long(l);
    }
    catch (java.lang.Exception localException)
    {
      throw new RemoteException("Error serializing TimeSpan value, exception = " + localException);
    }
  }
  
  public java.lang.Object deserialize(java.lang.Object paramObject, String paramString)
    throws RemoteException
  {
    boolean bool = Object.initGuard;
    try
    {
      int i = paramString.compareToIgnoreCase("soap");
      if (!bool) {
        if (i == 0) {
          return null;
        }
        i = paramString.compareToIgnoreCase("binary");
      }
      if (i != 0) {
        throw new RemoteException("Unsupported format : " + paramString);
      }
      // A paramObject that is null or not a Long fails here and is reported through the catch
      // below.
      Long localLong = (Long)paramObject;
      TimeZone localTimeZone = TimeZone.getDefault();
      // Reverses serialize: 621355968000000000 gives 288000000000 / 10000 = 28800000, minus
      // 28800000, minus a raw offset of 0, which is 0; integer division drops any ticks below one
      // millisecond.
      long l = (localLong.longValue() - MILLISECONDS_SINCE_JAN_01_YEAR_01_MINUS_UNIX_TIME) / 10000L - MILLISECS_GMT_TO_PST - localTimeZone.getRawOffset();
      Date localDate = new Date(l);
      boolean bool1 = localTimeZone.useDaylightTime();
      if (!bool) {
        if (!bool1) {
          return localDate;
        }
      }
      if (!bool) {
        bool1 = localTimeZone.inDaylightTime(localDate);
      }
      // Removes the hour that serialize added for dates in daylight time.
      if (bool1)
      {
        return new Date(localDate.getTime() - DST_TYPICAL);
      }
      return localDate;
    }
    catch (java.lang.Exception localException)
    {
      throw new RemoteException("Error parsing duration value; " + paramObject + ", exception = " + localException);
    }
  }
}
