package com.valradex.hichat.business.net;

import android.os.Handler;
import android.os.Looper;

import com.valradex.hichat.business.Pipe;
import com.valradex.hichat.util.MLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP transport of the chat SDK. Each request runs on a background thread with
 * HttpURLConnection; when it ends, the reply bytes (or null on failure) are put in the task's
 * parseData and the task's listener gets complete(task, null, code) on the main thread, with code
 * Pipe.NET_SUCCESS, NET_FAIL or NET_TIMEOUT. A cancelled task reports nothing.
 * instance() carries the chat server requests, instance2() the file downloads, so a large
 * download does not hold up messages.
 */
public class Http {

    private static final int CONNECT_TIMEOUT_MS = 15 * 1000;

    /**
     * Long enough for a polling receive that the server holds open.
     */
    private static final int READ_TIMEOUT_MS = 60 * 1000;

    private static Http ins;
    private static Http ins2;

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Http(ExecutorService executor) {
        this.executor = executor;
    }

    public static synchronized Http instance() {
        if (ins == null) {
            ins = new Http(Executors.newCachedThreadPool());
        }
        return ins;
    }

    public static synchronized Http instance2() {
        if (ins2 == null) {
            ins2 = new Http(Executors.newFixedThreadPool(2));
        }
        return ins2;
    }

    /**
     * Posts body as JSON (Content-Type application/json; charset=utf-8) to url.
     */
    public RequestTask post(String url, byte[] body, Pipe listener) {
        RequestTask task = new RequestTask(url, body, listener);
        execute(task);
        return task;
    }

    public RequestTask get(String url, Pipe listener) {
        RequestTask task = new RequestTask(url, null, listener);
        execute(task);
        return task;
    }

    /**
     * Works for a task of either instance.
     */
    public void cancel(RequestTask task) {
        if (task != null) {
            task.cancel();
        }
    }

    private void execute(final RequestTask task) {
        task.future = executor.submit(new Runnable() {
            @Override
            public void run() {
                if (task.cancelled) {
                    return;
                }
                byte[] data = null;
                int code = Pipe.NET_FAIL;
                try {
                    data = send(task);
                    if (data != null) {
                        code = Pipe.NET_SUCCESS;
                    }
                } catch (SocketTimeoutException e) {
                    MLog.error("hichat http timeout: " + task.getUrl());
                    code = Pipe.NET_TIMEOUT;
                } catch (Exception e) {
                    // Any other failure is reported as well, so the listener always hears back.
                    MLog.error("hichat http failed: " + task.getUrl() + " " + e.toString());
                }
                task.setParseData(data);
                deliver(task, code);
            }
        });
    }

    private void deliver(final RequestTask task, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Pipe listener = task.getListener();
                if (!task.cancelled && listener != null) {
                    listener.complete(task, null, code);
                }
            }
        });
    }

    /**
     * Returns the reply body of a 2xx answer, or null for any other status.
     */
    private byte[] send(RequestTask task) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
        task.connection = conn;
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setUseCaches(false);
            byte[] body = task.getBody();
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            } else {
                conn.setRequestMethod("GET");
            }

            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                MLog.error("hichat http status " + status + ": " + task.getUrl());
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, len);
                }
                return reply.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
            task.connection = null;
        }
    }
}
