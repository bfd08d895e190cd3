/*
 * Reads one user's data through the userInfoSelect data call. It returns 0 on success and -600094
 * for any non-zero call code. UnifiedLoginBiz.getUserInfo delegates here.
 */
package com.fennovik.business.atom.user.biz;

import com.fennovik.frame.business.atom.basic.FrameDao;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.Map;

/**
 * biz - 用户信息维护
 */
public class UserInfoManagerBiz {

	/**
	 * 查询用户 USER_CODE 的信息（不含密码）
	 */
	public int userInfoSelect(Map<String, Object> params, Map commParams, GenericResult result) {
		int iRetCode = 0;
		try {
			iRetCode = FrameDao.doBexCall("userInfoSelect", params, commParams, result);
			// The call's real failure code is not passed on; the caller only ever sees -600094.
			if (iRetCode != 0) {
				throw new AtomException(-600094, "【业务操作层异常】:userInfoSelect查询用户数据操作失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}
}
