/*
 * Wraps the list of BannerBean entries a reply returns.
 */
package com.zenvito.okhttp.responseBean;

import java.util.ArrayList;

public class ImageBean {

	public ArrayList<BannerBean> banner;

	/**
	 * ArrayList.toString calls each BannerBean's toString; a null list prints as banner=null.
	 */
	@Override public String toString() {
		return "ImageBean{" +
						"banner=" + banner +
						'}';
	}
}
