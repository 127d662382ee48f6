/*
 * Holds a bank's name and code and serves them to code that uses the DialogListViewEntity
 * contract, with the code as id and the name as text.
 */
package com.zenvito.servicecentre.utils.vo;

/*
* 获取银行卡所属信息
* */
public class BankBean extends DialogListViewEntity {

    private String bName;
    private String bkCode;

    public BankBean(String bName, String bkCode) {
        this.bName = bName;
        this.bkCode = bkCode;
    }
    public String getbName() {
        return bName;
    }

    public void setbName(String bName) {
        this.bName = bName;
    }

    public String getBkCode() {
        return bkCode;
    }

    public void setBkCode(String bkCode) {
        this.bkCode = bkCode;
    }



    @Override
    public void setId(String resId) {

    }

    /**
     * getId and getText read bkCode and bName, so setBkCode and setbName change what they return.
     */
    @Override
    public String getId() {
        return bkCode;
    }

    @Override
    public void setText(String text) {

    }

    @Override
    public String getText() {
        return bName;
    }
}
