/*
 * Inserts line breaks into text so lines stop growing past a set width, breaking only at a
 * position tied to a configured token. wrap scans the buffer once, counting characters on the
 * current line and remembering where the latest token match allows a break. Once the count reaches
 * the width and a break position is known, it inserts CR LF there, followed by indent spaces, and
 * resumes after them. Newlines already in the text reset both the count and the remembered
 * position.
 */
package com.dorrotor.janet.genjava;

//=============================================================================
/**
 * LineWrapper instances are used to wrap lines.
 */
class LineWrapper {
	private int lineWidth = 80;
    private String[] breakTokens = new String[] { decodeString("") };
    /**
     * Each offset pairs with the token at the same index in breakTokens and says how far past the
     * token's start the break goes.
     */
    private int[] breakOffsets = new int[] { 1 };
    private int indent = 2;

	//=========================================================================
	public LineWrapper(
		int w,
		String[] tokens,
		int[] offsets,
		int n) {
		lineWidth = w;
		breakTokens = tokens;
		breakOffsets = offsets;
		indent = n;
	}
		
	//=========================================================================
	public String wrap(String input) {
		StringBuffer result = new StringBuffer(input);
		int tokenLength = 0;
		int curLength = 0;
		int lastToken = 0;
		for (int i=0; i<result.length(); i++) {
			curLength++;
			for (int j=0; j<breakTokens.length; j++) {
				String breakToken = breakTokens[j];
				// The strict comparison skips a token that would end exactly at the last
				// character, so a token at the very end of the text is never matched.
				if (i + breakToken.length() < result.length()) {
                    tokenLength = result.substring(i, i + breakToken.length()).equals(breakToken) ? 1 : 0;
					// A later match overwrites an earlier one, so the break goes after the last
					// token seen; 0 means "no break position", so a break at index 0 cannot
					// happen.
					if (tokenLength != 0) lastToken = i + breakOffsets[j];
				}
			}
			if (result.charAt(i) == '\n') {
				curLength = 0;
				lastToken = 0;
			}
			// With width 10, token " " and offset 1, "aaaa bbbb cccc" reaches count 10 at i=9,
			// where the space sets lastToken to 10, so the break goes just before "cccc".
			if (curLength >= lineWidth && lastToken != 0) {
				result.insert(lastToken, '\n');
				result.insert(lastToken, '\r');
				for (int k=0; k < indent; k++) {
					result.insert(lastToken + k + 2, ' ');
				}
				// i lands on the last inserted space, so the loop's i++ moves to the first
				// character after the indent, and the count starts at indent to cover those
				// spaces.
				i = lastToken + 1 + indent;
				curLength = indent;
				lastToken = 0;
			}
		}

		//=====================================================================
		return result.toString();
	}


	//=========================================================================
    // XORs each character with a five-value repeating key.
    private static String decodeString(String source) {
        char[] c = source.toCharArray();
        int n = 0;
        while (n < c.length) {
            c[n] = (char)
                ((int) c[n] ^ (n % 5 == 0 ? 0x2B : (n % 5 == 1 ? 0x2D : (n % 5 == 2 ? 0x20 : (n % 5 == 3 ? 0x0E : 0x0F)))));
            ++n;
        }
        return new String(c);
    }

}
