/*
 * Builds one base manager and one customer manager over the same process engine when constructed.
 * Both getters then hand back those same two instances on every call, so all callers share them.
 */
package com.fennovik.frame.bpm.manager;

import org.activiti.engine.ProcessEngine;

/**
 * 流程管理器工厂：基本操作与优先级、客户操作的管理器
 */
public class ProcessManagerFactory {

	private final ProcessBaseManager processBaseManager;

	private final ProcessCustManager processCustManager;

	/**
	 * Both managers receive the same engine, so work done through either one runs against one
	 * engine.
	 */
	public ProcessManagerFactory(ProcessEngine processEngine) {
		processBaseManager = new ProcessBaseManager(processEngine);
		processCustManager = new ProcessCustManager(processEngine);
	}

	public ProcessBaseManager getProcessBaseManager() {
		return processBaseManager;
	}

	public ProcessCustManager getProcessCustManager() {
		return processCustManager;
	}
}
