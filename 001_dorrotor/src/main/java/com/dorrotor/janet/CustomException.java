/*
 * Translates Java throwables into exception objects carrying .NET-style class names, and holds the
 * static tables that drive the translation. Class loading fills typesMapping with Java-to-.NET
 * type names and javaToNetExceptions with Java exception names mapped to exception classes.
 * addCustomExceptionMapping can add further entries whose value is a plain .NET name string
 * instead. getException reads javaToNetExceptions, hands each hit to getInternalException to build
 * the instance, and climbs the superclass chain on a miss. The two static blocks run in textual
 * order, and every class-name lookup goes through classForName, so a missing class aborts
 * initialisation of this class.
 */
package com.dorrotor.janet;

import com.dorrotor.janet.System.Exception;
import com.dorrotor.janet.System.Runtime.Remoting.RemotingException;
import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.formatters.TypeMapper;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Also serves as the concrete exception created for names registered through
 * addCustomExceptionMapping, with _className set to the registered .NET name.
 */
public class CustomException extends Exception implements Serializable, ISerializable
{
    public String strongName = "";
    static Class stringClass;
    static Class integerClass;
    static Class floatClass;
    static Class doubleClass;
    static Class bigDecimalClass;
    static Class dateClass;
    static Class hashtableClass;
    static Class propertiesClass;
    static Class treeMapClass;
    static Class hashMapClass;
    static Class arrayListClass;
    static Class arithmeticExceptionClass;
    static Class indexOutOfRangeExceptionClass;
    static Class arrayTypeMismatchExceptionClass;
    static Class invalidCastExceptionClass;
    static Class missingFieldExceptionClass;
    static Class missingMethodExceptionClass;
    static Class nullReferenceExceptionClass;
    static Class formatExceptionClass;
    static Class missingMemberExceptionClass;
    static Class memberAccessExceptionClass;
    static Class argumentExceptionClass;
    static Class synchronizationLockExceptionClass;
    static Class threadStateExceptionClass;
    static Class notSupportedExceptionClass;
    static Class threadInterruptedExceptionClass;
    static Class entryPointNotFoundExceptionClass;
    static Class typeLoadExceptionClass;
    static Class outOfMemoryExceptionClass;
    static Class securityExceptionClass;
    static Class stackOverflowExceptionClass;
    static Class verificationExceptionClass;
    static Class executionEngineExceptionClass;
    static Class throwableClass;
    static Class exceptionClass;
    static Class errorClass;
    static Class customExceptionClass;

    /**
     * Maps Java classes to .NET type names; primitive and boxed forms share one value, e.g.
     * int.class and Integer both give "Int32".
     */
    public static Hashtable typesMapping = new Hashtable();

    static{
        typesMapping.put(stringClass=classForName("java.lang.String"), "System.String");
        typesMapping.put(int.class, "Int32");
        typesMapping.put(integerClass=classForName("java.lang.Integer"), "Int32");
        typesMapping.put(float.class, "Single");
        typesMapping.put(floatClass=classForName("java.lang.Float"), "Single");
        typesMapping.put(double.class, "Double");
        typesMapping.put(doubleClass=classForName("java.lang.Double"), "Double");
        typesMapping.put(void.class, "Void");
        typesMapping.put(bigDecimalClass=classForName("java.math.BigDecimal"), "System.Decimal");
        typesMapping.put(dateClass=classForName("java.util.Date"), "System.DateTime");
        // The configuration is read once, during class initialisation; when wrapper generation is
        // off, the four map types and ArrayList get no entry and their Class fields stay null.
        if(CommonConfig.getConfig().getGenerateWrappers())
        {
            typesMapping.put(hashtableClass=classForName("java.util.Hashtable"), "System.Collections.Hashtable");
            typesMapping.put(propertiesClass=classForName("java.util.Properties"), "System.Collections.Hashtable");
            typesMapping.put(treeMapClass=classForName("java.util.TreeMap"), "System.Collections.Hashtable");
            typesMapping.put(hashMapClass=classForName("java.util.HashMap"), "System.Collections.Hashtable");
            typesMapping.put(arrayListClass=classForName("java.util.ArrayList"), "System.Collections.ArrayList");
        }
    }

    /**
     * Keyed by fully qualified Java class name. Values are either Class objects, built in below,
     * or .NET name Strings added by addCustomExceptionMapping; getInternalException treats the two
     * kinds differently.
     */
    public static Hashtable javaToNetExceptions = new Hashtable();

