/*
 * Computes an MD4 digest over bytes fed in pieces, keeping the running hash in state, the message
 * length in bits in bitCount and a partial 64-byte block in buffer. Callers must run reset, then
 * update any number of times, then finish, which pads the message, hashes the last block and wipes
 * state, bitCount and buffer, so another reset is needed before reuse. transform does the
 * per-block compression using the step and round helpers, and bytesToInts and intsToBytes convert
 * between bytes and little-endian words. deriveKey and deriveKeyFromStrings run that whole
 * sequence and fold the 16-byte result into the 8-byte keyBytes.
 */
package com.dorrotor.janet.channels;

/**
 * MD4 message digest, used for the NTLM password hash and for key derivation.
 */
class Md4Digest
{
	
	/**
	 * Message length in bits as a 64-bit count split over two ints, low word first; finish writes
	 * it out as the trailing length bytes.
	 */
	int[] bitCount = new int[2];
	int[] state = new int[4];
	byte[] buffer = new byte[64];
	
	/**
	 * Eight-byte key that deriveKey reads and overwrites in place, and that deriveKeyFromStrings
	 * overwrites.
	 */
	byte[] keyBytes = new byte[8];
	
	/**
	 * Left-rotation amounts, one per step position within each round, cycling A, B, C, D across
	 * the sixteen steps.
	 */
	int round1ShiftA = 3;
	int round1ShiftB = 7;
	int round1ShiftC = 11;
	int round1ShiftD = 19;
	int round2ShiftA = 3;
	int round2ShiftB = 5;
	int round2ShiftC = 9;
	int round2ShiftD = 13;
	int round3ShiftA = 3;
	int round3ShiftB = 9;
	int round3ShiftC = 11;
	int round3ShiftD = 15;
	
	char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8','9', 'A', 'B', 'C', 'D', 'E', 'F'};

	/**
	 * Padding source for finish: a 0x80 byte set by reset followed by zeros, so the padded message
	 * starts with a single set bit after the data.
	 */
	byte[] padding = new byte[64];
	byte[] lengthBuffer = new byte[8];
	/**
	 * finish writes into and returns this same array, so a later finish overwrites a result the
	 * caller still holds.
	 */
	byte[] digest = new byte[16];

	
	
	/**
	 * Each pass shifts the word left a byte and ORs in the next lower byte, so bytes 01 02 03 04
	 * become 0x04030201; numBytes must be a multiple of four.
	 */
	void bytesToInts(final int[] dst, final byte[] src, final int numBytes) {
		// assemble little-endian ints from four bytes each
		for ( int i= 0, j= 0; j < numBytes; i++, j += 4 )
		{
			dst[i]= src[j+3] & 0xff;
		}
		for ( int i= 0, j= 0; j < numBytes; i++, j += 4 )
		{
			dst[i] <<= 8;
			dst[i] |= src[j+2] & 0xff;
		}
		for ( int i= 0, j= 0; j < numBytes; i++, j += 4 )
		{
			dst[i] <<= 8;
			dst[i] |= src[j+1] & 0xff;
		}
		for ( int i= 0, j= 0; j < numBytes; i++, j += 4 )
		{
			dst[i] <<= 8;
			dst[i] |=	src[j  ] & 0xff;
		}
	}

	void intsToBytes(final byte[] dst, final int[] src, final int numInts) {
		// write each int as four little-endian bytes; numInts counts the bytes written
		for ( int i= 0, j= 0; j < numInts; i++, j += 4 )
		{
			dst[j] = (byte) ( src[i] & 0xff );
		}
		for ( int i= 0, j= 0; j < numInts; i++, j += 4 )	
		{
			dst[j+1] = (byte) ((src[i] >> 8)  & 0xff);
		}
		for ( int i= 0, j= 0; j < numInts; i++, j += 4 )	
		{
			dst[j+2] = (byte) ((src[i] >> 16) & 0xff);
		}
		for ( int i= 0, j= 0; j < numInts; i++, j += 4 )	
		{
			dst[j+3] = (byte) ((src[i] >> 24) & 0xff);
		}
	}

	void reset() {

		bitCount[0] = bitCount[1] = 0;
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
		padding[0] = (byte) 0x80;
	}

	void fillInts(final int dst[], final int filler, final int numInts)
	{
		for (int i =0; i < numInts; i++){
			dst[i] = filler;
		}
	}
	
	void copyBytes(byte dst[], byte src[], int numBytes)
	{
		for (int i =0; i < numBytes; i++){
			dst[i] = src[i];
		}
	}

	void copyBytesRange(byte dst[], int dstStart, byte srcBuf[],int srcStart, int numBytes)
	{
		for(int i = 0; i < numBytes; i++)
			dst[i + dstStart] = srcBuf[i + srcStart];
	}

	

	int roundF(int x, int y, int z) {
		return  (x & y) | (~x & z);
	}

	int roundG(int x, int y, int z) {
		return  (x & y) | (x & z) | (y & z);
	}

