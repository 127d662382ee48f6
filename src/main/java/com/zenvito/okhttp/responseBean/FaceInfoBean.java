/*
 * Carries an identity number and a limit amount as text, with plain accessors.
 */
package com.zenvito.okhttp.responseBean;

/**
 * Does not implement Serializable, unlike most beans here, so it cannot be passed through Java
 * serialization.
 */
public class FaceInfoBean {

	/**
	 * limitAmount : 3000.00
	 */

	private String idNo;
	/**
	 * Decimal text such as "3000.00", as in the sample above.
	 */
	private String limitAmount;

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public String getLimitAmount() {
		return limitAmount;
	}

	public void setLimitAmount(String limitAmount) {
		this.limitAmount = limitAmount;
	}

	@Override
	public String toString() {
		return "FaceInfoBean{" +
				"idNo='" + idNo + '\'' +
				", limitAmount='" + limitAmount + '\'' +
				'}';
	}
}
