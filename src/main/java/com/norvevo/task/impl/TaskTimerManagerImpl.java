/*
 * Reads every row, or only those of the sysName parameter, and registers each as a task entity in
 * a cache shared through the LoadCacheFactory singleton. That cache outlives the call, so callers
 * can fetch a task later by one of the returned keys.
 */
package com.norvevo.task.impl;

import com.norvevo.api.manager.BaseManager;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.service.CacheManager;
import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.database.model.TaskEntity;
import com.norvevo.tools.StrUtil;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

/**
 * 功能描述：数据库模式的定时任务读取(表task_timer)，任务放入缓存task_timer_map，返回任务key<br>
 */
@Repository("taskTimerManager")
public class TaskTimerManagerImpl implements BaseManager {
	private static final String SQL = "select * from task_timer";
	/**
	 * Injected by Spring. A new JdbcTemplate is built over it on each getList call.
	 */
	@Autowired
	private DataSource dataSource;

	@Override
	public List<String> getList(ParamsVo vo) {
		String sysName = vo.getParamsToStr("sysName");
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		RowMapper<TaskEntity> mapper = new BeanPropertyRowMapper<TaskEntity>(TaskEntity.class);
		// A null or blank sysName (per StrUtil.isNull) reads every row; otherwise the name is
		// bound as a parameter to filter on sys_name.
		List<TaskEntity> tasks = StrUtil.isNull(sysName) ? jdbc.query(SQL, mapper)
				: jdbc.query(SQL + " where sys_name = ?", mapper, sysName);
		CacheManager cache = LoadCacheFactory.getInstance().getCacheManager("task_timer_map");
		List<String> keys = new ArrayList<String>();
		for(TaskEntity task : tasks) {
			// A key that is already cached keeps its existing entity. The cached copy, including
			// its openStart state and any field changed in the table since, is not replaced by
			// this row, but the key is still returned.
			if(!cache.checkCacheObject(task.getTaskKey())) {
				cache.createCacheObject(task.getTaskKey(), task);
			}
			// Two rows with the same task_key put that key in the list twice, while only the first
			// row's entity is cached.
			keys.add(task.getTaskKey());
		}
		return keys;
	}
}
