package com.norvevo.cache.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能描述：替身(stubs/)，平台缓存的内存实现<br>
 */
public class CacheManager {
	private Map<String, Object> objects = new ConcurrentHashMap<String, Object>();

	public Object getCacheObjectByKey(String key) {
		return objects.get(key);
	}

	public void createCacheObject(String key, Object value) {
		objects.put(key, value);
	}

	public boolean checkCacheObject(String key) {
		return objects.containsKey(key);
	}

	@SuppressWarnings("rawtypes")
	public List getObjects(List keys) {
		List<Object> result = new ArrayList<Object>();
		for(Object key : keys) {
			Object obj = objects.get(key);
			if(null != obj) {
				result.add(obj);
			}
		}
		return result;
	}
}
