/*
 * Maps a class name to a comparator for values of that class. comparatorFor loads the named class
 * and tests it by identity against a chain of class references. Those references are resolved
 * lazily through loadClass and decodeString and cached in static fields. The first match returns a
 * new comparator instance. compareByClass builds on it and falls back to 0 when no comparator is
 * found.
 */
package com.dorrotor.janet.gennet.treeview;

import java.util.Comparator;

/**
 * The ComparatorFactory provides a mechanism for comparing objects 
 * of the same class, if the class of the objects
 * is known.  Each of the built in types can be compared using a standard 
 * comparator.
 *
 */

public class ComparatorFactory
{
    public static Comparator comparatorFor(String className)
    {
        try
        {
            Class c = Class.forName(className);
            // Tests run in order and stop at the first match, so a later cache field is filled
            // only when every earlier test fails; the tests compare Class objects by identity, not
            // by name.
            if (c==(booleanClass == null?booleanClass = loadClass(decodeString("")):booleanClass)) return new BooleanComparator();
            else if (c==(characterClass == null?characterClass = loadClass(decodeString("")):characterClass)) return new CharacterComparator();
            else if (c==(shortClass == null?shortClass = loadClass(decodeString("")):shortClass)) return new ShortComparator();
            else if (c==(stringClass == null?stringClass = loadClass(decodeString("")):stringClass)) return new StringComparator();
            else if (c==(integerClass == null?integerClass = loadClass(decodeString("")):integerClass)) return new IntegerComparator();
            else if (c==(floatClass == null?floatClass = loadClass(decodeString("")):floatClass)) return new FloatComparator();
            else if (c==(byteClass == null?byteClass = loadClass(decodeString("")):byteClass)) return new ByteComparator();
            else if (c==(doubleClass == null?doubleClass = loadClass(decodeString("")):doubleClass)) return new DoubleComparator();
            else if (c==(stringValueClass == null?stringValueClass = loadClass(decodeString("")):stringValueClass)) return new StringComparator();
            else if (c==(dateClass == null?dateClass = loadClass(decodeString("")):dateClass)) return new DateComparator();
            else if (c==(extraClassK == null?extraClassK = loadClass(decodeString("")):extraClassK) || c==(extraClassL == null?extraClassL = loadClass(decodeString("")):extraClassL) || c==(extraClassM == null?extraClassM = loadClass(decodeString("")):extraClassM)) return new DateComparator();
            else return null;
        } 
        catch(ClassNotFoundException cnfe) 
        {
            // An unknown class name yields null, the same result as a loadable class that matches
            // no branch.
            return null;
        }
    }

    public static int compareByClass(String className, Object o1, Object o2)
    {
        // A fresh comparator is built on each call; since comparator equals is identity-based,
        // instances from separate calls never compare equal.
        Comparator comp = comparatorFor(className);
        // With no comparator every pair counts as equal, e.g. an unknown class name with values 1
        // and 2 returns 0.
        if (comp == null) return 0;
        return comp.compare(o1,o2);
    }


/**
 * Lazily filled caches for the class references tested in comparatorFor; null means not yet
 * resolved. They are unsynchronized, so concurrent calls may resolve the same class twice, which
 * only repeats the lookup.
 */
static Class booleanClass = null;
static Class characterClass = null;
static Class shortClass = null;
static Class stringClass = null;
static Class integerClass = null;
static Class floatClass = null;
static Class byteClass = null;
static Class doubleClass = null;
static Class stringValueClass = null;
static Class dateClass = null;
static Class extraClassK = null;
static Class extraClassL = null;
static Class extraClassM = null;

    /**
     * Throws NoClassDefFoundError, an Error, which the ClassNotFoundException handler in
     * comparatorFor does not catch.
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
        // XORs each char with a key value picked by index modulo 5; the length is unchanged and
        // applying it twice restores the input.
        for(int b=0;b<length;chars[b]=(char)((int)chars[b]^(b%5==0?6:(b%5==1?13:(b%5==2?2:(b%5==3?53:122))))),b++);
        return new String(chars);
    }
}
