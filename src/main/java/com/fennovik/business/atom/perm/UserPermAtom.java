/*
 * Grants and revokes assignments between authorization objects and permissions through
 * UserPermBiz. executeInsertMenuPerm works from the permission side: it removes the objects listed
 * for deletion, then grants the permission list to each added object. executeInsertObjPerm works
 * from the object side: it removes the listed permissions, then grants new ones, each with a
 * sequence-drawn authorization id, in a single batch. In both methods deletes run before inserts,
 * and the first non-zero return code ends the method with a failed AtomResult.
 */
package com.fennovik.business.atom.perm;

import com.fennovik.business.atom.perm.biz.UserPermBiz;
import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.basic.AtomAbstract;
import com.fennovik.frame.business.atom.bizcomm.BizCommAtom;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;

/**
 * 该类用于用户权限授权  页面会调用的方法
 */
public class UserPermAtom extends AtomAbstract {
	
	/**
	 * One UserPermBiz instance is shared by both methods.
	 */
	UserPermBiz userPermBiz = new UserPermBiz();
	
	/**
	 * 新增菜单授权
	 */
	public GenericResult executeInsertMenuPerm (DataExchangeAssembly dataExchange){
		try{
			int iRetCode = 0;
			Map params = (Map)dataExchange.getBusinessData("params");
			Map commParams = (Map)dataExchange.getBusinessData("commParams");
			//权限编号
			String permId = (String) params.get("PERM_ID");
			//添加对象编号
			String addObjId = (String) params.get("ADD_OBJ_ID");
			//删除对象编号
			String delObjId = (String) params.get("DEL_OBJ_ID");
			String objType = (String) params.get("OBJ_TYPE");
			String assType = (String) params.get("ASS_TYPE");
			String authType = (String) params.get("AUTH_TYPE");
			
			//根据删除对象编号和权限编号，删除已授权对象
			if (StringUtils.isNotEmpty(delObjId) && StringUtils.isNotEmpty(permId)) {
				// Builds a quoted list from the comma-separated ids by doubling single quotes,
				// turning each comma into ',' and wrapping the result in quotes; e.g. "u1,u2"
				// gives 'u1','u2' and o'k gives 'o''k'.
				String objIdString = "'" + delObjId.replace("'", "''").replaceAll(",", "','") + "'";
				Map delParams = new HashMap();
				delParams.put("PERM_ID", permId);
				delParams.put("OBJ_ID", objIdString);
				delParams.put("OBJ_TYPE", objType);
				delParams.put("ASS_TYPE", assType);
				delParams.put("AUTH_TYPE", authType);
				//进行删除权限操作
				iRetCode = userPermBiz.deleteUserPerm(delParams,commParams);
				if(iRetCode != 0){
					throw new AtomException(-500051,
							"【原子业务层异常】:" + "executeInsertUserPerm" +"新增用户权限原子业务执行失败","4");
				}
				//对象类型为2时，同时删除代理用户权限
				if ("2".equals(objType)) {
					iRetCode = userPermBiz.deleteAgentUserPerm(delParams, commParams);
					if(iRetCode != 0){
						throw new AtomException(-500051,
								"【原子业务层异常】:" + "executeInsertUserPerm" +"新增用户权限原子业务执行失败","4");
					}
				}
			}
			
			//新增授权，逐个对象批量授予权限
			if (StringUtils.isNotEmpty(addObjId) && StringUtils.isNotEmpty(permId)) {
				// Each added object gets its own batch call carrying the whole permission list;
				// e.g. ADD_OBJ_ID "a,b" and PERM_ID "p1,p2" make two calls, each with [p1, p2].
				String[] objIdArray = addObjId.split(",");
				String[] permIdArray = permId.split(",");
				List permIdList = Arrays.asList(permIdArray);
				for (int i = 0; i < objIdArray.length; i++) {
					Map insertParams = new HashMap();
					insertParams.put("PERM_ID", permIdList);
					insertParams.put("OBJ_ID", objIdArray[i]);
					insertParams.put("OBJ_TYPE", objType);
					insertParams.put("ASS_TYPE", assType);
					insertParams.put("AUTH_TYPE", authType);
					//进行授权操作
					iRetCode = userPermBiz.insertUserPermBatch(insertParams,commParams);
					// A failure on one object stops the loop, after the calls for earlier objects
					// have already been made.
					if(iRetCode != 0){
						throw new AtomException(-500051,
								"【原子业务层异常】:" + "executeInsertUserPerm" +"新增用户权限原子业务执行失败","4");
					}
				}
			}
			// FLAG "0" is the returned data in both methods.
			return new AtomResult("0", "用户权限保存成功!", buildIdRetData("FLAG","0"));
			
		}catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
	
   /**
    *新增授权对象赋权
    */
public GenericResult executeInsertObjPerm (DataExchangeAssembly dataExchange){
		
		try{
			// attr's first element names the sequence used for authorization ids.
			List<String>   attr		=  (List<String>)dataExchange.getBusinessData("attr");
			Map        params       =  (Map)dataExchange.getBusinessData("params");
			Map        commParams   =  (Map)dataExchange.getBusinessData("commParams");
			//删除权限编号
			String delPermId = (String) params.get("DEL_PERM_ID");
			//新增权限编号
			String addPermId = (String) params.get("ADD_PERM_ID");
			String objId = (String) params.get("OBJ_ID");
			String objType = (String) params.get("OBJ_TYPE");
			String assType = (String) params.get("ASS_TYPE");
			String authType = (String) params.get("AUTH_TYPE");
			
			int iRetCode = 0;
			// Only DEL_PERM_ID is checked here; OBJ_ID must be non-null, because replace is called
			// on it.
			if (StringUtils.isNotEmpty(delPermId)) {
				Map delParams = new HashMap();
				// The same quoting is applied to OBJ_ID here, while DEL_PERM_ID is passed as
				// given.
				String objIdString = "'" + objId.replace("'", "''").replaceAll(",", "','") + "'";
				delParams.put("PERM_ID", delPermId);
				delParams.put("OBJ_ID", objIdString);
				delParams.put("OBJ_TYPE", objType);
				delParams.put("ASS_TYPE", assType);
				delParams.put("AUTH_TYPE", authType);
				//进行删除权限操作
				iRetCode = userPermBiz.deleteUserPerm(delParams,commParams);
				if(iRetCode != 0){
					throw new AtomException(-500051,
							"【原子业务层异常】:" + "executeInsertUserPerm" +"新增用户权限原子业务执行失败","4");
				}
				//对象类型为2时，同时删除代理用户权限
				if ("2".equals(objType)) {
					iRetCode = userPermBiz.deleteAgentUserPerm(delParams, commParams);
					if(iRetCode != 0){
						throw new AtomException(-500051,
								"【原子业务层异常】:" + "executeInsertUserPerm" +"新增用户权限原子业务执行失败","4");
					}
				}
			}
			if (StringUtils.isNotEmpty(addPermId)) {
				// Splitting a non-empty string always yields at least one id, so the size check
				// below always passes.
				String[] addPermIdArray = addPermId.split(",");
				List permIdList = Arrays.asList(addPermIdArray);
				List permIdAndAutIdList = new ArrayList();
				if (permIdList.size() > 0) {
					for (int i = 0; i < permIdList.size(); i++) {
						String[] authId = new String[1];
						//取序列得到授权编号
						iRetCode = BizCommAtom.KUI_SEQNEXTVAL(params, attr.get(0), authId);
						if(iRetCode != 0){
							throw new AtomException(-500051,
									"【原子业务层异常】:" + "executeInsertUserPerm" +"新增用户权限原子业务执行失败","4");
						}
						// The commons-collections HashedMap is used here purely as a Map.
						Map permIdAndAutIdMap = new HashedMap();
						permIdAndAutIdMap.put("PERM_ID", permIdList.get(i));
						permIdAndAutIdMap.put("AUTH_ID", authId[0]);
						permIdAndAutIdList.add(permIdAndAutIdMap);
					}
				}
				Map insertParams = new HashMap();
				// PERM_ID here holds maps of permission and authorization id, whereas
				// executeInsertMenuPerm passes plain id strings to the same batch method.
				insertParams.put("PERM_ID", permIdAndAutIdList);
				insertParams.put("OBJ_ID", objId);
				insertParams.put("OBJ_TYPE", objType);
				insertParams.put("ASS_TYPE", assType);
				insertParams.put("AUTH_TYPE", authType);
				//进行授权操作
				iRetCode = userPermBiz.insertUserPermBatch(insertParams, commParams);
				if(iRetCode != 0){
					throw new AtomException(-500051,
							"【原子业务层异常】:" + "executeInsertUserPerm" +"新增用户权限原子业务执行失败","4");
				}
			}
			return new AtomResult("0", "用户权限保存成功!", buildIdRetData("FLAG","0"));
		}catch(AtomException exception){
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
   
}
