/*
 * Turns a workflow request map into an AtomResult. dispatchBpmRequest reads the BPM_OP code and
 * picks one private handler, which forwards the unchanged request and common parameters to either
 * the base or the customised process manager from a Spring-held ProcessManagerFactory. The
 * manager's return value differs by operation (a Page, a List, a Map, a String, a number or a
 * flag); the handler casts it, and buildBpmResults flattens it into a list of plain maps keyed by
 * field name. The handler then wraps that list with buildSuccessGenericServiceResult, or, on a
 * rejected value or a caught exception, builds a failure with flag and error code 9999. The
 * factory field is the only state kept between calls; each request creates its own
 * GenericServiceResult and passes it through one handler.
 */
package com.fennovik.business.atom.bpm.biz;

import com.fennovik.frame.bpm.bean.ActivityBean;
import com.fennovik.frame.bpm.bean.CustBusinessBean;
import com.fennovik.frame.bpm.bean.HistoricProcessInstEntityBean;
import com.fennovik.frame.bpm.bean.HistoricProcessInstanceBean;
import com.fennovik.frame.bpm.bean.HistoricTaskBean;
import com.fennovik.frame.bpm.bean.TaskBean;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricVariableInstance;
import com.fennovik.frame.bpm.engine.impl.Page;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.PvmActivity;
import org.activiti.engine.repository.Model;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.task.Task;
import com.fennovik.frame.bpm.manager.BpmConstants;
import com.fennovik.frame.bpm.manager.ProcessManagerFactory;
import com.fennovik.frame.bpm.spring.SpringProcessEngineConfiguration;
import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.service.model.GenericResult;
import com.fennovik.frame.service.model.GenericServiceResult;
import com.fennovik.frame.util.DateUtil;
import com.fennovik.frame.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Holds no state apart from the manager factory. Every handler has the same signature of result,
 * requestParams and commParams, and returns either the result object it was given or one supplied
 * by the manager.
 */
public class ProcessBiz {

	/**
	 * Compares BPM_OP with the BpmConstants codes from top to bottom, and the first equal code
	 * wins. It then unwraps the first GenericResult of the handler's bpmResults into an
	 * AtomResult. Each handler catches Exception around its manager call and reports failure
	 * inside the result, so callers read errors from flag 9999 and the prompt rather than from a
	 * thrown exception.
	 */
	public AtomResult dispatchBpmRequest(Map requestParams, Map commParams) {
		// This object goes to the chosen handler, which fills it in. gsr then takes whatever the
		// handler returns, which can be a different object when the manager supplies its own
		// result, so only gsr is read afterwards.
		GenericServiceResult genericServiceResult = new GenericServiceResult();
		GenericServiceResult gsr = new GenericServiceResult();
		// BPM_OP must be present and a String, because every branch calls equals on it; a missing
		// code throws before any handler is chosen.
		String bpm_op = (String) requestParams.get("BPM_OP");
		// Each branch passes the same two maps on unchanged, so the manager sees exactly what the
		// caller sent plus anything a handler adds to requestParams.
		if (bpm_op.equals(BpmConstants.BPM_DEPLOY)) { // 发布流程
			gsr = this.deployProcess(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_LIST_PROCESSDEFINITIONS)) { // 查看流程列表
			gsr = this.listProcessDefinitions(genericServiceResult,
					requestParams, commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_START)) { // 发起流程
			gsr = this.startProcess(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_START_BYFORM)) { // 根据表单发起流程
			gsr = this.startProcessByForm(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_CLAIM_TASK)) { // 认领任务
			gsr = this.claimTask(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_UNCLAIM_TASK)) { // 解锁任务
			gsr = this.unclaimTask(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_COMPLETE_TASK)) { // 处理任务
			gsr = this.completeTask(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_REMIND_TASK)) { // 催办任务
			gsr = this.remindByProcessInstanceId(genericServiceResult,
					requestParams, commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_GET_FORMKEY)) { // 获取人工任务的表单形式
			gsr = this.getFormKey(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_GET_TASK_STATUS)) { // 获取任务状态
			gsr = this.getTaskStatus(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_LIST_ALL_PROCESSINSTANCES)) { // 查询所有的流程实例
			gsr = this.listAllProcessInstances(genericServiceResult,
					requestParams, commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_LIST_STARTED_PROCESSINSTANCES)) { // 查询用户发起的流程实例
			gsr = this.listStartedProcessInstances(genericServiceResult,
					requestParams, commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_GET_CUSTREADYTASKS_BYPRIORITY)) {
			gsr = this.getCustReadyTasksByPriority(genericServiceResult,
					requestParams, commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_LIST_INVOLVED_PROCESSINSTANCES)) { // 参与的流程实例
			gsr = this.listInvolvedProcessInstances(genericServiceResult,
					requestParams, commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_LIST_READYTASKS)) { // 待办列表
			gsr = this.listReadyTasks(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_LIST_DONETASKS)) { // 已办列表
			gsr = this.listDoneTasks(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_LIST_UNCLAIMEDTASKS)) { // 查询未认领的任务列表
			gsr = this.listUnclaimedTasks(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_LIST_DELEGATED_TASKS)) { // 查询代理中的任务列表
			gsr = this.listDelegatedTasks(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_DELEGATE_TASK)) { // 代理任务
			gsr = this.delegateTask(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_RESOLVE_TASK)) { // 处理代理任务
			gsr = this.resolveTask(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_ROLLBACM_TASK)) { // 任务退回
			gsr = this.rollbackTask(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_WITHDRAW_TASK)) { // 任务撤销
			gsr = this.withdrawTask(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_SUSPEND_TASK)) { // 任务作废
			gsr = this.suspendTaskById(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_DELETE_DEPLOYMENT)) { // 删除流程发布
			gsr = this.deleteDeployment(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_DELETE_ALL_DEPLOYMENT)) {
			gsr = this.deleteAllDeployment(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_SUSPEND_PROCESS)) { // 挂起流程
			gsr = this.suspendProcess(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_DELETE_PROCESS)) { // 删除流程定义
			gsr = this.deleteProcess(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_DELETE_PROCESSINSTANCE)) { // 删除流程实例
			gsr = this.deleteProcessInstance(genericServiceResult,
					requestParams, commParams);
		} else if (bpm_op
				.equals(BpmConstants.BPM_DELETE_PROCESSINSTANCE_WITHOUT_CASCADE)) { // 结束流程实例
			gsr = this.deleteProcessInstanceWithoutCascade(genericServiceResult,
					requestParams, commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_GET_TASK_VARIABLES)) { // 获取任务变量
			gsr = this.getTaskVariables(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_FIND_USERTASKS)) { // 获取用户任务
			gsr = this.findUserTasks(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_LIST_MODEL)) { // 查询模型列表
			gsr = this
					.listModel(genericServiceResult, requestParams, commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_NEW_MODEL)) { // 创建模型
			gsr = this.newModel(genericServiceResult, requestParams, commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_DEPLOY_MODEL)) { // 部署模型
			gsr = this.deployModel(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_REMOVE_MODEL)) { // 删除模型
			gsr = this.removeModel(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_IMPORT_MODEL)) { // 导入模型
			gsr = this.importModel(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_ADD_TASKINSTANCE)) { // 加签
			gsr = this.addTaskInstance(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_SUB_TASKINSTANCE)) { // 减签
			gsr = this.subTaskInstance(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_GET_USERTASKS_SORTEDBYPRIORTY)) { // 获取流程中的人工任务
			gsr = this.getUserTasksSortedByPriority(genericServiceResult,
					requestParams, commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_GET_CUSTREADYTASKS_BYPRIORITY)) { // 获取用户的待办列表按照优先级排列
			gsr = this.getCustReadyTasksByPriority(genericServiceResult,
					requestParams, commParams);
		} else if (bpm_op
				.equals(BpmConstants.BPM_GET_CUSTREADYTASK_COUNT_BYPRIORITY)) { // 获取用户的待办列表记录数
			gsr = this.getCustReadyTaskCountByPriority(genericServiceResult,
					requestParams, commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_GET_CUST_DOING_BUSINESS)) { // 获取用户当前的待办业务主题
			gsr = this.getCustDoingBusiness(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_GET_CUST_DONE_BUSINESS)) { // 获取用户已经办理的业务主题
			gsr = this.getCustDoneBusiness(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_GET_READYTASKS_BYPRIORITY)) { // 获取用户当前的待办任务
			gsr = this.getReadyTasksByPriority(genericServiceResult,
					requestParams, commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_COMPLETE_TASKS_BYPRIORITY)) { // 批量处理按照优先级排列
			gsr = this.completeTasksByPriority(genericServiceResult,
					requestParams, commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_UPDATE_PROCESS_EXTENSION_DATA)) { // 更新流程实例变量
			gsr = this.updateProcessExtensionData(genericServiceResult,
					requestParams, commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_GET_FORMKEY_BYPRIORITY)) { // 获取人工任务的表单形式
			gsr = this.getFormKeyByPriority(genericServiceResult,
					requestParams, commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_GET_CURRENT_PRIORITY)) { // 获取流程当前处理任务的优先级
			gsr = this.getCurrentPriority(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_GET_TASK_VARIABLES_BYPRIORITY)) { // 获取任务变量
			gsr = this.getTaskVariablesByPriority(genericServiceResult,
					requestParams, commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_HAS_TASK_PERMISSION_BYPRIORITY)) { // 判断当前用户是否有执行当前任务的权限
			gsr = this.hasTaskPermissionByPriority(genericServiceResult,
					requestParams, commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_GET_CUSTDONEORREMINDTASK)) { // 获取当前催办或者已办任务
			gsr = this.getCustDoneOrRemindTask(genericServiceResult,
					requestParams, commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_GET_PROCESS_VARIABELS)) { // 获取流程变量
			gsr = this.getProcessVariables(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_GET_CUSTCHECKCONFIG)) { // 获取流程任务同机复核配置
			gsr = this.getCustCheckConfig(genericServiceResult, requestParams,
					commParams);
		} else if (bpm_op.equals(BpmConstants.BPM_GET_CUST_DONETASK_RECORDS)) { // 获取用户的已办任务流水
			gsr = this.getCustDoneTaskRecords(genericServiceResult,
					requestParams, commParams);
		} else {
			// An unknown code still yields a normal AtomResult, with flag 9999 and a prompt that
			// quotes the code inside the brackets, e.g. an op of X reports 【X】 as missing.
			String errorMessage = "工作流操作码【" + bpm_op + "】不存在！";
			gsr = this.buildErrorGenericServiceResult(genericServiceResult,
					errorMessage);
		}
		// Each builder installs a fresh one-element bpmResults list, so get(0) is that single
		// GenericResult. A handler that returns without calling a builder leaves whatever list the
		// result held before.
		return new AtomResult(gsr.getBpmResults().get(0));
	}

