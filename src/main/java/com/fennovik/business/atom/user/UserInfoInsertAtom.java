/*
 * Creates a system user in three ordered UserInfoInsertBiz steps: the user row, a default role,
 * then a default job. Each step runs only after the previous one returned 0. The first nonzero
 * code becomes an AtomException, whose code and message become the AtomResult.
 */
package com.fennovik.business.atom.user;

import com.fennovik.business.atom.user.biz.UserInfoInsertBiz;
import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.basic.AtomAbstract;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.List;
import java.util.Map;

/**
 * 保存系统用户信息
 */
public class UserInfoInsertAtom extends AtomAbstract {
	private UserInfoInsertBiz userInfoInsertBiz = new UserInfoInsertBiz();

	@SuppressWarnings("unchecked")
	public GenericResult executeInsertUserInfo(DataExchangeAssembly dataExchange) {
		try {
			List<String> attr = (List<String>)dataExchange.getBusinessData("attr");
			Map<String, Object> params = (Map<String, Object>) dataExchange.getBusinessData("params");
			Map<String, Object> commParams = (Map<String, Object>) dataExchange.getBusinessData("commParams");

			//1.业务操作层：userInfoInsert新增用户
			int iRetCode = userInfoInsertBiz.userInfoInsert(params,commParams,null);
			if (iRetCode!=0){
				// -1007 from the insert is reported as a duplicate employee number that names the
				// USER_CODE from params, for example "已存在员工号为 1001 的员工". Every other nonzero code
				// becomes -600093.
				if(-1007 == iRetCode){
					String userCode = (String) params.get("USER_CODE");
					throw new AtomException(-1007, "已存在员工号为 " + userCode + " 的员工", "3");
				}
				throw new AtomException(-600093, "【业务操作层异常】:userInfoInsert新增用户数据操作失败", "3");
			}

			//2.业务操作层：operInsertRoleDefault设置默认角色
			iRetCode=userInfoInsertBiz.operInsertRoleDefault(params,commParams,null);
			// A failure here or in the next step returns its own code after the step-1 Biz call
			// has already written the user row.
			if (iRetCode!=0){
				throw new AtomException(-600092, "【业务操作层异常】:operInsertRoleDefault设置新增用户默认角色操作失败", "4");
			}

			//3.业务操作层：operInsertJob设置默认岗位
			iRetCode=userInfoInsertBiz.operInsertJob(params,commParams,null);
			if (iRetCode!=0){
				throw new AtomException(-600091, "【业务操作层异常】:operInsertJob设置新增用户默认岗位操作失败", "4");
			}

			//返回结果
			return new AtomResult("0", "新增用户保存成功!", AtomAbstract.buildIdRetData("", ""));
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
}
