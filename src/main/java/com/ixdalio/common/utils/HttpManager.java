/*
 * Sends one blocking HTTP or HTTPS request, as a POST when a body is given, and reads the whole
 * response into memory. It returns the response as a byte-array stream, which can be reset and
 * read again. request wraps getInputStreamUsingURLConnection and returns null on any failure.
 * Connect and read both time out after 10 seconds.
 */
package com.ixdalio.common.utils;

import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpManager {

    private static final int CONNECT_TIMEOUT_MILLIS = 10000;
    
    private static final boolean LOG = false;

    private HttpManager() {

    }

    public static InputStream request(String url, String postContent,
            String userAgent) {

        // These are process-wide system properties, so clearing them affects every later
        // connection in the app, not just this one.
        try {
            // clear the proxy settings
            System.setProperty("http.proxyHost", "");
            System.setProperty("http.proxyPort", "");

        } catch (Exception e) {
        }

        // -------------------------------------
        InputStream is = null;

        // ---- get http client
        try {
            // The prefix test is case-sensitive. Because request passes a null verifier and
            // factory, both branches open the connection the same way.
            boolean https = url.startsWith("https://");
            is = getInputStreamUsingURLConnection(url, postContent,
                    https, null, null, userAgent);
        } catch (Exception e) {
            return null;
        }

        return is;
    }

    public static InputStream getInputStreamUsingURLConnection(String url,
            final String postContent, boolean https, HostnameVerifier hostnameVerifier,
            SSLSocketFactory sslFactory, String userAgent) throws IOException {
        // disable keep-alive before Froyo
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            // Keep-alive is turned off for the whole process on SDK levels below Froyo.
            System
                    .setProperty("http.keepAlive", "false");
        }

        URLConnection urlc = null;
        URL urlObject = new URL(url);
        if (https) {
            if (hostnameVerifier != null) {
                // This sets the default verifier for every later HttpsURLConnection in the
                // process.
                HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
            }
            urlc = urlObject.openConnection();
            if (sslFactory != null) {
                ((HttpsURLConnection) urlc).setSSLSocketFactory(sslFactory);
            }
        } else {
            urlc = urlObject.openConnection();
        }

        if (urlc == null) {
            return null;
        }

        urlc.setRequestProperty("User-Agent", userAgent);
        urlc.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
        urlc.setReadTimeout(CONNECT_TIMEOUT_MILLIS);
        try {
            InputStream in;

            // The body is written only when it is non-empty. setDoOutput makes the connection send
            // it as a POST, encoded in the platform default charset.
            if (postContent != null && postContent.length() > 0) {
                urlc.setDoOutput(true);
                PrintWriter out = new PrintWriter(urlc.getOutputStream());
                out.print(postContent);
                out.close();
            }

            in = urlc.getInputStream();

            // create a new inputstream that supports mark and reset
            // important to return so it can be parsed by the handler multiple
            // times or for images multiple times if necessary
            int chunk = 1024;
            // Copies the response in 1024-byte chunks until read returns -1. Memory use therefore
            // grows with the size of the response.
            byte[] buffer = new byte[chunk];
            int n = 0;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                n = in.read(buffer);
                if (n > -1) {
                    byteArrayOutputStream.write(buffer, 0, n);
                } else {
                    break;
                }
            }

            byteArrayOutputStream.flush();
            return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        } catch (IOException e) {
            // The exception is rethrown so the finally block still disconnects. request turns it
            // into a null result.
            throw e;
        } finally {
            // Disconnecting is safe here because the body has already been copied into memory.
            if (urlc != null) {
                ((HttpURLConnection) urlc).disconnect();
            }
        }
    }

}
