package com.dorrotor.janet.remoting;

/**
 * Base resolver for remote names; every lookup returns null.
 *
 */

public class RemoteResolver {

    /**
     * Every method returns null for any input, including a null name, so callers must handle null.
     */
    public Object resolveTarget(String remoteName) {
        return null;
    }


    public Object resolveName(String remoteName) {
        return null;
    }


    public Object resolveTargetWithRef(String remoteName, ObjRef objRef) {
        return null;
    }

}
