/*
 * Holds a trade amount total and a fee total, both as text.
 */
package com.zenvito.okhttp.responseBean;

public class TradeAmountBean {


	public String amountCount;
	public String feeCount;


	@Override public String toString() {
		return "TradeAmountBean{" +
						"amountCount='" + amountCount + '\'' +
						", feeCount='" + feeCount + '\'' +
						'}';
	}
}
