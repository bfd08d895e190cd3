/*
 * Runs process operations selected by an op code, mostly keyed by a task's priority (its step
 * number) or by the customer process variable CUST_CODE, and passes any other op to the parent
 * dispatch. Each case reads its inputs from the params map, then queries or changes the runtime,
 * task, history and form services. It returns a plain value, a bean list or a Page. The priority
 * helpers match a task's priority to the user-task activity in the process definition with the
 * same priority, so form keys and check configs can be found by step. The REMIND_COUNT process
 * variable is raised by the remind op and read again when listing done-or-reminded instances.
 */
package com.fennovik.frame.bpm.manager;

import com.fennovik.frame.bpm.bean.ActivityBean;
import com.fennovik.frame.bpm.bean.CustBusinessBean;
import com.fennovik.frame.bpm.bean.HistoricProcessInstEntityBean;
import com.fennovik.frame.bpm.bean.HistoricTaskBean;
import com.fennovik.frame.bpm.engine.impl.Page;
import com.fennovik.frame.business.atom.basic.FrameDao;
import com.fennovik.frame.service.model.GenericResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;

/**
 * 流程的优先级与客户操作：人工任务的优先级（activiti:priority）即其在流程中的步骤；
 * 客户的流程带流程变量 CUST_CODE，业务主题为流程变量 BIZ_THEME。
 */
public class ProcessCustManager extends ProcessBaseManager {

	public ProcessCustManager(ProcessEngine processEngine) {
		super(processEngine);
	}

