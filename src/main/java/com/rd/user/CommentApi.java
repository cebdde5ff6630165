/*
 * Sends a new comment or reply for a video to the comment endpoint as a signed async request, and
 * the response goes to the caller's callback.
 */
package com.rd.user;

import com.rd.http.NameValuePair;
import com.rd.model.VideoPlatform;
import com.rd.net.ApiClient;
import com.rd.net.MainThreadCallback;

/**
 * 评论API
 */
public final class CommentApi {

    public static void addComment(MainThreadCallback callback, VideoPlatform from, String fid,
                                  String content, String replyTo) {

        from.toString();

        postComment(callback, fid, content, replyTo);
    }

    public static void postComment(MainThreadCallback callback, String fid, String content,
                                   String replyTo) {

        // The guid is taken from the current UserSession at send time, and replyTo is sent under
        // the commentid key.
        ApiClient.getSignedAsync("http://api.videoapp.example/service/openapi/upfile/adddiscuss", callback,
                new NameValuePair("fid", fid),
                new NameValuePair("content", content),
                new NameValuePair("guid", UserSession.getInstance().getGuid()),
                new NameValuePair("commentid", replyTo)
        );
    }

}
