package com.renbevia.tnpd.bean;

/**
 * Answer of the token service, read without the usual envelope: code 0 carries the tokens, any
 * other code the error text in content.
 */
public class TokenBean {

    private int code;
    private String content;
    private String access_token;
    private String refresh_token;

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
