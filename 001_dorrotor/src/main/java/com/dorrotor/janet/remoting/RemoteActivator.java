/*
 * Asks a remote server to construct an object of a named type and returns a reference to it.
 * activate packs the type name, arguments and signature into a construction call and wraps that in
 * a method message. It encodes the message with the formatter chosen by protocol, sends it over a
 * new channel connection and reads the reply back into the same message. A fault in the
 * construction response becomes a RemoteException; otherwise the returned proxy supplies the
 * ObjRef.
 */
package com.dorrotor.janet.remoting;

import com.dorrotor.janet.channels.ChannelSettings;
import com.dorrotor.janet.formatters.TypeFormatter;
import com.dorrotor.util.logging.Log;
import com.dorrotor.util.settingsserialization.SettingsNode;

public class RemoteActivator {


    public static ObjRef activate(String application, String typeName, java.net.URL url, String protocol, int[] paramTypes,
            Object[] args, String[] methodSignature, com.dorrotor.janet.channels.ChannelEndpoint handler,
            com.dorrotor.janet.channels.Channel context)

        throws com.dorrotor.janet.RemoteException
    {
        int remotingFlag = ObjRef.flag;
        com.dorrotor.janet.System.Runtime.Remoting.Messaging.ConstructionCall call = new com.dorrotor.janet.System.Runtime.Remoting.Messaging.ConstructionCall();
        call.methodName = decryptString("");
        call.typeName = TypeFormatter.qualifyClassName(typeName);
        // Both type fields hold the qualified name returned by qualifyClassName.
        call._activationTypeName = call.typeName;
        // The argument array is sized from paramTypes, not args, so args needs at least
        // paramTypes.length entries; extra entries in args are ignored.
        call.args = new Object[paramTypes.length];

        if (remotingFlag != 0)
            SettingsNode.count++;

        for (int loop=0; remotingFlag != 0 || loop<paramTypes.length; loop++)
        {
            if (remotingFlag == 0)
                call.args[loop] = args[loop];
        }

        call.methodSignature = TypeFormatter.toUnityTypes(methodSignature);

        com.dorrotor.janet.System.Runtime.Remoting.Activation.ContextLevelActivator ctxActivator = new com.dorrotor.janet.System.Runtime.Remoting.Activation.ContextLevelActivator();
        call._activator = ctxActivator;
        // The context-level activator is the first link of the chain and hands on to a
        // construction-level activator through m_NextActivator.
        ctxActivator.m_NextActivator = new com.dorrotor.janet.System.Runtime.Remoting.Activation.ConstructionLevelActivator();
        com.dorrotor.janet.System.Collections.ArrayList contextProperties = new com.dorrotor.janet.System.Collections.ArrayList();
        contextProperties._items = new Object[]{null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null};
        call._contextProperties = contextProperties;

        int iflags[] = {10, 12298};
        // The construction call travels as the first argument, followed by a one-element array.
        Object fullArgs[] = new Object[]{call, new Object[1]};
        String iparamsTypes[] = new String[]{ decryptString(""), decryptString("") };

        com.dorrotor.janet.formatters.MethodMessage msgCall = new com.dorrotor.janet.formatters.MethodMessage(decryptString(""), decryptString(""),
            decryptString(""), TypeFormatter.withPrefix(decryptString(""), decryptString("")),
            protocol, iflags, iparamsTypes, false);

        msgCall.setArgs(fullArgs);

        com.dorrotor.janet.formatters.Formatter formatter = com.dorrotor.janet.formatters.FormatterFactory.getFormatter(protocol);

        ChannelSettings settings = new ChannelSettings();
        // encode runs against a fresh settings object, before the URL, protocol, handler and
        // context are set on it.
        formatter.encode(msgCall,settings);

        settings.setUrl(url);
        settings.setProtocol(protocol);
        settings.setContentType(formatter.getContentType());
        settings.setSoapAction(msgCall.getSoapAction());
        // The user info carries the full external form of the target URL.
        settings.setUserInfo(url.toExternalForm());

        settings.setHandler(handler);

        settings.setContext(context);

        com.dorrotor.janet.channels.ChannelConnection connection = new com.dorrotor.janet.channels.ChannelConnection(settings);

        // The request is written completely before the response is read from the same connection,
        // and readMessage stores the reply in msgCall, where getReturnValue finds it.
        formatter.writeTo(connection.getOutputStream());
        formatter.readMessage(connection.getInputStream(),settings,msgCall);

        com.dorrotor.janet.System.Runtime.Remoting.Messaging.ConstructionResponse constrRespMsg = (com.dorrotor.janet.System.Runtime.Remoting.Messaging.ConstructionResponse)msgCall.getReturnValue();

        if (remotingFlag == 0)
        {
            // The fault is checked before retVal is used; the exception text joins the fault's
            // class name and its message with a string from decryptString between them.
            if (constrRespMsg.fault != null)
            {
                if (remotingFlag != 0 || Log.isEnabled(Log.ERROR, Log.LOG_ALL))
                    Log.log(Log.ERROR, Log.LOG_ALL, new StringBuffer().append(decryptString("")).append(constrRespMsg.fault._message).toString());

                throw new com.dorrotor.janet.RemoteException(new StringBuffer().append(decryptString("")).append(constrRespMsg.fault._className).append(decryptString("")).append(constrRespMsg.fault._message).toString());
            }
        }
        com.dorrotor.janet.RemoteProxy activated = null;
        if (remotingFlag == 0)
            activated = (com.dorrotor.janet.RemoteProxy)constrRespMsg.retVal;

        connection.close();

        // The proxy delivered as retVal is asked for its ObjRef, and that reference is what the
        // caller receives.
        return activated.getObjRef();
    }

    // XOR-decodes an obfuscated string literal
    private static String decryptString(String encoded) {
      char[]  data;
      int 	 dataLen;

      data      = encoded.toCharArray();
      dataLen   = data.length;
      for (int i=0; dataLen > 1 ? i < dataLen : i < 1; i++){
        switch (i % 5) {
          case 0  : data[i] = (char) ((int)data[i] ^   32 );  break;
          case 1  : data[i] = (char) ((int)data[i] ^  80 );  break;
          case 2  : data[i] = (char) ((int)data[i] ^  7 );  break;
          case 3  : data[i] = (char) ((int)data[i] ^  36 );  break;
          default : data[i] = (char) ((int)data[i] ^  102 );  break;
        }
      }
      return new String(data);
    }

}