    static{
        javaToNetExceptions.put("java.lang.ArithmeticException", arithmeticExceptionClass=classForName("com.dorrotor.janet.System.ArithmeticException"));
        javaToNetExceptions.put("java.lang.ArrayIndexOutOfBoundsException", indexOutOfRangeExceptionClass=classForName("com.dorrotor.janet.System.IndexOutOfRangeException"));
        javaToNetExceptions.put("java.lang.ArrayStoreException", arrayTypeMismatchExceptionClass=classForName("com.dorrotor.janet.System.ArrayTypeMismatchException"));
        javaToNetExceptions.put("java.lang.ClassCastException", invalidCastExceptionClass=classForName("com.dorrotor.janet.System.InvalidCastException"));
        javaToNetExceptions.put("java.lang.NoSuchFieldError", missingFieldExceptionClass=classForName("com.dorrotor.janet.System.MissingFieldException"));
        javaToNetExceptions.put("java.lang.NoSuchMethodError", missingMethodExceptionClass=classForName("com.dorrotor.janet.System.MissingMethodException"));
        javaToNetExceptions.put("java.lang.NullPointerException", nullReferenceExceptionClass=classForName("com.dorrotor.janet.System.NullReferenceException"));
        javaToNetExceptions.put("java.lang.NumberFormatException", formatExceptionClass=classForName("com.dorrotor.janet.System.FormatException"));
        javaToNetExceptions.put("java.lang.IncompatibleClassChangeError", missingMemberExceptionClass=classForName("com.dorrotor.janet.System.MissingMemberException"));
        javaToNetExceptions.put("java.lang.IllegalAccessError", memberAccessExceptionClass=classForName("com.dorrotor.janet.System.MemberAccessException"));
        javaToNetExceptions.put("java.lang.IllegalArgumentException", argumentExceptionClass=classForName("com.dorrotor.janet.System.ArgumentException"));
        javaToNetExceptions.put("java.lang.IllegalMonitorStateException", synchronizationLockExceptionClass=classForName("com.dorrotor.janet.System.Threading.SynchronizationLockException"));
        javaToNetExceptions.put("java.lang.IllegalThreadStateException", threadStateExceptionClass=classForName("com.dorrotor.janet.System.Threading.ThreadStateException"));
        javaToNetExceptions.put("java.lang.InternalError", notSupportedExceptionClass=classForName("com.dorrotor.janet.System.NotSupportedException"));
        javaToNetExceptions.put("java.lang.InterruptedException", threadInterruptedExceptionClass=classForName("com.dorrotor.janet.System.Threading.ThreadInterruptedException"));
        javaToNetExceptions.put("java.lang.UnsatisfiedLinkError", entryPointNotFoundExceptionClass=classForName("com.dorrotor.janet.System.EntryPointNotFoundException"));
        javaToNetExceptions.put("java.lang.NoClassDefFoundError", typeLoadExceptionClass=classForName("com.dorrotor.janet.System.TypeLoadException"));
        javaToNetExceptions.put("java.lang.OutOfMemoryError", outOfMemoryExceptionClass=classForName("com.dorrotor.janet.System.OutOfMemoryException"));
        javaToNetExceptions.put("java.lang.SecurityException", securityExceptionClass=classForName("com.dorrotor.janet.System.Security.SecurityException"));
        javaToNetExceptions.put("java.lang.StackOverflowError", stackOverflowExceptionClass=classForName("com.dorrotor.janet.System.StackOverflowException"));
        javaToNetExceptions.put("java.lang.VerifyError", verificationExceptionClass=classForName("com.dorrotor.janet.System.Security.VerificationException"));
        javaToNetExceptions.put("java.lang.VirtualMachineError", executionEngineExceptionClass=classForName("com.dorrotor.janet.System.ExecutionEngineException"));
    }

    public static Hashtable netNamesToStrongNames = new Hashtable();


