/*
 * Shared harness for the tests. start writes taskconfig.xml and then refreshes a fresh web
 * context, so the file's tasks exist at startup. Helpers then post the save form, call page
 * actions through MockMvc and find tasks by description in the list data, while Counter's static
 * counter records runs of class tasks. Every test must call start first, because close and the MVC
 * helpers use the context and mvc it sets.
 */
package com.norvevo.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvevo.api.vo.ParamsVo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.XmlWebApplicationContext;

import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * 以程序自己的Spring XML启动，taskconfig.xml放在target/task-test/
 */
public abstract class TaskTestBase {
	protected static final File FILE = new File("target/task-test/taskconfig.xml");
	protected XmlWebApplicationContext context;
	protected MockMvc mvc;

	static {
		FILE.getParentFile().mkdirs();
		System.setProperty("task_file_path", FILE.getParentFile().getAbsolutePath() + "/");
	}

	/** 用户的普通类任务 */
	public static class Counter {
		/**
		 * Static, so it counts runs across all Counter instances. start resets it to 0 for each
		 * test.
		 */
		public static final AtomicInteger runs = new AtomicInteger();

		public void count() {
			runs.incrementAndGet();
		}
	}

	/**
	 * One task in the file's XML form: a class task on Counter.count with intervalType 0, hour 1,
	 * minute and second 0, and an empty taskType.
	 */
	protected static String task(String description, int taskStatus) {
		return "<task><class>" + Counter.class.getName() + "</class><methodName>count</methodName>"
				+ "<taskType></taskType><intervalType>0</intervalType><hour>1</hour><minute>0</minute><second>0</second>"
				+ "<description>" + description + "</description><taskStatus>" + taskStatus + "</taskStatus></task>";
	}

	protected void start(String tasks) throws Exception {
		// The file is overwritten before refresh, so the tasks it lists are the ones present when
		// the context starts. An empty string gives an empty taskconfig.
		Files.write(FILE.toPath(), ("<taskconfig>" + tasks + "</taskconfig>").getBytes(StandardCharsets.UTF_8));
		Counter.runs.set(0);
		context = new XmlWebApplicationContext();
		// XmlWebApplicationContext needs a servlet context before refresh; MockServletContext
		// provides one outside a container.
		context.setServletContext(new MockServletContext());
		context.setConfigLocation("classpath:spring/task-servlet.xml");
		context.refresh();
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}

	@After
	public void close() {
		// Closes the context that start created for this test. A test that never calls start
		// leaves context null and fails at this call.
		context.close();
	}

	protected JSONObject json(MockHttpServletRequestBuilder request) throws Exception {
		// Parses the response body of the MockMvc call as one JSON object.
		return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
	}

	protected JSONObject action(String url) throws Exception {
		return json(get(url));
	}

	/** 如页面表单一样提交全部字段，未给的用默认值 */
	protected JSONObject save(String... pairs) throws Exception {
		// Every form field is sent, blank ones included. By default the form describes a class
		// task on Counter.count with hour 1.
		Map<String, String> form = new LinkedHashMap<String, String>();
		for(String name : new String[] {"taskKey", "taskType", "paramStr", "sysName", "serverIp"}) {
			form.put(name, "");
		}
		form.put("className", Counter.class.getName());
		form.put("methodName", "count");
		form.put("hour", "1");
		// Arguments alternate name and value, and later pairs replace the defaults:
		// save("description", "x", "hour", "0") posts hour 0 instead of 1. An odd number of
		// arguments throws ArrayIndexOutOfBoundsException.
		for(int i = 0; i < pairs.length; i += 2) {
			form.put(pairs[i], pairs[i + 1]);
		}
		MockHttpServletRequestBuilder request = post("/tasks/save.action");
		form.forEach((name, value) -> request.param(name, value));
		return json(request);
	}

	protected JSONObject row(String description) throws Exception {
		// Returns the first row whose description matches, or null if none does.
		for(Object row : action("/tasks/list!data.action").getJSONArray("rows")) {
			if(description.equals(((JSONObject) row).getString("description"))) {
				return (JSONObject) row;
			}
		}
		return null;
	}

	protected String key(String description) throws Exception {
		// Throws NullPointerException when no row has this description; open's lookup does the
		// same.
		return row(description).getString("taskKey");
	}

	protected boolean open(String description) throws Exception {
		return row(description).getBooleanValue("openStart");
	}

	protected static String xml() throws Exception {
		// Reads the task file as UTF-8 text, so tests can check what the actions wrote to it.
		return new String(Files.readAllBytes(FILE.toPath()), StandardCharsets.UTF_8);
	}

	protected static ParamsVo vo(String methodKey, String method, String taskKey) {
		ParamsVo vo = new ParamsVo();
		vo.setMethodKey(methodKey);
		vo.setParams("method", method);
		// A null taskKey is stored as a null parameter.
		vo.setParams("taskKey", taskKey);
		return vo;
	}

	protected static void waitFor(Callable<Boolean> check) throws Exception {
		// Polls up to 50 times, 100 ms apart, so about five seconds. The final check still passes
		// a condition that turned true during the last sleep, and fails the test otherwise.
		for(int i = 0; i < 50 && !check.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(check.call());
	}
}
