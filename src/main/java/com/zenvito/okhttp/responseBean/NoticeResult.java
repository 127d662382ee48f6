/*
 * Holds one page of notices: a total count as text and a list of NoticeVO entries.
 */
package com.zenvito.okhttp.responseBean;

import java.util.List;

public class NoticeResult {

	public String total;
	public List<NoticeVO> list;

	@Override
	public String toString() {
		// Labels the list as bulletinList, not as list.
		return "NoticeResult{" +
				"total='" + total + '\'' +
				", bulletinList=" + list +
				'}';
	}
}
