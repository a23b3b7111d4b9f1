package com.renbevia.tnpd.bean;

/**
 * The personal verification on file: real name and ID card number.
 */
public class PersonalDetailBean {

    private String cardName;
    private String cardId;

    public String getCardName() {
        return cardName;
    }

    public String getCardId() {
        return cardId;
    }
}
