/*
 * Fetches URLs over HttpURLConnection with 10-second connect and read timeouts. Each body is
 * copied fully into memory, so the connection is closed before the caller reads it.
 */
package com.ixdalio.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET helpers; call them off the UI thread.
 */
public class NetworkUtil {

    private static final int TIMEOUT_MILLIS = 10000;

    public static InputStream getInputStreamForUrl(String url) throws IOException {
        return getInputStreamForUrl(url, true);
    }

    /**
     * Returns the whole body, read into memory, of a 2xx answer; any other answer throws.
     */
    public static InputStream getInputStreamForUrl(String url, boolean useCaches) throws IOException {
        // The outer finally disconnects only after the body has been copied, so the returned
        // ByteArrayInputStream stays readable.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setUseCaches(useCaches);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int status = connection.getResponseCode();
            // Redirect-free non-2xx answers such as 304 or 404 fail here before the body is
            // touched.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                return new ByteArrayInputStream(readAll(in));
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * @return the body as UTF-8 text, or null when the request fails
     */
    public static String makeHttpRequest(String url) {
        // Returns null for any IOException, including a non-2xx status or a timeout.
        try {
            return new String(readAll(getInputStreamForUrl(url)), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads until read() returns -1; closing the stream is left to the caller.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) >= 0) {
            body.write(buffer, 0, count);
        }
        return body.toByteArray();
    }
}
