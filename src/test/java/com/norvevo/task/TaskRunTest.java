/*
 * Checks the three task types, the failure path when a task cannot be scheduled, the start/end
 * hour window, the delay of a daily task and the remote start/stop service. Each test boots its
 * own context through start, creates tasks by posting the save form, and reads their state back by
 * description from the list data.
 */
package com.norvevo.task;

import com.norvevo.api.api.ApiService;
import com.norvevo.api.api.TimeTaskService;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.task.api.ScheduledExecutor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 三种任务类型的执行、时间规则与远程启停服务
 */
public class TaskRunTest extends TaskTestBase {
	@Test
	public void threeTaskTypesRun() throws Exception {
		start("");
		AtomicInteger springRuns = new AtomicInteger();
		// Registered after the context has refreshed, under the name the spring-type task below
		// gives as its className. Each run increments springRuns.
		context.getBeanFactory().registerSingleton("countTask", (TimeTaskService) springRuns::incrementAndGet);
		// Target of the remote task. It calls Object.hashCode, is opened on save, and must be
		// found stopped once the remote task has run.
		save("description", "目标", "className", "java.lang.Object", "methodName", "hashCode", "taskStatus", "1");
		assertTrue(open("目标"));

		// No className or methodName is given, so save's defaults make this a class task calling
		// Counter.count.
		save("description", "类", "taskStatus", "1");
		save("description", "Bean", "className", "countTask", "taskType", "spring", "taskStatus", "1");
		// The remote task calls timeTaskAction on the taskService bean, with JSON parameters that
		// stop the task saved as 目标.
		save("description", "远程", "className", "taskService", "methodName", "timeTaskAction", "taskType", "remote",
				"paramStr", "{\"method\":\"stop\",\"taskKey\":\"" + key("目标") + "\"}", "taskStatus", "1");
		// Passes only when, within waitFor's time, the class and spring tasks have each run
		// exactly once and the remote task has stopped 目标.
		waitFor(() -> Counter.runs.get() == 1 && springRuns.get() == 1 && !open("目标"));
	}

	@Test
	public void failedScheduleIsLogged() throws Exception {
		start("");
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.err is redirected only around the save and restored in finally. The log therefore
		// holds just this start's output, and stderr is restored even if save throws.
		System.setErr(new PrintStream(log, true, "UTF-8"));
		try {
			// An hour of 0 with the default interval type is expected to fail to schedule. The
			// task stays closed and the failure message is logged.
			save("description", "零间隔", "hour", "0", "taskStatus", "1");
		} finally {
			System.setErr(err);
		}
		assertFalse(open("零间隔"));
		assertTrue(log.toString("UTF-8").contains("启动零间隔 定时任务失败"));
	}

	@Test
	public void hourWindowExcludesNow() throws Exception {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		start("");
		save("description", "时段外", "taskStatus", "1",
				"startTime", "" + (hour < 12 ? hour + 1 : 1), "endTime", "" + (hour < 12 ? 23 : hour - 1));
		assertTrue(open("时段外"));
		// One second without a run shows that the open task is held back by its window.
		Thread.sleep(1000);
		assertEquals(0, Counter.runs.get());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void dailyTaskWaitsForItsTime() throws Exception {
		// Gives an hour from 2 to 23 that never equals the current one: hour 5 gives 8, hour 21
		// gives 2, hour 23 gives 4.
		int hour = 2 + (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 22;
		start("");
		save("description", "每天", "intervalType", "1", "hour", "" + hour, "minute", "30", "taskStatus", "1");
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, 30);
		at.set(Calendar.SECOND, 0);
		// If today's hour:30 has already passed, the expected run is tomorrow's.
		if(at.before(Calendar.getInstance())) {
			at.add(Calendar.DATE, 1);
		}
		// threadMap is a private field of the executor. It is read by reflection to get the
		// ScheduledFuture stored under the task key.
		Map<String, ScheduledFuture<?>> threads = (Map<String, ScheduledFuture<?>>) ReflectionTestUtils
				.getField(ScheduledExecutor.newInstance(), "threadMap");
		long delay = threads.get(key("每天")).getDelay(TimeUnit.MILLISECONDS);
		// Allows 5000 ms between the computed wait and the future's remaining delay.
		assertEquals(at.getTimeInMillis() - System.currentTimeMillis(), delay, 5000);
		Thread.sleep(500);
		assertEquals(0, Counter.runs.get());
	}

	@Test
	public void remoteServiceStartStopByKey() throws Exception {
		start(task("远程启停", 0));
		save("description", "写入缓存");
		ApiService service = (ApiService) context.getBean("taskService");
		// A successful start answers with result "true".
		ResultEntity result = service.doService(vo("timeTaskAction", "start", key("远程启停")));
		assertEquals("true", result.getResult());
		assertTrue(open("远程启停"));
		service.doService(vo("timeTaskAction", "stop", key("远程启停")));
		assertFalse(open("远程启停"));

		// An unknown methodKey answers "false" with a message naming the method.
		result = service.doService(vo("noSuchAction", "start", null));
		assertEquals("false", result.getResult());
		assertEquals("方法[noSuchAction]没有找到", result.getMessage());
	}
}
