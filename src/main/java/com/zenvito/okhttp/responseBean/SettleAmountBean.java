/*
 * Holds a single settlement amount as text.
 */
package com.zenvito.okhttp.responseBean;

public class SettleAmountBean {

	public String settleAmount;

	@Override public String toString() {
		return "SettleAmountBean{" +
						"settleAmount='" + settleAmount + '\'' +
						'}';
	}
}
