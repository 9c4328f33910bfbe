/*
 * Handles one incoming remote call on the server side. processRequest picks a formatter from the
 * channel protocol, reads the request, dispatches it through MessageDispatcher and encodes the
 * result. Any throwable is turned into an encoded fault instead of escaping. The formatter is kept
 * in a field so that writeResponse can later write the header and the encoded reply.
 * processRequest must therefore run before writeResponse on the same instance, and createSink
 * hands out a fresh instance on each call.
 */
package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.ChannelListener;
import com.dorrotor.janet.channels.ChannelProtocol;
import com.dorrotor.janet.channels.ChannelSettings;
import com.dorrotor.janet.serialization.TypeRegistry;
import com.dorrotor.util.logging.Log;

import java.io.InputStream;
import java.io.OutputStream;

public class RemotingStreamSink implements ChannelListener{

    public ChannelListener createSink(){
        return new RemotingStreamSink();
    }

    // XOR-decodes an obfuscated string literal
    private static String decryptString(String encoded) {
      char[]  data;
      int 	 dataLen;

      data      = encoded.toCharArray();
      dataLen   = data.length;
      for (int i=0; dataLen > 1 ? i < dataLen : i < 1; i++){
        switch (i % 5) {
          case 0  : data[i] = (char) ((int)data[i] ^   79 );  break;
          case 1  : data[i] = (char) ((int)data[i] ^  68 );  break;
          case 2  : data[i] = (char) ((int)data[i] ^  110 );  break;
          case 3  : data[i] = (char) ((int)data[i] ^  17 );  break;
          default : data[i] = (char) ((int)data[i] ^  19 );  break;
        }
      }
      return new String(data);
    }

    /**
     * Set by processRequest and cleared by writeResponse, so a second writeResponse without a new
     * processRequest finds it null.
     */
    com.dorrotor.janet.formatters.Formatter formatter;
    public void processRequest(InputStream is, ChannelSettings cs) throws Exception{
        int remotingFlag = ObjRef.flag;
      formatter = com.dorrotor.janet.formatters.FormatterFactory.getFormatter(cs.getProtocol());
      com.dorrotor.janet.formatters.MethodMessage mc = null;
      try{
        mc = formatter.readMessage(is,cs,null);
        MessageDispatcher.dispatch(mc, cs);
        formatter.encode(mc, cs);
      } catch (Throwable t)
      {
          String msgLog = new StringBuffer().append(decryptString("")).append(t.getClass().getName()).append(" ").append(t.getMessage()).toString();

          // mc stays null when the request itself could not be read
          String methodName = mc == null ? null : mc.getMethodName();
          String typeName = mc == null ? null : mc.getTypeName();
          boolean shouldLog = Log.isEnabled(Log.ERROR, Log.LOG_ALL);
          if (remotingFlag == 0)
          {
              if (shouldLog) {
                  Log.log(Log.ERROR, Log.LOG_ALL, msgLog);
              }
              // While ObjRef.flag is zero, shouldLog is reused after logging: it becomes whether
              // TypeRegistry knows the exception's class, and that choice picks the last argument
              // of encodeFault.
              shouldLog = TypeRegistry.hasType(t.getClass().getName());
          }

          if (shouldLog)
          {
            formatter.encodeFault(t, methodName, typeName, true);
            if (remotingFlag != 0)
                formatter.encodeFault(t, methodName, typeName, false);
          }
          else
          {
            formatter.encodeFault(t, methodName, typeName, false);

          }
      }
      finally
      {
          // The logical call context is cleared after both successful and failed requests.
          com.dorrotor.janet.System.Runtime.Remoting.Messaging.LogicalCallContext.clearLogicalCallContext();
      }

      // The protocol field of the settings is overwritten with the formatter's content type before
      // the response is written.
      cs.setProtocol(formatter.getContentType());
    }

    public void writeResponse(OutputStream os, ChannelSettings cs) throws RemoteException{
        ChannelProtocol.writeRequest(os,cs);
        formatter.writeTo(os);
        // Dropping the formatter releases the encoded reply once it has been written.
        formatter = null;
    }
}
