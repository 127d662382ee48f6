/*
 * Holds one settlement record: product, date, serial number, amount and fee, all as text.
 */
package com.zenvito.okhttp.responseBean;

import java.io.Serializable;

public class SettleItemBean implements Serializable {

	public String remitProduct; //结算产品
	public String lastUpdateDate;//结算日期
	public String settleCode;//结算流水号
	public String remitAmount;//结算金额
	/**
	 * A separate string from remitAmount; a net value needs both parsed, e.g. "100.00" minus
	 * "0.60" gives 99.40.
	 */
	public String remitFee;//手续费

	@Override public String toString() {
		return "SettleItemBean{" +
						"remitProduct='" + remitProduct + '\'' +
						", lastUpdateDate='" + lastUpdateDate + '\'' +
						", settleCode='" + settleCode + '\'' +
						", remitAmount='" + remitAmount + '\'' +
						", remitFee='" + remitFee + '\'' +
						'}';
	}
}
