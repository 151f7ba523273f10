/*
 * Sends one PostDetailRes to a server as a JSON POST and turns the reply into a ResponseRes, using
 * Gson for both directions. The caller gets null instead of an exception on any failure, so it
 * must check for null before reading the reply.
 */
package com.tortenor.pos;

import com.google.gson.Gson;
import com.tortenor.pos.pojo.PostDetailRes;
import com.tortenor.pos.pojo.ResponseRes;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainModule {

    /**
     * Posts the object as JSON to url and parses the reply. Returns null when anything fails.
     */
    public static ResponseRes postDetail(PostDetailRes objres, String url) {
        HttpURLConnection connection = null;
        try {
            Gson gson = new Gson();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // The body is encoded as UTF-8 to match the charset named in the Content-Type header.
            out.write(gson.toJson(objres).getBytes("UTF-8"));
            out.close();
            // getInputStream is read only after the body stream is closed; HttpURLConnection
            // throws an IOException here for an error status, which the catch below turns into
            // null.
            return gson.fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"), ResponseRes.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and failure alike, so the connection is always dropped, even after
            // an early return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
