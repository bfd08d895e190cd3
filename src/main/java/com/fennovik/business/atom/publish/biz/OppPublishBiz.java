/*
 * Wraps a series of named publish operations, each forwarded to FrameDao.doBexCall with the
 * caller's param, commParams and sql_result maps passed through untouched. Every method follows
 * one pattern: a zero result is returned as is, while any nonzero result is turned into an
 * AtomException built with -600012 and a message naming the operation. That exception is caught in
 * the same method, so callers get an int code back rather than an exception. No method depends on
 * another, and the methods may be called in any order.
 */
package com.fennovik.business.atom.publish.biz;

import com.fennovik.frame.business.atom.basic.FrameDao;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.Map;

/**
 * The class has no fields, so calls on one instance never influence each other through the object.
 */
public class OppPublishBiz {
	//参数发布(出参无)
	/**
	 * 参数发布(出参无)
	 */
	public int sysParamPublish(Map<String,Object> param,Map<String,Object> commParams,GenericResult sql_result) 
	{
		// Zero is the success code and stays the result unless doBexCall or the caught exception
		// replaces it.
		int iRetCode = 0;
		
		// Only AtomException is caught, so other runtime exceptions from the call still reach the
		// caller.
		try 
		{ iRetCode = FrameDao.doBexCall("sysParamPublish",param,commParams,sql_result);	
			// Any nonzero code, positive or negative, is discarded here, so the caller never sees
			// the DAO's own code.
			if(iRetCode != 0)
				throw new AtomException(-600012, "【业务操作层异常】:sysParamPublish数据操作失败", "3");
		} 
		catch (AtomException e)
		{iRetCode = e.getErrorCode();}

		// Worked case: if doBexCall returns 5, an exception is built with -600012 and caught, and
		// its error code is returned; if it returns 0, 0 is returned.
		return iRetCode;
	}
	
	//数据字典类别发布
	/**
	 * 数据字典类别发布
	 */
	public int dictPublish(Map<String,Object> param,Map<String,Object> commParams,GenericResult sql_result) {
		// The string passed to doBexCall, not the Java method name, decides which operation runs;
		// it happens to match the method name in every method here.
		int iRetCode = 0;
		
		try 
		{ iRetCode = FrameDao.doBexCall("dictPublish",param,commParams,sql_result);	
			if(iRetCode != 0)
				throw new AtomException(-600012, "【业务操作层异常】:dictPublish数据操作失败", "3");
		} 
		catch (AtomException e)
		{iRetCode = e.getErrorCode();}

		// Returns 0 on success or the caught exception's code, exactly as sysParamPublish does.
		return iRetCode;
	}
	
	//数据字典项发布
	/**
	 * 数据字典项发布
	 */
	public int dictItemPublish(Map<String,Object> param,Map<String,Object> commParams,GenericResult sql_result) {
		// sql_result is handed to doBexCall and never read in this method.
		int iRetCode = 0;
		
		try 
		{ iRetCode = FrameDao.doBexCall("dictItemPublish",param,commParams,sql_result);	
			if(iRetCode != 0)
				throw new AtomException(-600012, "【业务操作层异常】:dictItemPublish数据操作失败", "3");
		} 
		catch (AtomException e)
		{iRetCode = e.getErrorCode();}

		return iRetCode;
	}
	
	//组织结构发布
	/**
	 * 组织结构发布
	 */
	public int orgPublish(Map<String,Object> param,Map<String,Object> commParams,GenericResult sql_result) {
		// Same wrap-and-catch pattern; only the operation name and the message differ.
		int iRetCode = 0;
		
		try 
		{ iRetCode = FrameDao.doBexCall("orgPublish",param,commParams,sql_result);	
			if(iRetCode != 0)
				throw new AtomException(-600012, "【业务操作层异常】:orgPublish数据操作失败", "3");
		} 
		catch (AtomException e)
		{iRetCode = e.getErrorCode();}

		return iRetCode;
	}
	
	//用户发布
	/**
	 * 用户发布
	 */
	public int userInfoPublish(Map<String,Object> param,Map<String,Object> commParams,GenericResult sql_result) {
		// A failure here returns the same code as every other method, so only the message tells
		// operations apart.
		int iRetCode = 0;
		
		try 
		{ iRetCode = FrameDao.doBexCall("userInfoPublish",param,commParams,sql_result);	
			if(iRetCode != 0)
				throw new AtomException(-600012, "【业务操作层异常】:userInfoPublish数据操作失败", "3");
		} 
		catch (AtomException e)
		{iRetCode = e.getErrorCode();}

		return iRetCode;
	}
	
	//岗位发布
	/**
	 * 岗位发布
	 */
	public int postPublish(Map<String,Object> param,Map<String,Object> commParams,GenericResult sql_result) {
		// Same pattern, forwarding the name postPublish.
		int iRetCode = 0;
		
		try 
		{ iRetCode = FrameDao.doBexCall("postPublish",param,commParams,sql_result);	
			if(iRetCode != 0)
				throw new AtomException(-600012, "【业务操作层异常】:postPublish数据操作失败", "3");
		} 
		catch (AtomException e)
		{iRetCode = e.getErrorCode();}

		return iRetCode;
	}
	
	//角色发布
	/**
	 * 角色发布
	 */
	public int rolePublish(Map<String,Object> param,Map<String,Object> commParams,GenericResult sql_result) {
		// Same pattern, forwarding the name rolePublish.
		int iRetCode = 0;
		
		try 
		{ iRetCode = FrameDao.doBexCall("rolePublish",param,commParams,sql_result);	
			if(iRetCode != 0)
				throw new AtomException(-600012, "【业务操作层异常】:rolePublish数据操作失败", "3");
		} 
		catch (AtomException e)
		{iRetCode = e.getErrorCode();}

		return iRetCode;
	}
	
