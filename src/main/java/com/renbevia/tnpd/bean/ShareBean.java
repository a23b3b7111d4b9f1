package com.renbevia.tnpd.bean;

/**
 * The invitation page to share and its picture.
 */
public class ShareBean {

    private String url;
    private String image;

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }
}
