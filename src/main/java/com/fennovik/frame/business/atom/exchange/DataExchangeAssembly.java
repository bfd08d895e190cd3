/*
 * Holds two separate key-value maps for one request: business data and service data. A key in one
 * map never clashes with the same key in the other. A missing key reads as null, and a second set
 * under a key replaces the first.
 */
package com.fennovik.frame.business.atom.exchange;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据交换组件：业务数据（params、commParams、attr、businessConfig）与本次请求内原子间共享的服务数据
 */
public class DataExchangeAssembly {

	private final Map<String, Object> businessData = new HashMap<String, Object>();

	private final Map<String, Object> serviceData = new HashMap<String, Object>();

	public Object getBusinessData(String key) {
		return businessData.get(key);
	}

	public void setBusinessData(String key, Object value) {
		businessData.put(key, value);
	}

	public Object getServiceData(String key) {
		return serviceData.get(key);
	}

	public void setServiceData(String key, Object value) {
		serviceData.put(key, value);
	}
}
