package com.norvevo.rpc.entity;

/**
 * 功能描述：替身(stubs/)，远程接口的地址与调用方式<br>
 */
public class InterfaceRegister {
	private String address;
	private String callType;

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}
}
