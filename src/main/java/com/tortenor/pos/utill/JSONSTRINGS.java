/*
 * Fetches a URL with a plain GET and returns the whole reply body as trimmed UTF-8 text. On any
 * failure it returns null instead of throwing, so callers must check for null.
 */
package com.tortenor.pos.utill;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONSTRINGS {

    /**
     * GETs url and returns the reply body, or null when the request fails.
     */
    public static String getJSONFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reads in 1024-byte blocks until the stream ends, so a body of any length is
            // collected.
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            // Bytes are decoded only after the whole body is in, so a multi-byte character split
            // across two reads still decodes correctly; surrounding whitespace is then trimmed.
            return body.toString("UTF-8").trim();
        } catch (Exception e) {
            // An error status also ends up here, because getInputStream throws for it.
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
