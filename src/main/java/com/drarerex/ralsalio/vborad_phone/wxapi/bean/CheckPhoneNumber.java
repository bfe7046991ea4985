/*
 * Gson response shape whose result holds a WechatUserInfo; its status and error fields come from
 * BaseBean.
 */
package com.drarerex.ralsalio.vborad_phone.wxapi.bean;

public class CheckPhoneNumber extends BaseBean {
	private WechatUserInfo result;

	public WechatUserInfo getResult() {
		return result;
	}
	public void setResult(WechatUserInfo result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "WechatLoginBean{" +
				"result=" + result +
				'}';
	}


}
