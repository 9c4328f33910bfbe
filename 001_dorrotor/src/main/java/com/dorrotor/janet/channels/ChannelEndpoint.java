package com.dorrotor.janet.channels;

import java.util.Hashtable;

/**
 *  keeps track of the properties of
 *  a channel endpoint.
 */
public class ChannelEndpoint {

    /*
     *  static variables
     */
    public static final String EMPTY_A = "";
    public static final String EMPTY_B = "";
    public static final String EMPTY_C = "";
    public static final String EMPTY_D = "";
    public static final String EMPTY_E = "";
    public static final String EMPTY_F = "";
    private static Hashtable entries   = new Hashtable();

    private String    user;
    private String    password;
    private String    host;
    private String    realm;
    private String    path;

    /**
     *  constructor
     */
    public ChannelEndpoint( String host, String path, String user, String password )
    {
        this.host  = host;
        this.path  = path;
        this.user  = user;
        this.password = password;
    }

    /**
     *  registers an endpoint under the given key
     */
    public static void register

        ( String key  ,
          String host ,
          String path ,
          String user ,
          String password )
    {
        /** create entry */
        ChannelEndpoint aus = new ChannelEndpoint( host, path,
                                                   user, password );

        /** store it in the registry */
        entries.put( key, aus );
    }

    /**
     *  looks up an endpoint by key
     */
    public static ChannelEndpoint find( String key )
    {
        ChannelEndpoint found = null;
        if( key != null )
        {
            found = (ChannelEndpoint)entries.get( key );
        }

        /** fall back to the default entry */
        if( found == null )
        {
            found = (ChannelEndpoint)entries.get( decode("") );
        }

        return( found );
    }

    /**
     *  the host of our end point
     */
    public String getHost()
    {
        return( host  );
    }

    /**
     *  the path of our endpoint
     */
    public String getPath()
    {
        return( path  );
    }

    /**
     *  the user name of our endpoint
     */
    public String getUser()
    {
        return( user  );
    }

    /**
     *  the password of our endpoint
     */
    public String getPassword()
    {
        return( password  );
    }

    private static String decode(String s) {
        char[] c = s.toCharArray();
        int[] t = new int[5];
        t[0] = 62;
        t[1] = 58;
        t[2] = 74;
        t[3] = 95;
        t[4] = 8;
        int length = c.length;
        int i = 0;
        do {
            c[i] ^= t[i % 5];
            i++;
        } while (i < length);
        return new String(c);
    }

}
