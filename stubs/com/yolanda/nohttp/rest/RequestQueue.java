/*
 * Stand-in for NoHttp's RequestQueue: each request is sent on a background thread and its
 * listener is told on the main thread.
 */
package com.yolanda.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestQueue {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        mainHandler.post(() -> listener.onStart(what));
        // Each request gets its own thread, with no cap on how many run at once; NoHttp's queue
        // runs requests on a fixed set of threads.
        new Thread(() -> {
            long start = System.currentTimeMillis();
            int code = -1;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
                code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + code);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    in.transferTo(body);
                }
                final Response<T> response = new Response<>(request.parse(body.toString("UTF-8")));
                mainHandler.post(() -> listener.onSucceed(what, response));
            } catch (final Exception e) {
                final int responseCode = code;
                final long millis = System.currentTimeMillis() - start;
                mainHandler.post(() -> listener.onFailed(what, request.url, null, e, responseCode, millis));
            }
            mainHandler.post(() -> listener.onFinish(what));
        }).start();
    }
}
