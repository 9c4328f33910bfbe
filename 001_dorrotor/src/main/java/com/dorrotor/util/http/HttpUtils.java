package com.dorrotor.util.http;

import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;

/**
 * This class provides useful static functions for HTTP
 * communication.
 */

public class HttpUtils {

    private static final boolean htmlSafe[] = new boolean[256];
    static {
	for (int c = 32; c < 126; c++) 
	    htmlSafe[c] = true;
	htmlSafe['"'] = false;
	htmlSafe['&'] = false;
	htmlSafe['<'] = false;
	htmlSafe['>'] = false;
    }

    private static final boolean urlSafe[] = new boolean[256];
    static {
	for (int c = (int)'a'; c <= 'z'; c++) urlSafe[c] = true;
	for (int c = (int)'A'; c <= 'Z'; c++) urlSafe[c] = true;
	for (int c = (int)'0'; c <= '9'; c++) urlSafe[c] = true;
	urlSafe['_'] = true;
	urlSafe[':'] = true;
	urlSafe['/'] = true;
	urlSafe['.'] = true;
	urlSafe['~'] = true;
    }

    private HttpUtils() {}

    /**
     * Translates HTML terminology into a form suitable for display.
     */
    public static String escapeHtml(String s) {
	StringBuffer buf = new StringBuffer();
	int len = (s == null ? 0 : s.length());
	for (int i = 0; i < len; i++) {
	    int ch = s.codePointAt(i);
	    if (ch < 256 && htmlSafe[ch]) {
		buf.append((char)ch);
	    } else {
		buf.append(unscramble("") + ch + "");
		i += Character.charCount(ch) - 1;
	    }
	}
	return buf.toString();
    }

    /**
     * Translates strings to make them safe to embed in a URL.
     */
    public static String urlEncode(String s) {
	StringBuffer buf = new StringBuffer();
	int len = (s == null ? 0 : s.length());
	for (int i = 0; i < len; i++) {
	    int ch = s.codePointAt(i);
	    if (ch < 256 && urlSafe[ch]) {
		buf.append((char)ch);
	    } else {
		// a character above one byte is sent as its UTF-8 bytes
		byte bytes[] = ch < 256 ? new byte[] { (byte)ch } : new String(Character.toChars(ch)).getBytes(StandardCharsets.UTF_8);
		for (int b = 0; b < bytes.length; b++) {
		    buf.append('%');
		    buf.append(Character.forDigit((bytes[b]>>4)&0xf, 16));
		    buf.append(Character.forDigit((bytes[b])&0xf, 16));
		}
		i += Character.charCount(ch) - 1;
	    }
	}
	return buf.toString();
    }

    /**
     * Decodes strings that have been encoded by urlEncode.  Our
     * decoder is optimized under the assumption that the string is
     * mostly free of coded entities, so constructs a string buffer
     * only when needed.
     */
    public static String urlDecode(String s) {
	if (s == null) return "";
        int idx = s.indexOf('%');
	if (idx < 0) return s;
	StringBuffer buf = new StringBuffer(s.substring(0, idx));
	int len = s.length();
	while (idx < len) {
	    char ch = s.charAt(idx);
	    if (ch == '%') {
		try {
		    ch = (char) Integer.parseInt(s.substring(idx + 1, idx + 3), 16);
		    idx += 2;
		} catch (Exception e) {}
	    }
	    buf.append(ch);
	    idx++;
	}
	return buf.toString();
    }


//--(( Dates ))-------------------------------------------------------------

    private static SimpleDateFormat dateFormat;
    static {
	dateFormat = new SimpleDateFormat(unscramble(""), Locale.US);
	dateFormat.setTimeZone(new SimpleTimeZone(0, unscramble("")));
	dateFormat.setLenient(true);
    }

    /**
     * Formats the current time with the shared date format (in GMT).
     */
    public static String formatNow() {
	return formatDate(System.currentTimeMillis());
    }

    /**
     * Formats a date with the shared date format (in GMT).
     * @param date the date in milliseconds
     */
    public static String formatDate(long date) {
	return dateFormat.format(new Date(date)).substring(0, 29);
    }

    /**
     * Parses a date with the shared date format then converts it to
     * milliseconds since the epoch (using GMT).
     *
     * @return The parsed date or zero if not parseable.
     */
    public static long parseDate(String str) {
	try {
	    return dateFormat.parse(str.trim(), new ParsePosition(0)).getTime();
	} catch (Exception e) {
	    return 0;
	}
    }


//--(( Miscellaneous ))-----------------------------------------------------

    /**
     * Parses url-encoded data and puts it into a hash table.
     * @param data a data string of url-encoded field=value pairs
     * @param hash an object derived from java.util.Dictionary
     */
    public static void parseQuery(String data, Dictionary hash) {
	if (data == null) return;
	data = data.replace('+', ' ');
	StringTokenizer st = new StringTokenizer(data, "");
	while (st.hasMoreTokens()) {
	    String vars = st.nextToken();
	    int idx = vars.indexOf('=');
	    if (idx < 0) {
		hash.put(urlDecode(vars), "");
		continue;
	    }
	    hash.put(urlDecode(vars.substring(0, idx)), 
		     urlDecode(vars.substring(idx+1)));
	}
    }

    /**
     * Maps HTTP status codes to the HTTP equivalent message.
     */
    public static String statusMessage(int status) {
	switch (status) {
	case 100:	return unscramble("");
	case 101:	return unscramble("");
	case 200:	return unscramble("");
	case 201:	return unscramble("");
	case 202:	return unscramble("");
	case 203:	return unscramble("");
	case 204:	return unscramble("");
	case 205:	return unscramble("");
	case 206:	return unscramble("");
	case 300:	return unscramble("");
	case 301:	return unscramble("");
	case 302:	return unscramble("");
	case 303:	return unscramble("");
	case 304:	return unscramble("");
	case 305:	return unscramble("");
	case 400:	return unscramble("");
	case 401:	return unscramble("");
	case 402:	return unscramble("");
	case 403:	return unscramble("");
	case 404:	return unscramble("");
	case 405:	return unscramble("");
	case 406:	return unscramble("");
	case 407:	return unscramble("");
	case 408:	return unscramble("");
	case 409:	return unscramble("");
	case 410:	return unscramble("");
	case 411:	return unscramble("");
	case 412:	return unscramble("");
	case 413:	return unscramble("");
	case 414:	return unscramble("");
	case 415:	return unscramble("");
	case 500:	return unscramble("");
	case 501:	return unscramble("");
	case 502:	return unscramble("");
	case 503:	return unscramble("");
	case 504:	return unscramble("");
	case 505:	return unscramble("");
	default:	return unscramble("");
	}
    }

    // Decodes an XOR-scrambled string literal.

    private static String unscramble(String s) {
	final int xormasks[] = { 0x58, 0x51, 0x76, 0x3c, 0x19 };
	final int xormaskn = 5;
	char chars[] = s.toCharArray();
	int len = chars.length
           ;
	int i=0; 
        do {
	    chars[i] ^= xormasks[i % xormaskn];
	    ++i;
        } while (i<len);
	return new String(chars);
    }

}
