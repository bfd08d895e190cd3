/*
 * Drives the workflow operations end to end through the service dispatcher. Every call puts a
 * BPM_OP into the request parameters, runs it as a named user through callAs, and reads the data
 * rows of the first BPM result. Each test deploys the same three-step process under its own key
 * and then moves instances through it by priority. The steps are apply (1, assigned to the
 * applicant variable), review (2, candidates reviewer and boss) and approve (3, assigned to boss).
 * The tests then check task lists, states, variables and the error codes and messages that failing
 * operations return.
 */
package com.fennovik.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennovik.frame.FrameTestSupport;
import com.fennovik.frame.service.model.GenericServiceResult;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * 工作流：经服务分发执行各 BPM_OP，流程为 申请(优先级 1) → 审核(2，候选人) → 审批(3)
 */
public class BpmTest extends FrameTestSupport {

	/**
	 * KEY is replaced with each test's own process key, so every deployment gets a distinct
	 * process id. Form keys and priorities are read back by the tests through the task and
	 * priority operations.
	 */
	private static final String BPMN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<definitions xmlns=\"http://www.omg.org/spec/BPMN/20100524/MODEL\" xmlns:activiti=\"http://activiti.org/bpmn\" targetNamespace=\"t\">\n"
			+ "<process id=\"KEY\" name=\"贷款审批\" isExecutable=\"true\">\n<startEvent id=\"start\" activiti:formKey=\"startForm\"/>\n"
			+ "<sequenceFlow id=\"f1\" sourceRef=\"start\" targetRef=\"apply\"/>\n"
			+ "<userTask id=\"apply\" name=\"申请\" activiti:assignee=\"${applicant}\" activiti:priority=\"1\" activiti:formKey=\"applyForm\"/>\n"
			+ "<sequenceFlow id=\"f2\" sourceRef=\"apply\" targetRef=\"review\"/>\n"
			+ "<userTask id=\"review\" name=\"审核\" activiti:candidateUsers=\"reviewer,boss\" activiti:priority=\"2\" activiti:formKey=\"reviewForm\"/>\n"
			+ "<sequenceFlow id=\"f3\" sourceRef=\"review\" targetRef=\"approve\"/>\n"
			+ "<userTask id=\"approve\" name=\"审批\" activiti:assignee=\"boss\" activiti:priority=\"3\" activiti:formKey=\"approveForm\"/>\n"
			+ "<sequenceFlow id=\"f4\" sourceRef=\"approve\" targetRef=\"end\"/>\n<endEvent id=\"end\"/>\n</process>\n</definitions>\n";

	/** 以用户 user 执行工作流操作 op */
	private static GenericServiceResult bpm(String user, String op, Object... keyValues) {
		Map<String, Object> params = params(keyValues);
		// The presence of BPM_OP is what makes doService hand the request to ProcessBiz instead of
		// looking up a business code.
		params.put("BPM_OP", op);
		return callAs(user, params);
	}

	private static List<Map> rows(GenericServiceResult result) {
		// Fails the test with the service's error message as the explanation whenever the call did
		// not succeed, so every use of rows also checks for success.
		assertEquals(result.getErrorMsg(), "0", result.getErrorCode());
		return result.getBpmResults().get(0).getDataList();
	}

	private static Object first(GenericServiceResult result, String key) {
		return rows(result).get(0).get(key);
	}

	private static String deploy(String key) {
		// Deploys as admin and returns the deploymentId from the first result row.
		return (String) first(bpm("admin", "BPM_DEPLOY", "BPMN_XML", BPMN.replace("KEY", key), "DEPLOY_NAME", key), "deploymentId");
	}

	/** 发起流程，返回流程实例编号 */
	private static String start(String key, String applicant, Object... variables) {
		// The caller's variables come first and the four fixed entries are appended. ("BIZ_THEME",
		// "房贷") becomes a six-element array ending with PROCESS_KEY, key, applicant, applicant.
		// The applicant is also the user who starts the process.
		Object[] all = java.util.Arrays.copyOf(variables, variables.length + 4);
		System.arraycopy(new Object[] { "PROCESS_KEY", key, "applicant", applicant }, 0, all, variables.length, 4);
		return (String) first(bpm(applicant, "BPM_START", all), "processInstanceId");
	}

