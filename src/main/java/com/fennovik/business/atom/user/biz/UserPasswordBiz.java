/*
 * Wraps two password-related data calls, a base-info lookup and a password update. Each returns 0
 * on success, or a fixed code (-600098 or -600099) in place of the call's own non-zero code.
 */
package com.fennovik.business.atom.user.biz;

import com.fennovik.frame.business.atom.basic.FrameDao;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.Map;

/**
 * biz - 用户密码
 */
public class UserPasswordBiz {

	/**
	 * 查询用户基本信息（员工号）
	 */
	public int selectUserBaseInfo(Map<String, Object> params, Map commParams, GenericResult result) {
		int iRetCode = 0;
		try {
			iRetCode = FrameDao.doBexCall("userBaseInfoSelect", params, commParams, result);
			if (iRetCode != 0) {
				throw new AtomException(-600098, "【业务操作层异常】:selectUserBaseInfo查询用户基本信息操作失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 更新用户 USER_CODE 的密码为 USER_PASS
	 */
	public int updateUserPassword(Map<String, Object> params, Map commParams) {
		int iRetCode = 0;
		try {
			// No result holder is passed, so the return code is the only feedback. USER_PASS is
			// handed over as given; this method applies no encryption, unlike the login path.
			iRetCode = FrameDao.doBexCall("userPasswordUpdate", params, commParams, null);
			if (iRetCode != 0) {
				throw new AtomException(-600099, "【业务操作层异常】:updateUserPassword更新用户密码操作失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}
}
