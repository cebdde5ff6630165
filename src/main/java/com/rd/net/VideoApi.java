/*
 * Signed, queued video calls, each passing a MainThreadCallback to ApiClient.getSignedAsync.
 * getVideoUrl relays the result to the caller's callback. likeVideo reads the JSON reply itself
 * and shows the server's message in a dialog. likeVideoCallback leaves the reply to the caller.
 * Both like calls send the current session's guid along with the file id.
 */
package com.rd.net;

import android.content.Context;
import android.text.TextUtils;

import com.rd.http.NameValuePair;
import com.rd.util.DialogHelper;
import com.rd.user.UserSession;

import org.json.JSONException;

public final class VideoApi {
    /**
     * 获取播放地址
     */
    public static void getVideoUrl(String fileId, final MainThreadCallback callback) {
        // The wrapper forwards only onSuccess and onFailure; onStart and onFinish of the caller's
        // callback are not invoked.
        ApiClient.getSignedAsync("http://api.videoshare.example/app/openapi/upfile/getplayurl", new MainThreadCallback() {
            @Override
            public void onSuccess(String content) {
                callback.onSuccess(content);

            }

            @Override
            public void onFailure(Throwable ex, String err) {
                callback.onFailure(ex, err);
            }
        }, new NameValuePair("fileid", fileId));
    }

    public static void likeVideo(final Context context, String fid) {
        ApiClient.getSignedAsync("http://api.videoshare.example/app/openapi/upfile/likevideo", new MainThreadCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    JsonResponse responseJson = new JsonResponse(content);
                    int code = responseJson.getInt("code");
                    // A dialog appears only when code is 0 and data is a non-empty string. Other
                    // codes are ignored, and a JSON error only prints a stack trace.
                    if (0 == code && responseJson.has("data")) {
                        String data = responseJson.getString("data");
                        if (!TextUtils.isEmpty(data)) {
                            DialogHelper.showMessage(context, "", data);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new NameValuePair("fid", fid),
                new NameValuePair("guid", UserSession.getInstance().getGuid()));
    }

    public static void likeVideoCallback(MainThreadCallback callback, String fid) {
        UserSession.getInstance().getGuid();
        ApiClient.getSignedAsync("http://api.videoshare.example/app/openapi/upfile/likevideo", callback, new NameValuePair("fid", fid),
                new NameValuePair("guid", UserSession.getInstance().getGuid()));
    }
}
