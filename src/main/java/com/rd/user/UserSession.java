/*
 * Holds the signed-in user's state in the private "user" SharedPreferences file, and caches a few
 * values (avatar, audio URL, name, sex) in fields after the first read. Login is defined by a
 * non-empty stored uid, so saveUserInfo logs a user in and clear logs them out by blanking it.
 * getUserInfo and saveUserInfo convert between the stored keys and a UserInfo, including the Sina,
 * QQ and WeChat account tokens under types 1, 3 and 4. init must be called with a Context first,
 * because prefs() depends on it.
 */
package com.rd.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

/**
 * 用户信息，只存放用户当前的登陆信息
 */
public final class UserSession {
    private static Context context;
    private        String  avstar;
    private        String  audioUrl;
    private        int     sex;
    private static String  cachedUname;
    private static UserSession instance = null;
    /**
     * Reset to 1 by init and read by getState. ThirdPartyBinder uses it to pick the official
     * account and as the product parameter.
     */
    private static int     state        = 1;

    private UserSession() {

    }

    public static void init(Context c) {
        context = c;
        state = 1;
    }

    public static int getState() {
        return state;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isLoggedIn() {
        // uid defaults to "" when missing, so a fresh install or a cleared session counts as
        // logged out.
        return !"".equals(getUid());
    }


    public static String getUname() {
        if (isLoggedIn()) {
            // While logged in, the stored name is read once and then cached. When logged out, the
            // fixed default name is returned and also replaces the cache.
            if (cachedUname == null || "".equals(cachedUname)) {
                cachedUname = prefs().getString("uname", "秀友");
            }
        } else {
            cachedUname = "秀友";
        }

        return cachedUname;
    }

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public final int getSex() {
        // Always reads from disk and refreshes the field, unlike the other cached getters.
        sex = prefs().getInt("sex", 0);

        return sex;
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public final String getAudioUrl() {
        // Reloads from disk only while the cached value is null or empty, so the "" that clear
        // sets forces a fresh read next time.
        if (TextUtils.isEmpty(audioUrl)) {
            audioUrl = prefs().getString("audioUrl", "");
        }

        return audioUrl;
    }

    public final void setAudioUrl(String audioUrl) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("audioUrl", audioUrl);
        editor.commit();
        this.audioUrl = audioUrl;
    }


    public final String getAvstar() {
        if (avstar == null || "".equals(avstar)) {
            avstar = prefs().getString("avstar", "");
        }

        return avstar;
    }

    public static String getUid() {
        // Read from disk on every call, so isLoggedIn and the request helpers always see the
        // latest stored value.
        return prefs().getString("uid", "");
    }

    public static String getGuid() {
        return prefs().getString("guid", "");
    }

    public final UserInfo getUserInfo() {
        UserInfo ui = new UserInfo();
        ui.setSex(prefs().getInt("sex", 0));
        ui.setAddress(prefs().getString("address", ""));
        ui.setBirthday(prefs().getString("birthday", ""));
        ui.setAvstar(prefs().getString("avstar", ""));
        ui.setPhone(prefs().getString("phone", ""));
        ui.setEmail(prefs().getString("email", ""));
        ui.setUid(prefs().getString("uid", ""));
        ui.setToken(prefs().getString("token", ""));
        // haspwd defaults to 2 when missing, the same value that clear writes.
        ui.setHaspwd(prefs().getInt("haspwd", 2));
        ui.setUname(prefs().getString("uname", "秀友"));
        ui.setGuid(prefs().getString("guid", ""));
        ui.setId(prefs().getString("id", ""));
        ui.setInfo(prefs().getString("info", ""));
        ui.setAudioUrlField(prefs().getString("audioUrl", ""));
        ui.setArear(prefs().getString("arear[]", ""));

        // putAccount stores the object reference, so the token and uid set after it still reach
        // the stored account.
        ThirdPartyAccount info = new ThirdPartyAccount();
        info.setSelect(1);
        ui.putAccount(1, info);
        info.setToken(prefs().getString("sinatoken", ""));
        info.setUid(prefs().getString("sinauid", ""));

        info = new ThirdPartyAccount();
        info.setSelect(3);
        ui.putAccount(3, info);
        info.setToken(prefs().getString("qqtoken", ""));
        info.setUid(prefs().getString("qquid", ""));

        info = new ThirdPartyAccount();
        info.setSelect(4);
        ui.putAccount(4, info);
        info.setToken(prefs().getString("wechattoken", ""));
        info.setUid(prefs().getString("wechatuid", ""));

        // Refreshes the cached fields so later getters agree with what was just read.
        avstar = ui.getAvstar();
        cachedUname = ui.getUname();
        sex = ui.getSex();
        return ui;
    }

    public final void saveUserInfo(UserInfo user) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("uid", user.getUid());
        editor.putInt("sex", user.getSex());
        editor.putString("birthday", user.getBirthday());
        editor.putString("avstar", user.getAvstar());
        editor.putString("phone", user.getPhone());
        editor.putString("address", user.getAddress());
        editor.putString("email", user.getEmail());
        editor.putString("uname", user.getUname());
        editor.putString("token", user.getToken());
        editor.putInt("haspwd", user.getHaspwd());
        editor.putString("last_read_id", user.getLastReadId());
        editor.putString("guid", user.getGuid());
        editor.putString("id", user.getId());
        editor.putString("audioUrl", user.getAudioUrl());

        editor.putString("info", user.getInfo());
        editor.putString("arear[]", user.getArear());

        // An account is written only if it is present and its select matches the key it was stored
        // under. Type 2 keys are never touched here.
        ThirdPartyAccount info = user.getAccount(1);
        if (null != info && 1 == info.getSelect()) {
            editor.putString("sinatoken", info.getToken());
            editor.putString("sinauid", info.getUid());
        }

        info = user.getAccount(3);
        if (null != info && 3 == info.getSelect()) {
            editor.putString("qqtoken", info.getToken());
            editor.putString("qquid", info.getUid());
        }

        info = user.getAccount(4);
        if (null != info && 4 == info.getSelect()) {
            editor.putString("wechattoken", info.getToken());
            editor.putString("wechatuid", info.getUid());
        }

        // commit writes synchronously, and the cached fields are updated only after the write.
        editor.commit();
        avstar = user.getAvstar();
        cachedUname = user.getUname();
        sex = user.getSex();
    }

