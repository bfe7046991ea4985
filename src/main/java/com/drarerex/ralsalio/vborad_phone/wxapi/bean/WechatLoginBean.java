/*
 * Gson response shape for the register call; result carries the user record, and status and error
 * code come from BaseBean.
 */
package com.drarerex.ralsalio.vborad_phone.wxapi.bean;

/**
 * 微信登录信息
 */
public class WechatLoginBean extends BaseBean {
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
