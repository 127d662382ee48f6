package com.zenvito.okhttp.responseBean;

import java.io.Serializable;

public class T0ProgressData implements Serializable {

	/**
	 * hasProduct uses "1.0" for success, not "1", so an exact string match on "1" never matches.
	 */
	public String hasProduct;//	1.0表示可提, -1 表示暂无资金, -2表示用户id为空，-3表示未签约, -4 表示今日结算次数已完成
	public String code;//	1.0表示成功, 其他异常情况见resultCode
	public String msg;//	返回信息
	/**
	 * resultCode explains the failure when code is not "1.0".
	 */
	public String resultCode;//	0为正常 ，-1为其他异常,比如为门限额度或比例丢失
	/**
	 * This class has no toString, so logging it prints only the object identity.
	 */
	public String posType;//D0 API CODE 不为00 时显示存在结算，存到哪款产品
}
