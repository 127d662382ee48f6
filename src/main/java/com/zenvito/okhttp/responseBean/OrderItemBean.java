/*
 * Holds one order record: amount, bank and brand codes, costs, fees, commission, ids, masked-card
 * and card-type fields, and a status, all as Strings. The trailing comments show sample raw values
 * from the reply.
 */
package com.zenvito.okhttp.responseBean;

import java.io.Serializable;

public class OrderItemBean implements Serializable {
	/**
	 * The sample is a bare 6 while the others are quoted, yet this field is a String like the
	 * rest; parse it before doing any arithmetic.
	 */
	public String amount;           //6,
	public String bankCode;
	public String bankCost;           //"0",
	public String brandCode;           //"",
	public String brandDetail;           //"",
	public String cloudPay;           //"",
	public String createTime;
	/**
	 * Fee values come as text such as "0", so parse them before summing them with amount or
	 * bankCost.
	 */
	public String customerFee;           //"0",
	public String customerNo;
	public String externalId;
	public String forwardInstitution;           //"13698",
	public String id;
	public String institutionBrandCode;
	public String monthCommission;           //"0",
	public String optimistic;           //"0",
	public String pan;
	public String posCardType;           //"0",
	/**
	 * A status code as text, e.g. "4"; compare it with "4".equals(status).
	 */
	public String status;           //"4"

	@Override
	public String toString() {
		// Prints all fields in declaration order; null fields show as 'null'.
		return "OrderItemBean{" +
				"amount='" + amount + '\'' +
				", bankCode='" + bankCode + '\'' +
				", bankCost='" + bankCost + '\'' +
				", brandCode='" + brandCode + '\'' +
				", brandDetail='" + brandDetail + '\'' +
				", cloudPay='" + cloudPay + '\'' +
				", createTime='" + createTime + '\'' +
				", customerFee='" + customerFee + '\'' +
				", customerNo='" + customerNo + '\'' +
				", externalId='" + externalId + '\'' +
				", forwardInstitution='" + forwardInstitution + '\'' +
				", id='" + id + '\'' +
				", institutionBrandCode='" + institutionBrandCode + '\'' +
				", monthCommission='" + monthCommission + '\'' +
				", optimistic='" + optimistic + '\'' +
				", pan='" + pan + '\'' +
				", posCardType='" + posCardType + '\'' +
				", status='" + status + '\'' +
				'}';
	}
}
