/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp, 2.x API): request callback.
 * parseNetworkResponse runs on the okhttp thread, onError and onResponse on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
