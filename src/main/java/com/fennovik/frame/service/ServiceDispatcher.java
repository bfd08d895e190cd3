/*
 * Executes each service request inside one transaction that is started and ended here. load reads
 * business.xml into two static tables: atom names mapped to class, method and attributes, and
 * business codes mapped to ordered lists of atom names. doService either hands a request with
 * BPM_OP to ProcessBiz, or runs the atoms listed for its businessCode one after another. When no
 * such business exists, it runs the MyBatis statement that has the same id. Atoms get their input
 * through a per-thread DataExchangeAssembly that runAtom fills before each reflective call;
 * callAtom lets one atom run another and then puts back the caller's data.
 */
package com.fennovik.frame.service;

import com.fennovik.business.atom.bpm.biz.ProcessBiz;
import com.fennovik.frame.business.atom.basic.FrameDao;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.business.config.BusinessConfig;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.exception.FrameWorkRuntimeException;
import com.fennovik.frame.service.model.GenericRequest;
import com.fennovik.frame.service.model.GenericResult;
import com.fennovik.frame.service.model.GenericServiceResult;
import com.fennovik.frame.service.trans.FrameWorkTransManager;
import com.fennovik.frame.util.LogUtil;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 服务分发：请求参数含 BPM_OP 时交给 ProcessBiz，结果放在 bpmResults；否则按 business.xml 把一个请求的业务（一组原子）放在一个事务中依次执行，
 * 任一原子失败（结果标志不为 "0" 或抛出异常）则回滚并返回其错误编码与信息，否则提交。
 */
public class ServiceDispatcher {

	/**
	 * Keyed by atom name. Filled only by load and read on every request.
	 */
	private static final Map<String, BusinessConfig> ATOMS = new HashMap<String, BusinessConfig>();

	/**
	 * Keyed by business code; the value is the atom names in the order they run.
	 */
	private static final Map<String, List<String>> BUSINESSES = new HashMap<String, List<String>>();

	/**
	 * Holds one shared instance per atom class. Atom instances are reused across threads and
	 * requests, so they must not keep per-request state in fields.
	 */
	private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<Class<?>, Object>();

	/**
	 * Set for the length of one doService call; callAtom and runAtom read it and assume that a
	 * call is in progress on this thread.
	 */
	private static final ThreadLocal<DataExchangeAssembly> CURRENT = new ThreadLocal<DataExchangeAssembly>();

	/** 读取 business.xml：atom（name、class、method、attr1..attrN）与 business（code、atoms） */
	public static void load(InputStream businessXml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(businessXml).getDocumentElement();
		NodeList atoms = root.getElementsByTagName("atom");
		for (int i = 0; i < atoms.getLength(); i++) {
			Element atom = (Element) atoms.item(i);
			List<String> attrs = new ArrayList<String>();
			// Reads attr1, attr2 and so on until the first missing number. With attr1, attr2 and
			// attr4, only the first two are kept.
			for (int n = 1; atom.hasAttribute("attr" + n); n++) {
				attrs.add(atom.getAttribute("attr" + n));
			}
			// A later atom with the same name replaces the earlier one.
			ATOMS.put(atom.getAttribute("name"), new BusinessConfig(atom.getAttribute("class"), atom.getAttribute("method"), attrs));
		}
		NodeList businesses = root.getElementsByTagName("business");
		for (int i = 0; i < businesses.getLength(); i++) {
			Element business = (Element) businesses.item(i);
			// The split also removes spaces around commas, so "a , b" gives [a, b]. An empty atoms
			// attribute gives [""], which then fails as an unregistered atom.
			BUSINESSES.put(business.getAttribute("code"), Arrays.asList(business.getAttribute("atoms").split("\\s*,\\s*")));
		}
	}

