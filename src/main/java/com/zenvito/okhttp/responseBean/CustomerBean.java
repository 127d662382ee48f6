/*
 * Holds one customer entry: names, category code, customer number and a selectability flag, all as
 * text.
 */
package com.zenvito.okhttp.responseBean;

import java.io.Serializable;

public class CustomerBean implements Serializable {
	public String fullName;
	public String mcc;
	public String shortName;
	public String customerNo;
	public String canSelect;

	@Override
	public String toString() {
		// Prints canSelect first, not in declaration order.
		return "CustomerBean{" +
				"canSelect='" + canSelect + '\'' +
				", fullName='" + fullName + '\'' +
				", mcc='" + mcc + '\'' +
				", shortName='" + shortName + '\'' +
				", customerNo='" + customerNo + '\'' +
				'}';
	}
}
