/*
 * Holds one notice: id, title, planned time, body and link, all as text. Unlike most beans here,
 * it is not Serializable.
 */
package com.zenvito.okhttp.responseBean;

public class NoticeVO {

	public String announceId;
	public String title;
	public String planTime;
	public String content;
	public String url;

	@Override
	public String toString() {
		return "NoticeVO{" +
				"announceId='" + announceId + '\'' +
				", title='" + title + '\'' +
				", planTime='" + planTime + '\'' +
				", content='" + content + '\'' +
				", url='" + url + '\'' +
				'}';
	}
}