	@Override
	protected Object dispatch(String op, Map params, String user) {
		// Read without a check because several ops don't use it; the remind and current-priority
		// cases pass the same key through required before this value is used.
		String processInstanceId = text(params, "processInstanceId");
		switch (op) {
		case BpmConstants.BPM_REMIND_TASK:
			Object reminded = runtimeService.getVariable(required(params, "processInstanceId"), REMIND_COUNT);
			// A missing or non-numeric count counts as 0, so the first reminder stores 1 and a
			// stored 2 becomes 3.
			int count = (reminded instanceof Number ? ((Number) reminded).intValue() : 0) + 1;
			runtimeService.setVariable(processInstanceId, REMIND_COUNT, count);
			Map<String, Object> remind = new HashMap<String, Object>();
			remind.put("processInstanceId", processInstanceId);
			remind.put("remindCount", count);
			return remind;
		case BpmConstants.BPM_GET_CUSTREADYTASKS_BYPRIORITY:
			// Lowest priority, which is the earliest step, comes first, and ties go to the oldest
			// task; taskPage does the paging.
			return taskPage(custReadyTasks(params, user).includeProcessVariables().orderByTaskPriority().asc().orderByTaskCreateTime().asc(), params);
		case BpmConstants.BPM_GET_CUSTREADYTASK_COUNT_BYPRIORITY:
			// Uses the same filter as the list above, but without ordering, since only the total
			// is needed.
			return custReadyTasks(params, user).count();
		case BpmConstants.BPM_GET_CUST_DOING_BUSINESS:
			// The LinkedHashSet drops repeated themes and keeps the order in which instances came
			// back; no match gives an empty string.
			Set<String> doing = new LinkedHashSet<String>();
			for (ProcessInstance instance : runtimeService.createProcessInstanceQuery().variableValueEquals("CUST_CODE", required(params, "CUST_CODE"))
					.includeProcessVariables().list()) {
				addTheme(doing, instance.getProcessVariables());
			}
			return String.join(",", doing);
		case BpmConstants.BPM_GET_CUST_DONE_BUSINESS:
			Set<String> done = new LinkedHashSet<String>();
			// finished() keeps only ended instances, so this case and the one above split a
			// customer's themes between running and ended business.
			for (HistoricProcessInstance instance : historyService.createHistoricProcessInstanceQuery().finished()
					.variableValueEquals("CUST_CODE", required(params, "CUST_CODE")).includeProcessVariables().list()) {
				addTheme(done, instance.getProcessVariables());
			}
			return String.join(",", done);
		case BpmConstants.BPM_GET_READYTASKS_BYPRIORITY:
			List<Task> ready = tasksOfPriority(params).includeProcessVariables().list();
			// Not paged: every matching task is returned, and the total is the list size.
			return new Page(ready, ready.size());
		case BpmConstants.BPM_COMPLETE_TASKS_BYPRIORITY:
			// 先找出每个流程实例的任务，都有时再提交
			List<List<Task>> found = new ArrayList<List<Task>>();
			// Ids are comma-separated and trimmed before lookup, but the error message shows the
			// untrimmed id; nothing is completed unless every listed instance has a task at this
			// priority.
			for (String instanceId : required(params, "PROCESS_INSTANCE_IDS").split(",")) {
				Map<String, Object> one = new HashMap<String, Object>(params);
				one.put("processInstanceId", instanceId.trim());
				List<Task> tasks = tasksOfPriority(one).list();
				if (tasks.isEmpty()) {
					throw new ActivitiObjectNotFoundException("流程实例【" + instanceId + "】没有优先级为【" + params.get("priority") + "】的当前任务", Task.class);
				}
				found.add(tasks);
			}
			List<CustBusinessBean> submitted = new ArrayList<CustBusinessBean>();
			for (List<Task> tasks : found) {
				CustBusinessBean bean = new CustBusinessBean();
				// The theme and the form key are read from the first task before any task of this
				// instance is completed, because completing can end the instance and remove its
				// runtime variables and the task itself.
				bean.setBizTheme(text(runtimeService.getVariables(tasks.get(0).getProcessInstanceId()), "BIZ_THEME"));
				bean.setPriority(text(params, "priority"));
				bean.setFormKey(formService.getTaskFormData(tasks.get(0).getId()).getFormKey());
				List<String> taskIds = new ArrayList<String>();
				for (Task task : tasks) {
					// Only unassigned tasks are claimed for the user; a task that already has an
					// assignee is completed as it stands.
					if (task.getAssignee() == null) {
						taskService.claim(task.getId(), user);
					}
					taskService.complete(task.getId(), variables(params));
					taskIds.add(task.getId());
				}
				bean.setTaskIds(String.join(",", taskIds));
				submitted.add(bean);
			}
			return submitted;
		case BpmConstants.BPM_UPDATE_PROCESS_EXTENSION_DATA:
			runtimeService.setVariables(required(params, "processInstanceId"), variables(params));
			return null;
		case BpmConstants.BPM_GET_FORMKEY_BYPRIORITY:
			return formKeyOf(activityOfPriority(definition(params), priority(params)));
		case BpmConstants.BPM_GET_CURRENT_PRIORITY:
			// The history query counts running and finished instances alike, so only an unknown id
			// fails here.
			if (historyService.createHistoricProcessInstanceQuery().processInstanceId(required(params, "processInstanceId")).count() == 0) {
				throw new ActivitiObjectNotFoundException("流程实例【" + processInstanceId + "】不存在", ProcessInstance.class);
			}
			// With current tasks at priorities 3 and 5 the result is 3; an instance with no
			// current task returns Integer.MAX_VALUE.
			int current = Integer.MAX_VALUE;
			for (Task task : taskService.createTaskQuery().processInstanceId(processInstanceId).list()) {
				current = Math.min(current, task.getPriority());
			}
			return current;
		case BpmConstants.BPM_GET_TASK_VARIABLES_BYPRIORITY:
			List<Task> ofPriority = tasksOfPriority(params).list();
			if (ofPriority.isEmpty()) {
				throw new ActivitiObjectNotFoundException("没有优先级为【" + params.get("priority") + "】的当前任务", Task.class);
			}
			// When several tasks share the priority, only the first in query order is read, and
			// its variables are returned as a new map.
			return new HashMap<String, Object>(taskService.getVariables(ofPriority.get(0).getId()));
		case BpmConstants.BPM_HAS_TASK_PERMISSION_BYPRIORITY:
			return tasksOfPriority(params).taskCandidateOrAssigned(user).count() > 0;
		case BpmConstants.BPM_GET_CUSTDONEORREMINDTASK:
			return doneOrReminded(params, user);
		case BpmConstants.BPM_GET_USERTASKS_SORTEDBYPRIORTY:
			return userTasksByPriority(params);
		case BpmConstants.BPM_GET_CUSTCHECKCONFIG:
			ProcessDefinitionEntity definition = definition(params);
			GenericResult config = new GenericResult();
			Map<String, Object> query = new HashMap<String, Object>();
			query.put("PROCESS_KEY", definition.getKey());
			// Any non-zero return code is treated as a failed query.
			if (FrameDao.doBexCall("bpmCheckConfigQuery", query, null, config) != 0) {
				throw new ActivitiException("查询流程【" + definition.getKey() + "】的复核配置失败");
			}
			List<CustBusinessBean> checks = new ArrayList<CustBusinessBean>();
			for (Map row : config.getDataList()) {
				CustBusinessBean bean = new CustBusinessBean();
				bean.setPriority(text(row, "PRIORITY"));
				bean.setCheckObj(text(row, "CHECK_OBJ"));
				bean.setCheckType(text(row, "CHECK_TYPE"));
				bean.setCheckWay(text(row, "CHECK_WAY"));
				bean.setDiffCheck(text(row, "DIFF_CHECK"));
				// parseInt throws on a missing or non-numeric PRIORITY; a priority with no
				// matching user task gives a null form key instead of an error.
				ActivityImpl step = activityOfPriority(definition, Integer.parseInt(bean.getPriority()));
				bean.setFormKey(step == null ? null : formKeyOf(step));
				checks.add(bean);
			}
			return checks;
		case BpmConstants.BPM_GET_CUST_DONETASK_RECORDS:
			List<HistoricTaskBean> records = new ArrayList<HistoricTaskBean>();
			// Ordered by end time, newest first.
			for (HistoricTaskInstance historic : historyService.createHistoricTaskInstanceQuery().finished()
					.processVariableValueEquals("CUST_CODE", required(params, "CUST_CODE")).includeProcessVariables()
					.orderByHistoricTaskInstanceEndTime().desc().list()) {
				records.add(historicTaskBean(historic));
			}
			return records;
		default:
			return super.dispatch(op, params, user);
		}
	}

