package com.renbevia.tnpd.bean;

/**
 * The logged-in user: phone, IM token, profile, and the newest app build with its download URL.
 */
public class UserMsgBean {

    private String account;
    private String rcToken;
    private String nickname;
    private String face;
    private int build;
    private String url;

    public String getAccount() {
        return account;
    }

    public String getRcToken() {
        return rcToken;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFace() {
        return face;
    }

    public int getBuild() {
        return build;
    }

    public String getUrl() {
        return url;
    }
}
