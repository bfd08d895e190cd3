/*
 * getBean looks a bean up by name in the static registry of SpringProcessEngineConfiguration.
 * doBusiness runs the request's businessCode as a bex statement through ServiceDispatcher.runBex.
 */
package com.fennovik.frame.generator;

import com.fennovik.frame.bpm.spring.SpringProcessEngineConfiguration;
import com.fennovik.frame.service.ServiceDispatcher;
import com.fennovik.frame.service.model.GenericRequest;
import com.fennovik.frame.service.model.GenericResult;

import java.util.Map;

/**
 * 对象模型的数据访问：在当前事务中执行请求的业务编码（KGE_* 等 bex 语句）
 */
public class GeneratorDao {

	public static Object getBean(String name) {
		return SpringProcessEngineConfiguration.getApplicationContext().getBean(name);
	}

	public GenericResult doBusiness(GenericRequest request) {
		Map params = request.getRequestParams();
		// The request params supply businessCode and also serve as the statement parameters.
		return ServiceDispatcher.runBex((String) params.get("businessCode"), params, request.getCommParams());
	}
}
