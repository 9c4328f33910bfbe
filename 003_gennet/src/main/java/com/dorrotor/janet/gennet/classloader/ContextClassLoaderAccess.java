/*
 * Reaches the current thread's context class loader getter and setter through reflection. Both
 * methods are looked up once in the static initializer and cached in static fields.
 * setContextClassLoader and getContextClassLoader invoke those cached Method objects on
 * Thread.currentThread(). hasContextClassLoaderSupport reports whether both lookups succeeded. The
 * class references the lookups need come from loadClass, using names produced by decodeString, and
 * are cached in threadClass and classLoaderClass.
 */
package com.dorrotor.janet.gennet.classloader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ContextClassLoaderAccess
{
    /**
     * These stay null when a lookup fails; each accessor checks its own field before invoking, so
     * a null field turns that call into a no-op.
     */
    static private Method getContextMethod = null, setContextMethod = null;
    static Class threadClass = null;
    static Class classLoaderClass = null;
    
    static 
    {
        try
        {
            // The null argument to getMethod selects the overload with no parameters, as a getter
            // has.
            getContextMethod = (threadClass == null?threadClass = ContextClassLoaderAccess
					.loadClass(decodeString("")):threadClass).getMethod(decodeString(""),
					null);

            // The one-element parameter array makes getMethod match a method taking a single
            // argument of the loaded class.
            Class params[] = new Class[] { classLoaderClass == null?(classLoaderClass = ContextClassLoaderAccess.loadClass(decodeString(""))):classLoaderClass
            }; // set method

            // threadClass is reused from the getter lookup when already set, so that class is
            // resolved only once.
            setContextMethod = (threadClass == null?threadClass = ContextClassLoaderAccess
					.loadClass(decodeString("")):threadClass).getMethod(decodeString(""),
                            params);
        }
        catch (Exception e)
        {
            // if any of these methods cannot be found, the setter and getter do
            // nothing and hasContextClassLoaderSupport() returns false (as error
            // reporting is not allowed in a class initializer)
        }
    }

    static public void setContextClassLoader(ClassLoader theLoader)
    {
        if (setContextMethod == null)
            return;

        try
        {
            Thread currThread = Thread.currentThread();
            // Reflection failures are swallowed, so callers cannot tell whether the loader was
            // set; check hasContextClassLoaderSupport beforehand.
            setContextMethod.invoke(currThread, new Object[] { theLoader });
            
        }
        catch (IllegalAccessException e)
        {
        }
        catch (InvocationTargetException e)
        {
        }
    }

    static public ClassLoader getContextClassLoader()
    {
        if (getContextMethod == null)
            return null;

        try
        {
            Thread currThread = Thread.currentThread();
            return (ClassLoader) getContextMethod.invoke(currThread, null);
        }
        catch (IllegalAccessException e)
        {
        }
        catch (InvocationTargetException e)
        {
        }
        // Reached when invoke throws; this null cannot be told apart from a thread whose context
        // loader really is null.
        return null;
    }

    static public boolean hasContextClassLoaderSupport()
    {
        if (getContextMethod == null || setContextMethod == null)
            return false;
        return true;
    }

    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError so the call can sit inside
     * the field-assigning expressions above.
     */
    static Class loadClass(String className)
    {
        try
        {      
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

// XOR-decodes a string constant with a five-value key
private static String decodeString(String string)
    {
        char[]chars=string.toCharArray();
        int length=chars.length;
        // Each char is XORed with one of five key values chosen by index modulo 5, so index 7 uses
        // the third value; applying it twice restores the input.
        for(int c=0;(length>1)?c<length:c<1;chars[c]=(char)((int)chars[c]^(c%5==0?90:(c%5==1?27:(c%5==2?37:(c%5==3?96:124))))),c++);
        return new String(chars);
    }
}
