package com.dorrotor.janetlicense.JanetAcme.Crypto;

/** Digest of licence text. */
public interface Encoder {
	/**
	 * Feeds text into the digest. EncoderImpl refuses every call.
	 */
	void add(String text);
}
