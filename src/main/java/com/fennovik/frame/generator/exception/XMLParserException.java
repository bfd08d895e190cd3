/*
 * Checked exception for a failure to parse the generator configuration XML, keeping the cause.
 */
package com.fennovik.frame.generator.exception;

/**
 * 生成配置文件解析失败
 */
public class XMLParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public XMLParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
