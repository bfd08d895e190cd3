/*
 * Immutable holder of one atom's class name, method name and ordered attribute list. getAttr1 and
 * getAttr2 read positions 0 and 1 and return null when the list is shorter.
 */
package com.fennovik.frame.business.config;

import java.util.List;

/**
 * business.xml 中的一个原子配置：名称、类、方法及属性 attr1..attrN
 */
public class BusinessConfig {

	private final String className;

	private final String method;

	/**
	 * Position 0 is attr1. The caller's list is stored as is, so later changes to it show through
	 * the getters.
	 */
	private final List<String> attrs;

	public BusinessConfig(String className, String method, List<String> attrs) {
		this.className = className;
		this.method = method;
		this.attrs = attrs;
	}

	public String getClassName() {
		return className;
	}

	public String getMethod() {
		return method;
	}

	public List<String> getAttrs() {
		return attrs;
	}

	public String getAttr1() {
		return attrs.size() > 0 ? attrs.get(0) : null;
	}

	public String getAttr2() {
		return attrs.size() > 1 ? attrs.get(1) : null;
	}
}
