/*
 * Sends a service request to a plugin chosen by the request's method key and returns that plugin's
 * ResultEntity. The plugin map is either injected through setPlugins or filled on first use with
 * one default entry. An unknown key returns a result of "false" with a not-found message. Plugin
 * exceptions are logged and rethrown as ServiceException.
 */
package com.norvevo.task.impl;

import com.norvevo.api.api.ApiService;
import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.exception.ServiceException;
import com.norvevo.task.impl.plugins.TaskTimerActionPluginImpl;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 功能描述：定时器实现类<br>
 */
@Service("taskService")
public class TaskTimerServiceImpl implements ApiService {
	private Map<String, PluginConnector> plugins;
	private Logger log = LoggerFactory.getLogger(TaskTimerServiceImpl.class);

	@Override
	public ResultEntity doService(ParamsVo vo) throws ServiceException {
		ResultEntity result = new ResultEntity();
		result.setResult("false");
		
		// The default entry is added only when no map was injected; an injected map is used as it
		// is, without the default.
		if(null == plugins) {
			plugins = new HashMap<String, PluginConnector>();
			
			plugins.put("timeTaskAction", new TaskTimerActionPluginImpl());
		}

		if(Validator.isEmpty(plugins.get(vo.getMethodKey()))) {
			result.setMessage("方法[" + vo.getMethodKey() + "]没有找到");
			return result;
		}

		try {
			return (ResultEntity)plugins.get(vo.getMethodKey()).execute(vo);
		}catch(Exception e) {
			log.error("异常", e);
			throw new ServiceException("执行方法[" + vo.getMethodKey() + "]", e);
		}
	}

	public void setPlugins(Map<String, PluginConnector> plugins) {
		this.plugins = plugins;
	}
}
