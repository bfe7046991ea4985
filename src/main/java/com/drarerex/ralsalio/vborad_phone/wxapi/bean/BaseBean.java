package com.drarerex.ralsalio.vborad_phone.wxapi.bean;

import com.drarerex.ralsalio.network.bean.VPanelResponseV3;

/**
 * status, errorCode and error shared by the WeChat server replies: the V3 envelope.
 */
public class BaseBean extends VPanelResponseV3 {

	@Override
	public String toString() {
		return "BaseBean{" +
				"status=" + isStatus() +
				", errorCode='" + getErrorCode() + '\'' +
				", error='" + getError() + '\'' +
				'}';
	}
}
