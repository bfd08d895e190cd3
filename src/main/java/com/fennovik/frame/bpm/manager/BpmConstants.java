/*
 * Names the operations the process manager accepts. Each operation constant's value equals its
 * name, so a BPM_OP request value matches it directly in ProcessBaseManager's string switch, and
 * renaming a value changes the text callers must send. Three further string codes mark a task as
 * uncomplete ("0"), completed ("1") or deleted ("2"). getFormatErrorMessage reduces any exception
 * chain to the message of its innermost cause, for showing a short error.
 */
package com.fennovik.frame.bpm.manager;

/**
 * 工作流常量：操作码（请求参数 BPM_OP，取值即常量名）与任务状态
 */
public class BpmConstants {

	/** 发布流程（BPMN_XML），返回部署编号 */
	public static final String BPM_DEPLOY = "BPM_DEPLOY";

	/** 流程定义列表（分页） */
	public static final String BPM_LIST_PROCESSDEFINITIONS = "BPM_LIST_PROCESSDEFINITIONS";

	/** 按 PROCESS_KEY 发起流程 */
	public static final String BPM_START = "BPM_START";

	/** 按流程的发起表单发起流程 */
	public static final String BPM_START_BYFORM = "BPM_START_BYFORM";

	/** 认领任务 */
	public static final String BPM_CLAIM_TASK = "BPM_CLAIM_TASK";

	/** 解锁任务 */
	public static final String BPM_UNCLAIM_TASK = "BPM_UNCLAIM_TASK";

	/** 处理任务 */
	public static final String BPM_COMPLETE_TASK = "BPM_COMPLETE_TASK";

	/** 催办流程实例的当前任务 */
	public static final String BPM_REMIND_TASK = "BPM_REMIND_TASK";

	/** 任务的表单 */
	public static final String BPM_GET_FORMKEY = "BPM_GET_FORMKEY";

	/** 任务状态 */
	public static final String BPM_GET_TASK_STATUS = "BPM_GET_TASK_STATUS";

	/** 所有流程实例（分页） */
	public static final String BPM_LIST_ALL_PROCESSINSTANCES = "BPM_LIST_ALL_PROCESSINSTANCES";

	/** 用户发起的流程实例（分页） */
	public static final String BPM_LIST_STARTED_PROCESSINSTANCES = "BPM_LIST_STARTED_PROCESSINSTANCES";

	/** 用户参与的流程实例（分页） */
	public static final String BPM_LIST_INVOLVED_PROCESSINSTANCES = "BPM_LIST_INVOLVED_PROCESSINSTANCES";

	/** 待办任务（分页） */
	public static final String BPM_LIST_READYTASKS = "BPM_LIST_READYTASKS";

	/** 已办任务（分页） */
	public static final String BPM_LIST_DONETASKS = "BPM_LIST_DONETASKS";

	/** 未认领任务（分页） */
	public static final String BPM_LIST_UNCLAIMEDTASKS = "BPM_LIST_UNCLAIMEDTASKS";

	/** 代理中的任务（分页） */
	public static final String BPM_LIST_DELEGATED_TASKS = "BPM_LIST_DELEGATED_TASKS";

	/** 代理任务给 DELEGATE_USER */
	public static final String BPM_DELEGATE_TASK = "BPM_DELEGATE_TASK";

	/** 处理代理任务 */
	public static final String BPM_RESOLVE_TASK = "BPM_RESOLVE_TASK";

	/** 退回到上一个人工任务 */
	public static final String BPM_ROLLBACM_TASK = "BPM_ROLLBACM_TASK";

	/** 撤销：上一步处理人取回下一步未动的任务 */
	public static final String BPM_WITHDRAW_TASK = "BPM_WITHDRAW_TASK";

	/** 作废任务：挂起其流程实例 */
	public static final String BPM_SUSPEND_TASK = "BPM_SUSPEND_TASK";

	/** 删除流程部署 */
	public static final String BPM_DELETE_DEPLOYMENT = "BPM_DELETE_DEPLOYMENT";

	/** 删除所有流程部署 */
	public static final String BPM_DELETE_ALL_DEPLOYMENT = "BPM_DELETE_ALL_DEPLOYMENT";

	/** 挂起流程定义 */
	public static final String BPM_SUSPEND_PROCESS = "BPM_SUSPEND_PROCESS";

	/** 删除流程定义 */
	public static final String BPM_DELETE_PROCESS = "BPM_DELETE_PROCESS";

	/** 删除流程实例及其历史 */
	public static final String BPM_DELETE_PROCESSINSTANCE = "BPM_DELETE_PROCESSINSTANCE";

	/** 结束流程实例，保留历史 */
	public static final String BPM_DELETE_PROCESSINSTANCE_WITHOUT_CASCADE = "BPM_DELETE_PROCESSINSTANCE_WITHOUT_CASCADE";

	/** 任务变量 */
	public static final String BPM_GET_TASK_VARIABLES = "BPM_GET_TASK_VARIABLES";

