/*
 * Checks a login by encrypting the plain USER_PASS with DesJS.encrypt, using USER_CODE as the
 * second argument, and passing it as ENC_PASS to the unifiedLogin data call. User details are
 * fetched separately through a UserInfoManagerBiz. Every failure comes back as a negative return
 * code instead of an exception.
 */
package com.fennovik.business.atom.user.biz;

import com.fennovik.frame.business.atom.basic.FrameDao;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;
import com.fennovik.frame.util.LogUtil;
import com.fennovik.frame.web.security.common.DesJS;

import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptException;

/**
 * biz - 统一认证登录：以用户表核对员工号与密码
 */
public class UnifiedLoginBiz {

	/**
	 * Created with the instance, so every getUserInfo call on one UnifiedLoginBiz goes through the
	 * same delegate.
	 */
	private UserInfoManagerBiz userInfoManagerBiz = new UserInfoManagerBiz();

	/**
	 * 核对 USER_CODE 与密码 USER_PASS（明文，按 DesJS 加密后与用户表比较），
	 * result 的唯一一行为 IRETCODE（"0" 通过）与 IRETINFO
	 */
	public int doUnifiedLogin(Map<String, Object> params, Map commParams, GenericResult result) {
		int iRetCode = 0;
		try {
			// The params are copied, so ENC_PASS is added without changing the caller's map; the
			// copy still carries USER_PASS and every other key.
			Map<String, Object> loginParams = new HashMap<String, Object>(params);
			// String.valueOf turns a missing USER_PASS or USER_CODE into the text "null" rather
			// than throwing, so the encryption still runs on that text.
			loginParams.put("ENC_PASS", DesJS.encrypt(String.valueOf(params.get("USER_PASS")), String.valueOf(params.get("USER_CODE"))));
			iRetCode = FrameDao.doBexCall("unifiedLogin", loginParams, commParams, result);
			if (iRetCode != 0) {
				// Any non-zero data-call code is replaced by -600031, which the catch below turns
				// into the return value.
				throw new AtomException(-600031, "【业务操作层异常】:doUnifiedLogin统一认证登录操作失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		} catch (ScriptException exception) {
			LogUtil.error("密码加密失败", exception);
			// Both encryption failures give the same code, -600032, and are logged, so the caller
			// can only tell that encryption failed, not why.
			iRetCode = -600032;
		} catch (NoSuchMethodException exception) {
			LogUtil.error("密码加密失败", exception);
			iRetCode = -600032;
		}
		return iRetCode;
	}

	/**
	 * 查询登录用户的信息
	 */
	public int getUserInfo(Map<String, Object> params, Map commParams, GenericResult result) {
		return userInfoManagerBiz.userInfoSelect(params, commParams, result);
	}
}
