/*
 * Holds the byte sequences and field names that ChannelHeaders writes and checks when framing TCP
 * headers.
 */
package com.dorrotor.janet.channels;

public class ProtocolConstants
{
	/**
	 * The two magics differ only at their seventh byte; the readers compare all ten bytes.
	 */
	public static final byte RESPONSE_MAGIC[] = { 0x2E, 0x4E, 0x45, 0x54, 0x01, 0x00, 0x02, 0x00, 0x00, 0x00 };
	public static final byte REQUEST_MAGIC[] = { 0x2E, 0x4E, 0x45, 0x54, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00 };
	public static final byte RESPONSE_FRAME_TAG[] = { 2 * 3, 0, 1, 1 }; //6
	public static final byte REQUEST_FRAME_TAG[] = { 2 * 2, 0, 1, 1 }; //4
	/**
	 * A named field starts with this tag, and the readers consume it with a three-byte read.
	 */
	public static final byte SECURE_FIELD_TAG[] = { 1, 0, 1 }; //1
	public static final byte END_OF_HEADER[] = { 0, 0 };
	public static final String PUBLIC_KEY_KEY = "sc_PublicKey";
	public static final String TRANSACTION_ID_KEY = "sc_TransactionID";
	public static final String TRANSACTION_TYPE_KEY = "sc_TransactionType";
	public static final String SHARED_KEY_KEY = "sc_SharedKey";
	public static final String SHARED_IV_KEY = "sc_SharedIV";
}
