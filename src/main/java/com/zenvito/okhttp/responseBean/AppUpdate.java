/*
 * Holds the server's reply to an app update check. It adds version, package, size, change-note and
 * support-phone fields to the status fields inherited from BaseResponseBean, and keeps every value
 * as text.
 */
package com.zenvito.okhttp.responseBean;

import java.io.Serializable;

public class AppUpdate extends BaseResponseBean implements Serializable {
	public String hasNew;     //0 无最新版本，1 有最新版本
	/**
	 * Compare this flag as text, e.g. "1".equals(isFocus); a null field has no value and fails
	 * that check.
	 */
	public String isFocus;     //0 普通更新  1 强制更新
	public String fileSize;   //文件大小
	public String filePath;  //新版本安装包地址 当强制更新时，有此字段
	public String name;      //新版本包文件名 当普通更新时，有此字段
	public String versionName;     //版本名称
	public String versionCode;     //版本号
	public String content;      //更新内容
	public String serviceNumber;   //客服电话

	@Override
	public String toString() {
		return "AppUpdate{" +
				"hasNew='" + hasNew + '\'' +
				", isFocus='" + isFocus + '\'' +
				", fileSize='" + fileSize + '\'' +
				", filePath='" + filePath + '\'' +
				", name='" + name + '\'' +
				", versionName='" + versionName + '\'' +
				", versionCode='" + versionCode + '\'' +
				", content='" + content + '\'' +
				", serviceNumber='" + serviceNumber + '\'' +
				'}';
	}
}
