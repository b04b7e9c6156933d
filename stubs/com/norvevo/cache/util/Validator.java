package com.norvevo.cache.util;

import com.norvevo.tools.StrUtil;

/**
 * 功能描述：替身(stubs/)，校验工具<br>
 */
public class Validator {
	public static boolean isEmpty(Object obj) {
		return StrUtil.isEmpty(obj);
	}
}
