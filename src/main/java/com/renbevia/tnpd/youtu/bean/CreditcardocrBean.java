package com.renbevia.tnpd.youtu.bean;

import java.util.List;

/**
 * Answer of the Youtu bank card OCR: the recognised items in the service's fixed order (the card
 * number first, the bank name fourth).
 */
public class CreditcardocrBean {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * One recognised item's text.
     */
    public static class ItemsBean {

        private String itemstring;

        public String getItemstring() {
            return itemstring;
        }
    }
}
