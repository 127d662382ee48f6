/*
 * Plain data holder for one debit card record, with account, bank, branch, holder and location
 * fields as public strings set without checks, plus a toString that prints every field.
 */
package com.zenvito.servicecentre.utils.vo;

public class DebCars {

    /**
     * Every field, including isChange and priority, is a String, so values are compared as text
     * rather than as numbers or booleans.
     */
    public String accountType;
    public String bankName;
    public String bankNo;
    public String cardNo;
    public String cardType;
    public String cardholder;
    public String clearingBankCode;
    public String id;
    public String idCardNo;
    public String phone;
    public String province;
    public String city;
    public String subbranch;
    public String subbranchCode;
    public String group;
    public String areaCode;
    public String priority;
    public String isChange;

    @Override
    public String toString() {
        // A null field prints as 'null' inside quotes, which looks the same as a field holding the
        // text null.
        return "DebCars{" +
                "accountType='" + accountType + '\'' +
                ", bankName='" + bankName + '\'' +
                ", bankNo='" + bankNo + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", cardType='" + cardType + '\'' +
                ", cardholder='" + cardholder + '\'' +
                ", clearingBankCode='" + clearingBankCode + '\'' +
                ", id='" + id + '\'' +
                ", idCardNo='" + idCardNo + '\'' +
                ", phone='" + phone + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", subbranch='" + subbranch + '\'' +
                ", subbranchCode='" + subbranchCode + '\'' +
                ", group='" + group + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", priority='" + priority + '\'' +
                ", isChange='" + isChange + '\'' +
                '}';
    }
}