	/**
	 * A null theme is skipped, and any other value is stored as its string form.
	 */
	private static void addTheme(Set<String> themes, Map<String, Object> variables) {
		if (variables.get("BIZ_THEME") != null) {
			themes.add(String.valueOf(variables.get("BIZ_THEME")));
		}
	}

	private static int priority(Map params) {
		// The result of required is discarded; the int comes from number, with 0 as its third
		// argument.
		required(params, "priority");
		return number(params, "priority", 0);
	}

	/** 客户 CUST_CODE 的流程中用户可处理的任务 */
	private TaskQuery custReadyTasks(Map params, String user) {
		return taskService.createTaskQuery().processVariableValueEquals("CUST_CODE", required(params, "CUST_CODE")).taskCandidateOrAssigned(user);
	}

	/** 流程实例 processInstanceId 中优先级为 priority 的当前任务 */
	private TaskQuery tasksOfPriority(Map params) {
		return taskService.createTaskQuery().processInstanceId(required(params, "processInstanceId")).taskPriority(priority(params));
	}

	/**
	 * If several user tasks share a priority, the first in userTasks order wins; null means no
	 * step has that priority.
	 */
	private static ActivityImpl activityOfPriority(ProcessDefinitionEntity definition, int priority) {
		for (ActivityImpl activity : userTasks(definition)) {
			if (priorityOf(activity) == priority) {
				return activity;
			}
		}
		return null;
	}

