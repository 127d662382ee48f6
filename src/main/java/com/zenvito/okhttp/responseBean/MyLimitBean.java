/*
 * Holds a user's limit and verification state as eight public String fields, the same set as
 * MyLimitBaseInfoBean but without accessors. The sample above shows the expected text forms, such
 * as a "3000.00" limit and short numeric status codes.
 */
package com.zenvito.okhttp.responseBean;

import java.io.Serializable;

public class MyLimitBean implements Serializable {
	/**
	 * currentLimit : 3000.00
	 * userName : 测试名
	 * customerInfoCheckStatus : 0
	 * customerInfoCheckMsg : 审核中
	 * creditCardTailNo : 1254
	 * creditCardCTAuthStatus : 1
	 * creditCardICAuthStatus : 2
	 * faceRecAuthStatus : 0
	 */

	public String currentLimit;
	/**
	 * Public fields are read and written directly; no setter hook runs on change.
	 */
	public String userName;
	public String customerInfoCheckStatus;
	public String customerInfoCheckMsg;
	public String creditCardTailNo;
	public String creditCardCTAuthStatus;
	public String creditCardICAuthStatus;
	public String faceRecAuthStatus;

	/**
	 * Prints userName before currentLimit, although currentLimit is declared first.
	 */
	@Override public String toString() {
		return "MyLimitBean{" +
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
