/*
 * Carries one call's input as two raw maps, request parameters and common parameters; both start
 * empty, and the setters swap in the given map rather than copying entries.
 */
package com.fennovik.frame.service.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用请求对象：请求参数（含 businessCode）与公共参数（含 USER_CODE）
 */
public class GenericRequest {

	private Map requestParams = new HashMap();

	private Map commParams = new HashMap();

	public Map getRequestParams() {
		return requestParams;
	}

	public void setRequestParams(Map requestParams) {
		this.requestParams = requestParams;
	}

	public Map getCommParams() {
		return commParams;
	}

	public void setCommParams(Map commParams) {
		this.commParams = commParams;
	}
}
