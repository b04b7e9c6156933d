/*
 * Runs the task program in database mode. Before any context starts, system properties select that
 * mode and an H2 connection. The test then inserts task_timer rows after the context is up, starts
 * and stops tasks through the taskService bean and the page action, and reads each task's state
 * from the executor's cache.
 */
package com.norvevo.task;

import com.norvevo.api.api.ApiService;
import com.norvevo.database.model.TaskEntity;
import com.norvevo.task.api.ScheduledExecutor;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 数据库模式：表task_timer建在内存H2上，用同一个建表脚本
 */
public class DatabaseModeTest extends TaskTestBase {
	/**
	 * Runs once before any test in the class, so the properties are in place before start() builds
	 * the Spring context.
	 */
	@BeforeClass
	public static void databaseMode() {
		System.setProperty("task.strat.way", "database");
		System.setProperty("jdbc.driver", "org.h2.Driver");
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open.
		// NON_KEYWORDS lets hour, minute and second be used as column names, and INIT runs
		// task_timer.sql when a connection opens.
		System.setProperty("jdbc.url", "jdbc:h2:mem:task;DB_CLOSE_DELAY=-1;NON_KEYWORDS=HOUR,MINUTE,SECOND;"
				+ "INIT=RUNSCRIPT FROM 'classpath:task_timer.sql'");
	}

	@AfterClass
	public static void fileMode() {
		System.clearProperty("task.strat.way");
	}

	@Test
	public void remoteStartAllAndStopByKey() throws Exception {
		// An empty taskconfig is written, so this test's tasks come only from the rows inserted
		// below.
		start("");
		String insert = "insert into task_timer(task_key, class_name, method_name, hour, task_status, server_ip) "
				+ "values(?, ?, 'count', 1, ?, ?)";
		JdbcTemplate jdbc = new JdbcTemplate(context.getBean(DataSource.class));
		// Three rows: one enabled with no server_ip, one disabled, and one enabled but bound to
		// another server. All have hour 1.
		jdbc.update(insert, "db-on", Counter.class.getName(), 1, null);
		jdbc.update(insert, "db-off", Counter.class.getName(), 0, null);
		jdbc.update(insert, "db-elsewhere", Counter.class.getName(), 1, "other-server");

		ApiService service = (ApiService) context.getBean("taskService");
		// A null taskKey asks for all tasks. The assertions expect only db-on to open, so disabled
		// tasks and tasks bound to another server are skipped.
		service.doService(vo("timeTaskAction", "start", null));
		assertTrue(cached("db-on").isOpenStart());
		assertFalse(cached("db-off").isOpenStart() || cached("db-elsewhere").isOpenStart());
		waitFor(() -> Counter.runs.get() == 1);
		// Everything is stopped through the page, then db-on alone is started by key; its second
		// run raises the count to 2.
		action("/tasks/stop.action");
		service.doService(vo("timeTaskAction", "start", "db-on"));
		waitFor(() -> Counter.runs.get() == 2);

		service.doService(vo("timeTaskAction", "stop", "db-on"));
		assertFalse(cached("db-on").isOpenStart());
	}

	/**
	 * Reads the entity straight from the executor's cache, not from the list page.
	 */
	private TaskEntity cached(String key) {
		return (TaskEntity) ScheduledExecutor.newInstance().getCache().getCacheObjectByKey(key);
	}
}
