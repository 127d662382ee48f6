/*
 * Base bean for message-center replies. It carries only code and msg and is separate from
 * BaseResponseBean, so its subclasses do not get those other status fields.
 */
package com.zenvito.okhttp.responseBean;

import java.io.Serializable;

public class MsgCenterBaseResponseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String code;
	public String msg;

	@Override
	public String toString() {
		return "MsgCenterBaseResponseBean{" +
				"code='" + code + '\'' +
				", msg='" + msg + '\'' +
				'}';
	}
}
