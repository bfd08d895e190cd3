/*
 * Wraps named data-access statements for menu component tables. Each method passes params and
 * dao_ctx to FrameDao.doBexCall under a statement name equal to its own name. A nonzero result is
 * rethrown as an AtomException and caught in the same method, so the failure reaches the caller as
 * a return code rather than an exception: 0 on success, otherwise -600012 or -600052. The get
 * methods also hand back one value through slot 0 of a caller-supplied String array, read from the
 * first row of the GenericResult. The class has no fields, so its methods share no state.
 */
package com.fennovik.business.atom.kpt.biz;

import com.fennovik.frame.business.atom.basic.FrameDao;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.Map;

public class KptCompBiz {


	/**
	 * 插入KPT_HI_MENU_COMP表
	 * 
	 */
	public int insertKPT_HI_MENU_COMP(Map<String, String> params, Map<String, String> dao_ctx) {
		int iRetCode = 0;

		try {
			GenericResult genericResult = new GenericResult();
			// The return code alone decides success; nothing is read from genericResult
			// afterwards.
			iRetCode=FrameDao.doBexCall("insertKPT_HI_MENU_COMP", params, dao_ctx, genericResult);
			if (iRetCode != 0) {
				// The exception is thrown only to be caught just below, so the caller sees -600012
				// and never this message or the "3" argument.
				throw new AtomException(-600012, "【业务操作层异常】:insertKPT_HI_MENU_COMP插入KPT_HI_MENU_COMP表失败","3");
			}
		} catch (AtomException ae) {
			// Catches any AtomException raised in the try block and returns its error code in
			// place of the code from doBexCall.
			iRetCode = ae.getErrorCode();
		}

		return iRetCode;
	}
	
	/**
	 * 插入KPT_HI_MENU_CONT_COMP表
	 * 
	 */
	public int insertKPT_HI_MENU_CONT_COMP(Map<String, String> params, Map<String, String> dao_ctx) {
		int iRetCode = 0;

		try {
			GenericResult genericResult = new GenericResult();
			iRetCode=FrameDao.doBexCall("insertKPT_HI_MENU_CONT_COMP", params, dao_ctx, genericResult);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:insertKPT_HI_MENU_CONT_COMP插入KPT_HI_MENU_CONT_COMP表失败","3");
			}
		} catch (AtomException ae) {
			iRetCode = ae.getErrorCode();
		}

