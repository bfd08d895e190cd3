/*
 * Creates users and their defaults. userInfoInsert looks up USER_CODE first and inserts only when
 * that lookup returns no rows. The other two methods each run a single data call to add a default
 * role or a default job. Every method returns 0 on success and turns any failure into a fixed
 * negative code. Nothing here ties the three calls together, so callers choose their order and
 * must handle a partial result themselves.
 */
package com.fennovik.business.atom.user.biz;

import com.fennovik.frame.business.atom.basic.FrameDao;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.Map;

/**
 * biz - 新增用户、默认角色、默认岗位
 */
public class UserInfoInsertBiz {

	/**
	 * 新增用户，员工号 USER_CODE 已存在时返回 -1007
	 */
	public int userInfoInsert(Map<String, Object> params, Map commParams, GenericResult result) {
		int iRetCode = 0;
		try {
			// The lookup uses its own result holder, so its rows never reach the caller's result;
			// the caller only receives the insert's output.
			GenericResult existing = new GenericResult();
			iRetCode = FrameDao.doBexCall("userInfoSelect", params, commParams, existing);
			if (iRetCode != 0) {
				throw new AtomException(-600094, "【业务操作层异常】:userInfoInsert查询用户数据操作失败", "3");
			}
			// Even one existing row, for example a user already holding this code, rejects the
			// request with -1007 before any insert is attempted.
			if (existing.getDataList().size() > 0) {
				throw new AtomException(-1007, "【业务操作层异常】:userInfoInsert员工号已存在", "3");
			}
			// The same params are passed as to the lookup, so the insert uses the USER_CODE that
			// was just checked.
			iRetCode = FrameDao.doBexCall("userInfoInsert", params, commParams, result);
			if (iRetCode != 0) {
				throw new AtomException(-600093, "【业务操作层异常】:userInfoInsert新增用户数据操作失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 新增用户的默认角色
	 */
	public int operInsertRoleDefault(Map<String, Object> params, Map commParams, GenericResult result) {
		int iRetCode = 0;
		try {
			// The call's own non-zero code is dropped and replaced by -600092; the job method
			// below follows the same pattern with -600091.
			iRetCode = FrameDao.doBexCall("operInsertRoleDefault", params, commParams, result);
			if (iRetCode != 0) {
				throw new AtomException(-600092, "【业务操作层异常】:operInsertRoleDefault设置默认角色操作失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 新增用户的默认岗位
	 */
	public int operInsertJob(Map<String, Object> params, Map commParams, GenericResult result) {
		int iRetCode = 0;
		try {
			iRetCode = FrameDao.doBexCall("operInsertJob", params, commParams, result);
			if (iRetCode != 0) {
				throw new AtomException(-600091, "【业务操作层异常】:operInsertJob设置默认岗位操作失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}
}