	/** 流程实例中优先级 priority 的当前任务 */
	private static Map task(String processInstanceId, int priority) {
		// The priority is sent as text, and only the first matching ready task is returned.
		return rows(bpm("admin", "BPM_GET_READYTASKS_BYPRIORITY", "processInstanceId", processInstanceId, "priority", String.valueOf(priority))).get(0);
	}

	private static String taskId(String processInstanceId, int priority) {
		return (String) task(processInstanceId, priority).get("taskId");
	}

	/** 流程实例中优先级 priority 的当前任务的状态（TaskBean） */
	private static Map status(String processInstanceId, int priority) {
		// Two calls: first the task id is looked up by priority, then the status is queried by
		// that id.
		return rows(bpm("admin", "BPM_GET_TASK_STATUS", "taskId", taskId(processInstanceId, priority))).get(0);
	}

	@Test
	public void deployListAndStartByKeyAndByForm() {
		String deploymentId = deploy("bpmStart");
		// Lists with paging from offset 0 and at most 5 entries; the newly deployed definition is
		// expected as the first row.
		List<Map> definitions = rows(bpm("admin", "BPM_LIST_PROCESSDEFINITIONS", "PROCESS_KEY", "bpmStart", "start", "0", "limit", "5"));
		assertEquals(deploymentId, definitions.get(0).get("deploymentId"));
		// The extra variable amount is expected to appear among the task's own columns.
		GenericServiceResult started = bpm("ann", "BPM_START", "PROCESS_KEY", "bpmStart", "applicant", "ann", "amount", "100");
		String processInstanceId = (String) first(started, "processInstanceId");
		Map apply = task(processInstanceId, 1);
		assertEquals("[申请, ann, 100]", java.util.Arrays.asList(apply.get("taskName"), apply.get("assignee"), apply.get("amount")).toString());
		// Starting by form is expected to give the same first task, assigned to the starting user.
		String byForm = (String) first(bpm("bob", "BPM_START_BYFORM", "PROCESS_KEY", "bpmStart", "applicant", "bob"), "processInstanceId");
		assertEquals("bob", task(byForm, 1).get("assignee"));
		assertEquals("bob", status(byForm, 1).get("startUserId"));
	}

	@Test
	public void claimCompleteAndTaskLists() {
		deploy("bpmTasks");
		String pi = start("bpmTasks", "cat");
		String apply = taskId(pi, 1);
		assertEquals("applyForm", first(bpm("cat", "BPM_GET_FORMKEY", "taskId", apply), "formKey"));
		// A newly created task reports state "0".
		assertEquals("0", first(bpm("cat", "BPM_GET_TASK_STATUS", "taskId", apply), "taskState"));
		assertTrue(column(rows(bpm("cat", "BPM_LIST_READYTASKS")), "taskId").contains(apply));
		// The note set while completing the apply task is later read back from the review task's
		// variables.
		rows(bpm("cat", "BPM_COMPLETE_TASK", "taskId", apply, "note", "已申请"));
		assertEquals("[申请]", column(rows(bpm("cat", "BPM_LIST_DONETASKS")), "taskName"));
		String review = taskId(pi, 2);
		// The review task has candidates but no assignee, so it is listed as unclaimed for the
		// candidate reviewer.
		assertTrue(column(rows(bpm("reviewer", "BPM_LIST_UNCLAIMEDTASKS")), "taskId").contains(review));
		rows(bpm("reviewer", "BPM_CLAIM_TASK", "taskId", review));
		assertEquals("reviewer", task(pi, 2).get("assignee"));
		rows(bpm("reviewer", "BPM_UNCLAIM_TASK", "taskId", review));
		// After an unclaim, the status marks the task with isUnclaim "1".
		assertEquals("1", status(pi, 2).get("isUnclaim"));
		assertEquals("已申请", first(bpm("reviewer", "BPM_GET_TASK_VARIABLES", "taskId", review), "note"));
		// A task id that does not exist fails with code 9999 and a message that wraps the engine's
		// reason.
		GenericServiceResult missing = bpm("cat", "BPM_COMPLETE_TASK", "taskId", "no-such-task");
		assertEquals("9999", missing.getErrorCode());
		assertEquals("任务处理失败！错误原因为【任务【no-such-task】不存在】", missing.getErrorMsg());
		assertEquals("获取任务变量失败！任务编号不能为空", bpm("cat", "BPM_GET_TASK_VARIABLES").getErrorMsg());
		// The priority parameter is left out here, so the call fails.
		assertEquals("9999", bpm("cat", "BPM_HAS_TASK_PERMISSION_BYPRIORITY", "processInstanceId", pi).getErrorCode());
		GenericServiceResult unknown = bpm("cat", "BPM_NO_SUCH_OP");
		assertEquals("工作流操作码【BPM_NO_SUCH_OP】不存在！", unknown.getErrorMsg());
	}

