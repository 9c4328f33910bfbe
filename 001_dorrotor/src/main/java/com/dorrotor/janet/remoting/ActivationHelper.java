/*
 * Creates an object on a remote server by sending a constructor call wrapped in an Activate
 * request, then returns the reference held by the proxy the server sends back. A ConstructionCall
 * carries the type name, arguments and signature, and is chained to a context-level then a
 * construction-level activator. That call becomes the first argument of a MethodMessage for
 * Activate. The formatter chosen by MIME type serializes the message into a ChannelConfig, which
 * then gets the endpoint, headers and credentials before a ChannelTransport is opened. The reply
 * is read into the same message, the channel is closed, and a server fault becomes a
 * RemoteException.
 */
package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.System.Collections.ArrayList;
import com.dorrotor.janet.System.Runtime.Remoting.Activation.ConstructionLevelActivator;
import com.dorrotor.janet.System.Runtime.Remoting.Activation.ContextLevelActivator;
import com.dorrotor.janet.System.Runtime.Remoting.Messaging.ConstructionCall;
import com.dorrotor.janet.System.Runtime.Remoting.Messaging.ConstructionResponse;
import com.dorrotor.janet.System.Runtime.Remoting.Messaging.MethodResponse;
import com.dorrotor.janet.channels.ChannelBase;
import com.dorrotor.janet.channels.ChannelConfig;
import com.dorrotor.janet.channels.ChannelTransport;
import com.dorrotor.janet.channels.Credentials;
import com.dorrotor.janet.formatters.Formatter;
import com.dorrotor.janet.formatters.FormatterFactory;
import com.dorrotor.janet.formatters.MethodMessage;
import com.dorrotor.janet.formatters.TypeMapper;
import com.dorrotor.util.logging.Log;

import java.io.InputStream;
import java.net.URL;

public class ActivationHelper
{

   /**
    * Private, so the class is used only through its static method.
    */
   private ActivationHelper()
   {
   }
 
   public static ObjRef createRemoteObject(String majorVersionNo, String minorVersionNo, URL url, String conversationMimeType, int[] argTypes, Object[] args, String[] methodSig, Credentials credentials, ChannelBase base)
      throws RemoteException
   {
      // Formulate a ConstructionCall msg
      // construct arguments
  
      ConstructionCall callMessage = new ConstructionCall();
      callMessage.methodName = ".ctor";
      callMessage.typeName = TypeMapper.getSimpleName(minorVersionNo);
      callMessage._activationTypeName = callMessage.typeName;
      // The copy length comes from argTypes, so args must hold at least argTypes.length entries or
      // an ArrayIndexOutOfBoundsException is thrown; extra entries are ignored.
      callMessage.args = new Object[argTypes.length];
      for(int i = 0; i < argTypes.length; i++)
         callMessage.args[i] = args[i];
  
      callMessage.methodSignature = TypeMapper.toTypeHolders(methodSig);
      MethodResponse ctorResponse  = null;
  
  
      ContextLevelActivator ctxLevelAct = new ContextLevelActivator();
      callMessage._activator = ctxLevelAct;
      ctxLevelAct.m_NextActivator = new ConstructionLevelActivator();
  
      ArrayList contextProperties = new ArrayList();
      contextProperties._items = new Object[] {
         null, null, null, null, null, null, null, null, null, null, null, null, 
         null, null, null, null
      };
      callMessage._contextProperties = contextProperties;
  
      // From here argTypes describes the two Activate arguments, not the constructor's; the
      // constructor arguments already live in callMessage.
      argTypes = (new int[] {
         10, 12298
      });
      Object[] activateArgs = {callMessage, new Object[1] };
      String[] activateSignature = {"System.Runtime.Remoting.Activation.IConstructionCallMessage", "void"};
      MethodMessage mm = new MethodMessage(
                           "mscorlib", "System.Runtime.Remoting.Activation.IActivator", "Activate", 
                           TypeMapper.buildNamespaceUri("mscorlib", "System.Runtime.Remoting.Activation.IActivator"), conversationMimeType, argTypes, activateSignature, false
    );
     
  
  
    mm.setArgs(activateArgs);
  Formatter formatter = FormatterFactory.create(conversationMimeType);
  ChannelConfig config = new ChannelConfig();
  // Serialization must come before setRequestLength, because the formatter knows the body length
  // only afterwards.
  formatter.serialize(mm, config);
  config.setRequestLength(formatter.getLength());

  config.setUrl(url);
  config.setMimeType(conversationMimeType);
 
  //Select Serializer
  config.setContentType(formatter.getContentType());

  
  
  config.setAction(mm.getMethodKey());

  
  config.setObjectUri(url.toExternalForm());
  
  config.setCredentials(credentials);
 
  config.setChannel(base);
  ChannelTransport channel = new ChannelTransport(config);
  // The request stream exists only once the transport is built, so the configuration must be
  // complete before this point.
  formatter.setOutput(channel.getRequestStream());
  InputStream response = channel.getResponseStream();
  try {
   formatter.deserialize(response,config, mm);
  } finally {
   // a fault releases its connection as a good call does
   channel.close();
  }
  
  // The return value is cast to ConstructionResponse, so any other reply type fails with a
  // ClassCastException.
  ctorResponse = (ConstructionResponse)mm.getReturnValue();
 
  if (ctorResponse.fault!= null)
  {
   if (Log.isEnabled(Log.ERROR, Log.LOG_ALL))
    Log.log(Log.ERROR, Log.LOG_ALL, (new StringBuffer()).append("Server threw an exception during construction: ").append(ctorResponse.fault._message).toString());
   // The thrown message carries both the fault's class name and its message; the log line, written
   // only when error logging is on, carries just the message.
   throw new RemoteException((new StringBuffer()).append("Server threw an exception: **** ").append(ctorResponse.fault._className).append(" - ").append(ctorResponse.fault._message).toString());
  }
  else
  {
   RemoteProxy _returnValue = (RemoteProxy)ctorResponse.retVal;
   return _returnValue.getObjRef();
  }
 }

}
