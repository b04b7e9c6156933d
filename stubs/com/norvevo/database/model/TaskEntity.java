package com.norvevo.database.model;

import java.io.Serializable;

/**
 * 功能描述：替身(stubs/)，平台的定时任务实体<br>
 */
public class TaskEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String taskKey;
	private String className;
	private String methodName;
	private String taskType;
	private String paramStr;
	private String description;
	private String sysName;
	private String serverIp;
	private long intervalType;
	private long hour;
	private long minute;
	private long second;
	private int startTime;
	private int endTime;
	private int taskStatus;
	private boolean openStart;

	public String getTaskKey() {
		return taskKey;
	}

	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getParamStr() {
		return paramStr;
	}

	public void setParamStr(String paramStr) {
		this.paramStr = paramStr;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSysName() {
		return sysName;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public long getIntervalType() {
		return intervalType;
	}

	public void setIntervalType(long intervalType) {
		this.intervalType = intervalType;
	}

	public long getHour() {
		return hour;
	}

	public void setHour(long hour) {
		this.hour = hour;
	}

	public long getMinute() {
		return minute;
	}

	public void setMinute(long minute) {
		this.minute = minute;
	}

	public long getSecond() {
		return second;
	}

	public void setSecond(long second) {
		this.second = second;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	public boolean isOpenStart() {
		return openStart;
	}

	public void setOpenStart(boolean openStart) {
		this.openStart = openStart;
	}
}
