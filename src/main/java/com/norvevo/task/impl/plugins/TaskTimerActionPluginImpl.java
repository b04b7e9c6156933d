/*
 * Starts or stops scheduled tasks on this host through the ScheduledExecutor singleton, based on
 * the "method" and "taskKey" parameters. Without a task key, the call acts on every task for an
 * empty system name and the local IP. With a key, it acts on that one task.
 */
package com.norvevo.task.impl.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.task.api.ScheduledExecutor;
import com.norvevo.tools.OsUtils;
import com.norvevo.tools.StrUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述：定时器接口<br>
 */
public class TaskTimerActionPluginImpl implements PluginConnector {
	private Logger log = LoggerFactory.getLogger("taskServer");
	
	@Override
	public Object execute(ParamsVo param) throws Exception {
		// A missing "method" parameter becomes the string "null". That matches neither branch, so
		// nothing is started or stopped, yet the result still reports "true".
		String method = String.valueOf((Object) param.getParams("method"));
		ResultEntity entity = new ResultEntity();
		entity.setResult("true");
		String key = param.getParamsToStr("taskKey");
		String serverIp = OsUtils.getLocalIp();
		String sysName = "";
		
		if("start".equalsIgnoreCase(method)) {
			log.info("[定时任务启用][远程数据库内]->[serverIp=" + serverIp + "][sysName=" + sysName + "][key=" + key + "]");
			if(StrUtil.isNull(key)) {
				ScheduledExecutor.newInstance().initStart(sysName, serverIp);
				log.info("[定时任务启用][全部启用]");
			}else {
				ScheduledExecutor.newInstance().start(key, serverIp);
			}
		}else if("stop".equalsIgnoreCase(method)) {
			log.info("[定时任务停用][远程数据库内]->[serverIp=" + serverIp + "][sysName=" + sysName + "][key=" + key + "]");
			if(StrUtil.isNull(key)) {
				ScheduledExecutor.newInstance().stopTasks(sysName, serverIp);
				log.info("[定时任务停用][全部停用]");
			}else {
				ScheduledExecutor.newInstance().stopTaskByKey(key, serverIp);
			}
		}
		
		entity.setEntity("操作成功！");
		return entity;
	}
}
