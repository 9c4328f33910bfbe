package stubs;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.CodeSource;

/**
 * Stand-in for the .NET assembly-reader service that GenJava's AssemblyReader proxy calls. Served by the
 * runtime on loopback (a ServerMap entry in janet.xml); the classes on its class path stand for the types of
 * the assemblies it reads.
 */
public class AssemblyReaderService
{
    /** The name of the archive that holds the type, or the empty string for an unknown type. */
    public String lookupAssemblyName(String typeName)
    {
        try
        {
            CodeSource source = Class.forName(typeName).getProtectionDomain().getCodeSource();
            return source == null ? "" : source.getLocation().getPath().replaceAll(".*/(?=.)", "");
        }
        catch (ClassNotFoundException e)
        {
            return "";
        }
    }

    /** An XML description of the type's public methods, or null for an unknown type. */
    public String lookupClassName(String typeName)
    {
        Class type;
        try
        {
            type = Class.forName(typeName);
        }
        catch (ClassNotFoundException e)
        {
            return null;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<types>\n<type name=\"" + type.getName() + "\">\n");
        for (Method m : type.getMethods())
        {
            if (m.getDeclaringClass() != type) continue;
            xml.append("<method name=\"").append(m.getName()).append("\" static=\"")
               .append(Modifier.isStatic(m.getModifiers())).append("\" returns=\"").append(m.getReturnType().getName()).append("\">");
            for (Class p : m.getParameterTypes())
            {
                xml.append("<parameter type=\"").append(p.getName()).append("\"/>");
            }
            xml.append("</method>\n");
        }
        return xml.append("</type>\n</types>\n").toString();
    }
}
