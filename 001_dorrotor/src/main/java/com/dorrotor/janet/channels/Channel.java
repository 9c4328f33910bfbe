/*
 * Builds a Channel from a ChannelInfo description. The static factory compares the info's kind,
 * ignoring case, with one decoded literal. On a match it returns a SecureConnection built from
 * that kind, the info's options and the client flag. Any other kind, or a null info, gives null.
 * Subclasses hand their name to the protected constructor, and getName returns it.
 */
package com.dorrotor.janet.channels;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.secureremoting.SecureConnection;

public
class Channel
{
    public static final String EMPTY_STRING = "";
        
    protected String name;

    public static Channel create(ChannelInfo channelInfo, boolean client)
        throws RemoteException
    {
        // The result stays null unless the kind matches, so callers must handle a null channel.
        Channel channel = null;
        if (channelInfo == null)
            return null;

        String kind = channelInfo.getKind();
        if (kind.equalsIgnoreCase(decode(""))) {
            channel = new SecureConnection(kind, channelInfo.getOptions(), client);
        }

        return channel;
    }

    protected Channel(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    // Reverses the five-value XOR mask applied to stored string literals.
    private static String decode(String masked)
    {
        char[] chars = masked.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 46;
                    break;
            }
            // Each char is XORed with the key for its position mod 5; for i = 7, 7 % 5 = 2 selects
            // key 5.
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
