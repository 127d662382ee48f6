package com.zenvito.okhttp.responseBean;

import java.io.Serializable;
import java.util.List;

public class MsgCenterGroupUnreadBean extends MsgCenterBaseResponseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<MsgGroupUnread> content;

	@Override
	public String toString() {
		return "MsgCenterGroupUnreadBean{" +
				"content=" + content +
				'}';
	}

	/**
	 * A nested static class, so it can be created without an outer instance. num is a string
	 * count, so parse it before summing. Serializable, so the whole reply can be an Intent extra.
	 */
	public static class MsgGroupUnread implements Serializable {
		private static final long serialVersionUID = 1L;
		public String dateTime;      //updateTime
		public String msgGroup;
		public String num;        //每组消息未读的数量

		@Override
		public String toString() {
			return "MsgGroupUnread{" +
					"dateTime='" + dateTime + '\'' +
					", msgGroup='" + msgGroup + '\'' +
					", num='" + num + '\'' +
					'}';
		}
	}
}
