package com.renbevia.tnpd.bean;

/**
 * One appraisal tag on a profile or rating screen: its text, how often it was given and whether it
 * is ticked.
 */
public class AppraiseBean {

    private String name;
    private int num;
    private boolean check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
