/*
 * Static helpers for timer tasks: finding the directory that holds the classpath folder spring/,
 * plus thin wrappers over StrUtil's default-for-blank, null and empty checks.
 */
package com.norvevo.task.util;

import com.norvevo.tools.StrUtil;

import java.io.File;
import java.util.List;

/**
 * 功能描述：定时任务工具类<br>
 */
public class TaskUtil {
	/**
	 * classpath根目录，即spring/所在目录
	 */
	public static String getClassLoaderPath() {
		// Any failure gives an empty string. Examples are spring/ not being found, where
		// getResource returns null, or spring/ lying inside a jar, where new File(URI) rejects a
		// URI that is not a file URI.
		try {
			return new File(TaskUtil.class.getResource("/spring/").toURI()).getParent() + File.separator;
		}catch(Exception e) {
			return "";
		}
	}

	public static String getDefaultStr(String value, String defaultStr) {
		return StrUtil.doNull(value, defaultStr);
	}

	public static boolean isNotNull(String value) {
		return StrUtil.isNotNull(value);
	}

	public static boolean isEmpty(List<?> list) {
		return StrUtil.isEmpty(list);
	}
}