	/** 流程实例变量 */
	public static final String BPM_GET_PROCESS_VARIABELS = "BPM_GET_PROCESS_VARIABELS";

	/** 流程定义的人工任务 */
	public static final String BPM_FIND_USERTASKS = "BPM_FIND_USERTASKS";

	/** 模型列表（分页） */
	public static final String BPM_LIST_MODEL = "BPM_LIST_MODEL";

	/** 新建模型 */
	public static final String BPM_NEW_MODEL = "BPM_NEW_MODEL";

	/** 部署模型 */
	public static final String BPM_DEPLOY_MODEL = "BPM_DEPLOY_MODEL";

	/** 删除模型 */
	public static final String BPM_REMOVE_MODEL = "BPM_REMOVE_MODEL";

	/** 导入 BPMN 为模型 */
	public static final String BPM_IMPORT_MODEL = "BPM_IMPORT_MODEL";

	/** 加签：给任务加 SIGN_USER 的子任务 */
	public static final String BPM_ADD_TASKINSTANCE = "BPM_ADD_TASKINSTANCE";

	/** 减签：去掉 SIGN_USER 的子任务 */
	public static final String BPM_SUB_TASKINSTANCE = "BPM_SUB_TASKINSTANCE";

	/** 流程的人工任务，按优先级排列 */
	public static final String BPM_GET_USERTASKS_SORTEDBYPRIORTY = "BPM_GET_USERTASKS_SORTEDBYPRIORTY";

	/** 客户的待办任务，按优先级排列（分页） */
	public static final String BPM_GET_CUSTREADYTASKS_BYPRIORITY = "BPM_GET_CUSTREADYTASKS_BYPRIORITY";

	/** 客户的待办任务数 */
	public static final String BPM_GET_CUSTREADYTASK_COUNT_BYPRIORITY = "BPM_GET_CUSTREADYTASK_COUNT_BYPRIORITY";

	/** 客户运行中流程的业务主题 */
	public static final String BPM_GET_CUST_DOING_BUSINESS = "BPM_GET_CUST_DOING_BUSINESS";

	/** 客户已结束流程的业务主题 */
	public static final String BPM_GET_CUST_DONE_BUSINESS = "BPM_GET_CUST_DONE_BUSINESS";

	/** 流程实例某优先级的当前任务 */
	public static final String BPM_GET_READYTASKS_BYPRIORITY = "BPM_GET_READYTASKS_BYPRIORITY";

	/** 提交多个流程实例某优先级的当前任务 */
	public static final String BPM_COMPLETE_TASKS_BYPRIORITY = "BPM_COMPLETE_TASKS_BYPRIORITY";

	/** 更新流程变量 */
	public static final String BPM_UPDATE_PROCESS_EXTENSION_DATA = "BPM_UPDATE_PROCESS_EXTENSION_DATA";

	/** 某优先级人工任务的表单 */
	public static final String BPM_GET_FORMKEY_BYPRIORITY = "BPM_GET_FORMKEY_BYPRIORITY";

	/** 流程实例当前的优先级 */
	public static final String BPM_GET_CURRENT_PRIORITY = "BPM_GET_CURRENT_PRIORITY";

	/** 某优先级当前任务的变量 */
	public static final String BPM_GET_TASK_VARIABLES_BYPRIORITY = "BPM_GET_TASK_VARIABLES_BYPRIORITY";

	/** 用户能否处理某优先级的当前任务 */
	public static final String BPM_HAS_TASK_PERMISSION_BYPRIORITY = "BPM_HAS_TASK_PERMISSION_BYPRIORITY";

	/** 用户参与的、被催办或已结束的流程实例（分页） */
	public static final String BPM_GET_CUSTDONEORREMINDTASK = "BPM_GET_CUSTDONEORREMINDTASK";

	/** 流程步骤的复核配置 */
	public static final String BPM_GET_CUSTCHECKCONFIG = "BPM_GET_CUSTCHECKCONFIG";

	/** 客户的已办任务 */
	public static final String BPM_GET_CUST_DONETASK_RECORDS = "BPM_GET_CUST_DONETASK_RECORDS";

	/** 任务未完成 */
	public static final String BPM_STATE_TASK_UNCOMPLETE = "0";

	/** 任务已完成 */
	public static final String BPM_STATE_TASK_COMPLETED = "1";

	/** 任务被删除 */
	public static final String BPM_STATE_TASK_DELETED = "2";

	/** 异常的错误信息：取最内层原因的信息 */
	public static String getFormatErrorMessage(Exception e) {
		// Starts from the exception itself, so an exception without a cause yields its own
		// message.
		Throwable cause = e;
		// Follows getCause until it returns null, and stops at a Throwable that names itself as
		// its cause. For example, a wrapper caused by IllegalStateException("x"), which has no
		// cause of its own, yields "x".
		while (cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		// A null message falls back to toString, which for a plain Throwable gives the class name,
		// for example "java.lang.NullPointerException", so callers still get some text.
		return cause.getMessage() == null ? cause.toString() : cause.getMessage();
	}
}
