/*
 * Runnable that passes an already built ErrorInfo from the build thread to the app and then
 * appends a decoded resource line to the output. Unlike the exception tasks, it builds no
 * ErrorInfo of its own, so the code and text come from the caller.
 */
package com.dorrotor.janet.gennet;

import com.dorrotor.util.tools.ErrorInfo;

class ToolMessageTask implements Runnable {
    private final ErrorInfo message;
    private final AssemblyBuildThread buildThread;
    
    ToolMessageTask (AssemblyBuildThread buildThread, ErrorInfo message) {
        this.buildThread = buildThread;
        this.message = message;
    }
    
    public void run () {
        // The message is reported as given, with no code or text added here.
        AssemblyBuildThread.getApp (this.buildThread).reportMessage (this.message);
        // The newline prefix puts the appended resource text on its own line.
        AssemblyBuildThread.getApp (this.buildThread).appendOutput ("\n" + GenNetApp.resources.getString (decode ("")));
    }
    
    // Reverses the repeating five-value XOR applied to the string constants.
    private static String decode (String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            int key;
            // Each character's key repeats with period five, so i = 6 uses the same key as i = 1.
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
