/*
 * Flat view of a process instance the user took part in, that was reminded, or that has ended. It
 * holds the definition id, key and name, the instance id, the starter and start time, the handler
 * and time of the last finished task, a reminder flag and the process variables. Unlike
 * HistoricProcessInstanceBean it holds no engine object, only strings and a variable map. Getters
 * and setters do no conversion, so dates stay in whatever text form they were set.
 */
package com.fennovik.frame.bpm.bean;

import java.util.Map;

/**
 * 用户参与的、被催办或已结束的流程实例
 */
public class HistoricProcessInstEntityBean {

	/** 流程定义编号 */
	private String processDefinitionId;

	/** 流程标识 */
	private String processDefinitionKey;

	/** 流程名称 */
	private String processDefinitionName;

	/** 流程实例编号 */
	private String processInstanceId;

	/** 发起人 */
	private String startUser;

	/** 发起时间 */
	private String startTime;

	/** 最近完成任务的处理人 */
	private String lastTaskAssignee;

	/** 最近完成任务的时间 */
	private String lastTaskTime;

	/** 是否被催办 */
	private String remindState;

	/** 流程变量 */
	private Map<String, Object> attributeMap;

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public String getProcessDefinitionKey() {
		return processDefinitionKey;
	}

	public void setProcessDefinitionKey(String processDefinitionKey) {
		this.processDefinitionKey = processDefinitionKey;
	}

	public String getProcessDefinitionName() {
		return processDefinitionName;
	}

	public void setProcessDefinitionName(String processDefinitionName) {
		this.processDefinitionName = processDefinitionName;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	/**
	 * The starter is the user id as text, with no lookup of names.
	 */
	public String getStartUser() {
		return startUser;
	}

	public void setStartUser(String startUser) {
		this.startUser = startUser;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getLastTaskAssignee() {
		return lastTaskAssignee;
	}

	public void setLastTaskAssignee(String lastTaskAssignee) {
		this.lastTaskAssignee = lastTaskAssignee;
	}

	/**
	 * Like startTime, this is a preformatted string, so sorting by it is only correct if every
	 * value uses the same format.
	 */
	public String getLastTaskTime() {
		return lastTaskTime;
	}

	public void setLastTaskTime(String lastTaskTime) {
		this.lastTaskTime = lastTaskTime;
	}

	/**
	 * A string flag; this bean neither checks nor fixes its values.
	 */
	public String getRemindState() {
		return remindState;
	}

	public void setRemindState(String remindState) {
		this.remindState = remindState;
	}

	/**
	 * Returns the same map instance that was set, not a copy.
	 */
	public Map<String, Object> getAttributeMap() {
		return attributeMap;
	}

	public void setAttributeMap(Map<String, Object> attributeMap) {
		this.attributeMap = attributeMap;
	}
}