	int roundH(int x, int y, int z) {
		return x ^ y ^ z;
	}

	/**
	 * Uses an unsigned shift so the bits wrapped around carry no sign fill; callers pass amounts
	 * from 3 to 19.
	 */
	int rotateLeft(int x, int n) {
		return  (x << n) | (x >>> (32-n));
	}

	int stepF(int a,int b,int c, int d,int x, int s) {
		return  rotateLeft ((a) + roundF((b),(c),(d)) + (x), s);
	}

	int stepG(int a,int b,int c, int d,int x, int s) {
		return  rotateLeft ((a) + roundG((b),(c),(d)) + (x) + 0x5a827999, s);
	}

	int stepH(int a,int b,int c, int d,int x, int s) {
		return  rotateLeft ((a) + roundH((b),(c),(d)) + (x) + 0x6ed9eba1, s);
	}
	
	/**
	 * Mixes one 64-byte block into state through three rounds of sixteen steps, each round reading
	 * the sixteen words in its own order.
	 */
	void transform (final int[] state, final byte[] block) {
	
		int a = state[0], b = state[1], c = state[2], d = state[3];
		int[] x = new int[16];

		bytesToInts(x, block, 64);
	
		/* Round 1 */
		a = stepF (a, b, c, d, x[ 0], round1ShiftA);
		d = stepF (d, a, b, c, x[ 1], round1ShiftB);
		c = stepF (c, d, a, b, x[ 2], round1ShiftC);
		b = stepF (b, c, d, a, x[ 3], round1ShiftD);
		a = stepF (a, b, c, d, x[ 4], round1ShiftA);
		d = stepF (d, a, b, c, x[ 5], round1ShiftB);
		c = stepF (c, d, a, b, x[ 6], round1ShiftC);
		b = stepF (b, c, d, a, x[ 7], round1ShiftD);
		a = stepF (a, b, c, d, x[ 8], round1ShiftA);
		d = stepF (d, a, b, c, x[ 9], round1ShiftB);
		c = stepF (c, d, a, b, x[10], round1ShiftC);
		b = stepF (b, c, d, a, x[11], round1ShiftD);
		a = stepF (a, b, c, d, x[12], round1ShiftA);
		d = stepF (d, a, b, c, x[13], round1ShiftB);
		c = stepF (c, d, a, b, x[14], round1ShiftC);
		b = stepF (b, c, d, a, x[15], round1ShiftD);
	
		/* Round 2 */
		a = stepG (a, b, c, d, x[ 0], round2ShiftA);
		d = stepG (d, a, b, c, x[ 4], round2ShiftB);
		c = stepG (c, d, a, b, x[ 8], round2ShiftC);
		b = stepG (b, c, d, a, x[12], round2ShiftD);
		a = stepG (a, b, c, d, x[ 1], round2ShiftA);
		d = stepG (d, a, b, c, x[ 5], round2ShiftB);
		c = stepG (c, d, a, b, x[ 9], round2ShiftC);
		b = stepG (b, c, d, a, x[13], round2ShiftD);
		a = stepG (a, b, c, d, x[ 2], round2ShiftA);
		d = stepG (d, a, b, c, x[ 6], round2ShiftB);
		c = stepG (c, d, a, b, x[10], round2ShiftC);
		b = stepG (b, c, d, a, x[14], round2ShiftD);
		a = stepG (a, b, c, d, x[ 3], round2ShiftA);
		d = stepG (d, a, b, c, x[ 7], round2ShiftB);
		c = stepG (c, d, a, b, x[11], round2ShiftC);
		b = stepG (b, c, d, a, x[15], round2ShiftD);
	
		/* Round 3 */
		a = stepH (a, b, c, d, x[ 0], round3ShiftA);
		d = stepH (d, a, b, c, x[ 8], round3ShiftB);
		c = stepH (c, d, a, b, x[ 4], round3ShiftC);
		b = stepH (b, c, d, a, x[12], round3ShiftD);
		a = stepH (a, b, c, d, x[ 2], round3ShiftA);
		d = stepH (d, a, b, c, x[10], round3ShiftB);
		c = stepH (c, d, a, b, x[ 6], round3ShiftC);
		b = stepH (b, c, d, a, x[14], round3ShiftD);
		a = stepH (a, b, c, d, x[ 1], round3ShiftA);
		d = stepH (d, a, b, c, x[ 9], round3ShiftB);
		c = stepH (c, d, a, b, x[ 5], round3ShiftC);
		b = stepH (b, c, d, a, x[13], round3ShiftD);
		a = stepH (a, b, c, d, x[ 3], round3ShiftA);
		d = stepH (d, a, b, c, x[11], round3ShiftB);
		c = stepH (c, d, a, b, x[ 7], round3ShiftC);
		b = stepH (b, c, d, a, x[15], round3ShiftD);
	
		// Adding the round results back to the previous state chains each block's hash into the
		// next.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	
		// Zero out sensitive data
		fillInts(x, 0, 16);
	}
	
