/*
 * Builds an RSA public key from text by finding marker strings around a Base64 modulus and a
 * Base64 exponent. It decodes each with Base64Codec and turns the bytes into BigInteger values,
 * which the RSAPublicKey getters return. getEncoded and getFormat return null, and getAlgorithm
 * returns a string produced by xorDecode.
 */
package com.dorrotor.janet.channels.secureremoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.Base64Codec;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

public class EncodedRsaPublicKey
	implements RSAPublicKey
{
	private BigInteger modulus;
	private BigInteger publicExponent;
	public EncodedRsaPublicKey(String key)
		throws RemoteException
	{
		boolean flag = DecryptInputStream.enabled;
		modulus = null;
		publicExponent = null;
		String modulusString = null;
		String publicExponentString = null;
		int modulusStart = key.indexOf(xorDecode(""));
		int modulusEnd = key.indexOf(xorDecode(""), modulusStart);
		// The exponent marker is searched from the start of the whole string, and each end marker
		// from the start index of its own section.
		int exponentStart = key.indexOf(xorDecode(""));
		int exponentEnd = key.indexOf(xorDecode(""), exponentStart);
		boolean found = modulusStart >= 0;
		if(!flag)
			found = found && modulusEnd >= 0 && exponentStart >= 0 && exponentEnd >= 0;
		if(found)
		{
			// The fixed offsets 9 and 10 skip the text at each start index, so only the Base64
			// content is decoded.
			modulusString = key.substring(modulusStart + 9, modulusEnd);
			publicExponentString = key.substring(exponentStart + 10, exponentEnd);
			byte modulus_bytes[] = Base64Codec.decode(modulusString);
			byte publicExponent_bytes[] = Base64Codec.decode(publicExponentString);
			// The modulus uses signum 1, so its bytes are read as an unsigned magnitude; the
			// exponent bytes are read as two's complement.
			modulus = new BigInteger(1, modulus_bytes);
			publicExponent = new BigInteger(publicExponent_bytes);
			return;
		}
		// Reached when a required marker is missing, so no partly built key is ever returned.
		throw new RemoteException(xorDecode(""));
	}

	public BigInteger getModulus()
	{
		return modulus;
	}

	public BigInteger getPublicExponent()
	{
		return publicExponent;
	}

	public String getAlgorithm()
	{
		return xorDecode("");
	}

	public byte[] getEncoded()
	{
		return null;
	}

	public String getFormat()
	{
		return null;
	}

	/**
	 * Character i is XORed with one of five keys chosen by i % 5; running the result through again
	 * restores the input.
	 */
	private static String xorDecode(String s) {
		char[] chars = s.toCharArray();
		final int length = chars.length;
		int i = 0;
		while (i < length) {
			int key;
			switch(i % 5) {
			case 0: key = 116; break;
			case 1: key = 45; break;
			case 2: key = 3; break;
			case 3: key = 31; break;
			default: key = 112; break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		}
		return new String(chars);
	}
}
