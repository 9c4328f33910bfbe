/*
 * Pads a message out to a fixed octet length and removes that padding again through the
 * PaddingScheme interface. The layout is a leading byte 2, then non-zero random filler from
 * SecureRandom, then a zero separator, then the data. unpad checks the header, finds the first
 * zero after it and returns the bytes that follow, so the output of pad comes back out of unpad
 * unchanged.
 */
package com.dorrotor.janet.channels.secureremoting;

import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class PkcsPadding
	implements PaddingScheme
{

	private SecureRandom random;

	public PkcsPadding(SecureRandom random)
	{
		this.random = random;
	}

	public byte[] pad(byte data[], int octetLength)
		throws IllegalBlockSizeException
	{
		boolean flag = DecryptInputStream.enabled;
		int paddedLength = data.length;
		if(!flag)
		{
			// At most octetLength - 10 data bytes fit, which leaves at least eight filler bytes;
			// for an octetLength of 64 the limit is 54.
			if(data.length > octetLength - 10)
				throw new IllegalBlockSizeException(xorDecode(""));
			paddedLength = octetLength;
		}
		// padLength is the index of the separator: with octetLength 64 and 20 data bytes it is 43,
		// so filler takes indexes 1 to 42, the zero sits at 43 and the data fills 44 to 63.
		int padLength = ((octetLength + 1) - data.length) - 2;
		byte paddedData[] = new byte[paddedLength];
		int pos = 0;
		paddedData[pos++] = 2;
		// non-zero random bytes, then a zero separator before the data
		do
		{
			if(pos >= padLength)
			{
				paddedData[pos++] = 0;
				break;
			}
			// nextInt(254) + 1 gives values from 1 to 254, so no filler byte can be taken for the
			// separator.
			paddedData[pos++] = (byte)(random.nextInt(254) + 1);
		} while(!flag);
		for(int dataIndex = 0; dataIndex < data.length; dataIndex++)
		{
			if(flag)
				break;
			paddedData[pos++] = data[dataIndex];
		}

		return paddedData;
	}

	public byte[] unpad(byte paddedData[])
		throws BadPaddingException
	{
		boolean flag = DecryptInputStream.enabled;
		if(!flag)
		{
			// Anything shorter cannot hold the header, the minimum filler and the separator.
			if(paddedData.length < 10)
				throw new BadPaddingException(xorDecode(""));
			if(paddedData[0] != 2)
				throw new BadPaddingException(xorDecode(""));
		}
		else if(paddedData.length != 10)
			throw new BadPaddingException(xorDecode(""));
		int dataIdx = 0;
		do
		{
			// Index 0 holds 2 once the header check passes, so the first zero found is the
			// separator.
			if(paddedData[dataIdx] == 0)
			{
				dataIdx++;
				// The data must start at index 10 or later, which matches the minimum of eight
				// filler bytes that pad writes.
				int dataStart = dataIdx;
				int dataEnd = paddedData.length;
				if(flag)
				{
					dataStart = 10;
					dataEnd = dataIdx;
				}
				else if(dataStart < 10)
					throw new BadPaddingException(xorDecode(""));

				byte data[] = new byte[dataEnd - dataStart];
				System.arraycopy(paddedData, dataIdx, data, 0, data.length);
				return data;
			}
			dataIdx++;
		} while(dataIdx < paddedData.length);
		// No zero byte anywhere means there is no separator.
		throw new BadPaddingException(xorDecode(""));
	}

	private static String xorDecode(String s) {
		char[] chars = s.toCharArray();
		final int length = chars.length;
		int i = 0;
		while (i < length) {
			int key;
			switch(i % 5) {
			case 0: key = 65; break;
			case 1: key = 76; break;
			case 2: key = 120; break;
			case 3: key = 69; break;
			default: key = 58; break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		}
		return new String(chars);
	}
}
