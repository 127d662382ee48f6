/*
 * Holds redirect data: parameter keys, a redirect target and a redirect type, all as text.
 */
package com.zenvito.okhttp.responseBean;

import java.io.Serializable;

public class RediretBean implements Serializable {

	public String keys;//映射参数key
	public String redirect;//跳转标识地址
	/**
	 * Compare it as text, e.g. "3".equals(type), to choose the target.
	 */
	public String type;//跳转类型：1-静态页面app打开；2-动态页面app打开；3-跳手机浏览器

	@Override public String toString() {
		return "RediretBean{" +
						"keys='" + keys + '\'' +
						", redirect='" + redirect + '\'' +
						", type='" + type + '\'' +
						'}';
	}
}
