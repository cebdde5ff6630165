/*
 * Carries one user's profile fields plus a map of linked social accounts. UserSession fills it
 * from SharedPreferences and writes it back, and it is passed around as a Serializable object.
 * Linked accounts live in a SparseArray keyed by platform type; because SparseArray is not
 * Serializable, a private subclass writes and reads its entries by hand.
 */
package com.rd.user;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 用户资料
 */
public final class UserInfo implements Serializable {
    private String uid;
    private String guid;
    private String uname;
    private int    sex;
    private String address;
    private String avstar;
    private String phone;
    private String birthday;
    private String lastReadId;
    private String lastRead;
    /**
     * Keyed by the select value of each ThirdPartyAccount; UserSession uses keys 1, 3 and 4.
     */
    private AccountSparseArray thirdPartyAccounts = new AccountSparseArray();
    String    audioUrl;
    private String token;
    private String email;
    private int    haspwd;
    private String arear;
    private String reserved;
    private String id;
    private String info;

    public final String getUid() {
        return uid;
    }

    public final void setUid(String uid) {
        this.uid = uid;
    }


    public final String getUname() {
        return uname;
    }

    public final void setUname(String uname) {
        this.uname = uname;
    }

    public final int getSex() {
        return sex;
    }

    public final void setSex(int sex) {
        this.sex = sex;
    }

    public final String getBirthday() {
        return birthday;
    }

    public final void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }


    public final String getAvstar() {
        return avstar;
    }

    public final void setAvstar(String avstar) {
        this.avstar = avstar;
    }

    public final void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public final String getPhone() {
        return phone;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final String getGuid() {
        return guid;
    }

    public final void setGuid(String guid) {
        this.guid = guid;
    }

    public final String getArear() {
        return arear;
    }

    public final void setArear(String areer) {
        this.arear = areer;
    }

    public final String getAudioUrl() {
        return audioUrl;
    }

    public final void setAudioUrlField(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public final String getLastReadId() {
        return lastReadId;
    }

    public final void setLastReadIdField(String lastReadId) {
        this.lastReadId = lastReadId;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final int getHaspwd() {
        return haspwd;
    }

    public final void setHaspwd(int haspwd) {
        this.haspwd = haspwd;
    }

    public final void setLastRead(String lastRead) {
        this.lastRead = lastRead;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getInfo() {
        return info;
    }

    public final void setInfo(String info) {
        this.info = info;
    }

    public final void putAccount(int key, ThirdPartyAccount value) {
        // SparseArray.append is fast for keys above the current largest and otherwise falls back
        // to put, so adding an existing key replaces its account.
        thirdPartyAccounts.append(key, value);
    }

    public final ThirdPartyAccount getAccount(int key) {
        // Returns null when no account is stored under key.
        return thirdPartyAccounts.get(key);
    }

    /**
     * Java serialization leaves out the state of the non-Serializable SparseArray superclass. On
     * deserialization SparseArray's public no-arg constructor builds an empty array, and
     * readObject then refills it, so writeObject and readObject must keep the same layout.
     */
    private static final class AccountSparseArray extends SparseArray<ThirdPartyAccount>
            implements Serializable {

        private void writeObject(ObjectOutputStream out) throws IOException {
            // The layout is a count followed by key and account pairs. For example, two accounts
            // under keys 1 and 4 write 2, 1, account, 4, account.
            out.writeInt(size());
            for (int i = 0; i < size(); i++) {
                out.writeInt(keyAt(i));
                out.writeObject(valueAt(i));
            }
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            // Reads the count once and loops that many times, appending each key and account in
            // stored order. That order is already ascending, so append takes its fast path.
            for (int i = in.readInt(); i > 0; i--) {
                append(in.readInt(), (ThirdPartyAccount) in.readObject());
            }
        }
    }

}
