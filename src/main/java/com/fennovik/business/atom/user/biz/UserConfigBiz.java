/*
 * Runs the three user-configuration statements (lookup, insert, update) through
 * FrameDao.doBexCall, passing the caller's params and common params unchanged. Each method returns
 * 0 on success. On a nonzero DAO code it throws an AtomException and catches it at once, so the
 * value returned comes from the exception's getErrorCode rather than from doBexCall. selectConfig
 * also writes the answer into ret[0].
 */
package com.fennovik.business.atom.user.biz;

import com.fennovik.frame.business.atom.basic.FrameDao;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.Map;

/**
 * biz - 用户配置
 */
public class UserConfigBiz {

	/**
	 * 查询用户是否已有配置：ret[0] 为 "1" 已有，"0" 没有
	 */
	public int selectConfig(Map<String, Object> params, Map commParams, String[] ret) {
		int iRetCode = 0;
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("userConfigSelect", params, commParams, result);
			if (iRetCode != 0) {
				throw new AtomException(-600095, "【业务操作层异常】:selectConfig查询用户配置数据操作失败", "3");
			}
			// Expects the statement to return at least one row and reads only the first one. A
			// missing or null FLAG value becomes the text "null" through String.valueOf(Object).
			ret[0] = String.valueOf(result.getDataList().get(0).get("FLAG"));
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 新增用户配置
	 */
	public int insertConfig(Map<String, Object> params, Map commParams) {
		int iRetCode = 0;
		try {
			iRetCode = FrameDao.doBexCall("userConfigInsert", params, commParams, null);
			if (iRetCode != 0) {
				throw new AtomException(-600096, "【业务操作层异常】:insertConfig新增用户配置数据操作失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 更新用户配置
	 */
	public int updateConfig(Map<String, Object> params, Map commParams) {
		int iRetCode = 0;
		try {
			iRetCode = FrameDao.doBexCall("userConfigUpdate", params, commParams, null);
			if (iRetCode != 0) {
				throw new AtomException(-600097, "【业务操作层异常】:updateConfig更新用户配置数据操作失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}
}
