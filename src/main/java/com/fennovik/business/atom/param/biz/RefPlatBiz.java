/*
 * Wraps persistence operations for linking platforms, their menus and their permissions. Each
 * method hands a fixed operation name, the caller's input map and output map to FrameDao. Every
 * method follows one pattern: make the call, turn a nonzero return into an AtomException, catch it
 * at once and return its error code, so callers always get an int and never a checked failure. The
 * output map is passed straight through, so whatever FrameDao writes into it stays visible to the
 * caller. Only platMenuQuery reads rows back, copying the first MENU_ID into a caller-supplied
 * array.
 */
package com.fennovik.business.atom.param.biz;

import com.fennovik.frame.business.atom.basic.FrameDao;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * Holds no fields, and every method builds its own GenericResult, so repeated calls on one
 * instance carry no state between them.
 */
public class RefPlatBiz {

	/**
	 * 新增关联平台对应信息数据操作
	 * 
	 * @param inParams
	 * @param outParams
	 */
	public int insertRefPlat(Map<String, Object> inParams,
			Map<String, String> outParams) {
		int iRetCode = 0;
		try {
			// A fresh result holder per call keeps rows from one operation out of the next; the
			// insert, update and delete methods never read it.
			GenericResult result = new GenericResult();
			// The operation key "platInsert" selects what doBexCall runs; inParams must carry
			// whatever that operation expects.
			iRetCode = FrameDao.doBexCall("platInsert", inParams, outParams,
					result);
			// A nonzero FrameDao code is not returned as is: it is replaced by the code carried by
			// the exception thrown here.
			if (iRetCode != 0) {
				throw new AtomException(
						-600012, "【业务操作层异常】:"
								+ "insertRelPlat新增关联平台数据操作失败", "3");
			}
		} catch (AtomException e) {
			// This also catches an AtomException raised inside FrameDao itself, so both failure
			// paths end as an int return rather than a thrown exception.
			iRetCode = e.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 新增系统菜单对应信息数据操作
	 * 
	 * @param inParams
	 * @param outParams
	 */
	public int insertSystemMenu(Map<String, Object> inParams,
			Map<String, String> outParams) {
		int iRetCode = 0;
		try {
			GenericResult result = new GenericResult();
			// Unlike the platform methods, the menu and permission inserts go through doAtomCall
			// instead of doBexCall.
			iRetCode = FrameDao.doAtomCall("insertSysMenu", inParams,
					outParams, result);
			if (iRetCode != 0) {
				throw new AtomException(
						-600012, "【业务操作层异常】:"
								+ "insertSystemMenu新增关联平台对应菜单数据操作失败",
						"3");
			}
		} catch (AtomException e) {
			iRetCode = e.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 新增系统权限对应信息数据操作
	 * 
	 * @param inParams
	 * @param outParams
	 */
	public int insertSystemPerm(Map<String, Object> inParams,
			Map<String, String> outParams) {
		int iRetCode = 0;
		try {
			GenericResult result = new GenericResult();
			// Each insert reports its own code, so a caller chaining platform, menu and permission
			// inserts has to check every return.
			iRetCode = FrameDao.doAtomCall("insertSysPerm", inParams,
					outParams, result);
			if (iRetCode != 0) {
				throw new AtomException(
						-600012, "【业务操作层异常】:"
								+ "insertSystemPerm新增关联平台对应权限数据操作失败",
						"3");
			}
		} catch (AtomException e) {
			iRetCode = e.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 查询对应平台菜单
	 * 
	 * @param inParams
	 * @param outParams
	 * @param iOutParams 第一个元素返回查询到的MENU_ID
	 */
	public int platMenuQuery(Map<String, Object> inParams,
			Map<String, String> outParams, String[] iOutParams) {
		int iRetCode = 0;
		try {
			GenericResult result = new GenericResult();
			// This is the one read operation here: its rows come back in result, not in outParams.
			iRetCode = FrameDao.doBexCall("platMenuQuery", inParams, outParams,
					result);
			// Because || short-circuits, getDataList() is checked only after a zero return. An
			// empty list counts as a failure, just like a nonzero code.
			if (iRetCode != 0 || result.getDataList().isEmpty()) {
				throw new AtomException(
						-600012, "【业务操作层异常】:"
								+ "platMenuQuery修改关联平台对应权限数据操作失败",
						"3");
			}
			// Only the first row is used, even when several come back. ObjectUtils.toString gives
			// "" for a null MENU_ID, so the caller sees an empty string rather than null.
			// iOutParams needs length at least 1, or the index throws outside the AtomException
			// catch. On any failure path this slot is left unchanged.
			iOutParams[0] = ObjectUtils.toString(((Map<?, ?>) result.getDataList().get(0)).get("MENU_ID"));
		} catch (AtomException e) {
			// A return of 0 therefore means iOutParams[0] was written.
			iRetCode = e.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 修改关联平台数据操作
	 * 
	 * @param inParams
	 * @param outParams
	 */
	public int platUpdate(Map<String, Object> inParams, Map<String, String> outParams) {
		int iRetCode = 0;
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("platUpdate", inParams, outParams,
					result);
			if (iRetCode != 0) {
				throw new AtomException(
						-600012, "【业务操作层异常】:"
								+ "platUpdate修改关联平台对应权限数据操作失败", "3");
			}
		} catch (AtomException e) {
			iRetCode = e.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 修改关联菜单数据操作
	 * 
	 * @param inParams
	 * @param outParams
	 */
	public int platMenuUpdate(Map<String, Object> inParams,
			Map<String, String> outParams) {
		int iRetCode = 0;
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("platMenuUpdate", inParams,
					outParams, result);
			if (iRetCode != 0) {
				throw new AtomException(
						-600012, "【业务操作层异常】:"
								+ "platMenuUpdate修改关联平台对应权限数据操作失败",
						"3");
			}
		} catch (AtomException e) {
			iRetCode = e.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 修改关联菜单状态操作
	 * 
	 * @param inParams
	 * @param outParams
	 */
	public int platMenuStaUpdate(Map<String, Object> inParams,
			Map<String, String> outParams) {
		int iRetCode = 0;
		try {
			GenericResult result = new GenericResult();
			// Same call-and-convert pattern as platMenuUpdate with only the operation key changed,
			// so changing a menu's data and its status takes two separate calls.
			iRetCode = FrameDao.doBexCall("platMenuStaUpdate", inParams,
					outParams, result);
			if (iRetCode != 0) {
				throw new AtomException(
						-600012, "【业务操作层异常】:"
								+ "platMenuStaUpdate修改关联平台对应权限数据操作失败",
						"3");
			}
		} catch (AtomException e) {
			iRetCode = e.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 修改关联权限数据操作
	 * 
	 * @param inParams
	 * @param outParams
	 */
	public int platPermissionUpdate(Map<String, Object> inParams,
			Map<String, String> outParams) {
		int iRetCode = 0;
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("platPermissionUpdate", inParams,
					outParams, result);
			if (iRetCode != 0) {
				throw new AtomException(
						-600012, "【业务操作层异常】:"
								+ "platPermissionUpdate修改关联平台对应权限数据操作失败",
						"3");
			}
		} catch (AtomException e) {
			iRetCode = e.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 修改关联权限状态操作
	 * 
	 * @param inParams
	 * @param outParams
	 */
	public int platPermissionStaUpdate(Map<String, Object> inParams,
			Map<String, String> outParams) {
		int iRetCode = 0;
		try {
			GenericResult result = new GenericResult();
			// The permission status change likewise has its own key, separate from
			// platPermissionUpdate.
			iRetCode = FrameDao.doBexCall("platPermissionStaUpdate", inParams,
					outParams, result);
			if (iRetCode != 0) {
				throw new AtomException(
						-600012, "【业务操作层异常】:"
								+ "platPermissionStaUpdate修改关联平台对应权限数据操作失败",
						"3");
			}
		} catch (AtomException e) {
			iRetCode = e.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 删除关联平台数据操作
	 * 
	 * @param inParams
	 * @param outParams
	 */
	public int platDelete(Map<String, Object> inParams,
			Map<String, String> outParams) {
		int iRetCode = 0;
		try {
			GenericResult result = new GenericResult();
			// Platform, menu and permission deletes are three separate calls, each returning its
			// own code, so a caller removing a platform and its links must check every result.
			iRetCode = FrameDao.doBexCall("platDelete", inParams, outParams,
					result);
			if (iRetCode != 0) {
				throw new AtomException(
						-600012, "【业务操作层异常】:"
								+ "platDelete删除关联平台对应权限数据操作失败",
						"3");
			}
		} catch (AtomException e) {
			iRetCode = e.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 删除关联平台菜单数据操作
	 * 
	 * @param inParams
	 * @param outParams
	 */
	public int platMenuDelete(Map<String, Object> inParams,
			Map<String, String> outParams) {
		int iRetCode = 0;
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("platMenuDelete", inParams,
					outParams, result);
			if (iRetCode != 0) {
				throw new AtomException(
						-600012, "【业务操作层异常】:"
								+ "platMenuDelete删除关联平台对应权限数据操作失败",
						"3");
			}
		} catch (AtomException e) {
			iRetCode = e.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 删除关联平台权限数据操作
	 * 
	 * @param inParams
	 * @param outParams
	 */
	public int platPermissionDelete(Map<String, Object> inParams,
			Map<String, String> outParams) {
		int iRetCode = 0;
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("platPermissionDelete", inParams,
					outParams, result);
			if (iRetCode != 0) {
				throw new AtomException(
						-600012, "【业务操作层异常】:"
								+ "platPermissionDelete删除关联平台对应权限数据操作失败",
						"3");
			}
		} catch (AtomException e) {
			iRetCode = e.getErrorCode();
		}
		return iRetCode;
	}
}
