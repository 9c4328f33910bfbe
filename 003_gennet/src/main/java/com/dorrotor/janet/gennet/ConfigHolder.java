/*
 * Keeps a settings node that gathers Java type names into two tables, a primary collection of
 * entries and a secondary directory of deferred entries, and saves or loads the whole node as XML.
 * restoreEntries drives the work: it loads the class of each hidden primary entry, walks it by
 * reflection, and adds each type reached through fields, method signatures, constructors,
 * interfaces and superclasses as a deferred entry once filterClass lets it through. It then walks
 * hidden deferred entries in repeated passes so that types found there are followed too. Nearly
 * every loop and lazy creation also reads the shared static ClassSourceFrame.mode: only at zero do
 * tables get created and loops run to the end, otherwise they stop early. setIgnoreErrors must be
 * called before restoreEntries for it to have any effect.
 */
package com.dorrotor.janet.gennet;

import com.dorrotor.util.settingsserialization.SettingsNode;
import com.dorrotor.util.tools.Logger;
import com.dorrotor.util.xml.XmlException;
import com.dorrotor.util.xml.XmlReader;
import com.dorrotor.util.xml.XmlWriter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

public class ConfigHolder extends SettingsNode
{

    /**
     * The node name passed to super comes from decodeString; the name set is created here because
     * restoreEntries clears and fills it, and ignoreErrors keeps its default of false until
     * setIgnoreErrors is called.
     */
    public ConfigHolder()
    {
        super(decodeString(""));
        pendingNames = new HashSet();
        enabled = true;
    }

