package com.norvevo.tools;

import java.io.InputStream;
import java.util.Properties;

/**
 * 功能描述：替身(stubs/)，读取classpath下的config.properties，同名系统属性优先<br>
 */
public class ConfigUtil {
	private static ConfigUtil instance;
	private Properties props = new Properties();

	private ConfigUtil() {
		try(InputStream in = ConfigUtil.class.getResourceAsStream("/config.properties")) {
			props.load(in);
		}catch(Exception e) {
			throw new IllegalStateException("读取config.properties出错", e);
		}
	}

	public synchronized static ConfigUtil getInstance() {
		if(null == instance) {
			instance = new ConfigUtil();
		}
		return instance;
	}

	public String getValueByKey(String key) {
		return System.getProperty(key, props.getProperty(key));
	}

	public String interfacePass() {
		return getValueByKey("interface.pass");
	}
}
