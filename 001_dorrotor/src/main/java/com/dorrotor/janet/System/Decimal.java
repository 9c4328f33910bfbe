/*
 * Serializes a BigDecimal as the bytes of its string form and parses such bytes back into a
 * BigDecimal. Neither method reads the format argument. Any failure, such as a wrong argument type
 * or unparsable text, is reported as RemoteException.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.serialization.Serializer;

import java.math.BigDecimal;

public class Decimal implements Serializer
{
  public java.lang.Object serialize(java.lang.Object paramObject, String paramString)
    throws RemoteException
  {
    try
    {
      BigDecimal localBigDecimal = (BigDecimal)paramObject;
      // getBytes uses the platform default charset; for 12.50 the result is the five bytes of the
      // text 12.50.
      return localBigDecimal.toString().getBytes();
    }
    catch (java.lang.Exception localException)
    {
      throw new RemoteException("Error serializing BigDecimal value: " + paramObject + ", exception = " + localException);
    }
  }
  
  public java.lang.Object deserialize(java.lang.Object paramObject, String paramString)
    throws RemoteException
  {
    try
    {
      StringBuffer localStringBuffer = new StringBuffer();
      byte[] arrayOfByte = (byte[])paramObject;
      boolean bool = Object.initGuard;
      int i = 0;
      // with the guard set, the first byte is taken before the length check
      if (bool) {
        localStringBuffer.append((char)arrayOfByte[i]);
        i++;
      }
      while (i < arrayOfByte.length)
      {
        // Each byte is widened to one char, which rebuilds the digits, sign, point and exponent
        // characters when each was encoded as a single byte.
        localStringBuffer.append((char)arrayOfByte[i]);
        i++;
      }
      // An empty array gives an empty string, which the BigDecimal constructor rejects with
      // NumberFormatException; the catch below wraps it.
      return new BigDecimal(localStringBuffer.toString());
    }
    catch (java.lang.Exception localException)
    {
      throw new RemoteException("Error deserializing System.Decimal value: " + paramObject + ", exception = " + localException);
    }
  }
}
