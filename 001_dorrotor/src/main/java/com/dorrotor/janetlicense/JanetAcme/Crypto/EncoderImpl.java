package com.dorrotor.janetlicense.JanetAcme.Crypto;

/** This build holds no licence digest: it refuses. */
public class EncoderImpl implements Encoder {
	/**
	 * Always throws JanetLicenseException, whatever the text, null included.
	 */
	public void add(String text) {
		throw ByteUtil.refuse();
	}
}
