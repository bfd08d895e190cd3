/*
 * Runs unified-authentication login and then a user-info lookup through UnifiedLoginBiz, with both
 * calls sharing one GenericResult. If the login row's IRETCODE is not "0", that code and IRETINFO
 * are returned as flag and prompt with an empty list. Otherwise the login row is appended after
 * the user-info rows.
 */
package com.fennovik.business.atom.user;

import com.fennovik.business.atom.user.biz.UnifiedLoginBiz;
import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.basic.AtomAbstract;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统一认证登陆接口
 *
 */
@SuppressWarnings("unchecked")
public class UnifiedLoginAtom extends AtomAbstract {
	private UnifiedLoginBiz unifiedLoginBiz = new UnifiedLoginBiz();

	public GenericResult executeLogin(DataExchangeAssembly dataExchange) {
		try {
			List<String> attr = (List<String>)dataExchange.getBusinessData("attr");
			Map<String, Object> params = (Map<String, Object>) dataExchange.getBusinessData("params");
			Map<String, String> commParams = (Map<String, String>) dataExchange.getBusinessData("commParams");
			
			GenericResult result = new GenericResult();
			
			// 统一认证登陆
			int iRetCode=unifiedLoginBiz.doUnifiedLogin(params, commParams,result);
			if (iRetCode!=0){
				throw new AtomException(-500031, "【原子业务层异常】:executeLogin统一认证登陆原子业务执行失败", "4");
			}
			
			Map<String, Object> unifiedResult=new HashMap<String, Object>();
			// If login left no rows, unifiedResult stays an empty map and is still appended later.
			if (result!=null && result.getDataList().size()>0){
				unifiedResult=(Map<String, Object>)result.getDataList().get(0);
				// IRETCODE is compared with the string "0", so a non-string value such as Integer
				// 0 takes this failure branch.
				if (!"0".equals(unifiedResult.get("IRETCODE"))){
					
					AtomResult genericResult = new AtomResult();
					genericResult.setFlag(String.valueOf(unifiedResult.get("IRETCODE")));
					genericResult.setPrompt(String.valueOf(unifiedResult.get("IRETINFO")));
					genericResult.setDataList(new ArrayList<Map<String, Object>>());
					return genericResult;
				}
			}
			
			// 获取用户信息
			iRetCode=unifiedLoginBiz.getUserInfo(params, commParams,result);
			// A nonzero code and an empty list both count as failure, so a user that the lookup
			// does not find yields -500031.
			if (iRetCode!=0 || result.getDataList().size()==0){
				throw new AtomException(-500031, "【原子业务层异常】:getUserInfo统一认证登陆原子业务执行失败", "4");
			}
			if (result!=null && result.getDataList().size()>0){
				// 添加返回参数
				result.getDataList().add(unifiedResult);
			}
			
			// 返回结果
			return result;
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
}
