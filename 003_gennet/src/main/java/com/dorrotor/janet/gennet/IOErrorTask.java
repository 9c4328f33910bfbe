/*
 * Runnable that reports an IOException from the build thread to the app as error code 1007 with
 * resource text. It then appends a resource line to the output, and both keys pass through decode
 * first.
 */
package com.dorrotor.janet.gennet;

import com.dorrotor.util.tools.ErrorInfo;

import java.io.IOException;

class IOErrorTask implements Runnable {
    private final IOException exception;
    private final AssemblyBuildThread buildThread;
    
    IOErrorTask (AssemblyBuildThread buildThread, IOException exception) {
        this.buildThread = buildThread;
        this.exception = exception;
    }
    
    public void run () {
        // Code 1007 is also used by RemoteErrorTask, so the code alone does not show which kind of
        // failure occurred.
        AssemblyBuildThread.getApp (this.buildThread).reportMessage (new ErrorInfo (1007, GenNetApp.resources.getString (decode ("")), this.exception));
        // The newline prefix keeps the appended text from running onto the end of earlier output.
        AssemblyBuildThread.getApp (this.buildThread).appendOutput ("\n" + GenNetApp.resources.getString (decode ("")));
    }
    
    // Reverses the repeating five-value XOR applied to the string constants.
    private static String decode (String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            int key;
            // Position modulo 5 picks the key, so i = 9 uses the default branch because 9 % 5 is
            // 4.
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
