/*
 * Holds the basic data for a user's limit page: name, current limit, the basic-data review status
 * with its message, the card tail number, and the magnetic-stripe, IC-card and face-sign statuses.
 * It holds the same eight fields as CustomerLimitBean and MyLimitBean, each a private String with
 * a getter and setter.
 */
package com.zenvito.okhttp.responseBean;

import java.io.Serializable;

public class MyLimitBaseInfoBean implements Serializable {
	private String userName;       //尊敬的用户
	private String currentLimit;      //当前额度
	/**
	 * The listed codes run from -3 to 4 and include negatives. Integer.parseInt accepts "-1", or
	 * compare the text directly, e.g. "-2".equals(status).
	 */
	private String customerInfoCheckStatus;      //0:未处理；1:待审核；2:审核中；
	// 3:审核通过；-1:审核未通过；-2:审核驳回；-3:审核失败；4:已上传照片待扫描
	private String customerInfoCheckMsg;      //"审核成功"

	/**
	 * Kept as text, so a tail such as "0457" keeps its leading zero.
	 */
	private String creditCardTailNo;      //磁条卡尾号
	private String creditCardCTAuthStatus;      //磁条卡状态
	private String creditCardICAuthStatus;      //IC卡状态
	private String faceRecAuthStatus;      //面签认证

	/**
	 * The accessors copy references only; none trims, validates or defaults a null.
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

	/**
	 * Returns the raw code text. Use customerInfoCheckMsg for wording to show.
	 */
	public String getCustomerInfoCheckStatus() {
		return customerInfoCheckStatus;
	}

	public void setCustomerInfoCheckStatus(String customerInfoCheckStatus) {
		this.customerInfoCheckStatus = customerInfoCheckStatus;
	}

	public String getCustomerInfoCheckMsg() {
		return customerInfoCheckMsg;
	}

	public void setCustomerInfoCheckMsg(String customerInfoCheckMsg) {
		this.customerInfoCheckMsg = customerInfoCheckMsg;
	}

	public String getCreditCardTailNo() {
		return creditCardTailNo;
	}

	public void setCreditCardTailNo(String creditCardTailNo) {
		this.creditCardTailNo = creditCardTailNo;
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

	@Override
	public String toString() {
		// The field order here differs from CustomerLimitBean's toString, so the two outputs do
		// not line up field by field.
		return "MyLimitBaseInfoBean{" +
				"userName='" + userName + '\'' +
				", currentLimit='" + currentLimit + '\'' +
				", customerInfoCheckStatus='" + customerInfoCheckStatus + '\'' +
				", customerInfoCheckMsg='" + customerInfoCheckMsg + '\'' +
				", creditCardTailNo='" + creditCardTailNo + '\'' +
				", creditCardCTAuthStatus='" + creditCardCTAuthStatus + '\'' +
				", creditCardICAuthStatus='" + creditCardICAuthStatus + '\'' +
				", faceRecAuthStatus='" + faceRecAuthStatus + '\'' +
				'}';
	}
}
