package com.norvevo.rpc.common;

import com.norvevo.api.api.ApiService;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.database.constant.SpringContextLoader;
import com.norvevo.rpc.entity.InterfaceRegister;

import java.util.Map;

/**
 * 功能描述：替身(stubs/)，平台的socket RPC在此不可得：调用交给本程序Spring上下文中名为beanId的ApiService，
 * 即调用方所指本机(127.0.0.1)上的服务<br>
 */
public class LoadRpcService {
	private static LoadRpcService instance = new LoadRpcService();

	public static LoadRpcService service() {
		return instance;
	}

	public ResultEntity doServiceClient(String beanId, String methodKey, Map<String, Object> params,
			InterfaceRegister register) {
		ParamsVo vo = new ParamsVo();
		vo.setMethodKey(methodKey);
		for(Map.Entry<String, Object> param : params.entrySet()) {
			vo.setParams(param.getKey(), param.getValue());
		}
		return ((ApiService) SpringContextLoader.getBean(beanId)).doService(vo);
	}

	public ResultEntity doService(String beanId, String methodKey, String protocolType,
			Map<String, Object> params, InterfaceRegister register) {
		return doServiceClient(beanId, methodKey, params, register);
	}
}
