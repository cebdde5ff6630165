/*
 * Requests the current user's message count with a signed async call. When no user is logged in,
 * nothing is sent and the callback is never invoked.
 */
package com.rd.user;

import com.rd.http.NameValuePair;
import com.rd.net.ApiClient;
import com.rd.net.MainThreadCallback;

public final class MessageApi {

    public static void fetchMessageCount(MainThreadCallback callback) {

        if (UserSession.getInstance().isLoggedIn()) {
            ApiClient.getSignedAsync("http://api.videoapp.example/service/openapi/mutual/getmessagecount",
                    callback, new NameValuePair("guid", UserSession.getInstance().getGuid()));
        }
    }
}
