/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp, 2.x API): POST of a string body,
 * sent as text/plain;charset=utf-8 like the library's default.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");
    private String content;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body = RequestBody.create(MEDIA_TYPE_PLAIN, content);
        return new RequestCall(requestBuilder(url).post(body).build());
    }
}
