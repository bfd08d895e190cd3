/*
 * Base for atoms, with a helper that wraps one key and one value as the single-row data list atoms
 * return.
 */
package com.fennovik.frame.business.atom.basic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 原子基类
 */
public abstract class AtomAbstract {

	/** 生成只有一行一列（key=value）的返回数据 */
	public static List buildIdRetData(String key, String value) {
		// For example, buildIdRetData("ID", "12") returns a list holding the single map {ID=12}.
		Map<String, String> row = new HashMap<String, String>();
		row.put(key, value);
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		dataList.add(row);
		return dataList;
	}
}
