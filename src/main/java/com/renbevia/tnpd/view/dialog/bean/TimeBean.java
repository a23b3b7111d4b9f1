package com.renbevia.tnpd.view.dialog.bean;

/**
 * One entry of a time-picker wheel: the label shown (e.g. "今天", "8点" or a date) and the value in
 * milliseconds behind it (a day start, or an offset within the day).
 */
public class TimeBean {

    private String time;
    private long value;

    public TimeBean(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
