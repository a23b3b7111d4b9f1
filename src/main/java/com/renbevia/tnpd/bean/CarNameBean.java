package com.renbevia.tnpd.bean;

import java.util.List;

/**
 * A vehicle type with its lengths, built on the client by grouping CarLengthBean.BaseCarsBean
 * entries by car name.
 */
public class CarNameBean {

    private String name;
    private String tag;
    private boolean select;
    private List<CarLengthBean.BaseCarsBean> baseCarsBeans;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public List<CarLengthBean.BaseCarsBean> getBaseCarsBeans() {
        return baseCarsBeans;
    }

    public void setBaseCarsBeans(List<CarLengthBean.BaseCarsBean> baseCarsBeans) {
        this.baseCarsBeans = baseCarsBeans;
    }
}
