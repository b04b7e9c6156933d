/*
 * Runs one scheduled task in-process by reflection. When the current hour is inside the task's
 * start/end window, it loads the named class and creates an instance with the no-argument
 * constructor. It then calls the named public method with no arguments. Any failure, including a
 * missing class or method, is logged and swallowed.
 */
package com.norvevo.task.impl;

import com.norvevo.database.model.TaskEntity;
import com.norvevo.tools.StrUtil;

import java.lang.reflect.Method;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时任务执行 
 */
public class TaskRunnable implements Runnable {
	private TaskEntity task;
	private Logger log = LoggerFactory.getLogger("taskServer");
	
	public TaskRunnable() {
		
	}
	
	public TaskRunnable(TaskEntity task) {
		this.task = task;
	}
	
	public void run() {
		try {
			int hour = Calendar.getInstance().getTime().getHours();
			// 仅在配置的小时区间内执行
			boolean flag = false;
			// Same window rule as the other runnables: 0/0 runs every hour, and 0/6 allows hours 0
			// to 6.
			if(0 == task.getStartTime() && 0 == task.getEndTime()) {
				flag = true;
			}else if(0 == task.getStartTime() && 0 < task.getEndTime()) {
				flag = hour <= task.getEndTime();
			}else if(0 < task.getStartTime() && 0 < task.getEndTime()) {
				flag = task.getStartTime() <= hour && hour <= task.getEndTime();
			}
			
			if(flag) {
				Class<?> classType = Class.forName(task.getClassName());
				Method getMethod = classType.getMethod(task.getMethodName());		
				Object obj = getMethod.invoke(classType.newInstance());
				// The debug line is written only when StrUtil.isEmpty judges the method's return
				// value to be empty.
				if(StrUtil.isEmpty(obj)) {
					log.debug("定时任务执行(" + task.getClassName() + ")成功");
				}
			}	
		}catch(Exception e) {
			log.error("定时任务执行(" + task.getClassName() + ")出错：" + e.getMessage());
		}
	}
}
