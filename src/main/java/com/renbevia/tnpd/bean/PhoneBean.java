package com.renbevia.tnpd.bean;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * A contact offered for collection, indexed by name in the contact list (the list fills in pinyin).
 */
public class PhoneBean implements IndexableEntity {

    private String name;
    private String account;
    // 1 when the contact is a registered user, 2 when not.
    private int isRegister;
    // 1 when already collected, 2 when not.
    private int isCollect;
    private String pinyin;

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public int getIsRegister() {
        return isRegister;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    /**
     * The letter index is taken from the name.
     */
    @Override
    public String getFieldIndexBy() {
        return name;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        this.name = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin = pinyin;
    }
}
