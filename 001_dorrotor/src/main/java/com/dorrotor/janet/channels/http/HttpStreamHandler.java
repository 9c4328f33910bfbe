package com.dorrotor.janet.channels.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import sun.net.www.protocol.http.HttpURLConnection;

public class HttpStreamHandler extends URLStreamHandler {

    public static boolean enabled = false;

    public HttpStreamHandler() {
    }

    protected URLConnection openConnection(URL url) throws IOException {
      return new HttpURLConnection(url, null, 0);
    }
}
