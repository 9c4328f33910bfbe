/*
 * A Runnable that reports a failure from a ReaderThread. When run, it first marks the thread as
 * unsuccessful. It then shows the stored exception in the app's error display, wrapped in an
 * ErrorInfo with code 1000 and a resource string. Last, it appends a newline and a second resource
 * string to the app's text.
 */
package com.dorrotor.janet.genjava;

import com.dorrotor.util.tools.ErrorInfo;

//=============================================================================
/**
 * Instances of this class report an exception to the app.
 */
class ErrorDialogTask implements Runnable {

	//=========================================================================
	private final Exception error;
	private final ReaderThread window;

	//=========================================================================
	ErrorDialogTask(
		ReaderThread context,
		Exception arg) {
		window = context;
		error = arg;
	}

	//=========================================================================
	public void run() {
		// The flag is cleared before any app call, so it stays false even if showError or
		// appendText throws.
		window.succeeded = false;
        // Both resource keys go through decodeString before the resource lookup, so resources only
        // ever sees the decoded keys.
        ReaderThread.getApp(window).showError(new ErrorInfo(
                1000,
	            ReaderThread.getApp(window).resources.getString(decodeString("")),
	            error));
        ReaderThread.getApp(window).appendText("\n" + ReaderThread.getApp(window).resources.getString(decodeString("")));
    }

	//=========================================================================
    // XORs each character with a five-value repeating key.
    private static String decodeString(String source) {
        char[] c = source.toCharArray();
        int n = 0;
        // The key repeats with period five, so index 7 is XORed with the third key value because 7
        // % 5 is 2.
        while (n < c.length) {
            c[n] = (char)
                ((int) c[n] ^ (n % 5 == 0 ? 0x48 : (n % 5 == 1 ? 0x71 : (n % 5 == 2 ? 0x48 : (n % 5 == 3 ? 0x53 : 0x73)))));
            ++n;
        }
        return new String(c);
    }
}
