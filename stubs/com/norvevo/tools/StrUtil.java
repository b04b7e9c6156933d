package com.norvevo.tools;

import java.util.Collection;

/**
 * 功能描述：替身(stubs/)，字符串工具<br>
 */
public class StrUtil {
	public static boolean isEmpty(Object obj) {
		if(null == obj) {
			return true;
		}
		if(obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		return "".equals(obj);
	}

	public static boolean isNull(String str) {
		return null == str || str.trim().isEmpty();
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	public static String doNull(String str, String defaultStr) {
		return isNull(str) ? defaultStr : str;
	}
}
