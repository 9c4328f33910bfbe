/*
 * Runnable that reports a general exception from the build thread to the app as error code 1000
 * with resource text. It then appends a further resource line to the output. Both resource keys
 * pass through decode before lookup.
 */
package com.dorrotor.janet.gennet;

import com.dorrotor.util.tools.ErrorInfo;

class ExceptionTask implements Runnable {
    private final Exception exception;
    private final AssemblyBuildThread buildThread;
    
    ExceptionTask (AssemblyBuildThread buildThread, Exception exception) {
        this.buildThread = buildThread;
        this.exception = exception;
    }
    
    public void run () {
        // The caught exception is passed to ErrorInfo along with the code and the message text.
        AssemblyBuildThread.getApp (this.buildThread).reportMessage (new ErrorInfo (1000, GenNetApp.resources.getString (decode ("")), this.exception));
        // The leading newline starts the appended text on its own line of output.
        AssemblyBuildThread.getApp (this.buildThread).appendOutput ("\n" + GenNetApp.resources.getString (decode ("")));
    }
    
    // Reverses the repeating five-value XOR applied to the string constants.
    private static String decode (String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            int key;
            // Keys cycle every five characters; at i = 7 the key is the one for position 2, since
            // 7 % 5 is 2.
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
