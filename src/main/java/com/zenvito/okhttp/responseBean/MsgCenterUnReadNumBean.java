/*
 * Holds the unread-count reply: content, an isSend flag and a url, all as text.
 */
package com.zenvito.okhttp.responseBean;

import android.text.TextUtils;

import java.io.Serializable;

public class MsgCenterUnReadNumBean extends MsgCenterBaseResponseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String content;
	public String isSend;
	public String url;

	@Override
	public String toString() {
		// Joins only the non-empty fields, with no names or separators. TextUtils.isEmpty skips
		// both null and "". For example, content "3", isSend "1" and url "" give "31".
		StringBuffer sb = new StringBuffer();
		if (!TextUtils.isEmpty(content)) {
			sb.append(content);
		}
		if (!TextUtils.isEmpty(isSend)) {
			sb.append(isSend);
		}
		if (!TextUtils.isEmpty(url)) {
			sb.append(url);
		}
		return sb.toString();
	}
}
