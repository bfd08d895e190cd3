/*
 * Runs workflow operations on an Activiti engine. dispatchBpmRequest sets the engine's
 * authenticated user from USER_CODE; dispatch then switches on BPM_OP, and each case reads its
 * inputs through text, required, variables, number and definition. Listings go through page and
 * become TaskBean, HistoricTaskBean or HistoricProcessInstanceBean rows, which query history again
 * for state, variables and the previous completed task. Rollback and withdraw share jump, which
 * runs JumpCommand inside the engine to end a task and re-enter an earlier node, then gives the
 * new task to that node's last handler and marks it with the local variable isRollback.
 */
package com.fennovik.frame.bpm.manager;

import com.fennovik.frame.bpm.bean.HistoricProcessInstanceBean;
import com.fennovik.frame.bpm.bean.HistoricTaskBean;
import com.fennovik.frame.bpm.bean.TaskBean;
import com.fennovik.frame.bpm.engine.impl.Page;
import com.fennovik.frame.util.DateUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.bpmn.converter.BpmnXMLConverter;
import org.activiti.bpmn.model.Process;
import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.FormService;
import org.activiti.engine.HistoryService;
import org.activiti.engine.ManagementService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricVariableInstance;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.identity.Authentication;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.task.TaskDefinition;
import org.activiti.engine.impl.util.io.StringStreamSource;
import org.activiti.engine.query.Query;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.Model;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.DelegationState;
import org.activiti.engine.task.Task;

/**
 * 流程基本操作：部署、发起、认领、处理、代理、退回、撤销、加签、查询、模型等，按请求参数 BPM_OP 分派。
 * 当前用户为公共参数 USER_CODE；控制参数以外的请求参数作为流程或任务变量。
 */
public class ProcessBaseManager {

	/** 不作为流程或任务变量的请求参数 */
	protected static final Set<String> CONTROL_KEYS = new HashSet<String>(Arrays.asList("BPM_OP", "businessCode", "PROCESS_KEY",
			"processDefinitionId", "processInstanceId", "taskId", "priority", "deploymentId", "BPMN_XML", "DEPLOY_NAME", "DELEGATE_USER",
			"SIGN_USER", "PROCESS_INSTANCE_IDS", "MODEL_ID", "MODEL_KEY", "MODEL_NAME", "MODEL_DESCRIPTION", "start", "limit",
			"genericServiceResult", "USER_CODE"));

	/** 催办次数的流程变量 */
	protected static final String REMIND_COUNT = "REMIND_COUNT";

	/**
	 * All six services come from the single engine passed to the constructor and cannot be
	 * replaced afterwards.
	 */
	protected final RepositoryService repositoryService;

	protected final RuntimeService runtimeService;

	protected final TaskService taskService;

	protected final HistoryService historyService;

	protected final FormService formService;

	protected final ManagementService managementService;

	public ProcessBaseManager(ProcessEngine processEngine) {
		repositoryService = processEngine.getRepositoryService();
		runtimeService = processEngine.getRuntimeService();
		taskService = processEngine.getTaskService();
		historyService = processEngine.getHistoryService();
		formService = processEngine.getFormService();
		managementService = processEngine.getManagementService();
	}

	/** 以当前用户执行 BPM_OP 指定的操作 */
	public Object dispatchBpmRequest(Map requestParams, Map commParams) {
		// A missing commParams or USER_CODE leaves the user null, so user-filtered queries run
		// with a null user.
		String user = commParams == null ? null : (String) commParams.get("USER_CODE");
		// Activiti keeps this user per thread and records it as the starter of processes started
		// here, which startedBy in the listings depends on.
		Authentication.setAuthenticatedUserId(user);
		try {
			// A missing BPM_OP becomes the text "null" through String.valueOf, so it reaches the
			// default case and is rejected as an unknown code instead of failing the switch.
			return dispatch(String.valueOf(requestParams.get("BPM_OP")), requestParams, user);
		} finally {
			// Cleared in finally, even when the operation throws, so a reused thread does not
			// carry this user into the next request.
			Authentication.setAuthenticatedUserId(null);
		}
	}

