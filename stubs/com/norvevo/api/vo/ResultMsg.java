package com.norvevo.api.vo;

/**
 * 功能描述：替身(stubs/)，页面操作的返回信息<br>
 */
public class ResultMsg {
	private String flag;
	private String msg;

	public ResultMsg(String flag, String msg) {
		this.flag = flag;
		this.msg = msg;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
