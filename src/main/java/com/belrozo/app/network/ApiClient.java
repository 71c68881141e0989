/*
 * Sends a JSONStringer's text as a UTF-8 POST body and reads the whole reply as UTF-8 text. The
 * constructor overwrites the static instance, so getInstance returns the most recently created
 * client, or null before any client exists.
 */
package com.belrozo.app.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONStringer;

/**
 * Posts JSON request bodies to the server. Creating an ApiClient makes it the instance that
 * getInstance returns.
 */
public class ApiClient {
    private static ApiClient instance;

    public ApiClient() {
        instance = this;
    }

    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * Posts the JSON text and returns the response body.
     */
    public String post(String url, JSONStringer body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // For status 400 and above the error stream is read instead, so an error body comes
            // back as text rather than an exception from getInputStream. A null error stream ends
            // the loop at once and yields an empty string.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                response.write(buffer, 0, n);
            }
            return response.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
