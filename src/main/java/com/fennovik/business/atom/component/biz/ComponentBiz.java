/*
 * Wraps the component, menu and permission operations: each method hands the caller's conditions
 * and common parameters to FrameDao.doBexCall under one fixed call name, and that call fills the
 * caller's GenericResult. Each method returns an int status, where a zero from the call is passed
 * through unchanged. Any nonzero code makes the method throw an AtomException built with -600001,
 * which its own catch handles. An AtomException thrown by doBexCall itself is caught the same way,
 * so none of these methods lets one escape.
 */
package com.fennovik.business.atom.component.biz;

import com.fennovik.frame.business.atom.basic.FrameDao;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.Map;

public class ComponentBiz {

	/**
	 * Any data rows arrive through result rather than the return value; the int only reports 0 for
	 * success or an error code.
	 */
	public int getUserMenuComp(Map<String, Object> conds,
			Map<String, String> commParas, GenericResult result) {
		int nRetCode = 0;
		try {
			nRetCode = FrameDao.doBexCall("Run_getUserMenuComp", conds,
					commParas, result);
			// Example: if doBexCall returns 5, an AtomException built with -600001 is thrown here,
			// and the catch replaces nRetCode with that exception's getErrorCode().
			if (nRetCode != 0)
				throw new AtomException(-600001,
						"【业务操作层异常】:dicItemsQuery查询数据字典失败",
						String.valueOf(3));
		} catch (AtomException atomEx) {
			nRetCode = atomEx.getErrorCode();
		}
		return nRetCode;
	}

	// 查询组件权限
	public int getUserCompPerm(Map<String, Object> conds,
			Map<String, String> commParas, GenericResult result) {
		int nRetCode = 0;
		try {
			nRetCode = FrameDao.doBexCall("getUserCompPerm", conds, commParas,
					result);
			if (nRetCode != 0)
				throw new AtomException(-600001,
						"【业务操作层异常】:getUserCompPerm查询用户菜单组件权限失败",
						String.valueOf(3));
		} catch (AtomException atomEx) {
			nRetCode = atomEx.getErrorCode();
		}
		return nRetCode;
	}

	public int getUserMenuContComp(Map<String, Object> conds,
			Map<String, String> commParas, GenericResult result) {
		int nRetCode = 0;
		try {
			nRetCode = FrameDao.doBexCall("Run_getUserMenuContComp", conds,
					commParas, result);
			if (nRetCode != 0)
				throw new AtomException(-600001,
						"【业务操作层异常】:dicItemsQuery查询数据字典失败",
						String.valueOf(3));
		} catch (AtomException atomEx) {
			nRetCode = atomEx.getErrorCode();
		}
		return nRetCode;
	}

	public int queryCompType(Map<String, Object> conds,
			Map<String, String> commParas, GenericResult result) {
		int nRetCode = 0;
		try {
			// Writes DICT_CODE into the caller's own conds map, so the entry stays there after the
			// call and overwrites any DICT_CODE already present.
			conds.put("DICT_CODE", "COMP_TYPE");
			nRetCode = FrameDao.doBexCall("dicItemsQuery", conds, commParas,
					result);
			if (nRetCode != 0)
				throw new AtomException(-600001,
						"【业务操作层异常】:dicItemsQuery查询数据字典失败",
						String.valueOf(3));
		} catch (AtomException atomEx) {
			nRetCode = atomEx.getErrorCode();
		}
		return nRetCode;
	}

	// 获取组件
	public int getComponents(Map<String, Object> conds,
			Map<String, String> commParas, GenericResult result) {
		int nRetCode = 0;
		try {
			// conds goes to the call unchanged, so any filtering comes only from the keys the
			// caller placed there.
			nRetCode = FrameDao.doBexCall("getComponents", conds, commParas,
					result);
			if (nRetCode != 0)
				throw new AtomException(-600001,
						"【业务操作层异常】:getAllComponents查询组件失败",
						String.valueOf(3));
		} catch (AtomException atomEx) {
			nRetCode = atomEx.getErrorCode();
		}
		return nRetCode;
	}

	public int queryComponent(Map<String, Object> conds,
			Map<String, String> commParas, GenericResult result) {
		int nRetCode = 0;
		try {
			nRetCode = FrameDao.doBexCall("queryComponent", conds, commParas,
					result);
			if (nRetCode != 0)
				throw new AtomException(-600001,
						"【业务操作层异常】:queryComponent查询组件失败",
						String.valueOf(3));
		} catch (AtomException atomEx) {
			nRetCode = atomEx.getErrorCode();
		}
		return nRetCode;
	}

	// 查询组件权限
	public int getComponentPermission(Map<String, Object> conds,
			Map<String, String> commParas, GenericResult result) {
		int nRetCode = 0;
		try {
			nRetCode = FrameDao.doBexCall("permissionQuery", conds, commParas,
					result);
			if (nRetCode != 0)
				throw new AtomException(-600001,
						"【业务操作层异常】:permissionQuery查询组件权限失败",
						String.valueOf(3));
		} catch (AtomException atomEx) {
			nRetCode = atomEx.getErrorCode();
		}
		return nRetCode;
	}

	// 添加权限
	public int addPermission(Map<String, Object> conds,
			Map<String, String> commParas, GenericResult result) {
		int nRetCode = 0;
		try {
			nRetCode = FrameDao.doBexCall("permInsert", conds, commParas,
					result);
			if (nRetCode != 0)
				throw new AtomException(-600001,
						"【业务操作层异常】:permInsert添加权限失败",
						String.valueOf(3));
		} catch (AtomException atomEx) {
			nRetCode = atomEx.getErrorCode();
		}
		return nRetCode;
	}

	public int updateCompPerm(Map<String, Object> conds,
			Map<String, String> commParas, GenericResult result) {
		int nRetCode = 0;
		try {
			// The update is sent under the cascading component call name; the status contract is
			// the same as in the other methods.
			nRetCode = FrameDao.doBexCall("updateCascadeComponent", conds,
					commParas, result);
			if (nRetCode != 0)
				throw new AtomException(-600001,
						"【业务操作层异常】:permInsert添加权限失败",
						String.valueOf(3));
		} catch (AtomException atomEx) {
			nRetCode = atomEx.getErrorCode();
		}
		return nRetCode;
	}

	// 删除组件权限信息
	public int deleteComponentPermission(Map<String, Object> conds,
			Map<String, String> commParas, GenericResult result) {
		int nRetCode = 0;
		try {
			// Deletion also goes through a cascading component call; 0 means success, and any
			// other return is the caught exception's code.
			nRetCode = FrameDao.doBexCall("deleteCascadeComponent", conds,
					commParas, result);
			if (nRetCode != 0)
				throw new AtomException(-600001,
						"【业务操作层异常】:deleteCascadeComponent添加组件失败",
						String.valueOf(3));
		} catch (AtomException atomEx) {
			nRetCode = atomEx.getErrorCode();
		}
		return nRetCode;
	}
}
