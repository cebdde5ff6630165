/*
 * Runs a signed form request synchronously on the calling thread and returns the response body as
 * text.
 */
package com.rd.http;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public final class HttpUtil {

    /**
     * 同步执行，返回响应内容；tag 标记请求（可为 null）
     */
    public static String execute(OkHttpClient client, List<NameValuePair> headers, SignedRequest request, Object tag)
            throws IOException {
        Response response = client.newCall(request.build(headers, tag)).execute();
        try {
            // Non-2xx codes become an IOException carrying the code; the finally block closes the
            // response on both the success and the error path.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        } finally {
            response.close();
        }
    }
}