	/** 流程的人工任务按优先级排列；给出流程实例时带是否当前、最近处理人、结束时间与任务变量 */
	private List<ActivityBean> userTasksByPriority(Map params) {
		String processInstanceId = text(params, "processInstanceId");
		List<ActivityBean> beans = new ArrayList<ActivityBean>();
		for (ActivityImpl activity : userTasks(definition(params))) {
			ActivityBean bean = new ActivityBean();
			bean.setActivityId(activity.getId());
			bean.setActivityName((String) activity.getProperty("name"));
			bean.setPriority(priorityOf(activity));
			bean.setFormKey(formKeyOf(activity));
			// Without an instance id, each bean carries only the definition fields.
			if (processInstanceId != null) {
				// A step counts as current while the instance has a running task for that
				// activity.
				bean.setCurrent(taskService.createTaskQuery().processInstanceId(processInstanceId).taskDefinitionKey(activity.getId()).count() > 0);
				// Newest start first, so index 0 is the latest run of a step that was entered more
				// than once.
				List<HistoricTaskInstance> history = historyService.createHistoricTaskInstanceQuery().processInstanceId(processInstanceId)
						.taskDefinitionKey(activity.getId()).includeTaskLocalVariables().orderByHistoricTaskInstanceStartTime().desc().list();
				if (!history.isEmpty()) {
					bean.setAssignee(history.get(0).getAssignee());
					bean.setEndTime(date(history.get(0).getEndTime()));
					bean.setVariable(history.get(0).getTaskLocalVariables());
				}
			}
			beans.add(bean);
		}
		// Collections.sort is stable, so steps with equal priority keep their userTasks order.
		Collections.sort(beans, new Comparator<ActivityBean>() {
			@Override
			public int compare(ActivityBean one, ActivityBean other) {
				return Integer.compare(one.getPriority(), other.getPriority());
			}
		});
		return beans;
	}

	/** 用户参与的流程中被催办或已结束的（分页） */
	private Page doneOrReminded(Map params, String user) {
		List<HistoricProcessInstEntityBean> beans = new ArrayList<HistoricProcessInstEntityBean>();
		// Every instance the user took part in is loaded and filtered in memory, and paging comes
		// afterwards, so the total counts only the kept instances.
		for (HistoricProcessInstance instance : historyService.createHistoricProcessInstanceQuery().involvedUser(user).includeProcessVariables()
				.orderByProcessInstanceStartTime().desc().list()) {
			Object reminded = instance.getProcessVariables().get(REMIND_COUNT);
			boolean isReminded = reminded instanceof Number && ((Number) reminded).intValue() > 0;
			// An instance is kept once it has ended or has a reminder count above 0.
			if (instance.getEndTime() == null && !isReminded) {
				continue;
			}
			HistoricProcessInstEntityBean bean = new HistoricProcessInstEntityBean();
			bean.setProcessDefinitionId(instance.getProcessDefinitionId());
			bean.setProcessInstanceId(instance.getId());
			bean.setProcessDefinitionName(definitionName(instance.getProcessDefinitionId()));
			// Process definition ids take the form key:version:id, so the text before the first
			// colon is the key; for example "leave:3:2504" gives "leave".
			bean.setProcessDefinitionKey(instance.getProcessDefinitionId().split(":")[0]);
			bean.setStartUser(instance.getStartUserId());
			bean.setStartTime(date(instance.getStartTime()));
			HistoricTaskInstance last = previousTask(instance.getId(), null);
			if (last != null) {
				bean.setLastTaskAssignee(last.getAssignee());
				bean.setLastTaskTime(date(last.getEndTime()));
			}
			bean.setRemindState(isReminded ? "1" : "0");
			bean.setAttributeMap(instance.getProcessVariables());
			beans.add(bean);
		}
		// With 45 kept beans, start 40 and limit 20 return items 40 to 44 with a total of 45, and
		// start 60 returns an empty page; a negative start isn't clamped, so subList throws.
		int start = number(params, "start", 0);
		int limit = number(params, "limit", 20);
		return new Page(beans.subList(Math.min(start, beans.size()), Math.min(start + limit, beans.size())), beans.size());
	}
}
