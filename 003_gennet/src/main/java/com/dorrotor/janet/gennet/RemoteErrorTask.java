/*
 * Runnable that reports a RemoteException from the build thread to the app as error code 1007 with
 * resource text. It then appends a resource line to the output, and both keys pass through decode
 * first.
 */
package com.dorrotor.janet.gennet;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.util.tools.ErrorInfo;

class RemoteErrorTask implements Runnable {
    private final RemoteException exception;
    private final AssemblyBuildThread buildThread;
    
    RemoteErrorTask (AssemblyBuildThread buildThread, RemoteException exception) {
        this.buildThread = buildThread;
        this.exception = exception;
    }
    
    public void run () {
        // Shares code 1007 with IOErrorTask, and the exception object kept in ErrorInfo is what
        // tells the two apart.
        AssemblyBuildThread.getApp (this.buildThread).reportMessage (new ErrorInfo (1007, GenNetApp.resources.getString (decode ("")), this.exception));
        // The newline prefix places the appended text on a fresh output line.
        AssemblyBuildThread.getApp (this.buildThread).appendOutput ("\n" + GenNetApp.resources.getString (decode ("")));
    }
    
    // Reverses the repeating five-value XOR applied to the string constants.
    private static String decode (String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            int key;
            // The key is chosen by position modulo 5, so i = 5 wraps back to the position 0 key.
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
