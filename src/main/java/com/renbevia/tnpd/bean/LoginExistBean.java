package com.renbevia.tnpd.bean;

/**
 * Whether a phone number is registered (isExist 1) and the account status (1 for usable).
 */
public class LoginExistBean {

    private int status;
    private int isExist;

    public int getStatus() {
        return status;
    }

    public int getIsExist() {
        return isExist;
    }
}
