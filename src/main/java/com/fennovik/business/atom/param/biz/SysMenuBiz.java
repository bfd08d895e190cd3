/*
 * Reads and updates menu levels, parent links and related permission rows through named framework
 * calls. Every method except getSysMenuLvl makes one FrameDao.doBexCall under a fixed call name. A
 * nonzero return becomes an AtomException, and the method's own catch block turns that back into a
 * return code, so callers see only an int: 0 on success, an error code otherwise. A single value
 * or a whole GenericResult comes back through element 0 of a caller-supplied array. The class has
 * no fields, so the methods share no state, and any order between calls is set by the caller.
 */
package com.fennovik.business.atom.param.biz;

import com.fennovik.frame.business.atom.basic.FrameDao;
import com.fennovik.frame.business.atom.bizcomm.BizCommAtom;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * biz - 系统菜单相关接口
 */
public class SysMenuBiz {

	
	
	/**
	 * 获取菜单节点层级
	 * 
	 * @param pid
	 * @param outParams
	 */
	public int getSysMenuLvl(String pid, String outParams[]) {
		// Stays 0 on success; on failure it ends up holding the code carried by the caught
		// AtomException rather than the value KUI_CREATELVL returned.
		int iRetCode = 0;
		
		try {
			// Describes the menu tree to the generic level helper: table, level column,
			// parent-link column, id column and the parent id to work under; LVL_LEN goes in as
			// the string "4", not a number.
			Map<String, String> lvlParam = new HashMap<String, String>();
			lvlParam.put("LVL_FLD", "MENU_LVL");
			lvlParam.put("TB_NAME", "UPM_MENU");
			lvlParam.put("PID_FLD", "PAR_MENU");
			lvlParam.put("ID_FLD", "MENU_ID");
			lvlParam.put("PID", pid);
			lvlParam.put("LVL_LEN", "4");
			// Local one-slot buffer, so the caller's outParams is written only after the helper
			// reports success and is left untouched on failure.
			String[] lvl = new String[1];
			iRetCode = BizCommAtom.KUI_CREATELVL(lvlParam, lvl);
			if (iRetCode != 0) {
				// The throw exists only to swap the nonzero return for the exception's code; the
				// catch below is in this same method, so the AtomException never reaches the
				// caller.
				throw new AtomException(-600011, "【业务操作层异常】:getSysMenuLvl获取菜单级别数据操作失败", "3");
			}
			outParams[0] = lvl[0];
		} catch (AtomException exception) {
			// Only AtomException is caught; any other runtime exception from the helper propagates
			// to the caller.
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 新增菜单节点
	 * 
	 * @param params
	 * @param commParams
	 * @param outParams
	 */
	public int insertSysMenu(Map<String, Object> params,Map<String,Object> commParams, String[] outParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			// The GenericResult is local, so nothing from the call leaves this method except the
			// ID copied below.
			iRetCode = FrameDao.doBexCall("sysMenuInsert", params, commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:insertSysMenu新增菜单数据操作失败", "3");
			}
			// Reads the first row's ID with a String cast. An empty data list throws
			// IndexOutOfBoundsException and a non-String ID throws ClassCastException, and neither
			// is caught by the AtomException handler, so the caller gets a thrown exception rather
			// than a code.
			outParams[0] = (String)result.getDataList().get(0).get("ID");
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 删除菜单
	 * 
	 * @param params
	 * @param commParams
	 */
	public int delSysMenu(Map<String, String> params,Map<String,String> commParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			// Nothing is read back from the result; success is judged only by the return code.
			iRetCode = FrameDao.doBexCall("sysMenuDel", params, commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:delSysMenu删除菜单数据操作失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 得到menu的menulvl
	 * 
	 * @param params
	 * @param commParams
	 * @param outParams
	 */
	public int getMenulvl(Map<String, String> params,Map<String,String> commParams, String[] outParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("getMenulvl", params, commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:getMenulvl得到menu的menulvl失败", "3");
			}
			// Same first-row String cast as insertSysMenu, applied to MENU_LVL, with the same
			// exceptions on an empty list or a non-String value.
			outParams[0] = (String)result.getDataList().get(0).get("MENU_LVL");
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 得到target的menu_lvl
	 * 
	 * @param params
	 * @param commParams
	 * @param outParams
	 */
	public int getTargetlvl(Map<String, String> params,Map<String, String> commParams, String[] outParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("getTargetlvl",  params, commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:getTargetlvl得到target的menu_lvl失败", "3");
			}
			// Uses toString() instead of a cast, so a numeric OTARGET_LVL such as 12 comes back as
			// "12". A null value throws NullPointerException, which is not caught here.
			outParams[0] = result.getDataList().get(0).get("OTARGET_LVL").toString();
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 获取目标节点的子节点个数
	 * 
	 * @param params
	 * @param commParams
	 * @param outParams
	 */
	public int getTargetChildNum(Map<String, String> params,Map<String, String> commParams, BigDecimal[] outParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("getTargetChildNum", params, commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:getTargetChildNum得到目标节点子节点个数据操作失败", "3");
			}
			// ObjectUtils.toString turns a null NUM into an empty string and any other value into
			// its toString form.
			String temp = ObjectUtils.toString(result.getDataList().get(0).get("NUM"));
			// Parsing through long requires a whole number. A NUM of 5 or "5" gives BigDecimal 5,
			// while "5.0" or a null NUM (now "") throws NumberFormatException, which escapes the
			// AtomException handler.
			outParams[0] = new BigDecimal(Long.parseLong(temp));
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

	
	
	/**
	 * 更新menu的par_menu
	 * 
	 * @param params
	 * @param commParams
	 */
	public int updateMenuPar(Map<String, String> params,Map<String, String> commParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("upadteMenuPar", params,commParams,result) ;
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:upadteMenuPar更新原节点的父节点失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

	/**
	 * 获取菜单节点单个层级
	 * 
	 * @param params
	 * @param commParams
	 * @param outParams
	 */
	public int getOneMenulvl(Map<String, String> params,Map<String, String> commParams, String[] outParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("getOneMenulvl",  params,commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:getOneMenulvl得到menu的新menu_lvl失败", "3");
			}
			// NEW_MENU_LVL is read with toString(), like OTARGET_LVL, so any non-null type in the
			// first row is accepted.
			outParams[0] = result.getDataList().get(0).get("NEW_MENU_LVL").toString();
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

	
	
		public int updateMenuLvl(Map<String, String> params,Map<String,String> commParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("updateMenuLvl",  params, commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:updateMenuLvl更新menu以及其下面子节点的menu_lvl失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

		
		
		public int updateMenuParToTargetPar(Map<String, String> params,Map<String,String> commParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("updateMenuParToTargetPar",  params,commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:updateMenuLvlToTargetLvl把menu的par_menu设置为target的par_menu失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

	
		public int getTargetSamelvl(Map<String, String> params,Map<String,String> commParams, GenericResult[] outParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("getTargetSamelvl",  params,commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:getMenuAlllvl得到target和target后面所有的同级的节点失败", "3");
			}
			// Hands back the whole GenericResult instead of one field, so the caller walks its
			// data list itself. A call that returns 0 with no rows is passed on as is, not treated
			// as a failure.
			outParams[0] = result;
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

		
		
		public int getTargetPlusOne(Map<String, String> params,Map<String,String> commParams, String[] outParams) {
		int iRetCode = 0;
		
		try {
			
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("getTargetPlusOne",  params,commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:getTargetPlusOne得到target的新menu_lvl失败", "3");
			}
			// NEW_TARGET_LVL must be present and non-null in the first row, as with the other
			// toString() reads.
			outParams[0] = result.getDataList().get(0).get("NEW_TARGET_LVL").toString();
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

		
		
		public int updateTargetLvl(Map<String, String> params,Map<String,String> commParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("updateTargetLvl",  params,commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:updateTargetLvl更新target以及其下面子节点的menu_lvl失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

		
	
		public int updateMenu(Map<String, String> params,Map<String, String> commParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("updateMenu",  params,commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:updateMenu更新menu的menu_lvl失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

			
		public int getMenuChildLvl(Map<String, String> params,Map<String, String> commParams, GenericResult[] outParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("getMenuChildLvl",  params,commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:getMenuChildLvl得到menu所有的子节点失败", "3");
			}
			// Same whole-result hand-off as getTargetSamelvl; outParams[0] is set only when the
			// call returns 0.
			outParams[0] = result;
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

			
		public int updateMenuOneLvl(Map<String, String> params,Map<String, String> commParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("updateMenuOneLvl",  params,commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:updateMenuOneLvl更新menu的menu_lvl失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

			
		public int getTargetLaterlvl(Map<String, String> params,Map<String, String> commParams, GenericResult[] outParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("getTargetLaterlvl",  params,commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:getTargetLaterlvl得到target后面所有的同级的节点失败", "3");
			}
			// outParams[0] is assigned only on success, so on failure it keeps whatever the caller
			// put there.
			outParams[0] = result;
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

			
		public int updateBotMenu(Map<String, String> params,Map<String, String> commParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("updateBotMenu",  params,commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:updateBotMenu更新menu的menu_lvl失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

			
		public int updateBotMenuOneLvl(Map<String, String> params,Map<String, String> commParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("updateBotMenuOneLvl",  params,commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:updateBotMenuOneLvl更新menu的menu_lvl失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

			
		public int getPerm(Map<String, String> params,Map<String, String> commParams, GenericResult[] outParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("getPerm",  params,commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:getPerm得到权限信息表中类型为1和2的数据失败", "3");
			}
			// Returns the full result for the caller to iterate; this method applies no filtering
			// of its own.
			outParams[0] = result;
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

		
			
		public int getParMenu(Map<String, String> params,Map<String, String> commParams, String[] outParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("getParMenu",  params,commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:getParMenu得到遍历到的权限信息表行对应菜单表中的par_menu失败", "3");
			}
			// What lands in outParams[0] is the first row's FLAG value, cast to String, so that
			// row must carry FLAG as a String or a ClassCastException escapes.
			outParams[0] = (String)result.getDataList().get(0).get("FLAG");
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

	
			
		/**
		 * updateGPerm, updateYPerm and updateParPerm differ only in the call name they pass; each
		 * returns 0 or an error code and reads nothing back.
		 */
		public int updateGPerm(Map<String, String> params,Map<String, String> commParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("updateGPerm",  params,commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:updateGPerm同步更新权限信息表失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

			
		public int updateYPerm(Map<String, String> params,Map<String, String> commParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("updateYPerm",  params,commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:updateYPerm同步更新权限信息表失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

			
		public int updateParPerm(Map<String, String> params,Map<String, String> commParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("updateParPerm",  params,commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:updatePerm同步更新权限信息表失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

			
		
		
		public int updateBut(Map<String, String> params,Map<String, String> commParams) {
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			iRetCode = FrameDao.doBexCall("updateBut",  params,commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:updateBut同步更新按钮的perm_lvl失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}

			
	/**
	 * 查询菜单节点
	 * 
	 * @param params
	 * @param commParams
	 * @param result
	 */
	public int querySysMenu(Map<String, Object> params,Map<String,Object> commParams, GenericResult result) {
		int iRetCode = 0;
		
		try {
			// Unlike the other methods, fills the caller's GenericResult instead of a local one,
			// so the rows are reachable through result once this returns 0.
			iRetCode = FrameDao.doBexCall("sysMenuQuery", params, commParams,result);
			if (iRetCode != 0) {
				throw new AtomException(-600012, "【业务操作层异常】:sysMenuQuery查询菜单数据操作失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}
}
