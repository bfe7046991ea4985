/*
 * Plain data holder that Gson fills from the result object of a register or login response,
 * matching JSON keys to these field names. It has getters and setters and no other logic, so any
 * field missing from the JSON keeps its Java default.
 */
package com.drarerex.ralsalio.vborad_phone.wxapi.bean;

/**
 * 微信用户信息
 */
public class WechatUserInfo {

	/**
	 * False when the response does not include it.
	 */
	private boolean bind;
	/**
	 * Held as a long, so a missing value reads as 0 and any leading zeros in the number are lost.
	 */
	private long phoneNumber;
	private String headImgUrl;
	private String nickName;
	private String displayName;
	private String accessToken;
	private String userId;
	private String email;
	/**
	 * Set like the other fields, but toString does not print it.
	 */
	private String successCode;

	public String getAccessToken() {
		return accessToken;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEmail() {
		return email;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public long getPhoneNumber() {
		return phoneNumber;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isBind() {
		return bind;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setBind(boolean bind) {
		this.bind = bind;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPhoneNumber(long phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSuccessCode() {
		return successCode;
	}

	public void setSuccessCode(String successCode) {
		this.successCode = successCode;
	}

	/**
	 * Prints every field except successCode, with the text values quoted.
	 */
	@Override
	public String toString() {
		return "ResultBean{" +
				"bind=" + bind +
				", phoneNumber=" + phoneNumber +
				", headImgUrl='" + headImgUrl + '\'' +
				", nickName='" + nickName + '\'' +
				", displayName='" + displayName + '\'' +
				", accessToken='" + accessToken + '\'' +
				", userId='" + userId + '\'' +
				", email=" + email +
				'}';
	}
}
