/*
 * Links and unlinks social-platform accounts (ShareSDK Platform objects) with the signed-in user
 * on the server. bindPlatform first tries to follow an official Weibo account. Then, if the user
 * is logged in, isValid() is true and UserUtils maps the platform to a known type, it gathers the
 * platform's stored credentials into request parameters and posts them asynchronously.
 * unbindPlatform sends only guid, type and product. Both pass the raw response body and platform
 * type to an optional listener, and both do nothing when the user is logged out or the type is -1.
 */
package com.rd.user;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.rd.http.NameValuePair;
import com.rd.util.LogUtil;
import com.rd.util.TimeUtil;
import com.rd.net.ApiClient;
import com.rd.net.MainThreadCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方,绑定工具类
 */
public final class ThirdPartyBinder {

    public static void followOfficialAccounts(Platform platform) {
        final String platformName = platform.getName();
        // The account followed depends on UserSession.getState(): state 1 and state 2 each use a
        // different account name, and any other state follows nothing. Only SinaWeibo platforms
        // with isValid() true are acted on. Follow errors are printed and swallowed, so binding
        // continues.
        if (UserSession.getInstance().getState() == 1 && platform.isValid()) {
            //微博关注
            if (platformName.equals(SinaWeibo.NAME)) {
                try {
                    platform.followFriend("DemoShowApp");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (UserSession.getInstance().getState() == 2) {
            if (platform.isValid()) {
                //微博关注
                if (platformName.equals(SinaWeibo.NAME)) {
                    try {
                        platform.followFriend("DemoShowVideo");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void bindPlatform(Platform platform, final BindListener listener) {
        // Runs before the login check, so the follow attempt happens even for a logged-out user.
        followOfficialAccounts(platform);

        if (UserSession.getInstance().isLoggedIn() && platform.isValid()) {
            final int select = UserUtils.getPlatformType(platform);
            // -1 marks a platform that UserUtils does not map to a type. In that case no request
            // is sent and the listener is never called.
            if (-1 != select) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                String openid = platform.getDb().getUserId();
                String unionid = openid;

                // For WeChat, openid and unionid are read from the platform's stored fields. For
                // other platforms both fall back to the platform user id, so weibouid and openid
                // carry the same value.
                if (TextUtils.equals(Wechat.NAME, platform.getName())) {
                    openid = platform.getDb().get("openid");
                    unionid = platform.getDb().get("unionid");
                }

                params.add(new NameValuePair("guid", UserSession.getInstance().getGuid()));
                params.add(new NameValuePair("select", select + ""));
                params.add(new NameValuePair("token", platform.getDb().getToken()));
                String expired = TimeUtil.formatExpiry(platform.getDb().getExpiresTime());
                params.add(new NameValuePair("expired", expired));

                //用有refreshtoken的值否则用token填充
                String refreshToken = platform.getDb().get("refresh_token");
                if (TextUtils.isEmpty(refreshToken)) {
                    refreshToken = platform.getDb().getToken();
                }

                // JSONObject.quote escapes both values. A user name Tom with refresh token abc
                // yields {"name":"Tom","refresh_token":"abc"}, and quotes inside a name cannot
                // break the JSON.
                String extinfo = "{\"name\":" + JSONObject.quote(platform.getDb().getUserName()) + ",\"refresh_token\":"
                        + JSONObject.quote(refreshToken) + "}";
                params.add(new NameValuePair("extinfo", extinfo));

                params.add(new NameValuePair("weibouid", unionid));
                params.add(new NameValuePair("openid", openid));
                params.add(new NameValuePair("nickname", platform.getDb().getUserName()));
                // product carries the UserSession state, the same value that chose which official
                // account to follow above.
                params.add(new NameValuePair("product", Integer.toString(UserSession
                        .getInstance().getState())));

                LogUtil.log("ThirdPartyPlatformAuthUtils", "bind,select:" + select);

                ApiClient.getSignedAsync("http://api.videoapp.example/service/openapi/user/updateuserweibo",
                        new MainThreadCallback() {

                            @Override
                            public void onSuccess(final String content) {
                                if (null != listener) {
                                    listener.onBindResult(select, content);
                                }
                            }

                        }, params.toArray(new NameValuePair[0]));

            }
        }
    }

    public static void unbindPlatform(Platform platform, final UnbindListener listener) {
        if (UserSession.getInstance().isLoggedIn()) {
            final int select = UserUtils.getPlatformType(platform);
            if (select != -1) {
                // 调服务端接口
                ApiClient.getSignedAsync("http://api.videoapp.example/service/openapi/user/unbinduserweibo",
                        new MainThreadCallback() {

                            @Override
                            public void onSuccess(final String content) {
                                if (null != listener) {
                                    listener.onUnbindResult(select, content);
                                }
                            }
                        }, new NameValuePair("guid", UserSession.getInstance().getGuid()),
                        new NameValuePair("select", select + ""),
                        new NameValuePair("product", Integer.toString(UserSession
                                .getInstance().getState())));
            }
        }
    }

    public interface BindListener {
        void onBindResult(int select, String content);
    }

    public interface UnbindListener {
        void onUnbindResult(int select, String content);
    }
}
