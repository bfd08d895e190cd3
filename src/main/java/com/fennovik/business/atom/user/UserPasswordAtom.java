package com.fennovik.business.atom.user;

import com.fennovik.business.atom.user.biz.UserPasswordBiz;
import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.basic.AtomAbstract;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;
import com.fennovik.frame.web.security.common.DesJS;

import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

/**
 * 批量重置密码
 *
 */
public class UserPasswordAtom extends AtomAbstract {
	private UserPasswordBiz passwordBiz = new UserPasswordBiz();

	@SuppressWarnings("unchecked")
	public GenericResult batchUpdateUserPassword(DataExchangeAssembly dataExchange) {
		try {
			List<String> attr = (List<String>)dataExchange.getBusinessData("attr");
			Map<String, Object> params = (Map<String, Object>) dataExchange.getBusinessData("params");
			Map<String, String> commParams = (Map<String, String>) dataExchange.getBusinessData("commParams");
			// 查询用户基本信息
			GenericResult result = new GenericResult();
			int iRetCode = passwordBiz.selectUserBaseInfo(params, commParams,result);
			if (iRetCode!=0){
				throw new AtomException(-500031, "【原子业务层异常】:executeInsertConfig查询用户配置数据原子业务执行失败", "4");
			}
			if (result!=null && result.getDataList().size()>0){
				List<Map<String, Object>> data = result.getDataList();
				String userCode;
				String encPass;
				for(Map<String, Object> user : data){
					userCode = String.valueOf(user.get("USER_CODE"));
					if("1".equals(userCode) || "8888".equals(userCode)){// 跳过管理员用户
						continue;
					}
					encPass = DesJS.encrypt("888888",userCode);
					params.put("USER_CODE",userCode);
					params.put("USER_PASS",encPass);
					// 更新用户密码
					passwordBiz.updateUserPassword(params, commParams);
				}
			}
			
			// 返回结果
			return new AtomResult("0", "批量重置密码成功!", AtomAbstract.buildIdRetData("", ""));
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}catch (ScriptException exception) {
			return new AtomResult(-500031, exception.getMessage());
		}
		catch (NoSuchMethodException exception) {
			return new AtomResult(-500031, exception.getMessage());
		}
	}
}
