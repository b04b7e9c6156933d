package com.norvevo.rpc.common;

import com.norvevo.tools.ConfigUtil;

/**
 * 功能描述：替身(stubs/)，RPC设置，取自config.properties<br>
 */
public class RpcUtil {
	private static RpcUtil instance = new RpcUtil();

	public static RpcUtil getInstance() {
		return instance;
	}

	public String getValueByKey(String key) {
		return ConfigUtil.getInstance().getValueByKey(key);
	}
}
