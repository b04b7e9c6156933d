package com.norvevo.api.manager;

import com.norvevo.api.vo.ParamsVo;

import java.util.List;

/**
 * 功能描述：替身(stubs/)，数据管理接口<br>
 */
public interface BaseManager {
	@SuppressWarnings("rawtypes")
	List getList(ParamsVo vo);
}
