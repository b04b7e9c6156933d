package com.norvevo.api.api;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.exception.ServiceException;

/**
 * 功能描述：替身(stubs/)，平台的服务接口<br>
 */
public interface ApiService {
	ResultEntity doService(ParamsVo vo) throws ServiceException;
}
