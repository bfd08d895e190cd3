/*
 * Row type for the process-instance lists that ProcessBaseManager.processBean builds. It combines
 * the engine's historic instance with values looked up separately: definition key and name, a
 * running, suspended or ended state, the open tasks' names, the start time and priority of the
 * first of them, the BIZ_THEME value, the last completed task, and the instance's process-level
 * variables. Getters and setters only; all values are filled from outside.
 */
package com.fennovik.frame.bpm.bean;

import java.util.List;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricVariableInstance;

/**
 * 流程实例（含已结束的）：流程、当前任务、上一步与流程变量
 */
public class HistoricProcessInstanceBean {

	/** 历史流程实例 */
	private HistoricProcessInstance historicProcessInstance;

	/** 流程标识 */
	private String processDefinitionKey;

	/** 流程名称 */
	private String processDefinitionName;

	/** 流程实例状态：running 运行中，suspended 挂起，ended 已结束 */
	private String processInstanceState;

	/** 当前任务名称（多个以逗号分隔） */
	private String currentTaskName;

	/** 当前任务开始时间 */
	private String currentTaskStartTime;

	/** 当前任务优先级 */
	private String currentTaskPriority;

	/** 业务主题 BIZ_THEME */
	private String businesses;

	/** 上一步任务名称 */
	private String preTaskName;

	/** 上一步处理人 */
	private String preAssignee;

	/** 流程变量 */
	private List<HistoricVariableInstance> processVariables;

	public HistoricProcessInstance getHistoricProcessInstance() {
		return historicProcessInstance;
	}

	public void setHistoricProcessInstance(HistoricProcessInstance historicProcessInstance) {
		this.historicProcessInstance = historicProcessInstance;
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

	/**
	 * Holds exactly one of running, suspended or ended, as set by ProcessBaseManager.processState.
	 */
	public String getProcessInstanceState() {
		return processInstanceState;
	}

	public void setProcessInstanceState(String processInstanceState) {
		this.processInstanceState = processInstanceState;
	}

	/**
	 * processBean joins the names of all open tasks with commas, so a parallel step gives
	 * something like "Review,Approve"; the value is null when no task is open.
	 */
	public String getCurrentTaskName() {
		return currentTaskName;
	}

	public void setCurrentTaskName(String currentTaskName) {
		this.currentTaskName = currentTaskName;
	}

	/**
	 * Taken from the first task in ascending priority order, not from the task created earliest.
	 */
	public String getCurrentTaskStartTime() {
		return currentTaskStartTime;
	}

	public void setCurrentTaskStartTime(String currentTaskStartTime) {
		this.currentTaskStartTime = currentTaskStartTime;
	}

	/**
	 * Priority as text; a task left at the engine's default shows "50".
	 */
	public String getCurrentTaskPriority() {
		return currentTaskPriority;
	}

	public void setCurrentTaskPriority(String currentTaskPriority) {
		this.currentTaskPriority = currentTaskPriority;
	}

	/**
	 * processBean stores the BIZ_THEME variable here through String.valueOf; if more than one such
	 * variable is listed, the last one seen wins.
	 */
	public String getBusinesses() {
		return businesses;
	}

	public void setBusinesses(String businesses) {
		this.businesses = businesses;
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
	 * Only historic variables without a task id, that is process-level values; task-local
	 * variables are left out.
	 */
	public List<HistoricVariableInstance> getProcessVariables() {
		return processVariables;
	}

	public void setProcessVariables(List<HistoricVariableInstance> processVariables) {
		this.processVariables = processVariables;
	}
}
