package com.dorrotor.janet.formatters;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.ChannelConfig;
import com.dorrotor.janet.formatters.binary.BinaryFormatter;
import com.dorrotor.janet.formatters.soap.SoapFormatter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.Supplier;

import static org.junit.Assert.*;

/** Each test runs once with the binary and once with the SOAP formatter. */
@RunWith(Parameterized.class)
public class FormatterTest {

    @Parameterized.Parameters(name = "{0}")
    public static Iterable<Object[]> formats() {
        return Arrays.asList(new Object[][]{
            {"binary", (Supplier<Formatter>) BinaryFormatter::new},
            {"soap", (Supplier<Formatter>) SoapFormatter::new}});
    }

    @Parameterized.Parameter(0)
    public String format;

    @Parameterized.Parameter(1)
    public Supplier<Formatter> formatter;

    static final int[] FLAGS = {9, 3, 6, 0x103, 10, 0x300A};

    static MethodMessage call() {
        MethodMessage call = new MethodMessage("Shapes", Drawing.class.getName(), "place", TypeMapper.buildNamespaceUri("Shapes", Drawing.class.getName()), null, FLAGS, null, false);
        call.setArgs(new Object[]{"tri \u00e9\u20ac", Integer.valueOf(7), Double.valueOf(2.5), new int[]{4, 5, 6}, new Shape("abc", 3), new Object[1]});
        return call;
    }

    static MethodMessage countCall() {
        MethodMessage call = new MethodMessage("Shapes", Drawing.class.getName(), "count", TypeMapper.buildNamespaceUri("Shapes", Drawing.class.getName()), null, new int[]{9, 0x3003}, null, false);
        call.setArgs(new Object[]{"tri", new Object[1]});
        return call;
    }

    static byte[] write(Formatter f) throws RemoteException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        f.setOutput(out);
        return out.toByteArray();
    }

    @Test
    public void failingStreamIsReported() throws Exception {
        Formatter f = formatter.get();
        f.serialize(call(), new ChannelConfig());
        try {
            f.setOutput(new java.io.OutputStream() {
                public void write(int b) throws java.io.IOException { throw new java.io.IOException("stream gone"); }
            });
            fail("no error");
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("stream gone"));
        }
    }

    @Test
    public void callIsReadBackEqual() throws Exception {
        Formatter f = formatter.get();
        f.serialize(call(), new ChannelConfig());
        byte[] bytes = write(f);
        assertEquals(bytes.length, f.getLength());

        MethodMessage read = formatter.get().deserialize(new ByteArrayInputStream(bytes), new ChannelConfig(), null);
        assertEquals("place", read.getMethodName());
        assertEquals(Drawing.class.getName(), read.getClassName());
        Object[] args = read.getArgs();
        // SOAP carries simple values as text; the invoker converts them to the parameter types
        TypeMapper.convertArguments(read.getMethod().getParameterTypes(), args);
        assertEquals(5, args.length);
        assertEquals("tri \u00e9\u20ac", args[0]);
        assertEquals(Integer.valueOf(7), args[1]);
        assertEquals(Double.valueOf(2.5), args[2]);
        assertArrayEquals(new int[]{4, 5, 6}, (int[]) args[3]);
        assertEquals(new Shape("abc", 3), args[4]);
    }

    @Test
    public void arraysWithArrayFlagAreReadBackEqual() throws Exception {
        MethodMessage call = new MethodMessage("Shapes", Drawing.class.getName(), "arrays", TypeMapper.buildNamespaceUri("Shapes", Drawing.class.getName()), null, new int[]{0x109, 0x10A, 0x103, 0x109, 0x300C}, null, false);
        Object[] args = {new String[]{"a", "b"}, new Object[]{"c", Integer.valueOf(2)}, new int[][]{{1, 2, 3}, {4, 5, 6}}, new String[][]{{"d"}, {"e"}}};
        call.setArgs(new Object[]{args[0], args[1], args[2], args[3], new Object[1]});
        Formatter f = formatter.get();
        f.serialize(call, new ChannelConfig());
        MethodMessage read = formatter.get().deserialize(new ByteArrayInputStream(write(f)), new ChannelConfig(), null);
        assertTrue(java.util.Arrays.deepEquals(args, read.getArgs()));
    }

    @Test
    public void responseIsReadBackEqual() throws Exception {
        MethodMessage served = call();
        served.setResponse(new Shape("triabc", 10));
        Formatter f = formatter.get();
        f.serialize(served, new ChannelConfig());

        MethodMessage request = call();
        MethodMessage read = formatter.get().deserialize(new ByteArrayInputStream(write(f)), new ChannelConfig(), request);
        assertSame(request, read);
        assertEquals(new Shape("triabc", 10), read.getReturnValue());

        served = countCall();
        served.setResponse(Integer.valueOf(3));
        f = formatter.get();
        f.serialize(served, new ChannelConfig());
        assertEquals(Integer.valueOf(3), formatter.get().deserialize(new ByteArrayInputStream(write(f)), new ChannelConfig(), countCall()).getReturnValue());
    }

    @Test
    public void exceptionComesBackAsFault() throws Exception {
        Method m = Drawing.class.getMethod("count", String.class);
        Formatter f = formatter.get();
        f.serializeException(new IllegalArgumentException("no label"), m, null);
        try {
            formatter.get().deserialize(new ByteArrayInputStream(write(f)), new ChannelConfig(), call());
            fail("fault not raised");
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no label"));
        }
    }

    @Test
    public void timeSpanSentTwiceKeepsItsValue() throws Exception {
        com.dorrotor.janet.System.TimeSpan span = new com.dorrotor.janet.System.TimeSpan(90061000L);
        MethodMessage call = new MethodMessage("Shapes", Drawing.class.getName(), "spans", TypeMapper.buildNamespaceUri("Shapes", Drawing.class.getName()), null, new int[]{10, 10, 0x300C}, null, false);
        call.setArgs(new Object[]{span, span, new Object[1]});
        Formatter f = formatter.get();
        f.serialize(call, new ChannelConfig());
        String text = new String(write(f), "ISO-8859-1");
        assertEquals(90061000L, span.ticks);
        if ("soap".equals(format))
            assertEquals(text, 3, text.split("P0Y0M1DT1H1M1S").length);
    }

    @Test(timeout = 10000)
    public void qualifiedMemberDoesNotStopTheRead() throws Exception {
        org.junit.Assume.assumeTrue("soap".equals(format));
        Formatter f = formatter.get();
        f.serialize(call(), new ChannelConfig());
        String xml = new String(write(f), "UTF-8").replaceFirst("(?s)(<(\\w+):Shape id=\"ref-3\">.*?)<name>abc</name>", "$1<$2:name>abc</$2:name>");
        MethodMessage read = formatter.get().deserialize(new ByteArrayInputStream(xml.getBytes("UTF-8")), new ChannelConfig(), null);
        assertEquals(3, ((Shape) read.getArgs()[4]).corners);
    }
}
