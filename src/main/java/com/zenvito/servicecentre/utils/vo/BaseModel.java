package com.zenvito.servicecentre.utils.vo;

/**
 * The code and message every extra-server reply carries.
 */
public class BaseModel {
    /**
     * MyDebitCardsNew treats "00" as success and otherwise shows msg.
     */
    public String code;
    public String msg;
}
