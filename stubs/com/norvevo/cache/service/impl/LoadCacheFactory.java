package com.norvevo.cache.service.impl;

import com.norvevo.cache.service.CacheManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能描述：替身(stubs/)，按名称取同一个内存缓存<br>
 */
public class LoadCacheFactory {
	private static LoadCacheFactory instance = new LoadCacheFactory();
	private Map<String, CacheManager> caches = new ConcurrentHashMap<String, CacheManager>();

	public static LoadCacheFactory getInstance() {
		return instance;
	}

	public CacheManager getCacheManager(String name) {
		return caches.computeIfAbsent(name, key -> new CacheManager());
	}
}
