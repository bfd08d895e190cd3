/*
 * Result of an atom, a GenericResult filled in through one of several constructors.
 */
package com.fennovik.frame.business.atom;

import com.fennovik.frame.service.model.GenericResult;

import java.util.List;

/**
 * 原子返回结果
 */
public class AtomResult extends GenericResult {

	public AtomResult() {
	}

	/**
	 * The numeric code is stored as its decimal text in flag, so -100001 becomes "-100001".
	 */
	public AtomResult(int errorCode, String prompt) {
		setFlag(String.valueOf(errorCode));
		setPrompt(prompt);
	}

	public AtomResult(String flag, String prompt, List dataList) {
		setFlag(flag);
		setPrompt(prompt);
		setDataList(dataList);
	}

	/**
	 * Copies flag, prompt, data list and rows from an existing result.
	 */
	public AtomResult(GenericResult result) {
		setFlag(result.getFlag());
		setPrompt(result.getPrompt());
		setDataList(result.getDataList());
		setRows(result.getRows());
	}
}
