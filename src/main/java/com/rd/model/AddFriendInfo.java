/*
 * Mutable record of a friend candidate with id, nickname, header image, identity key, local name,
 * guid, idol and sex, each with an unvalidated getter and setter. Fields left unset stay null,
 * except idol and sex, which start at 2 and 0.
 */
package com.rd.model;

public class AddFriendInfo {

    private String id;//id
    private String nickname;//nickname
    private String header;//用户头像
    private String key;//身份标识
    private String localname;
    private String guid;
    /**
     * Starts at 2 and keeps that value until setIdol replaces it.
     */
    private int idol = 2;
    private int sex=0;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getIdol() {
        return idol;
    }

    public void setIdol(int idol) {
        this.idol = idol;
    }

    public String getGuid() {
        return guid;
    }

    @Override
    public String toString() {
        // Prints all eight fields; the string values are quoted and the two ints are not.
        return "AddFriendInfo{" +
                "id='" + id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", header='" + header + '\'' +
                ", key='" + key + '\'' +
                ", idol=" + idol +
                ", localname='" + localname + '\'' +
                ", sex=" + sex +
                ", guid='" + guid + '\'' +
                '}';
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getLocalname() {
        return localname;
    }

    public void setLocalname(String localname) {
        this.localname = localname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
