package com.renbevia.tnpd.view;

import android.content.Context;

/**
 * One button of a row's swipe menu: a background, an icon and a width in px.
 */
public class SwipeMenuItem {
    private int background;
    private int icon;
    private int width;

    public SwipeMenuItem(Context context) {
    }

    /**
     * @param background a drawable resource id
     */
    public void setBackground(int background) {
        this.background = background;
    }

    int getBackground() {
        return background;
    }

    /**
     * @param icon a drawable resource id
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    int getIcon() {
        return icon;
    }

    /**
     * @param width the button's width in px
     */
    public void setWidth(int width) {
        this.width = width;
    }

    int getWidth() {
        return width;
    }
}
