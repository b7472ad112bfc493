/*
 * The host's part of starting the app under Robolectric: what Android does at process start that
 * Robolectric does not, and nothing more. Used by the start (AppStart) and by the tests.
 */
package com.syvira.gamepademulator.host;

import com.facebook.internal.FacebookInitProvider;
import com.syvira.gamepademulator.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;

import static org.robolectric.Shadows.shadowOf;

public final class AndroidHost {
    private AndroidHost() {
    }

    /**
     * Starts the REST server stand-in, creates the manifest's providers that initialise at process
     * start, then starts the app. This host has no Google Play services: binding to them fails.
     */
    public static ActivityController<MainActivity> startApp() {
        RestServer.start();
        useAndroidStreamingForGraph();
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Robolectric.setupContentProvider(FacebookInitProvider.class,
                "com.syvira.gamepademulator.FacebookInitProvider");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static boolean sGraphHandler;

    /**
     * Android's HttpURLConnection sends a GET whose chunked streaming mode is set as a plain GET;
     * the JDK's refuses to read it ("cannot write to a URLConnection if doOutput=false"). The
     * Facebook SDK sets that mode on each Graph request, so Graph connections apply it only when
     * a body is written, as Android does.
     */
    private static synchronized void useAndroidStreamingForGraph() {
        if (sGraphHandler) {
            return;
        }
        sGraphHandler = true;
        final URL jdkHttps;
        try {
            jdkHttps = new URL("https://graph.facebook.com/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        final URLStreamHandler handler = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // A URL made against jdkHttps keeps the JDK's own https handler.
                URLConnection real = new URL(jdkHttps, url.toExternalForm()).openConnection();
                return url.getHost().equals("graph.facebook.com")
                        ? new GraphConnection(url, (HttpsURLConnection) real) : real;
            }
        };
        URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? handler : null);
    }

    /** The JDK's connection, with chunked streaming applied once a body is written. */
    private static final class GraphConnection extends HttpsURLConnection {
        private final HttpsURLConnection mReal;
        private int mChunkLength = -1;

        GraphConnection(URL url, HttpsURLConnection real) {
            super(url);
            mReal = real;
        }

        @Override public void setChunkedStreamingMode(int chunkLength) { mChunkLength = chunkLength; }
        @Override public OutputStream getOutputStream() throws IOException {
            if (mChunkLength >= 0) {
                mReal.setChunkedStreamingMode(mChunkLength);
            }
            return mReal.getOutputStream();
        }
        @Override public void connect() throws IOException { mReal.connect(); }
        @Override public void disconnect() { mReal.disconnect(); }
        @Override public boolean usingProxy() { return mReal.usingProxy(); }
        @Override public InputStream getInputStream() throws IOException { return mReal.getInputStream(); }
        @Override public InputStream getErrorStream() { return mReal.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return mReal.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return mReal.getResponseMessage(); }
        @Override public String getHeaderField(String name) { return mReal.getHeaderField(name); }
        @Override public String getHeaderField(int n) { return mReal.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return mReal.getHeaderFieldKey(n); }
        @Override public Map<String, List<String>> getHeaderFields() { return mReal.getHeaderFields(); }
        @Override public String getContentType() { return mReal.getContentType(); }
        @Override public void setRequestMethod(String method) throws java.net.ProtocolException { mReal.setRequestMethod(method); }
        @Override public String getRequestMethod() { return mReal.getRequestMethod(); }
        @Override public void setRequestProperty(String key, String value) { mReal.setRequestProperty(key, value); }
        @Override public void addRequestProperty(String key, String value) { mReal.addRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return mReal.getRequestProperty(key); }
        @Override public void setDoOutput(boolean doOutput) { mReal.setDoOutput(doOutput); }
        @Override public void setDoInput(boolean doInput) { mReal.setDoInput(doInput); }
        @Override public void setUseCaches(boolean useCaches) { mReal.setUseCaches(useCaches); }
        @Override public void setConnectTimeout(int timeout) { mReal.setConnectTimeout(timeout); }
        @Override public void setReadTimeout(int timeout) { mReal.setReadTimeout(timeout); }
        @Override public String getCipherSuite() { return mReal.getCipherSuite(); }
        @Override public Certificate[] getLocalCertificates() { return mReal.getLocalCertificates(); }
        @Override public Certificate[] getServerCertificates() throws javax.net.ssl.SSLPeerUnverifiedException {
            return mReal.getServerCertificates();
        }
    }
}
