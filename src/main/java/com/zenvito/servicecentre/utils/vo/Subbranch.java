/*
 * Plain holder for a branch's code, name and clearingBankCode; toString prints all three, with a
 * null field shown as 'null'.
 */
package com.zenvito.servicecentre.utils.vo;

public class Subbranch {

    public String clearingBankCode;
    public String code;
    public String name;

    @Override
    public String toString() {
        return "Subbranch{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", clearingBankCode='" + clearingBankCode + '\'' +
                '}';
    }
}
