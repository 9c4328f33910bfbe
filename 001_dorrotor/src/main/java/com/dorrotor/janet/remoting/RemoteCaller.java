/*
 * Sends method calls to remote endpoints and copies each result back to the caller. invokeRemote
 * addresses an ObjRef: it builds a method message from the reference, encodes it with the
 * formatter chosen by port and fills the channel settings. It then sends the request, reads the
 * reply and puts the return value into the last argument. invokeUrl does the same against a plain
 * URL, naming the target by type and method strings. ObjRef.flag, read when a call starts, selects
 * branches, and invokeRemote stores it back incremented when SettingsNode.count, which
 * RemoteActivator raises, is nonzero.
 */
package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.ChannelSettings;
import com.dorrotor.janet.channels.TcpChannelRegistry;
import com.dorrotor.janet.formatters.TypeFormatter;
import com.dorrotor.util.settingsserialization.SettingsNode;

import java.lang.reflect.Array;
import java.net.MalformedURLException;

public class RemoteCaller{

    public static void invokeRemote(ObjRef r, String methodName, String port, String methodSpecName,
            int[] iflags , Object[] oparams , String[] oparamsTypes, com.dorrotor.janet.channels.ChannelEndpoint handler, com.dorrotor.janet.channels.Channel context, String fileName)
        throws com.dorrotor.janet.RemoteException
        {
            int remotingFlag = ObjRef.flag;
            ChannelSettings settings;
              com.dorrotor.janet.formatters.MethodMessage msgCall = new com.dorrotor.janet.formatters.MethodMessage(r,methodName,methodSpecName,port,iflags,oparamsTypes,false, fileName);
              msgCall.setArgs(oparams);
              // The port argument, not the URL scheme, chooses the formatter, and it later becomes
              // the settings protocol.
              com.dorrotor.janet.formatters.Formatter formatter = com.dorrotor.janet.formatters.FormatterFactory.getFormatter(port);
              settings = new ChannelSettings();
              formatter.encode(msgCall,settings);
              settings.setUrl(r.getUrl());
        if (remotingFlag == 0)
        {
            String toTest = settings.getUrl().getProtocol();
            // Only when the URL scheme equals the string from decryptString, ignoring case, is the
            // object URI appended; other schemes keep the ObjRef URL unchanged.
            if (toTest.equalsIgnoreCase(decryptString("")))
            {
                // append the object URI to the channel URL
                try
                {
                    String protUrl = settings.getUrl().toExternalForm();
                    String moreUrls = r.getUri();
                    // The URI is appended directly with no separator added, so a URL ending in a
                    // slash and a URI without one join into a single path.
                    protUrl = new StringBuffer().append(protUrl).append(moreUrls).toString();
                    settings.setUrl(TcpChannelRegistry.toUrl(protUrl));
                }
                catch(MalformedURLException e)
                {
                    // A URL that TcpChannelRegistry rejects is reported as a RemoteException
                    // naming the URL as it was before the append.
                    throw new RemoteException(new StringBuffer().append(decryptString("")).append(settings.getUrl()).toString());
                }
            }
            settings.setProtocol(port);
            settings.setContentType(formatter.getContentType());
            settings.setSoapAction(msgCall.getSoapAction());
            // Here the user info is the object URI, whereas activate and invokeUrl use the full
            // URL.
            settings.setUserInfo(r.getUri());
            settings.setHandler(handler);
        }
              settings.setContext(context);
              com.dorrotor.janet.channels.ChannelConnection connection = new com.dorrotor.janet.channels.ChannelConnection(settings);
              formatter.writeTo(connection.getOutputStream());
              formatter.readMessage(connection.getInputStream(),settings,msgCall);
              // The connection can be closed before the return value is written, because the reply
              // is already held in msgCall.
              connection.close();
              // the last argument is an array that receives the return value
              Object o = oparams[oparams.length-1];
              if (remotingFlag == 0)
              {
                  // A null holder is skipped, so callers that do not pass a holder get no result.
                  if (o != null)
                  {
                      Array.set(o, 0, msgCall.getReturnValue());
                  }
              }
              else
              {
                  Array.set(o, 0, msgCall.getReturnValue());
              }

              // When SettingsNode.count is nonzero, the incremented local copy is written back to
              // ObjRef.flag, which every later call in these classes reads.
              if (SettingsNode.count != 0)
              {
                  remotingFlag++;
                  ObjRef.flag = remotingFlag;
              }
        }
  /**
   * setMember, getMember, setElement and getField have empty bodies; the two getters always return
   * null.
   */
  public static void setMember(ObjRef localRef, String typeName, Object localObject, int offset){
  }

    public static Object getMember(ObjRef localRef, String typeName, int offset){
  return null;
    }


  public static void setElement(ObjRef localRef, String arrName, Object i, int offset){
  }


  public static Object getField(ObjRef localRef, String name){
    return null;
  }


  // XOR-decodes an obfuscated string literal
  private static String decryptString(String encoded) {
      char[]  data;
      int 	 dataLen;

      data      = encoded.toCharArray();
      dataLen   = data.length;
      for (int i=0; dataLen > 1 ? i < dataLen : i < 1; i++){
        switch (i % 5) {
          case 0  : data[i] = (char) ((int)data[i] ^   85 );  break;
          case 1  : data[i] = (char) ((int)data[i] ^  82 );  break;
          case 2  : data[i] = (char) ((int)data[i] ^  22 );  break;
          case 3  : data[i] = (char) ((int)data[i] ^  67 );  break;
          default : data[i] = (char) ((int)data[i] ^  74 );  break;
        }
      }
      return new String(data);
    }

  public static void invokeUrl(java.net.URL objName, String returnType, String port, String methodName, String protocol, int[] args, Object[] oparam, String[] protocolName, com.dorrotor.janet.channels.ChannelEndpoint handler, com.dorrotor.janet.channels.Channel context)throws com.dorrotor.janet.RemoteException{
      // returnType and port name the target and are also joined by withPrefix; protocol picks the
      // formatter, and the full URL becomes the user info.
      com.dorrotor.janet.formatters.MethodMessage msgCall = new com.dorrotor.janet.formatters.MethodMessage(returnType, port, methodName,
                          TypeFormatter.withPrefix(returnType, port),
                          protocol,args,protocolName,false);
      ChannelSettings settings;

      msgCall.setArgs(oparam);

      com.dorrotor.janet.formatters.Formatter formatter = com.dorrotor.janet.formatters.FormatterFactory.getFormatter(protocol);

      settings = new ChannelSettings();
      formatter.encode(msgCall,settings);

      settings.setUrl(objName);
      settings.setProtocol(protocol);
      settings.setContentType(formatter.getContentType());
      settings.setSoapAction(msgCall.getSoapAction());
      settings.setUserInfo(objName.toExternalForm());
      settings.setHandler(handler);
      settings.setContext(context);

      com.dorrotor.janet.channels.ChannelConnection connection = new com.dorrotor.janet.channels.ChannelConnection(settings);
      formatter.writeTo(connection.getOutputStream());

      formatter.readMessage(connection.getInputStream(),settings,msgCall);
      Object o = oparam[oparam.length-1];
      // Storing the result and closing the connection both happen only while ObjRef.flag is zero;
      // a null holder skips just the store.
      if (ObjRef.flag == 0)
      {
          if (o != null)
          {
              // the last argument is an array that receives the return value
              Array.set(o, 0, msgCall.getReturnValue());
          }
          connection.close();
      }
    }

}