	@Test
	public void delegateResolveRollbackAndWithdraw() {
		deploy("bpmBack");
		String pi = start("bpmBack", "dan");
		rows(bpm("dan", "BPM_COMPLETE_TASK", "taskId", taskId(pi, 1)));
		String review = taskId(pi, 2);
		// The applicant withdraws their completed step while the next one is unclaimed; the
		// process goes back to apply, assigned to dan and flagged as a rollback.
		rows(bpm("dan", "BPM_WITHDRAW_TASK", "taskId", review));
		Map back = status(pi, 1);
		assertEquals("[apply, dan, 1]", java.util.Arrays.asList(back.get("taskDefinitionKey"), back.get("assignee"), back.get("isRollback")).toString());
		rows(bpm("dan", "BPM_COMPLETE_TASK", "taskId", back.get("taskId")));
		review = taskId(pi, 2);
		// Only the user who completed the previous step may withdraw, so reviewer is refused.
		assertEquals("9999", bpm("reviewer", "BPM_WITHDRAW_TASK", "taskId", review).getErrorCode());
		rows(bpm("reviewer", "BPM_CLAIM_TASK", "taskId", review));
		// Once the review task has been claimed, even the applicant can no longer withdraw it.
		assertTrue(bpm("dan", "BPM_WITHDRAW_TASK", "taskId", review).getErrorMsg().contains("不能撤销"));
		rows(bpm("reviewer", "BPM_DELEGATE_TASK", "taskId", review, "DELEGATE_USER", "helper"));
		// While delegated, the task shows the delegate as assignee in the delegator's list; after
		// it is resolved the list is empty.
		assertEquals("[helper]", column(rows(bpm("reviewer", "BPM_LIST_DELEGATED_TASKS")), "assignee"));
		rows(bpm("helper", "BPM_RESOLVE_TASK", "taskId", review, "opinion", "同意"));
		assertEquals("[]", column(rows(bpm("reviewer", "BPM_LIST_DELEGATED_TASKS")), "assignee"));
		rows(bpm("reviewer", "BPM_COMPLETE_TASK", "taskId", review));
		// The op code is used exactly as the dispatcher knows it. Rolling back from approve
		// returns to review, assigned to the user who completed it.
		rows(bpm("boss", "BPM_ROLLBACM_TASK", "taskId", taskId(pi, 3)));
		Map rolledBack = status(pi, 2);
		assertEquals("[review, reviewer, 1]",
				java.util.Arrays.asList(rolledBack.get("taskDefinitionKey"), rolledBack.get("assignee"), rolledBack.get("isRollback")).toString());
		// A fresh instance is still at its first task, so there is no earlier step to roll back
		// to.
		assertEquals("9999", bpm("dan", "BPM_ROLLBACM_TASK", "taskId", taskId(start("bpmBack", "dan"), 1)).getErrorCode());
	}

	@Test
	public void processInstanceListsAndVariables() {
		deploy("bpmList");
		// BIZ_THEME is stored as a process variable when the instance starts.
		String pi = start("bpmList", "eve", "BIZ_THEME", "房贷");
		rows(bpm("eve", "BPM_COMPLETE_TASK", "taskId", taskId(pi, 1)));
		rows(bpm("reviewer", "BPM_CLAIM_TASK", "taskId", taskId(pi, 2)));
		assertTrue(column(rows(bpm("admin", "BPM_LIST_ALL_PROCESSINSTANCES", "limit", "100")), "processInstanceId").contains(pi));
		assertEquals("[" + pi + "]", column(rows(bpm("eve", "BPM_LIST_STARTED_PROCESSINSTANCES")), "processInstanceId"));
		List<Map> involved = rows(bpm("reviewer", "BPM_LIST_INVOLVED_PROCESSINSTANCES"));
		assertTrue(column(involved, "processInstanceId").contains(pi));
		// Updating the extension data replaces the stored variable, so 房贷 becomes 车贷.
		rows(bpm("eve", "BPM_UPDATE_PROCESS_EXTENSION_DATA", "processInstanceId", pi, "BIZ_THEME", "车贷"));
		assertEquals("车贷", first(bpm("eve", "BPM_GET_PROCESS_VARIABELS", "processInstanceId", pi), "BIZ_THEME"));
		// User tasks of the definition are expected in flow order.
		assertEquals("[apply, review, approve]", column(rows(bpm("eve", "BPM_FIND_USERTASKS", "PROCESS_KEY", "bpmList")), "activityId"));
	}

