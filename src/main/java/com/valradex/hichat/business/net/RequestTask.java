package com.valradex.hichat.business.net;

import com.valradex.hichat.business.Pipe;

import java.net.HttpURLConnection;
import java.util.concurrent.Future;

/**
 * One HTTP exchange run by Http: the url, the body to post (null for a GET), the listener told
 * when it ends, and the reply bytes (parseData, null when the exchange failed).
 */
public class RequestTask {

    private final String url;
    private final byte[] body;
    private volatile Pipe listener;
    private volatile byte[] parseData;

    /**
     * Set by Http while the task is queued or running, so that cancel can stop it.
     */
    volatile boolean cancelled = false;
    volatile Future<?> future;
    volatile HttpURLConnection connection;

    public RequestTask(String url, byte[] body, Pipe listener) {
        this.url = url;
        this.body = body;
        this.listener = listener;
    }

    String getUrl() {
        return url;
    }

    byte[] getBody() {
        return body;
    }

    Pipe getListener() {
        return listener;
    }

    public void setListener(Pipe listener) {
        this.listener = listener;
    }

    public byte[] getParseData() {
        return parseData;
    }

    public void setParseData(byte[] parseData) {
        this.parseData = parseData;
    }

    /**
     * Marks the task cancelled, drops it from the queue if it has not started, and closes its
     * connection if it has.
     */
    void cancel() {
        cancelled = true;
        Future<?> f = future;
        if (f != null) {
            f.cancel(true);
        }
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }
}
