/*
 * Holds one linked social-platform login, keyed by select, with its user id and token. UserSession
 * stores and restores these under select 1, 3 and 4. expiresIn, tokenSecret and refreshToken have
 * no accessors here and appear only in toString. It is Serializable so it can travel inside
 * UserInfo's account map.
 */
package com.rd.user;

import java.io.Serializable;

/**
 * 第三方账号
 */
public final class ThirdPartyAccount implements Serializable {
    private int  select;
    private String uid;
    private String token;
    private long   expiresIn;
    private String tokenSecret;
    private String refreshToken;

    public final int getSelect() {
        return select;
    }

    public final void setSelect(int select) {
        this.select = select;
    }

    public final String getUid() {
        return uid;
    }

    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "TPPAccoutInfo [select=" + select + ", uid=" + uid + ", token=" + token
                + ", expiresIn=" + expiresIn + ", tokensecret=" + tokenSecret + ", refreshToken="
                + refreshToken + "]";
    }

}
