/*
 * Holds one user-task node of a process: its fixed settings (id, name, numeric priority, form)
 * and, for a given instance, whether it is current, who handled it last, when, and with which
 * task-local variables. It has plain getters and setters only, and nothing is computed.
 */
package com.fennovik.frame.bpm.bean;

import java.util.Map;

/**
 * 流程中的人工任务节点：优先级、表单，及在流程实例中是否当前、处理人、结束时间与任务变量
 */
public class ActivityBean {

	/** 节点编号 */
	private String activityId;

	/** 节点名称 */
	private String activityName;

	/** 优先级 */
	private int priority;

	/** 表单 */
	private String formKey;

	/** 是否当前节点 */
	private boolean current;

	/** 最近处理人 */
	private String assignee;

	/** 最近结束时间 */
	private String endTime;

	/** 最近任务的本地变量 */
	private Map<String, Object> variable;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	/**
	 * Priority is an int here, while CustBusinessBean and HistoricProcessInstanceBean keep
	 * priority as a string.
	 */
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * Returns the map instance that was set, so changes made through it also show in the bean.
	 */
	public Map<String, Object> getVariable() {
		return variable;
	}

	public void setVariable(Map<String, Object> variable) {
		this.variable = variable;
	}
}
