/*
 * Adds and removes video favorites through signed requests to the server. favoriteVideo runs
 * asynchronously and reports the outcome with a timed dialog; on success it marks the video and
 * runs the caller's hook. deleteFavorite calls ApiClient.getSigned and returns its String result
 * directly to the caller.
 */
package com.rd.user;

import android.content.Context;

import com.rd.util.HashUtil;
import com.rd.http.NameValuePair;
import com.rd.util.DialogHelper;
import com.rd.model.IVideoItemInfo;
import com.rd.net.ApiClient;
import com.rd.net.JsonResponse;
import com.rd.net.MainThreadCallback;

import org.json.JSONException;

/**
 * 收藏API
 */
public final class FavoriteApi {

    public static void favoriteVideo(final Context context, final IVideoItemInfo video,
                                     final Runnable onFavorited) {
        ApiClient.getSignedAsync("http://api.videoapp.example/service/openapi/upfile/favoritevideo",
                new MainThreadCallback() {
                    @Override
                    public void onSuccess(final String json) {
                        try {
                            JsonResponse response = new JsonResponse(json);

                            int code = response.optInt("code");
                            // Only code 0 marks the video favorited and runs onFavorited, which
                            // may be null. The server message is shown for any code.
                            if (code == 0) {
                                // 成功
                                video.setFavorited(true);

                                if (onFavorited != null) {
                                    onFavorited.run();
                                }

                            }
                            DialogHelper
                                    .showTimedMessage(context, "", response.getString("message"), 1000);

                        } catch (JSONException e) {
                            // Unparseable JSON or a missing message field lands here and shows the
                            // generic failure text instead.
                            e.printStackTrace();
                            DialogHelper.showTimedMessage(context, "", "收藏失败！", 1000);
                        }
                    }

                    @Override
                    public void onFailure(final Throwable error, final String content) {
                        super.onFailure(error, content);
                        DialogHelper.showTimedMessage(context, "", "收藏失败！", 1000);
                    }
                },
                new NameValuePair("guid", UserSession.getInstance().getGuid()),
                new NameValuePair("fid", video.getFid()));
    }

    public static String deleteFavorite(String url, String fid) {
        // The token hashes "ffdel_" plus fid, lowercases that, then hashes again and lowercases
        // the result, so fid "42" becomes "ffdel_42" before the two rounds.
        String token = HashUtil.hash(HashUtil.hash("ffdel_" + fid).toLowerCase())
                .toLowerCase();

        return ApiClient.getSigned(url,
                new NameValuePair("fid", fid),
                new NameValuePair("guid", UserSession.getInstance().getGuid()),
                new NameValuePair("token", token));
    }
}
