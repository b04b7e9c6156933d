/*
 * Schedules timer tasks on a shared ScheduledExecutorService and tracks each running one by task
 * key in threadMap. In "file" mode tasks come from XML through XmlReader and stay in memory; in
 * any other mode they are read per system from the database and read and written through a cache
 * keyed by task key. startTask schedules a task and sets its openStart flag, and the stop methods
 * cancel futures and clear that flag. init must run first, because it sets the singleton and
 * creates the pool.
 */
package com.norvevo.task.api;

import com.alibaba.fastjson.JSON;
import com.norvevo.cache.service.CacheManager;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.database.model.TaskEntity;
import com.norvevo.rpc.common.RpcUtil;
import com.norvevo.task.impl.TaskRemoteRunnable;
import com.norvevo.task.impl.TaskRunnable;
import com.norvevo.task.impl.TaskSpringRunnable;
import com.norvevo.task.util.XmlReader;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.OsUtils;
import com.norvevo.tools.StrUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduledExecutor {
	/**
	 * Set by init and cleared by destroy; before init, newInstance returns null.
	 */
	private static ScheduledExecutor instance;
	private int poolNum = 5;
	private ScheduledExecutorService scheduExec;
	private List<TaskEntity> tasks;
	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Maps a task key to its future; an entry means the task is scheduled on this node.
	 */
	private Map<String, ScheduledFuture> threadMap = new ConcurrentHashMap<String, ScheduledFuture>();
	/**
	 * Any value other than "file" (case-insensitive) selects the database-and-cache path.
	 */
	private String stratWay = "database";
	private CacheManager cache = LoadCacheFactory.getInstance().getCacheManager("task_timer_map");
	private ScheduledExecutor() {
	}
	
	public static ScheduledExecutor newInstance(){
		return instance;
	}
	
	/**
	 * Starts every file-mode task that is not running, whatever its status.
	 */
	public void start() {
		if (stratWay.equalsIgnoreCase("file")) {
			getTasks();
			if (StrUtil.isEmpty(tasks)) {
				return;
			}
			for (TaskEntity task : tasks) {
				if (!task.isOpenStart()) {
					startTask(task);
				}
			}
		}
	}
	
	/**
	 * Like start(), but only for tasks whose status is 1.
	 */
	public void initStart() {
		if (stratWay.equalsIgnoreCase("file")) {
			getTasks();
			if (StrUtil.isEmpty(tasks)) {
				return;
			}
			for (TaskEntity task : tasks) {
				if (task.getTaskStatus() == 1) { //状态为启动的开启
					startTask(task);
				}
			}
		}
	}
	
	/**
	 * In cache mode the task starts only if it is not running and its server IP equals this host's
	 * local IP.
	 */
	public void start(String key) {
		if (stratWay.equalsIgnoreCase("file")) {
			getTasks();
			if (StrUtil.isEmpty(tasks)) {
				return;
			}
			for (TaskEntity task : tasks) {
				if (task.getTaskKey().equalsIgnoreCase(key)) {
					startTask(task);
					break;
				}
			}
		} else {
			Object obj = getCache().getCacheObjectByKey(key);
			if(null != obj) {
				TaskEntity task = (TaskEntity) obj;
				String ip = OsUtils.getLocalIp();
				if (!task.isOpenStart() && ip.equals(task.getServerIp())) {
					startTask(task);
					setCacheTask(task.getTaskKey(), task);
				}
			}
		}
	}
	
	/**
	 * Does nothing unless this node holds a future for the key; after cancelling with interrupt,
	 * it clears openStart in the file list or, in cache mode, only for a task owned by this host.
	 */
	public void stopTaskByKey(String key) {
		ScheduledFuture sf = threadMap.get(key);
		if (null != sf) {
			sf.cancel(true);
			threadMap.remove(key);
			if (stratWay.equalsIgnoreCase("file")) {
				for (TaskEntity task : tasks) {
					if (task.getTaskKey().equalsIgnoreCase(key)) {
						task.setOpenStart(false);
					}
				}
			} else {
				Object obj = getCache().getCacheObjectByKey(key);
				if(null != obj) {
					TaskEntity task = (TaskEntity) obj;
					String ip = OsUtils.getLocalIp();
					if (task.isOpenStart() && ip.equals(task.getServerIp())) {
						task.setOpenStart(false);
						setCacheTask(task.getTaskKey(), task);
					}
				}
			}
		}
	}
	
	/**
	 * A shut-down executor rejects new work, so a fresh pool of poolNum threads replaces it;
	 * emptying the file list makes the next getTasks reread the XML.
	 */
	public void stopTasks() {
		scheduExec.shutdown();
		if (stratWay.equalsIgnoreCase("file")) {
			if (!StrUtil.isEmpty(tasks)) {
				tasks.clear();
			}
		} else {
			for (String key : threadMap.keySet()) {
				TaskEntity task = (TaskEntity) getCache().getCacheObjectByKey(key);
				task.setOpenStart(false);
				setCacheTask(key, task);
			}
		}
		threadMap.clear();
		scheduExec = Executors.newScheduledThreadPool(poolNum);
	}
	
	/**
	 * Starts tasks of one system that are assigned to the given IP and not running; file mode does
	 * nothing here.
	 */
	public void startBySysName(String sysName, String ip) {
		List<TaskEntity> list = getTasks(sysName);
		if (StrUtil.isEmpty(list)) {
			return;
		}
		if (!stratWay.equalsIgnoreCase("file")) {
			for (TaskEntity task : list) {
				if (!task.isOpenStart() && ip.equals(task.getServerIp())) {
					startTask(task);
					setCacheTask(task.getTaskKey(), task);
				}
			}
		}
	}
	
	public void initStart(String sysName, String ip) {
		logger.info("开始执行initStart方法");
		List<TaskEntity> list = getTasks(sysName);
		if (StrUtil.isEmpty(list)) {
			logger.info("没有获取到任何定时任务信息");
			return;
		}
		for (TaskEntity task : list) {
			// A task with no server IP counts as belonging to every node.
			if (ip.equals(task.getServerIp()) || StrUtil.isNull(task.getServerIp())) {
				if (!task.isOpenStart() && 1 == task.getTaskStatus()) {//状态为启动的开启
					startTask(task);
					setCacheTask(task.getTaskKey(), task);
				} else {
					logger.info("任务信息：" + JSON.toJSONString(task));
				}
			}
		}
		
	}
	
	public void start(String key, String ip) {
		Object obj = getCache().getCacheObjectByKey(key);
		if(null != obj) {
			TaskEntity task = (TaskEntity) obj;
			if (ip.equals(task.getServerIp()) || StrUtil.isNull(task.getServerIp())) {
				if (!task.isOpenStart()) {
					startTask(task);
					setCacheTask(task.getTaskKey(), task);
				}
			}
		}
	}
	
	public void stopTaskByKey(String key, String ip) {
		ScheduledFuture sf = threadMap.get(key);
		if (null != sf) {
			sf.cancel(true);
			threadMap.remove(key);
			Object obj = getCache().getCacheObjectByKey(key);
			if(null != obj) {
				TaskEntity task = (TaskEntity) obj;
				if (ip.equals(task.getServerIp()) || StrUtil.isNull(task.getServerIp())) {
					task.setOpenStart(false);
					setCacheTask(task.getTaskKey(), task);
				}
				
			}
		}
	}
	
	/**
	 * Cancels every future, clears each task's openStart in the cache, then replaces the pool; an
	 * empty map leaves everything untouched.
	 */
	public void stopTasks(String sysName, String ip) {
		if (!threadMap.isEmpty()) {
			Iterator<Map.Entry<String, ScheduledFuture>> it = threadMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ScheduledFuture> sf = it.next();
				if (null != sf) {
					Object obj = getCache().getCacheObjectByKey(sf.getKey());
					sf.getValue().cancel(true);
					it.remove();
					TaskEntity task  = (TaskEntity) obj;
					task.setOpenStart(false);
					setCacheTask(task.getTaskKey(), task);
				}
			}
			scheduExec.shutdown();
			threadMap.clear();
			scheduExec = Executors.newScheduledThreadPool(poolNum);
		}
	}
	
	private void setCacheTask(String key, TaskEntity task){
		cache.createCacheObject(key, task);
	}
	
	/**
	 * Works out the delay and period in milliseconds, picks a runnable by task type, then
	 * schedules at a fixed rate. For any interval type but 1, the period is the hour, minute and
	 * second sum with no initial delay, so 0h 5m 30s gives 330000 ms.
	 */
	private void startTask(TaskEntity task) {
		long period = 0;
		long oneDay = 24 * 60 * 60 * 1000;
		long initDelay = 0;
		if (task.getIntervalType() == 1) {
			String time = 
				XmlReader.newInstance().noZero(task.getHour() + "", 2, "l") + ":";
			time += 
				XmlReader.newInstance().noZero(task.getMinute() + "", 2, "l")+ ":";
			time += XmlReader.newInstance().noZero(task.getSecond() + "", 2, "l");
			initDelay = getTimeMillis(time);
			// A time already reached today moves to tomorrow: at 10:00 a task set for 08:30 gets
			// -5400000, and adding 86400000 gives 81000000 ms (22.5 h).
			initDelay = (initDelay > 0)?initDelay:(oneDay + initDelay);
			period = oneDay;
		} else {
			long hour = task.getHour() * 60 * 60 * 1000;
			long minute = task.getMinute() * 60 * 1000;
			long second = task.getSecond() * 1000;
			period = hour + minute + second;
		}
		if(!task.isOpenStart()){
			logger.info("启动"+task.getDescription()+" 定时任务");
			Runnable runnable = null;
			// A blank task type runs TaskRunnable, and "spring" or "remote" pick their own
			// runnables.
			if (StrUtil.isNull(task.getTaskType())) {
				runnable = new TaskRunnable(task);
			} else if ("spring".equalsIgnoreCase(task.getTaskType())) {
				runnable = new TaskSpringRunnable(task);
			} else if ("remote".equalsIgnoreCase(task.getTaskType())) {
				runnable = new TaskRemoteRunnable(task);
			}
			// An exception from scheduling, such as the IllegalArgumentException that
			// scheduleAtFixedRate throws for a period of zero or less, is logged and leaves the
			// task out of threadMap with openStart unchanged.
			try{
				// java定时
				ScheduledFuture sf = scheduExec.scheduleAtFixedRate(runnable, initDelay, period,
						TimeUnit.MILLISECONDS);
				threadMap.put(task.getTaskKey(),sf);
				task.setOpenStart(true);
				setCacheTask(task.getTaskKey(), task);
			}catch (Exception e) {
				logger.error("启动"+task.getDescription()+" 定时任务失败", e);
			}
		}
	}

	/**
	 * Appends the time to today's formatted date and parses the result, giving the milliseconds
	 * from now, which are negative once the time has passed; a parse failure returns 0, which
	 * startTask turns into a full day.
	 */
	private long getTimeMillis(String time) {
		try {
			DateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			DateFormat dayFormat = new SimpleDateFormat("yy-MM-dd");
			Date curDate = dateFormat.parse(dayFormat.format(new Date()) + " " + time);
			return curDate.getTime() - System.currentTimeMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Reads the XML only when the held list is null or empty.
	 */
	public List<TaskEntity> getTasks() {
		if (StrUtil.isEmpty(tasks)) {
			tasks = XmlReader.newInstance().readerConfig();
		}
		return tasks;
	}
	
	/**
	 * Synchronized so that concurrent first loads of the file list do not race; database mode
	 * reads a fresh list on each call.
	 */
	public List<TaskEntity> getTasks(String sysName) {
		List<TaskEntity> list = null;
		synchronized (this) {
				if(stratWay.equalsIgnoreCase("file")) {
					list = getTasks();
				} else {
					list = XmlReader.newInstance().readerDatabase(sysName);
				}
		}
		return list;
	}
	
	/**
	 * 调度线程池创建
	 */
	public void init() {
		instance = this;
		// The pool size comes from task.pool.number and falls back to 5 when that is unset.
		poolNum  = Integer.parseInt(StrUtil.doNull(ConfigUtil.getInstance().getValueByKey("task.pool.number"),"5"));
		scheduExec = Executors.newScheduledThreadPool(poolNum);
		Boolean openServer = Boolean.parseBoolean(StrUtil.doNull(RpcUtil.getInstance().getValueByKey("open.task.server.flag"),"false"));
	}
	/**
	 * 调度线程池销毁
	 */
	public void destroy() {
		// shutdown stops new scheduling, and nulling instance makes newInstance return null.
		scheduExec.shutdown();
		scheduExec = null;
		instance = null;
	}

	public String getStratWay() {
		return stratWay;
	}

	public void setStratWay(String stratWay) {
		this.stratWay = stratWay;
	}

	public CacheManager getCache() {
		return cache;
	}
	
	
}
