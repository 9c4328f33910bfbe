package com.dorrotor.janet.formatters;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.ChannelConfig;
import com.dorrotor.janet.formatters.soap.SoapFormatter;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;

import static org.junit.Assert.*;

public class SoapFormatterTest {

    static MethodMessage call() {
        return BinaryFormatterTest.call();
    }

    static byte[] write(Formatter f) {
        return BinaryFormatterTest.write(f);
    }

    @Test
    public void callIsReadBackEqual() throws Exception {
        SoapFormatter f = new SoapFormatter();
        f.serialize(call(), new ChannelConfig());
        byte[] bytes = write(f);
        assertEquals(bytes.length, f.getLength());

        MethodMessage read = new SoapFormatter().deserialize(new ByteArrayInputStream(bytes), new ChannelConfig(), null);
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
    public void responseIsReadBackEqual() throws Exception {
        MethodMessage served = call();
        served.setResponse(new Shape("triabc", 10));
        SoapFormatter f = new SoapFormatter();
        f.serialize(served, new ChannelConfig());

        MethodMessage request = call();
        MethodMessage read = new SoapFormatter().deserialize(new ByteArrayInputStream(write(f)), new ChannelConfig(), request);
        assertSame(request, read);
        assertEquals(new Shape("triabc", 10), read.getReturnValue());

        served = BinaryFormatterTest.countCall();
        served.setResponse(Integer.valueOf(3));
        f = new SoapFormatter();
        f.serialize(served, new ChannelConfig());
        assertEquals(Integer.valueOf(3), new SoapFormatter().deserialize(new ByteArrayInputStream(write(f)), new ChannelConfig(), BinaryFormatterTest.countCall()).getReturnValue());
    }

    @Test
    public void exceptionComesBackAsFault() throws Exception {
        Method m = Drawing.class.getMethod("count", String.class);
        SoapFormatter f = new SoapFormatter();
        f.serializeException(new IllegalArgumentException("no label"), m, null);
        try {
            new SoapFormatter().deserialize(new ByteArrayInputStream(write(f)), new ChannelConfig(), call());
            fail("fault not raised");
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no label"));
        }
    }
}
