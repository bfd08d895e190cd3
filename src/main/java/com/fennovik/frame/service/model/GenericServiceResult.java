/*
 * Aggregates a service call: an error code defaulting to "0", a message, one GenericResult per
 * business step, plus a workflow result list and its row count. Unlike businessResults, bpmResults
 * starts null, and the setters store the given lists without copying or null checks.
 */
package com.fennovik.frame.service.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务返回对象：错误编码（"0" 为成功）、错误信息、每个原子的结果、工作流结果
 */
public class GenericServiceResult {

	private String errorCode = "0";

	private String errorMsg = "";

	private List<GenericResult> businessResults = new ArrayList<GenericResult>();

	private List<GenericResult> bpmResults;

	/**
	 * Set on its own; nothing here keeps it equal to the size of bpmResults.
	 */
	private int bpmRows;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public List<GenericResult> getBusinessResults() {
		return businessResults;
	}

	public void setBusinessResults(List businessResults) {
		this.businessResults = businessResults;
	}

	public List<GenericResult> getBpmResults() {
		return bpmResults;
	}

	public void setBpmResults(List bpmResults) {
		this.bpmResults = bpmResults;
	}

	public int getBpmRows() {
		return bpmRows;
	}

	public void setBpmRows(int bpmRows) {
		this.bpmRows = bpmRows;
	}
}