	//用户岗位发布
	/**
	 * 用户岗位发布
	 */
	public int userPostPublish(Map<String,Object> param,Map<String,Object> commParams,GenericResult sql_result) {
		// Same pattern, forwarding the name userPostPublish.
		int iRetCode = 0;
		
		try 
		{ iRetCode = FrameDao.doBexCall("userPostPublish",param,commParams,sql_result);	
			if(iRetCode != 0)
				throw new AtomException(-600012, "【业务操作层异常】:userPostPublish数据操作失败", "3");
		} 
		catch (AtomException e)
		{iRetCode = e.getErrorCode();}

		return iRetCode;
	}
	
	//用户主岗位发布
	/**
	 * 用户主岗位发布
	 */
	public int userMainPostPublish(Map<String,Object> param,Map<String,Object> commParams,GenericResult sql_result) {
		// Same pattern, forwarding the name userMainPostPublish.
		int iRetCode = 0;
		
		try 
		{ iRetCode = FrameDao.doBexCall("userMainPostPublish",param,commParams,sql_result);	
			if(iRetCode != 0)
				throw new AtomException(-600012, "【业务操作层异常】:userMainPostPublish数据操作失败", "3");
		} 
		catch (AtomException e)
		{iRetCode = e.getErrorCode();}

		return iRetCode;
	}
	
	//用户角色发布
	/**
	 * 用户角色发布
	 */
	public int userRolePublish(Map<String,Object> param,Map<String,Object> commParams,GenericResult sql_result) {
		// Same pattern, forwarding the name userRolePublish.
		int iRetCode = 0;
		
		try 
		{ iRetCode = FrameDao.doBexCall("userRolePublish",param,commParams,sql_result);	
			if(iRetCode != 0)
				throw new AtomException(-600012, "【业务操作层异常】:userRolePublish数据操作失败", "3");
		} 
		catch (AtomException e)
		{iRetCode = e.getErrorCode();}

		return iRetCode;
	}
	
	//权限组发布
	/**
	 * 权限组发布
	 */
	public int permsetPublish(Map<String,Object> param,Map<String,Object> commParams,GenericResult sql_result) {
		// Same pattern, forwarding the name permsetPublish.
		int iRetCode = 0;
		
		try 
		{ iRetCode = FrameDao.doBexCall("permsetPublish",param,commParams,sql_result);	
			if(iRetCode != 0)
				throw new AtomException(-600012, "【业务操作层异常】:permsetPublish数据操作失败", "3");
		} 
		catch (AtomException e)
		{iRetCode = e.getErrorCode();}

		return iRetCode;
	}
	
	//权限组成员发布
	/**
	 * 权限组成员发布
	 */
	public int permsetMenberPublish(Map<String,Object> param,Map<String,Object> commParams,GenericResult sql_result) {
		// The name permsetMenberPublish is sent exactly as spelled, so changing its spelling here
		// alone changes the name sent to doBexCall.
		int iRetCode = 0;
		
		try 
		{ iRetCode = FrameDao.doBexCall("permsetMenberPublish",param,commParams,sql_result);	
			if(iRetCode != 0)
				throw new AtomException(-600012, "【业务操作层异常】:permsetMenberPublish数据操作失败", "3");
		} 
		catch (AtomException e)
		{iRetCode = e.getErrorCode();}

		return iRetCode;
	}
	
	//系统服务发布
	/**
	 * 系统服务发布
	 */
	public int sysServicePublish(Map<String,Object> param,Map<String,Object> commParams,GenericResult sql_result) {
		// Same pattern, forwarding the name sysServicePublish.
		int iRetCode = 0;
		
		try 
		{ iRetCode = FrameDao.doBexCall("sysServicePublish",param,commParams,sql_result);	
			if(iRetCode != 0)
				throw new AtomException(-600012, "【业务操作层异常】:sysServicePublish数据操作失败", "3");
		} 
		catch (AtomException e)
		{iRetCode = e.getErrorCode();}

		return iRetCode;
	}
	
	//管理对象权限发布
	/**
	 * 管理对象权限发布
	 */
	public int manObjPublish(Map<String,Object> param,Map<String,Object> commParams,GenericResult sql_result) {
		// Same pattern, forwarding the name manObjPublish.
		int iRetCode = 0;
		
		try 
		{ iRetCode = FrameDao.doBexCall("manObjPublish",param,commParams,sql_result);	
			if(iRetCode != 0)
				throw new AtomException(-600012, "【业务操作层异常】:manObjPublish数据操作失败", "3");
		} 
		catch (AtomException e)
		{iRetCode = e.getErrorCode();}

		return iRetCode;
	}
	
	//管理对象授权发布
	/**
	 * 管理对象授权发布
	 */
	public int manObjEmpowerPublish(Map<String,Object> param,Map<String,Object> commParams,GenericResult sql_result) {
		// Same pattern, forwarding the name manObjEmpowerPublish.
		int iRetCode = 0;
		
		try 
		{ iRetCode = FrameDao.doBexCall("manObjEmpowerPublish",param,commParams,sql_result);	
			if(iRetCode != 0)
				throw new AtomException(-600012, "【业务操作层异常】:manObjEmpowerPublish数据操作失败", "3");
		} 
		catch (AtomException e)
		{iRetCode = e.getErrorCode();}

		return iRetCode;
	}
	

}
