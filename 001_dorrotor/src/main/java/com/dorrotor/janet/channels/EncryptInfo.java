package com.dorrotor.janet.channels;

/**
 * The encryption protocol and algorithm of a client or server entry, as ChannelBase.create reads
 * them: the protocol names the channel, the algorithm is its settings.
 */
public class EncryptInfo {
    private String protocol;
    private String algorithm;

    /**
     * Neither value is checked, so either may be null.
     */
    public EncryptInfo(String protocol, String algorithm) {
        this.protocol = protocol;
        this.algorithm = algorithm;
    }

    public String getName() { return protocol; }

    public String getSettings() { return algorithm; }
}
