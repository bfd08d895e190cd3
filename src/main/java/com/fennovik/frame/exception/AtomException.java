/*
 * Runtime exception for atom failures that carries an integer error code along with its message.
 * FrameDao.doAtomCall returns that code to its caller.
 */
package com.fennovik.frame.exception;

import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;

/**
 * 原子异常：携带错误编码、错误信息与异常层级（3 业务操作层，4 原子业务层，5 校验）
 */
public class AtomException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public AtomException(int errorCode, String message, String level) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * Also takes the exchange assembly and delegates to the three-argument constructor.
	 */
	public AtomException(DataExchangeAssembly dataExchange, int errorCode, String message, String level) {
		this(errorCode, message, level);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
