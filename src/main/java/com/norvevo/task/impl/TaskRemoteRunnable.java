/*
 * Runs one scheduled task as a remote call through LoadRpcService, but only when the current hour
 * is inside the task's start/end window. The task constructor points the call at a socket register
 * on 127.0.0.1. run builds the call's parameters from the task's JSON parameter string plus two
 * fixed entries, and it logs any exception instead of throwing it.
 */
package com.norvevo.task.impl;

import com.alibaba.fastjson.JSON;
import com.norvevo.database.model.TaskEntity;
import com.norvevo.rpc.common.LoadRpcService;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.OsUtils;
import com.norvevo.tools.StrUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时任务执行 
 */
public class TaskRemoteRunnable implements Runnable {
	private TaskEntity task;
	private Logger log = LoggerFactory.getLogger("taskServer");
	InterfaceRegister register;
	
	public TaskRemoteRunnable() {
		
	}
	
	public TaskRemoteRunnable(TaskEntity task) {
		this.task = task;
		register = new InterfaceRegister();
		register.setAddress("127.0.0.1");
		register.setCallType("socket");
	}
	
	public void run() {
		try {
			int hour = Calendar.getInstance().getTime().getHours();
			// 仅在配置的小时区间内执行
			boolean flag = false;
			// Hour window: if both bounds are 0, the task runs every hour. Start 0 with end 6
			// allows hours 0 to 6. Start 8 with end 18 gives false at hour 20. A positive start
			// with end 0 matches no branch, so the task does not run.
			if(0 == task.getStartTime() && 0 == task.getEndTime()) {
				flag = true;
			}else if(0 == task.getStartTime() && 0 < task.getEndTime()) {
				flag = hour <= task.getEndTime();
			}else if(0 < task.getStartTime() && 0 < task.getEndTime()) {
				flag = task.getStartTime() <= hour && hour <= task.getEndTime();
			}
			
			if(flag) {
				Map<String, Object> params = new HashMap<>();
				if(StrUtil.isNotNull(task.getParamStr())){
					params.putAll(JSON.parseObject(task.getParamStr()));
				}
				// These two entries are added after the parsed parameters, so they replace any
				// keys of the same name from the task's parameter string.
				params.put("sysPass", ConfigUtil.getInstance().interfacePass());
				params.put("Client-IP", OsUtils.getLocalIp());
				
				LoadRpcService.service().doServiceClient(task.getClassName(),
						task.getMethodName(), params, register);
			}	
		}catch(Exception e) {
			log.error("定时任务执行(" + task.getClassName() + ":" + task.getMethodName() + ")出错：" + e.getMessage());
		}
	}
}
