package com.norvevo.database.model;

import java.util.List;

/**
 * 功能描述：替身(stubs/)，平台的分页结果<br>
 */
public class Page {
	private List<TaskEntity> pageObjects;

	public List<TaskEntity> getPageObjects() {
		return pageObjects;
	}
}
