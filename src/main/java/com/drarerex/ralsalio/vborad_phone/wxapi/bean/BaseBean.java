package com.drarerex.ralsalio.vborad_phone.wxapi.bean;

/**
 * status, errorCode and error shared by the WeChat server replies.
 */
public class BaseBean {
	private boolean status;
	private String errorCode;
	private String error;

	public boolean isStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return "BaseBean{" +
				"status=" + status +
				", errorCode='" + errorCode + '\'' +
				", error='" + error + '\'' +
				'}';
	}
}
