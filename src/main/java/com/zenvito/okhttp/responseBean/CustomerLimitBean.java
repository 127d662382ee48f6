/*
 * Holds a customer's credit limit and verification state: the display name, the current limit,
 * three authentication statuses, the basic-data review status with its message, and the card tail
 * number. All are private Strings behind plain getters and setters. MyLimitBaseInfoBean and
 * MyLimitBean carry the same eight fields.
 */
package com.zenvito.okhttp.responseBean;

import java.io.Serializable;

public class CustomerLimitBean implements Serializable{
	/**
	 * userName : 尊敬的用户
	 * currentLimit : 16.00
	 * creditCardCTAuthStatus : 0
	 * creditCardICAuthStatus : 0
	 * faceRecAuthStatus : 0
	 * customerInfoCheckStatus : -2
	 * creditCardTailNo : mob
	 * customerInfoCheckMsg : 基础资料审核不通过！
	 */

	private String userName;//客户名称
	/**
	 * Kept as decimal text such as "16.00"; parse it with BigDecimal rather than double to keep
	 * both decimal places exact.
	 */
	private String currentLimit;//当前额度
	private String creditCardCTAuthStatus;//信用卡磁条-无磁无密认证
	private String creditCardICAuthStatus;//信用卡IC-无磁无密认证
	private String faceRecAuthStatus;//	面签认证
	/**
	 * The sample value "-2" shows this code can be negative, so parse it as a signed number or
	 * compare it as text. The matching text arrives in customerInfoCheckMsg.
	 */
	private String customerInfoCheckStatus;//基础资料审核
	/**
	 * Stored as text, so leading zeros survive (e.g. "0123"). The sample "mob" shows the value
	 * need not be digits.
	 */
	private String creditCardTailNo;//信用卡尾号
	private String customerInfoCheckMsg;//基础资料审核消息内容

	/**
	 * Each getter and setter only reads or stores the reference, with no trimming, validation or
	 * null check.
	 */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCurrentLimit() {
		return currentLimit;
	}

	public void setCurrentLimit(String currentLimit) {
		this.currentLimit = currentLimit;
	}

	public String getCreditCardCTAuthStatus() {
		return creditCardCTAuthStatus;
	}

	public void setCreditCardCTAuthStatus(String creditCardCTAuthStatus) {
		this.creditCardCTAuthStatus = creditCardCTAuthStatus;
	}

	public String getCreditCardICAuthStatus() {
		return creditCardICAuthStatus;
	}

	public void setCreditCardICAuthStatus(String creditCardICAuthStatus) {
		this.creditCardICAuthStatus = creditCardICAuthStatus;
	}

	public String getFaceRecAuthStatus() {
		return faceRecAuthStatus;
	}

	public void setFaceRecAuthStatus(String faceRecAuthStatus) {
		this.faceRecAuthStatus = faceRecAuthStatus;
	}

	public String getCustomerInfoCheckStatus() {
		return customerInfoCheckStatus;
	}

	public void setCustomerInfoCheckStatus(String customerInfoCheckStatus) {
		this.customerInfoCheckStatus = customerInfoCheckStatus;
	}

	public String getCreditCardTailNo() {
		return creditCardTailNo;
	}

	public void setCreditCardTailNo(String creditCardTailNo) {
		this.creditCardTailNo = creditCardTailNo;
	}

	public String getCustomerInfoCheckMsg() {
		return customerInfoCheckMsg;
	}

	public void setCustomerInfoCheckMsg(String customerInfoCheckMsg) {
		this.customerInfoCheckMsg = customerInfoCheckMsg;
	}

	@Override
	public String toString() {
		// Concatenating a null field prints it as 'null' inside quotes, e.g. userName='null'. That
		// output looks the same as the literal string "null".
		return "CustomerLimitBean{" +
				"userName='" + userName + '\'' +
				", currentLimit='" + currentLimit + '\'' +
				", creditCardCTAuthStatus='" + creditCardCTAuthStatus + '\'' +
				", creditCardICAuthStatus='" + creditCardICAuthStatus + '\'' +
				", faceRecAuthStatus='" + faceRecAuthStatus + '\'' +
				", customerInfoCheckStatus='" + customerInfoCheckStatus + '\'' +
				", creditCardTailNo='" + creditCardTailNo + '\'' +
				", customerInfoCheckMsg='" + customerInfoCheckMsg + '\'' +
				'}';
	}
}
