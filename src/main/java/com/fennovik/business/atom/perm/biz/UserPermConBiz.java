/*
 * Runs the insert, batch insert, delete and query statements for user permission constraint rows
 * through FrameDao.doBexCall. Each returns 0 on success, or on a nonzero return the error code of
 * the AtomException it raises and catches itself. The batch insert, delete and query use -600150
 * to -600152, while the single insert shares -600052 with UserPermBiz.
 */
package com.fennovik.business.atom.perm.biz;

import com.fennovik.frame.business.atom.basic.FrameDao;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.Map;

public class UserPermConBiz{
	
	//分配用户权限数据，并且是对象界面控件权限数据
	public int insertUserPermCon(Map<String,Object> params, Map<String,String> commParams){
		int iRetCode= 0;
		try {
			iRetCode=FrameDao.doBexCall("userPermConInsert", params, commParams, null);
			if(0 != iRetCode){
				throw new AtomException(-600052, "【业务操作层异常】:insertUserPerm新增对象权限数据操作失败", "3");
			}
		} catch (AtomException e) {
			iRetCode= e.getErrorCode();
		}
		return iRetCode;
	}
	
	//分配用户权限数据，并且是对象级权限数据,集合对象
	public int insertUserPermConBatch(Map  params, Map<String,String> commParams){
		int iRetCode= 0;
		try {
			iRetCode=FrameDao.doBexCall("userPermConInsertBatch", params, commParams, null);
			if(0 != iRetCode){
				throw new AtomException(-600150, "【业务操作层异常】:insertUserPerm新增对象权限数据操作失败", "3");
			}
		} catch (AtomException e) {
			iRetCode= e.getErrorCode();
		}
		return iRetCode;
	}
	
	//删除对象权限数据
	public int deleteUserPermCon(Map<String,Object> params, Map<String,String> commParams){
		int iRetCode= 0;
		try {
			iRetCode=FrameDao.doBexCall("userPermConDelete", params, commParams, null);
			if(0 != iRetCode){
				throw new AtomException(-600151, "【业务操作层异常】:deleteUserPerm删除对象权限数据操作失败", "3");
			}
		} catch (AtomException e) {
			iRetCode= e.getErrorCode();
		}
		return iRetCode;
	}
	
	//查询对象权限数据
	public  int selectUserPerm(Map<String,Object> params, Map<String,String> commParams, GenericResult result){
		int iRetCode= 0;
		try {
			iRetCode=FrameDao.doBexCall("userPermConQuery", params, commParams, result);
			if(0 != iRetCode){
				throw new AtomException(-600152, "【业务操作层异常】:selectUserPerm查询对象权限数据操作失败", "3");
			}
		} catch (AtomException e) {
			iRetCode= e.getErrorCode();
		}
		return iRetCode;
	}
	
}
