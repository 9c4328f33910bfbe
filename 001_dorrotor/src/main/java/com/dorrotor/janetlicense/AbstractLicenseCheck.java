/*
 * Captures the current call stack as text tokens and searches them for a string. It also measures
 * time elapsed since a date, either in whole days or against a limit given in days. Subclasses
 * supply doCheck. captureStack must run before containsText, because containsText only reads the
 * tokens that the last capture left in stackLines.
 */
package com.dorrotor.janetlicense;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

abstract class AbstractLicenseCheck extends LicenseChecker {
	protected Vector stackLines = new Vector();
	/**
	 * Read once per instance from a system property whose name comes from decodeString; addTokens
	 * splits the stack text on these characters.
	 */
	protected String delimiters = System.getProperties().getProperty(decodeString(""));

	protected AbstractLicenseCheck() {
	}

	public abstract boolean doCheck(StringBuffer argName,
			StringBuffer argVersion);

	/**
	 * Clears the old tokens first, so each capture replaces the previous one instead of adding to
	 * it.
	 */
	protected void captureStack() {
		stackLines.removeAllElements();
		Throwable t = new Exception();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(bos);
		t.fillInStackTrace();
		t.printStackTrace(pw);
		pw.flush();
		addTokens(bos.toString());
	}

	private void addTokens(String argText) {
		StringTokenizer string = new StringTokenizer(argText, delimiters);
		while (string.hasMoreTokens()) {
			String str = string.nextToken();
			stackLines.addElement(str);
		}
	}

	protected boolean containsText(String argText) {
		for (int i = 0; i < stackLines.size(); i++) {
			String ln = (String) stackLines.elementAt(i);
			if (ln.equals(argText)) {
				return true;
			}
			// A line shorter than argText cannot contain it, so only lines at least as long are
			// scanned, sliding a window of argText's length from position 0.
			if (argText.length() <= ln.length()) {
				int pos = 0;
				for (boolean done = pos >= ln.length() - argText.length() - 1; !done;) {
					boolean match = ln.substring(pos, pos + argText.length())
							.equals(argText);
					if (match) {
						return true;
					}
					pos++;
					done = pos >= ln.length() - argText.length() - 1;
				}

			}
		}

		return false;
	}

	protected boolean isExpired(Date argDate, int expiryDays) {
		// Seconds elapsed from argDate to now; the value is negative when argDate lies in the
		// future.
		long duration = ((new Date()).getTime() - argDate.getTime()) / 1000L;
		long secondsDiff = duration;
		// For example, 30 days gives 30 * 86400 = 2,592,000 seconds.
		long maxSeconds = expiryDays * 24 * 60 * 60;
		// Only strictly more seconds than the limit counts as expired, so exactly expiryDays
		// elapsed still yields false.
		int difference = secondsDiff < maxSeconds ? -1
				: secondsDiff == maxSeconds ? 0
						: 1;
		boolean expired = difference > 0;
		// a date in the future also counts as expired
		if (duration < 0L) {
			expired = true;
		}
		return expired;
	}

	public int daysSince(Date date) {
		long dateExpirySeconds = ((new Date()).getTime() - date.getTime()) / 1000L;
		// Integer division truncates: 47 hours elapsed gives 1 day, and a future date gives zero
		// or a negative count.
		int days = (int) (dateExpirySeconds / 60 / 60 / 24);
		return days;
	}

	// XOR-decodes a string with a repeating five-value key
	private static String decodeString(String s) {
		char cArray[] = s.toCharArray();
		int cLen = cArray.length;
		for (int i = 0; i < cLen; i++) {
			int p = i % 5;
			int pXor;
			switch (p) {
			case 0: {
				pXor = 97;
				break;
			}
			case 1: {
				pXor = 111;
				break;
			}
			case 2: {
				pXor = 52;
				break;
			}
			case 3: {
				pXor = 49;
				break;
			}
			default: {
				pXor = 105;
				break;
			}
			}
			cArray[i] = (char) (cArray[i] ^ pXor);
		}

		return new String(cArray);
	}

}
