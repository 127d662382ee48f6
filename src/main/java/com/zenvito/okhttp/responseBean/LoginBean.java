/*
 * Holds the login reply: an identifying key, the customer type, the customer number and the
 * customer name, all as text.
 */
package com.zenvito.okhttp.responseBean;

import java.io.Serializable;

public class LoginBean implements Serializable {
	public String key_identify;
	public String custType;
	public String customerNo;
	public String customerName;

	@Override
	public String toString() {
		// Prints every field, including key_identify.
		return "LoginBean{" +
				"key_identify='" + key_identify + '\'' +
				", custType='" + custType + '\'' +
				", customerNo='" + customerNo + '\'' +
				", customerName='" + customerName + '\'' +
				'}';
	}
}