		return iRetCode;
	}
	
	/**
	 * 插入KPT_HI_MENU_COMP_PARAM表
	 * 
	 */
	public int insertKPT_HI_MENU_COMP_PARAM(Map<String, String> params, Map<String, String> dao_ctx) {
		int iRetCode = 0;

		try {
			GenericResult genericResult = new GenericResult();
			iRetCode=FrameDao.doBexCall("insertKPT_HI_MENU_COMP_PARAM", params, dao_ctx, genericResult);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:insertKPT_HI_MENU_COMP_PARAM插入KPT_HI_MENU_COMP_PARAM表失败","3");
			}
		} catch (AtomException ae) {
			iRetCode = ae.getErrorCode();
		}

		return iRetCode;
	}
	
	/**
	 * 插入KPT_HI_MENU_CONT_TAB表
	 * 
	 */
	public int insertKPT_HI_MENU_CONT_TAB(Map<String, String> params, Map<String, String> dao_ctx) {
		int iRetCode = 0;

		try {
			GenericResult genericResult = new GenericResult();
			iRetCode=FrameDao.doBexCall("insertKPT_HI_MENU_CONT_TAB", params, dao_ctx, genericResult);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:insertKPT_HI_MENU_CONT_TAB插入KPT_HI_MENU_CONT_TAB表失败","3");
			}
		} catch (AtomException ae) {
			iRetCode = ae.getErrorCode();
		}

		return iRetCode;
	}
	
	
	
	/**
	 * 删除KPT_MENU_COMP_PARAM 表
	 * 
	 */
	public int deleteKPT_MENU_COMP_PARAM(Map<String, String> params, Map<String, String> dao_ctx) {
		int iRetCode = 0;

		try {
			GenericResult genericResult = new GenericResult();
			// Same pattern as the inserts, with the statement name chosen by the method; a delete
			// that fails returns -600012.
			iRetCode=FrameDao.doBexCall("deleteKPT_MENU_COMP_PARAM", params, dao_ctx, genericResult);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:deleteKPT_MENU_COMP_PARAM删除KPT_MENU_COMP_PARAM表数据失败","3");
			}
		} catch (AtomException ae) {
			iRetCode = ae.getErrorCode();
		}

		return iRetCode;
	}
	
	/**
	 * 删除KPT_MENU_CONT_COMP 表
	 * 
	 */
	public int deleteKPT_MENU_CONT_COMP(Map<String, String> params, Map<String, String> dao_ctx) {
		int iRetCode = 0;

		try {
			GenericResult genericResult = new GenericResult();
			iRetCode=FrameDao.doBexCall("deleteKPT_MENU_CONT_COMP", params, dao_ctx, genericResult);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:deleteKPT_MENU_CONT_COMP删除KPT_MENU_CONT_COMP表数据失败","3");
			}
		} catch (AtomException ae) {
			iRetCode = ae.getErrorCode();
		}

		return iRetCode;
	}
	
	/**
	 * 删除KPT_MENU_CONT_TAB 表
	 * 
	 */
	public int deleteKPT_MENU_CONT_TAB(Map<String, String> params, Map<String, String> dao_ctx) {
		int iRetCode = 0;

		try {
			GenericResult genericResult = new GenericResult();
			iRetCode=FrameDao.doBexCall("deleteKPT_MENU_CONT_TAB", params, dao_ctx, genericResult);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:deleteKPT_MENU_CONT_TAB删除KPT_MENU_CONT_TAB表数据失败","3");
			}
		} catch (AtomException ae) {
			iRetCode = ae.getErrorCode();
		}

		return iRetCode;
	}

	/**
	 * 删除KPT_MENU_COMP 表
	 * 
	 */
	public int deleteKPT_MENU_COMP(Map<String, String> params, Map<String, String> dao_ctx) {
		int iRetCode = 0;

		try {
			GenericResult genericResult = new GenericResult();
			// Like the other deletes, this runs only the named statement; no other table is
			// touched here.
			iRetCode=FrameDao.doBexCall("deleteKPT_MENU_COMP", params, dao_ctx, genericResult);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:deleteKPT_MENU_COMP删除KPT_MENU_COMP表数据失败","3");
			}
		} catch (AtomException ae) {
			iRetCode = ae.getErrorCode();
		}

		return iRetCode;
	}
	
	/**
	 * 获得V_MENU_COMPS值，无值时为"0"
	 */
	public int getV_MENU_COMPS(Map<String, String> params, Map<String, String> dao_ctx,String[] V_MENU_COMPS) {
		int iRetCode = 0;
		try {
			GenericResult genericResult=new GenericResult();
			// Here genericResult matters, since the value is read from its first row below.
			iRetCode=FrameDao.doBexCall("getV_MENU_COMPS", params, dao_ctx, genericResult);
			if (iRetCode != 0)
			{
				throw new AtomException(-600012, "【业务操作层异常】:getV_MENU_COMPS得到V_MENU_COMPS失败","3");
			}
			// If the first row is null, slot 0 keeps whatever the caller put there, and only the
			// check below turns a null into "0".
			if(genericResult.getDataList().get(0)!=null)
			{
				if(genericResult.getDataList().get(0).get("V_MENU_COMPS")!=null)
				{
					// The column value is cast, not converted, so it must already be a String.
					V_MENU_COMPS[0]=(String) genericResult.getDataList().get(0).get("V_MENU_COMPS");
				}
				else
				{
					V_MENU_COMPS[0]="0";
				}
			}
			// Worked cases: row {V_MENU_COMPS="5"} gives "5"; a row without that column gives "0";
			// a null row with slot 0 null gives "0"; a null row with slot 0 preset to "7" leaves
			// "7".
			if(V_MENU_COMPS[0]==null)
				V_MENU_COMPS[0]="0";
	       } catch (AtomException ae) 
	       {
			iRetCode = ae.getErrorCode();
	       }				
		return iRetCode;
	}
	/**
	 * 执行insertKPT_MENU_COMPBatch新增操作
	 * 
	 */
	public int insertKPT_MENU_COMPBatch(Map params, Map<String, String> dao_ctx) {
		int iRetCode = 0;
		try {
			// No GenericResult is passed because this statement returns no rows to read. The
			// failure code is -600052, unlike the -600012 used by the earlier methods.
			iRetCode = FrameDao.doBexCall("insertKPT_MENU_COMPBatch", params,
					dao_ctx, null);
			if (iRetCode != 0)
				throw new AtomException(-600052,"【业务操作层异常】:insertKPT_MENU_COMPBatch新增insertKPT_MENU_COMPBatch操作失败","3");
		} catch (AtomException ae) {
			iRetCode = ae.getErrorCode();
		}

		return iRetCode;
	}
	/**
	 * 获得V_MENU_COMP_ID值
	 */
	public int getV_MENU_COMP_ID(Map<String, Object> params, Map<String, String> dao_ctx,String[] V_MENU_COMP_ID) {
		int iRetCode = 0;
		try {
			GenericResult genericResult=new GenericResult();
			// params is typed Map<String, Object> here, so non-String values can reach the
			// statement.
			iRetCode=FrameDao.doBexCall("getV_MENU_COMP_ID", params, dao_ctx, genericResult);
			if (iRetCode != 0)
			{
				throw new AtomException(-600012, "【业务操作层异常】:getV_MENU_COMP_ID得到V_MENU_COMP_ID失败","3");
			}
			// String.valueOf converts any value type, so Integer 42 becomes "42". When the column
			// is absent it yields the text "null", not a null reference.
			V_MENU_COMP_ID[0]=String.valueOf(genericResult.getDataList().get(0).get("V_MENU_COMP_ID"));
	       } catch (AtomException ae) 
	       {
			iRetCode = ae.getErrorCode();
	       }				
		return iRetCode;
	}
	
	/**
	 * 插入KPT_MENU_CONT_COMP表
	 * 
	 */
	public int insertKPT_MENU_CONT_COMP(Map params, Map<String, String> dao_ctx) {
		int iRetCode = 0;
		try {
			// Raw Map params, with a null result holder and code -600052, as in
			// insertKPT_MENU_COMPBatch.
			iRetCode = FrameDao.doBexCall("insertKPT_MENU_CONT_COMP", params,
					dao_ctx, null);
			if (iRetCode != 0)
				throw new AtomException(-600052,"【业务操作层异常】:insertKPT_MENU_CONT_COMP新增KPT_MENU_CONT_COMP操作失败","3");
		} catch (AtomException ae) {
			iRetCode = ae.getErrorCode();
		}

		return iRetCode;
	}
	/**
	 * 获得V_MENU_COMP_CONT_ID值，无值时为null
	 */
	public int getV_MENU_COMP_CONT_ID(Map<String, Object> params, Map<String, String> dao_ctx,String[] V_MENU_COMP_CONT_ID) {
		int iRetCode = 0;
		try {
			GenericResult genericResult=new GenericResult();
			iRetCode=FrameDao.doBexCall("getV_MENU_COMP_CONT_ID", params, dao_ctx, genericResult);
			if (iRetCode != 0)
			{
				throw new AtomException(-600012, "【业务操作层异常】:getV_MENU_COMP_CONT_ID得到V_MENU_COMP_CONT_ID失败","3");
			}
			// Cleared first so a stale value left in the caller's array does not survive when the
			// column is absent. The caller can therefore test slot 0 for null.
			V_MENU_COMP_CONT_ID[0]=null;
			// Unlike getV_MENU_COMP_ID, this checks for null before String.valueOf, so an absent
			// value stays null rather than becoming "null".
			if(genericResult.getDataList().get(0).get("V_MENU_COMP_CONT_ID")!=null)
				V_MENU_COMP_CONT_ID[0]=String.valueOf(genericResult.getDataList().get(0).get("V_MENU_COMP_CONT_ID"));

	       } catch (AtomException ae) 
	       {
			iRetCode = ae.getErrorCode();
	       }				
		return iRetCode;
	}
	
	/**
	 * 插入KPT_MENU_COMP_PARAM表
	 * 
	 */
	public int insertKPT_MENU_COMP_PARAM(Map params, Map<String, String> dao_ctx) {
		int iRetCode = 0;
		try {
			// Same insert pattern as insertKPT_MENU_CONT_COMP, differing only in the statement
			// name and message.
			iRetCode = FrameDao.doBexCall("insertKPT_MENU_COMP_PARAM", params,
					dao_ctx, null);
			if (iRetCode != 0)
				throw new AtomException(-600052,"【业务操作层异常】:insertKPT_MENU_COMP_PARAM新增KPT_MENU_COMP_PARAM操作失败","3");
		} catch (AtomException ae) {
			iRetCode = ae.getErrorCode();
		}

		return iRetCode;
	}
	
	/**
	 * 插入KPT_MENU_CONT_TAB表
	 * 
	 */
	public int insertKPT_MENU_CONT_TAB(Map params, Map<String, String> dao_ctx) {
		int iRetCode = 0;
		try {
			// As with the other KPT_MENU inserts, a nonzero code from doBexCall is returned as
			// -600052, not as the original value.
			iRetCode = FrameDao.doBexCall("insertKPT_MENU_CONT_TAB", params,
					dao_ctx, null);
			if (iRetCode != 0)
				throw new AtomException(-600052,"【业务操作层异常】:insertKPT_MENU_CONT_TAB新增KPT_MENU_CONT_TAB操作失败","3");
		} catch (AtomException ae) {
			iRetCode = ae.getErrorCode();
		}

		return iRetCode;
	}
	 
}