	@Test
	public void suspendEndAndDelete() throws Exception {
		deploy("bpmDel");
		String voided = start("bpmDel", "fay");
		// Suspending one of its tasks is expected to show the whole instance as suspended in the
		// starter's list.
		rows(bpm("fay", "BPM_SUSPEND_TASK", "taskId", taskId(voided, 1)));
		assertEquals("suspended", first(bpm("fay", "BPM_LIST_STARTED_PROCESSINSTANCES"), "processInstanceState"));
		String ended = start("bpmDel", "gus");
		// Deleting without cascade ends the instance but keeps its history, so the instance shows
		// as ended and its task appears as done with state "2".
		rows(bpm("gus", "BPM_DELETE_PROCESSINSTANCE_WITHOUT_CASCADE", "processInstanceId", ended));
		assertEquals("ended", first(bpm("gus", "BPM_LIST_STARTED_PROCESSINSTANCES"), "processInstanceState"));
		assertEquals("2", first(bpm("gus", "BPM_LIST_DONETASKS"), "taskState"));
		// The full delete also removes the history, leaving gus with no started instances.
		rows(bpm("gus", "BPM_DELETE_PROCESSINSTANCE", "processInstanceId", ended));
		assertEquals(0, rows(bpm("gus", "BPM_LIST_STARTED_PROCESSINSTANCES")).size());
		rows(bpm("admin", "BPM_SUSPEND_PROCESS", "PROCESS_KEY", "bpmDel"));
		// A suspended definition refuses new instances; the engine's message mentions "suspended".
		assertTrue(bpm("gus", "BPM_START", "PROCESS_KEY", "bpmDel", "applicant", "gus").getErrorMsg().contains("suspended"));
		rows(bpm("admin", "BPM_DELETE_PROCESS", "PROCESS_KEY", "bpmDel"));
		assertEquals(0, rows(bpm("admin", "BPM_LIST_PROCESSDEFINITIONS", "PROCESS_KEY", "bpmDel")).size());
		rows(bpm("admin", "BPM_DELETE_DEPLOYMENT", "deploymentId", deploy("bpmDel2")));
		assertEquals(0, rows(bpm("admin", "BPM_LIST_PROCESSDEFINITIONS", "PROCESS_KEY", "bpmDel2")).size());
		deploy("bpmDel3");
		rows(bpm("admin", "BPM_DELETE_ALL_DEPLOYMENT"));
		// Deleting every deployment leaves no definitions at all, not only those of this test.
		assertEquals(0, rows(bpm("admin", "BPM_LIST_PROCESSDEFINITIONS")).size());
	}