	/**
	 * Returns whatever the chosen operation yields: an id, a map, a Page, a bean, a list, a form
	 * key, or null for pure actions. Engine and argument errors propagate as Activiti exceptions.
	 */
	protected Object dispatch(String op, Map params, String user) {
		// taskId is read once for all cases; cases that use it pass it through task(), which
		// rejects a null or unknown id.
		String taskId = text(params, "taskId");
		switch (op) {
		case BpmConstants.BPM_DEPLOY:
			// DEPLOY_NAME defaults to "process"; the name also forms the resource name, so "leave"
			// is deployed as "leave.bpmn20.xml", a suffix the engine parses as BPMN.
			String name = text(params, "DEPLOY_NAME") == null ? "process" : text(params, "DEPLOY_NAME");
			return repositoryService.createDeployment().name(name).addString(name + ".bpmn20.xml", required(params, "BPMN_XML")).deploy().getId();
		case BpmConstants.BPM_LIST_PROCESSDEFINITIONS:
			ProcessDefinitionQuery definitions = repositoryService.createProcessDefinitionQuery();
			if (text(params, "PROCESS_KEY") != null) {
				definitions.processDefinitionKey(text(params, "PROCESS_KEY"));
			}
			// Sorted by key ascending and then version descending, so the newest version of each
			// key comes first.
			return page(definitions.orderByProcessDefinitionKey().asc().orderByProcessDefinitionVersion().desc(), params);
		case BpmConstants.BPM_START:
			// Every non-control request parameter becomes a process variable of the new instance.
			ProcessInstance instance = runtimeService.startProcessInstanceByKey(required(params, "PROCESS_KEY"), variables(params));
			HashMap<String, Object> started = new HashMap<String, Object>();
			started.put("processInstanceId", instance.getId());
			started.put("processDefinitionId", instance.getProcessDefinitionId());
			// Read right after the start, so it lists the tasks the new instance is waiting on,
			// such as "2505" or "2505,2508" after a parallel split; it is empty when the process
			// ran straight to its end.
			started.put("taskIds", currentTaskIds(instance.getId()));
			return started;
		case BpmConstants.BPM_START_BYFORM:
			Map<String, String> properties = new HashMap<String, String>();
			// Form properties are strings, so each variable is converted with String.valueOf,
			// while a null value stays null.
			for (Map.Entry<String, Object> entry : variables(params).entrySet()) {
				properties.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
			}
			Map<String, Object> byForm = new HashMap<String, Object>();
			// The definition comes from processDefinitionId, else the latest version of
			// PROCESS_KEY, else the definition of processInstanceId.
			byForm.put("processInstanceId", formService.submitStartFormData(definition(params).getId(), properties).getId());
			return byForm;
		case BpmConstants.BPM_CLAIM_TASK:
			// Looking the task up first means an unknown id fails with this class's not-found
			// message instead of an engine message.
			taskService.claim(task(taskId).getId(), user);
			return null;
		case BpmConstants.BPM_UNCLAIM_TASK:
			taskService.unclaim(task(taskId).getId());
			return null;
		case BpmConstants.BPM_COMPLETE_TASK:
			Task completing = task(taskId);
			// An unassigned task is claimed for the current user first, so the completion is
			// recorded against that user.
			if (completing.getAssignee() == null) {
				taskService.claim(taskId, user);
			}
			// The completion receives the non-control request parameters as its variables.
			taskService.complete(taskId, variables(params));
			Map<String, Object> completed = new HashMap<String, Object>();
			// The process instance id is read from the task fetched before completion, because the
			// task no longer exists once it is completed.
			completed.put("processInstanceId", completing.getProcessInstanceId());
			return completed;
		case BpmConstants.BPM_GET_FORMKEY:
			return formService.getTaskFormData(task(taskId).getId()).getFormKey();
		case BpmConstants.BPM_GET_TASK_STATUS:
			return taskBean(task(taskId));
		case BpmConstants.BPM_LIST_ALL_PROCESSINSTANCES:
			return processPage(historyService.createHistoricProcessInstanceQuery().orderByProcessInstanceStartTime().desc(), params);
		case BpmConstants.BPM_LIST_STARTED_PROCESSINSTANCES:
			// startedBy matches the starter recorded through Authentication when each instance was
			// started.
			return processPage(historyService.createHistoricProcessInstanceQuery().startedBy(user).orderByProcessInstanceStartTime().desc(), params);
		case BpmConstants.BPM_LIST_INVOLVED_PROCESSINSTANCES:
			return processPage(historyService.createHistoricProcessInstanceQuery().involvedUser(user).orderByProcessInstanceStartTime().desc(), params);
		case BpmConstants.BPM_LIST_READYTASKS:
			// The user's assigned tasks, sorted by ascending priority and then newest first;
			// process variables are loaded with each task.
			return taskPage(taskService.createTaskQuery().taskAssignee(user).includeProcessVariables().orderByTaskPriority().asc()
					.orderByTaskCreateTime().desc(), params);
		case BpmConstants.BPM_LIST_UNCLAIMEDTASKS:
			// The engine's candidate-user query only returns tasks the user may take that have no
			// assignee yet.
			return taskPage(taskService.createTaskQuery().taskCandidateUser(user).includeProcessVariables().orderByTaskCreateTime().desc(), params);
		case BpmConstants.BPM_LIST_DONETASKS:
			// Finished tasks the user handled, most recently ended first. They are mapped to
			// HistoricTaskBean while the total from the raw query is kept.
			Page done = page(historyService.createHistoricTaskInstanceQuery().taskAssignee(user).finished().includeProcessVariables()
					.orderByHistoricTaskInstanceEndTime().desc(), params);
			List<HistoricTaskBean> doneBeans = new ArrayList<HistoricTaskBean>();
			for (Object historic : done.getDataList()) {
				doneBeans.add(historicTaskBean((HistoricTaskInstance) historic));
			}
			return new Page(doneBeans, done.getTotalCount());
		case BpmConstants.BPM_LIST_DELEGATED_TASKS:
			// Tasks the user owns whose delegation is still pending, that is, handed to someone
			// else and not yet resolved.
			Page delegated = page(taskService.createTaskQuery().taskOwner(user).taskDelegationState(DelegationState.PENDING)
					.orderByTaskCreateTime().desc(), params);
			List<HistoricTaskBean> delegatedBeans = new ArrayList<HistoricTaskBean>();
			for (Object pending : delegated.getDataList()) {
				// Each pending task is read again from history so this list has the same
				// HistoricTaskBean shape as the done-task list.
				delegatedBeans.add(historicTaskBean(historyService.createHistoricTaskInstanceQuery().taskId(((Task) pending).getId())
						.includeProcessVariables().singleResult()));
			}
			return new Page(delegatedBeans, delegated.getTotalCount());
		case BpmConstants.BPM_DELEGATE_TASK:
			// delegateTask makes the current assignee the owner, so an unassigned task is first
			// given to the current user; the task then returns to that user on resolve.
			if (task(taskId).getAssignee() == null) {
				taskService.setAssignee(taskId, user);
			}
			taskService.delegateTask(taskId, required(params, "DELEGATE_USER"));
			return null;
		case BpmConstants.BPM_RESOLVE_TASK:
			// Resolving ends the pending delegation and returns the task to its owner, passing
			// along the non-control parameters as variables.
			taskService.resolveTask(task(taskId).getId(), variables(params));
			return null;
		case BpmConstants.BPM_ROLLBACM_TASK:
			Task current = task(taskId);
			// The target is the most recent completed task at another node of the same instance.
			HistoricTaskInstance previous = previousTask(current.getProcessInstanceId(), current.getTaskDefinitionKey());
			if (previous == null) {
				throw new ActivitiException("任务【" + taskId + "】没有可退回的上一步人工任务");
			}
			// Returns the id of the new task at the earlier node.
			return jump(current, previous, "rollback");
		case BpmConstants.BPM_WITHDRAW_TASK:
			Task next = task(taskId);
			HistoricTaskInstance mine = previousTask(next.getProcessInstanceId(), next.getTaskDefinitionKey());
			// Withdraw uses the same previous-task search as rollback, but only that task's
			// handler may pull the work back.
			if (mine == null || !mine.getAssignee().equals(user)) {
				throw new ActivitiException("只有上一步任务的处理人才能撤销");
			}
			// Withdraw is refused once the next task has a claim time, is delegated, or has signer
			// sub-tasks, since someone has already acted on it.
			if (historyService.createHistoricTaskInstanceQuery().taskId(taskId).singleResult().getClaimTime() != null
					|| next.getDelegationState() != null || !taskService.getSubTasks(taskId).isEmpty()) {
				throw new ActivitiException("下一步任务【" + next.getName() + "】已经处理中，不能撤销");
			}
			return jump(next, mine, "withdraw");
		case BpmConstants.BPM_SUSPEND_TASK:
			// The whole process instance is suspended, so every one of its tasks stops, not only
			// this one.
			runtimeService.suspendProcessInstanceById(task(taskId).getProcessInstanceId());
			return null;
		case BpmConstants.BPM_DELETE_DEPLOYMENT:
			// Cascading deletion also removes the deployment's process instances and their
			// history.
			repositoryService.deleteDeployment(required(params, "deploymentId"), true);
			return null;
		case BpmConstants.BPM_DELETE_ALL_DEPLOYMENT:
			// Deletes every deployment, each with cascade, so all instances and history go with
			// them.
			for (Deployment deployment : repositoryService.createDeploymentQuery().list()) {
				repositoryService.deleteDeployment(deployment.getId(), true);
			}
			return null;
		case BpmConstants.BPM_SUSPEND_PROCESS:
			repositoryService.suspendProcessDefinitionById(definition(params).getId());
			return null;
		case BpmConstants.BPM_DELETE_PROCESS:
			// Deletes the whole deployment of the definition with cascade, so any other
			// definitions in that deployment are removed as well.
			repositoryService.deleteDeployment(definition(params).getDeploymentId(), true);
			return null;
		case BpmConstants.BPM_DELETE_PROCESSINSTANCE:
			String deleting = required(params, "processInstanceId");
			// The runtime delete runs only while the instance is still running; an ended instance
			// just has its history removed below.
			if (runtimeService.createProcessInstanceQuery().processInstanceId(deleting).count() > 0) {
				runtimeService.deleteProcessInstance(deleting, "deleted");
			}
			historyService.deleteHistoricProcessInstance(deleting);
			return null;
		case BpmConstants.BPM_DELETE_PROCESSINSTANCE_WITHOUT_CASCADE:
			// Ends the running instance with reason "deleted" and keeps its history.
			runtimeService.deleteProcessInstance(required(params, "processInstanceId"), "deleted");
			return null;
		case BpmConstants.BPM_GET_TASK_VARIABLES:
			// Copies all variables visible to the task, both local and inherited from the process.
			return new HashMap<String, Object>(taskService.getVariables(task(taskId).getId()));
		case BpmConstants.BPM_GET_PROCESS_VARIABELS:
			// processVariables chooses runtime or history depending on whether the instance is
			// still running.
			return processVariables(required(params, "processInstanceId"));
		case BpmConstants.BPM_FIND_USERTASKS:
			return userTasks(definition(params));
		case BpmConstants.BPM_LIST_MODEL:
			return page(repositoryService.createModelQuery().orderByCreateTime().desc(), params);
		case BpmConstants.BPM_NEW_MODEL:
			String key = required(params, "MODEL_KEY");
			String modelName = text(params, "MODEL_NAME") == null ? key : text(params, "MODEL_NAME");
			// The new model is seeded with a minimal BPMN of one start event, one flow and one end
			// event; key and name are escaped with xml(). Returns the model id, or "REKEY" when
			// the key is taken.
			return newModel(key, modelName, text(params, "MODEL_DESCRIPTION"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<definitions xmlns=\"http://www.omg.org/spec/BPMN/20100524/MODEL\" targetNamespace=\"http://www.fennovik.com/bpm\">\n"
					+ "  <process id=\"" + xml(key) + "\" name=\"" + xml(modelName) + "\" isExecutable=\"true\">\n"
					+ "    <startEvent id=\"start\"/>\n    <sequenceFlow id=\"flow\" sourceRef=\"start\" targetRef=\"end\"/>\n    <endEvent id=\"end\"/>\n"
					+ "  </process>\n</definitions>\n");
		case BpmConstants.BPM_DEPLOY_MODEL:
			Model model = repositoryService.getModel(required(params, "MODEL_ID"));
			if (model == null) {
				throw new ActivitiObjectNotFoundException("模型【" + params.get("MODEL_ID") + "】不存在", Model.class);
			}
			// newModel stores key and name URL-encoded, so they are decoded before use; for
			// example "leave flow" is saved as "leave+flow" and read back as "leave flow".
			String resource = decode(model.getKey()) + ".bpmn20.xml";
			// The editor source is read as UTF-8 text and deployed under the decoded model name.
			String deploymentId = repositoryService.createDeployment().name(decode(model.getName()))
					.addString(resource, new String(repositoryService.getModelEditorSource(model.getId()), StandardCharsets.UTF_8)).deploy().getId();
			// The model remembers its latest deployment id, and saving it makes that link
			// persistent.
			model.setDeploymentId(deploymentId);
			repositoryService.saveModel(model);
			return deploymentId;
		case BpmConstants.BPM_REMOVE_MODEL:
			repositoryService.deleteModel(required(params, "MODEL_ID"));
			return null;
		case BpmConstants.BPM_IMPORT_MODEL:
			String bpmn = required(params, "BPMN_XML");
			// The BPMN is parsed without schema validation, and only its main process is used;
			// that process's id becomes the model key.
			Process process = new BpmnXMLConverter().convertToBpmnModel(new StringStreamSource(bpmn, "UTF-8"), false, false, "UTF-8").getMainProcess();
			if (process == null) {
				throw new ActivitiIllegalArgumentException("BPMN_XML 中没有流程（process）");
			}
			String imported = newModel(process.getId(), process.getName() == null ? process.getId() : process.getName(),
					text(params, "MODEL_DESCRIPTION"), bpmn);
			// A clash returns "REKEY"; success returns "true" instead of the new model id.
			return "REKEY".equals(imported) ? imported : "true";
		case BpmConstants.BPM_ADD_TASKINSTANCE:
			Task parent = task(taskId);
			// A standalone task becomes a signer sub-task through its parent id and copies the
			// parent's name (with a suffix), priority and process ids.
			TaskEntity signer = (TaskEntity) taskService.newTask();
			signer.setParentTaskId(parent.getId());
			signer.setName(parent.getName() + "（加签）");
			signer.setAssignee(required(params, "SIGN_USER"));
			signer.setPriority(parent.getPriority());
			// With the process instance id set, instance-level task queries such as currentTaskIds
			// and processBean also return the signer task.
			signer.setProcessInstanceId(parent.getProcessInstanceId());
			signer.setProcessDefinitionId(parent.getProcessDefinitionId());
			// Once saved, the parent reports addTaskState "1" in taskBean, and withdraw is refused
			// while the signer task exists.
			taskService.saveTask(signer);
			return signer.getId();
		case BpmConstants.BPM_SUB_TASKINSTANCE:
			String signUser = required(params, "SIGN_USER");
			// Only the first sub-task assigned to SIGN_USER is deleted, and the method returns
			// straight after; other sub-tasks for the same user remain.
			for (Task sub : taskService.getSubTasks(task(taskId).getId())) {
				if (signUser.equals(sub.getAssignee())) {
					taskService.deleteTask(sub.getId(), "deleted");
					return null;
				}
			}
			// Reached only when no sub-task matches SIGN_USER, including when the task has no
			// sub-tasks at all.
			throw new ActivitiObjectNotFoundException("任务【" + taskId + "】没有【" + signUser + "】的加签", Task.class);
		default:
			// Any other code, including the text "null" for a missing BPM_OP, ends here.
			throw new ActivitiIllegalArgumentException("工作流操作码【" + op + "】不存在！");
		}
	}

	/** 新建模型（标识、名称、描述以 URL 编码保存，内容为 BPMN），标识已存在时为 REKEY */
	private String newModel(String key, String name, String description, String bpmn) {
		// Keys are compared in encoded form, because that is how newModel stores them.
		if (repositoryService.createModelQuery().modelKey(encode(key)).count() > 0) {
			return "REKEY";
		}
		Model model = repositoryService.newModel();
		model.setKey(encode(key));
		model.setName(encode(name));
		model.setMetaInfo(description == null ? null : encode(description));
		repositoryService.saveModel(model);
		// The editor source is added after saveModel, because it is attached by model id, which
		// exists only once the model is saved.
		repositoryService.addModelEditorSource(model.getId(), bpmn.getBytes(StandardCharsets.UTF_8));
		return model.getId();
	}

	/**
	 * UTF-8 is a standard charset on every JVM, so this wrapper is not expected to throw; decode
	 * below works the same way.
	 */
	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ActivitiException(e.getMessage(), e);
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ActivitiException(e.getMessage(), e);
		}
	}

	/**
	 * & is replaced first so the ampersands added by the later replacements are not escaped again;
	 * for example a"b&c becomes a&quot;b&amp;c.
	 */
	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/** 任务跳到上一步 previous 的节点，新任务交给其处理人并标记为退回 */
	private String jump(Task task, HistoricTaskInstance previous, String reason) {
		// Runs as an engine command so the task, its execution and the history records change
		// together inside the engine's command context.
		managementService.executeCommand(new JumpCommand(task.getId(), previous.getTaskDefinitionKey(), reason));
		// Expects exactly one open task at the target node of this instance after the jump.
		Task back = taskService.createTaskQuery().processInstanceId(task.getProcessInstanceId()).taskDefinitionKey(previous.getTaskDefinitionKey())
				.singleResult();
		// The new task goes straight to whoever completed the earlier node, instead of passing
		// through candidate claiming.
		taskService.setAssignee(back.getId(), previous.getAssignee());
		// This local marker is what taskBean reads as isRollback "1".
		taskService.setVariableLocal(back.getId(), "isRollback", "1");
		return back.getId();
	}

	/** 结束任务（原因 reason）并让其执行进入节点 activityId */
	private static class JumpCommand implements Command<Void> {

		private final String taskId;

		private final String activityId;

		private final String reason;

		JumpCommand(String taskId, String activityId, String reason) {
			this.taskId = taskId;
			this.activityId = activityId;
			this.reason = reason;
		}

		@Override
		public Void execute(CommandContext commandContext) {
			// The execution is taken before deletion, because the task is removed from it in the
			// next steps.
			TaskEntity task = commandContext.getTaskEntityManager().findTaskById(taskId);
			ExecutionEntity execution = task.getExecution();
			// The given reason becomes the historic delete reason, which historicTaskBean reads
			// and previousTask filters out.
			commandContext.getTaskEntityManager().deleteTask(task, reason, false);
			// Detaches the task so the execution no longer lists it before it moves on.
			execution.removeTask(task);
			// Closes the current activity in history before the execution enters the target node.
			commandContext.getHistoryManager().recordActivityEnd(execution);
			// Entering the target user-task node creates a new task there.
			execution.executeActivity(execution.getProcessDefinition().findActivity(activityId));
			return null;
		}
	}

	protected static String text(Map params, String key) {
		Object value = params.get(key);
		// Empty strings count as missing, so taskId "" behaves like no taskId.
		return value == null || String.valueOf(value).isEmpty() ? null : String.valueOf(value);
	}

	protected static String required(Map params, String key) {
		String value = text(params, key);
		if (value == null) {
			// Required values must be present and non-empty; otherwise the operation stops before
			// touching the engine.
			throw new ActivitiIllegalArgumentException("缺少参数【" + key + "】");
		}
		return value;
	}

	/** 控制参数以外的请求参数 */
	@SuppressWarnings("unchecked")
	protected static Map<String, Object> variables(Map params) {
		Map<String, Object> variables = new HashMap<String, Object>();
		for (Map.Entry<String, Object> entry : ((Map<String, Object>) params).entrySet()) {
			// Only exact key matches are excluded, so "taskid" with different case would become a
			// variable.
			if (!CONTROL_KEYS.contains(entry.getKey())) {
				variables.put(entry.getKey(), entry.getValue());
			}
		}
		return variables;
	}

	protected static String date(Date date) {
		return DateUtil.covertDateToString(date);
	}

	/** 按 start、limit（默认 0、20）取一页 */
	protected static Page page(Query<?, ?> query, Map params) {
		// start is a row offset, not a page number; start 40 with limit 20 returns rows 41 to 60,
		// and count runs as a separate query.
		return new Page(query.listPage(number(params, "start", 0), number(params, "limit", 20)), query.count());
	}

	/** 整数参数 key，没有时为 defaultValue */
	protected static int number(Map params, String key, int defaultValue) {
		// A trailing ".0" is stripped so numbers sent as doubles work, turning "40.0" into 40;
		// other decimals such as "2.5" throw NumberFormatException.
		return text(params, key) == null ? defaultValue : Integer.parseInt(text(params, key).replaceAll("\\.0$", ""));
	}

	/**
	 * Converts each task on the page to a TaskBean while keeping the raw query's total.
	 */
	protected Page taskPage(Query<?, ?> query, Map params) {
		Page tasks = page(query, params);
		List<TaskBean> beans = new ArrayList<TaskBean>();
		for (Object task : tasks.getDataList()) {
			beans.add(taskBean((Task) task));
		}
		return new Page(beans, tasks.getTotalCount());
	}

	private Page processPage(Query<?, ?> query, Map params) {
		Page instances = page(query, params);
		List<HistoricProcessInstanceBean> beans = new ArrayList<HistoricProcessInstanceBean>();
		for (Object instance : instances.getDataList()) {
			beans.add(processBean((HistoricProcessInstance) instance));
		}
		return new Page(beans, instances.getTotalCount());
	}

	protected Task task(String taskId) {
		// Process variables are loaded with the task, and a null id is treated as not found
		// instead of being queried.
		Task task = taskId == null ? null : taskService.createTaskQuery().taskId(taskId).includeProcessVariables().singleResult();
		if (task == null) {
			throw new ActivitiObjectNotFoundException("任务【" + taskId + "】不存在", Task.class);
		}
		return task;
	}

	private String currentTaskIds(String processInstanceId) {
		List<String> ids = new ArrayList<String>();
		for (Task task : taskService.createTaskQuery().processInstanceId(processInstanceId).list()) {
			ids.add(task.getId());
		}
		// Joins with commas and gives an empty string when no task is open.
		return String.join(",", ids);
	}

	/** 流程定义：processDefinitionId，或 PROCESS_KEY 的最新版本，或流程实例 processInstanceId 的定义 */
	protected ProcessDefinitionEntity definition(Map params) {
		String id = text(params, "processDefinitionId");
		// processDefinitionId wins; PROCESS_KEY is tried only without it, and processInstanceId
		// only when both are missing.
		if (id == null && text(params, "PROCESS_KEY") != null) {
			ProcessDefinition latest = repositoryService.createProcessDefinitionQuery().processDefinitionKey(text(params, "PROCESS_KEY"))
					.latestVersion().singleResult();
			id = latest == null ? null : latest.getId();
		}
		if (id == null && text(params, "processInstanceId") != null) {
			HistoricProcessInstance instance = historyService.createHistoricProcessInstanceQuery()
					.processInstanceId(text(params, "processInstanceId")).singleResult();
			id = instance == null ? null : instance.getProcessDefinitionId();
		}
		if (id == null) {
			throw new ActivitiObjectNotFoundException("找不到流程定义", ProcessDefinition.class);
		}
		// Returns the deployed entity, whose activities the user-task and multi-instance lookups
		// read.
		return deployedDefinition(id);
	}

	/** 已部署的流程定义 id */
	private ProcessDefinitionEntity deployedDefinition(String id) {
		// Relies on the engine's RepositoryServiceImpl, the class exposing deployed definitions
		// with their parsed activities.
		return (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService).getDeployedProcessDefinition(id);
	}

	/** 流程定义的人工任务节点 */
	protected static List<ActivityImpl> userTasks(ProcessDefinitionEntity definition) {
		List<ActivityImpl> userTasks = new ArrayList<ActivityImpl>();
		for (ActivityImpl activity : definition.getActivities()) {
			// Only nodes whose type property is userTask count; gateways, events and service tasks
			// are skipped.
			if ("userTask".equals(activity.getProperty("type"))) {
				userTasks.add(activity);
			}
		}
		return userTasks;
	}

	/** 人工任务节点的 activiti:priority（未设时为 50） */
	protected static int priorityOf(ActivityImpl activity) {
		TaskDefinition definition = (TaskDefinition) activity.getProperty("taskDefinition");
		// Expects a literal number in activiti:priority; an expression such as ${p} would fail to
		// parse.
		return definition.getPriorityExpression() == null ? Task.DEFAULT_PRIORITY
				: Integer.parseInt(definition.getPriorityExpression().getExpressionText().trim());
	}

	protected static String formKeyOf(ActivityImpl activity) {
		TaskDefinition definition = (TaskDefinition) activity.getProperty("taskDefinition");
		// Returns the raw form key text, or null when the node has none.
		return definition.getFormKeyExpression() == null ? null : definition.getFormKeyExpression().getExpressionText();
	}

	/** 流程实例中最近完成的人工任务（不含节点 excludeKey） */
	protected HistoricTaskInstance previousTask(String processInstanceId, String excludeKey) {
		// A task outside any process instance has no history to search, so there is no previous
		// task.
		if (processInstanceId == null) {
			return null;
		}
		// Finished tasks, most recently ended first, so the first match is the latest.
		for (HistoricTaskInstance historic : historyService.createHistoricTaskInstanceQuery().processInstanceId(processInstanceId).finished()
				.orderByHistoricTaskInstanceEndTime().desc().list()) {
			// Only tasks ended with reason "completed" count, so tasks ended by rollback, withdraw
			// or deletion are skipped; with history [B completed, A completed] and excludeKey B,
			// the result is A.
			if ("completed".equals(historic.getDeleteReason()) && historic.getTaskDefinitionKey() != null
					&& !historic.getTaskDefinitionKey().equals(excludeKey)) {
				return historic;
			}
		}
		return null;
	}

	protected String definitionName(String processDefinitionId) {
		ProcessDefinition definition = processDefinitionId == null ? null
				: repositoryService.createProcessDefinitionQuery().processDefinitionId(processDefinitionId).singleResult();
		return definition == null ? null : definition.getName();
	}

	/** running 运行中，suspended 挂起，ended 已结束 */
	protected String processState(String processInstanceId) {
		ProcessInstance instance = runtimeService.createProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
		// A missing runtime instance means it has ended, otherwise the suspension flag decides
		// between suspended and running.
		return instance == null ? "ended" : instance.isSuspended() ? "suspended" : "running";
	}

	/** 流程变量：运行中取运行时变量，已结束取历史变量 */
	protected Map<String, Object> processVariables(String processInstanceId) {
		Map<String, Object> variables = new HashMap<String, Object>();
		// A running instance gives live variables, including values not yet written to history.
		if (runtimeService.createProcessInstanceQuery().processInstanceId(processInstanceId).count() > 0) {
			variables.putAll(runtimeService.getVariables(processInstanceId));
		} else {
			// An ended instance falls back to its historic process-level variables.
			for (HistoricVariableInstance variable : historicVariables(processInstanceId)) {
				variables.put(variable.getVariableName(), variable.getValue());
			}
		}
		return variables;
	}

	/** 流程实例的历史流程变量（不含任务的本地变量） */
	private List<HistoricVariableInstance> historicVariables(String processInstanceId) {
		List<HistoricVariableInstance> variables = new ArrayList<HistoricVariableInstance>();
		for (HistoricVariableInstance variable : historyService.createHistoricVariableInstanceQuery().processInstanceId(processInstanceId).list()) {
			// Task-local variables carry a task id and are left out.
			if (variable.getTaskId() == null) {
				variables.add(variable);
			}
		}
		return variables;
	}

	protected TaskBean taskBean(Task task) {
		TaskBean bean = new TaskBean();
		bean.setTask(task);
		// Start time, starter and reminder flag stay null for a task without a process instance.
		HistoricProcessInstance instance = task.getProcessInstanceId() == null ? null
				: historyService.createHistoricProcessInstanceQuery().processInstanceId(task.getProcessInstanceId()).singleResult();
		if (instance != null) {
			bean.setStartTime(date(instance.getStartTime()));
			bean.setStartUserId(instance.getStartUserId());
			// REMIND_COUNT is read from the live or historic process variables, depending on
			// whether the instance is still running.
			Object reminded = processVariables(instance.getId()).get(REMIND_COUNT);
			bean.setRemindState(reminded instanceof Number && ((Number) reminded).intValue() > 0 ? "1" : "0");
		}
		bean.setProcessDefinitionName(definitionName(task.getProcessDefinitionId()));
		// No node is excluded here, so the previous task may be an earlier round of the current
		// node.
		HistoricTaskInstance previous = previousTask(task.getProcessInstanceId(), null);
		if (previous != null) {
			bean.setPreTaskName(previous.getName());
			bean.setPreAssignee(previous.getAssignee());
		}
		if (task.getTaskDefinitionKey() != null) {
			// Assumes the task's node exists in the deployed definition.
			Object multi = deployedDefinition(task.getProcessDefinitionId()).findActivity(task.getTaskDefinitionKey()).getProperty("multiInstance");
			bean.setMultiTaskType(multi == null ? null : String.valueOf(multi));
		}
		// The same local variable map supplies both the rollback flag and attributeMap.
		Map<String, Object> local = taskService.getVariablesLocal(task.getId());
		bean.setIsDelegate(task.getDelegationState() == DelegationState.PENDING ? "1" : "0");
		bean.setTaskState(BpmConstants.BPM_STATE_TASK_UNCOMPLETE);
		bean.setIsUnclaim(task.getAssignee() == null ? "1" : "0");
		bean.setIsRollback("1".equals(local.get("isRollback")) ? "1" : "0");
		// Any sub-task, typically an added signer, sets the flag.
		bean.setAddTaskState(taskService.getSubTasks(task.getId()).isEmpty() ? "0" : "1");
		bean.setSubTaskState(task.getParentTaskId() == null ? "0" : "1");
		bean.setAttributeMap(local);
		return bean;
	}

	protected HistoricTaskBean historicTaskBean(HistoricTaskInstance historic) {
		HistoricTaskBean bean = new HistoricTaskBean(historic);
		bean.setProcessDefinitionName(definitionName(historic.getProcessDefinitionId()));
		bean.setProcessInstanceState(historic.getProcessInstanceId() == null ? null : processState(historic.getProcessInstanceId()));
		// A delegated task keeps its owner while another user holds the assignment, so owner and
		// assignee differ.
		bean.setIsDelegate(historic.getOwner() != null && !historic.getOwner().equals(historic.getAssignee()) ? "1" : "0");
		// The task's own node is excluded, so the previous task is always a different step.
		HistoricTaskInstance previous = previousTask(historic.getProcessInstanceId(), historic.getTaskDefinitionKey());
		if (previous != null) {
			bean.setPreTaskName(previous.getName());
			bean.setPreAssignee(previous.getAssignee());
		}
		// Rollback and withdraw are recognised only through the delete reasons that JumpCommand
		// records.
		bean.setIsRollback("rollback".equals(historic.getDeleteReason()) || "withdraw".equals(historic.getDeleteReason()) ? "1" : "0");
		return bean;
	}

	protected HistoricProcessInstanceBean processBean(HistoricProcessInstance instance) {
		HistoricProcessInstanceBean bean = new HistoricProcessInstanceBean();
		bean.setHistoricProcessInstance(instance);
		ProcessDefinition definition = repositoryService.createProcessDefinitionQuery().processDefinitionId(instance.getProcessDefinitionId())
				.singleResult();
		if (definition != null) {
			bean.setProcessDefinitionKey(definition.getKey());
			bean.setProcessDefinitionName(definition.getName());
		}
		bean.setProcessInstanceState(processState(instance.getId()));
		List<String> names = new ArrayList<String>();
		// Open tasks are ordered by ascending priority, so the first one supplies the start time
		// and priority shown.
		for (Task task : taskService.createTaskQuery().processInstanceId(instance.getId()).orderByTaskPriority().asc().list()) {
			names.add(task.getName());
			// Only the first task sets these fields; later tasks only add their names.
			if (bean.getCurrentTaskStartTime() == null) {
				bean.setCurrentTaskStartTime(date(task.getCreateTime()));
				bean.setCurrentTaskPriority(String.valueOf(task.getPriority()));
			}
		}
		// Stays null when no task is open, for example after the instance has ended.
		bean.setCurrentTaskName(names.isEmpty() ? null : String.join(",", names));
		HistoricTaskInstance previous = previousTask(instance.getId(), null);
		if (previous != null) {
			bean.setPreTaskName(previous.getName());
			bean.setPreAssignee(previous.getAssignee());
		}
		List<HistoricVariableInstance> variables = historicVariables(instance.getId());
		for (HistoricVariableInstance variable : variables) {
			// Any BIZ_THEME value overwrites an earlier one, so the last one in the list is kept.
			if ("BIZ_THEME".equals(variable.getVariableName())) {
				bean.setBusinesses(String.valueOf(variable.getValue()));
			}
		}
		bean.setProcessVariables(variables);
		return bean;
	}
}
