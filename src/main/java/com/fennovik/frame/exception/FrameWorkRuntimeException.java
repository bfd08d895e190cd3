/*
 * Unchecked framework exception whose message holds an error code and a text, separated by a
 * comma.
 */
package com.fennovik.frame.exception;

/**
 * 框架运行时异常，信息格式为 "错误编码, 错误文本"
 */
public class FrameWorkRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FrameWorkRuntimeException(String message) {
		super(message);
	}
}
