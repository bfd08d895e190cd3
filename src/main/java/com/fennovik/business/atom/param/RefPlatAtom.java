/*
 * Creates, updates and deletes a platform record together with the menu and permission rows tied
 * to it. Each method pulls its attr list, params map and commParams map out of the exchange's
 * business data and hands them to one shared RefPlatBiz. Every step returns an int code that is
 * checked against 0; any other code throws an AtomException, which the method's own catch turns
 * into an AtomResult carrying that code, so the later steps never run. Insert builds a fixed tree:
 * a root menu and permission for the platform, then portal, theme and process children under them.
 */
package com.fennovik.business.atom.param;

import com.fennovik.business.atom.param.biz.RefPlatBiz;
import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.basic.AtomAbstract;
import com.fennovik.frame.business.atom.bizcomm.BizCommAtom;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class RefPlatAtom extends AtomAbstract {

	/**
	 * One RefPlatBiz per atom instance is used by all three methods; only the insert method is
	 * synchronized, so modify and delete calls are not serialized against it.
	 */
	private RefPlatBiz relPlatBiz= new RefPlatBiz();
	/**
	 * 关联平台新增
	 */
	public synchronized GenericResult executeInsertRefPlat(DataExchangeAssembly dataExchange) {
		// After the ID fetch, this inserts the platform row, a root menu and permission, then
		// three child menu and permission pairs. A non-zero code at any step throws before the
		// rest run, and rows already inserted are not undone here. Exceptions other than
		// AtomException, such as a ClassCastException from the casts or an empty attr list, are
		// not caught and leave the method.
		try {
			
			List<String> attr = (List<String>) dataExchange.getBusinessData("attr");
			Map<String, Object> params = (Map<String, Object>) dataExchange.getBusinessData("params");
			Map<String, String> commParams = (Map<String, String>)dataExchange.getBusinessData("commParams");
			//获取id
			String[] platId= new String[1];
			// attr.get(0) and params fetch the next sequence value into platId[0], a one-slot
			// array used as an output argument; its failure code -500011 differs from the -500051
			// used by every later step.
			int iRetCode = BizCommAtom.KUI_SEQNEXTVAL(params, attr.get(0), platId);
			if (0 != iRetCode) {
				throw new AtomException(dataExchange, -500011, "【原子业务层异常】:executeInsertRelPlat新增平台原子业务执行失败", "4");	
			}
			// The new ID goes into params so insertRefPlat writes it with the platform row; it is
			// also MENU_PLAT for all four menus and the returned PLAT_ID.
			params.put("PLAT_ID", platId[0]);
			//插入平台表
			iRetCode = relPlatBiz.insertRefPlat(params, commParams);
			if (0 != iRetCode) {
				throw new AtomException(dataExchange, -500051, "【原子业务层异常】:executeInsertRelPlat新增平台原子业务执行失败", "4");	
			}
			// Both maps are reused for every menu and permission insert, so each step overwrites
			// its keys; a key a later step skipped would keep the earlier value.
			Map<String, Object> menuParam = new HashMap<String, Object>();
			Map<String, Object> permParam = new HashMap<String, Object>();
			// String.valueOf turns a missing STATUS into the text "null"; this one status string
			// goes to every menu and permission row.
			String status = String.valueOf(params.get("STATUS"));
			//插入菜单表(插入平台菜单)
			menuParam.put("MENU_NAME",params.get("PLAT_NAME"));
			// PAR_MENU "0" makes the platform menu a root; the three later menus point at its ID
			// instead.
			menuParam.put("PAR_MENU","0");
			menuParam.put("MENU_PUR","2");
			menuParam.put("MENU_STA",status);
			menuParam.put("MENU_PLAT",platId[0]);
			iRetCode = relPlatBiz.insertSystemMenu(menuParam,commParams);
			if (0 != iRetCode) {
				throw new AtomException(dataExchange, -500051, "【原子业务层异常】:executeInsertRelPlat新增平台原子业务执行失败", "4");	
			}
			// MENU_ID is read from the exchange's service data right after the root menu insert
			// and kept as parMenuId, the parent of the portal, theme and process menus.
			String parMenuId = String.valueOf(dataExchange.getServiceData("MENU_ID"));
			
			//插入权限菜单（插入平台权限菜单）
			permParam.put("PERM_NAME",params.get("PLAT_NAME"));
			permParam.put("PERM_TYPE","2");
			permParam.put("MENU_PUR","2");
			// The root permission gets PAR_PERM "2", while the three child permissions use
			// parPermId.
			permParam.put("PAR_PERM","2");
			permParam.put("PERM_STA",status);
			permParam.put("MENU_STA",status);
			// PERM_VAL and PERM_LVL are read from service data again at each permission insert, so
			// each picks up whatever MENU_ID and MENU_LVL are present after the menu insert just
			// before it.
			permParam.put("PERM_VAL",String.valueOf(dataExchange.getServiceData("MENU_ID")));
			// PERM_LVL prefixes "0002" to the menu level text, e.g. a MENU_LVL of "0003" gives
			// "00020003".
			permParam.put("PERM_LVL","0002"+ String.valueOf(dataExchange.getServiceData("MENU_LVL")));
			permParam.put("PERM_CLS","2");
			permParam.put("MENU_NAME",params.get("PLAT_NAME"));
			permParam.put("PAR_MENU","0");
			iRetCode = relPlatBiz.insertSystemPerm(permParam,commParams);
			if (0 != iRetCode) {
				throw new AtomException(dataExchange, -500051, "【原子业务层异常】:executeInsertRelPlat新增平台原子业务执行失败", "4");	
			}
			// PERM_ID is captured once here, so all three child permissions share the root
			// permission as their parent.
			String parPermId = String.valueOf(dataExchange.getServiceData("PERM_ID"));
			//插入菜单表(插入门户菜单表)
			menuParam.put("MENU_NAME","门户菜单");
			menuParam.put("PAR_MENU",parMenuId);
			menuParam.put("MENU_PUR","2");
			menuParam.put("MENU_STA",status);
			menuParam.put("MENU_PLAT",platId[0]);
			iRetCode = relPlatBiz.insertSystemMenu(menuParam,commParams);
			if (0 != iRetCode) {
				throw new AtomException(dataExchange, -500051, "【原子业务层异常】:executeInsertRelPlat新增平台原子业务执行失败", "4");	
			}
			
			//插入权限菜单(插入门户权限表)
			permParam.put("PERM_NAME","门户菜单");
			permParam.put("PERM_TYPE","2");
			permParam.put("MENU_PUR","2");
			permParam.put("PAR_PERM",parPermId);
			permParam.put("PERM_STA",status);
			permParam.put("MENU_STA",status);
			permParam.put("PERM_VAL",String.valueOf(dataExchange.getServiceData("MENU_ID")));
			permParam.put("PERM_LVL","0002"+ String.valueOf(dataExchange.getServiceData("MENU_LVL")));
			permParam.put("PERM_CLS","2");
			permParam.put("MENU_NAME","门户菜单");
			permParam.put("PAR_MENU",parMenuId);
			iRetCode = relPlatBiz.insertSystemPerm(permParam,commParams);
			if (0 != iRetCode) {
				throw new AtomException(dataExchange, -500051, "【原子业务层异常】:executeInsertRelPlat新增平台原子业务执行失败", "4");	
			}
			
			//插入菜单表(插入主题菜单)
			menuParam.put("MENU_NAME","主题菜单");
			menuParam.put("PAR_MENU",parMenuId);
			// MENU_PUR differs per child menu, 2 for portal, 3 for theme and 4 for process, while
			// the matching permissions all keep MENU_PUR "2".
			menuParam.put("MENU_PUR","3");
			menuParam.put("MENU_STA",status);
			menuParam.put("MENU_PLAT",platId[0]);
			iRetCode = relPlatBiz.insertSystemMenu(menuParam,commParams);
			if (0 != iRetCode) {
				throw new AtomException(dataExchange, -500051, "【原子业务层异常】:executeInsertRelPlat新增平台原子业务执行失败", "4");	
			}
			
			//插入权限菜单(插入主题权限表)
			permParam.put("PERM_NAME","主题菜单");
			permParam.put("PERM_TYPE","2");
			permParam.put("MENU_PUR","2");
			permParam.put("PAR_PERM",parPermId);
			permParam.put("PERM_STA",status);
			permParam.put("MENU_STA",status);
			permParam.put("PERM_VAL",String.valueOf(dataExchange.getServiceData("MENU_ID")));
			permParam.put("PERM_LVL","0002"+ String.valueOf(dataExchange.getServiceData("MENU_LVL")));
			permParam.put("PERM_CLS","2");
			permParam.put("MENU_NAME","主题菜单");
			permParam.put("PAR_MENU",parMenuId);
			iRetCode = relPlatBiz.insertSystemPerm(permParam,commParams);
			if (0 != iRetCode) {
				throw new AtomException(dataExchange, -500051, "【原子业务层异常】:executeInsertRelPlat新增平台原子业务执行失败", "4");	
			}
			
			//插入菜单表(插入流程菜单)
			menuParam.put("MENU_NAME","流程菜单");
			menuParam.put("PAR_MENU",parMenuId);
			menuParam.put("MENU_PUR","4");
			menuParam.put("MENU_STA",status);
			menuParam.put("MENU_PLAT",platId[0]);
			iRetCode = relPlatBiz.insertSystemMenu(menuParam,commParams);
			if (0 != iRetCode) {
				throw new AtomException(dataExchange, -500051, "【原子业务层异常】:executeInsertRelPlat新增平台原子业务执行失败", "4");	
			}
			
			//插入权限菜单(插入流程权限表)
			permParam.put("PERM_NAME","流程菜单");
			permParam.put("PERM_TYPE","2");
			permParam.put("PAR_PERM",parPermId);
			permParam.put("MENU_PUR","2");
			permParam.put("PERM_STA",status);
			permParam.put("MENU_STA",status);
			permParam.put("PERM_VAL",String.valueOf(dataExchange.getServiceData("MENU_ID")));
			permParam.put("PERM_LVL","0002"+ String.valueOf(dataExchange.getServiceData("MENU_LVL")));
			permParam.put("PERM_CLS","2");
			permParam.put("MENU_NAME","流程菜单");
			permParam.put("PAR_MENU",parMenuId);
			iRetCode = relPlatBiz.insertSystemPerm(permParam,commParams);
			if (0 != iRetCode) {
				throw new AtomException(dataExchange, -500051, "【原子业务层异常】:executeInsertRelPlat新增平台原子业务执行失败", "4");	
			}
			return new AtomResult("0", "关联平台新增成功!", buildIdRetData("PLAT_ID", platId[0]));
		} catch (AtomException aexception) {
			// A failure becomes a result carrying the exception's error code and message instead
			// of being rethrown.
			return new AtomResult(aexception.getErrorCode(), aexception.getMessage());
		}
	}
	/**
	 * 关联平台修改
	 */
	public GenericResult executeModifyRefPlat(DataExchangeAssembly dataExchange) {
		// Updates the platform row, then copies its STATUS and PLAT_NAME onto the menu and
		// permission rows reached through the platform's menu ID.
		try {
			
			List<String> attr = (List<String>) dataExchange.getBusinessData("attr");
			Map<String, Object> params = (Map<String, Object>) dataExchange.getBusinessData("params");
			Map<String, String> commParams = (Map<String, String>)dataExchange.getBusinessData("commParams");
			// ObjectUtils.toString gives "" for a missing key, so an absent STATUS, ID or
			// PLAT_NAME is passed on as an empty string.
			String status = ObjectUtils.toString(params.get("STATUS"));
			String id = ObjectUtils.toString(params.get("ID"));
			String platName = ObjectUtils.toString(params.get("PLAT_NAME"));
			//修改平台表信息
			int iRetCode = relPlatBiz.platUpdate(params,commParams);
			if (0 != iRetCode) {
				throw new AtomException(dataExchange, -500051, "【原子业务层异常】:executeModifyRefPlat修改平台原子业务执行失败", "4");	
			}
			//查询对应的平台菜单ID
			String[] menuId = new String[1];
			Map queryParam = new HashMap();
			queryParam.put("ID",id);
			// Looks up the platform's menu ID by ID into menuId[0]; it must run before the updates
			// below, which key on MENU_ID.
			iRetCode = relPlatBiz.platMenuQuery(queryParam,commParams,menuId);
			if (0 != iRetCode) {
				throw new AtomException(dataExchange, -500051, "【原子业务层异常】:executeModifyRefPlat修改平台原子业务执行失败", "4");	
			}
			//修改菜单状态信息
			Map updateParam = new HashMap();
			updateParam.put("MENU_ID",menuId[0]);
			updateParam.put("STATUS",status);
			// updateParam holds MENU_ID and STATUS and is shared by the menu and permission status
			// updates.
			iRetCode = relPlatBiz.platMenuStaUpdate(updateParam, commParams);
			if (0 != iRetCode) {
				throw new AtomException(dataExchange, -500051, "【原子业务层异常】:executeModifyRefPlat修改平台原子业务执行失败", "4");	
			}
			//修改权限状态信息
			iRetCode = relPlatBiz.platPermissionStaUpdate(updateParam, commParams);
			if (0 != iRetCode) {
				throw new AtomException(dataExchange, -500051, "【原子业务层异常】:executeModifyRefPlat修改平台原子业务执行失败", "4");	
			}
			
			//修改菜单平台名称
			Map updateParam1 = new HashMap();
			// A separate map carries the name, so the name updates receive only MENU_ID and
			// PLAT_NAME.
			updateParam1.put("PLAT_NAME", platName);
			updateParam1.put("MENU_ID",menuId[0]);
			iRetCode = relPlatBiz.platMenuUpdate(updateParam1, commParams);
			if (0 != iRetCode) {
				throw new AtomException(dataExchange, -500051, "【原子业务层异常】:executeModifyRefPlat修改平台原子业务执行失败", "4");	
			}
			iRetCode = relPlatBiz.platPermissionUpdate(updateParam1,commParams);
			if (0 != iRetCode) {
				throw new AtomException(dataExchange, -500051, "【原子业务层异常】:executeModifyRefPlat修改平台原子业务执行失败", "4");	
			}
			return new AtomResult("0", "关联平台修改成功!",buildIdRetData("PLAT_ID", id));
		} catch (AtomException aexception) {
			return new AtomResult(aexception.getErrorCode(), aexception.getMessage());
		}
	}
	
	/**
	 * Deletes the platform row, its menus and the permissions linked to its menu ID, stopping at
	 * the first non-zero code; steps already done are not undone here.
	 */
	public GenericResult executeDeleteRefPlat(DataExchangeAssembly dataExchange) {
		try {
			List<String> attr = (List<String>) dataExchange.getBusinessData("attr");
			Map<String, Object> params = (Map<String, Object>) dataExchange.getBusinessData("params");
			Map<String, String> commParams = (Map<String, String>)dataExchange.getBusinessData("commParams");
			String id = ObjectUtils.toString(params.get("ID"));
			//查询对应的平台菜单ID
			String[] menuId = new String[1];
			Map queryParam = new HashMap();
			queryParam.put("ID",id);
			// The menu ID is fetched before any delete runs; the permission delete below uses it
			// as its only key.
			int iRetCode = relPlatBiz.platMenuQuery(queryParam,commParams,menuId);
			if (0 != iRetCode) {
				throw new AtomException(dataExchange, -500051, "【原子业务层异常】:executeModifyRefPlat删除平台原子业务执行失败", "4");	
			}
			iRetCode = relPlatBiz.platDelete(params, commParams);
			if (0 != iRetCode) {
				throw new AtomException(dataExchange, -500051, "【原子业务层异常】:executeModifyRefPlat删除平台原子业务执行失败", "4");	
			}
			// The menu delete gets the caller's params, not the looked-up menu ID.
			iRetCode = relPlatBiz.platMenuDelete(params, commParams);
			if (0 != iRetCode) {
				throw new AtomException(dataExchange, -500051, "【原子业务层异常】:executeModifyRefPlat删除平台原子业务执行失败", "4");	
			}
			Map paramPerm = new HashMap();
			paramPerm.put("MENU_ID",menuId[0]);
			iRetCode = relPlatBiz.platPermissionDelete(paramPerm, commParams);
			if (0 != iRetCode) {
				throw new AtomException(dataExchange, -500051, "【原子业务层异常】:executeModifyRefPlat删除平台原子业务执行失败", "4");	
			}
			// Returns the requested ID as PLAT_ID.
			return new AtomResult("0", "关联平台删除成功!", buildIdRetData("PLAT_ID", id));
			
		} catch (AtomException aexception) {
			return new AtomResult(aexception.getErrorCode(), aexception.getMessage());
		}
		
	}
	
	
}
