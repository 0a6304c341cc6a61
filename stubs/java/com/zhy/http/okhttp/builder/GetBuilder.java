/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp, 2.x API): GET request, the params
 * are appended to the url as a query.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    private Map<String, String> params;

    public GetBuilder addParams(String key, String val) {
        if (params == null) {
            params = new LinkedHashMap<String, String>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        String fullUrl = url;
        if (params != null && url != null) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            fullUrl = urlBuilder.build().toString();
        }
        // okhttp sends a '|' of the query as it is; java.net.URI, and with it the servers'
        // replacement, refuses the request then. Servers read %7C the same.
        if (fullUrl != null) {
            fullUrl = fullUrl.replace("|", "%7C");
        }
        return new RequestCall(requestBuilder(fullUrl).get().build());
    }
}
