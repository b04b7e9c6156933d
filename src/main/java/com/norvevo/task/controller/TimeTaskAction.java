/*
 * Serves the page and JSON endpoints that manage file-mode timer tasks through the
 * ScheduledExecutor singleton. The list handlers read and change the same in-memory list that
 * getTasks returns and persist it with XmlReader.writeXml, while start and stop pass the work to
 * the executor.
 */
package com.norvevo.task.controller;

import com.norvevo.api.vo.ResultMsg;
import com.norvevo.database.model.TaskEntity;
import com.norvevo.task.api.ScheduledExecutor;
import com.norvevo.task.util.XmlReader;
import com.norvevo.tools.StrUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/tasks/")
public class TimeTaskAction {
	
	@RequestMapping(value = "list.action")
	public ModelAndView list(HttpServletRequest request) {		
		return new ModelAndView("timetask/task-list");
	}
	
	@RequestMapping(value = "list!data.action")
	@ResponseBody
	public Object data(HttpServletRequest request, String page, String rows){
		List<TaskEntity> list = ScheduledExecutor.newInstance().getTasks();
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("total", list.size());
        mapData.put("rows", list);
		return mapData;
	}
	
	@RequestMapping(value = "start.action")
	@ResponseBody
	public ResultMsg start(HttpServletRequest request, String key) {
		// A blank key starts all tasks that are not running; otherwise only the matching one
		// starts.
		if(StrUtil.isNull(key)) {
			ScheduledExecutor.newInstance().start();
		} else {
			ScheduledExecutor.newInstance().start(key);
		}
		ResultMsg rmsg = new ResultMsg("T", "操作成功！");
		return rmsg;
	}
	
	@RequestMapping(value = "add.action")
	public ModelAndView add(HttpServletRequest request, String key) {
		TaskEntity task = new TaskEntity();
		// The form is prefilled from the matching task, and a blank or unknown key gives an empty
		// TaskEntity.
		if(StrUtil.isNotNull(key)) {
			List<TaskEntity> list = ScheduledExecutor.newInstance().getTasks();
			for(TaskEntity te : list) {
				if(key.equals(te.getTaskKey())){
					task = te;
					break;
				}
			}
		}
		ModelAndView view = new ModelAndView("timetask/task-save");
		view.addObject("item", task);
		return view;
	}
	@RequestMapping(value = "/save.action", method = RequestMethod.POST)
	@ResponseBody
	public ResultMsg save(HttpServletRequest request,
			HttpServletResponse response, TaskEntity item){
		
		ResultMsg rmsg = new ResultMsg("T", "操作成功！");
		String isAdd = "false";
		// A blank task key marks a new task; otherwise the request edits an existing one.
		if (StrUtil.isNull(item.getTaskKey())) {
			isAdd = "true";
		}
		String id = "";
		boolean mark = false;
		// A daily task cannot have a negative hour, so it is clamped to 0.
		if(item.getIntervalType() == 1 && item.getHour() < 0) {
			item.setHour(0L);
		}
		// A running task cannot be edited. The match is replaced at its index i, which keeps the
		// order, and if no key matches, i ends at the list size and the item is appended.
		if ("false".equals(isAdd) && item != null) {
			List<TaskEntity> list = ScheduledExecutor.newInstance().getTasks();
			int i = 0;
			for(TaskEntity te : list) {
				if(item.getTaskKey().equals(te.getTaskKey())){
					if(te.isOpenStart()) {
						rmsg.setFlag("F");
						rmsg.setMsg("任务已开启不能修改");
						return rmsg;
					} else {
						list.remove(te);
						break;
					}
				}				
				i++;
			}
			list.add(i, item);
			mark = XmlReader.newInstance().writeXml(list);
		} else {
			List<TaskEntity> list = ScheduledExecutor.newInstance().getTasks();
			// While any task already holds the candidate key, n is incremented and the scan
			// restarts at the first element, because j = -1 becomes 0.
			id = XmlReader.newInstance().noZero(list.size() + "",3, "1");
			for(int j = 0, n = list.size(); j < list.size(); j++) {
				if(id.equals(list.get(j).getTaskKey())) {
					id = XmlReader.newInstance().noZero(++n + "",3, "1");
					j = -1;
				}
			}
			item.setTaskKey(id);
			list.add(item);
			mark = XmlReader.newInstance().writeXml(list);
			// The new task is started by key only after the list has been written.
			if(item.getTaskStatus() == 1) {
				ScheduledExecutor.newInstance().start(id);
			}
		}
		// Fails when the write fails, or for a new task when no key was produced.
		if(("false".equals(isAdd) && (!mark)) || ("true".equals(isAdd) && (StrUtil.isNull(id) || !mark))){
			rmsg.setFlag("F");
			rmsg.setMsg("操作失败！");
		}
		return rmsg;
	}
	
	@RequestMapping(value = "del.action")
	@ResponseBody
	public ResultMsg delTask(HttpServletRequest request, String key) {
		ResultMsg rmsg = new ResultMsg("T", "操作成功！");
		// A running task cannot be deleted; the list is written back even when no task matched.
		if(StrUtil.isNotNull(key)) {
			List<TaskEntity> list = ScheduledExecutor.newInstance().getTasks();
			for(TaskEntity te : list) {
				if(key.equals(te.getTaskKey())){
					if(te.isOpenStart()) {
						rmsg.setFlag("F");
						rmsg.setMsg("任务已开启不能删除");
						return rmsg;
					} else {
						list.remove(te);
						break;
					}
				}				
			}
			XmlReader.newInstance().writeXml(list);
		}
		return rmsg;
	}
	
	@RequestMapping(value = "stop.action")
	@ResponseBody
	public ResultMsg stop(HttpServletRequest request, String key) {
		// A blank key stops every task and resets the pool.
		if(StrUtil.isNull(key)) {
			ScheduledExecutor.newInstance().stopTasks();
		} else {
			ScheduledExecutor.newInstance().stopTaskByKey(key);
		}
		ResultMsg rmsg = new ResultMsg("T", "操作成功！");
		return rmsg;
	}
}
