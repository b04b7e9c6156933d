package com.norvevo.api.manager;

import com.norvevo.api.vo.ParamsVo;

/**
 * 功能描述：替身(stubs/)，服务插件接口<br>
 */
public interface PluginConnector {
	Object execute(ParamsVo vo) throws Exception;
}
