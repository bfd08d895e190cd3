/*
 * Saves a user's configuration as an upsert. UserConfigBiz.selectConfig reports through a
 * one-element array whether a row exists, and then either updateConfig or insertConfig runs. Each
 * failing step maps to its own code: -500091 for the lookup, -500093 for the update and -500092
 * for the insert.
 */
package com.fennovik.business.atom.user;

import com.fennovik.business.atom.user.biz.UserConfigBiz;
import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.basic.AtomAbstract;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.List;
import java.util.Map;

/**
 * 保存/更新用户配置
 *
 */
public class UserConfigAtom extends AtomAbstract {
	private UserConfigBiz userConfigBiz = new UserConfigBiz();

	@SuppressWarnings("unchecked")
	public GenericResult executeInsertUserConfig(DataExchangeAssembly dataExchange) {
		try {
			List<String> attr = (List<String>)dataExchange.getBusinessData("attr");
			Map<String, Object> params = (Map<String, Object>) dataExchange.getBusinessData("params");
			Map<String, String> commParams = (Map<String, String>) dataExchange.getBusinessData("commParams");
			
			String userCode=(String)params.get("USER_CODE");
			
			// 查询用户配置信息
			String[] ret=new String[1];
			int iRetCode=userConfigBiz.selectConfig(params, commParams,ret);
			if (iRetCode!=0){
				throw new AtomException(-500091, "【原子业务层异常】:executeInsertConfig查询用户配置数据原子业务执行失败", "4");
			}
			String result=ret[0];
			if ("1".equals(result)){
				// 更新用户配置
				iRetCode=userConfigBiz.updateConfig(params, commParams);
				if (iRetCode!=0){
					throw new AtomException(-500093, "【原子业务层异常】:executeInsertConfig更新用户配置数据原子业务执行失败", "4");
				}
			}else if ("0".equals(result)){
				// 新增用户配置
				iRetCode=userConfigBiz.insertConfig(params, commParams);
				if (iRetCode!=0){
					throw new AtomException(-500092, "【原子业务层异常】:executeInsertConfig新增用户配置数据原子业务执行失败", "4");
				}
			}
			
			// 返回结果
			return new AtomResult("0", "配置保存成功!", AtomAbstract.buildIdRetData("", ""));
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());// 根据异常设置错误编码、错误信息
		}
	}
}
