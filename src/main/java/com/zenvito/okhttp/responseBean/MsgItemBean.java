/*
 * Holds one message item with every value as a String, including id, announceId and userRead,
 * which MsgCenterListVO keeps as Integer.
 */
package com.zenvito.okhttp.responseBean;

import java.io.Serializable;

public class MsgItemBean implements Serializable {
	public String summary;
	public String userNo;   //用户编号
	public String title;
	public String url;
	public String sendTime;  //发送时间
	@Override
	public String toString() {
		// Fields declared below this method are still printed, since field order in the class does
		// not limit what the method can read.
		return "MsgItemBean{" +
				"summary='" + summary + '\'' +
				", userNo='" + userNo + '\'' +
				", title='" + title + '\'' +
				", url='" + url + '\'' +
				", sendTime='" + sendTime + '\'' +
				", announceId='" + announceId + '\'' +
				", msgGroup='" + msgGroup + '\'' +
				", contentTxt='" + contentTxt + '\'' +
				", createTime='" + createTime + '\'' +
				", id='" + id + '\'' +
				", userRead='" + userRead + '\'' +
				'}';
	}
	public String announceId;   //编号   跳转H5链接用  url帮助设置
	public String msgGroup;   //消息分组
	public String contentTxt;
	public String createTime;  //创建时间 ，字段内容显示到列表右侧
	public String id;    //可以删除和设置已读
	/**
	 * Text "1" or "2", so compare with "1".equals(userRead) rather than as a number.
	 */
	public String userRead;    //1-未读；2-已读
}