    public static String getToken() {
        return prefs().getString("token", "");
    }

    public static void setToken(String token) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("token", token);
        editor.commit();
    }

    public static void setLastReadId(String id) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("last_read_id", id);
        editor.commit();
    }

    /**
     * Blanks every stored key, including uid, which makes isLoggedIn false. It also resets the
     * cached name, avatar, audio URL and sex.
     */
    public final void clear() {
        avstar = "";
        cachedUname = "";
        audioUrl = "";
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("uid", "");
        editor.putString("token", "");
        editor.putString("uname", "");
        editor.putInt("sex", 0);
        editor.putString("birthday", "");
        editor.putString("avstar", "");
        editor.putString("phone", "");
        editor.putString("address", "");
        editor.putString("email", "");
        editor.putString("guid", "");
        editor.putString("last_read_id", "");
        editor.putInt("haspwd", 2);
        editor.putString("id", "");
        editor.putString("info", "");
        editor.putString("audioUrl", "");
        sex = 0;

        editor.putString("sinatoken", "");
        editor.putString("sinauid", "");
        // Type 2 keys are cleared here even though getUserInfo and saveUserInfo never use them;
        // saveThirdPartyToken can set them.
        editor.putString("tencenttoken", "");
        editor.putString("tencentuid", "");
        editor.putString("qqtoken", "");
        editor.putString("qquid", "");
        editor.putString("wechattoken", "");
        editor.putString("wechatuid", "");

        editor.putString("arear[]", "");
        editor.commit();
    }

    public final void setAvstar(String avstar) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("avstar", avstar);
        editor.commit();
        this.avstar = avstar;
    }

    /**
     * Updates only the editable profile keys and the cached name and sex. The cached avatar is
     * left as it is.
     */
    public final void saveProfile(String uname, int sex, String birthday, String address, String info, String arear) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("uname", uname);
        editor.putString("birthday", birthday);
        editor.putInt("sex", sex);
        editor.putString("address", address);
        editor.putString("info", info);
        editor.putString("arear[]", arear);
        editor.commit();
        cachedUname = uname;
        this.sex = sex;
    }

    public static void setEmail(String email) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("email", email);
        // Also sets haspwd to 1, whereas clear and a missing key give 2.
        editor.putInt("haspwd", 1);
        editor.commit();
    }

    public static void setPhone(String phone) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("phone", phone);
        editor.putInt("haspwd", 1);
        editor.commit();
    }

    public static void saveThirdPartyToken(int select, String token, String uid) {
        Log.e("updateWeibo", "select..." + select + "...uid_" + uid);

        SharedPreferences.Editor editor = prefs().edit();
        // Types 1 to 4 each map to their own token and uid keys. Any other select commits an empty
        // edit and changes nothing.
        if (select == 1) {
            editor.putString("sinatoken", token);
            editor.putString("sinauid", uid);
        } else if (select == 2) {
            editor.putString("tencenttoken", token);
            editor.putString("tencentuid", uid);
        } else if (select == 3) {
            editor.putString("qqtoken", token);
            editor.putString("qquid", uid);
        } else if (select == 4) {
            editor.putString("wechattoken", token);
            editor.putString("wechatuid", uid);
        }
        editor.commit();
    }

}