    /**
     * Only exact class names recorded in javaToNetExceptions match, so a subclass resolves through
     * its nearest mapped ancestor: java.util.IllegalFormatException has no entry, but its
     * superclass IllegalArgumentException does, giving ArgumentException. The search stops before
     * Throwable, Exception or Error; StringIndexOutOfBoundsException climbs through
     * IndexOutOfBoundsException and RuntimeException, reaches Exception unmatched, and yields a
     * RemotingException. _source comes from netStack via TypeMapper, or is "JanetTests" when
     * netStack is null.
     */
    public static Exception getException(Class javaClass, String netStack) throws RemoteException
    {
        Object classType = javaToNetExceptions.get(javaClass.getName());
        Exception returnValue;
        while(true)
        {
            // A null result means no mapping for the current class, not a failure; a failed
            // instantiation already comes back as a RemotingException.
            returnValue = getInternalException(classType);
            if(returnValue!=null)
            {
                // classType is reused here only to null-check netStack.
                classType = netStack;
                if(classType!=null)
                {
                    returnValue._source = TypeMapper.getClassName(netStack);
                    break;
                }
                else
                {
                    returnValue._source = "JanetTests";
                    break;
                }
            }
            else
            {
                // no mapping for this class: walk up the hierarchy until a base throwable type is reached
                javaClass = javaClass.getSuperclass();
                // These three bounds are resolved lazily and cached in the static fields on the
                // first miss.
                if(throwableClass==null) throwableClass=classForName("java.lang.Throwable");
                if(exceptionClass==null) exceptionClass=classForName("java.lang.Exception");
                if(errorClass==null) errorClass=classForName("java.lang.Error");
                if(!javaClass.equals(throwableClass) && !javaClass.equals(exceptionClass) && !javaClass.equals(errorClass))
                {
                    classType = javaToNetExceptions.get(javaClass.getName());
                }
                else
                {
                    // Reaching a root type means no ancestor is mapped, so a generic remoting
                    // exception with a fixed class name stands in.
                    returnValue = new RemotingException();
                    returnValue._className = "System.Runtime.Remoting.RemoteException"; 
                    classType = netStack;
                    if(classType!=null)
                    {
                        returnValue._source = TypeMapper.getClassName(netStack);
                        break;
                    }
                    else
                    {
                        returnValue._source = "JanetTests";
                        break;
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Builds the exception for one javaToNetExceptions value. A String gives a new CustomException
     * named by it, and a Class is instantiated with its no-argument constructor and named after
     * its stripped class name. Anything else, including null, returns null so the caller keeps
     * searching.
     */
    private static Exception getInternalException(Object inNetExceptionType)
    {
        boolean isString = inNetExceptionType instanceof String;
        Object o = inNetExceptionType;
        {
            Exception classType= null;
            if(isString)
            {
                classType = new CustomException();
                classType._className = (String)inNetExceptionType;
                return classType;
            }
            // From here isString means the value is a Class, not a String.
            isString = o instanceof Class;
        }
        if(isString)
        {
            try
            {
                Exception e = null;
                Class temp = (Class)inNetExceptionType;
                e =(Exception)temp.newInstance();
                e._className = TypeMapper.stripSystemPrefix(temp.getName());
                return e;
            }
            catch(Throwable ignored)
            {
            }
            // Reached when instantiation or the cast to Exception throws, for example with no
            // accessible no-argument constructor; a RemotingException is returned so the caller
            // stops searching.
            RemotingException re = new RemotingException();
            re._className = "System.Runtime.Remoting.RemoteException";
            return re;
        }
        return null;
    }

    /**
     * Registers javaName with SerializationRegistry against CustomException, pairing each
     * serialized member name with the CustomException field it fills. It then records netName so
     * getException later builds a CustomException whose _className is netName. A repeated javaName
     * replaces the earlier entry, including a built-in Class mapping. A null netName makes
     * Hashtable.put throw after the type has already been registered.
     */
    public static void addCustomExceptionMapping(String javaName, String netName)
    {
        // The class is resolved on first use and cached in customExceptionClass.
        Class customException = customExceptionClass;
        if(customException==null)
        {
            customException=customExceptionClass=classForName("com.dorrotor.janet.CustomException");
        }
        SerializationRegistry.registerType(javaName, customException,  new String[][]
                 {{"ClassName", "_className"},{"ExceptionMethod", "_exceptionMethod"},{"Message", "_message"},{"InnerException", "_innerException"},{"HelpURL", "_helpURL"},{"StackTraceString", "_stackTraceString"},{"RemoteStackTraceString", "_remoteStackTraceString"},{"RemoteStackIndex", "_remoteStackIndex"},{"HResult", "_HResult"},{"Source", "_source"},}, true);
        javaToNetExceptions.put(javaName, netName);
    }

   /**
    * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError carrying the
    * same message, so the static initializers can call it inline; a missing class there makes
    * initialisation of CustomException fail.
    */
   static Class classForName(String value)
    {
        Class result = null;
        try
        {
            result = Class.forName(value);
        }
        catch(ClassNotFoundException e)
        {
            NoClassDefFoundError error = new NoClassDefFoundError(e.getMessage());
            throw error;
        }
        return result;
    }
}
