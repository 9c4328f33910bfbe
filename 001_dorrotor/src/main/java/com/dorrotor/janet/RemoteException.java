/*
 * Wraps errors from remote .NET calls as Java exceptions, each holding a class name, a message and
 * a prebuilt fullMessage that the printStackTrace overrides print instead of a Java trace.
 * getException maps a .NET exception to the Java class named by its _className, using a reflected
 * constructor that takes a System.Exception and caching one constructor per name in
 * constructorCache. The static block sets fallbackConstructor first, because names that fail to
 * map are pointed at it in that cache.
 */
package com.dorrotor.janet;

public class RemoteException
    extends java.lang.Exception
{
    static java.lang.Class remoteExceptionClass = null;
    static java.lang.Class systemExceptionClass = null;

    /**
     * Maps a .NET class name to the constructor used for it, and is shared by all callers through
     * a synchronized Hashtable.
     */
    static java.util.Hashtable constructorCache = new java.util.Hashtable();
    static java.lang.reflect.Constructor fallbackConstructor = null;
    public static boolean controlFlag = false;

    static {
        try
        {
            // The ternaries fill the class fields on first use; both are still null in this static
            // block, so each class is loaded here.
            java.lang.Class cfrec = remoteExceptionClass != null ? remoteExceptionClass : (remoteExceptionClass=classForName("com.dorrotor.janet.RemoteException"));
            java.lang.Class csec = systemExceptionClass != null ? systemExceptionClass : (systemExceptionClass=classForName("com.dorrotor.janet.System.Exception"));
            // getDeclaredConstructor makes fallbackConstructor this class's own constructor that
            // takes a System.Exception.
            fallbackConstructor = cfrec.getDeclaredConstructor(new java.lang.Class[]{csec});
        }
        catch(NoSuchMethodException nme) { /* This will never happen */ }
        catch(java.lang.SecurityException se) { /* This should never happen */ }
    }

    /**
     * Gets the exception that is most likely to match the .NET exception thrown.
     */
    public static RemoteException getException(com.dorrotor.janet.System.Exception sourceException)
    {
        RemoteException exception = null;

        if (sourceException != null)
        {
            if (sourceException._className != null)
            {
                try
                {
                    java.lang.reflect.Constructor constructor = (java.lang.reflect.Constructor) constructorCache.get(sourceException._className);
                    // On a cache miss, the named class must load and have a public constructor
                    // taking a System.Exception; the constructor found is cached for later calls.
                    if (constructor==null)
                    {
                        // Get the correct constructor.
                        java.lang.Class cclass = java.lang.Class.forName(sourceException._className);
                        java.lang.Class csec = systemExceptionClass != null ? systemExceptionClass : (systemExceptionClass=classForName("com.dorrotor.janet.System.Exception"));
                        java.lang.reflect.Constructor cons = cclass.getConstructor(new java.lang.Class[]{csec});
                        constructorCache.put(sourceException._className, cons);
                        constructor = cons;
                    }
                    // Use the constructor.
                    exception = (RemoteException) constructor.newInstance(new java.lang.Object[]{sourceException});
                }
                catch(java.lang.Exception e)
                {
                    // Any failure lands here, including a class that is not a RemoteException. The
                    // name is then mapped to fallbackConstructor, so later calls build a plain
                    // RemoteException that keeps the .NET class name, and this call falls through
                    // to the direct constructor below.
                    exception = null;

                    // This means that we need to use the fallback constructor.
                    constructorCache.remove(sourceException._className);
                    constructorCache.put(sourceException._className, fallbackConstructor);
                }
            }
        }
        if (exception == null)
            exception = new RemoteException(sourceException);
        return exception;
    }

    public RemoteException(String s)
    {
        super(s); // So that we can find out the stack track contents.

        // Throwable's printStackTrace begins with toString(), which still reads className
        // "RemoteException" and message "", because message is set only after this point.
        java.io.StringWriter sw = new java.io.StringWriter();
        super.printStackTrace(new java.io.PrintWriter(sw));
        String stackTrace = sw.toString();
        this.message = s;

        // Cutting at the first carriage return drops that header line. For example,
        // "RemoteException: \r\n\tat X.y" leaves "\r\n\tat X.y" after the new "RemoteException: s"
        // prefix. Without a \r, the whole trace, header included, is appended.
        int index = stackTrace.indexOf("\r");
        if (index!=-1) fullMessage = className+": "+message+stackTrace.substring(index);
        else fullMessage = className+": "+message+stackTrace;
    }

    public RemoteException(Exception innerException)
    {
        this("caused by inner exception: "+innerException.getMessage());
        this.innerException = innerException;
    }

    public RemoteException(com.dorrotor.janet.System.Exception exception)
    {
        super(exception._message);
        className = exception._className;
        message = exception._message;
        // Uses the .NET stack trace text as it is; no Java trace is captured here.
        fullMessage = className+": "+message+"\r\n"+exception._stackTraceString;
    }

    private String className = "RemoteException";
    private String message = "";
    private String fullMessage = "";

    private java.lang.Exception innerException = null;

    public Exception getInnerException() { return innerException; }

    public final void printStackTrace()
    {
        java.lang.System.err.println(fullMessage);
    }

    /**
     * Unlike the no-argument form, this overload and the next print fullMessage without a trailing
     * line break.
     */
    public final void printStackTrace(java.io.PrintStream s)
    {
        s.print(fullMessage);
    }

    public final void printStackTrace(java.io.PrintWriter s)
    {
        s.print(fullMessage);
    }

    public String toString()
    {
        return className+": "+message;
    }

    /**
     * Loads a class by name, turning a missing class into a NoClassDefFoundError.
     */
    static java.lang.Class classForName(String s)
    {
        java.lang.Class c = null;
        try
        {
            c = java.lang.Class.forName(s);
        }
        catch(java.lang.ClassNotFoundException cnfe)
        {
            // Rethrown as an Error, so the static block and getException need not handle a checked
            // exception.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
        return c;
    }
}
