package com.fennovik.frame.bpm.bean;

import java.util.Date;
import java.util.Map;

import org.activiti.engine.history.HistoricTaskInstance;

/**
 * 已办或代理中的任务：历史任务及其流程、代理、上一步与退回状态；本身也是该历史任务
 */
public class HistoricTaskBean implements HistoricTaskInstance {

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

	public String getIsRollback() {
		return isRollback;
	}

	public void setIsRollback(String isRollback) {
		this.isRollback = isRollback;
	}

	@Override
	public String getDeleteReason() {
		return historicTaskInstance.getDeleteReason();
	}

	@Override
	public Date getStartTime() {
		return historicTaskInstance.getStartTime();
	}

	@Override
	public Date getEndTime() {
		return historicTaskInstance.getEndTime();
	}

	@Override
	public Long getDurationInMillis() {
		return historicTaskInstance.getDurationInMillis();
	}

	@Override
	public Long getWorkTimeInMillis() {
		return historicTaskInstance.getWorkTimeInMillis();
	}

	@Override
	public Date getClaimTime() {
		return historicTaskInstance.getClaimTime();
	}

	@Override
	public String getId() {
		return historicTaskInstance.getId();
	}

	@Override
	public String getName() {
		return historicTaskInstance.getName();
	}

	@Override
	public String getDescription() {
		return historicTaskInstance.getDescription();
	}

	@Override
	public int getPriority() {
		return historicTaskInstance.getPriority();
	}

	@Override
	public String getOwner() {
		return historicTaskInstance.getOwner();
	}

	@Override
	public String getAssignee() {
		return historicTaskInstance.getAssignee();
	}

	@Override
	public String getProcessInstanceId() {
		return historicTaskInstance.getProcessInstanceId();
	}

	@Override
	public String getExecutionId() {
		return historicTaskInstance.getExecutionId();
	}

	@Override
	public String getProcessDefinitionId() {
		return historicTaskInstance.getProcessDefinitionId();
	}

	@Override
	public Date getCreateTime() {
		return historicTaskInstance.getCreateTime();
	}

	@Override
	public String getTaskDefinitionKey() {
		return historicTaskInstance.getTaskDefinitionKey();
	}

	@Override
	public Date getDueDate() {
		return historicTaskInstance.getDueDate();
	}

	@Override
	public String getCategory() {
		return historicTaskInstance.getCategory();
	}

	@Override
	public String getParentTaskId() {
		return historicTaskInstance.getParentTaskId();
	}

	@Override
	public String getTenantId() {
		return historicTaskInstance.getTenantId();
	}

	@Override
	public String getFormKey() {
		return historicTaskInstance.getFormKey();
	}

	@Override
	public Map<String, Object> getTaskLocalVariables() {
		return historicTaskInstance.getTaskLocalVariables();
	}

	@Override
	public Map<String, Object> getProcessVariables() {
		return historicTaskInstance.getProcessVariables();
	}

	@Override
	public Date getTime() {
		return historicTaskInstance.getTime();
	}

	@Override
	public void setLocalizedName(String value) {
		historicTaskInstance.setLocalizedName(value);
	}

	@Override
	public void setLocalizedDescription(String value) {
		historicTaskInstance.setLocalizedDescription(value);
	}
}
