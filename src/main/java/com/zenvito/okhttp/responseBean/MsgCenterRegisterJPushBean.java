/*
 * Reply to a push-registration call. It adds no fields, so only the inherited code and msg are
 * read.
 */
package com.zenvito.okhttp.responseBean;

import java.io.Serializable;

public class MsgCenterRegisterJPushBean extends MsgCenterBaseResponseBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
