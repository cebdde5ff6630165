/*
 * Manages the signed-in user's account and the user-related server calls: token login and
 * checking, profile parsing into the session, logout, chat and Weibo account binding, chat
 * settings, score reports, social actions, and avatar and location uploads. A token comes from
 * verifyLogin or the stored session and goes through checkToken, a blocking call run on
 * TaskRunner. The response then reaches parseUserInfo or handleTokenResponse, which write
 * UserSession and post the UserInfoLoadListener callback to the main looper. A successful profile
 * load also reports the welcome score, fetches chat settings and logs into chat. Shared state
 * lives in UserSession, ChatSettings, ChatPushManager, the ShareSDK Weibo platform and the static
 * appContext captured by the auto-login entry points.
 */
package com.rd.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.rd.common.AccountHelper;
import com.rd.util.AppEnv;
import com.rd.util.DialogHelper;
import com.rd.util.LogUtil;
import com.rd.util.TaskRunner;
import com.rd.hx.chat.ChatPushManager;
import com.rd.hx.chat.ChatUsers;
import com.rd.hx.chat.User;
import com.rd.lib.utils.ApkInstaller;
import com.rd.listener.ResultListener;
import com.rd.location.LocationHelper;
import com.rd.login.UserDetailsActivity;
import com.rd.login.UserLogin;
import com.rd.model.ConfigType;
import com.rd.model.UserInfoLoadListener;
import com.rd.net.ApiClient;
import com.rd.net.FormUploader;
import com.rd.net.MainThreadCallback;
import com.rd.net.JsonResponse;
import com.rd.service.PollingManager;
import com.rd.util.HashUtil;
import com.rd.http.NameValuePair;
import com.tencent.android.tpush.XGPushConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserUtils {

    /**
     * Written by autoLogin and loginIfTokenValid, and read by loginCallback to rerun autoLogin, so
     * loginCallback relies on one of those two having run first.
     */
    private static Context appContext;

    /**
     * Handles a response that uses a "result" field, with 1 meaning success rather than the code 0
     * used elsewhere. It stores "data" as the session token and immediately reruns autoLogin,
     * which loads the profile with the new token. An empty body or a non-1 result is ignored, and
     * malformed JSON is only printed.
     */
    private static MainThreadCallback loginCallback = new MainThreadCallback() {
        public final void onSuccess(String content) {
            if(!TextUtils.isEmpty(content)) {
                try {
                    JsonResponse jsonobject = new JsonResponse(content);
                    if (1 == jsonobject.getInt("result")) {
                        String token = jsonobject.getString("data");
                        UserSession.getInstance().setToken(token);
                        autoLogin(appContext);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Logs the user into the chat SDK. It is called on the main thread from parseUserInfo once the
     * profile is saved. The chat username is the profile's "number" field (getId), and the
     * password is derived from it by HashUtil.hash and lowercased, so both sides can recompute it
     * without storing a secret. On success it keeps the credentials in ChatPushManager and updates
     * the cached chat user's nickname and avatar; a failure is only logged.
     */
    private static void loginEMChat(final Context context, final UserInfo userInfo) {
        final String username = userInfo.getId();
        final String password = HashUtil.hash(username).toLowerCase();
        LogUtil.log("UserUtils", "loginEMChat:" + username);
        // If either value is missing, the method returns before the chat SDK is touched.
        if(username == null || password == null) return;

        // The push manager must be initialised before EMChatManager.login. If initialisation
        // throws, the login is abandoned instead of running against an uninitialised SDK.
        try {
            ChatPushManager.init(context.getApplicationContext());
        } catch (Exception ce) {
            ce.printStackTrace();
            return;
        }

        EMChatManager.getInstance().login(username, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                ChatPushManager.getInstance().setUserName(username);
                ChatPushManager.getInstance().setPassword(password);

                User chatUser = ChatUsers.getUser(username);
                chatUser.setNick(userInfo.getUname());
                chatUser.setAvatar(userInfo.getAvstar());
            }

            @Override
            public void onError(int code, String message) {
                LogUtil.log("UserUtils", "Login EM failed,code:" + code + ",msg:" + message);
            }

            @Override
            public void onProgress(int progress, String status) {}
        });
    }

    /**
     * Rebinds the ShareSDK Weibo platform to the account stored in slot 1 of the profile.
     * removeAccount(true) always runs first, so an earlier binding is dropped even when the new
     * profile has none. A token is restored, and showUser(null) called to fetch the Weibo profile,
     * only when the slot exists, its select value is 1 and its token is non-empty.
     */
    private static void syncSinaAccount(UserInfo userInfo) {
        if (userInfo == null) return;
        ThirdPartyAccount thirdPartyAccount = userInfo.getAccount(1);
        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        platform.removeAccount(true);
        if (thirdPartyAccount != null && thirdPartyAccount.getSelect() == 1 && !TextUtils.isEmpty(thirdPartyAccount.getToken())){
            platform = ShareSDK.getPlatform(SinaWeibo.NAME);
            platform.getDb().putToken(thirdPartyAccount.getToken());
            platform.getDb().putUserId(thirdPartyAccount.getUid());
            platform.showUser(null);
        }
    }

    /**
     * Parses a checktoken response into a UserInfo. It runs on the TaskRunner thread that
     * loadUserInfo started, so every listener call is posted to the main looper. Code 0 fills and
     * saves the profile; code 4 shows the server message and calls onTokenFailed; code 2 and any
     * other code pass the message to otherdata. A JSONException, including one thrown by any
     * required field that is missing, reports error() instead.
     */
    private static void parseUserInfo(final String src, final Context context, final UserInfoLoadListener _listener) {
        // The handler is bound to the main looper, so the posted runnables run on the UI thread
        // even though this method runs on a worker. Its callback only receives messages, and the
        // code posts runnables rather than messages.
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });

        // Filled completely on the worker thread, and handed to the main thread only through the
        // final post.
        final UserInfo userInfo = new UserInfo();

        try {
            final JsonResponse jsonobject = new JsonResponse(src);
            final int code = jsonobject.getInt("code");
            final JSONObject data ;
            if ( code == 0){
                data = jsonobject.getJSONObject("data");
                userInfo.setGuid(data.get("guid").toString());
                // login_token is read from the top-level object, not from "data".
                userInfo.setToken(jsonobject.getString("login_token"));
                userInfo.setUid(data.optString("uid"));
                String username = data.optString("uname");
                // An empty or missing uname falls back to a fixed literal name, so the session
                // never stores an empty name.
                username = TextUtils.isEmpty(username)?"秀友":username;
                userInfo.setUname(username);
                // The sex value defaults to 0 when the field is missing, empty, the text "null" or
                // not a number. The inner catch keeps a bad value from sending the whole parse to
                // error().
                int sexValue = 0;
                try{
                    String sex = data.getString("sex");
                    if (!TextUtils.isEmpty(sex) && !"null".equals(sex)){
                        sexValue = Integer.parseInt(sex);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                userInfo.setSex(sexValue);
                // Unlike the optString fields, getString throws when the key is absent, which
                // aborts the parse into the error() path.
                String birthday = data.getString("birthday");
                // A birthday written with the year, month and day characters is turned into dash
                // form. For example, 1990年5月3日 splits into "1990", "5" and "3", giving "1990-5-3".
                // Any other form is stored unchanged.
                if(birthday.contains("年")) {
                    String[] dates1 = birthday.split("年");
                    String[] dates2 = dates1[1].split("月");
                    String[] dates3 = dates2[1].split("日");
                    userInfo.setBirthday(dates1[0] + "-" + dates2[0] + "-" + dates3[0]);
                } else
                    userInfo.setBirthday(birthday);
                userInfo.setAvstar(data.getString("avatar"));
                userInfo.setReserved(data.getString("machine_code"));
                userInfo.setAddress(data.getString("citysf"));
                userInfo.setPhone(data.getString("telphone"));
                userInfo.setLastRead(data.getString("ctime"));
                userInfo.setArear(data.getString("citys"));
                userInfo.setId(data.getString("number"));
                userInfo.setInfo(data.getString("summary"));
                userInfo.setHaspwd(data.getInt("haspassword"));
                userInfo.setAudioUrlField(data.optString("audiourl", ""));
                userInfo.setLastReadIdField(data.optString("last_read_id"));
                userInfo.setEmail(data.getString("email"));
                // optJSONArray returns null when "weibolist" is missing or not an array; the null
                // check below covers that.
                JSONArray weiboListArray = data.optJSONArray("weibolist");
                Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                // Clears the Weibo binding before the accounts are rebuilt, matching
                // syncSinaAccount, so a binding from a previous user cannot survive this login.
                platform.removeAccount(true);
                // Stays true unless at least one weibolist entry belongs to the current product.
                boolean isNewUser = true;
                if(weiboListArray!=null && weiboListArray.length()>0){
                    for(int i = 0; i < weiboListArray.length(); i++) {
                        JSONObject weiboJson = weiboListArray.getJSONObject(i);
                        String product = weiboJson.getString("product");
                        // An entry counts only when its "product" string equals the session state
                        // written as a decimal. For example, state 3 matches "3" but not "03".
                        if (product.equals(Integer.toString(UserSession.getInstance().getState()))) {
                            isNewUser = false;
                            ThirdPartyAccount account = new ThirdPartyAccount();
                            account.setSelect(weiboJson.getInt("weibotype"));
                            account.setToken(weiboJson.getString("weibotoken"));
                            account.setUid(weiboJson.getString("weibouid"));
                            // Accounts whose select value is 2 are identified by openid instead of
                            // weibouid.
                            if (account.getSelect() == 2) {
                                account.setUid(weiboJson.getString("openid"));
                            }
                            // Accounts are keyed by their select value, which is why
                            // syncSinaAccount and showWeiboUser read slot 1.
                            userInfo.putAccount(account.getSelect(), account);
                        }
                    }
                }
                // The profile is saved before reportWelcome and fetchUserConfig run. Both of those
                // check UserSession's login state and read its guid when building their requests.
                UserSession.getInstance().saveUserInfo(userInfo);
                final boolean newUser  = isNewUser;
                reportWelcome(context);
                fetchUserConfig();

                // The login state is reset before the listener sees the user, and the chat login
                // starts only after the listener returns.
                handler.post(new Runnable(){
                    public void run(){
                        AccountHelper.resetLoginState(context);
                        _listener.getUser(userInfo, newUser);
                        loginEMChat(context, userInfo);
                    }
                });
            }else if(4 == code){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AccountHelper.showToast(context, jsonobject.optString("message"));
                        _listener.onTokenFailed();
                    }
                });
            }else if(2 == code ){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _listener.otherdata(jsonobject.optString("message"));
                    }
                });
            }else
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _listener.otherdata(jsonobject.optString("message"));
                    }
                });
        } catch (JSONException e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                public void run() {
                    _listener.error();
                }
            });
        }
    }

    /**
     * A lighter variant of parseUserInfo used by loginIfTokenValid. On code 0 it updates only the
     * session token and last_read_id and then calls getUser(null, false). It does not build or
     * save a profile, report scores or log into chat. Listeners passed here must accept a null
     * user. The other codes and JSON errors are handled as in parseUserInfo.
     */
    private static void handleTokenResponse(final String src, final Context context, final UserInfoLoadListener _listener) {
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });

        try {
            final JsonResponse jsonobject = new JsonResponse(src);
            final int code = jsonobject.getInt("code");
            if ( code == 0){
                UserSession.getInstance().setToken(jsonobject.getString("login_token"));
                // getJSONObject throws when "data" is missing, so a code-0 response without it
                // ends in error().
                JSONObject data = jsonobject.getJSONObject("data");
                UserSession.getInstance().setLastReadId(data.optString("last_read_id"));
                handler.post(new Runnable() {
                    public void run() {
                        _listener.getUser(null, false);
                    }
                });
            }else if(4 == code){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AccountHelper.showToast(context, jsonobject.optString("message"));
                        _listener.onTokenFailed();
                    }
                });
            }else if(2 == code ){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _listener.otherdata(jsonobject.optString("message"));
                    }
                });
            }else
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _listener.otherdata(jsonobject.optString("message"));
                    }
                });
        } catch (JSONException e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                public void run() {
                    _listener.error();
                }
            });
        }
    }

    /**
     * The intent action is a fixed literal, so receivers must register for exactly the same
     * string. The guid is carried as the "guid" extra.
     */
    public static void sendLoginSuccessBroadcast(Context context, String guid){
        Intent intent = new Intent("登录成功！");
        intent.putExtra("guid", guid);
        context.sendBroadcast(intent);
    }

    /**
     * Loads the profile for a token and finishes the calling screen on success. context must be an
     * Activity, because getUser casts it to set result 0x14, with the chat id in the "HXUSERID"
     * extra, before finishing. Every outcome first dismisses the loading dialog that verifyLogin
     * showed.
     */
    public static void loginWithToken(final Context context, final String _token) {
        loadUserInfo(context, _token, new UserInfoLoadListener() {
            @Override
            public void error() {
                DialogHelper.dismiss();
                DialogHelper.showTimedMessage(context, "", "登录失败", 1000);
            }

            @Override
            public void getUser(UserInfo userInfo, boolean isNewUser) {
                DialogHelper.dismiss();
                DialogHelper.showTimedMessage(context, "", "登录成功", 1000);
                UserUtils.sendLoginSuccessBroadcast(context, userInfo.getGuid());
                Intent intent = new Intent();
                intent.putExtra("HXUSERID", userInfo.getId());
                // The Weibo binding is synced before the activity finishes.
                UserUtils.syncSinaAccount(userInfo);
                ((Activity) context).setResult(0x14, intent);
                ((Activity) context).finish();
            }

            @Override
            public void otherdata(String m) {
                DialogHelper.dismiss();
                DialogHelper.showTimedMessage(context, "", m, 1000);
            }

            @Override
            public void onTokenFailed() {
                DialogHelper.dismiss();
                // An invalid token clears local account data without opening the login screen,
                // because gotologin is false.
                logout2(context, false);
            }
        });
    }

    /**
     * Checks a username and password hash on the server and then either completes the login in
     * place or opens the user details screen. The tk value hashes "login_" + account +
     * "_SIGN_SALT", lowercases the result and hashes it again. For account "alice" the input is
     * "login_alice_SIGN_SALT". The loading dialog shown first is dismissed on every path, directly
     * here or by the method that handles the token.
     */
    public static void verifyLogin(final Boolean finishAfterLogin, final Context context, String account, String passwordHash, final int loginType) {
        DialogHelper.showLoading(context, "正在登录...");
        String tk = "login_" + account + "_SIGN_SALT";
        tk = HashUtil.hash(HashUtil.hash(tk).toLowerCase()).toLowerCase();

        ApiClient.getSignedAsync("http://api.example/app/openapi/verify/login",
                new MainThreadCallback() {
                    public void onSuccess(String content) {
                        try {
                            JsonResponse jsonobject = new JsonResponse(content);
                            // On code 0 the token is taken from data.login_token. When
                            // finishAfterLogin is true, loginWithToken loads the profile and
                            // finishes this screen; otherwise openUserDetails passes the token on.
                            if (0 == jsonobject.getInt("code")) {
                                String token = jsonobject.getJSONObject("data").getString("login_token");
                                if(finishAfterLogin)
                                    loginWithToken(context, token);
                                else
                                    openUserDetails(context, token, loginType);
                            } else {
                                // A non-zero code shows the server message. A JSON error, or a
                                // transport failure in onFailure, only dismisses the dialog and
                                // shows no message.
                                DialogHelper.dismiss();
                                AccountHelper.showToast(context, jsonobject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogHelper.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        DialogHelper.dismiss();
                    }
                },
                new NameValuePair("username", account),
                new NameValuePair("password", passwordHash),
                new NameValuePair("machine", ApkInstaller.getMachineCode(context)),
                new NameValuePair("tk", tk)
        );
    }

    /**
     * Starts UserDetailsActivity with the token and login type under literal extra keys; the
     * receiving screen must use the same keys. Login type 6 adds FLAG_ACTIVITY_CLEAR_TOP, and
     * setFlags replaces any flags already set. The caller is finished only when the context is an
     * Activity.
     */
    public static void openUserDetails(Context context, String token, int loginType) {
        DialogHelper.dismiss();
        Intent intent = new Intent(context, UserDetailsActivity.class);
        intent.putExtra("会员token", token);
        intent.putExtra("登录类型", loginType);
        if(loginType==6){
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
        if(context instanceof Activity) { ((Activity) context).finish(); }
    }

    /**
     * checkToken blocks on the network, so it runs on TaskRunner. A null or empty response is
     * reported as error() on the main thread. Any other response is parsed on the same worker, and
     * parseUserInfo posts its own callbacks.
     */
    public static void loadUserInfo(final Context context, final String token, final UserInfoLoadListener _listener){
        TaskRunner.execute(new Runnable() {
            public void run() {
                String r = UserUtils.checkToken(context, token);
                if(TextUtils.isEmpty(r)) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            _listener.error();
                        }
                    });
                } else {
                    parseUserInfo(r, context, _listener);
                }
            }
        });
    }

    /**
     * Sends the token check synchronously and returns the raw response. The result goes to
     * parseUserInfo or handleTokenResponse, and the request must be run off the main thread. The
     * device token from XGPushConfig is sent as it is, even if it is empty.
     */
    public static String checkToken(Context context, String token) {

        NameValuePair[] param = new NameValuePair[4];
        param[0] = new NameValuePair("token", token);
        String registration = XGPushConfig.getToken(context);
        param[1] = new NameValuePair("devicetoken", registration );
        // The product id depends on the application's process name: 3 when it equals the given
        // package name, 2 otherwise. requestLogout uses the same rule.
        int product = UserSession.getInstance().getContext().getApplicationInfo().processName.equals("com.rd.kxlp") ? 3 : 2;
        param[2] = new NameValuePair("product", Integer.toString(product));
        param[3] = new NameValuePair("os", Integer.toString(2));

        return ApiClient.getSigned("http://api.example/app/openapi/verify/checktoken", param);
    }

    /**
     * Restores a saved login at startup. It records context in appContext for loginCallback, and
     * does nothing unless the session is logged in and holds a non-empty token. parseUserInfo
     * already saves the profile, reports the welcome score, fetches settings and logs into chat,
     * so the listener only resyncs Weibo. Both error() and onTokenFailed log out silently without
     * opening the login screen, and otherdata is ignored.
     */
    public static void autoLogin(final Context context) {
        LogUtil.log("useratuologin", "自动登录");
        appContext = context;
        String token = UserSession.getInstance().getToken();

        if(UserSession.getInstance().isLoggedIn() && !TextUtils.isEmpty(token)) {
            loadUserInfo(context, token, new UserInfoLoadListener() {
                @Override
                public void error() {
                    logout2(context, false);
                }

                @Override
                public void getUser(UserInfo userInfo, boolean isNewUser) {
                    syncSinaAccount(userInfo);
                }

                @Override
                public void otherdata(String msg) {
                }

                @Override
                public void onTokenFailed() {
                    logout2(context, false);
                }
            });
        }
    }

    /**
     * Logs out on the server first. The local logout2, with navigation to the login screen, runs
     * only when the response code is 0. Any other code shows a failure toast and leaves the local
     * session intact; a network failure shows a busy toast instead. context must be an Activity,
     * because logout2 finishes it.
     */
    public static void requestLogout(final Context context) {
        MainThreadCallback callback = new MainThreadCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    JsonResponse jsonobject = new JsonResponse(content);
                    if (0 == jsonobject.getInt("code")) {
                        logout2(context, true);
                    } else {
                        AccountHelper.showToast(context, "退出失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                AccountHelper.showToast(context ,"网络繁忙,稍后再试");
            }
        };
        NameValuePair[] params = new NameValuePair[3];
        params[0] = new NameValuePair("guid", UserSession.getInstance().getGuid());
        // This is the same product rule as in checkToken, written with the condition negated: 2
        // unless the process name matches, then 3.
        params[1] = new NameValuePair("product", Integer.toString(!UserSession.getInstance().getContext().getApplicationInfo().processName.equals("com.rd.kxlp") ? 2 : 3));
        params[2] = new NameValuePair("os", Integer.toString(2));
        ApiClient.getSignedAsync("http://api.example/app/openapi/verify/logout", callback, params);
    }

	/**
	 * Clears all local login state: the push counters, stored account data and notifications, the
	 * session, and the polling service. The session is cleared again after polling has been
	 * stopped. When gotologin is true it opens UserLogin with exit=true and finishes the caller,
	 * which must then be an Activity. The chat logout comes last, and any exception from it is
	 * printed and ignored, so the local logout still completes.
	 */
	public static void logout2(Context context, boolean gotologin) {
        PushCounter.getInstance().resetDiscussCount();
        PushCounter.getInstance().resetFansCount();
        PushCounter.getInstance().resetLikeCount();

        AccountHelper.clearAccountData(context);
        AccountHelper.clearNotifications(context);
        UserSession.getInstance().clear();
        PollingManager.getInstance(context).stopPolling();

        UserSession.getInstance().clear();
        if(gotologin){
            Intent intent = new Intent(context, UserLogin.class);
            intent.putExtra("exit", true);
            context.startActivity(intent);
            ((Activity)context).finish();
        }

        try {
            ChatPushManager.getInstance().logout(null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Notified only when a token check succeeds; there is no failure callback.
     */
    public interface AuthCallback{
        void onSuccess();
    }

    /**
     * Confirms the stored token with the server without reloading the profile. It returns
     * silently, and never calls the callback, when the token is null or empty or the session is
     * not logged in. The check runs on TaskRunner and is handled by handleTokenResponse, so only
     * the token and last read id are updated. An empty response or JSON error just dismisses any
     * dialog, code 4 logs out silently, and other codes are ignored.
     */
    public static void loginIfTokenValid(final Context context, final AuthCallback callback){
        appContext = context;
        final String token = UserSession.getInstance().getToken();

        if(token==null || "".equals(token)) return;

        if(!UserSession.getInstance().isLoggedIn())  return;

        final UserInfoLoadListener listener = new UserInfoLoadListener() {
            @Override
            public void error() {
                DialogHelper.dismiss();
            }

            @Override
            public void getUser(final UserInfo userInfo, final boolean isNewUser) {
                if(callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void otherdata(String msg) {

            }

            @Override
            public void onTokenFailed() {
                logout2(context, false);
            }
        };

        TaskRunner.execute(new Runnable() {
            public void run() {
                String r = checkToken(context, token);
                if (TextUtils.isEmpty(r)) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            listener.error();
                        }
                    });
                } else {
                    handleTokenResponse(r, context, listener);
                }
            }
        });
    }

    // Timestamp plus its signature, sent with signed requests
    private static ArrayList<NameValuePair> buildSignedParams() {
        // The timestamp is the current time in milliseconds as a decimal string. nbtoken hashes
        // "NB_SALT_1" + nbtime and lowercases it, appends "NB_SALT_3", hashes and lowercases
        // again, prefixes "NB_SALT_2" and hashes and lowercases a last time. With nbtime "1000"
        // the first input is "NB_SALT_11000". Changing any salt, the order or the lowercasing
        // produces a different nbtoken for the same time, and a fresh pair is built for each
        // request.
        String nbtime = Long.toString(System.currentTimeMillis());
        String first = "NB_SALT_1" + nbtime;
        first = HashUtil.hash(first).toLowerCase();
        String token = HashUtil.hash("NB_SALT_2" + HashUtil.hash(first + "NB_SALT_3").toLowerCase()).toLowerCase();

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("nbtime", nbtime));
        params.add(new NameValuePair("nbtoken", token));
        return params;
    }

    /**
     * The one-letter codes returned by toString are what uploadScore sends as "action". name()
     * still returns the constant's own name.
     */
    enum ScoreAction{
        WELCOME,
        LIKE,
        COMMENT,
        SHARE;

        public String toString(){
            // The default name is replaced in every case, since the switch covers all four
            // constants.
            String result = super.toString();
            switch(this){
                case WELCOME:{
                    result = "E";
                }
                break;
                case LIKE:{
                    result = "L";
                }
                break;
                case COMMENT:{
                    result = "M";
                }
                break;
                case SHARE:{
                    result = "Z";
                }
                break;
            }

            return result;
        }
    }

    /**
     * Reports a score event for the logged-in user and does nothing when logged out. The request
     * combines the timestamp signature from buildSignedParams with action, guid and fid. On code
     * 0, if the response has "data", that text is shown in a dialog, with a fixed greeting prefix
     * for WELCOME. Other codes and JSON errors show nothing.
     */
    private static void uploadScore(final Context context, final ScoreAction action, final String fid) {
        if(!UserSession.getInstance().isLoggedIn()) return;
        MainThreadCallback callback = new MainThreadCallback() {
            @Override
            public void onSuccess(String src) {
                try {
                    JsonResponse jsonobject = new JsonResponse(src);
                    if (0 == jsonobject.getInt("code")) {
                        if(jsonobject.has("data")) {
                            StringBuffer sb = new StringBuffer();
                            if(action==ScoreAction.WELCOME){
                               sb.append("欢迎回来，");
                            }
                            sb.append(jsonobject.getString("data"));
                            DialogHelper.showMessage(context, "", sb.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        ArrayList<NameValuePair> params = buildSignedParams();
        NameValuePair[] extra = new NameValuePair[3];
        extra[0] = new NameValuePair("action", action.toString());
        extra[1] = new NameValuePair("guid", UserSession.getInstance().getGuid());
        extra[2] = new NameValuePair("fid", fid);
        ApiClient.getWithParams("http://api.example/app/openapi/upfile/setscore", callback, params, extra);

    }

    /**
     * Called by parseUserInfo after each successful profile load, with an empty fid.
     */
    private static void reportWelcome(Context context) {
        uploadScore(context, ScoreAction.WELCOME, "");
    }

    public static void reportLike(Context context, String fid) {
        uploadScore(context, ScoreAction.LIKE, fid);
    }

    /**
     * Also reports share type 2 on a separate request, which runs whether or not the user is
     * logged in.
     */
    public static void reportComment(Context context, String fid) {
        uploadScore(context, ScoreAction.COMMENT, fid);
        reportSimiShareType(2);
    }

    /**
     * Reports the share score with an empty fid, plus share type 1.
     */
    public static void reportShare(Context context) {
        uploadScore(context, ScoreAction.SHARE, "");
        reportSimiShareType(1);
    }

    /**
     * Runs on TaskRunner because getSigned blocks. The product is the session state, not the
     * process-name rule used by checkToken. The response is only logged.
     */
    private static void reportSimiShareType(final int type) {
        TaskRunner.execute(new Runnable() {
            public void run() {
                NameValuePair[] params = new NameValuePair[3];
                params[0] = new NameValuePair("type", Integer.toString(type));
                params[1] = new NameValuePair("os", Integer.toString(2));
                params[2] = new NameValuePair("product", Integer.toString(UserSession.getInstance().getState()));
                String r = ApiClient.getSigned("http://api.example/app/openapi/video/simisharetype", params);
                LogUtil.log(".userutils ..simiShareType.", r);
            }
        });
    }

    /**
     * Acts only while the user is NOT logged in. It removes this device's push token on the
     * server, using os value 1 and the session state as product. The call runs on TaskRunner, and
     * its result is discarded.
     */
    public static void deleteDeviceToken(final Context context) {
        if (!UserSession.getInstance().isLoggedIn()) {
            TaskRunner.execute(new Runnable() {
                public void run() {
                    String deviceToken = XGPushConfig.getToken(context);
                    NameValuePair[] params = new NameValuePair[3];
                    params[0] = new NameValuePair("devicetoken", deviceToken);
                    params[1] = new NameValuePair("product", Integer.toString(UserSession.getInstance().getState()));
                    params[2] = new NameValuePair("os", Integer.toString(1));
                    ApiClient.getSigned("http://api.example/app/openapi/user/deldevicetoken", params);
                }
            });
        }
    }

    /**
     * Both methods are called on whatever thread ran uploadAvatar.
     */
    public interface AvatarUploadCallback{
        void onSuccess(String newAvatarPath);
        void onFailure();
    }

    /**
     * Uploads a new avatar in two blocking steps on the calling thread, so callers keep it off the
     * main thread. First it asks for an upload URL, which is returned in "data" when result is 1.
     * Then it posts the file as "upfile", with the guid, to that URL. When the second result is 1,
     * the new "useravatar" is stored in the session and passed to onSuccess. Every other outcome
     * calls onFailure, except a missing file, which returns without calling back.
     */
    public static void uploadAvatar(String imagePath, final AvatarUploadCallback callback) {
        File file = new File(imagePath);
        if(!file.exists()) {
            LogUtil.log("头像更改", "沒有頭像文件");
            return;
        }

        String userGuid = UserSession.getInstance().getGuid();
        String r = "";
        NameValuePair[] param = new NameValuePair[1];
        param[0] = new NameValuePair("guid", userGuid);
        r = ApiClient.getSigned("http://api.example/app/openapi/user/getavataruploadpath", param);

        if(r != null){
            try {
                JsonResponse jsobjn = new JsonResponse(r);
                if(1 == jsobjn.getInt("result")){
                    LogUtil.log("GETAVATARUPLOADPATH", r);
                    String upurl = jsobjn.getString("data");
                    final List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new NameValuePair("upfile", imagePath));
                    NameValuePair[] p = new NameValuePair[1];
                    p[0] = new NameValuePair("guid", UserSession.getInstance().getGuid());
                    // The file path is passed as a form value, and the guid as an extra parameter.
                    String new_r = FormUploader.uploadWithParams(upurl, params, p);

                    if(!TextUtils.isEmpty(new_r)) {
                        JsonResponse uploadResult = new JsonResponse(new_r);
                        LogUtil.log("头像更改", new_r);
                        if(1 == uploadResult.getInt("result")) {
                            UserSession.getInstance().setAvstar(uploadResult.getString("useravatar"));
                            if(callback != null) {
                                callback.onSuccess(uploadResult.getString("useravatar"));
                            }
                        } else {
                            if(callback != null) {
                                callback.onFailure();
                            }
                        }
                    } else {
                        if(callback != null) {
                            callback.onFailure();
                        }
                    }
                } else if(callback != null) {
                    callback.onFailure();
                }
            } catch (JSONException e) {
                if(callback != null) {
                    callback.onFailure();
                }
                e.printStackTrace();
            }
        } else {
            if(callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * Does nothing when logged out. Like uploadScore, it sends the timestamp signature plus the
     * user's guid and the target fguid.
     */
    public static void setIdol(MainThreadCallback callback, String fguid) {
        if(!UserSession.getInstance().isLoggedIn()) return;
        ArrayList<NameValuePair> params = buildSignedParams();
        NameValuePair[] extra = new NameValuePair[2];
        extra[0] = new NameValuePair("guid", UserSession.getInstance().getGuid());
        extra[1] = new NameValuePair("fguid", fguid);
        ApiClient.getWithParams("http://api.example/app/openapi/mutual/setidol", callback, params, extra);
    }

    /**
     * myguid is the signed-in user and guid the user whose friends are listed. The page number is
     * sent as a decimal string.
     */
    public static void getFriends(MainThreadCallback callback, String guid, int page) {
        NameValuePair[] params = new NameValuePair[3];
        params[0] = new NameValuePair("myguid", UserSession.getInstance().getGuid());
        params[1] = new NameValuePair("guid", guid);
        params[2] = new NameValuePair("page", Integer.toString(page));
        ApiClient.getSignedAsync("http://api.example/app/openapi/mutual/getfriend", callback, params);
    }

    /**
     * Searches users by keyword on behalf of the session's guid. It has no login check, so it runs
     * even while logged out.
     */
    public static void findUsers(MainThreadCallback callback, String keyword, int page) {
        NameValuePair[] params = new NameValuePair[3];
        params[0] = new NameValuePair("guid", UserSession.getInstance().getGuid());
        params[1] = new NameValuePair("keyword", keyword);
        params[2] = new NameValuePair("page", Integer.toString(page));
        ApiClient.getSignedAsync("http://api.example/app/openapi/mutual/finduser", callback, params);
    }

    /**
     * Mirrors setIdol but has no login check, so it runs even while logged out.
     */
    public static void deleteIdol(MainThreadCallback callback, String fguid) {
        ArrayList<NameValuePair> params = buildSignedParams();
        NameValuePair[] extra = new NameValuePair[2];
        extra[0] = new NameValuePair("guid", UserSession.getInstance().getGuid());
        extra[1] = new NameValuePair("fguid", fguid);
        ApiClient.getWithParams("http://api.example/app/openapi/mutual/delidol", callback, params, extra);
    }

    /**
     * The signature hashes guid + "_SIGN_SALT_1" and then hashes the lowercased result again. For
     * guid "g1" the input is "g1_SIGN_SALT_1". The trailing 1 matches the type "1" sent with it,
     * so changing one requires changing the other.
     */
    public static void deleteMedia(MainThreadCallback callback) {
        String s_sig = UserSession.getInstance().getGuid() + "_" + "SIGN_SALT" + "_" + 1;
        s_sig = HashUtil.hash(s_sig).toLowerCase();
        String sig = HashUtil.hash(s_sig).toLowerCase();

        NameValuePair[] params = new NameValuePair[3];
        params[0] = new NameValuePair("guid", UserSession.getInstance().getGuid());
        params[1] = new NameValuePair("type", "1");
        params[2] = new NameValuePair("signature", sig);
        ApiClient.getSignedAsync("http://api.example/app/openapi/mutual/delmedia", callback, params);
    }

    /**
     * Unlike the other lookups, this goes through ApiClient.sendRequest with the given activity
     * rather than getSignedAsync.
     */
    public static void getUserCenter(Activity activity, MainThreadCallback callback, String guid) {
        NameValuePair[] params = new NameValuePair[2];
        params[0] = new NameValuePair("myguid", UserSession.getInstance().getGuid());
        params[1] = new NameValuePair("guid", guid);
        ApiClient.sendRequest(activity, "http://api.example/app/openapi/mutual/usercenter2", callback, params);
    }

    /**
     * Does nothing when logged out, and the callback is then never invoked.
     */
    public static void getIdolStatus(MainThreadCallback callback, String guid) {
        if(!UserSession.getInstance().isLoggedIn()) return;
        NameValuePair[] params = new NameValuePair[2];
        params[0] = new NameValuePair("myguid", UserSession.getInstance().getGuid());
        params[1] = new NameValuePair("guid", guid);
        ApiClient.getSignedAsync("http://api.example/app/openapi/mutual/getidolstatus", callback, params);
    }

    /**
     * Saves one chat setting on the server and mirrors it locally once the server accepts it. The
     * signature input is guid + "_CONFIG_SALT_" + type + "_@_" + val, hashed twice with
     * lowercasing in between. For guid "g1", type text "X" and val "T" the input is
     * "g1_CONFIG_SALT_X_@_T". It is computed before the login check, but nothing is sent when
     * logged out.
     */
    public static void setUserConfig(final ConfigType type, final String val) {
        String s_sig = UserSession.getInstance().getGuid() + "_" + "CONFIG_SALT" + "_" + type.toString() + "_@_" + val;
        s_sig = HashUtil.hash(s_sig).toLowerCase();
        final String sig = HashUtil.hash(s_sig).toLowerCase();

        if(!UserSession.getInstance().isLoggedIn()) return;
        MainThreadCallback callback = new MainThreadCallback() {
            @Override
            public void onSuccess(String content) {
                if(TextUtils.isEmpty(content)) {
                    return;
                } else {
                    try {
                        JsonResponse jsonobject = new JsonResponse(content);
                        // The boolean settings become true only when val is exactly "T"; the
                        // others are stored as the raw string. A type not listed is only logged.
                        if(1 == jsonobject.getInt("result")) {
                            if(type == ConfigType.IDOLOPEN) {
                                ChatSettings.getInstance().setIdolOpen(val.equals("T"));
                            } else if(type == ConfigType.FRIENDOPEN) {
                                ChatSettings.getInstance().setFriendOpen(val.equals("T"));
                            } else if(type == ConfigType.OBSERVER) {
                                ChatSettings.getInstance().setObserver(val);
                            } else if(type == ConfigType.CHAT) {
                                ChatSettings.getInstance().setChat(val);
                            } else if(type == ConfigType.PUSHER) {
                                ChatSettings.getInstance().setPusher(val);
                            } else if(type == ConfigType.PUSHTIME) {
                                ChatSettings.getInstance().setPushTime(val);
                            } else if(type == ConfigType.FAV) {
                                ChatSettings.getInstance().setFav(val.equals("T"));
                            } else {
                                LogUtil.log("other  ","其他状态http://api.example/app/openapi/mutual/setuserconfig");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        NameValuePair[] params = new NameValuePair[4];
        params[0] = new NameValuePair("guid", UserSession.getInstance().getGuid());
        params[1] = new NameValuePair("type", type.toString());
        params[2] = new NameValuePair("val", val);
        params[3] = new NameValuePair("signature", sig);
        ApiClient.getSignedAsync("http://api.example/app/openapi/mutual/setuserconfig", callback, params);
    }

    /**
     * A single shared callback that loads every chat setting from the server into ChatSettings
     * when result is 1. Missing keys fall back to fixed defaults: "T" for friendopen, idolopen and
     * favorite, "A" for observer, "F" for chat, "P,M,S" for pusher and "22:00,8:00" for pushtime.
     * An empty body or a JSON error leaves the current settings untouched.
     */
    static MainThreadCallback userConfigCallback = new MainThreadCallback() {
        public void onSuccess(String content) {
            if(TextUtils.isEmpty(content))
                return;
            try {
                JsonResponse jsobjn = new JsonResponse(content);
                if (1 == jsobjn.getInt("result")) {
                    JSONObject jsonObject = jsobjn.getJSONObject("data");
                    String temp = jsonObject.optString("friendopen", "T");
                    ChatSettings.getInstance().setFriendOpen(temp.equals("T"));
                    temp = jsonObject.optString("idolopen", "T");
                    ChatSettings.getInstance().setIdolOpen(temp.equals("T"));
                    temp = jsonObject.optString("observer", "A");
                    ChatSettings.getInstance().setObserver(temp);
                    temp = jsonObject.optString("chat", "F");
                    ChatSettings.getInstance().setChat(temp);
                    temp = jsonObject.optString("pusher", "P,M,S");
                    ChatSettings.getInstance().setPusher(temp);
                    temp = jsonObject.optString("favorite", "T");
                    ChatSettings.getInstance().setFav(temp.equals("T"));
                    temp = jsonObject.optString("pushtime", "22:00,8:00");
                    ChatSettings.getInstance().setPushTime(temp);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Does nothing when logged out. parseUserInfo calls it after saving a profile.
     */
    public static void fetchUserConfig() {
        if(!UserSession.getInstance().isLoggedIn()) return;
        NameValuePair params[] = new NameValuePair[1];
        params[0] = new NameValuePair("guid", UserSession.getInstance().getGuid());
        ApiClient.getSignedAsync("http://api.example/app/openapi/mutual/getuserconfig", userConfigCallback, params);
    }

    /**
     * Asks whether the user may comment on fid. Code 0 calls onSuccess; any other code passes the
     * server message to onFailure. An empty body or a JSON error gives a fixed server-busy
     * message, and a transport failure gives a different fixed network message. receiver is called
     * on every path, so it must not be null.
     */
    public static void requestDiscussAuth(final ResultListener receiver, String fid) {
        MainThreadCallback callback = new MainThreadCallback() {
            @Override
            public void onSuccess(final String src) {
                if (!TextUtils.isEmpty(src)) {
                    try {
                        JsonResponse jsobjn = new JsonResponse(src);
                        if (0 == jsobjn.getInt("code")) {
                            receiver.onSuccess();
                        } else {
                            String msg = jsobjn.getString("message");
                            receiver.onFailure(msg);
                        }
                    } catch (JSONException e) {
                        receiver.onFailure("服务器繁忙,请稍后重试");
                        e.printStackTrace();
                    }
                } else {
                    receiver.onFailure("服务器繁忙,请稍后重试");
                }
            }

            @Override
            public void onFailure(final Throwable arg) {
                receiver.onFailure("网络繁忙,稍后再试");
            }
        };

        NameValuePair[] param = new NameValuePair[2];
        param[0] = new NameValuePair("guid", UserSession.getInstance().getGuid());
        param[1] = new NameValuePair("fid", fid);
        ApiClient.getSignedAsync("http://api.example/app/openapi/upfile/discussauth", callback, param);
    }

    /**
     * Maps a ShareSDK platform to a number: Sina Weibo 1, QQ 3, Wechat 4, anything else -1. The
     * checks are independent, so the last matching name wins. Weibo's 1 is the same number as the
     * account slot read by syncSinaAccount.
     */
    public static int getPlatformType(Platform platform) {
        int result = -1;
        if(TextUtils.equals(platform.getName(), SinaWeibo.NAME)) result = 1;
        if(TextUtils.equals(platform.getName(), QQ.NAME)) {result = 3;}
        if(TextUtils.equals(platform.getName(), Wechat.NAME)) {result = 4;}
        return result;
    }

    /**
     * Attaches the upload to media fid; uploadCurrentLocation sends an empty fid instead.
     */
    public static void uploadLocation(Context context, final String fid) {
        uploadLocationDelayed(context, fid);
    }

    public static void uploadCurrentLocation(Context context) {
        uploadLocationDelayed(context, "");
    }

    /**
     * Posting with a delay of 0 on the context's main looper defers the work to a later pass of
     * that loop and keeps LocationHelper on the main thread. A fix is ignored if either coordinate
     * is exactly 0. Otherwise the coordinates and address are uploaded on TaskRunner, and the
     * response is only logged.
     */
    private static void uploadLocationDelayed (final Context context, final String fid) {
        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final LocationHelper locator = new LocationHelper(context);
                locator.setCallback(new LocationHelper.LocationCallback() {
                    @Override
                    public void onLocation(double longitude, double latitude, final String address) {
                        if(longitude==0 || latitude == 0) return;
                        final String longi = Double.toString(longitude);
                        final String lati = Double.toString(latitude);
                        TaskRunner.execute(new Runnable() {
                            public void run() {
                                NameValuePair[] params = new NameValuePair[5];
                                params[0] = new NameValuePair("guid", UserSession.getInstance().getGuid());
                                params[1] = new NameValuePair("fid", fid);
                                params[2] = new NameValuePair("longitude", longi);
                                params[3] = new NameValuePair("latitude", lati);
                                params[4] = new NameValuePair("address", address);
                                String r = ApiClient.getSigned("http://api.example/app/openapi/upfile/uploadcoord", params);
                                LogUtil.log("uplocation..", r);
                            }
                        });
                    }
                });
                locator.start();
            }
        }, 0);
    }

    /**
     * Like syncSinaAccount, it always clears the Weibo binding first. It restores slot 1 whenever
     * that slot has a token, without checking its select value, and sends the showUser result to
     * the given listener. A null userInfo or platform leaves everything unchanged.
     */
    public static void showWeiboUser(UserInfo userInfo, PlatformActionListener listener){
        if(userInfo != null) {
            Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
            if(platform!=null) {
                platform.removeAccount(true);
                ThirdPartyAccount weiboAccount = userInfo.getAccount(1);
                if (weiboAccount != null && !TextUtils.isEmpty(weiboAccount.getToken())) {
                    platform.getDb().putToken(weiboAccount.getToken());
                    platform.getDb().putUserId(weiboAccount.getUid());
                    platform.setPlatformActionListener(listener);
                    platform.showUser(null);
                }
            }
        }
    }

    /**
     * fguid is the user to blacklist, and the session guid is the user asking. The callback gets
     * the raw response.
     */
    public static void setBlacklist(String fguid, final MainThreadCallback receiver){
        NameValuePair[] param = new NameValuePair[2];
        param[0] = new NameValuePair("fguid", fguid);
        param[1] = new NameValuePair("guid", UserSession.getInstance().getGuid());
        ApiClient.getSignedAsync("http://api.example/app/openapi/mutual/setblacklist", receiver, param);
    }

    /**
     * Blocking. It returns the server's raw response, or the literal "failed" without a request
     * when the push SDK has no device token yet. The product id comes from AppEnv, not from
     * UserSession.
     */
    public static String uploadDeviceToken(Context context) {
        final String deviceToken = XGPushConfig.getToken(context);
        if( !TextUtils.isEmpty(deviceToken) ){
            return ApiClient.getSigned("http://api.example/app/openapi/verify/uploaddevicetoken",
                    new NameValuePair("devicetoken", deviceToken),
                    new NameValuePair("os", "2"),
                    new NameValuePair("product", Integer.toString(AppEnv.getProductId())));
        }
        return "failed";
    }
}
