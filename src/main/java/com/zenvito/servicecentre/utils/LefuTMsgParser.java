/*
 * Turns a message-centre JSON reply into a MsgCenterLCXMSBean. Code and msg are always copied.
 * Only a code of "0000" leads on to reading the content array, where each element becomes a
 * MsgCenterListVO with its fields taken one by one.
 */
package com.zenvito.servicecentre.utils;

import android.text.TextUtils;

import com.zenvito.okhttp.responseBean.MsgCenterLCXMSBean;
import com.zenvito.okhttp.responseBean.MsgCenterListVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LefuTMsgParser {

	public static MsgCenterLCXMSBean parseMsgCenterData(String rev) {
		MsgCenterLCXMSBean msBean = null;
		try {
			msBean = new MsgCenterLCXMSBean();
			JSONObject jsonobject = new JSONObject(rev);
			String code = jsonobject.optString("code");
			String msg = jsonobject.optString("msg");
			msBean.code = code;
			msBean.msg = msg;
			// A missing code reads as "" and is treated like any other non-"0000" value: the bean
			// returns with only code and msg set, and content is never assigned.
			if (TextUtils.isEmpty(code) || !TextUtils.equals(code, "0000")) {
				return msBean;
			}
			JSONArray ja = jsonobject.optJSONArray("content");
			List<MsgCenterListVO> data = new ArrayList<MsgCenterListVO>();
			// An absent or empty content array also leaves content unassigned rather than set to
			// an empty list.
			if (ja!= null && ja.length() > 0) {
				JSONObject opt;
				MsgCenterListVO bean;
				for (int i = 0; i < ja.length(); i++) {
					bean = new MsgCenterListVO();
					opt = (JSONObject) ja.opt(i);
					// The opt getters never throw here: absent or non-numeric ints read as 0, and
					// absent strings read as "".
					bean.id = opt.optInt("id");
					bean.userNo = opt.optString("userNo");
					bean.contentTxt = opt.optString("contentTxt");
					bean.title = opt.optString("title");
					bean.summary = opt.optString("summary");
					bean.sendTime = opt.optString("sendTime");
					bean.msgGroup = opt.optString("msgGroup");
					bean.announceId = opt.optInt("announceId");
					bean.createTime = opt.optString("createTime");
					bean.url = opt.optString("url");
					bean.userRead = opt.optInt("userRead");
					bean.redirectParams = opt.optString("redirectParams");
					data.add(bean);
				}
				msBean.content = data;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msBean;
	}
}