	/**
	 * 获取流程任务同机复核配置
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult getCustCheckConfig(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			// The whole request goes to the customised manager unchanged. The cast checks only
			// that the value is a List; element types are checked when buildBpmResults reads each
			// bean, and either failure ends in the catch below.
			List<CustBusinessBean> custBusinessList = (List<CustBusinessBean>) processManagerFactory
					.getProcessCustManager().dispatchBpmRequest(requestParams,
							commParams);
			// Each bean becomes a map of taskIds, bizTheme, the three check settings, formKey,
			// priority and diffCheck. A null list gives an empty data list and still reports
			// success.
			List bpmDataList = buildBpmResults(custBusinessList,
					"CustBusinessBean");
			prompt = "获取流程任务同机复核配置成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmDataList, prompt, null);
		} catch (Exception e) {
			prompt = "获取流程任务同机复核配置失败！错误原因为【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 查询用户的已办任务流水
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult getCustDoneTaskRecords(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			// These records come back as a bare list rather than a Page, so no row total is
			// attached and bpmRows keeps its earlier value.
			List<HistoricTaskInstance> taskList = (List<HistoricTaskInstance>) processManagerFactory
					.getProcessCustManager().dispatchBpmRequest(requestParams,
							commParams);
			// Uses the HistoricTaskBean conversion, which unwraps each element's
			// HistoricTaskInstance and derives taskState from its end time and delete reason.
			List bpmDataList = buildBpmResults(taskList, "HistoricTaskBean");
			prompt = "查询已办任务流水成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmDataList, prompt, null);
			LogUtil.debug("已办任务流水条数为【" + bpmDataList.size() + "】");
		} catch (Exception e) {
			prompt = "查询已办任务流水失败！错误原因为【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 加签
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult addTaskInstance(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			// The manager's return value is ignored. Success means only that the call did not
			// throw, and it carries an empty data list.
			processManagerFactory.getProcessBaseManager().dispatchBpmRequest(
					requestParams, commParams);
			prompt = "加签成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, new ArrayList(), prompt, null);
		} catch (Exception e) {
			prompt = "加签失败！错误原因为【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 减签
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult subTaskInstance(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			// Same contract as adding a signer: the return value is discarded, and success carries
			// an empty data list.
			processManagerFactory.getProcessBaseManager().dispatchBpmRequest(
					requestParams, commParams);
			prompt = "减签成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, new ArrayList(), prompt, null);
		} catch (Exception e) {
			prompt = "减签失败！错误原因为【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 获取任务变量
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult getTaskVariables(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		LogUtil.info("开始获取任务变量...");
		String prompt = "";
		try {
			String taskId = (String) requestParams.get("taskId");
			// Rejects a null or blank taskId before the engine is touched. For example, "  " trims
			// to length 0 and yields the error prompt without any manager call.
			if (null != taskId && taskId.trim().length() > 0) {
				// The variables come back as one Map, which becomes the only element of the data
				// list as the same object, not a copy.
				Map dataMap = (Map) processManagerFactory.getProcessBaseManager().dispatchBpmRequest(
						requestParams, commParams);
				List<Map> bpmDataList = buildBpmResults(dataMap, "Map");
				prompt = "获取任务变量成功！";
				genericServiceResult = buildSuccessGenericServiceResult(
						genericServiceResult, bpmDataList, prompt, null);
				LogUtil.info(prompt);
			} else {
				prompt = "获取任务变量失败！任务编号不能为空";
				genericServiceResult = buildErrorGenericServiceResult(
						genericServiceResult, prompt);
			}
		} catch (Exception e) {
			prompt = "获取任务变量失败！错误原因为【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 部署流程
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult deployProcess(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		LogUtil.info("开始发布流程...");
		String prompt = "";
		try {
			// Deployment returns the new id as an Object. toString is used both for the blank
			// check and for the reported value, so any id type is accepted.
			Object deploymentIdObj = processManagerFactory
					.getProcessBaseManager().dispatchBpmRequest(requestParams,
							commParams);
			// A null or whitespace-only id counts as a failed deployment, even though nothing was
			// thrown.
			if (null != deploymentIdObj
					&& deploymentIdObj.toString().trim().length() > 0) {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("deploymentId", deploymentIdObj.toString());
				List<Map> bpmDataList = buildBpmResults(dataMap, "Map");
				prompt = "流程发布成功！流程部署Id【" + deploymentIdObj.toString() + "】";
				genericServiceResult = buildSuccessGenericServiceResult(
						genericServiceResult, bpmDataList, prompt, null);
				LogUtil.info(prompt);
			} else {
				prompt = "部署流程失败！";
				genericServiceResult = buildErrorGenericServiceResult(
						genericServiceResult, prompt);
			}
		} catch (Exception e) {
			prompt = "流程发布失败！错误原因为【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 获取流程定义列表
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult listProcessDefinitions(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		LogUtil.info("获得流程列表...");
		String prompt = "";
		try {
			// A paged query: the Page carries the current slice through getDataList and the
			// overall size through getTotalCount, and the success builder copies the latter into
			// the row counts.
			Page page = (Page) processManagerFactory.getProcessBaseManager()
					.dispatchBpmRequest(requestParams, commParams);
			List<ProcessDefinition> processList = (List<ProcessDefinition>) page
					.getDataList();
			// When the page has no list, neither builder runs and the result goes back as it was
			// handed in.
			if (null != processList) {
				List<Map> bpmDataList = buildBpmResults(processList,
						"ProcessDefinition");
				prompt = "获得流程列表成功！流程列表条数为【" + bpmDataList.size() + "】";
				genericServiceResult = buildSuccessGenericServiceResult(
						genericServiceResult, bpmDataList, prompt, page);
				LogUtil.info(prompt);
			}
		} catch (Exception e) {
			prompt = "获得流程列表失败！错误原因为【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			LogUtil.error(prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 启动流程
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult startProcess(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		LogUtil.info("发起工作流...");
		String prompt = "";
		try {
			// The cast is to HashMap rather than Map, so the manager must return a HashMap or a
			// subclass of it. Any other Map implementation raises ClassCastException and becomes
			// the failure result.
			Map dataMap = (HashMap) processManagerFactory
					.getProcessBaseManager().dispatchBpmRequest(requestParams,
							commParams);
			// The started-instance data passes through as one map. A null map gives an empty data
			// list but still reports success.
			List bpmDataList = buildBpmResults(dataMap, "Map");
			prompt = "流程发起成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmDataList, prompt, null);
		} catch (Exception e) {
			e.printStackTrace();
			// getFormatErrorMessage lets BpmConstants format the exception instead of using
			// getMessage directly; handlers differ in which of the two they use.
			prompt = "发起工作流失败！错误原因为【" + BpmConstants.getFormatErrorMessage(e)
					+ "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			LogUtil.info(prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 启动流程根据表单
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult startProcessByForm(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			// The current result is placed in requestParams under genericServiceResult so the
			// manager can work on it. The entry stays in the caller's map after this call.
			requestParams.put("genericServiceResult", genericServiceResult);
			Map resultMap = (Map) processManagerFactory.getProcessBaseManager()
					.dispatchBpmRequest(requestParams, commParams);
			// A null map skips both builders, so the result is returned unchanged.
			if (null != resultMap) {
				String processInstanceId = (String) resultMap
						.get("processInstanceId");
				GenericServiceResult gsr = (GenericServiceResult) resultMap
						.get("genericServiceResult");
				// If the manager hands back its own result object, that object replaces the local
				// one and receives the success or error data set below.
				if (null != gsr) {
					genericServiceResult = gsr;
				}
				// Success requires a processInstanceId. A map without one is reported as a failed
				// start even though no exception occurred.
				if (null != processInstanceId) {
					Map dataMap = new HashMap();
					dataMap.put("processInstanceId", processInstanceId);
					List bpmDataList = buildBpmResults(dataMap, "Map");
					prompt = "流程发起成功！";
					genericServiceResult = buildSuccessGenericServiceResult(
							genericServiceResult, bpmDataList, prompt, null);
				} else {
					prompt = "发起工作流失败！";
					genericServiceResult = buildErrorGenericServiceResult(
							genericServiceResult, prompt);
					LogUtil.info(prompt);
				}
			}
		} catch (Exception e) {
			prompt = "发起工作流失败！错误原因为【"
					+ BpmConstants.getFormatErrorMessage(e) + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			LogUtil.info(prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 认领任务
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult claimTask(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		LogUtil.info("开始认领任务...");
		String prompt = "";
		try {
			// The id is read only for the debug log and is not checked here; the whole request is
			// forwarded as received.
			String taskId = (String) requestParams.get("taskId");
			LogUtil.debug("正在认领的任务Id为【" + taskId + "】");
			processManagerFactory.getProcessBaseManager().dispatchBpmRequest(
					requestParams, commParams);
			prompt = "认领任务成功";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, new ArrayList(), prompt, null);
			LogUtil.info(prompt);
		} catch (Exception e) {
			prompt = "认领任务失败！错误原因为【" + BpmConstants.getFormatErrorMessage(e)
					+ "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 解锁任务
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult unclaimTask(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		LogUtil.info("开始解锁任务...");
		String prompt = "";
		try {
			String taskId = (String) requestParams.get("taskId");
			LogUtil.debug("正在解锁的任务Id为【" + taskId + "】");
			processManagerFactory.getProcessBaseManager().dispatchBpmRequest(
					requestParams, commParams);
			prompt = "解锁任务成功";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, new ArrayList(), prompt, null);
			LogUtil.info(prompt);
		} catch (Exception e) {
			prompt = "解锁任务失败！错误原因为【" + BpmConstants.getFormatErrorMessage(e)
					+ "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 处理任务
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult completeTask(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			// As in startProcessByForm, the result travels to the manager inside requestParams and
			// may come back replaced.
			requestParams.put("genericServiceResult", genericServiceResult);
			Map resultMap = (Map) processManagerFactory.getProcessBaseManager()
					.dispatchBpmRequest(requestParams, commParams);
			// The manager must return a map here, because get is called on it directly.
			GenericServiceResult gsr = (GenericServiceResult) resultMap
					.get("genericServiceResult");
			if (null != gsr) {
				genericServiceResult = gsr;
			}
			// Any message the manager set on its returned result is overwritten: the success
			// builder sets errorMsg to this prompt and replaces bpmResults.
			prompt = "任务处理成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, new ArrayList(), prompt, null);
		} catch (Exception e) {
			prompt = "任务处理失败！错误原因为【" + BpmConstants.getFormatErrorMessage(e)
					+ "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 催办任务
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult remindByProcessInstanceId(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			// The result is handed over in requestParams, but any result the manager puts in the
			// returned map is not read back.
			requestParams.put("genericServiceResult", genericServiceResult);
			Map resultMap = (Map) processManagerFactory.getProcessCustManager()
					.dispatchBpmRequest(requestParams, commParams);
			prompt = "催办成功！";
			List dataList = new ArrayList();
			// The returned map is wrapped directly instead of going through buildBpmResults, so a
			// null map still yields a one-element list that holds null.
			dataList.add(resultMap);
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, dataList, prompt, null);
		} catch (Exception e) {
			prompt = "催办失败！错误原因为【" + BpmConstants.getFormatErrorMessage(e)
					+ "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 获取人工任务的表单Form
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult getFormKey(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			String formKey = (String) processManagerFactory
					.getProcessBaseManager().dispatchBpmRequest(requestParams,
							commParams);
			// An empty or blank form key counts as failure. getFormKeyByPriority, by contrast,
			// reports success even for a null key.
			if (null != formKey && formKey.trim().length() > 0) {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("formKey", formKey);
				List<Map> bpmDataList = buildBpmResults(dataMap, "Map");
				prompt = "获取人工任务的表单成功！";
				genericServiceResult = buildSuccessGenericServiceResult(
						genericServiceResult, bpmDataList, prompt, null);
			} else {
				LogUtil.debug("获取人工任务的表单失败！");
				prompt = "获取表单失败！";
				genericServiceResult = buildErrorGenericServiceResult(
						genericServiceResult, prompt);
			}
		} catch (Exception e) {
			prompt = "获取人工任务的表单失败！错误原因为【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 获取待办任务列表
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult listReadyTasks(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		LogUtil.info("查询待办列表...");
		String prompt = "";
		try {
			// The page's list is cast to TaskBean. For the TaskBean conversion to work, each
			// element's getTask must be a TaskEntity.
			Page page = (Page) processManagerFactory.getProcessBaseManager()
					.dispatchBpmRequest(requestParams, commParams);
			List<TaskBean> taskList = (List<TaskBean>) page.getDataList();
			List bpmDataList = buildBpmResults(taskList, "TaskBean");
			prompt = "查询待办列表成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmDataList, prompt, page);
			LogUtil.debug("待办任务记录数【" + bpmDataList.size() + "】");
		} catch (Exception e) {
			prompt = "查询待办列表失败！错误原因为【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 分页查询已办列表
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult listDoneTasks(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			Page page = (Page) processManagerFactory.getProcessBaseManager()
					.dispatchBpmRequest(requestParams, commParams);
			List<HistoricTaskInstance> taskList = (List<HistoricTaskInstance>) page
					.getDataList();
			// Done tasks are historic records. The HistoricTaskBean branch marks each one
			// unfinished, completed or deleted from its end time and delete reason.
			List bpmDataList = buildBpmResults(taskList, "HistoricTaskBean");
			prompt = "查询已办列表成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmDataList, prompt, page);
			LogUtil.debug("已办任务条数为【" + bpmDataList.size() + "】");
		} catch (Exception e) {
			prompt = "查询已办列表失败！错误原因为【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 查询未认领的任务列表
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult listUnclaimedTasks(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		LogUtil.info("获取未认领的任务列表...");
		String prompt = "";
		try {
			Page page = (Page) processManagerFactory.getProcessBaseManager()
					.dispatchBpmRequest(requestParams, commParams);
			// The list is typed as Task but converted by the TaskBean branch, so the manager must
			// put TaskBean objects in this page.
			List<Task> taskList = (List<Task>) page.getDataList();
			List bpmDataList = buildBpmResults(taskList, "TaskBean");
			prompt = "查询未认领任务列表成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmDataList, prompt, page);
			LogUtil.debug("查询结果记录数【" + bpmDataList.size() + "】");
		} catch (Exception e) {
			prompt = "查询未认领任务列表失败！错误原因【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 代理任务（将任务分配给某个用户去处理）
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult delegateTask(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			// The return value is discarded; everything the manager needs comes in requestParams,
			// and success carries an empty data list.
			processManagerFactory.getProcessBaseManager().dispatchBpmRequest(
					requestParams, commParams);
			prompt = "代理任务成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, new ArrayList(), prompt, null);
		} catch (Exception e) {
			prompt = "代理任务失败！错误原因【" + BpmConstants.getFormatErrorMessage(e)
					+ "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 获取任务状态
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult getTaskStatus(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			// A single TaskBean comes back. It is wrapped in a one-item list so the shared
			// TaskBean conversion can be reused.
			TaskBean taskBean = (TaskBean) processManagerFactory
					.getProcessBaseManager().dispatchBpmRequest(requestParams,
							commParams);
			List<TaskBean> taskBeans = new ArrayList<TaskBean>();
			taskBeans.add(taskBean);
			List bpmDataList = buildBpmResults(taskBeans, "TaskBean");
			prompt = "获取任务状态成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmDataList, prompt, null);
		} catch (Exception e) {
			prompt = "获取任务状态失败！错误原因【" + BpmConstants.getFormatErrorMessage(e)
					+ "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 任务退回
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult rollbackTask(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			// The return value is discarded. The error prompt uses getMessage, so an exception
			// without a message shows as null inside the brackets.
			processManagerFactory.getProcessBaseManager().dispatchBpmRequest(
					requestParams, commParams);
			prompt = "退回任务成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, new ArrayList(), prompt, null);
		} catch (Exception e) {
			prompt = "退回任务失败！错误原因【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 任务撤销
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult withdrawTask(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			processManagerFactory.getProcessBaseManager().dispatchBpmRequest(
					requestParams, commParams);
			prompt = "撤销任务成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, new ArrayList(), prompt, null);
		} catch (Exception e) {
			prompt = "撤销任务失败！错误原因【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 任务作废
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult suspendTaskById(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			processManagerFactory.getProcessBaseManager().dispatchBpmRequest(
					requestParams, commParams);
			prompt = "任务作废操作成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, new ArrayList(), prompt, null);
		} catch (Exception e) {
			prompt = "任务作废操作失败！错误原因为【" + BpmConstants.getFormatErrorMessage(e)
					+ "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 删除所有流程部署信息
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult deleteAllDeployment(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			processManagerFactory.getProcessBaseManager().dispatchBpmRequest(
					requestParams, commParams);
			prompt = "删除所有流程发布成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, new ArrayList(), prompt, null);
		} catch (Exception e) {
			prompt = "删除所有流程发布失败！错误原因【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 删除流程部署信息
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult deleteDeployment(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			processManagerFactory.getProcessBaseManager().dispatchBpmRequest(
					requestParams, commParams);
			prompt = "删除流程部署成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, new ArrayList(), prompt, null);
		} catch (Exception e) {
			// This failure prompt leaves out the exception text, so the cause appears only in the
			// printed stack trace.
			prompt = "删除流程部署失败！";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 挂起流程
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult suspendProcess(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			processManagerFactory.getProcessBaseManager().dispatchBpmRequest(
					requestParams, commParams);
			prompt = "挂起流程成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, new ArrayList(), prompt, null);
		} catch (Exception e) {
			// As with deployment deletion, the prompt carries no cause; the stack trace is the
			// only record of it.
			prompt = "挂起流程失败！";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 删除流程定义
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult deleteProcess(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			processManagerFactory.getProcessBaseManager().dispatchBpmRequest(
					requestParams, commParams);
			prompt = "删除流程定义成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, new ArrayList(), prompt, null);
		} catch (Exception e) {
			prompt = "删除流程定义失败！错误原因为【"
					+ BpmConstants.getFormatErrorMessage(e) + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 删除流程实例
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult deleteProcessInstance(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			processManagerFactory.getProcessBaseManager().dispatchBpmRequest(
					requestParams, commParams);
			prompt = "删除流程实例成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, new ArrayList(), prompt, null);
		} catch (Exception e) {
			prompt = "删除流程实例失败！错误原因为【"
					+ BpmConstants.getFormatErrorMessage(e) + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 结束流程实例
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult deleteProcessInstanceWithoutCascade(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			processManagerFactory.getProcessBaseManager().dispatchBpmRequest(
					requestParams, commParams);
			prompt = "结束流程实例成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, new ArrayList(), prompt, null);
		} catch (Exception e) {
			prompt = "结束流程实例失败！错误原因为【"
					+ BpmConstants.getFormatErrorMessage(e) + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 处理代理任务
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult resolveTask(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			processManagerFactory.getProcessBaseManager().dispatchBpmRequest(
					requestParams, commParams);
			prompt = "处理代理任务成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, new ArrayList(), prompt, null);
		} catch (Exception e) {
			prompt = "处理代理任务失败！错误原因【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 查询所有的流程实例
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult listAllProcessInstances(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			// The queries for all, started and involved instances share this shape: a Page of
			// HistoricProcessInstanceBean, converted by the branch that computes the elapsed time
			// of running instances.
			Page page = (Page) processManagerFactory.getProcessBaseManager()
					.dispatchBpmRequest(requestParams, commParams);
			List<HistoricProcessInstanceBean> instanceList = (List<HistoricProcessInstanceBean>) page
					.getDataList();
			List bpmDataList = buildBpmResults(instanceList,
					"HistoricProcessInstanceBean");
			prompt = "查询所有的流程实例成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmDataList, prompt, page);
			LogUtil.debug("查询结果记录数【" + bpmDataList.size() + "】");
		} catch (Exception e) {
			prompt = "查询所有的流程实例失败！错误原因【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 查询用户发起的流程实例
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult listStartedProcessInstances(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			Page page = (Page) processManagerFactory.getProcessBaseManager()
					.dispatchBpmRequest(requestParams, commParams);
			List<HistoricProcessInstanceBean> instanceList = (List<HistoricProcessInstanceBean>) page
					.getDataList();
			List bpmDataList = buildBpmResults(instanceList,
					"HistoricProcessInstanceBean");
			prompt = "查询用户发起的流程实例成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmDataList, prompt, page);
			LogUtil.debug("查询结果记录数【" + bpmDataList.size() + "】");
		} catch (Exception e) {
			prompt = "查询用户发起的流程实例失败！错误原因【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 查询用户参与的流程实例
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult listInvolvedProcessInstances(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			Page page = (Page) processManagerFactory.getProcessBaseManager()
					.dispatchBpmRequest(requestParams, commParams);
			List<HistoricProcessInstanceBean> instanceList = (List<HistoricProcessInstanceBean>) page
					.getDataList();
			List bpmDataList = buildBpmResults(instanceList,
					"HistoricProcessInstanceBean");
			prompt = "查询用户参与的流程实例成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmDataList, prompt, page);
			LogUtil.debug("查询结果记录数【" + bpmDataList.size() + "】");
		} catch (Exception e) {
			// This prompt, unlike those of the two sibling instance queries, omits the exception
			// message.
			prompt = "查询用户参与的流程实例失败！";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 查询代理中的任务列表
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult listDelegatedTasks(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			Page page = (Page) processManagerFactory.getProcessBaseManager()
					.dispatchBpmRequest(requestParams, commParams);
			List<HistoricTaskBean> taskList = (List<HistoricTaskBean>) page
					.getDataList();
			List bpmDataList = buildBpmResults(taskList, "HistoricTaskBean");
			prompt = "查询代理中的任务列表成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmDataList, prompt, page);
			LogUtil.debug("查询结果记录数【" + bpmDataList.size() + "】");
		} catch (Exception e) {
			prompt = "查询代理中的任务列表失败！错误原因【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 创建模型
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult newModel(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			String modelId = (String) processManagerFactory
					.getProcessBaseManager().dispatchBpmRequest(requestParams,
							commParams);
			// The manager reports a duplicate model key by returning the literal REKEY instead of
			// an id. That value is checked before it could be published as MODEL_ID.
			if ("REKEY".equals(modelId)) {
				prompt = "流程模型创建失败！错误原因【流程标识已经存在】！";
				genericServiceResult = buildErrorGenericServiceResult(
						genericServiceResult, prompt);
				// The early return keeps the error result and skips the success path below.
				return genericServiceResult;
			}
			Map model = new HashMap();
			// The id is published under the upper-case key MODEL_ID, the same key the Model branch
			// uses in listings.
			model.put("MODEL_ID", modelId);
			List bpmDataList = buildBpmResults(model, "Map");
			prompt = "流程模型创建成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmDataList, prompt, null);
			LogUtil.debug("流程模型创建成功,模型ID【" + modelId + "】");
		} catch (Exception e) {
			prompt = "流程模型创建失败！错误原因【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 查询模型列表
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult listModel(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		try {
			Page page = (Page) processManagerFactory.getProcessBaseManager()
					.dispatchBpmRequest(requestParams, commParams);
			// Model listing is paged. Key, name and meta info are URL-decoded during conversion.
			List<Model> modelList = (List<Model>) page.getDataList();
			List bpmDataList = buildBpmResults(modelList, "Model");
			String prompt = "查询模型列表成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmDataList, prompt, page);
			LogUtil.debug("查询模型列表成功！");
		} catch (Exception e) {
			String prompt = "查询模型列表失败！错误原因【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 部署模型
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult deployModel(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			String deploymentId = (String) processManagerFactory
					.getProcessBaseManager().dispatchBpmRequest(requestParams,
							commParams);
			// Model deployment returns its id as a String; a null or blank id means failure, the
			// same rule as in deployProcess.
			if (null != deploymentId && deploymentId.trim().length() > 0) {
				Map deployMap = new HashMap();
				deployMap.put("deploymentId", deploymentId);
				List bpmDataList = buildBpmResults(deployMap, "Map");
				prompt = "部署成功！";
				genericServiceResult = buildSuccessGenericServiceResult(
						genericServiceResult, bpmDataList, prompt, null);
				LogUtil.debug(prompt);
			} else {
				prompt = "部署失败！";
				genericServiceResult = buildErrorGenericServiceResult(
						genericServiceResult, prompt);
			}
		} catch (Exception e) {
			prompt = "部署失败！错误原因为【" + BpmConstants.getFormatErrorMessage(e)
					+ "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 删除模型
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult removeModel(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			processManagerFactory.getProcessBaseManager().dispatchBpmRequest(
					requestParams, commParams);
			prompt = "删除模型成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, new ArrayList(), prompt, null);
			LogUtil.debug(prompt);
		} catch (Exception e) {
			prompt = "删除模型失败！错误原因【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 导入模型
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult importModel(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			String result = (String) processManagerFactory
					.getProcessBaseManager().dispatchBpmRequest(requestParams,
							commParams);
			// Import reports its outcome as a String: REKEY for a duplicate key and true for
			// success. Anything else, null included, falls to the generic import failure.
			if ("REKEY".equals(result)) {
				prompt = "流程导入失败！错误原因【流程标识已经存在】！";
				genericServiceResult = buildErrorGenericServiceResult(
						genericServiceResult, prompt);
				return genericServiceResult;
			}
			if ("true".equals(result)) {
				prompt = "导入成功！";
				genericServiceResult = buildSuccessGenericServiceResult(
						genericServiceResult, new ArrayList(), prompt, null);
				LogUtil.debug(prompt);
			} else {
				prompt = "导入失败！";
				genericServiceResult = buildErrorGenericServiceResult(
						genericServiceResult, prompt);
			}
		} catch (Exception e) {
			prompt = "导入失败！错误原因【" + BpmConstants.getFormatErrorMessage(e)
					+ "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 获取流程中的人工任务
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult getUserTasksSortedByPriority(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			// The customised manager returns ActivityBean objects. Each one is converted with its
			// priority, form key, current flag, assignee, end time and variable.
			List<ActivityBean> actList = (List<ActivityBean>) processManagerFactory
					.getProcessCustManager().dispatchBpmRequest(requestParams,
							commParams);
			prompt = "获取流程人工任务成功！";
			List<Map> bpmData = buildBpmResults(actList, "ActivityBean");
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmData, prompt, null);
			LogUtil.debug(prompt);
		} catch (Exception e) {
			prompt = "获取流程人工任务失败！错误原因【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 获取当前催办或者已办任务
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult getCustDoneOrRemindTask(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			Page page = (Page) processManagerFactory.getProcessCustManager()
					.dispatchBpmRequest(requestParams, commParams);
			List dataList = page.getDataList();
			prompt = "获取当前催办或者已办任务成功！";
			// Each element must be a HistoricProcessInstEntityBean; its attribute map is merged in
			// after the fixed instance fields.
			List<Map> bpmData = buildBpmResults(dataList,
					"HistoricProcessInstEntityBean");
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmData, prompt, page);
			LogUtil.debug(prompt);
		} catch (Exception e) {
			prompt = "当前催办或者已办任务失败！错误原因【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 按照优先级获取用户的待办列表
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult getCustReadyTasksByPriority(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			// The list comes from the customised manager's page and uses the TaskBean conversion;
			// the row total is taken from the page.
			Page page = (Page) processManagerFactory.getProcessCustManager()
					.dispatchBpmRequest(requestParams, commParams);
			List dataList = page.getDataList();
			prompt = "获取当前待办任务成功！";
			List<Map> bpmData = buildBpmResults(dataList, "TaskBean");
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmData, prompt, page);
			LogUtil.debug(prompt);
		} catch (Exception e) {
			prompt = "当前待办任务失败！错误原因【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 按照优先级获取用户的待办列表记录数
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult getCustReadyTaskCountByPriority(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			// The return must be a non-null Long, since it is unboxed into a primitive long; a
			// null would throw during unboxing and become the failure result.
			long count = (Long) processManagerFactory.getProcessCustManager()
					.dispatchBpmRequest(requestParams, commParams);
			prompt = "";
			prompt = "获取当前待办任务记录数成功！";
			Map<String, Object> dataMap = new HashMap<String, Object>();
			// Sent as a single map such as {count=5}, with no page attached and so no row total.
			dataMap.put("count", count);
			List bpmData = buildBpmResults(dataMap, "Map");
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmData, prompt, null);
			LogUtil.debug(prompt);
		} catch (Exception e) {
			prompt = "当前待办任务记录数失败！错误原因【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 获取客户当前的待办业务主题
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult getCustDoingBusiness(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			// The business themes come back as one String stored under BIZ_THEMES. A null String
			// still reports success, with a null value.
			String BIZ_THEMES = (String) processManagerFactory
					.getProcessCustManager().dispatchBpmRequest(requestParams,
							commParams);
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("BIZ_THEMES", BIZ_THEMES);
			List bpmData = buildBpmResults(dataMap, "Map");
			prompt = "获取当前待办任务成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmData, prompt, null);
			LogUtil.debug(prompt);
		} catch (Exception e) {
			prompt = "当前待办任务失败！错误原因【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 获取客户已经办理的业务主题
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult getCustDoneBusiness(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			// Same single-String contract as the query for business in progress; only the prompts
			// differ.
			String BIZ_THEMES = (String) processManagerFactory
					.getProcessCustManager().dispatchBpmRequest(requestParams,
							commParams);
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("BIZ_THEMES", BIZ_THEMES);
			List bpmData = buildBpmResults(dataMap, "Map");
			prompt = "获取客户已经办理的业务成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmData, prompt, null);
			LogUtil.debug(prompt);
		} catch (Exception e) {
			prompt = "获取客户已经办理的业务失败！错误原因【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 获取用户当前的待办任务
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult getReadyTasksByPriority(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			Page page = (Page) processManagerFactory.getProcessCustManager()
					.dispatchBpmRequest(requestParams, commParams);
			// The page is used only for its list. Its total count is not passed to the builder, so
			// no row counts are set.
			List<Task> dataList = page.getDataList();
			// An empty or null list is reported as failure, unlike the other list queries, which
			// succeed with zero rows.
			if (null != dataList && dataList.size() > 0) {
				prompt = "获取当前待办任务成功！";
				// Converted through the Task branch, which reads engine Task objects directly and
				// merges their process variables.
				List<Map> bpmData = buildBpmResults(dataList, "Task");
				genericServiceResult = buildSuccessGenericServiceResult(
						genericServiceResult, bpmData, prompt, null);
			} else {
				prompt = "当前待办任务失败！找不到待办任务";
				genericServiceResult = buildErrorGenericServiceResult(
						genericServiceResult, prompt);
			}
			LogUtil.debug(prompt);
		} catch (Exception e) {
			prompt = "当前待办任务失败！错误原因【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 按照优先级批量提交任务
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult completeTasksByPriority(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			// The manager's list of CustBusinessBean records is returned in the same map shape as
			// the check-config query.
			List<CustBusinessBean> custBusinessList = (List<CustBusinessBean>) processManagerFactory
					.getProcessCustManager().dispatchBpmRequest(requestParams,
							commParams);
			List bpmDataList = buildBpmResults(custBusinessList,
					"CustBusinessBean");
			prompt = "提交任务成功";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmDataList, prompt, null);
			LogUtil.info(prompt);
		} catch (Exception e) {
			prompt = "提交任务失败！错误原因为【" + BpmConstants.getFormatErrorMessage(e)
					+ "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 更新流程扩展参数
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult updateProcessExtensionData(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			processManagerFactory.getProcessCustManager().dispatchBpmRequest(
					requestParams, commParams);
			// The update's return value is not used. buildBpmResults with null data yields an
			// empty list, so success carries no rows.
			List bpmDataList = buildBpmResults(null, "Map");
			prompt = "更新流程变量成功";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmDataList, prompt, null);
			LogUtil.info(prompt);
		} catch (Exception e) {
			prompt = "更新流程变量失败！错误原因为【" + BpmConstants.getFormatErrorMessage(e)
					+ "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 按照优先级获取任务表单
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult getFormKeyByPriority(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			String formKey = (String) processManagerFactory
					.getProcessCustManager().dispatchBpmRequest(requestParams,
							commParams);
			// There is no blank check, so a null or empty formKey still yields success, with
			// formKey mapped to that value.
			prompt = "获取任务表单成功！";
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("formKey", formKey);
			List<Map> bpmDataList = buildBpmResults(dataMap, "Map");
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmDataList, prompt, null);
			LogUtil.debug(prompt);
		} catch (Exception e) {
			prompt = "获取任务表单失败！错误原因【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 获取流程实例当前处理任务的优先级，流程已结束时返回-1
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult getCurrentPriority(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		LogUtil.info("开始获取流程实例的当前处理任务的优先级...");
		String prompt = "";
		try {
			// The priority arrives as a boxed Integer and is unboxed. Integer.MAX_VALUE is treated
			// as the marker for an ended process.
			int currentPriority = (Integer) processManagerFactory
					.getProcessCustManager().dispatchBpmRequest(requestParams,
							commParams);
			// Example: a return of 3 gives {priority=3} and a prompt naming 3. A return of
			// 2147483647 gives {priority=-1} and the ended prompt, and both count as success.
			if (Integer.MAX_VALUE != currentPriority) {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("priority", currentPriority);
				List bpmDataList = buildBpmResults(dataMap, "Map");
				prompt = "获取流程实例的当前处理任务的优先级为【" + currentPriority + "】";
				genericServiceResult = buildSuccessGenericServiceResult(
						genericServiceResult, bpmDataList, prompt, null);
				LogUtil.info(prompt);
			} else {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("priority", -1);
				List bpmDataList = buildBpmResults(dataMap, "Map");
				prompt = "流程已经结束！";
				genericServiceResult = buildSuccessGenericServiceResult(
						genericServiceResult, bpmDataList, prompt, null);
				LogUtil.info(prompt);
			}
		} catch (Exception e) {
			prompt = "获取流程实例的当前处理任务的优先级失败！错误原因为【" + e.getMessage()
					+ "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 获取流程变量
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult getProcessVariables(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			// Process variables come from the base manager here. The by-priority task variable
			// query uses the customised manager.
			Map varMap = (Map) processManagerFactory.getProcessBaseManager()
					.dispatchBpmRequest(requestParams, commParams);
			prompt = "获取流程变量成功！";
			List bpmDataList = buildBpmResults(varMap, "Map");
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmDataList, prompt, null);
		} catch (Exception e) {
			prompt = "获取流程变量失败！错误原因为【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 获取任务变量
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult getTaskVariablesByPriority(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		LogUtil.info("开始获取任务变量...");
		String prompt = "";
		try {
			Map<String, Object> varMap = (Map<String, Object>) processManagerFactory
					.getProcessCustManager().dispatchBpmRequest(requestParams,
							commParams);
			List bpmDataList = buildBpmResults(varMap, "Map");
			prompt = "获取任务变量成功！";
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmDataList, prompt, null);
			LogUtil.info(prompt);
		} catch (Exception e) {
			prompt = "获取任务变量失败！错误原因为【" + e.getMessage() + "】";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 判断当前用户是否有执行当前任务的权限
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult hasTaskPermissionByPriority(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		try {
			// The flag comes back boxed and is unboxed. The answer travels in the data map under
			// hasPermission, and the prompt is left empty.
			boolean hasPermission = (Boolean) processManagerFactory
					.getProcessCustManager().dispatchBpmRequest(requestParams,
							commParams);
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("hasPermission", hasPermission);
			List<Map> bpmDataList = buildBpmResults(dataMap, "Map");
			// An empty prompt sets errorMsg to the empty string, which the error builder does not
			// treat as an earlier message.
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmDataList, "", null);
		} catch (Exception e) {
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, "判断任务权限失败！错误原因为【" + e.getMessage() + "】");
			e.printStackTrace();
		}
		return genericServiceResult;
	}

	/**
	 * 获取用户任务
	 * 
	 * @param genericServiceResult
	 * @param requestParams
	 * @param commParams
	 * @return
	 */
	private GenericServiceResult findUserTasks(
			GenericServiceResult genericServiceResult, Map requestParams,
			Map commParams) {
		String prompt = "";
		try {
			// Returns engine PvmActivity objects. The PvmActivity branch keeps only each
			// activity's id and its name property.
			List<PvmActivity> pvmActList = (List<PvmActivity>) processManagerFactory
					.getProcessBaseManager().dispatchBpmRequest(requestParams,
							commParams);
			prompt = "获取用户任务成功！";
			List<Map> bpmData = buildBpmResults(pvmActList, "PvmActivity");
			genericServiceResult = buildSuccessGenericServiceResult(
					genericServiceResult, bpmData, prompt, null);
			LogUtil.debug(prompt);
		} catch (Exception e) {
			prompt = "获取用户任务失败！错误原因【" + e.getMessage() + "】！";
			genericServiceResult = buildErrorGenericServiceResult(
					genericServiceResult, prompt);
			// Failure is logged at debug level without a stack trace, unlike the other handlers.
			LogUtil.debug(prompt);
		}
		return genericServiceResult;
	}

