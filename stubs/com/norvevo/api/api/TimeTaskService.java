package com.norvevo.api.api;

/**
 * 功能描述：替身(stubs/)，spring类型定时任务的Bean接口<br>
 */
public interface TimeTaskService {
	void run();
}
