/*
 * Wraps the permission table's operations: computing a level value, inserting and deleting
 * permissions, and looking up a permission's ID or a menu's MENU_PUR or PERM_LVL value. Each
 * method hands a named statement and its parameter maps to FrameDao.doBexCall, or hands level
 * computation to BizCommAtom.KUI_CREATELVL. Any nonzero return becomes an AtomException with its
 * own negative code. The method catches that exception itself and returns its error code, or 0 on
 * success. Lookups hand their value back in outParams[0], so callers must supply at least one
 * slot.
 */
package com.fennovik.business.atom.perm.biz;

import com.fennovik.frame.business.atom.basic.FrameDao;
import com.fennovik.frame.business.atom.bizcomm.BizCommAtom;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.HashMap;
import java.util.Map;

	public class PermBiz{
		//获取权限级别
		public int getPermLvl(String pid, String[] outParams) {
			int iRetCode= 0;
			try {
				// The keys name the table and columns the level routine works on: PERM_LVL holds
				// the level and PAR_PERM links a row to its parent's PERM_ID. LVL_LEN is passed as
				// the text "4". KUI_CREATELVL fills outParams, not this method.
				Map<String,String> lvlParam = new HashMap<String, String>();
				lvlParam.put("LVL_FLD",  "PERM_LVL");
		        lvlParam.put("TB_NAME",  "UUM_PERMISSION");
		        lvlParam.put("PID_FLD",  "PAR_PERM");       //the parent permission id
		        lvlParam.put("ID_FLD",   "PERM_ID");
		        lvlParam.put("PID",      pid);
		        lvlParam.put("LVL_LEN",  "4");
		        iRetCode = BizCommAtom.KUI_CREATELVL(lvlParam, outParams);
				if(0 != iRetCode){
					throw new AtomException(-600051, "【业务操作层异常】:getPermLvl获取权限级别执行失败", "3");
				}
			} catch (AtomException e) {
				iRetCode= e.getErrorCode();
			}
			return iRetCode;
		}
		//新增权限数据
		public int insertPerm(Map<String,Object> params, Map<String,String> commParams, String[] outParams){
			int iRetCode= 0;
			try {
				iRetCode=FrameDao.doBexCall("permInsert", params, commParams, null);
				if(0 != iRetCode){
					throw new AtomException(-600052, "【业务操作层异常】:insertPerm新增权限数据操作失败", "3");
				}
				// This is read only after a successful call, and from params rather than from a
				// query result. The cast throws an uncaught ClassCastException if PERM_ID is not a
				// String.
				outParams[0] =  (String) params.get("PERM_ID");
			} catch (AtomException e) {
				iRetCode= e.getErrorCode();
			}
			return iRetCode;
		}
		//通过权限值查找权限ID
		public int selectPermByVal(Map<String,String> params, Map<String,String> commParams, String[] outParams){
			int iRetCode= 0;
			try {
				GenericResult genericResult=new GenericResult();
				iRetCode=FrameDao.doBexCall("permIdQuery", params, commParams, genericResult);
				// An empty result also counts as failure, so a value that is not found returns
				// -600053 and leaves outParams[0] unchanged.
				if(0 != iRetCode || genericResult.getDataList().isEmpty()){
					throw new AtomException(-600053, "【业务操作层异常】:selectPermByVal通过权限值查找权限数据操作失败", "3");
				}
				// Only the first row is read; String.valueOf turns a missing PERM_ID into the text
				// "null".
				outParams[0] = String.valueOf(genericResult.getDataList().get(0).get("PERM_ID"));
			} catch (AtomException e) {
				iRetCode= e.getErrorCode();
			}
			return iRetCode;
		}
		//根据菜单ID查权限数据类型操作
		public int selectPurByMID(Map<String,String> params, Map<String,String> commParams, String[] outParams){
			int iRetCode= 0;
			try {
				GenericResult genericResult=new GenericResult();
				iRetCode=FrameDao.doBexCall("purQuery", params, commParams, genericResult);
				if(0 != iRetCode || genericResult.getDataList().isEmpty()){
					throw new AtomException(-600053, "【业务操作层异常】:selectPurByMID通过菜单ID查找权限数据类型操作失败", "3");
				}
				outParams[0] = String.valueOf(genericResult.getDataList().get(0).get("MENU_PUR"));
				
			} catch (AtomException e) {
				iRetCode= e.getErrorCode();
			}
			return iRetCode;
		}
		//根据菜单ID查找权限数据级别
		public int selectLvlByMID(Map<String,String> params, Map<String,String> commParams, String[] outParams){
			int iRetCode= 0;
			try {
				GenericResult genericResult=new GenericResult();
				iRetCode=FrameDao.doBexCall("permLvlQuery", params, commParams, genericResult);
				if(0 != iRetCode){
					throw new AtomException(-600053, "【业务操作层异常】:selectLvlByMID通过菜单ID查找权限数据级别操作失败", "3");
				}
				// Unlike the two lookups above, no matching row is not an error: the method
				// returns 0 with outParams[0] set to an empty string.
				if(genericResult.getDataList()!=null&&genericResult.getDataList().size()>0){
					outParams[0] = String.valueOf(genericResult.getDataList().get(0).get("PERM_LVL"));
				}else{
					outParams[0] = "";
				}
				
			} catch (AtomException e) {
				iRetCode= e.getErrorCode();
			}
			return iRetCode;
		}
		//删除权限数据
		public int delSysPerm(Map<String,String> params, Map<String,String> commParams){
			int iRetCode= 0;
			try {
				GenericResult result = new GenericResult();
				// The call fills the result object, but nothing here reads it.
				iRetCode=FrameDao.doBexCall("sysPermDel", params, commParams, result);
				if(0 != iRetCode){
					throw new AtomException(-600012, "【业务操作层异常】:delSysPerm删除权限数据操作失败", "3");
				}
			} catch (AtomException e) {
				iRetCode= e.getErrorCode();
			}
			return iRetCode;
		}
		
		
		
		
	}
