/*
 * Holds a username and password as public mutable string fields, with a no-argument constructor,
 * and is serializable.
 */
package com.dorrotor.janet;

import com.dorrotor.janet.System.Runtime.Remoting.Messaging.ILogicalThreadAffinative;

import java.io.Serializable;

public class Credentials implements ILogicalThreadAffinative, Serializable {
    public String username;
    public String password;
    
    public Credentials() {
    }
}
