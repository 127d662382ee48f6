/*
 * Holds a message-center reply whose content is a list of MsgCenterListVO items, with code and msg
 * inherited.
 */
package com.zenvito.okhttp.responseBean;

import java.io.Serializable;
import java.util.List;

public class MsgCenterLCXMSBean extends MsgCenterBaseResponseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<MsgCenterListVO> content;

	@Override
	public String toString() {
		// Prints only content; the inherited code and msg are left out of this output.
		return "MsgCenterLCXMSBean{" +
				"content=" + content +
				'}';
	}
}
