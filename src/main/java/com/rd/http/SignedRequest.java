/*
 * Builds an OkHttp POST whose form body holds every parameter in order, with the given headers and
 * a tag attached.
 */
package com.rd.http;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 一个带签名头的请求：参数以表单 POST 发送
 */
public class SignedRequest {
    private final String url;
    private final NameValuePair[] params;

    public SignedRequest(String url, NameValuePair... params) {
        this.url = url;
        this.params = params;
    }

    Request build(List<NameValuePair> headers, Object tag) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (NameValuePair param : params) {
                form.add(param.getName(), param.getValue());
            }
        }
        // The tag lets callers find and cancel the call later.
        Request.Builder builder = new Request.Builder().url(url).post(form.build()).tag(tag);
        if (headers != null) {
            for (NameValuePair header : headers) {
                // header replaces any earlier value with the same name, so when header names are
                // duplicated the last one wins.
                builder.header(header.getName(), header.getValue());
            }
        }
        return builder.build();
    }
}
