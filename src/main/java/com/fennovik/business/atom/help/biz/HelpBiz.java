/*
 * Thin wrappers that each run one named FrameDao.doBexCall (insert, update, query or delete of
 * help data), fill the caller's GenericResult and report the outcome as an int code.
 */
package com.fennovik.business.atom.help.biz;

import com.fennovik.frame.business.atom.basic.FrameDao;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.Map;

public class HelpBiz {
	/**
	 * <b>新增帮助信息</b>
	 * 
	 * <p>
	 * <b>添加帮助信息，新增数据、返回结果</b>
	 * </p>
	 * */
	public int insertHelp(Map<String, String> params, Map<String, String> commParams, GenericResult result)
	{
		int iRetCode = 0;

		try
		{
			//插入数据
			iRetCode = FrameDao.doBexCall("helpInsert", params, commParams, result);
			if(iRetCode!=0)
			{
				throw new AtomException(-600001,
						"帮助信息新增失败！"
						, "3");
			}			
		}
		catch (AtomException exception)
		{
			iRetCode = exception.getErrorCode();
		}
		
		return iRetCode;
	}

	/**
	 * <b>修改帮助信息</b>
	 * 
	 * <p>
	 * <b>修改帮助信息，修改数据、返回结果</b>
	 * </p>
	 * */
	public int updateHelp(Map<String, String> params, Map<String, String> commParams, GenericResult result)
	{
		int iRetCode = 0;

		try
		{
			//修改数据
			iRetCode = FrameDao.doBexCall("helpUpdate", params, commParams, result);
			if(iRetCode!=0)
			{
				throw new AtomException(-600001,
						"帮助信息修改失败！"
						, "3");
			}			
		}
		catch (AtomException exception)
		{
			iRetCode = exception.getErrorCode();
		}
		
		return iRetCode;
	}

	/**
	 * <b>查询帮助内容信息</b>
	 * 
	 * <p>
	 * <b>查询帮助内容信息，查询数据、返回结果</b>
	 * </p>
	 * */
	public int queryHelp(Map<String, String> params, Map<String, String> commParams, GenericResult result)
	{
		int iRetCode = 0;

		try
		{
			//查询数据
			iRetCode = FrameDao.doBexCall("helpQuery", params, commParams, result);
			if(iRetCode!=0)
			{
				throw new AtomException(-600001,
						"帮助信息查询失败！"
						, "3");
			}			
		}
		catch (AtomException exception)
		{
			iRetCode = exception.getErrorCode();
		}
		
		return iRetCode;
	}
	
	/**
	 * <b>删除帮助内容信息</b>
	 * 
	 * <p>
	 * <b>删除帮助内容信息，删除数据、返回结果</b>
	 * </p>
	 * */
	public int deleteHelp(Map<String, String> params, Map<String, String> commParams, GenericResult result)
	{
		int iRetCode = 0;

		try
		{
			//删除数据
			iRetCode = FrameDao.doBexCall("helpDelete", params, commParams, result);
			if(iRetCode!=0)
			{
				throw new AtomException(-600001,
						"帮助信息删除失败！"
						, "3");
			}			
		}
		catch (AtomException exception)
		{
			iRetCode = exception.getErrorCode();
		}
		
		return iRetCode;
	}
}
