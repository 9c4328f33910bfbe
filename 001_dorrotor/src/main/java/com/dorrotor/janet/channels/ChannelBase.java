package com.dorrotor.janet.channels;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.secureremoting.SecureChannel;

/** 
 * Represents a remoting channel transport.
 */
public class ChannelBase {
    /** Represents the name of the SecureRemoting transport. */
    public static final String SECURE_REMOTING      = "secureremoting";

    /** Represents the name of the protocol */
    protected String name;

    /** Should be used to dispatch to the correct transport type. */
    public static ChannelBase create(EncryptInfo spec, boolean allowSession)
        throws RemoteException
    {
        // Returns null for a null spec and for any name other than secureremoting, so callers must
        // handle null.
        ChannelBase result = null;
        if (spec == null)
            return result;
        
        String transportName = spec.getName();
        
        //
        // Check for secure sessions.
        //
        if (transportName.equalsIgnoreCase(SECURE_REMOTING)) {
            // The name is matched ignoring case and passed on as given.
            result = new SecureChannel(transportName, spec.getSettings(), allowSession);
        }
        
        return result;
    }
    
    public static ChannelBase fromEncryptInfo(EncryptInfo spec, boolean allowSession) throws RemoteException {
        return create(spec, allowSession);
    }

    /** Represents the remoting protocol being used. */
    protected ChannelBase(String name) { this.name = name; }

    /** Represents the channel name*/
    public String getName() { return name; }
}
