/*
 * Holds one page of rows together with the total row count of the whole query, so callers can show
 * one page and work out how many pages exist.
 */
package com.fennovik.frame.bpm.engine.impl;

import java.util.List;

/**
 * 分页结果：本页数据与记录总数
 */
public class Page {

	private final List dataList;

	private final long totalCount;

	/**
	 * totalCount counts every matching row, not only dataList; for example, 45 matches with limit
	 * 20 give at most 20 rows and a total of 45.
	 */
	public Page(List dataList, long totalCount) {
		this.dataList = dataList;
		this.totalCount = totalCount;
	}

	public List getDataList() {
		return dataList;
	}

	public long getTotalCount() {
		return totalCount;
	}
}
