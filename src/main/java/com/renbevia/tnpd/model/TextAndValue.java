package com.renbevia.tnpd.model;

/**
 * One entry of a wheel picker: the text shown and the value behind it.
 */
public class TextAndValue {

    private String text;
    private String value;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