	@Test
	public void modelsAreCreatedImportedDeployedAndRemoved() {
		// The name contains a space and a plus sign and is expected back unchanged, together with
		// the description.
		String modelId = (String) first(bpm("admin", "BPM_NEW_MODEL", "MODEL_KEY", "mNew", "MODEL_NAME", "新 流程+", "MODEL_DESCRIPTION", "说明"), "MODEL_ID");
		// A second model with the same key is refused with a fixed message.
		assertEquals("流程模型创建失败！错误原因【流程标识已经存在】！", bpm("admin", "BPM_NEW_MODEL", "MODEL_KEY", "mNew").getErrorMsg());
		rows(bpm("admin", "BPM_IMPORT_MODEL", "BPMN_XML", BPMN.replace("KEY", "mImported")));
		assertEquals("流程导入失败！错误原因【流程标识已经存在】！", bpm("admin", "BPM_IMPORT_MODEL", "BPMN_XML", BPMN.replace("KEY", "mImported")).getErrorMsg());
		// The bpmn prefix and the name attribute written before id must still be recognized when
		// importing.
		rows(bpm("admin", "BPM_IMPORT_MODEL", "BPMN_XML", "<bpmn:definitions xmlns:bpmn=\"http://www.omg.org/spec/BPMN/20100524/MODEL\">"
				+ "<bpmn:process name=\"名在前\" id=\"mPfx\"><bpmn:startEvent id=\"s\"/></bpmn:process></bpmn:definitions>"));
		List<Map> models = rows(bpm("admin", "BPM_LIST_MODEL", "limit", "100"));
		Map created = null;
		Object imported = null;
		Object prefixedName = null;
		// Picks out the created model by id and the two imported ones by key from the full list.
		for (Map model : models) {
			if (modelId.equals(model.get("MODEL_ID"))) {
				created = model;
			} else if ("mImported".equals(model.get("MODEL_KEY"))) {
				imported = model.get("MODEL_ID");
			} else if ("mPfx".equals(model.get("MODEL_KEY"))) {
				prefixedName = model.get("MODEL_NAME");
			}
		}
		assertEquals("[新 流程+, 说明]", java.util.Arrays.asList(created.get("MODEL_NAME"), created.get("MODEL_DESCRIPTION")).toString());
		assertEquals("名在前", prefixedName);
		// The deployment made from the imported model must be the one the definition list reports
		// for its key.
		String deploymentId = (String) first(bpm("admin", "BPM_DEPLOY_MODEL", "MODEL_ID", imported), "deploymentId");
		assertEquals(deploymentId, first(bpm("admin", "BPM_LIST_PROCESSDEFINITIONS", "PROCESS_KEY", "mImported"), "deploymentId"));
		rows(bpm("admin", "BPM_DEPLOY_MODEL", "MODEL_ID", modelId));
		rows(bpm("admin", "BPM_REMOVE_MODEL", "MODEL_ID", modelId));
		// After removal, the created model's id must no longer be listed.
		assertTrue(!column(rows(bpm("admin", "BPM_LIST_MODEL", "limit", "100")), "MODEL_ID").contains(modelId));
	}

	@Test
	public void signersAreAddedAndTakenAway() {
		deploy("bpmSign");
		String pi = start("bpmSign", "hal");
		String apply = taskId(pi, 1);
		// Adding a signer gives that user a ready sub-task with subTaskState 1 and marks the
		// parent with addTaskState "1".
		rows(bpm("hal", "BPM_ADD_TASKINSTANCE", "taskId", apply, "SIGN_USER", "signer"));
		assertEquals("[1]", column(rows(bpm("signer", "BPM_LIST_READYTASKS")), "subTaskState"));
		assertEquals("1", status(pi, 1).get("addTaskState"));
		// Taking the signer away again removes the sub-task from their list.
		rows(bpm("hal", "BPM_SUB_TASKINSTANCE", "taskId", apply, "SIGN_USER", "signer"));
		assertEquals(0, rows(bpm("signer", "BPM_LIST_READYTASKS")).size());
	}

