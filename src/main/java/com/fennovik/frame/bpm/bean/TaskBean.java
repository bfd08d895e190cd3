/*
 * Row type for open-task lists and task status. It wraps the engine Task and adds process start
 * data, the last completed task, the multi-instance type, and string flags for delegation,
 * claiming, rollback, added signers, sub-task and reminders, each "1" or "0".
 * ProcessBaseManager.taskBean fills it from several engine queries at build time, so it is a
 * snapshot that does not follow later task changes.
 */
package com.fennovik.frame.bpm.bean;

import java.util.Map;
import org.activiti.engine.task.Task;

/**
 * 待办任务：任务及其流程、上一步、代理、退回、加签、催办等状态（"1" 是，"0" 否）
 */
public class TaskBean {

	/** 任务 */
	private Task task;

	/** 多实例类型：sequential 串行，parallel 并行，空为单实例 */
	private String multiTaskType;

	/** 流程发起时间 */
	private String startTime;

	/** 流程发起人 */
	private String startUserId;

	/** 流程名称 */
	private String processDefinitionName;

	/** 上一步任务名称 */
	private String preTaskName;

	/** 上一步处理人 */
	private String preAssignee;

	/** 是否代理中 */
	private String isDelegate;

	/** 任务状态 */
	private String taskState;

	/** 是否未认领 */
	private String isUnclaim;

	/** 是否由退回或撤销产生 */
	private String isRollback;

	/** 是否有加签 */
	private String addTaskState;

	/** 是否加签的子任务 */
	private String subTaskState;

	/** 是否被催办 */
	private String remindState;

	/** 任务的本地变量 */
	private Map<String, Object> attributeMap;

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	/**
	 * taskBean stores the node's multiInstance property as text here; it stays null for a
	 * single-instance node or a task with no definition key.
	 */
	public String getMultiTaskType() {
		return multiTaskType;
	}

	public void setMultiTaskType(String multiTaskType) {
		this.multiTaskType = multiTaskType;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * Starter's user id as recorded by the engine; it is only set when the task belongs to a
	 * process instance.
	 */
	public String getStartUserId() {
		return startUserId;
	}

	public void setStartUserId(String startUserId) {
		this.startUserId = startUserId;
	}

	public String getProcessDefinitionName() {
		return processDefinitionName;
	}

	public void setProcessDefinitionName(String processDefinitionName) {
		this.processDefinitionName = processDefinitionName;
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

	public String getIsDelegate() {
		return isDelegate;
	}

	public void setIsDelegate(String isDelegate) {
		this.isDelegate = isDelegate;
	}

	/**
	 * taskBean always sets "0", the uncomplete code from BpmConstants, because it only handles
	 * open tasks.
	 */
	public String getTaskState() {
		return taskState;
	}

	public void setTaskState(String taskState) {
		this.taskState = taskState;
	}

	/**
	 * "1" when the task has no assignee yet, so it must be claimed or is still open to candidates.
	 */
	public String getIsUnclaim() {
		return isUnclaim;
	}

	public void setIsUnclaim(String isUnclaim) {
		this.isUnclaim = isUnclaim;
	}

	/**
	 * "1" only when the task-local variable isRollback equals the string "1", which
	 * ProcessBaseManager.jump sets on the task it creates.
	 */
	public String getIsRollback() {
		return isRollback;
	}

	public void setIsRollback(String isRollback) {
		this.isRollback = isRollback;
	}

	/**
	 * "1" when the task has at least one sub-task, which an added signer creates;
	 * ProcessBaseManager refuses a withdraw while this holds.
	 */
	public String getAddTaskState() {
		return addTaskState;
	}

	public void setAddTaskState(String addTaskState) {
		this.addTaskState = addTaskState;
	}

	/**
	 * "1" when the task itself has a parent, that is, when it is a signer task created by
	 * BPM_ADD_TASKINSTANCE.
	 */
	public String getSubTaskState() {
		return subTaskState;
	}

	public void setSubTaskState(String subTaskState) {
		this.subTaskState = subTaskState;
	}

	/**
	 * "1" when the process variable REMIND_COUNT is a Number above 0; a string value such as "3"
	 * gives "0".
	 */
	public String getRemindState() {
		return remindState;
	}

	public void setRemindState(String remindState) {
		this.remindState = remindState;
	}

	/**
	 * Holds only the task-local variables, not the process variables loaded with the task.
	 */
	public Map<String, Object> getAttributeMap() {
		return attributeMap;
	}

	public void setAttributeMap(Map<String, Object> attributeMap) {
		this.attributeMap = attributeMap;
	}
}
