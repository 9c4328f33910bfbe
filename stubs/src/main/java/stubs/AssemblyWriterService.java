package stubs;

import com.dorrotor.janet.control.Janet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the .NET assembly-writer service that GenNet's AssemblyWriter calls: a host program that
 * builds a proxy assembly from an XML class description. This one builds no assembly; it keeps each
 * description it receives as proxyName.xml in its folder. Served by the runtime on loopback:
 * AssemblyWriterService port [folder].
 */
public class AssemblyWriterService
{
    static File folder = new File(".");

    public String translateName(String name)
    {
        return name;
    }

    public boolean writeAssembly(String description, String proxyName, boolean option) throws IOException
    {
        try (FileWriter out = new FileWriter(new File(folder, proxyName + ".xml")))
        {
            out.write(description);
        }
        return true;
    }

    public boolean isValid(String name)
    {
        return name.length() > 0;
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length > 1)
        {
            folder = new File(args[1]);
        }
        String name = AssemblyWriterService.class.getName();
        String config = "<JaNETConfiguration><ServerMap><" + name + "><ActivationMode>2</ActivationMode><URI>tcp://127.0.0.1:"
            + args[0] + "/AssemblyWriter</URI></" + name + "></ServerMap></JaNETConfiguration>";
        Janet.init(null, new ByteArrayInputStream(config.getBytes()));
    }
}
