package com.dorrotor.janet.formatters.binary;

/**
 * Fixed bytes of the .NET binary format (MS-NRBF) that start a remoting message: the
 * serialization header record (record type 0, root id 0, header id 0, major version 1, minor
 * version 0) followed by the record type of the message record that comes next.
 */
public class BinaryConstants {
    /** Header followed by a BinaryMethodCall record (0x15). */
    public static final byte[] HEADER = {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0x15};
    /** Header followed by a BinaryMethodReturn record (0x16). */
    public static final byte[] RESPONSE_HEADER = {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0x16};
}
