/*
 * Holds one result as a flag, a prompt, a row list and a count; a fresh result counts as
 * successful, since isSuccess compares the flag with its default "0".
 */
package com.fennovik.frame.service.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通用返回对象：标志（"0" 为成功）、提示信息、数据列表、记录总数
 */
public class GenericResult {

	private String flag = "0";

	private String prompt = "";

	private List dataList = new ArrayList();

	private int rows;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	@SuppressWarnings("unchecked")
	public <T extends Map> List<T> getDataList() {
		return dataList;
	}

	public void setDataList(List dataList) {
		// Null becomes an empty list, so the getter never yields null.
		this.dataList = dataList == null ? new ArrayList() : dataList;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public boolean isSuccess() {
		return "0".equals(flag);
	}
}
