/*
 * Replaces the constraint rows of an existing authorization through UserPermConBiz. It finds the
 * authorization id for the given params, deletes that authorization's constraints, parses
 * PERMCONSVALS into new rows and inserts them in one batch. If no authorization id is found, it
 * returns code "1" without changing anything.
 */
package com.fennovik.business.atom.perm;

import com.fennovik.business.atom.perm.biz.UserPermConBiz;
import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.basic.AtomAbstract;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/*
 * 该类用于新增，修改 权限约束  页面会调用的方法
 */
public class UserPermConAtom extends AtomAbstract {
	

	UserPermConBiz userPermConBiz = new UserPermConBiz();
	
	/**
	 * 新增用户权限约束
	 */
	public GenericResult executeInsertUserPermCons (DataExchangeAssembly dataExchange){
		
		try{
			Map<String, Object> params =  (Map<String, Object>)dataExchange.getBusinessData("params");
			Map<String, String> commParams =  (Map<String, String>)dataExchange.getBusinessData("commParams");
			
			//权限约束列表
			String permconsvals = (String) params.get("PERMCONSVALS");
			// This placeholder is replaced in both branches below.
			AtomResult atomResult = new AtomResult();
			GenericResult result = new GenericResult();
			//查询已有权限主键
			int iRetCode = userPermConBiz.selectUserPerm(params,commParams,result);
			if(iRetCode != 0){
				throw new AtomException(-500150,
						"【原子业务层异常】:" + "executeInsertPermCons" +"修改用户权限约束原子业务执行失败","4");
			}
			List<Map> dataList = result.getDataList();
			String authId = "";
			// Only the last row's AUTH_ID is kept; with no rows authId stays "", and a row without
			// AUTH_ID yields the text "null", which counts as non-empty.
			for (Map dataMap : dataList) {
				 authId = String.valueOf(dataMap.get("AUTH_ID"));
			}
			
			// The delete runs before parsing, so a parsing error thrown below happens after the
			// old constraints were removed.
			if (StringUtils.isNotEmpty(authId)) {
				Map delParams = new HashMap();
				delParams.put("AUTH_ID", authId);
				//进行删除权限约束操作
				iRetCode = userPermConBiz.deleteUserPermCon(delParams,commParams);
				if(iRetCode != 0){
					throw new AtomException(-500150,
							"【原子业务层异常】:" + "executeInsertPermCons" +"修改用户权限约束原子业务执行失败","4");
				}
				
				// PERMCONSVALS must be non-null here; segments are split on "|" (escaped because
				// split takes a regex), and within a segment field 1 is CONS_ID, 2 the minimum and
				// 3 the maximum, while field 0 is unused.
				String[] permconsvalsArray = permconsvals.split("\\|");
				List permIdList = new ArrayList();
				for (int i = 0; i < permconsvalsArray.length; i++) {//循环权限约束
					String singlePermCons = permconsvalsArray[i];
					String[] singlePermConsArr = singlePermCons.split(",");
					// Segments with fewer than two fields are skipped; split never returns null.
					if (singlePermConsArr != null && singlePermConsArr.length > 1) {//一条记录
						if (singlePermConsArr.length > 3) {
							// Since split drops trailing empty strings, "x,C1,,20" reaches here
							// and fails, "x,C1,10,20" gives min 10 and max 20, and "x,C1,10,"
							// becomes three fields, which are handled below.
							if ((StringUtils.isNotEmpty(singlePermConsArr[2]) && StringUtils.isEmpty(singlePermConsArr[3])) 
								|| (StringUtils.isNotEmpty(singlePermConsArr[3]) && StringUtils.isEmpty(singlePermConsArr[2]))) {
								throw new AtomException(-500051,
										"权限约束：约束范围最大值和最小值必须同时填写！","4");
							}
							Map insertParams = new HashMap();
							insertParams.put("AUTH_ID", authId);
							insertParams.put("CONS_ID", singlePermConsArr[1]);
							// CONS_VAL is always stored empty.
							insertParams.put("CONS_VAL", "");
							insertParams.put("CONS_MIN", singlePermConsArr[2]);
							insertParams.put("CONS_MAX", singlePermConsArr[3]);
							permIdList.add(insertParams);
						} else {
							// Exactly three fields means a minimum was given without a maximum.
							if (singlePermConsArr.length == 3) {
								throw new AtomException(-500051,
										"权限约束：约束范围最大值和最小值必须同时填写！","4");
							}
							// Two fields, e.g. "x,C1" or "x,C1,,", give a row with no range.
							Map insertParams = new HashMap();
							insertParams.put("AUTH_ID", authId);
							insertParams.put("CONS_ID", singlePermConsArr[1]);
							insertParams.put("CONS_VAL", "");
							insertParams.put("CONS_MIN", "");
							insertParams.put("CONS_MAX", "");
							permIdList.add(insertParams);
						}
					}
				}
				// The batch is sent even when no segment qualifies, leaving the authorization with
				// no constraints.
				Map insertParamsBatch = new HashMap();
				insertParamsBatch.put("PERM_CONS", permIdList);
				//批量新增权限约束
				iRetCode = userPermConBiz.insertUserPermConBatch(insertParamsBatch, commParams);
				if(iRetCode != 0){
					throw new AtomException(-500051,
							"【原子业务层异常】:" + "executeInsertUserPerm" +"新增用户权限原子业务执行失败","4");
				}
				atomResult = new AtomResult("0", "用户权限约束保存成功!", buildIdRetData("FLAG","0"));
			}else{
				atomResult = new AtomResult("1", "对象没有该菜单权限，请授权菜单权限后再进行约束设置!", buildIdRetData("FLAG","0"));
			}
			
			return atomResult;
		}catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
}
