/*
 * Static data access used by atoms. doBexCall runs a named MyBatis statement on the session of the
 * current transaction, and doAtomCall runs another registered atom through ServiceDispatcher. Both
 * turn failures into integer codes instead of throwing: 0 means success and any other value is an
 * error code. When a GenericResult is passed in, the rows are put into it.
 */
package com.fennovik.frame.business.atom.basic;

import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.exception.FrameWorkRuntimeException;
import com.fennovik.frame.service.ServiceDispatcher;
import com.fennovik.frame.service.model.GenericResult;
import com.fennovik.frame.service.trans.FrameWorkTransManager;
import com.fennovik.frame.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.session.SqlSession;

/**
 * 数据访问：执行 bex 语句与调用已注册的原子
 */
public class FrameDao {

	/**
	 * 在当前事务中执行 bex 语句 bexId，参数为 commParams 与其上的 params。
	 * 查询语句的结果行放入 result；其它语句把参数 Map（含语句回写的值）作为唯一一行放入 result。
	 *
	 * @return 0 成功，负数失败
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static int doBexCall(String bexId, Map params, Map commParams, GenericResult result) {
		// Common params are copied in first, so a key present in both maps takes its value from
		// params.
		Map<String, Object> parameter = new HashMap<String, Object>();
		if (commParams != null) {
			parameter.putAll(commParams);
		}
		if (params != null) {
			parameter.putAll(params);
		}
		try {
			SqlSession session = FrameWorkTransManager.getSession();
			List rows;
			// The statement's command type, looked up by bexId, picks the path. An unknown id
			// makes MyBatis throw a runtime exception here, which the catch below turns into a
			// code.
			if (session.getConfiguration().getMappedStatement(bexId).getSqlCommandType() == SqlCommandType.SELECT) {
				rows = session.selectList(bexId, parameter);
			} else {
				// Insert, update and delete all go through update. The parameter map itself
				// becomes the single row, so values the statement writes back into it reach the
				// caller.
				session.update(bexId, parameter);
				rows = new ArrayList();
				rows.add(parameter);
			}
			if (result != null) {
				result.setDataList(rows);
			}
			return 0;
		} catch (RuntimeException e) {
			LogUtil.error("【数据访问层异常】:执行bex语句【" + bexId + "】失败：" + e.getMessage());
			return -100001;
		}
	}

	/**
	 * 在当前请求的数据交换组件上调用名为 atomName 的原子，参数为 params、commParams，原子结果放入 result。
	 *
	 * @return 0 成功，否则原子的错误编码
	 */
	public static int doAtomCall(String atomName, Map params, Map commParams, GenericResult result) {
		try {
			GenericResult atomResult = ServiceDispatcher.callAtom(atomName, params, commParams);
			if (result != null) {
				result.setFlag(atomResult.getFlag());
				result.setPrompt(atomResult.getPrompt());
				result.setDataList(atomResult.getDataList());
			}
			// A failed atom result yields the code that ServiceDispatcher.toCode parses from its
			// flag.
			return atomResult.isSuccess() ? 0 : ServiceDispatcher.toCode(atomResult.getFlag());
		} catch (AtomException e) {
			LogUtil.error("【数据访问层异常】:调用原子【" + atomName + "】失败：" + e.getMessage());
			return e.getErrorCode();
		} catch (FrameWorkRuntimeException e) {
			LogUtil.error("【数据访问层异常】:调用原子【" + atomName + "】失败：" + e.getMessage());
			// The first element of ServiceDispatcher.errorOf(e) is turned into the returned code.
			return ServiceDispatcher.toCode(ServiceDispatcher.errorOf(e)[0]);
		}
	}
}
