// Test data: a .NET remoting peer for the runtime's tests, compiled with mcs and run under Mono.
//   mono peer.exe server <tcpPort> <httpPort>   serves Echo at tcp://127.0.0.1:<tcpPort>/Echo.rem (binary)
//                                               and http://127.0.0.1:<httpPort>/Echo.rem (SOAP), server- and client-activated
//   mono peer.exe client <url> <format> [cao]   calls an Echo at <url> (format binary or soap) and prints each result
using System;
using System.Collections;
using System.Runtime.Remoting;
using System.Runtime.Remoting.Activation;
using System.Runtime.Remoting.Channels;
using System.Runtime.Remoting.Channels.Http;
using System.Runtime.Remoting.Channels.Tcp;
using System.Runtime.Serialization.Formatters;

namespace com.dorrotor.janet.mono {

[Serializable]
public class Item {
    public string name;
    public int count;
}

public class Counter : MarshalByRefObject {
    int value;
    public Counter() {}
    public Counter(int start) { value = start; }
    public int next() { return ++value; }
}

public class Echo : MarshalByRefObject {
    public string greet(string s) { return "Hello " + s; }
    public int add(int a, int b) { return a + b; }
    public double half(double d) { return d / 2; }
    public int[] reverse(int[] a) { int[] r = (int[]) a.Clone(); Array.Reverse(r); return r; }
    public Item bump(Item i) { Item r = new Item(); r.name = i.name + "!"; r.count = i.count + 1; return r; }
    public Counter newCounter(int start) { return new Counter(start); }
    public void fail(string message) { throw new ApplicationException(message); }
}

public class Peer {
    static IDictionary Props(string name, int port) {
        IDictionary p = new Hashtable();
        p["name"] = name;
        p["port"] = port;
        p["bindTo"] = "127.0.0.1";
        p["machineName"] = "127.0.0.1";
        return p;
    }

    public static int Main(string[] args) {
        if (args[0] == "server") {
            BinaryServerFormatterSinkProvider bin = new BinaryServerFormatterSinkProvider();
            bin.TypeFilterLevel = TypeFilterLevel.Full;
            SoapServerFormatterSinkProvider soap = new SoapServerFormatterSinkProvider();
            soap.TypeFilterLevel = TypeFilterLevel.Full;
            bin.Next = soap;
            ChannelServices.RegisterChannel(new TcpChannel(Props("tcp", int.Parse(args[1])), null, bin), false);
            SoapServerFormatterSinkProvider soap2 = new SoapServerFormatterSinkProvider();
            soap2.TypeFilterLevel = TypeFilterLevel.Full;
            BinaryServerFormatterSinkProvider bin2 = new BinaryServerFormatterSinkProvider();
            bin2.TypeFilterLevel = TypeFilterLevel.Full;
            soap2.Next = bin2;
            ChannelServices.RegisterChannel(new HttpChannel(Props("http", int.Parse(args[2])), null, soap2), false);
            RemotingConfiguration.RegisterWellKnownServiceType(typeof(Echo), "Echo.rem", WellKnownObjectMode.Singleton);
            RemotingConfiguration.RegisterActivatedServiceType(typeof(Echo));
            Console.WriteLine("ready");
            Console.In.ReadLine();
            return 0;
        }
        string url = args[1];
        IClientChannelSinkProvider fmt = args[2] == "soap"
            ? (IClientChannelSinkProvider) new SoapClientFormatterSinkProvider()
            : new BinaryClientFormatterSinkProvider();
        BinaryServerFormatterSinkProvider back = new BinaryServerFormatterSinkProvider();
        back.TypeFilterLevel = TypeFilterLevel.Full;
        if (url.StartsWith("http"))
            ChannelServices.RegisterChannel(new HttpChannel(Props("http", 0), fmt, back), false);
        else
            ChannelServices.RegisterChannel(new TcpChannel(Props("tcp", 0), fmt, back), false);
        Echo echo = args.Length > 3
            ? (Echo) Activator.CreateInstance(typeof(Echo), null, new object[] { new UrlAttribute(url) })
            : (Echo) Activator.GetObject(typeof(Echo), url);
        Run("greet", delegate { return echo.greet("Mono"); });
        Run("add", delegate { return echo.add(2, 3); });
        Run("half", delegate { return echo.half(5.0); });
        Run("reverse", delegate { return string.Join(",", Array.ConvertAll(echo.reverse(new int[] { 1, 2, 3 }), x => x.ToString())); });
        Run("bump", delegate { Item i = new Item(); i.name = "x"; i.count = 41; Item r = echo.bump(i); return r.name + r.count; });
        Run("counter", delegate { Counter c = echo.newCounter(9); return c.next() + "," + c.next(); });
        Run("fail", delegate { echo.fail("boom"); return "no fault"; });
        return 0;
    }

    delegate object Call();

    static void Run(string name, Call call) {
        try {
            Console.WriteLine(name + "=" + call());
        } catch (Exception e) {
            Console.WriteLine(name + "!" + e.GetType().FullName + ":" + e.Message.Replace('\n', ' '));
        }
    }
}
}
