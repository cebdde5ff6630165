/*
 * Static HTTP helpers built on OkHttp. They cover plain synchronous and asynchronous GETs with
 * query-string parameters, signed requests that carry Appkey, Nonce, Timestamp and Signature
 * values, and multipart file uploads. Most calls use one lazily created OkHttpClient with
 * 20-second timeouts. Queued signed requests, cancellation and global parameters go through one
 * lazily created RequestDispatcher. Each signed call gets fresh signature values from
 * buildCommonParams, which reads the static appKey and appSecret. The synchronous calls report
 * failure as fixed text, an empty string or false rather than throwing.
 */
package com.rd.net;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.rd.http.HttpUtil;
import com.rd.http.NameValuePair;
import com.rd.http.RequestCallback;
import com.rd.http.RequestDispatcher;
import com.rd.http.SignedRequest;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ApiClient {
    /**
     * Created on first use by getDispatcher; all dispatcher-based requests, cancellations and
     * global parameters go to this single instance.
     */
    protected static RequestDispatcher dispatcher;
    /**
     * Created on first use by getClient; the upload path builds its own client instead of using
     * this one.
     */
    protected static OkHttpClient client;


    /**
     * Synchronized so two threads calling at once cannot each create a separate dispatcher.
     */
    private static synchronized RequestDispatcher getDispatcher() {
        if (null == dispatcher) {
            dispatcher = new RequestDispatcher();
        }
        return dispatcher;
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            // One client with 20-second connect, read and write timeouts, reused by get, getAsync,
            // requestSigned and isUrlAvailable, so they share its connection pool.
            client = new OkHttpClient().newBuilder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS).build();
        }
        return client;
    }

    /**
     * Entries passed to addGlobalParams are appended here and never removed within this class.
     */
    private static ArrayList<NameValuePair> globalParams = new ArrayList<NameValuePair>();

    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    /**
     * Null or empty varargs add nothing; the same copied list is appended locally and passed to
     * the dispatcher, so a parameter passed twice is kept twice.
     */
    public static void addGlobalParams(NameValuePair... params) {
        ArrayList<NameValuePair> addList = new ArrayList<NameValuePair>();
        if (null != params && params.length > 0) {
            for (int i = 0; i < params.length; i++) {
                addList.add(params[i]);
            }
        }
        globalParams.addAll(addList);

        ApiClient.getDispatcher().addGlobalParams(addList);
    }

    private static ArrayList<NameValuePair> buildCommonParams() {
        String timestamp = Long.toString(System.currentTimeMillis());
        // The nonce is 1000000 plus a value in [0, 9000000), so it is always seven digits; for
        // example, nextInt returning 234567 gives 1234567.
        String nonce = Integer.toString(1000000 + NONCE_RANDOM.nextInt(9000000));

        // Secret, nonce and timestamp are joined in that order with no separators; changing the
        // order changes the signature.
        String rawString = appSecret + nonce + timestamp;
        String signature = SignUtil.sign(rawString);

        // Built fresh on every call, so each request gets its own nonce, timestamp and signature
        // rather than reusing earlier ones.
        ArrayList<NameValuePair> commonList = new ArrayList<NameValuePair>();
        commonList.add(new NameValuePair("Appkey", appKey));
        commonList.add(new NameValuePair("Nonce", nonce));
        commonList.add(new NameValuePair("Timestamp", timestamp));
        commonList.add(new NameValuePair("Signature", signature));

        return commonList;
    }

    /**
     * Blocking GET that must run off the Android main thread. It returns the body text on a 2xx
     * status, empty text for a missing body, one fixed error text for a non-2xx status and another
     * for any exception.
     */
    public static String get(String url, NameValuePair... params) {
        String results = "";
        try {
            Request request = new Request.Builder()
                    .url(buildUrl(url, params))
                    .build();
            Response response = getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                // string() reads the whole body and closes it, so the success branch needs no
                // explicit close.
                results = null == responseBody ? "" : responseBody.string();
            } else {
                // Closed here because the body is not read on this branch; without it the
                // connection would not be released.
                response.close();
                results = "返回值异常ResponseCode!=200";
            }
        } catch (Exception e) {
            e.printStackTrace();
            results = "返回值异常ResponseCode:-200";
        }
        return results;
    }

    /**
     * Builds url, then '?', then name=value pairs joined by '&', with only the values Uri-encoded.
     * For example, "/p" with a=1 and b="x y" gives "/p?a=1&b=x%20y".
     */
    private static String buildUrl(String url, NameValuePair... params) {
        StringBuffer strRequestParams = new StringBuffer();
        boolean isFirst = true;
        if (null != params && params.length > 0) {
            strRequestParams.append(url + "?");
            for (NameValuePair nameValuePair : params) {
                if (!isFirst) {
                    strRequestParams.append("&" + nameValuePair.getName() + "=" + Uri.encode(nameValuePair.getValue()));
                } else {
                    strRequestParams.append(nameValuePair.getName() + "=" + Uri.encode(nameValuePair.getValue()));
                    isFirst = false;
                }
            }
        } else {
            // With no params the url is returned unchanged, with no trailing '?'.
            strRequestParams.append(url);
        }
        return strRequestParams.toString();
    }

    /**
     * 简单的异步实现
     */

    public static void getAsync(String url, final RequestCallback callback, NameValuePair... params) {
        // onStart runs on the caller's thread before the call is queued. onSuccess or onFailure,
        // then onFinish, are invoked directly from OkHttp's callback thread, not through the
        // dispatcher.
        try {
            final Request request = new Request.Builder().url(buildUrl(url, params)).build();
            final Call call = getClient().newCall(request);
            if (callback != null) {
                callback.onStart();
            }
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onFailure(e, "请求失败");
                        callback.onFinish();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (callback != null) {
                        // The body is read before the status check so that an error body is still
                        // passed on, as the second argument of onFailure.
                        String responseStr = response.body().string();
                        if (response.isSuccessful()) {
                            callback.onSuccess(responseStr);
                        } else {
                            callback.onFailure(new IOException("HTTP " + response.code()), responseStr);
                        }
                        callback.onFinish();
                    }
                    // Also reached when callback is null and the body was never read, so the
                    // response is released in both cases.
                    response.close();
                }
            });
        } catch (Exception e) {
            // A url OkHttp cannot parse fails here before onStart, so the exception is only logged
            // and the callback is never invoked.
            e.printStackTrace();
        }
    }

    /**
     * Identical to requestSigned.
     */
    public static String getSigned(String url, NameValuePair... params) {
        return requestSigned(url, params);

    }

    /**
     * Blocking signed request: fresh signature values and the SignedRequest go to HttpUtil.execute
     * on the shared client, and any exception yields an empty string.
     */
    public static String requestSigned(String url, NameValuePair... params) {
        String results = "";
        SignedRequest request = new SignedRequest(url, params);
        ArrayList<NameValuePair> signedList = buildCommonParams();
        try {
            results = HttpUtil.execute(getClient(), signedList, request, null);
        } catch (Exception e) {
            e.printStackTrace();
            results = "";
        }

        return results;
    }

    /**
     * Signed request with no context and no callback, so its result is dropped.
     */
    public static void getWithoutCallback(String url, NameValuePair... params) {
        sendRequest(null, url, null, params);
    }

    /**
     * 异步请求，签名参数交给dispatcher
     */
    public static void sendRequest(Context context, String url, RequestCallback callback, NameValuePair... params) {
        // Signature values are built when the request is queued, so the timestamp reflects queue
        // time rather than when the dispatcher sends it.
        ApiClient.getDispatcher().request(context, url, callback, buildCommonParams(), params);
    }

    /**
     * Affects only requests tracked by the dispatcher; get, getAsync and the upload methods do not
     * go through it.
     */
    public static void cancelActivity(Activity activity) {
        ApiClient.getDispatcher().cancelRequests(activity);
    }

    /**
     * 简单的异步实现
     */

    public static void getSignedAsync(String url, RequestCallback callback, NameValuePair... params) {
        // Same as sendRequest with a null context.
        ApiClient.getDispatcher().request(null, url, callback, buildCommonParams(), params);
    }

    public static void getWithParams(String url, RequestCallback callback, ArrayList<NameValuePair> headers, NameValuePair... params) {
        // A non-null headers list replaces the signature values entirely; only null gets generated
        // ones, so an empty list sends none.
        ApiClient.getDispatcher().request(null, url, callback, headers == null ? buildCommonParams() : headers, params);
    }

    /**
     * Blocking check that is true only for a 2xx response with a positive declared content length.
     * An unknown length reports -1 and gives false, as does any IOException.
     */
    public static boolean isUrlAvailable(String url) {
        boolean availabled = false;
        try {
            Request request = new Request.Builder().url(url).build();
            Response response = getClient().newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                ResponseBody body = response.body();
                long length = body.contentLength();
                // Closing without reading releases the connection; only the header-declared length
                // is needed.
                body.close();
                if (length > 0) {
                    availabled = true;
                }
            } else if (response != null) {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return availabled;

    }

    public static void cancelAll() {
        ApiClient.getDispatcher().cancelAll();
    }

    /**
     * Both are read by buildCommonParams on every signed request.
     */
    private static String appKey;
    private static String appSecret;

    public interface ApiMarker {

    }


    /**
     * Uploads the files with no extra form fields.
     */
    public static String uploadFiles(String url, List<NameValuePair> listParams) {
        return uploadFilesWithParams(url, listParams, null);
    }


    /**
     * Each listParams entry pairs a form field name with a local file path. The file part uses the
     * file's own name as its filename and has no media type. Returns the body on a 2xx status, a
     * fixed failure text otherwise, and an empty string when anything throws.
     */
    public static String uploadFilesWithParams(String url, List<NameValuePair> listParams, NameValuePair... params) {
        String serverResponse = "";
        try {
            // 通过Multipart的方式上传
            Request.Builder requestBuilder = new Request.Builder().url(url);
            requestBuilder.addHeader("Connection", "Keep-Alive");
            requestBuilder.addHeader("Charset", "UTF-8");

            // Here the signature values are sent as HTTP headers, not as query or form fields;
            // each upload is signed afresh.
            ArrayList<NameValuePair> headers = ApiClient.buildCommonParams();
            if (null != headers) {
                for (int i = 0; i < headers.size(); i++) {
                    NameValuePair headerP = headers.get(i);
                    requestBuilder.addHeader(headerP.getName(), headerP.getValue());
                }
            }

            Request request = null;
            if (null != requestBuilder) {
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                multipartBuilder.setType(MultipartBody.FORM);
                // params is null when reached from uploadFiles; a null listParams instead throws
                // in the loop below and ends with an empty result.
                if (null != params) {
                    for (int i = 0, length = params.length; i < length; i++) {
                        NameValuePair nameValuePair = params[i];
                        multipartBuilder.addFormDataPart(nameValuePair.getName(), nameValuePair.getValue());
                    }
                }
                for (int i = 0, length = listParams.size(); i < length; i++) {
                    NameValuePair nameValuePair = listParams.get(i);
                    File f = new File(nameValuePair.getValue());
                    // The file is read when the request is written, so a missing file surfaces as
                    // an exception during execute and yields an empty result.
                    multipartBuilder.addFormDataPart(nameValuePair.getName(), f.getName(), RequestBody.create(null, f));
                }
                MultipartBody requstBody = multipartBuilder.build();


                request = requestBuilder.post(requstBody).build();
                // A separate client created for each upload, with 50-second connect and read
                // timeouts, longer than the shared client's 20 seconds.
                OkHttpClient httpClient = new OkHttpClient().newBuilder()
                        .connectTimeout(50, TimeUnit.SECONDS)
                        .readTimeout(50, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS).build();


                Response response = httpClient.newCall(request).execute();


                if (response != null && response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (null != body) {
                        serverResponse = body.string();
                    }
                } else {
                    if (null != response) {
                        response.close();
                    }
                    serverResponse = "上传失败";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverResponse;
    }


}
