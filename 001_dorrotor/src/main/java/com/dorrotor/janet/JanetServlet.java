package com.dorrotor.janet;

import com.dorrotor.janet.channels.ChannelBase;
import com.dorrotor.janet.channels.ChannelConfig;
import com.dorrotor.janet.channels.ChannelHeaders;
import com.dorrotor.janet.channels.secureremoting.DecryptingInputStream;
import com.dorrotor.janet.channels.secureremoting.SecureChannel;
import com.dorrotor.janet.channels.secureremoting.SecureSession2;
import com.dorrotor.janet.control.Janet;
import com.dorrotor.janet.remoting.RemotingFormatter;
import com.dorrotor.util.logging.Log;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Servlet for handling incoming requests to a J-Integra for .NET configured application.
 */
@SuppressWarnings("serial")
public class JanetServlet
    extends javax.servlet.http.HttpServlet
{
    public JanetServlet() {}

    /**
     * Initializes the J-Integra for .NET servlet.  This method looks for the J-Integra for .NET configuration file <B>janet.xml</B>.
     * <P>
     * J-Integra for .NET searches for configuration resources using the following heuristic:
     * <OL>
     * <LI>
     *   If the default configuration file <B>janet.xml</B> can be found next to this class by the Servlet's ClassLoader
     *   then it will be used.
     * </LI>
     * <LI>
     *   Otherwise J-Integra for .NET will look in your Servlet's ServletContext to find the file.
     * </LI>
     * </OL>
     * @exception javax.servlet.ServletException
     *        if J-Integra for .NET cannot be properly initialized
     */
    public void init()
        throws javax.servlet.ServletException
    {
        // Any RemoteException from locating the file or from Janet.init is rethrown as a
        // ServletException carrying only its message, so the servlet fails to start.
        try
        {
            java.io.InputStream is = getClass().getResourceAsStream("janet.xml");
            // The class-relative lookup comes first; the ServletContext path is only tried when
            // the classloader finds nothing, and it may also return null, which is passed on to
            // Janet.init as is.
            if (is == null)
            {
                // Try using the ServletContext to get the resource.
                is = getServletContext().getResourceAsStream("/WEB-INF/classes/com/dorrotor/janet/janet.xml");
                if ( Log.isEnabled(Log.VERBOSE, Log.STARTUP) ) Log.log(Log.VERBOSE, Log.STARTUP,
                    "Servlet using ServletContext to get coniguration resource.");
            }
            else
            {
                if ( Log.isEnabled(Log.VERBOSE, Log.STARTUP) ) Log.log(Log.VERBOSE, Log.STARTUP,
                    "Servlet using Class to get configuration resource");
            }

            Janet.init(this, is);
        }
        catch (RemoteException e)
        {
            throw new javax.servlet.ServletException(e.getMessage());
        }
        if ( Log.isEnabled(Log.VERBOSE, Log.STARTUP) ) Log.log(Log.VERBOSE, Log.STARTUP,
            "Servlet started");
    }

    /**
     * Handles HTTP <B>POST</B> requests for J-Integra for .NET on a HTTP Servlet.  HTTP Servlet containers
     * are required to support the <B>POST</B> method.  J-Integra for .NET uses this method to receive incoming communications from clients.
     * @param request
     *        the HTTP request posted
     * @param response
     *        the HTTP response to be sent
     * @exception java.io.IOException
     *        in the event that I/O fails on the response object
     * @exception javax.servlet.ServletException
     *        in the event that J-Integra for .NET cannot handle the request
     */
    public void doPost(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException
    {
        // Set only by a type 1 key exchange, whose response is the session keys alone, so the
        // remoting read and write below must be skipped.
        boolean answered = false;
        if ( Log.isEnabled(Log.VERBOSE, Log.CONNECTION) ) Log.log(Log.VERBOSE, Log.CONNECTION,
            "Servlet request received");
        ChannelConfig cc = new ChannelConfig();
        // Better find a channel named "http".
        cc.setChannelName("http");

        // A missing Content-Type leaves the ChannelConfig default in place and leaves the response
        // content type unset.
        String ct = request.getContentType();
        if (ct != null)
            cc.setContentType(ct);

        // We need to determine the instance URI for the servlet.
        String iu = request.getRequestURI();
        // Find the last slash of the URI.
        int ls = iu.lastIndexOf('/');
        // Find the slash previous to it; the instance URI starts there.
        int fs = iu.substring(0,ls).lastIndexOf('/');
        // For "/app/janet/Obj.rem" this yields "/janet/Obj.rem". With no earlier slash the whole
        // URI is kept, and a URI holding no slash makes substring(0, -1) throw before this check.
        if (fs != -1)
            iu = iu.substring(fs);
        if ( Log.isEnabled(Log.VERBOSE, Log.CONNECTION) ) Log.log(Log.VERBOSE, Log.CONNECTION, "Instance URI is: " + iu);
        cc.setInstanceUri(iu);

        InputStream is = request.getInputStream();
        OutputStream os = response.getOutputStream();

        if (ct != null)
        {
            // Only this exact header string, quoting included, gets a plain "text/xml" reply;
            // every other type takes the type the channel config chooses.
            if (ct.equals("text/xml; charset=\"utf-8\""))
            {
                response.setContentType("text/xml");
            }
            else
                response.setContentType(cc.getResponseContentType());
        }

        try
        {
            RemotingFormatter rf = new RemotingFormatter();
            // The header is read from a fresh getInputStream() call rather than the local stream;
            // the remoting read later depends on both returning the same stream, so the header
            // bytes are already consumed.
            ChannelHeaders.readRequestHeader(request.getInputStream(), cc);
            // The channel is known only after the request header has been read into cc.
            ChannelBase channel = cc.getChannel();

            if (channel instanceof SecureChannel)
            {
                SecureChannel sc = (SecureChannel) channel;
                String crypt_trans_type = request.getHeader("sc_TransactionType");
                String crypt_trans_id;
                // Both transaction headers are required, and a non-numeric type makes parseInt
                // throw; each failure ends up as a ServletException below.
                if (crypt_trans_type == null)
                    throw new RemoteException("missing secureTransactType header");
                else
                    crypt_trans_id = request.getHeader("sc_TransactionID");
                if (crypt_trans_id == null)
                    throw new RemoteException("missing secureTransactID header");
                int tt = Integer.parseInt(crypt_trans_type);
                // Any type other than 1 or 3 falls through and is handled as a plain, unencrypted
                // remoting request.
                if (tt == 1)
                {
                    // transaction type 1: key exchange.
                    sc.setKeySize(tt);
                    sc.setEncryptedKey(crypt_trans_id);
                    String publicKey = request.getHeader("sc_PublicKey");
                    sc.encryptWithSessionKey(publicKey);
                    if ( Log.isEnabled(Log.VERBOSE, Log.SECURITY) )
                    {
                        Log.log(Log.VERBOSE, Log.SECURITY, "Received RSA public key for transaction " + crypt_trans_id);
                        Log.log(Log.VERBOSE, Log.SECURITY, publicKey);
                    }
                    // Send the session keys back in the response
                    sc.getSessionKey().sendKeysToResponse(response);
                	answered = true;
                }
                else if (tt == 3)
                {
                    // transaction type 3.
                    if ( Log.isEnabled(Log.VERBOSE, Log.SECURITY) ) Log.log(Log.VERBOSE, Log.SECURITY,
                        "Received request for transaction " + crypt_trans_id);
                	// Get the decryption streams
                    sc.setEncryptedKey(crypt_trans_id);
                    SecureSession2 sks = sc.getSessionKey();
                    // From here on, is and os are the session's decrypting and encrypting
                    // wrappers, so the remoting read and write below go through the cipher.
                    sks.initStreams(os, is);
                    is = sks.getInputStream();
                    os = sks.getOutputStream();

                    // Need to set the stream limit
                    int cl = request.getIntHeader("Content-Length");
                    ((DecryptingInputStream)is).setLimit(cl);

                    // Answer with transaction type 4
                    response.setHeader("sc_TransactionType", String.valueOf(4));
                }
            }

            // Content length is taken from cc after readRequest, so it must be set before
            // writeResponse begins writing the body.
            if (!answered)
            {
                rf.readRequest(is, cc);
                int actualLength = cc.getContentLength();

                // The content length calculations are changed when using encryption
                if (channel instanceof SecureChannel)
                {
                    // The encrypted length is rounded up to a multiple of 8, and an exact multiple
                    // still gains a full 8 bytes: 16 becomes 24, 17 becomes 24.
                    if (actualLength%8 == 0)
                        actualLength += 8; // This ensures it will have space when padded
                    else
                        actualLength = ((actualLength+7)/8)*8;
                }

                response.setContentLength(actualLength);
                rf.writeResponse(os, cc);
            }
        }
        catch (Exception e)
        {
            // Every failure, including bad secure headers, is logged and rethrown with only the
            // message, so the cause and its stack are lost.
            String msg = "J-Integra for .NET server threw an Exception: "+e.getClass().getName()+" "+e.getMessage();
            if ( Log.isEnabled(Log.ERROR, Log.LOG_ALL) ) Log.log(Log.ERROR, Log.LOG_ALL, msg);
            throw new javax.servlet.ServletException(e.getMessage());
        }
        // Reached only on success; the body is flushed, then the output stream is closed to end
        // the exchange.
        response.flushBuffer();
        // Close the stream.
        response.getOutputStream().close();
        if ( Log.isEnabled(Log.VERBOSE, Log.CONNECTION) ) Log.log(Log.VERBOSE, Log.CONNECTION,
            "Servlet request processed");
    }

    /**
     * Performs HTTP <B>GET</B> on a HTTP Servlet.  This method returns a small HTML document that indicates
     * whether or not J-Integra for .NET has been properly configured.  This method is <I>not</I> used for
     * communication with clients.
     * @param request
     *        the HTTP request posted
     * @param response
     *        the HTTP response to be sent
     * @exception java.io.IOException
     *        in the event that I/O fails on the response object
     * @exception javax.servlet.ServletException
     *        in the event that J-Integra for .NET cannot handle the request
     */
    public void doGet(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
        throws javax.servlet.ServletException, java.io.IOException
    {
        String title = "J-Integra for .NET Servlet";

        String heading = title;

        // Only the ServletContext path is checked here, not the class-relative lookup init tries
        // first.
        InputStream is = getServletContext().getResourceAsStream("/WEB-INF/classes/com/dorrotor/janet/janet.xml");

        if ( Log.isEnabled(Log.VERBOSE, Log.CONNECTION) ) Log.log(Log.VERBOSE, Log.CONNECTION,
            "JanetServlet.doGet started");

        response.setContentType("text/html");
        java.io.PrintWriter out = response.getWriter();

        out.println("<HTML><HEAD><TITLE>");
        out.println(title);
        out.println("</TITLE></HEAD><BODY>");
        out.println("<H1>" + heading + "</H1>");

        if (is == null)
            out.println("<P><FONT COLOR=\"red\"><B>Error:</B></FONT>  J-Integra for .NET config file <TT>janet.xml</TT> <B>could not be located</B>!</P>");
        else
            out.println("<P>J-Integra for .NET config file <TT>janet.xml</TT> has been <B>located</B>.</P>");
        out.println("</BODY></HTML>");
        out.close();
        if ( Log.isEnabled(Log.VERBOSE, Log.CONNECTION) ) Log.log(Log.VERBOSE, Log.CONNECTION,
            "JanetServlet.doGet ended");
    }

    /**
     * Returns a descriptive string for the Servlet.
     * @return the description string for this Servlet
     */
    public String getServletInfo()
    {
        return "J-Integra for .NET Servlet, com.dorrotor.janet.JanetServlet, version " + Janet.getVersion();
    }
}
