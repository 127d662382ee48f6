/*
 * Base reply bean that AppUpdate extends. It carries the status and message fields a reply may
 * fill, each as a String that stays null until set.
 */
package com.zenvito.okhttp.responseBean;

import java.io.Serializable;

public class BaseResponseBean implements Serializable {
	/**
	 * A fixed serialVersionUID lets instances written before a compatible change to the class
	 * still deserialize, instead of failing on a recomputed id.
	 */
	private static final long serialVersionUID = 1L;
	public String success;
	public String reason;
	public String errCode;
	public String errMsg;
	public String returnCode;
	public String returnMsg;
	public String code;
	public String msg;
	@Override
	public String toString() {
		return "BaseResponseBean{" +
				"success='" + success + '\'' +
				", reason='" + reason + '\'' +
				", errCode='" + errCode + '\'' +
				", errMsg='" + errMsg + '\'' +
				", returnCode='" + returnCode + '\'' +
				", returnMsg='" + returnMsg + '\'' +
				", code='" + code + '\'' +
				", msg='" + msg + '\'' +
				'}';
	}
}