	@Test
	public void customerOperationsFollowPriorities() throws Exception {
		deploy("bpmCust");
		// Two instances for the same customer C9 with different themes. After the next step, two
		// is at review (2) and one is still at apply (1).
		String one = start("bpmCust", "ivy", "CUST_CODE", "C9", "BIZ_THEME", "房贷");
		String two = start("bpmCust", "ivy", "CUST_CODE", "C9", "BIZ_THEME", "车贷");
		rows(bpm("ivy", "BPM_COMPLETE_TASK", "taskId", taskId(two, 1)));
		// Only one's apply task is ready for ivy, so a single priority 1 is expected.
		assertEquals("[1]", column(rows(bpm("ivy", "BPM_GET_CUSTREADYTASKS_BYPRIORITY", "CUST_CODE", "C9")), "priority"));
		// For boss only two's review task counts, since boss is one of its candidate users.
		assertEquals(1L, first(bpm("boss", "BPM_GET_CUSTREADYTASK_COUNT_BYPRIORITY", "CUST_CODE", "C9"), "count"));
		// Themes of the customer's running instances are joined with a comma, first instance
		// first.
		assertEquals("房贷,车贷", first(bpm("ivy", "BPM_GET_CUST_DOING_BUSINESS", "CUST_CODE", "C9"), "BIZ_THEMES"));
		assertEquals(2, first(bpm("ivy", "BPM_GET_CURRENT_PRIORITY", "processInstanceId", two), "priority"));
		assertEquals("reviewForm", first(bpm("ivy", "BPM_GET_FORMKEY_BYPRIORITY", "processInstanceId", two, "priority", "2"), "formKey"));
		assertEquals(true, first(bpm("boss", "BPM_HAS_TASK_PERMISSION_BYPRIORITY", "processInstanceId", two, "priority", "2"), "hasPermission"));
		// ivy is not a candidate for review, so she gets false.
		assertEquals(false, first(bpm("ivy", "BPM_HAS_TASK_PERMISSION_BYPRIORITY", "processInstanceId", two, "priority", "2"), "hasPermission"));
		assertEquals("车贷", first(bpm("boss", "BPM_GET_TASK_VARIABLES_BYPRIORITY", "processInstanceId", two, "priority", "2"), "BIZ_THEME"));
		// One reminder on two gives a remind count of 1 and marks the current task with
		// remindState "1".
		assertEquals(1, first(bpm("ivy", "BPM_REMIND_TASK", "processInstanceId", two), "remindCount"));
		assertEquals("1", status(two, 2).get("remindState"));
		assertEquals("[" + two + "]", column(rows(bpm("ivy", "BPM_GET_CUSTDONEORREMINDTASK")), "processInstanceId"));
		// Adds a check-configuration row for priority 2 straight into the table; the operation
		// then adds the form key from the definition's priority 2 task.
		execute("MERGE INTO BPM_CHECK_CONFIG KEY (PROCESS_KEY, PRIORITY) VALUES ('bpmCust', 2, '客户经理', '1', '2', '1')");
		Map check = rows(bpm("ivy", "BPM_GET_CUSTCHECKCONFIG", "PROCESS_KEY", "bpmCust")).get(0);
		assertEquals("[2, 客户经理, 1, 2, 1, reviewForm]", java.util.Arrays.asList(check.get("priority"), check.get("checkObj"), check.get("checkType"),
				check.get("checkWay"), check.get("diffCheck"), check.get("formKey")).toString());
		List<Map> steps = rows(bpm("ivy", "BPM_GET_USERTASKS_SORTEDBYPRIORTY", "processInstanceId", two));
		assertEquals("[1, 2, 3]", column(steps, "priority"));
		// Steps are sorted 1, 2, 3 and only review is current; the finished apply step keeps ivy
		// as assignee.
		assertEquals("[false, true, false]", column(steps, "isCurrent"));
		assertEquals("ivy", steps.get(0).get("assignee"));
		// one has no task at priority 2, so the batch fails with 9999. Because doService rolls
		// back the whole request, the next check still finds two at priority 2.
		assertEquals("9999", bpm("boss", "BPM_COMPLETE_TASKS_BYPRIORITY", "PROCESS_INSTANCE_IDS", two + "," + one, "priority", "2").getErrorCode());
		assertEquals(2, first(bpm("ivy", "BPM_GET_CURRENT_PRIORITY", "processInstanceId", two), "priority"));
		List<Map> submitted = rows(bpm("boss", "BPM_COMPLETE_TASKS_BYPRIORITY", "PROCESS_INSTANCE_IDS", two, "priority", "2"));
		assertEquals("[车贷]", column(submitted, "bizTheme"));
		rows(bpm("boss", "BPM_COMPLETE_TASK", "taskId", taskId(two, 3)));
		// A finished instance reports -1 as its current priority.
		assertEquals(-1, first(bpm("ivy", "BPM_GET_CURRENT_PRIORITY", "processInstanceId", two), "priority"));
		assertEquals("车贷", first(bpm("ivy", "BPM_GET_CUST_DONE_BUSINESS", "CUST_CODE", "C9"), "BIZ_THEMES"));
		// Done task records of the customer are expected newest first.
		assertEquals("[审批, 审核, 申请]", column(rows(bpm("ivy", "BPM_GET_CUST_DONETASK_RECORDS", "CUST_CODE", "C9")), "taskName"));
		// one is still at priority 1, so asking for its priority 2 task fails with this message.
		assertEquals("当前待办任务失败！找不到待办任务", bpm("ivy", "BPM_GET_READYTASKS_BYPRIORITY", "processInstanceId", one, "priority", "2").getErrorMsg());
	}
}
