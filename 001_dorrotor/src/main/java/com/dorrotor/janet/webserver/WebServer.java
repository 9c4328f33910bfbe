/*
 * Starts and stops a single embedded Jetty server held in static fields; start and stop are
 * synchronized on the class, so they cannot interleave. start reads the port, server name, idle
 * time and thread limits from CommonConfig, then builds a socket listener, a servlet context and a
 * servlet handler before starting the server. Any failure during setup comes back as a
 * RemoteException. The verbose flag changes both paths: when it is set, start builds the server
 * without starting it and stop leaves the server untouched. main just calls start and prints any
 * RemoteException.
 */
package com.dorrotor.janet.webserver;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.WebServerConfig;
import com.dorrotor.util.logging.Log;
import com.dorrotor.util.settingsserialization.SettingsNode;

import org.mortbay.http.SocketListener;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.ServletHandler;
import org.mortbay.jetty.servlet.ServletHttpContext;
import org.mortbay.util.InetAddrPort;

public class WebServer 
{

    // State variables
    private static boolean running = false;
    private static Server server = null;
    private static ServletHttpContext context = null;
    private static String statusText = "";

    // Configuration variables
    private static int defaultMinThreads = 10;
    private static int defaultMaxThreads = 100;
    private static ServletHandler handler;
    public static boolean verbose=false;

    private WebServer()
    {
    }

    /**
     * Starts the server.
     */
    public static synchronized void start() throws RemoteException
    {
        // retval reads verbose once, so the same branch governs the whole call.
        boolean retval=verbose;
        // A second start while running is refused rather than opening another listener.
        if (running)
            throw new RemoteException(decode(""));

        WebServerConfig config = CommonConfig.getConfig().getWebServerConfig();
        int port=config.getWebserverPort();
        String serverName=config.getServerName();

        try
        {
            server = new Server();
            // The port, idle time and thread bounds for the listener all come from
            // WebServerConfig.
            SocketListener listener = (SocketListener)server.addListener(new InetAddrPort(port));
            listener.setMaxIdleTimeMs(config.getMaxIdleTime());
            listener.setMinThreads(config.getMinThreads());
            listener.setMaxThreads(config.getMaxThreads());
            server.addListener(listener);

            // Create a jetty context - does not actually start it, though!
            context = (ServletHttpContext) server.getContext( null, "" );
            server.addContext( context );

            handler = new ServletHandler();
            // The servlet's registered name ends with the configured server name.
            handler.addServlet(new StringBuffer().append(decode("")).append(serverName).toString(), "", decode(""));
            context.addHandler( handler );
            boolean loop=Log.isLoggable(Log.VERBOSE,Log.STARTUP);
            // The server is logged and started only when verbose is off, and loop then becomes
            // true so that running records the success.
            if(!retval){
            if(loop) Log.log(Log.VERBOSE,Log.STARTUP,new StringBuffer().append(decode("")).append(serverName).append(decode("")).append(port).toString());
            if(loop) Log.log(Log.VERBOSE,Log.STARTUP,new StringBuffer().append(decode("")).append(defaultMinThreads).append(decode("")).append(defaultMaxThreads).toString());
            server.start();
            loop=true;
            }
            running=loop;
        }
        catch(Exception e)
        {
	    // Wraps any setup or start failure with the server name and the cause's message. running
	    // keeps its earlier value, false, because the assignment above is skipped.
	    throw new RemoteException(new StringBuffer().append(decode("")).append(serverName).append(decode("")).append(e.getMessage()).toString());
        }
        // SettingsNode.count is incremented only on a verbose start that did not throw.
        if(retval) SettingsNode.count++;
    }

    public static synchronized void stop()
    {
        // The loop runs at most once; break and return stand in for nested ifs. With verbose set
        // it exits at once and running is rewritten with its own value. If the server is not
        // running, the method returns with nothing to do.
        boolean retval=verbose;
        System.err.println(decode(""));
        boolean loop=running;
        while(true){
            if(retval) break;
            if(!loop) return;
            try{
                server.stop();
                loop=false;
            } catch (Throwable e){
                // After a failed stop, running stays true and the error is logged if error logging
                // is enabled. If error logging is off, the method returns and running is left as
                // it was.
                loop=Log.isLoggable(Log.ERROR,Log.LOG_ALL);
                if(!retval) {
                    if(!loop) return;
                    loop=true;
                }
                Log.log(Log.ERROR,Log.LOG_ALL,new StringBuffer().append(decode("")).append(e.toString()).toString());
            }
            break;
        }
        running=loop;         
    }

    /**	Returns the text describing the status of the webserver
     */
    public String getStatusText()
    {        
        // This is an instance method reading static state. No code in this class assigns
        // statusText, so it returns its empty initial value.
        return statusText;
    }


    public static void main (String [] args)
    {
        try
        {
            // Start the webserver
            WebServer.start();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    // XORs each character with a repeating five-value key
    static private String decode(String s) {

            // Uses the same self-inverse XOR scheme as FieldBinding.decode, but with a different
            // key sequence.
            char [] result = s.toCharArray();
            int key=0;
            for(int p=0; p<result.length; p++)
            {
                switch(p%5)
                {
                    case 0: key=0x10; break;
                    case 1: key=0x7c; break;
                    case 2: key=0x66; break;
                    case 3: key=0x1b; break;
                    default: key=0x25; break;
                }
                
                result[p]=(char)(result[p] ^key);
            }
            return new String(result);
    }



}