    public void setEnabled(boolean flag)
    {
        enabled = flag;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Writes the same field as setEnabled, so the two setters cannot hold different values.
     */
    public void setShowEnabled(boolean flag)
    {
        setEnabled(flag);
    }

    /**
     * Read only by the first walking pass in restoreEntries; the later deferred passes skip
     * missing classes and rethrow link errors whatever this is set to.
     */
    public void setIgnoreErrors(boolean flag)
    {
        ignoreErrors = flag;
    }

    // The names under which the build reads the project
    public SettingCollection getSourceClasses()
    {
        return getPrimaryTable();
    }

    public SettingDirectory getTargetClasses()
    {
        return getSecondaryTable();
    }

    public String getName()
    {
        return getFirstValue();
    }

    public String getDescription()
    {
        return getFifthValue();
    }

    public String getProxyName()
    {
        return getThirdValue();
    }

    public boolean getBuildOptions()
    {
        return isFlag();
    }

    // The URL of the assembly writer service, the value SettingsValidator checks against it
    public String getOutputDirectory()
    {
        return getSecondValue();
    }

    // The class path given to the plug-in reader, entries separated by ';'
    public String getClasspath()
    {
        return getValue("Classpath", "");
    }

    public void setFirstValue(String s)
    {
        setValue(decodeString(""), s);
    }

    public void setSecondValue(String s)
    {
        setValue(decodeString(""), s);
    }

    public String getFirstValue()
    {
        return getValue(decodeString(""), "");
    }

    public String getSecondValue()
    {
        return getValue(decodeString(""), decodeString(""));
    }

    public void setThirdValue(String s)
    {
        setValue(decodeString(""), s);
    }

    public String getThirdValue()
    {
        return getValue(decodeString(""), "");
    }

    public void setFourthValue(String s)
    {
        setValue(decodeString(""), s);
    }

    public String getFourthValue()
    {
        return getValue(decodeString(""), "");
    }

    /**
     * Unlike the other numbered values this reads the child map directly, so it returns null when
     * nothing is stored and throws ClassCastException if the stored child is not a String.
     */
    public String getFifthValue()
    {
        return (String)children.get(decodeString(""));
    }

    public void setFifthValue(String s)
    {
        children.put(decodeString(""), s);
    }

    /**
     * True only when the stored value equals one decoded constant; a missing value falls back to a
     * second decoded default before the comparison, so the call never meets null.
     */
    public boolean isFlag()
    {
        return getValue(decodeString(""), decodeString("")).equals(decodeString(""));
    }

    public void setFlag(boolean flag)
    {
        // Stores one of two decoded constants, the first of which is the one isFlag compares
        // against.
        children.put(decodeString(""), flag ? decodeString("") : decodeString(""));
    }

    /**
     * In mode zero a missing table is created on first access, so callers may use the result
     * straight away; in any other mode the stored child is returned as found and may be null.
     */
    public SettingCollection getPrimaryTable()
    {
        SettingCollection table = (SettingCollection)getChildOr(decodeString(""), (SettingCollection) null);
        SettingCollection result = table;
        if (ClassSourceFrame.mode == 0)
        {
            if (result == null)
            {
                ensurePrimaryTable();
                table = (SettingCollection)getChildOr(decodeString(""), (SettingCollection) null);
            }
            result = table;
        }
        return result;
    }

    /**
     * Creates the table only when the mode is zero and no child is present, so calling it twice
     * leaves the first table in place.
     */
    public void ensurePrimaryTable()
    {
        SettingCollection table = (SettingCollection)getChildOr(decodeString(""), (SettingCollection) null);
        if (ClassSourceFrame.mode == 0)
        {
            if (table == null)
            {
                children.put(decodeString(""), new SettingCollection());
            }
        }
    }

    public SettingDirectory getSecondaryTable()
    {
        SettingDirectory table = (SettingDirectory)getChildOr(decodeString(""), (SettingDirectory) null);
        SettingDirectory result = table;
        if (ClassSourceFrame.mode == 0)
        {
            if (result == null)
            {
                ensureSecondaryTable();
                table = (SettingDirectory)getChildOr(decodeString(""), (SettingDirectory) null);
            }
            result = table;
        }
        return result;
    }

    public void ensureSecondaryTable()
    {
        SettingDirectory table = (SettingDirectory)getChildOr(decodeString(""), (SettingDirectory) null);
        if (ClassSourceFrame.mode == 0)
        {
            if (table == null)
            {
                children.put(decodeString(""), new SettingDirectory());
            }
        }
    }

    /**
     * The new entry goes into the primary table, which getPrimaryTable creates on demand in mode
     * zero.
     */
    public TypeSetting addEntry(String s, boolean flag)
    {
        TypeSetting entry = new TypeSetting(s, flag, true);
        putEntry(entry);
        return entry;
    }

    public void putEntry(TypeSetting entry)
    {
        SettingCollection table = getPrimaryTable();
        table.addSetting(entry);
    }

    /**
     * Unlike addEntry, the caller's flag becomes the third constructor argument and the second is
     * fixed at false.
     */
    public TypeSetting addDeferredEntry(String s, boolean flag)
    {
        TypeSetting entry = new TypeSetting(s, false, flag);
        putDeferredEntry(entry);
        return entry;
    }

    public void putDeferredEntry(TypeSetting entry)
    {
        SettingDirectory table = getSecondaryTable();
        table.addSetting(entry);
        // Logged at level 3 under category 4096 with the entry's name and hidden state.
        Logger.log(3, 4096L, decodeString("") + entry.getName() + decodeString("") + entry.isHidden());
    }

    /**
     * Types that filterClass rejects are dropped here, so every deferred entry made from a walked
     * class has already passed the exclusions and the primary-table check.
     */
    public void addClass(Class c)
    {
        Class filtered = filterClass(c);
        Class target = filtered;
        if (ClassSourceFrame.mode == 0)
        {
            if (target == null)
            {
                return;
            }
            target = filtered;
        }
        // Class.toString() carries a "class " or "interface " prefix; keep only the name
        String s = target.toString();
        // For example "class java.lang.String" has its last space before "java", so the name kept
        // is "java.lang.String"; arrays never reach this point because filterClass has already
        // swapped them for their component type.
        int i = s.lastIndexOf(' ');
        if (i >= 0)
        {
            s = s.substring(i + 1);
        }
        TypeSetting entry = new TypeSetting(s, false, true);
        putDeferredEntry(entry);
    }

    /**
     * Removes only from the primary table; deferred entries with the same name stay in the
     * secondary table.
     */
    public void removeEntry(TypeSetting entry)
    {
        SettingCollection table = getPrimaryTable();
        table.removeSetting(entry);
    }

    /**
     * Runs in four phases: remember which deferred entries are not hidden and empty the secondary
     * table, walk hidden primary entries, walk hidden deferred entries in up to ten passes, then
     * mark the remembered names as not hidden again. Failures while loading or linking are logged
     * and either skipped or rethrown as a plain Throwable.
     */
    public void restoreEntries()
        throws Throwable
    {
        // The mode is read once here, so a change during the call does not affect this method's
        // own loops; walkClass and filterClass read it again each time they are called.
        int mode = ClassSourceFrame.mode;
        boolean hidden = false;
        Enumeration e = null;
        String s = null;
        Enumeration e1 = null;
        Enumeration e2 = null;
        TypeSetting entry = null;

        // pendingNames only covers this call, so names remembered by an earlier call cannot be
        // made visible again here.
        pendingNames.clear();
        e = getSecondaryTable().getKeys();
        while (true)
        {
            if (!e.hasMoreElements())
            {
                // The table is emptied only after the enumeration has run out, so every getSetting
                // call above sees the full table.
                getSecondaryTable().clear();
                break;
            }

            s = (String)e.nextElement();
            entry = getSecondaryTable().getSetting(s);

            if (mode != 0) break;

            if (entry.isHidden())
            {
                continue;
            }

            pendingNames.add(s);
            if (mode != 0) break;
        }

        hidden = false;
        e1 = getPrimaryTable().getKeys();

        while (true)
        {
            if (!e1.hasMoreElements())
            {
                break;
            }

            s = (String)e1.nextElement();
            entry = getPrimaryTable().getSetting(s);
            hidden = entry.isHidden();

            if (mode != 0) break;
            // Only hidden primary entries are walked; the second argument decides whether
            // walkClass follows fields or signatures.
            if (hidden)
            {
                try
                {
                    walkClass(ClassLoaderHolder.loadClass(entry.getName()), entry.isRequired());
                }
                catch (ClassNotFoundException classNotFound)
                {
                    Logger.log(1, 4096L, decodeString("") + entry.getName() + decodeString("") + classNotFound);
                    // With ignoreErrors set, a class that cannot be found or linked is logged and
                    // skipped; without it the first such failure ends the whole call.
                    if (ignoreErrors)
                    {
                        continue;
                    }
                    throw new Throwable(decodeString("") + entry.getName() + decodeString("") + classNotFound);
                }
                catch (NoClassDefFoundError noClassDef)
                {
                    Logger.log(1, 4096L, decodeString("") + entry.getName() + decodeString("") + noClassDef);
                    if (ignoreErrors)
                    {
                        continue;
                    }
                    throw new Throwable(decodeString("") + entry.getName() + decodeString("") + noClassDef);
                }
            }
        }

        // Several passes, since walking a class adds further deferred entries
        for (int j = 0; j < 10; j++)
        {
            e1 = getSecondaryTable().getKeys();
            if (mode != 0) break;
            while (e1.hasMoreElements())
            {
                s = (String)e1.nextElement();
                entry = getSecondaryTable().getSetting(s);
                hidden = entry.isHidden();
                if (mode != 0) break;
                if (!hidden) continue;
                try
                {
                    walkClass(ClassLoaderHolder.loadClass(entry.getName()), entry.isRequired());
                }
                catch (ClassNotFoundException classNotFound)
                {
                    Logger.log(1, 4096L, decodeString("") + entry.getName() + decodeString("") + classNotFound);
                    // Missing classes are skipped here even when ignoreErrors is false, but a
                    // NoClassDefFoundError, which loadClass also raises for a filter class it
                    // cannot find, always ends the call.
                    continue;
                }
                catch (NoClassDefFoundError noClassDef)
                {
                    Logger.log(1, 4096L, decodeString("") + entry.getName() + decodeString("") + noClassDef);
                    throw new Throwable(noClassDef.getMessage());
                }
                if (mode != 0) break;
            }
        }

        // Entries that were visible before the secondary table was cleared and were then added
        // again during the walk get setHidden(false), so the earlier visibility comes back; names
        // not added again are simply absent.
        e2 = getSecondaryTable().getKeys();
        while (e2.hasMoreElements())
        {
            String name = (String)e2.nextElement();
            if (!pendingNames.contains(name))
            {
                continue;
            }
            TypeSetting pending = getSecondaryTable().getSetting(name);

            pending.setHidden(false);
            if (mode != 0)
            {
                break;
            }
        }
    }

    /**
     * With the flag set only declared fields and the superclass are followed and the method
     * returns early. Without it methods, constructors and interfaces are followed, then the
     * superclass. In both cases the types go through addClass, so filterClass decides what becomes
     * a deferred entry.
     */
    private void walkClass(Class c, boolean flag)
    {
        int mode = ClassSourceFrame.mode;
        Class superclass = null;
        Logger.log(3, 4096L, decodeString("") + c);

        if (flag)
        {
            Field fields[] = c.getDeclaredFields();
            int i = 0;
            do
            {
                if (i >= fields.length)
                {
                    // Reached even for a class with no fields, since the length check comes before
                    // any field is read; a null superclass, as for Object or an interface, is
                    // rejected by filterClass in mode zero.
                    superclass = c.getSuperclass();
                    addClass(superclass);
                    return;
                }
                walkField(fields[i]);
                i++;
                if (mode != 0)
                {
                    return;
                }
            } while (mode == 0);
        }
        Method methods[] = c.getDeclaredMethods();
        for (int j = 0; j < methods.length; j++)
        {
            walkMethod(methods[j]);
            if (mode != 0)
            {
                return;
            }
            if (mode != 0)
            {
                break;
            }
        }

        Constructor constructors[] = c.getDeclaredConstructors();
        for (int k = 0; k < constructors.length; k++)
        {
            walkConstructor(constructors[k]);
            if (mode != 0)
            {
                return;
            }
            if (mode != 0)
            {
                break;
            }
        }

        Class interfaces[] = c.getInterfaces();
        for (int l = 0; l < interfaces.length; l++)
        {
            Class iface = interfaces[l];
            // The excluded interface is loaded once and kept in a static field, so every instance
            // shares it after the first load.
            Class excluded = cachedClass1;
            if (mode == 0)
            {
                if (excluded == null)
                {
                    excluded = loadClass(decodeString(""));
                    cachedClass1 = excluded;
                } else
                {
                    excluded = cachedClass1;
                }
            }

            // Classes are compared by identity, so an interface with the same name from another
            // class loader is still added.
            if (iface != excluded)
            {
                addClass(interfaces[l]);
            }
            if (mode == 0)
            {
                continue;
            }
            break;
        }

        Class cl = c.getSuperclass();
        addClass(cl);
    }

    private void walkMethod(Method method)
    {
        // A void return type reaches addClass too, but void.class counts as primitive, so
        // filterClass rejects it.
        Class c = method.getReturnType();
        addClass(c);
        Class parameterTypes[] = method.getParameterTypes();
        for (int i = 0; i < parameterTypes.length; i++)
        {
            addClass(parameterTypes[i]);
            if (ClassSourceFrame.mode != 0)
            {
                return;
            }
        }
    }

    private void walkConstructor(Constructor constructor)
    {
        // Only parameter types are taken; constructors have no return type to follow.
        Class parameterTypes[] = constructor.getParameterTypes();
        for (int i = 0; i < parameterTypes.length; i++)
        {
            addClass(parameterTypes[i]);
            if (ClassSourceFrame.mode != 0)
            {
                return;
            }
        }
    }

    private void walkField(Field field)
    {
        Class c = field.getType();
        addClass(c);
    }

    /**
     * Returns null for any type that must not get an entry, otherwise the type to record. For
     * example int[][] is unwrapped to int[] and then int, which is primitive and rejected, while
     * String[][] is unwrapped to String and then checked against the tables and exclusions.
     */
    private Class filterClass(Class c)
    {
        int mode = ClassSourceFrame.mode;
        if (mode == 0 && c == null)
        {
            return null;
        }

        // Arrays are judged by their component type
        while (true)
        {
            if (c.isArray())
            {
                c = c.getComponentType();
                if (mode == 0)
                {
                    continue;
                }
            } else if (c.isPrimitive())
            {
                return null;
            }
            break;
        }

        // The lookup is by name in the primary table only, so a type already listed there is never
        // added as a deferred entry.
        if (getPrimaryTable().getSetting(c.getName()) != null)
        {
            return null;
        }

        // Classes that never get an entry
        if (mode == 0 && cachedClass2 == null) cachedClass2 = loadClass(decodeString(""));
        // Each excluded class is loaded on first need and kept in a static field; one that cannot
        // be found makes loadClass throw NoClassDefFoundError, which restoreEntries treats like a
        // link failure.
        if (c == cachedClass2) return null;
        if (mode == 0 && cachedClass3 == null) cachedClass3 = loadClass(decodeString(""));
        if (c == cachedClass3) return null;
        if (mode == 0 && cachedClass4 == null) cachedClass4 = loadClass(decodeString(""));
        if (c == cachedClass4) return null;
        if (mode == 0 && cachedClass5 == null) cachedClass5 = loadClass(decodeString(""));
        if (c == cachedClass5) return null;
        if (mode == 0 && cachedClass6 == null) cachedClass6 = loadClass(decodeString(""));
        if (c == cachedClass6) return null;
        if (mode == 0 && cachedClass7 == null) cachedClass7 = loadClass(decodeString(""));
        if (c == cachedClass7) return null;
        if (mode == 0 && cachedClass8 == null) cachedClass8 = loadClass(decodeString(""));
        if (c == cachedClass8) return null;
        if (mode == 0 && cachedClass9 == null) cachedClass9 = loadClass(decodeString(""));
        if (c == cachedClass9) return null;
        if (mode == 0 && cachedClass10 == null) cachedClass10 = loadClass(decodeString(""));
        if (c == cachedClass10) return null;
        if (mode == 0 && cachedClass11 == null) cachedClass11 = loadClass(decodeString(""));
        if (c == cachedClass11) return null;
        if (mode == 0 && cachedClass12 == null) cachedClass12 = loadClass(decodeString(""));
        if (c == cachedClass12) return null;
        if (mode == 0 && cachedClass13 == null) cachedClass13 = loadClass(decodeString(""));
        if (c == cachedClass13) return null;
        if (mode == 0 && cachedClass14 == null) cachedClass14 = loadClass(decodeString(""));
        if (c == cachedClass14) return null;
        if (mode == 0 && cachedClass15 == null) cachedClass15 = loadClass(decodeString(""));
        if (c == cachedClass15) return null;

        // isFlag is read on every call, so changing the flag between calls changes which extra
        // classes are rejected.
        boolean flag = isFlag();
        if (mode == 0)
        {
            // Further exclusions, only while the flag is set
            if (flag)
            {
                if (cachedClass16 == null) cachedClass16 = loadClass(decodeString(""));
                if (c == cachedClass16) return null;
                if (cachedClass17 == null) cachedClass17 = loadClass(decodeString(""));
                if (c == cachedClass17) return null;
                if (cachedClass18 == null) cachedClass18 = loadClass(decodeString(""));
                if (c == cachedClass18) return null;
                if (cachedClass19 == null) cachedClass19 = loadClass(decodeString(""));
                if (c == cachedClass19) return null;
                if (cachedClass20 == null) cachedClass20 = loadClass(decodeString(""));
                if (c == cachedClass20) return null;
                if (cachedClass21 == null) cachedClass21 = loadClass(decodeString(""));
                if (c == cachedClass21) return null;
                if (cachedClass22 == null) cachedClass22 = loadClass(decodeString(""));
                if (c == cachedClass22) return null;
            }
            // In mode zero the flag is reused for two name-prefix tests, so a name starting with
            // either prefix is rejected and only names matching neither are returned.
            flag = c.getName().startsWith(decodeString(""));
        }
        if (mode == 0)
        {
            if (flag)
            {
                return null;
            }
            flag = c.getName().startsWith(decodeString(""));
        }
        if (!flag)
        {
            return c;
        }
        return null;
    }

    /**
     * The tables fetched before the child map is replaced belong to the old map and are dropped
     * with it; if the XML holds no tables, later getters create empty ones in mode zero.
     */
    public void loadFromFile(String s)
        throws IOException, XmlException
    {
        TypeSetting setting = new TypeSetting();
        SettingCollection primary = getPrimaryTable();
        SettingDirectory secondary = getSecondaryTable();
        children = new Hashtable();
        FileReader filereader = new FileReader(s);
        XmlReader xmlreader = new XmlReader(new BufferedReader(filereader));
        xmlreader.parse();
        readChildren(xmlreader);
        filereader.close();
    }

    /**
     * Same as loadFromFile but parses the given XML text instead of a file, again dropping every
     * earlier child.
     */
    public void read(String s)
        throws XmlException
    {
        children = new Hashtable();
        XmlReader xmlreader = new XmlReader(new BufferedReader(new StringReader(s)));
        xmlreader.parse();
        readChildren(xmlreader);
    }

    public String getOutput()
        throws XmlException
    {
        // Builds the XML in memory from writeElement and returns it as text without touching any
        // file.
        XmlWriter xmlwriter = new XmlWriter(new Hashtable());
        writeElement(xmlwriter);
        return xmlwriter.getXml();
    }

    public void saveToFile(String s)
        throws IOException, XmlException
    {
        XmlWriter xmlwriter = new XmlWriter(new Hashtable());
        writeElement(xmlwriter);
        // FileOutputStream truncates an existing file, so the saved XML replaces whatever was
        // there.
        FileOutputStream fileoutputstream = new FileOutputStream(s);
        DataOutputStream dataoutputstream = new DataOutputStream(fileoutputstream);
        xmlwriter.write(dataoutputstream);
        fileoutputstream.close();
    }

    /**
     * Uses Class.forName, which resolves through the class loader of this class rather than
     * ClassLoaderHolder, and turns a checked ClassNotFoundException into an unchecked
     * NoClassDefFoundError with the same message.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classNotFound)
        {
            throw new NoClassDefFoundError(classNotFound.getMessage());
        }
    }

    // XORs every character with a repeating five-value key
    private static String decodeString(String s)
    {
        // The result has the same length as the input, and since XOR with the same key undoes
        // itself, running the method twice gives back the input.
        char chars[] = s.toCharArray();
        int i = chars.length;
        int k = 0;
        while (k < i)
        {
            int key;
            // The key repeats every five characters; for example the character at index 7 uses 7 %
            // 5 = 2, which is key 91.
            switch (k % 5)
            {
                case 0:
                    key = 114;
                    break;

                case 1:
                    key = 38;
                    break;

                case 2:
                    key = 91;
                    break;

                case 3:
                    key = 35;
                    break;

                default:
                    key = 49;
                    break;
            }
            chars[k] ^= key;
            k++;
        }

        return new String(chars);
    }

    private boolean enabled;
    /**
     * Read only in the first walking pass of restoreEntries.
     */
    private boolean ignoreErrors;
    /**
     * Filled and used only within a single restoreEntries call, which clears it first.
     */
    private HashSet pendingNames;
    private static final String emptyString1 = "";
    private static final String emptyString2 = "";
    private static final String emptyString3 = "";
    private static final String emptyString4 = "";
    private static final String emptyString5 = "";

    /**
     * Static lazy cache of classes loaded through loadClass: cachedClass1 is the interface
     * walkClass skips, cachedClass2 to cachedClass15 are rejected by filterClass in every call,
     * and cachedClass16 to cachedClass22 only while isFlag is true.
     */
    static Class cachedClass1,
                 cachedClass2,
                 cachedClass3,
                 cachedClass4,
                 cachedClass5,
                 cachedClass6,
                 cachedClass7,
                 cachedClass8,
                 cachedClass9,
                 cachedClass10,
                 cachedClass11,
                 cachedClass12,
                 cachedClass13,
                 cachedClass14,
                 cachedClass15,
                 cachedClass16,
                 cachedClass17,
                 cachedClass18,
                 cachedClass19,
                 cachedClass20,
                 cachedClass21,
                 cachedClass22;
}
