/*
 * Builds a request in three steps: addParam any number of times, setBody at most once, then
 * execute with an HTTP method name. execute blocks until the whole response is read, so it must
 * run off the main thread. The object keeps its query and body after execute, so calling it again
 * repeats the same request.
 */
package com.calvazo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One HTTP request to the server: params go in the query string, the body is JSON. execute gives
 * the response body whatever the status, and "" when the server can't be reached.
 */
public class RestClient {
    private final String url;
    private final StringBuilder query = new StringBuilder();
    private String body;

    public RestClient(String url) {
        this.url = url;
    }

    public void addParam(String name, String value) {
        try {
            // The first parameter opens the query with '?' and later ones use '&'. Adding a=1 and
            // then b="x y" gives "?a=1&b=x+y", because URLEncoder encodes a space as '+'.
            query.append(query.length() == 0 ? '?' : '&').append(URLEncoder.encode(name, "UTF-8"))
                    .append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // The JVM always supports UTF-8, so this branch only converts the checked exception.
            throw new IllegalStateException(e);
        }
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String execute(String method) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
            connection.setRequestMethod(method);
            // Without a body no output stream is opened and no Content-Type is set.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Codes of 400 and above are read from the error stream so the caller still gets the
            // server's error body. getErrorStream can return null, and the loop's null check then
            // yields an empty response.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies up to 8192 bytes per read until read returns -1 at the end of the stream.
            for (int n; in != null && (n = in.read(buffer)) != -1; )
                response.write(buffer, 0, n);
            connection.disconnect();
            return response.toString("UTF-8");
        } catch (IOException e) {
            // Any I/O failure, including an unreachable host, yields the empty string, and callers
            // that parse it as JSON then get a JSONException.
            return "";
        }
    }
}
