/*
 * Creates and deletes permission records that are tied to menus, using PermBiz for all storage
 * work. executeInsertPerm draws a new id from a sequence and derives the type, parent and level
 * from the menu fields in params and from the service data. It then writes these back into params
 * and inserts the record. executeDelPerm resolves the menu's purpose, then its permission level,
 * and deletes by that level. Both methods turn an AtomException into an AtomResult that carries
 * its code and message, so callers receive a failed result rather than an exception.
 */
package com.fennovik.business.atom.perm;

import com.fennovik.business.atom.perm.biz.PermBiz;
import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.basic.AtomAbstract;
import com.fennovik.frame.business.atom.bizcomm.BizCommAtom;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PermAtom extends  AtomAbstract{
	
	/**
	 * One PermBiz instance is shared by both methods of this atom.
	 */
	private PermBiz permBiz = new PermBiz();
	
   public GenericResult executeInsertPerm (DataExchangeAssembly dataExchange){
		
		try{
			// attr's first element names the sequence that KUI_SEQNEXTVAL reads; params is mutated
			// below and then passed whole to insertPerm.
			List<String>   attr		=  (List<String>)dataExchange.getBusinessData("attr");
			Map<String,Object>  params =  (Map<String,Object>)dataExchange.getBusinessData("params");
			Map<String,String>  commParams =  (Map<String,String>)dataExchange.getBusinessData("commParams");
			String [] permId = new String[1];//权限编号
			//取序列得到权限编号
			int iRetCode = BizCommAtom.KUI_SEQNEXTVAL(params, attr.get(0), permId);
			if(iRetCode != 0){
				throw new AtomException(dataExchange,-500051,
						"【原子业务层异常】:" + "executeInsertPerm" +"新增权限原子业务执行失败","4");
			}
			// The one-element array itself, not its string, is stored as the PERM_ID service
			// value.
			dataExchange.setServiceData("PERM_ID", permId);
			// PERM_NAME, PERM_TYPE, PAR_PERM and PERM_VAL are overwritten further down by menu
			// values, so only MENU_PUR read here reaches the record.
			String permName = (String) params.get("PERM_NAME");//权限名称
			String permType = (String) params.get("PERM_TYPE");//权限类型
			String parPerm = (String) params.get("PAR_PERM");//父权限编号
			String permCls = (String) params.get("MENU_PUR");//权限类别
			String permVal = (String) params.get("PERM_VAL");//权限编码值
			// A null or empty MENU_PUR defaults to class "1".
			if(StringUtils.isEmpty(permCls)){
				permCls = "1";
			}
			String permLvl = null;//权限级别
			// Type follows the class when the class is "1" or "2", otherwise it is "2"; e.g.
			// MENU_PUR "3" gives type "2" and class "3".
			if("1".equals(permCls) || "2".equals(permCls)){
				permType = permCls;
			}else{
				permType = "2";
			}
			permName = (String) params.get("MENU_NAME");
			parPerm = (String) params.get("PAR_MENU");
			permVal = (String) dataExchange.getServiceData("MENU_ID");
			//设置菜单权限级别
			if("0".equals(parPerm)){
				// Parent "0" is a top-level menu, so the level comes from the MENU_LVL service
				// value with "000" and the class in front; e.g. class "1" and MENU_LVL "05" give
				// "000105".
				String menuLvl = (String) dataExchange.getServiceData("MENU_LVL");
				permLvl = menuLvl;
				permLvl = "000" + permCls + permLvl;
			}else{
			
				// For a child menu, the parent's menu value and type are looked up; ret[0]
				// replaces parPerm, and getPermLvl then derives the level from it.
				Map<String,String>  tmp = new HashMap<String,String>();
				tmp.put("PERM_VAL", parPerm);
				tmp.put("PERM_TYPE", permType);
				String [] ret = new String[1];
				iRetCode = permBiz.selectPermByVal(tmp, commParams, ret);
				if(iRetCode != 0){
					throw new AtomException(dataExchange,-500051,
							"【原子业务层异常】:" + "executeInsertPerm" +"新增权限原子业务执行失败","4");
				}
				parPerm = ret[0];
				String[] ret1 = new String[1];
				iRetCode = permBiz.getPermLvl(parPerm, ret1);
				if(iRetCode != 0){
					throw new AtomException(dataExchange,-500051,
							"【原子业务层异常】:" + "getPermLvl" +"得到权限级别原子业务执行失败","4");
				}
				permLvl = ret1[0];
				// Only this branch checks length; a level over 32 characters is rejected with
				// -500011.
				if(permLvl.length() > 32){
					throw new AtomException(dataExchange,-500011,"建立菜单级别过大，无法建立此菜单","4");
				}
			}
			// A parent still "0" becomes the class root "1" or "2"; for any other class it stays
			// "0".
			if ("0".equals(parPerm)
					&& "1".equals(permCls)) {
				parPerm = "1";
			}
			if ("0".equals(parPerm)
					&& "2".equals(permCls)) {
				parPerm = "2";
			}
			// All derived values are written back into the caller's params; PERM_STA is copied
			// from MENU_STA.
			params.put("ID", permId[0]);
			params.put("PERM_NAME", permName);
			params.put("PAR_PERM", parPerm);
			params.put("PERM_TYPE", permType);
			params.put("PERM_CLS", permCls);
			params.put("PERM_STA", params.get("MENU_STA"));
			params.put("PERM_VAL", permVal);
			params.put("PERM_LVL", permLvl);
			//调用业务层处理
			String [] ret = new String[1];
			iRetCode = permBiz.insertPerm(params, commParams,ret);
			if(iRetCode != 0){
				throw new AtomException(-500051,
						"【原子业务层异常】:" + "executeInsertPerm" +"新增权限原子业务执行失败","4");
			}
			// On success, the new id is returned under PERM_ID.
			return new AtomResult("0", "权限新增成功!", buildIdRetData("PERM_ID",permId[0]));

		}catch(AtomException exception){

			// Only AtomException is caught; any other exception propagates to the caller.
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
   
   
   /**
    * 删除权限
    */
   public GenericResult executeDelPerm(DataExchangeAssembly dataExchange) {
	   try {
		   // PUR and PERM_LVL are added to this map in place before the delete.
		   Map<String,String>  params =  (Map<String,String>)dataExchange.getBusinessData("params");
		   Map<String,String>  commParams =  (Map<String,String>)dataExchange.getBusinessData("commParams");
		   
		   //根据菜单编号查询菜单的权限用途
		   String [] permPur = new String[1];
		   int iRetCode = permBiz.selectPurByMID(params, commParams, permPur);
		   if(iRetCode != 0){
				throw new AtomException(-500011,
						"【原子业务层异常】:" + "executeDelPerm" +"得到权限菜单用途权限原子业务执行失败","4");
			}
		   
		   // Only a purpose of exactly "1" gives PUR "1"; any other value, including null, gives
		   // "2".
		   if("1".equals(permPur[0])){
			   params.put("PUR", "1");
		   }else{
			   //根据菜单权限用途，获取前台菜单级别权限
			   params.put("PUR", "2");
		   }
		   
		   String [] permLvl = new String[1];
		   iRetCode = permBiz.selectLvlByMID(params, commParams, permLvl);
		   if(iRetCode != 0){
				throw new AtomException(-500011,
						"【原子业务层异常】:" + "executeDelPerm" +"得到权限菜单级别权限原子业务执行失败","4");
			}
		   // An empty level means no linked permission exists, so the method fails before
		   // delSysPerm is called.
		   if(StringUtils.isEmpty(permLvl[0])){
			   throw new AtomException(-500011,
						"【原子业务层异常】:" + "executeDelPerm" +"得到权限菜单级别权限原子业务执行失败，没有关联权限数据","4");
		   }
		   params.put("PERM_LVL", permLvl[0]);
		   iRetCode = permBiz.delSysPerm(params,commParams);
		   if(iRetCode != 0){
				throw new AtomException(-500011,
						"【原子业务层异常】:" + "executeDelPerm" +"删除权限原子业务执行失败","4");
		   }
		   // A successful delete returns no data.
		   return new AtomResult("0", "权限删除成功!",null);
		   
		}catch(AtomException exception){

			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
   }
   
}