	/** 执行一个请求 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static GenericServiceResult doService(GenericRequest request) {
		GenericServiceResult serviceResult = new GenericServiceResult();
		Map params = request.getRequestParams() == null ? new HashMap() : request.getRequestParams();
		Map commParams = request.getCommParams() == null ? new HashMap() : request.getCommParams();
		// The previous assembly is kept so that a nested doService on the same thread gets its own
		// data, and the finally block puts the outer one back.
		DataExchangeAssembly previous = CURRENT.get();
		CURRENT.set(new DataExchangeAssembly());
		// Everything the request runs until commit or rollback shares this one transaction.
		FrameWorkTransManager.startTrans();
		try {
			if (params.get("BPM_OP") != null) {
				GenericResult bpmResult = new ProcessBiz().dispatchBpmRequest(params, commParams);
				serviceResult.setBpmResults(new ArrayList<GenericResult>(Arrays.asList(bpmResult)));
				serviceResult.setBpmRows(bpmResult.getRows());
				if (!bpmResult.isSuccess()) {
					serviceResult.setErrorCode(bpmResult.getFlag());
					serviceResult.setErrorMsg(bpmResult.getPrompt());
				}
			} else {
				String businessCode = (String) params.get("businessCode");
				List<String> atomNames = BUSINESSES.get(businessCode);
				if (atomNames == null) {
					// A code that is not in business.xml but names a MyBatis statement runs as a
					// single-statement business. A null code is rejected before the lookup.
					if (businessCode == null || !FrameWorkTransManager.getSqlSessionFactory().getConfiguration().hasStatement(businessCode)) {
						throw new FrameWorkRuntimeException("-100003, 业务编码【" + businessCode + "】不存在！");
					}
					check(serviceResult, runBex(businessCode, params, commParams));
				}
				// The loop stops after the first atom that check marks as failed, so the atoms
				// after it never run.
				for (int i = 0; atomNames != null && i < atomNames.size() && "0".equals(serviceResult.getErrorCode()); i++) {
					check(serviceResult, runAtom(atomNames.get(i), params, commParams));
				}
			}
		} catch (RuntimeException e) {
			fail(serviceResult, e);
		}
		try {
			// The final error code decides the outcome. Any failure, including one from a single
			// atom, rolls back every atom of the request.
			if ("0".equals(serviceResult.getErrorCode())) {
				FrameWorkTransManager.commitTrans();
			} else {
				FrameWorkTransManager.rollbackTrans();
			}
		} catch (RuntimeException e) {
			fail(serviceResult, e);
		} finally {
			CURRENT.set(previous);
		}
		return serviceResult;
	}

	/** 在当前事务中把 bex 语句 bexId 当作业务执行，失败时结果标志为错误编码 */
	public static GenericResult runBex(String bexId, Map params, Map commParams) {
		GenericResult result = new GenericResult();
		int iRetCode = FrameDao.doBexCall(bexId, params, commParams, result);
		// A nonzero DAO code becomes the result flag as text, so -5 gives flag "-5" and isSuccess
		// can treat it as failed.
		if (iRetCode != 0) {
			result.setFlag(String.valueOf(iRetCode));
			result.setPrompt("执行业务【" + bexId + "】失败！");
		}
		return result;
	}

	/** 在当前请求的数据交换组件上调用原子，调用期间使用自己的业务数据，调用后恢复调用者的 */
	public static GenericResult callAtom(String atomName, Map params, Map commParams) {
		DataExchangeAssembly dataExchange = CURRENT.get();
		// These are exactly the four keys that runAtom overwrites. Saving them keeps a nested call
		// from leaving the caller with the inner atom's data.
		String[] keys = { "params", "commParams", "attr", "businessConfig" };
		Object[] saved = new Object[keys.length];
		for (int i = 0; i < keys.length; i++) {
			saved[i] = dataExchange.getBusinessData(keys[i]);
		}
		try {
			return runAtom(atomName, params, commParams);
		} finally {
			for (int i = 0; i < keys.length; i++) {
				dataExchange.setBusinessData(keys[i], saved[i]);
			}
		}
	}

