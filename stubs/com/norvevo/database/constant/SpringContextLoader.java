package com.norvevo.database.constant;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 功能描述：替身(stubs/)，从运行中的Spring上下文取Bean；上下文未设置时返回null<br>
 */
public class SpringContextLoader implements ApplicationContextAware {
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static Object getBean(String name) {
		return null == context ? null : context.getBean(name);
	}
}
