/*
 * Runs one HTTP call through BackgroundTask and turns the outcome into ApiCallback calls.
 * doInBackground fills body, error and code on a worker thread. onPostExecute then reads them on
 * the main thread and reports success only when error is still null.
 */
package io.nn.lpop;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends a request on a background thread: onStart first, then the request (the form parameters as a POST, a
 * plain GET without a request) with the callback's headers, then onResult(body) and onSuccess, or
 * onError(message, HTTP code).
 */
public class ApiTask extends BackgroundTask<Void, Void> {

    private final String url;

    private final ApiRequest request;

    private final ApiCallback callback;

    /**
     * These three fields are written on the worker thread and read in onPostExecute, which
     * BackgroundTask posts only after doInBackground returns.
     */
    private String body;

    private String error;

    private int code;

    public ApiTask(Context context, int requestCode, String url, ApiRequest request, ApiCallback callback) {
        this.url = url;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        callback.onStart();
    }

    @Override
    public Void doInBackground(Void... params) {
        try {
            // A request passed to the constructor takes priority, and otherwise the callback
            // builds one. If both are null, the connection stays a plain GET with no body.
            ApiRequest req = request != null ? request : callback.buildRequest();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            Map<String, String> headers = callback.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (req != null) {
                connection.setRequestMethod(req.method);
                connection.setDoOutput(true);
                // Set after the callback's headers, so it replaces any Content-Type they supplied.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form(req.params).getBytes(StandardCharsets.UTF_8));
                }
            }
            code = connection.getResponseCode();
            // Status codes of 400 and above count as failure. When the error body is empty, the
            // message is built from the status line; for example, code 404 with reason "Not Found"
            // gives "404 Not Found".
            if (code >= 400) {
                String message = read(connection.getErrorStream());
                error = message.isEmpty() ? code + " " + connection.getResponseMessage() : message;
            } else {
                body = read(connection.getInputStream());
            }
            connection.disconnect();
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught as well, so a throw from buildRequest or getHeaders also
            // ends in onError. code stays 0 if no response arrived, and a null exception message
            // becomes the text "null".
            error = String.valueOf(e.getMessage());
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // An empty successful body still counts as success: read returns "", and onResult receives
        // it.
        if (error == null) {
            callback.onResult(body);
            callback.onSuccess();
        } else {
            callback.onError(error, code);
        }
    }

    /**
     * Encodes keys and values as UTF-8 and joins the fields with '&'. A null value becomes an
     * empty field; for example, a=1 and b=null give "a=1&b=".
     */
    private static String form(Map<String, String> params) throws IOException {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (out.length() > 0) out.append('&');
            out.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return out.toString();
    }

    private static String read(InputStream in) throws IOException {
        // A connection may provide no error stream, so a null stream reads as empty text.
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
        // All bytes are collected before decoding, so a UTF-8 character split across two buffer
        // reads still decodes whole.
        return out.toString("UTF-8");
    }
}