	/**
	 * Copies the 64 bytes at offset into a fresh block so transform can read it from index zero.
	 */
	void processBytes(int state[], byte data[], int offset)
	{
		byte block[] = new byte[256];
		for(int i = offset, count = 0; count < 64; i++, count++)
			block[count] = data[i];
		transform(state, block);
	}
	
	void updateString(String str, int length)
	{
		byte b[] = new byte[str.length()];
		update(str.getBytes(), str.length());
	}
	
	/**
	 * Bytes that do not complete a block stay in buffer until a later update or finish fills it.
	 */
	void update(byte[] inbuf, final int inputLength) {
		int i, index, partLen;
		// Compute number of bytes mod 64
		index = (bitCount[0] >> 3) & 0x3f;
		// Update number of bits
		if (( bitCount[0] += inputLength << 3 ) < inputLength << 3) bitCount[1]++;
		// The shift into bitCount[0] drops the top three bits of inputLength, so they are added
		// here to the high word.
		bitCount[1] += inputLength >> 29;
		partLen = 64 - index;
		// Transform as many times as possible.
	  	if (inputLength >= partLen) {
			// Example: with 10 bytes buffered and inputLength 100, partLen is 54; those 54 bytes
			// complete the buffered block, the loop below starts at 54 but 117 is not below 100,
			// so the last 46 bytes are buffered from index 0.
			copyBytesRange(buffer, index, inbuf, 0, partLen);
			transform(state, buffer);
			// The i + 63 test admits only whole 64-byte blocks still inside the input.
			for (i = partLen; i + 63 < inputLength; i += 64) {
				processBytes(state, inbuf, i);
			}
			index = 0;
	  }
	  else
			i = 0;
	  // Buffer remaining input
	  copyBytesRange(buffer, index, inbuf, i, inputLength-i);
	}

	byte[] finish() {
			// The length is captured before padding because the update calls below also raise
			// bitCount.
			byte[] lengthBits = new byte[8];
			// Save number of bits
			intsToBytes(lengthBits, bitCount, 8);
			// Pad out to 56 mod 64.
			int index = (bitCount[0] >> 3) & 0x3f;
			// Padding brings the length to 56 mod 64 so the 8 length bytes end a block: index 10
			// needs 46 bytes, index 60 needs 60 bytes, reaching 120.
			int padLen = (index < 56) ? (56 - index) : (120 - index);
			update(padding, padLen);

			// Append length before final transform.
			update(lengthBits, 8);

	  // The state is read out only after the length bytes have completed the last block and forced
	  // its transform.
	  intsToBytes(digest, state, 16);
	
	  // Zero out sensitive data
	  fillInts(bitCount, 0, 2);
	  fillInts(state, 0, 4);
	  int i = 0;
		while(i < 64)
		{
			buffer[i] = 0;
			i++;
		}
	
		return digest;
	}
	
	/**
	 * derive the key: keyBytes becomes the folded MD4 digest of its current value
	 */
	void deriveKey()
	{
		// reset starts a fresh digest, because a prior finish zeroed the state.
		reset();
		update(keyBytes, 8);
		finish();
		// Each key byte is the XOR of a digest byte from the first half with the matching byte of
		// the second half.
		keyBytes[0] = (byte) (digest[0] ^ digest[8]); 
		keyBytes[1] = (byte) (digest[1] ^ digest[9]); 
		keyBytes[2] = (byte) (digest[2] ^ digest[10]); 
		keyBytes[3] = (byte) (digest[3] ^ digest[11]); 
		keyBytes[4] = (byte) (digest[4] ^ digest[12]); 
		keyBytes[5] = (byte) (digest[5] ^ digest[13]); 
		keyBytes[6] = (byte) (digest[6] ^ digest[14]); 
		keyBytes[7] = (byte) (digest[7] ^ digest[15]); 
		return;
	}
	
	/**
	 * Hashes the bytes of s1 followed by s2 and folds the digest into keyBytes the same way as
	 * deriveKey.
	 */
	void deriveKeyFromStrings(String s1,String s2)
	{
		StringBuffer s1s2 = new StringBuffer(s1);
		byte[] b1b2 = new byte[s1.length() + s2.length()];
		s1s2.append(s2);
		byte b1[] = s1s2.toString().getBytes();
		System.arraycopy(b1, 0, b1b2, 0, b1.length);
		reset();
		update(b1b2, b1b2.length);
		finish();
		keyBytes[0] = (byte) (digest[0] ^ digest[8]); 
		keyBytes[1] = (byte) (digest[1] ^ digest[9]); 
		keyBytes[2] = (byte) (digest[2] ^ digest[10]); 
		keyBytes[3] = (byte) (digest[3] ^ digest[11]); 
		keyBytes[4] = (byte) (digest[4] ^ digest[12]); 
		keyBytes[5] = (byte) (digest[5] ^ digest[13]); 
		keyBytes[6] = (byte) (digest[6] ^ digest[14]); 
		keyBytes[7] = (byte) (digest[7] ^ digest[15]); 	
		return;
	}
}