	/**
	 * 构造Map实体列表
	 * 
	 * @param data
	 * @param className
	 * @return
	 */
	private static List<Map> buildBpmResults(Object data, String className) {
		// Converts engine objects and project beans into plain maps. The conversion is chosen by
		// the className label, not by the runtime type, so callers must pass a label that matches
		// the elements. Null data or an unmatched label yields an empty list. In the merging
		// branches, extra variables and attributes are added after the fixed fields, so an entry
		// with the same name overwrites the fixed value.
		List<Map> dataList = new ArrayList<Map>();
		// A null input returns early for every label, so handlers can pass a null manager result
		// without their own check.
		if (null == data) {
			return dataList;
		}
		if ("Map".equals(className)) {
			// The map is added as the same object, so later changes made to it by the caller show
			// in the result.
			Map map = (Map) data;
			dataList.add(map);
		} else if ("ProcessDefinition".equals(className)) {
			List<ProcessDefinition> processList = (List<ProcessDefinition>) data;
			// One map per definition, holding id, key, name, version and deployment id; the int
			// version is boxed to Integer.
			for (ProcessDefinition processDefinition : processList) {
				Map<String, Object> map = new HashMap<String, Object>();
				String processDefinitionId = processDefinition.getId();
				String processDefinitionKey = processDefinition.getKey();
				String processDefinitionName = processDefinition.getName();
				int version = processDefinition.getVersion();
				String deploymentId = processDefinition.getDeploymentId();
				map.put("processDefinitionId", processDefinitionId);
				map.put("processDefinitionKey", processDefinitionKey);
				map.put("processDefinitionName", processDefinitionName);
				map.put("version", version);
				map.put("deploymentId", deploymentId);
				dataList.add(map);
			}
		} else if ("Task".equals(className)) {
			// This branch handles engine tasks without a TaskBean wrapper, so none of the
			// project-specific state fields appear in these maps.
			List<Task> taskList = (List<Task>) data;
			for (Task task : taskList) {
				Map<String, Object> map = new HashMap<String, Object>();
				String taskId = task.getId();
				String assignee = task.getAssignee();
				Date createTime = task.getCreateTime();
				Date dueDate = task.getDueDate();
				String description = task.getDescription();
				String executionId = task.getExecutionId();
				String taskName = task.getName();
				String owner = task.getOwner();
				String parentTaskId = task.getParentTaskId();
				int priority = task.getPriority();
				String processDefinitionId = task.getProcessDefinitionId();
				String taskDefinitionKey = task.getTaskDefinitionKey();
				String processInstanceId = task.getProcessInstanceId();
				Map<String, Object> processVariables = task
						.getProcessVariables();
				map.put("taskId", taskId);
				map.put("assignee", assignee);
				// Dates are turned into strings through DateUtil.covertDateToString before they go
				// into the map.
				map.put("createTime", DateUtil.covertDateToString(createTime));
				map.put("dueDate", DateUtil.covertDateToString(dueDate));
				map.put("description", description);
				map.put("executionId", executionId);
				map.put("taskName", taskName);
				map.put("owner", owner);
				map.put("parentTaskId", parentTaskId);
				map.put("priority", priority);
				map.put("processDefinitionId", processDefinitionId);
				map.put("taskDefinitionKey", taskDefinitionKey);
				map.put("processInstanceId", processInstanceId);
				// Process variables are merged after the fixed fields, so a variable named
				// taskName would replace the task name. Entries with a null or empty key are
				// dropped; null values are kept.
				if (null != processVariables && processVariables.size() > 0) {
					for (Entry entry : processVariables.entrySet()) {
						Object key = entry.getKey();
						Object value = entry.getValue();
						if (null != key && key.toString().length() > 0) {
							// Collections are stored as their toString text, e.g. a list of a and
							// b becomes [a, b]. Other values are kept as they are.
							if (null != value && value instanceof Collection) {
								map.put(key.toString(), value.toString());
							} else {
								map.put(key.toString(), value);
							}
						}
					}
				}
				dataList.add(map);
			}
		} else if ("TaskBean".equals(className)) {
			List<TaskBean> taskList = (List<TaskBean>) data;
			for (TaskBean taskBean : taskList) {
				Map<String, Object> map = new HashMap<String, Object>();
				// The wrapped task must be a TaskEntity; the cast fails for any other Task
				// implementation.
				TaskEntity task = (TaskEntity) taskBean.getTask();
				String taskId = task.getId();
				String assignee = task.getAssignee();
				Date createTime = task.getCreateTime();
				Date dueDate = task.getDueDate();
				String description = task.getDescription();
				String executionId = task.getExecutionId();
				String taskName = task.getName();
				String owner = task.getOwner();
				String parentTaskId = task.getParentTaskId();
				int priority = task.getPriority();
				String processDefinitionId = task.getProcessDefinitionId();
				String taskDefinitionKey = task.getTaskDefinitionKey();
				String processInstanceId = task.getProcessInstanceId();
				String multiTaskType = taskBean.getMultiTaskType();
				String startTime = taskBean.getStartTime();
				String startUserId = taskBean.getStartUserId();
				map.put("taskId", taskId);
				map.put("assignee", assignee);
				// startTime comes from the bean as a ready-made String, while createTime is
				// formatted here from a Date.
				map.put("startTime", startTime);
				map.put("createTime", DateUtil.covertDateToString(createTime));
				map.put("dueDate", DateUtil.covertDateToString(dueDate));
				map.put("description", description);
				map.put("executionId", executionId);
				map.put("taskName", taskName);
				map.put("owner", owner);
				map.put("parentTaskId", parentTaskId);
				map.put("priority", priority);
				map.put("processDefinitionId", processDefinitionId);
				map.put("taskDefinitionKey", taskDefinitionKey);
				map.put("processInstanceId", processInstanceId);
				map.put("startTime", startTime);
				map.put("startUserId", startUserId);
				map.put("processDefinitionName",
						taskBean.getProcessDefinitionName());
				map.put("preTaskName", taskBean.getPreTaskName());
				map.put("preAssignee", taskBean.getPreAssignee());
				// The bean's state fields are copied as they are, without conversion.
				map.put("isDelegate", taskBean.getIsDelegate());
				map.put("taskState", taskBean.getTaskState());
				map.put("multiTaskType", multiTaskType);
				map.put("isUnclaim", taskBean.getIsUnclaim());
				map.put("isRollback", taskBean.getIsRollback());
				map.put("addTaskState", taskBean.getAddTaskState());
				map.put("subTaskState", taskBean.getSubTaskState());
				map.put("remindState", taskBean.getRemindState());
				Map<String, Object> variables = task.getProcessVariables();
				if (null != variables && variables.size() > 0) {
					// Removing these six names stops stored request parameters from overwriting
					// the fixed taskId, priority and id fields, and keeps BPM_OP and PROCESS_KEY
					// out of the output. The removal applies to the map getProcessVariables
					// returned, not to a copy made here.
					variables.remove("processDefinitionId");
					variables.remove("processInstanceId");
					variables.remove("taskId");
					variables.remove("priority");
					variables.remove("BPM_OP");
					variables.remove("PROCESS_KEY");
					for (Entry entry : variables.entrySet()) {
						Object key = entry.getKey();
						Object value = entry.getValue();
						if (null != key && key.toString().length() > 0) {
							if (null != value && value instanceof Collection) {
								map.put(key.toString(), value.toString());
							} else {
								map.put(key.toString(), value);
							}
						}
					}
				}
				// The bean's attribute map is merged last, so its entries win over both the fixed
				// fields and the process variables; e.g. an attribute named taskState replaces the
				// bean's own taskState.
				Map<String, Object> attributes = taskBean.getAttributeMap();
				if (null != attributes && attributes.size() > 0) {
					for (Entry entry : attributes.entrySet()) {
						Object key = entry.getKey();
						Object value = entry.getValue();
						if (null != key && key.toString().length() > 0) {
							if (null != value && value instanceof Collection) {
								map.put(key.toString(), value.toString());
							} else {
								map.put(key.toString(), value);
							}
						}
					}
				}
				dataList.add(map);
			}
		} else if ("HistoricProcessInstEntityBean".equals(className)) {
			// Rows for the remind-or-done query. Fields come straight from the bean, including
			// startTime and lastTaskTime, which are not passed through DateUtil.
			List<HistoricProcessInstEntityBean> instList = (List<HistoricProcessInstEntityBean>) data;
			for (HistoricProcessInstEntityBean processInstance : instList) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("processDefinitionId",
						processInstance.getProcessDefinitionId());
				map.put("processDefinitionKey",
						processInstance.getProcessDefinitionKey());
				map.put("processDefinitionName",
						processInstance.getProcessDefinitionName());
				map.put("processInstanceId",
						processInstance.getProcessInstanceId());
				map.put("startUser", processInstance.getStartUser());
				map.put("startTime", processInstance.getStartTime());
				map.put("lastTaskAssignee",
						processInstance.getLastTaskAssignee());
				map.put("lastTaskTime", processInstance.getLastTaskTime());
				map.put("remindState", processInstance.getRemindState());
				// The attribute map follows the same merge rule as the task branches: a non-empty
				// key is required, and collections become their text form.
				Map<String, Object> variables = processInstance
						.getAttributeMap();
				if (null != variables && variables.size() > 0) {
					for (Entry entry : variables.entrySet()) {
						Object key = entry.getKey();
						Object value = entry.getValue();
						if (null != key && key.toString().length() > 0) {
							if (null != value && value instanceof Collection) {
								map.put(key.toString(), value.toString());
							} else {
								map.put(key.toString(), value);
							}
						}
					}
				}
				dataList.add(map);
			}
		} else if ("HistoricTaskBean".equals(className)) {
			List<HistoricTaskBean> taskList = (List<HistoricTaskBean>) data;
			for (HistoricTaskBean taskBean : taskList) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Each bean wraps one HistoricTaskInstance. The fixed fields come from that
				// instance, and the bean adds the definition name, instance state, delegate and
				// rollback details.
				HistoricTaskInstance historicTaskInstance = taskBean
						.getHistoricTaskInstance();
				String assignee = historicTaskInstance.getAssignee();
				Date claimTime = historicTaskInstance.getClaimTime();
				String deleteReason = historicTaskInstance.getDeleteReason();
				String description = historicTaskInstance.getDescription();
				Date dueDate = historicTaskInstance.getDueDate();
				Long duration = historicTaskInstance.getDurationInMillis();
				Date endTime = historicTaskInstance.getEndTime();
				String executionId = historicTaskInstance.getExecutionId();
				String formKey = historicTaskInstance.getFormKey();
				String taskId = historicTaskInstance.getId();
				String taskName = historicTaskInstance.getName();
				String owner = historicTaskInstance.getOwner();
				String parentId = historicTaskInstance.getParentTaskId();
				int priority = historicTaskInstance.getPriority();
				String processDefinitionId = historicTaskInstance
						.getProcessDefinitionId();
				String processInstanceId = historicTaskInstance
						.getProcessInstanceId();
				Date startTime = historicTaskInstance.getStartTime();
				String taskDefinitionKey = historicTaskInstance
						.getTaskDefinitionKey();
				Long workTime = historicTaskInstance.getWorkTimeInMillis();
				Map<String, Object> variables = historicTaskInstance
						.getProcessVariables();
				// State rule: with no end time the task is unfinished. With an end time, a delete
				// reason equal to deleted marks it deleted, and any other reason marks it
				// completed.
				if (null == endTime) {
					map.put("taskState",
							BpmConstants.BPM_STATE_TASK_UNCOMPLETE);
				} else if (endTime != null
						&& !historicTaskInstance.getDeleteReason().equals(
								"deleted")) {
					map.put("taskState", BpmConstants.BPM_STATE_TASK_COMPLETED);
				} else if (endTime != null
						&& historicTaskInstance.getDeleteReason().equals(
								"deleted")) {
					map.put("taskState", BpmConstants.BPM_STATE_TASK_DELETED);
				}
				map.put("assignee", assignee);
				map.put("claimTime", DateUtil.covertDateToString(claimTime));
				map.put("deleteReason", deleteReason);
				map.put("description", description);
				map.put("dueDate", DateUtil.covertDateToString(dueDate));
				// Millisecond durations and work times are turned into text by
				// DateUtil.covertLongToString.
				map.put("duration", DateUtil.covertLongToString(duration));
				map.put("endTime", DateUtil.covertDateToString(endTime));
				map.put("executionId", executionId);
				map.put("formKey", formKey);
				map.put("taskId", taskId);
				map.put("taskName", taskName);
				map.put("owner", owner);
				map.put("parentId", parentId);
				map.put("priority", priority);
				map.put("processDefinitionId", processDefinitionId);
				map.put("processInstanceId", processInstanceId);
				// The task's start time is published as createTime, the key used for runtime
				// tasks; the plain HistoricTaskInstance branch names it startTime instead.
				map.put("createTime", DateUtil.covertDateToString(startTime));
				map.put("taskDefinitionKey", taskDefinitionKey);
				map.put("workTime", DateUtil.covertLongToString(workTime));
				map.put("processDefinitionName",
						taskBean.getProcessDefinitionName());
				map.put("processInstanceState",
						taskBean.getProcessInstanceState());
				map.put("isDelegate", taskBean.getIsDelegate());
				map.put("preTaskName", taskBean.getPreTaskName());
				map.put("preAssignee", taskBean.getPreAssignee());
				map.put("isRollback", taskBean.getIsRollback());
				if (null != variables && variables.size() > 0) {
					for (Entry entry : variables.entrySet()) {
						Object key = entry.getKey();
						Object value = entry.getValue();
						if (null != key && key.toString().length() > 0) {
							if (null != value && value instanceof Collection) {
								map.put(key.toString(), value.toString());
							} else {
								map.put(key.toString(), value);
							}
						}
					}
				}
				dataList.add(map);
			}
		} else if ("HistoricTaskInstance".equals(className)) {
			// Plain historic tasks get the same fields, but without taskState, bean details or
			// merged variables.
			List<HistoricTaskInstance> taskList = (List<HistoricTaskInstance>) data;
			for (HistoricTaskInstance historicTaskInstance : taskList) {
				Map<String, Object> map = new HashMap<String, Object>();
				String assignee = historicTaskInstance.getAssignee();
				Date claimTime = historicTaskInstance.getClaimTime();
				String deleteReason = historicTaskInstance.getDeleteReason();
				String description = historicTaskInstance.getDescription();
				Date dueDate = historicTaskInstance.getDueDate();
				Long duration = historicTaskInstance.getDurationInMillis();
				Date endTime = historicTaskInstance.getEndTime();
				String executionId = historicTaskInstance.getExecutionId();
				String formKey = historicTaskInstance.getFormKey();
				String taskId = historicTaskInstance.getId();
				String taskName = historicTaskInstance.getName();
				String owner = historicTaskInstance.getOwner();
				String parentId = historicTaskInstance.getParentTaskId();
				int priority = historicTaskInstance.getPriority();
				String processDefinitionId = historicTaskInstance
						.getProcessDefinitionId();
				String processInstanceId = historicTaskInstance
						.getProcessInstanceId();
				Date startTime = historicTaskInstance.getStartTime();
				String taskDefinitionKey = historicTaskInstance
						.getTaskDefinitionKey();
				Long workTime = historicTaskInstance.getWorkTimeInMillis();
				map.put("assignee", assignee);
				map.put("claimTime", DateUtil.covertDateToString(claimTime));
				map.put("deleteReason", deleteReason);
				map.put("description", description);
				map.put("dueDate", DateUtil.covertDateToString(dueDate));
				map.put("duration", DateUtil.covertLongToString(duration));
				map.put("endTime", DateUtil.covertDateToString(endTime));
				map.put("executionId", executionId);
				map.put("formKey", formKey);
				map.put("taskId", taskId);
				map.put("taskName", taskName);
				map.put("owner", owner);
				map.put("parentId", parentId);
				map.put("priority", priority);
				map.put("processDefinitionId", processDefinitionId);
				map.put("processInstanceId", processInstanceId);
				map.put("startTime", DateUtil.covertDateToString(startTime));
				map.put("taskDefinitionKey", taskDefinitionKey);
				map.put("workTime", DateUtil.covertLongToString(workTime));
				dataList.add(map);
			}
		} else if ("HistoricProcessInstance".equals(className)) {
			// Unlike the bean branch, process variables are stored whole under processVariables
			// instead of being merged into the top level.
			List<HistoricProcessInstance> taskList = (List<HistoricProcessInstance>) data;
			for (HistoricProcessInstance historicProcessInstance : taskList) {
				Map<String, Object> map = new HashMap<String, Object>();
				String businessKey = historicProcessInstance.getBusinessKey();
				String deleteReason = historicProcessInstance.getDeleteReason();
				Long duration = historicProcessInstance.getDurationInMillis();
				Date endTime = historicProcessInstance.getEndTime();
				String processInstanceId = historicProcessInstance.getId();
				String processDefinitionId = historicProcessInstance
						.getProcessDefinitionId();
				Map<String, Object> processVariables = historicProcessInstance
						.getProcessVariables();
				String startActivityId = historicProcessInstance
						.getStartActivityId();
				Date startTime = historicProcessInstance.getStartTime();
				String startUserId = historicProcessInstance.getStartUserId();
				String superProcessInstanceId = historicProcessInstance
						.getSuperProcessInstanceId();
				map.put("businessKey", businessKey);
				map.put("deleteReason", deleteReason);
				map.put("duration", DateUtil.covertLongToString(duration));
				map.put("endTime", DateUtil.covertDateToString(endTime));
				map.put("processInstanceId", processInstanceId);
				map.put("processDefinitionId", processDefinitionId);
				map.put("processVariables", processVariables);
				map.put("startActivityId", startActivityId);
				map.put("startTime", DateUtil.covertDateToString(startTime));
				map.put("startUserId", startUserId);
				map.put("superProcessInstanceId", superProcessInstanceId);
				dataList.add(map);
			}
		} else if ("HistoricProcessInstanceBean".equals(className)) {
			// Each bean wraps a HistoricProcessInstance and adds the key, name, state, current
			// task, businesses and previous-task details, all taken as the bean provides them.
			List<HistoricProcessInstanceBean> taskList = (List<HistoricProcessInstanceBean>) data;
			for (HistoricProcessInstanceBean historicProcessInstanceBean : taskList) {
				Map<String, Object> map = new HashMap<String, Object>();
				HistoricProcessInstance historicProcessInstance = historicProcessInstanceBean
						.getHistoricProcessInstance();
				String businessKey = historicProcessInstance.getBusinessKey();
				String deleteReason = historicProcessInstance.getDeleteReason();
				Long duration = historicProcessInstance.getDurationInMillis();
				Date endTime = historicProcessInstance.getEndTime();
				String processInstanceId = historicProcessInstance.getId();
				String processDefinitionId = historicProcessInstance
						.getProcessDefinitionId();
				String startActivityId = historicProcessInstance
						.getStartActivityId();
				Date startTime = historicProcessInstance.getStartTime();
				String startUserId = historicProcessInstance.getStartUserId();
				String superProcessInstanceId = historicProcessInstance
						.getSuperProcessInstanceId();
				String processDefinitionKey = historicProcessInstanceBean
						.getProcessDefinitionKey();
				String processDefinitionName = historicProcessInstanceBean
						.getProcessDefinitionName();
				String processInstanceState = historicProcessInstanceBean
						.getProcessInstanceState();
				String currentTaskName = historicProcessInstanceBean
						.getCurrentTaskName();
				String currentTaskStartTime = historicProcessInstanceBean
						.getCurrentTaskStartTime();
				String currentTaskPriority = historicProcessInstanceBean
						.getCurrentTaskPriority();
				String businesses = historicProcessInstanceBean
						.getBusinesses();
				map.put("businessKey", businessKey);
				map.put("deleteReason", deleteReason);
				// 未结束的流程实例按当前时间计算已耗时长
				if (null == duration) {
					// Example: an instance started at 10:00:00 and read at 10:30:00 gets 1800000
					// ms, formatted in the same way as a finished duration. This depends on
					// startTime being set.
					long nowTime = System.currentTimeMillis();
					long beginTime = startTime.getTime();
					duration = nowTime - beginTime;
				}
				map.put("duration", DateUtil.covertLongToString(duration));
				map.put("endTime", DateUtil.covertDateToString(endTime));
				map.put("processInstanceId", processInstanceId);
				map.put("processDefinitionId", processDefinitionId);
				map.put("startActivityId", startActivityId);
				map.put("startTime", DateUtil.covertDateToString(startTime));
				map.put("startUserId", startUserId);
				map.put("superProcessInstanceId", superProcessInstanceId);
				map.put("processDefinitionKey", processDefinitionKey);
				map.put("processDefinitionName", processDefinitionName);
				map.put("processInstanceState", processInstanceState);
				map.put("currentTaskName", currentTaskName);
				map.put("currentTaskStartTime", currentTaskStartTime);
				map.put("currentTaskPriority", currentTaskPriority);
				map.put("businesses", businesses);
				map.put("preTaskName", historicProcessInstanceBean
						.getPreTaskName());
				map.put("preAssignee", historicProcessInstanceBean
						.getPreAssignee());
				List<HistoricVariableInstance> processVariables = historicProcessInstanceBean
						.getProcessVariables();
				// Historic variables are merged one by one. The regex matches only the whole names
				// processInstanceId and processDefinitionId, which are skipped so they cannot
				// replace the fixed ids; any other name can still overwrite a fixed key.
				if (null != processVariables) {
					for (HistoricVariableInstance varinst : processVariables) {
						String varName = varinst.getVariableName();
						if (varName
								.matches("(processInstanceId|processDefinitionId)")) {
							continue;
						}
						Object varValue = varinst.getValue();
						if (null != varValue && varValue instanceof Collection) {
							varValue = varValue.toString();
						}
						map.put(varName, varValue);
					}
				}
				dataList.add(map);
			}
		} else if ("Model".equals(className)) {
			List<Model> modelList = (List<Model>) data;
			// A null or empty model list gives an empty data list.
			if (null != modelList && modelList.size() > 0) {
				for (Model model : modelList) {
					Map<String, Object> map = new HashMap<String, Object>();
					String id = model.getId();
					String key = model.getKey();
					if (null != key && key.trim().length() > 0) {
						try {
							// Key, name and meta info are URL-decoded as UTF-8, e.g. a%20b becomes
							// "a b" and a plus sign becomes a space. Null or blank values are left
							// untouched.
							key = URLDecoder.decode(key, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							// Every Java platform supports UTF-8, so this catch is not expected to
							// run. A malformed escape throws IllegalArgumentException instead,
							// which is not caught here and makes the whole listing fail.
							e.printStackTrace();
						}
					}
					String name = model.getName();
					if (null != name && name.trim().length() > 0) {
						try {
							name = URLDecoder.decode(name, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					// The model's meta info is published as MODEL_DESCRIPTION.
					String description = model.getMetaInfo();
					if (null != description && description.trim().length() > 0) {
						try {
							description = URLDecoder.decode(description,
									"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					Date createTime = model.getCreateTime();
					Date lastUpdateTime = model.getLastUpdateTime();
					Integer version = model.getVersion();
					map.put("MODEL_ID", id);
					map.put("MODEL_KEY", key);
					map.put("MODEL_NAME", name);
					map.put("MODEL_DESCRIPTION", description);
					map.put("MODEL_CREATETIME",
							DateUtil.covertDateToString(createTime));
					map.put("MODEL_LASTUPDATETIME",
							DateUtil.covertDateToString(lastUpdateTime));
					map.put("MODEL_VERSION", version);
					dataList.add(map);
				}
			}
		} else if ("ActivityBean".equals(className)) {
			List<ActivityBean> actList = (List<ActivityBean>) data;
			if (null != actList) {
				for (ActivityBean activity : actList) {
					Map<String, Object> map = new HashMap<String, Object>();
					String activityId = activity.getActivityId();
					String activityName = activity.getActivityName();
					int priority = activity.getPriority();
					String formKey = activity.getFormKey();
					String assignee = activity.getAssignee();
					String endTime = activity.getEndTime();
					map.put("activityId", activityId);
					map.put("activityName", activityName);
					map.put("priority", priority);
					map.put("formKey", formKey);
					// isCurrent comes from the bean's boolean accessor; endTime and variable are
					// copied as the bean returns them.
					map.put("isCurrent", activity.isCurrent());
					map.put("assignee", assignee);
					map.put("endTime", endTime);
					map.put("variable", activity.getVariable());
					dataList.add(map);
				}
			}
		} else if ("PvmActivity".equals(className)) {
			List<PvmActivity> actList = (List<PvmActivity>) data;
			if (null != actList) {
				for (PvmActivity activity : actList) {
					Map<String, Object> map = new HashMap<String, Object>();
					String activityId = activity.getId();
					// The name is read from the activity's name property and cast to String, so a
					// non-String value raises ClassCastException.
					String activityName = (String) activity.getProperty("name");
					map.put("activityId", activityId);
					map.put("activityName", activityName);
					dataList.add(map);
				}
			}
		} else if ("CustBusinessBean".equals(className)) {
			// Priority here is a String, unlike the int priority of tasks and activities, and is
			// copied as is.
			List<CustBusinessBean> custBusinessList = (List<CustBusinessBean>) data;
			if (null != custBusinessList) {
				for (CustBusinessBean custBusiness : custBusinessList) {
					Map<String, Object> map = new HashMap<String, Object>();
					String taskIds = custBusiness.getTaskIds();
					String bizTheme = custBusiness.getBizTheme();
					String checkObj = custBusiness.getCheckObj();
					String checkType = custBusiness.getCheckType();
					String checkWay = custBusiness.getCheckWay();
					String formKey = custBusiness.getFormKey();
					String priority = custBusiness.getPriority();
					String diffCheck = custBusiness.getDiffCheck();
					map.put("taskIds", taskIds);
					map.put("bizTheme", bizTheme);
					map.put("checkObj", checkObj);
					map.put("checkType", checkType);
					map.put("checkWay", checkWay);
					map.put("formKey", formKey);
					map.put("priority", priority);
					map.put("diffCheck", diffCheck);
					dataList.add(map);
				}
			}
		}
		return dataList;
	}

	/**
	 * Sets flag 0, the prompt and the data list on a new GenericResult, and installs it as the
	 * only entry of bpmResults, discarding earlier entries. The given result object is reused and
	 * returned; a new one is created only when it is null.
	 */
	private static GenericServiceResult buildSuccessGenericServiceResult(
			GenericServiceResult genericServiceResult, List<Map> bpmDataList,
			String prompt, Page page) {
		List<GenericResult> bpmResults = new ArrayList<GenericResult>();
		GenericResult genericResult = new GenericResult();
		if (null == genericServiceResult) {
			genericServiceResult = new GenericServiceResult();
			// A result created here starts with errorCode 9999 and an empty businessResults list.
			// A result passed in keeps whatever errorCode it already had, since this method never
			// sets one on it.
			genericServiceResult.setErrorCode("9999");
			genericServiceResult.setBusinessResults(new ArrayList());
		}
		genericResult.setDataList(bpmDataList);
		genericResult.setFlag("0");
		genericResult.setPrompt(prompt);
		if (null != page) {
			// Row totals are set only for paged queries. The long total is narrowed to int and
			// written both to the GenericResult and to bpmRows on the service result.
			genericResult.setRows((int) page.getTotalCount());
			genericServiceResult.setBpmRows((int) page.getTotalCount());
		}
		bpmResults.add(genericResult);
		// errorMsg receives the success prompt too. This matters because the error builder keeps a
		// non-blank errorMsg in place of its own prompt.
		genericServiceResult.setErrorMsg(prompt);
		genericServiceResult.setBpmResults(bpmResults);
		return genericServiceResult;
	}

	/**
	 * Sets flag and error code 9999 and installs one GenericResult carrying the prompt, replacing
	 * any earlier bpmResults.
	 */
	private static GenericServiceResult buildErrorGenericServiceResult(
			GenericServiceResult genericServiceResult, String prompt) {
		GenericResult genericResult = new GenericResult();
		List<GenericResult> bpmResults = new ArrayList<GenericResult>();
		if (null == genericServiceResult) {
			genericServiceResult = new GenericServiceResult();
			genericServiceResult.setBusinessResults(new ArrayList());
		} else {
			// 已有错误信息时优先保留原有信息
			String errorMsg = genericServiceResult.getErrorMsg();
			// Example: if the result already holds errorMsg A and the new prompt is B, both
			// errorMsg and the GenericResult prompt become A. An empty or whitespace-only message
			// lets B through. The existing message must be non-null for the trim call.
			if (errorMsg.trim().length() > 0) {
				prompt = errorMsg;
			}
		}
		genericServiceResult.setErrorCode("9999");
		genericServiceResult.setErrorMsg(prompt);
		genericResult.setPrompt(prompt);
		genericResult.setFlag("9999");
		bpmResults.add(genericResult);
		genericServiceResult.setBpmResults(bpmResults);
		return genericServiceResult;
	}

	/**
	 * Looked up by name from the Spring application context when a ProcessBiz is constructed, so
	 * the context must already be available at that point. Every handler reaches the base and
	 * customised managers through this one factory.
	 */
	private ProcessManagerFactory processManagerFactory = (ProcessManagerFactory) SpringProcessEngineConfiguration
			.getApplicationContext().getBean("processManagerFactory");
}
