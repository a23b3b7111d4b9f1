/*
 * Stand-in for Umeng share's UMWeb (the SDK needs the QQ/WeChat apps and the maker's servers): a web
 * link to share, with title, thumbnail and description.
 */
package com.umeng.socialize.media;

public class UMWeb {

    private final String url;
    private String title;
    private UMImage thumb;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The link (for the host reading the last share). */
    public String toUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
