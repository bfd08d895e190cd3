/*
 * Routes every message to one SLF4J logger named "frame", so all callers share its level and
 * appenders whatever their own class.
 */
package com.fennovik.frame.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志工具
 */
public class LogUtil {

	private static final Logger LOG = LoggerFactory.getLogger("frame");

	public static void debug(String message) {
		LOG.debug(message);
	}

	public static void info(String message) {
		LOG.info(message);
	}

	public static void error(String message) {
		LOG.error(message);
	}

	public static void error(Throwable e) {
		// String.valueOf turns a null exception message into the text "null".
		LOG.error(String.valueOf(e.getMessage()), e);
	}

	public static void error(String message, Throwable e) {
		LOG.error(message, e);
	}
}
