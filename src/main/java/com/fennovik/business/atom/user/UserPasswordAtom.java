/*
 * Resets passwords in bulk. selectUserBaseInfo loads users into a GenericResult, and each user
 * except codes "1" and "8888" gets a random eight-digit password. That password is encrypted with
 * DesJS and written by updateUserPassword. The plain passwords are collected per user and returned
 * as the result's data list.
 */
package com.fennovik.business.atom.user;

import com.fennovik.business.atom.user.biz.UserPasswordBiz;
import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.basic.AtomAbstract;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;
import com.fennovik.frame.web.security.common.DesJS;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

/**
 * 批量重置密码：每个用户得到各自的随机密码，结果中返回用户与新密码
 *
 */
public class UserPasswordAtom extends AtomAbstract {
	/**
	 * Static generator, created once per class load and shared by every call.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	private UserPasswordBiz passwordBiz = new UserPasswordBiz();

	@SuppressWarnings("unchecked")
	public GenericResult batchUpdateUserPassword(DataExchangeAssembly dataExchange) {
		try {
			List<String> attr = (List<String>)dataExchange.getBusinessData("attr");
			Map<String, Object> params = (Map<String, Object>) dataExchange.getBusinessData("params");
			Map<String, String> commParams = (Map<String, String>) dataExchange.getBusinessData("commParams");
			// 查询用户基本信息
			GenericResult result = new GenericResult();
			// Holds USER_CODE and the unencrypted USER_PASS for each reset user. Skipped users do
			// not appear.
			List<Map<String, String>> passwords = new ArrayList<Map<String, String>>();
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
					// nextInt(100000000) gives 0 to 99999999, and %08d pads with leading zeros, so
					// 4217 becomes "00004217". The value is always eight digits.
					String newPass = String.format("%08d", RANDOM.nextInt(100000000));
					// The user code is passed to DesJS.encrypt as the second argument, next to the
					// plain password.
					encPass = DesJS.encrypt(newPass,userCode);
					Map<String, String> password = new HashMap<String, String>();
					password.put("USER_CODE", userCode);
					password.put("USER_PASS", newPass);
					passwords.add(password);
					// These overwrite the caller's params on every pass, so after the loop they
					// hold the last user's code and encrypted password.
					params.put("USER_CODE",userCode);
					params.put("USER_PASS",encPass);
					// 更新用户密码
					passwordBiz.updateUserPassword(params, commParams);
				}
			}
			
			// 返回结果
			return new AtomResult("0", "批量重置密码成功!", passwords);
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
