/*
 * Holds a user's rights data: level, review status, the salesperson's contact, three limit
 * amounts, notice and refusal messages, and the basic authentication status, each a private String
 * with accessors. The nested MyRights class pairs a label with a content string for display.
 */
package com.zenvito.okhttp.responseBean;

import java.io.Serializable;

public class MyRightsBean implements Serializable {

	/**
	 * Text "0", "1" or "2"; compare it as text or parse it, since a null value fails both.
	 */
	private String edition;//等级，0-非等级，1-等级1，2-等级2
	/**
	 * Its listed codes stop at 3 and have no negatives, unlike authenticStatus below.
	 */
	private String checkStatus;//审核状态：0，未认证；1，待审核；2，审核中；3，审核通过；
	private String saleMobile;//业务员电话
	private String saleName;//业务员姓名
	/**
	 * The three amounts are separate decimal texts; adding them means parsing each one, e.g.
	 * "3000.00" plus "2000.00" gives 5000.00.
	 */
	private String baseAmount;//基础额度
	private String seniorAmount;//升级VIP额度
	private String extraAmount;//面签额度
	private String userName;
	private String noticeMsg;//等级通知
	private String refuseMsg;//驳回原因（升级）
	private String authenticStatus;//基础认证状态
					/*0:未处理；1:待审核；2:审核中；3:审核通过；-1:审核未通过；-2:审核驳回；-3:审核失败；4:已上传照片待扫描*/


	public MyRightsBean(){

	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	public String getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}

	public String getSaleMobile() {
		return saleMobile;
	}

	public void setSaleMobile(String saleMobile) {
		this.saleMobile = saleMobile;
	}

	public String getSaleName() {
		return saleName;
	}

	public void setSaleName(String saleName) {
		this.saleName = saleName;
	}

	public String getBaseAmount() {
		return baseAmount;
	}

	public void setBaseAmount(String baseAmount) {
		this.baseAmount = baseAmount;
	}

	public String getSeniorAmount() {
		return seniorAmount;
	}

	public void setSeniorAmount(String seniorAmount) {
		this.seniorAmount = seniorAmount;
	}

	public String getExtraAmount() {
		return extraAmount;
	}

	public void setExtraAmount(String extraAmount) {
		this.extraAmount = extraAmount;
	}

	public String getNoticeMsg() {
		return noticeMsg;
	}

	public void setNoticeMsg(String noticeMsg) {
		this.noticeMsg = noticeMsg;
	}

	public String getRefuseMsg() {
		return refuseMsg;
	}

	public void setRefuseMsg(String refuseMsg) {
		this.refuseMsg = refuseMsg;
	}

	public String getAuthenticStatus() {
		return authenticStatus;
	}

	public void setAuthenticStatus(String authenticStatus) {
		this.authenticStatus = authenticStatus;
	}

	/**
	 * A non-static inner class, so creating one needs an enclosing bean (bean.new MyRights(...)).
	 * Each instance keeps a hidden reference to that bean, which Java serialization also writes
	 * out.
	 */
	public class MyRights implements Serializable{
		private String label;
		private String content;


		public MyRights(){

		}

		/**
		 * Stores both values as given, without null checks.
		 */
		public MyRights(String label, String content){
			this.label = label;
			this.content = content;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		@Override
		public String toString() {
			// The prefix names the class with a $ separator, the same form Java uses for nested
			// class names.
			return "MyRightsBean$MyRights{" +
							"label='" + label + '\'' +
							", content='" + content + '\'' +
							'}';
		}
	}

	@Override
	public String toString() {
		// Lists each field of the outer bean but never any MyRights values.
		return "MyRightsBean{" +
						"edition='" + edition + '\'' +
						", checkStatus='" + checkStatus + '\'' +
						", saleMobile='" + saleMobile + '\'' +
						", saleName='" + saleName + '\'' +
						", baseAmount='" + baseAmount + '\'' +
						", seniorAmount='" + seniorAmount + '\'' +
						", extraAmount='" + extraAmount + '\'' +
						", userName='" + userName + '\'' +
						", noticeMsg='" + noticeMsg + '\'' +
						", refuseMsg='" + refuseMsg + '\'' +
						", authenticStatus='" + authenticStatus + '\'' +
						'}';
	}
}