	private static GenericResult runAtom(String atomName, Map params, Map commParams) {
		BusinessConfig config = ATOMS.get(atomName);
		if (config == null) {
			throw new FrameWorkRuntimeException("-100004, 原子【" + atomName + "】未注册！");
		}
		DataExchangeAssembly dataExchange = CURRENT.get();
		// The data is set on the shared assembly before the call, because the atom method receives
		// only the assembly.
		dataExchange.setBusinessData("params", params);
		dataExchange.setBusinessData("commParams", commParams);
		dataExchange.setBusinessData("attr", config.getAttrs());
		dataExchange.setBusinessData("businessConfig", config);
		try {
			Class<?> atomClass = Class.forName(config.getClassName());
			Object atom = INSTANCES.get(atomClass);
			// Two threads can both build an instance; putIfAbsent keeps the first one stored and
			// both threads then use that one.
			if (atom == null) {
				atom = atomClass.getDeclaredConstructor().newInstance();
				Object existing = INSTANCES.putIfAbsent(atomClass, atom);
				atom = existing == null ? atom : existing;
			}
			// The method has to be public, take one DataExchangeAssembly, and return a
			// GenericResult, or the cast fails.
			return (GenericResult) atomClass.getMethod(config.getMethod(), DataExchangeAssembly.class).invoke(atom, dataExchange);
		} catch (InvocationTargetException e) {
			// Runtime causes are rethrown unchanged so that errorOf can still read an
			// AtomException's own code. A checked cause is wrapped with code -100005.
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new FrameWorkRuntimeException("-100005, " + e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new FrameWorkRuntimeException("-100005, 原子【" + atomName + "】无法调用：" + e);
		} catch (LinkageError e) {
			// 原子类加载或静态初始化失败
			throw new FrameWorkRuntimeException("-100005, 原子【" + atomName + "】无法调用：" + e);
		}
	}

	private static void check(GenericServiceResult serviceResult, GenericResult result) {
		// Every result is recorded, including failed ones, so the caller can see which atom
		// failed.
		serviceResult.getBusinessResults().add(result);
		if (!result.isSuccess()) {
			serviceResult.setErrorCode(result.getFlag());
			serviceResult.setErrorMsg(result.getPrompt());
		}
	}

	private static void fail(GenericServiceResult serviceResult, RuntimeException e) {
		String[] error = errorOf(e);
		serviceResult.setErrorCode(error[0]);
		serviceResult.setErrorMsg(error[1]);
		// These two kinds carry their own code and text, so they are logged without a stack trace;
		// any other exception is logged with its trace.
		if (e instanceof AtomException || e instanceof FrameWorkRuntimeException) {
			LogUtil.error("服务执行失败：" + error[0] + ", " + error[1]);
		} else {
			LogUtil.error("服务执行失败：" + error[0] + ", " + error[1], e);
		}
	}

	/** 异常的错误编码与错误文本；FrameWorkRuntimeException 的信息为 "编码, 文本" */
	public static String[] errorOf(RuntimeException e) {
		if (e instanceof AtomException) {
			return new String[] { String.valueOf(((AtomException) e).getErrorCode()), e.getMessage() };
		}
		String message = String.valueOf(e.getMessage());
		// (?s) lets the text part span several lines. "-100003, 业务编码【x】不存在！" gives ["-100003",
		// "业务编码【x】不存在！"]. A message without a leading number, or a null message (which becomes
		// "null"), falls through to ["-1", e.toString()].
		if (e instanceof FrameWorkRuntimeException && message.matches("(?s)\\s*-?\\d+\\s*,.*")) {
			int index = message.indexOf(',');
			return new String[] { message.substring(0, index).trim(), message.substring(index + 1).trim() };
		}
		return new String[] { "-1", e.toString() };
	}

	/** 结果标志转为整数错误编码，非数字时为 -1 */
	public static int toCode(String flag) {
		try {
			// " 12 " gives 12 and "abc" gives -1. A null flag fails at trim with a
			// NullPointerException, which is also caught and gives -1.
			return Integer.parseInt(flag.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
