package com.renbevia.tnpd.youtu.bean;

/**
 * Answer of the Youtu ID card OCR (front side): errorcode 0 on success, the name and the ID number.
 */
public class IdcardocrBean {

    private int errorcode;
    private String name;
    private String id;

    public int getErrorcode() {
        return errorcode;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
