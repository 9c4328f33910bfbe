/*
 * A Runnable that, when run, hands a prepared ErrorInfo to the app's error display. It then
 * appends a newline and a resource string to the app's text. Unlike ErrorDialogTask, it does not
 * change the ReaderThread's succeeded flag.
 */
package com.dorrotor.janet.genjava;

import com.dorrotor.util.tools.ErrorInfo;

//=============================================================================
/**
 * Instances of this class pass a message to the app and append a status line.
 */
class ShowMessageTask implements Runnable {

	//=========================================================================
	private final ErrorInfo message;
	private final ReaderThread window;

	//=========================================================================
	ShowMessageTask(
		ReaderThread context,
		ErrorInfo arg) {
		window = context;
		message = arg;
	}

	//=========================================================================
	public void run() {
		ReaderThread.getApp(window).showError(message);
        // The leading newline puts the appended string on its own line after any earlier output.
        ReaderThread.getApp(window).appendText("\n" + ReaderThread.getApp(window).resources.getString(decodeString("")));
	}

	//=========================================================================
    // XORs each character with a five-value repeating key.
    private static String decodeString(String source) {
        char[] c = source.toCharArray();
        int n = 0;
        // The key repeats with period five, so index 9 uses the fifth key value because 9 % 5 is
        // 4.
        while (n < c.length) {
            c[n] = (char)
                ((int) c[n] ^ (n % 5 == 0 ? 0x67 : (n % 5 == 1 ? 0x3B : (n % 5 == 2 ? 0x7B : (n % 5 == 3 ? 0x7E : 0x14)))));
            ++n;
        }
        return new String(c);
    }
}
