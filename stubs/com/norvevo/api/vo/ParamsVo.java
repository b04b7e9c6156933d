package com.norvevo.api.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：替身(stubs/)，服务调用的参数<br>
 */
public class ParamsVo {
	private String methodKey;
	private Map<String, Object> params = new HashMap<String, Object>();

	public void setParams(String key, Object value) {
		params.put(key, value);
	}

	@SuppressWarnings("unchecked")
	public <T> T getParams(String key) {
		return (T) params.get(key);
	}

	public String getParamsToStr(String key) {
		Object value = params.get(key);
		return null == value ? null : String.valueOf(value);
	}

	public String getMethodKey() {
		return methodKey;
	}

	public void setMethodKey(String methodKey) {
		this.methodKey = methodKey;
	}
}
