/*
 * Carries customer business data in one of two shapes: task ids submitted for one priority, or the
 * review settings of a process step. Every field is a string, including priority, which
 * ActivityBean stores as an int.
 */
package com.fennovik.frame.bpm.bean;

/**
 * 客户业务：按优先级提交的任务，或流程步骤的复核配置
 */
public class CustBusinessBean {

	/** 提交的任务编号（逗号分隔） */
	private String taskIds;

	/** 业务主题 */
	private String bizTheme;

	/** 复核对象 */
	private String checkObj;

	/** 复核类型 */
	private String checkType;

	/** 复核方式 */
	private String checkWay;

	/** 表单 */
	private String formKey;

	/** 优先级（步骤） */
	private String priority;

	/** 是否异机复核 */
	private String diffCheck;

	/**
	 * The comma-separated ids are kept as one string; nothing here splits or checks them.
	 */
	public String getTaskIds() {
		return taskIds;
	}

	public void setTaskIds(String taskIds) {
		this.taskIds = taskIds;
	}

	public String getBizTheme() {
		return bizTheme;
	}

	public void setBizTheme(String bizTheme) {
		this.bizTheme = bizTheme;
	}

	public String getCheckObj() {
		return checkObj;
	}

	public void setCheckObj(String checkObj) {
		this.checkObj = checkObj;
	}

	public String getCheckType() {
		return checkType;
	}

	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}

	public String getCheckWay() {
		return checkWay;
	}

	public void setCheckWay(String checkWay) {
		this.checkWay = checkWay;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	/**
	 * Priority is text here, so comparing it with an int priority needs an explicit parse.
	 */
	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getDiffCheck() {
		return diffCheck;
	}

	public void setDiffCheck(String diffCheck) {
		this.diffCheck = diffCheck;
	}
}
