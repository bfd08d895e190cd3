/*
 * Thin wrappers run named statements for user permission rows through FrameDao.doBexCall: single
 * and batch inserts, deletes of ordinary and agent entries, and insertion of default constraint
 * values. None reads a result, since each passes null as the result argument. A nonzero return
 * becomes an AtomException with code -600052, which every method catches itself. Callers get that
 * exception's error code, or 0 on success, and must check it.
 */
package com.fennovik.business.atom.perm.biz;

import com.fennovik.frame.business.atom.basic.FrameDao;
import com.fennovik.frame.exception.AtomException;

import java.util.Map;

public class UserPermBiz{
	
	//分配用户权限数据，并且是对象级权限数据
	public int insertUserPerm(Map<String,String> params, Map<String,String> commParams){
		int iRetCode= 0;
		try {
			iRetCode=FrameDao.doBexCall("userPermInsert", params, commParams, null);
			if(0 != iRetCode){
				throw new AtomException(-600052, "【业务操作层异常】:insertUserPerm新增对象权限数据操作失败", "3");
			}
		} catch (AtomException e) {
			iRetCode= e.getErrorCode();
		}
		return iRetCode;
	}
	
	//分配用户权限数据，并且是对象级权限数据,集合对象
	public int insertUserPermBatch(Map  params, Map<String,String> commParams){
		int iRetCode= 0;
		try {
			iRetCode=FrameDao.doBexCall("userPermInsertBatch", params, commParams, null);
			if(0 != iRetCode){
				throw new AtomException(-600052, "【业务操作层异常】:insertUserPerm新增对象权限数据操作失败", "3");
			}
		} catch (AtomException e) {
			iRetCode= e.getErrorCode();
		}
		return iRetCode;
	}
	
	//删除对象权限数据
	public int deleteUserPerm(Map<String,String> params, Map<String,String> commParams){
		int iRetCode= 0;
		try {
			iRetCode=FrameDao.doBexCall("userPermDelete", params, commParams, null);
			if(0 != iRetCode){
				throw new AtomException(-600052, "【业务操作层异常】:deleteUserPerm删除对象权限数据操作失败", "3");
			}
		} catch (AtomException e) {
			iRetCode= e.getErrorCode();
		}
		return iRetCode;
	}


	//删除对象代理权限数据
	public int deleteAgentUserPerm(Map<String, String> params, Map<String, String> commParams) {
		int iRetCode = 0;
		try {
			iRetCode = FrameDao.doBexCall("agentUserPermDelete", params, commParams, null);
			if (0 != iRetCode) {
				throw new AtomException(-600052, "【业务操作层异常】:deleteAgentUserPerm删除对象代理权限数据操作失败", "3");
			}
		} catch (AtomException e) {
			iRetCode = e.getErrorCode();
		}
		return iRetCode;
	}

	//插入权限约束默认值
	public int userPermConInsertByDefault(Map<String,String> params, Map<String,String> commParams){
		int iRetCode= 0;
		try {
			iRetCode=FrameDao.doBexCall("userPermConInsertByDefault", params, commParams, null);
			if(0 != iRetCode){
				throw new AtomException(-600052, "【业务操作层异常】:userPermConInsertByDefault插入权限约束默认值操作失败", "3");
			}
		} catch (AtomException e) {
			iRetCode= e.getErrorCode();
		}
		return iRetCode;
	}
	
	
}
