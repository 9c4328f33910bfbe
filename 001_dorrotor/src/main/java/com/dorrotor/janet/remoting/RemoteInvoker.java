/*
 * Sends method calls to remote objects, either through an object reference or directly to a URL,
 * and copies the result into slot 0 of the caller's last argument. Each call builds a
 * MethodMessage, serializes it with a formatter, fills a ChannelConfig and opens a
 * ChannelTransport. The reply is then read back into the same message. The shared ObjRef.state
 * counter decides which configuration, result and close steps run.
 */
package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.ChannelBase;
import com.dorrotor.janet.channels.ChannelConfig;
import com.dorrotor.janet.channels.ChannelFactory;
import com.dorrotor.janet.channels.ChannelTransport;
import com.dorrotor.janet.channels.Credentials;
import com.dorrotor.janet.formatters.Formatter;
import com.dorrotor.janet.formatters.FormatterFactory;
import com.dorrotor.janet.formatters.MethodMessage;
import com.dorrotor.janet.formatters.TypeMapper;
import com.dorrotor.util.settingsserialization.SettingsFlags;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;

public class RemoteInvoker
{

 
 public RemoteInvoker()
 {
 }

 /**
  * The formatter and the configured MIME type come from minorVersionNo, while mimeType goes only
  * into the MethodMessage. args must be non-empty, since its last element is read as the result
  * holder.
  */
 public static void invokeRemote(ObjRef ref, String majorVersionNo, String minorVersionNo, String obURI, int[] argTypes, Object[] args, String[] methodSig, Credentials credentials, ChannelBase base, String mimeType)
   throws RemoteException
 {
 
  MethodMessage mm = new MethodMessage(ref, majorVersionNo, obURI, minorVersionNo, argTypes, methodSig, false, mimeType);

 
 
  mm.setArgs(args);
  Formatter formatter = FormatterFactory.create(minorVersionNo);
  ChannelConfig config = new ChannelConfig();
  formatter.serialize(mm, config);
  config.setRequestLength(formatter.getLength());

  config.setUrl(ref.getUrl());
  
  // Headers, object URI and credentials are set only while ObjRef.state is zero; otherwise the
  // channel gets just the reference URL.
  if (ObjRef.state == 0){
   // over HTTP the object URI is appended to the endpoint URL
   if(config.getUrl().getProtocol().equalsIgnoreCase("http")){
    try{
     String val = config.getUrl().toExternalForm();
     // A slash is inserted only when the URI lacks one: endpoint E with URI obj.rem gives
     // E/obj.rem, and with /obj.rem it gives E/obj.rem as well.
     config.setUrl(ChannelFactory.createUrl((new StringBuffer()).append(val).append(ref.getUri().startsWith("/") ? "" : "/").append(ref.getUri()).toString()));
   }catch(MalformedURLException e)
    {
     throw new RemoteException((new StringBuffer()).append("Bad URI for remote object: ").append(config.getUrl()).toString());
    }
   }
   config.setMimeType(minorVersionNo);

  
   config.setContentType(formatter.getContentType());
  
   config.setAction(mm.getMethodKey());

  
   config.setObjectUri(ref.getUri());
   
   config.setCredentials(credentials);
  }
  
  config.setChannel(base);
  ChannelTransport channel = new ChannelTransport(config);
  formatter.setOutput(channel.getRequestStream());
  InputStream response = channel.getResponseStream();
  try {
   formatter.deserialize(response,config, mm);
  } finally {
   // a fault releases its connection as a good call does
   channel.close();
  }
  
  // the last argument is the array that receives the return value
  Object lastObject = args[args.length -1];
  // While state is zero a null holder is skipped; otherwise the return value is stored into slot 0
  // with no check.
  if(ObjRef.state == 0){
   if (lastObject != null)
    Array.set(lastObject, 0,mm.getReturnValue());
  }
  else
   Array.set(lastObject, 0,mm.getReturnValue());
  
  // With SettingsFlags.active set, every completed call raises the shared counter, which takes
  // later calls out of the state-zero branches above.
  if(SettingsFlags.active)
   ObjRef.state++;
 }

 /**
  * Calls a method by namespace and method name at a fixed URL, with no object reference; the URL
  * also serves as the object URI.
  */
 public static void invokeAtUrl(URL url, String majorVersionNo, String minorVersionNo, String methodName, String conversationMimeType, int[] argTypes, Object[] args, String[] methodSig, Credentials credentials, ChannelBase base)
   throws RemoteException
 {
  // majorVersionNo and minorVersionNo are the two parts from which TypeMapper.buildNamespaceUri
  // builds the namespace.
  MethodMessage msgCall = new MethodMessage(
                          majorVersionNo, minorVersionNo, methodName, 
                          TypeMapper.buildNamespaceUri(majorVersionNo, minorVersionNo), conversationMimeType, argTypes, methodSig, false);
  msgCall.setArgs(args);
 
  Formatter formatter = FormatterFactory.create(conversationMimeType);
  ChannelConfig config = new ChannelConfig();
  formatter.serialize(msgCall, config);
  config.setRequestLength(formatter.getLength());

  config.setUrl(url);
  config.setMimeType(conversationMimeType);
 
  //Select Serializer
  config.setContentType(formatter.getContentType());

  
  
  config.setAction(msgCall.getMethodKey());

  
  config.setObjectUri(url.toExternalForm());
  
  config.setCredentials(credentials);
 
  config.setChannel(base);
  ChannelTransport channel = new ChannelTransport(config);
  formatter.setOutput(channel.getRequestStream());
  InputStream response = channel.getResponseStream();
  // Unlike invokeRemote, here the channel is closed in this block only on failure; a successful
  // reply is closed further down.
  try {
   formatter.deserialize(response,config, msgCall);
  } catch (RemoteException | RuntimeException e) {
   // a fault releases its connection as a good call does
   channel.close();
   throw e;
  }

  Object lastObject = args[args.length -1];
 
  // Both the result copy and the close happen only while ObjRef.state is zero.
  if(ObjRef.state == 0){
         if (lastObject != null)
           Array.set(lastObject, 0, msgCall.getReturnValue());
        
       channel.close();
  }
 }
 
 public static void setRemoteValue(ObjRef _this, String remoteHostName, Object val, int _typeData)
 {
 }
 
 public static Object getRemoteValue(ObjRef _this, String remoteHostName, int typeData)
 {
  return null;
 }
 
 public static void writeRemoteValue(ObjRef _this, String remoteHostName, Object val, int typeData)
 {
 }
 
 public static Object getRemoteField(ObjRef _this, String fieldName)
 {
  return null;
 }

}
