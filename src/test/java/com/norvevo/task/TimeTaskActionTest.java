/*
 * Exercises the management page actions in file mode: listing, the add form, saving new and edited
 * tasks, deleting, and starting and stopping by key or all. Each test writes its starting tasks to
 * the file through start, then checks the list data and the file contents after each action.
 */
package com.norvevo.task;

import com.alibaba.fastjson.JSONObject;
import com.norvevo.database.model.TaskEntity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;

/**
 * 管理页面的各个action，文件模式
 */
public class TimeTaskActionTest extends TaskTestBase {
	@Test
	public void listDataAndStartUp() throws Exception {
		// Only the task with status 1 is opened at startup, and it runs once.
		start(task("启动的", 1) + task("停止的", 0));
		assertEquals(2, action("/tasks/list!data.action").getIntValue("total"));
		assertTrue(open("启动的"));
		assertFalse(open("停止的"));
		waitFor(() -> Counter.runs.get() == 1);
	}

	@Test
	public void listPageAndAddForm() throws Exception {
		start(task("已有", 0));
		mvc.perform(get("/tasks/list.action")).andExpect(forwardedUrl("/WEB-INF/views/timetask/task-list.jsp"));
		// Without a key, the add form carries an empty item with no taskKey.
		TaskEntity item = (TaskEntity) mvc.perform(get("/tasks/add.action"))
				.andExpect(forwardedUrl("/WEB-INF/views/timetask/task-save.jsp")).andReturn().getModelAndView().getModel().get("item");
		assertNull(item.getTaskKey());
		// With a key, the form is filled from the existing task, including its hour of 1.
		item = (TaskEntity) mvc.perform(get("/tasks/add.action").param("key", key("已有")))
				.andReturn().getModelAndView().getModel().get("item");
		assertEquals("已有", item.getDescription());
		assertEquals(1, item.getHour());
	}

	@Test
	public void saveNewEditedAndRunning() throws Exception {
		start(task("旧描述", 0) + task("运行中", 1));
		// A new task with status 1 is started on save and written to the file.
		assertEquals("T", save("description", "新任务", "taskStatus", "1").getString("flag"));
		assertTrue(open("新任务"));
		assertTrue(xml().contains("<description>新任务</description>"));

		// Saving with an existing key replaces that task's entry in the file, so the old
		// description disappears.
		save("taskKey", key("旧描述"), "description", "新描述", "minute", "7");
		assertTrue(xml().contains("<description>新描述</description>") && xml().contains("<minute>7</minute>"));
		assertFalse(xml().contains("旧描述"));
		// Hour 0 is accepted with intervalType 1, as the stored row shows.
		save("description", "零点", "intervalType", "1", "hour", "0");
		assertEquals(0, row("零点").getIntValue("hour"));

		// Editing a running task is refused and leaves the file unchanged.
		JSONObject refused = save("taskKey", key("运行中"), "description", "不能写入");
		assertEquals("F", refused.getString("flag"));
		assertEquals("任务已开启不能修改", refused.getString("msg"));
		assertFalse(xml().contains("不能写入"));
	}

	@Test
	public void deleteStoppedNotRunning() throws Exception {
		start(task("删除的", 0) + task("运行中", 1));
		assertEquals("T", action("/tasks/del.action?key=" + key("删除的")).getString("flag"));
		assertNull(row("删除的"));
		assertFalse(xml().contains("删除的"));

		// A running task cannot be deleted and stays in the file.
		JSONObject refused = action("/tasks/del.action?key=" + key("运行中"));
		assertEquals("任务已开启不能删除", refused.getString("msg"));
		assertTrue(xml().contains("运行中"));

		// After 一 is deleted, 三 must not get the key that 二 already holds.
		save("description", "一");
		save("description", "二");
		action("/tasks/del.action?key=" + key("一"));
		save("description", "三");
		assertNotEquals(key("二"), key("三"));
	}

	@Test
	public void startAndStopByKeyAndAll() throws Exception {
		start(task("甲", 0) + task("乙", 0));
		// Starting by key opens only that task.
		action("/tasks/start.action?key=" + key("甲"));
		assertTrue(open("甲"));
		assertFalse(open("乙"));
		action("/tasks/stop.action?key=" + key("甲"));
		assertFalse(open("甲"));

		// Without a key, start and stop act on every task.
		action("/tasks/start.action");
		assertTrue(open("甲") && open("乙"));
		action("/tasks/stop.action");
		assertFalse(open("甲") || open("乙"));
	}
}
