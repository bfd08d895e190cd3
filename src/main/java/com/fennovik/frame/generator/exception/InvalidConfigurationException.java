/*
 * Checked exception thrown when a generator configuration lacks a required target setting.
 */
package com.fennovik.frame.generator.exception;

/**
 * 生成配置不完整
 */
public class InvalidConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidConfigurationException(String message) {
		super(message);
	}
}
