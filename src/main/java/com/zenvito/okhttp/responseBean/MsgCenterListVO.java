/*
 * Holds one message-center item: ids, owner, texts, times, group, link data and read state.
 */
package com.zenvito.okhttp.responseBean;

import java.io.Serializable;

public class MsgCenterListVO implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A primitive int, so it defaults to 0. The Integer fields below default to null, and unboxing
	 * a null id into an int throws NullPointerException.
	 */
	public int _id;// 数据库种id
	public Integer id;    //可以删除和设置已读
	public String userNo;   //用户编号
	public String contentTxt;
	public String title;
	public String summary;
	public String sendTime;  //发送时间
	public String msgGroup;   //消息分组
	public Integer announceId;   //编号   跳转H5链接用  url帮助设置
	public String createTime;  //创建时间 ，字段内容显示到列表右侧
	public String url;    //消息链接，根据这个url把announceId带上就是了
	/**
	 * A nullable Integer, so check it for null or use equals, e.g.
	 * Integer.valueOf(1).equals(userRead), rather than unboxing it directly.
	 */
	public Integer userRead;    //1-未读；2-已读
	public String redirectParams; //跳转链接接口返回

	@Override
	public String toString() {
		// Numeric fields print without quotes; a null Integer prints as null.
		return "MsgCenterListVO{" +
				"_id=" + _id +
				", id=" + id +
				", userNo='" + userNo + '\'' +
				", contentTxt='" + contentTxt + '\'' +
				", title='" + title + '\'' +
				", summary='" + summary + '\'' +
				", sendTime='" + sendTime + '\'' +
				", msgGroup='" + msgGroup + '\'' +
				", announceId=" + announceId +
				", createTime='" + createTime + '\'' +
				", url='" + url + '\'' +
				", userRead=" + userRead +
				", redirectParams='" + redirectParams + '\'' +
				'}';
	}
}
