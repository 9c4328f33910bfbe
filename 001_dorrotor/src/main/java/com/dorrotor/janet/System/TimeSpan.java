/*
 * Stores a duration as a count of milliseconds in ticks and converts it to and from two wire
 * forms: a SOAP duration string built from days, hours, minutes and seconds, and a binary Long
 * that is the count times 10000. Parsing of the SOAP form is handed to TimeSpanDeserializer, which
 * reads the string left to right.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.RemoteException;

public class TimeSpan implements com.dorrotor.janet.serialization.Serializer
{
  public long ticks;

  /**
   * These are millisecond constants; msPerDay is 86400000, which still fits in an int.
   */
  static int msPerSecond = 1000;
  static int msPerMinute = 60 * msPerSecond;
  static int msPerHour   = 60 * msPerMinute;
  static int msPerDay    = 24 * msPerHour;
  static int ticksPerMillisecond = 10000;

  public TimeSpan(long ticks) { this.ticks = ticks; }

  /**
   * Each factory scales its argument to milliseconds, so fromMinutes(2) stores 120000.
   */
  public static TimeSpan fromSeconds(long ticks) { return new TimeSpan(ticks * msPerSecond); }
  public static TimeSpan fromMinutes(long ticks) { return new TimeSpan(ticks * msPerMinute); }
  public static TimeSpan fromDays   (long ticks) { return new TimeSpan(ticks * msPerDay); }

  public java.lang.Object serialize(java.lang.Object o, java.lang.String format)
                throws RemoteException {
    if (format.compareToIgnoreCase("soap") == 0) {
	    try {
	      TimeSpan timeSpan= new TimeSpan(((TimeSpan)o).ticks);
	      // This subtracts from a copy's field, so the passed object keeps its full value
	      // after a SOAP serialize.
	      long days = timeSpan.ticks/msPerDay;
	      // For example, 90061000 ms gives 1 day, then 1 hour, 1 minute and 1 second, so the
	      // result is "P0Y0M1DT1H1M1S"; any sub-second remainder is dropped.
	      timeSpan.ticks -= days*msPerDay;
	      long hours = timeSpan.ticks/msPerHour;
	      timeSpan.ticks -= hours*msPerHour;
	      long mins = timeSpan.ticks/msPerMinute;
	      timeSpan.ticks -= mins*msPerMinute;
	      long secs = timeSpan.ticks/msPerSecond;
	      return "P0Y0M"+days+"DT"+hours+"H"+mins+"M"+secs+"S";
	    }
	    catch (java.lang.Exception e) {
	     throw new RemoteException("Error serializing TimeSpan value, exception = "+e);
	    }
    } else if (format.compareToIgnoreCase("binary") != 0){
      throw new RemoteException("Unsupported format : "+ format);
    }
    try {
      TimeSpan timeSpan = (TimeSpan)o;
      // In binary form, 1500 ms becomes 15000000.
      return new java.lang.Long(timeSpan.ticks*(long)ticksPerMillisecond);
    }
    catch (java.lang.Exception e) {
      throw new RemoteException("Error serializing TimeSpan value, exception = "+e);
    }
  }

  public java.lang.Object deserialize(java.lang.Object o, java.lang.String format)
                throws RemoteException {
    try {
      if (format.compareToIgnoreCase("soap") == 0) {
        TimeSpanDeserializer d = new TimeSpanDeserializer((java.lang.String)o);
        d.expectValue('P');
        // Years and months are read but not used.
        d.getValue('Y');
        d.getValue('M');
        double days = d.getValue('D');
        d.expectValue('T');
        double hours = d.getValue('H');
        // This second 'M' reads minutes because the cursor is already past 'T'.
        double mins = d.getValue('M');
        double secs = d.getValue('S');
        double span = (days*msPerDay) + (hours*msPerHour) + (mins*msPerMinute) + (secs*msPerSecond);
        // Converting to long truncates any fractional millisecond.
        long millisecs = (new java.lang.Double(span)).longValue();
        return new TimeSpan(millisecs);
      } else if (format.compareToIgnoreCase("binary") != 0) {
        throw new RemoteException("Unsupported format : "+ format);
      }
      java.lang.Long value = (java.lang.Long)o;
	    // Integer division truncates toward zero, so 15009999 becomes 1500.
	    return new TimeSpan(value.longValue()/(long)ticksPerMillisecond);
    }
    catch (java.lang.Exception e) {
      // Parse errors from the cursor, including a missing marker, land here and are rethrown as
      // RemoteException.
      throw new RemoteException("Error parsing duration value; "+o+", exception = "+e);
    }
  }
}
