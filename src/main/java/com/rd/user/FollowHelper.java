/*
 * Follows or unfollows a user and reports the outcome to a FollowListener supplied at
 * construction. toggleFollow branches on the caller's current following flag. When already
 * following, it first shows a confirm dialog, and only the confirm button triggers the unfollow
 * request through UserUtils; a follow is sent straight away. Both branches parse the reply the
 * same way: result 1 counts as success, otherwise the server's data text is passed on, and a parse
 * error gives a fixed busy message.
 */
package com.rd.user;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.rd.util.DialogHelper;
import com.rd.net.JsonResponse;
import com.rd.net.MainThreadCallback;

import org.json.JSONException;

/**
 * 关注处理
 */
public final class FollowHelper {
    private Context        context;
    /**
     * Called without a null check from the response handlers, so it must be non-null by the time a
     * reply arrives.
     */
    private FollowListener listener; // 事件监听

    @SuppressWarnings("unused")
    private FollowHelper() {

    }

    public FollowHelper(final Context context, final FollowListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public final void toggleFollow(boolean following, final String uid) {
        if (following) {
            DialogHelper.createDialog(context, "", "是否取消关注?", "确 认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    UserUtils.deleteIdol(new MainThreadCallback() {

                        @Override
                        public void onSuccess(final String content) {
                            // An empty body returns without calling the listener. Only onSuccess
                            // is overridden here, so no other outcome reaches the listener from
                            // this class.
                            if (TextUtils.isEmpty(content)) {
                                return;
                            }
                            try {
                                JsonResponse response = new JsonResponse(content);
                                if (1 == response.getInt("result")) {
                                    listener.onUnfollowResult(true, "");
                                } else {
                                    // Any result other than 1 is a failure, with the data field as
                                    // the message, or "" when it is absent.
                                    listener.onUnfollowResult(false,
                                            response.optString("data", ""));
                                }
                            } catch (JSONException e) {
                                listener.onUnfollowResult(false, "服务器繁忙,请稍后重试");
                                e.printStackTrace();
                            }
                        }
                    }, uid);
                }
            }, "返 回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            }, false).show();

        } else {
            UserUtils.setIdol(new MainThreadCallback() {
                @Override
                public void onSuccess(final String content) {
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    try {
                        JsonResponse response = new JsonResponse(content);
                        if (1 == response.getInt("result")) {
                            // The idol value is read but not kept. If it is absent or not an int,
                            // getInt throws and the catch reports the busy message instead of
                            // success.
                            response.getInt("idol");
                            listener.onFollowResult(true, "");
                        } else {
                            listener.onFollowResult(false, response.optString("data", ""));
                        }
                    } catch (JSONException e) {
                        listener.onFollowResult(false, "服务器繁忙,请稍后重试");
                        e.printStackTrace();
                    }
                }
            }, uid);
        }
    }


    public interface FollowListener {
        void onFollowResult(boolean success, String msg);

        void onUnfollowResult(boolean success, String msg);
    }

}
