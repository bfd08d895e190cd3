/*
 * Wraps one finished or delegated task from the engine's history and adds display fields: process
 * name and state, whether the task was delegated, the last other completed task, and whether it
 * ended through rollback or withdraw. The wrapped task is fixed at construction and has no setter.
 */
package com.fennovik.frame.bpm.bean;

import org.activiti.engine.history.HistoricTaskInstance;

/**
 * 已办或代理中的任务：历史任务及其流程、代理、上一步与退回状态
 */
public class HistoricTaskBean {

	/** 历史任务 */
	private HistoricTaskInstance historicTaskInstance;

	/** 流程名称 */
	private String processDefinitionName;

	/** 流程实例状态：running 运行中，suspended 挂起，ended 已结束 */
	private String processInstanceState;

	/** 是否代理给他人（"1" 是，"0" 否） */
	private String isDelegate;

	/** 上一步任务名称 */
	private String preTaskName;

	/** 上一步处理人 */
	private String preAssignee;

	/** 是否被退回或撤销（"1" 是，"0" 否） */
	private String isRollback;

	/**
	 * The historic task is required up front, because ProcessBaseManager reads every other field
	 * from it.
	 */
	public HistoricTaskBean(HistoricTaskInstance historicTaskInstance) {
		this.historicTaskInstance = historicTaskInstance;
	}

	public HistoricTaskInstance getHistoricTaskInstance() {
		return historicTaskInstance;
	}

	public String getProcessDefinitionName() {
		return processDefinitionName;
	}

	public void setProcessDefinitionName(String processDefinitionName) {
		this.processDefinitionName = processDefinitionName;
	}

	public String getProcessInstanceState() {
		return processInstanceState;
	}

	public void setProcessInstanceState(String processInstanceState) {
		this.processInstanceState = processInstanceState;
	}

	/**
	 * historicTaskBean sets "1" when the task's owner is non-null and differs from its assignee,
	 * otherwise "0".
	 */
	public String getIsDelegate() {
		return isDelegate;
	}

	public void setIsDelegate(String isDelegate) {
		this.isDelegate = isDelegate;
	}

	public String getPreTaskName() {
		return preTaskName;
	}

	public void setPreTaskName(String preTaskName) {
		this.preTaskName = preTaskName;
	}

	public String getPreAssignee() {
		return preAssignee;
	}

	public void setPreAssignee(String preAssignee) {
		this.preAssignee = preAssignee;
	}

	/**
	 * historicTaskBean sets "1" when the task's delete reason is rollback or withdraw, the reasons
	 * that JumpCommand records.
	 */
	public String getIsRollback() {
		return isRollback;
	}

	public void setIsRollback(String isRollback) {
		this.isRollback = isRollback;
	}
}
