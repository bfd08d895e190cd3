/*
 * Publishes changes to reference data (system parameters, dictionaries, organisations, users,
 * posts, roles, their links, permission sets and control objects) by passing a prepared parameter
 * map to OppPublishBiz. Each public method follows the same path. It reads the "params",
 * "commParams" and "businessConfig" entries from the DataExchangeAssembly, copies the config's
 * attr1 and attr2 into params as TOPIC_OPT_FLAG and TOPIC_SYS_TYPE, and fills in a missing id key
 * where needed. It then calls the matching OppPublishBiz method with a fresh GenericResult. A zero
 * return code yields an AtomResult wrapping that result; any other code yields an AtomResult with
 * code "0", an empty message and an empty PUB_NO built by buildIdRetData. userInfoPublish also
 * merges the request into a stored user row before publishing.
 */
package com.fennovik.business.atom.publish;

import com.fennovik.business.atom.publish.biz.OppPublishBiz;
import com.fennovik.business.atom.user.biz.UserInfoManagerBiz;
import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.basic.AtomAbstract;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.business.config.BusinessConfig;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * <P>原子类：发布相关</P>
 */
public class OppPublishAtom extends AtomAbstract{
	/**
	 * Created once per atom object and shared by every publish call on it; each call passes its
	 * own params, commParams and result, so this class keeps no per-call state of its own.
	 */
	OppPublishBiz oppPublishBiz = new OppPublishBiz();
	/**
	 * Used only by userInfoPublish, to read the stored user row that the request is merged into.
	 */
	UserInfoManagerBiz userInfoManagerBiz = new UserInfoManagerBiz();
	
	/**
	 * 参数表发布
	 * @param dataExchange
	 * @return
	 */
	public GenericResult sysParamPublish(DataExchangeAssembly dataExchange) {
		try {
			// These unchecked casts throw ClassCastException when an entry has another type; that
			// is not an AtomException, so it is not caught below and leaves the method.
			Map<String, Object> params = (Map<String, Object>)dataExchange.getBusinessData("params");	
			Map<String, Object> commParams = (Map<String, Object>)dataExchange.getBusinessData("commParams");
			// businessConfig must be non-null, or getAttr1 throws NullPointerException outside the
			// AtomException handler; a null attr1 or attr2 is simply stored as a null value under
			// its topic key.
			BusinessConfig businessConfig = (BusinessConfig)dataExchange.getBusinessData("businessConfig");
			//从原子类业务配置中取业务配置参数，并加入到请求参数中
			String topicOptFlag = businessConfig.getAttr1();
			String topicSysType = businessConfig.getAttr2();
			//定义用于存储BIZ层返回数据的对象
			GenericResult result = new GenericResult();
			//将查询条件条件加入到参数对象中
			params.put("TOPIC_OPT_FLAG", topicOptFlag);
			// The two topic keys are put into params before the Biz call so the Biz layer receives
			// them alongside the request fields; they replace any same-named keys the request
			// already carried.
			params.put("TOPIC_SYS_TYPE", topicSysType);	
			
			// The Biz method fills result; here only a return code of exactly 0 is treated as
			// success.
			int iRetCode = oppPublishBiz.sysParamPublish(params, commParams, result);
			if(iRetCode != 0){
				// Any non-zero code becomes a result with code "0", an empty message and PUB_NO
				// set to "", so the Biz code itself is not passed on to the caller.
				return new AtomResult("0","",buildIdRetData("PUB_NO", ""));
			}
			// On success the GenericResult filled by the Biz layer is wrapped as it is.
			return new AtomResult(result);
		} catch (AtomException exception) {
			// Only AtomException is mapped to an error result here, with its code and message
			// passed through unchanged.
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
	
	/**
	 * 字典分类发布
	 * @param dataExchange
	 * @return
	 */
	public GenericResult dictPublish(DataExchangeAssembly dataExchange) {
		try {
			Map<String, Object> params = (Map<String, Object>)dataExchange.getBusinessData("params");	
			Map<String, Object> commParams = (Map<String, Object>)dataExchange.getBusinessData("commParams");
			BusinessConfig businessConfig = (BusinessConfig)dataExchange.getBusinessData("businessConfig");
			//从原子类业务配置中取业务配置参数，并加入到请求参数中
			String topicOptFlag = businessConfig.getAttr1();
			String topicSysType = businessConfig.getAttr2();
			//定义用于存储BIZ层返回数据的对象
			GenericResult result = new GenericResult();
			//将查询条件条件加入到参数对象中
			params.put("TOPIC_OPT_FLAG", topicOptFlag);
			params.put("TOPIC_SYS_TYPE", topicSysType);	
			
			// ObjectUtils.toString turns null into "", so an absent DICT_TYPE, a null value and an
			// empty string all get the default: {DICT_TYPE: null} becomes {DICT_TYPE: "0"}, while
			// "1" is left alone.
			if(StringUtils.isEmpty(ObjectUtils.toString(params.get("DICT_TYPE")))){
				params.put("DICT_TYPE", "0");
			}
			
			// The return code is handled the same way as in sysParamPublish: zero wraps result,
			// anything else gives the empty PUB_NO answer.
			int iRetCode = oppPublishBiz.dictPublish(params, commParams, result);
			if(iRetCode != 0){
				return new AtomResult("0","",buildIdRetData("PUB_NO", ""));
			}
			return new AtomResult(result);
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
	
	/**
	 * 字典明细发布
	 * @param dataExchange:数据交换组件，包含所有参数，如业务参数、系统参数、原子类业务配置、原子类调用参数
	 * @return GenericResult:通用返回对象
	 */
	public GenericResult dictItemPublish(DataExchangeAssembly dataExchange) {
		try {
			Map<String, Object> params = (Map<String, Object>)dataExchange.getBusinessData("params");	
			Map<String, Object> commParams = (Map<String, Object>)dataExchange.getBusinessData("commParams");
			BusinessConfig businessConfig = (BusinessConfig)dataExchange.getBusinessData("businessConfig");
			//从原子类业务配置中取业务配置参数，并加入到请求参数中
			String topicOptFlag = businessConfig.getAttr1();
			String topicSysType = businessConfig.getAttr2();
			//定义用于存储BIZ层返回数据的对象
			GenericResult result = new GenericResult();
			//将查询条件条件加入到参数对象中
			params.put("TOPIC_OPT_FLAG", topicOptFlag);
			params.put("TOPIC_SYS_TYPE", topicSysType);		
			
			// ITEM_ID falls back to the generic ID key. For example, {ID: 15} with no ITEM_ID
			// yields ITEM_ID "15" as a String. If ID is also absent, ITEM_ID becomes "".
			if(StringUtils.isEmpty(ObjectUtils.toString(params.get("ITEM_ID")))){				
				params.put("ITEM_ID", ObjectUtils.toString(params.get("ID")));
			}
			int iRetCode = oppPublishBiz.dictItemPublish(params, commParams, result);
			if(iRetCode != 0){
				return new AtomResult("0","",buildIdRetData("PUB_NO", ""));
			}
			return new AtomResult(result);
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
	
	/**
	 * 机构发布
	 * @param dataExchange
	 * @return
	 */
	public GenericResult orgPublish(DataExchangeAssembly dataExchange) {
		try {
			Map<String, Object> params = (Map<String, Object>)dataExchange.getBusinessData("params");	
			Map<String, Object> commParams = (Map<String, Object>)dataExchange.getBusinessData("commParams");
			BusinessConfig businessConfig = (BusinessConfig)dataExchange.getBusinessData("businessConfig");
			//从原子类业务配置中取业务配置参数，并加入到请求参数中
			String topicOptFlag = businessConfig.getAttr1();
			String topicSysType = businessConfig.getAttr2();
			//定义用于存储BIZ层返回数据的对象
			GenericResult result = new GenericResult();
			//将查询条件条件加入到参数对象中
			params.put("TOPIC_OPT_FLAG", topicOptFlag);
			params.put("TOPIC_SYS_TYPE", topicSysType);
			
			// No id defaulting here; the request fields reach the Biz call unchanged apart from
			// the two topic keys.
			int iRetCode = oppPublishBiz.orgPublish(params, commParams, result);
			if(iRetCode != 0){
				return new AtomResult("0","",buildIdRetData("PUB_NO", ""));
			}
			return new AtomResult(result);
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}	
	
	/**
	 * 用户信息维护发布功能
	 * @param dataExchange
	 * @return
	 */
	public GenericResult userInfoPublish(DataExchangeAssembly dataExchange) {
		try {
			Map<String, Object> params = (Map<String, Object>)dataExchange.getBusinessData("params");	
			Map<String, Object> commParams = (Map<String, Object>)dataExchange.getBusinessData("commParams");
			BusinessConfig businessConfig = (BusinessConfig)dataExchange.getBusinessData("businessConfig");
			//从原子类业务配置中取业务配置参数，并加入到请求参数中
			String topicOptFlag = businessConfig.getAttr1();
			String topicSysType = businessConfig.getAttr2();
			//定义用于存储BIZ层返回数据的对象
			GenericResult result = new GenericResult();
			//将查询条件条件加入到参数对象中
			params.put("TOPIC_OPT_FLAG", topicOptFlag);
			params.put("TOPIC_SYS_TYPE", topicSysType);
			
			// The merge runs only when OP_CODE maps to a non-null value; a key present with a null
			// value counts as absent, and the request is then published as sent.
			if(params.get("OP_CODE")!=null){
				GenericResult userInfoResult = new GenericResult();
				// The lookup uses the same params, topic keys included, as its query; whether a
				// stored row exists is judged only by the rows placed in userInfoResult.
				userInfoManagerBiz.userInfoSelect(params, commParams, userInfoResult);
				//将读取出的原始数据与传入的更新数据合并,只更新传入的非-1的数据
				if(userInfoResult.getDataList()!=null&&userInfoResult.getDataList().size()>0){
					// Removing through the values() iterator deletes the whole entry from params,
					// which is what lets the stored value survive the putAll below.
					Iterator iterator = params.values().iterator();
					Object value;
					while(iterator.hasNext()){
						value = iterator.next();
						// Only a value equal to the String "-1" marks a field as unchanged; an
						// Integer -1 or "-1 " is kept and will overwrite the stored value.
						if(value!=null&&value.equals("-1")){
							iterator.remove();
						}
					}
					//读出的数据是MAP->GenericResult->LIST，数据只有一行
					userInfoResult.getDataList().get(0).putAll(params);
					// From here params refers to the merged row map, so the publish below sends
					// the stored fields plus the request fields rather than the original request
					// map alone.
					params = (Map<String, Object>)userInfoResult.getDataList().get(0);
				}
			}
			
			// Publishing uses whichever map params now holds: the merged row when a stored user
			// was found, otherwise the request as received.
			int iRetCode = oppPublishBiz.userInfoPublish(params, commParams, result);
			if(iRetCode != 0){
				return new AtomResult("0","",buildIdRetData("PUB_NO", ""));
			}
			return new AtomResult(result);
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
	
	/**
	 * 岗位发布
	 * @param dataExchange
	 * @return
	 */
	public GenericResult postPublish(DataExchangeAssembly dataExchange) {
		try {
			Map<String, Object> params = (Map<String, Object>)dataExchange.getBusinessData("params");	
			Map<String, Object> commParams = (Map<String, Object>)dataExchange.getBusinessData("commParams");
			BusinessConfig businessConfig = (BusinessConfig)dataExchange.getBusinessData("businessConfig");
			//从原子类业务配置中取业务配置参数，并加入到请求参数中
			String topicOptFlag = businessConfig.getAttr1();
			String topicSysType = businessConfig.getAttr2();
			//定义用于存储BIZ层返回数据的对象
			GenericResult result = new GenericResult();
			//将查询条件条件加入到参数对象中
			params.put("TOPIC_OPT_FLAG", topicOptFlag);
			params.put("TOPIC_SYS_TYPE", topicSysType);	
			
			// As with ITEM_ID in dictItemPublish, POST_ID falls back to ID converted to a String,
			// or "" when neither key has a value.
			if(StringUtils.isEmpty(ObjectUtils.toString(params.get("POST_ID")))){
				params.put("POST_ID", ObjectUtils.toString(params.get("ID")));
			}
			int iRetCode = oppPublishBiz.postPublish(params, commParams, result);
			if(iRetCode != 0){
				return new AtomResult("0","",buildIdRetData("PUB_NO", ""));
			}
			return new AtomResult(result);
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}	
	
	/**
	 * 角色发布
	 * @param dataExchange
	 * @return
	 */
	public GenericResult rolePublish(DataExchangeAssembly dataExchange) {
		try {
			Map<String, Object> params = (Map<String, Object>)dataExchange.getBusinessData("params");	
			Map<String, Object> commParams = (Map<String, Object>)dataExchange.getBusinessData("commParams");
			BusinessConfig businessConfig = (BusinessConfig)dataExchange.getBusinessData("businessConfig");
			//从原子类业务配置中取业务配置参数，并加入到请求参数中
			String topicOptFlag = businessConfig.getAttr1();
			String topicSysType = businessConfig.getAttr2();
			//定义用于存储BIZ层返回数据的对象
			GenericResult result = new GenericResult();
			//将查询条件条件加入到参数对象中
			params.put("TOPIC_OPT_FLAG", topicOptFlag);
			params.put("TOPIC_SYS_TYPE", topicSysType);
			
			// ROLE_ID follows the same fallback: {ID: 7} with no ROLE_ID sends ROLE_ID "7".
			if(StringUtils.isEmpty(ObjectUtils.toString(params.get("ROLE_ID")))){
				params.put("ROLE_ID", ObjectUtils.toString(params.get("ID")));
			}
			int iRetCode = oppPublishBiz.rolePublish(params, commParams, result);
			if(iRetCode != 0){
				return new AtomResult("0","",buildIdRetData("PUB_NO", ""));
			}
			return new AtomResult(result);
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
	
	/**
	 * 用户岗位发布
	 * @param dataExchange
	 * @return
	 */
	public GenericResult userPostPublish(DataExchangeAssembly dataExchange) {
		try {
			Map<String, Object> params = (Map<String, Object>)dataExchange.getBusinessData("params");	
			Map<String, Object> commParams = (Map<String, Object>)dataExchange.getBusinessData("commParams");
			BusinessConfig businessConfig = (BusinessConfig)dataExchange.getBusinessData("businessConfig");
			//从原子类业务配置中取业务配置参数，并加入到请求参数中
			String topicOptFlag = businessConfig.getAttr1();
			String topicSysType = businessConfig.getAttr2();
			//定义用于存储BIZ层返回数据的对象
			GenericResult result = new GenericResult();
			//将查询条件条件加入到参数对象中
			params.put("TOPIC_OPT_FLAG", topicOptFlag);
			params.put("TOPIC_SYS_TYPE", topicSysType);	
			
			// No id defaulting here; the link fields reach the Biz call as the request gave them,
			// plus the topic keys.
			int iRetCode = oppPublishBiz.userPostPublish(params, commParams, result);
			if(iRetCode != 0){
				return new AtomResult("0","",buildIdRetData("PUB_NO", ""));
			}
			return new AtomResult(result);
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}	
	
	/**
	 * 用户主岗发布
	 * @param dataExchange
	 * @return
	 */
	public GenericResult userMainPostPublish(DataExchangeAssembly dataExchange) {
		try {
			Map<String, Object> params = (Map<String, Object>)dataExchange.getBusinessData("params");	
			Map<String, Object> commParams = (Map<String, Object>)dataExchange.getBusinessData("commParams");
			BusinessConfig businessConfig = (BusinessConfig)dataExchange.getBusinessData("businessConfig");
			//从原子类业务配置中取业务配置参数，并加入到请求参数中
			String topicOptFlag = businessConfig.getAttr1();
			String topicSysType = businessConfig.getAttr2();
			//定义用于存储BIZ层返回数据的对象
			GenericResult result = new GenericResult();
			//将查询条件条件加入到参数对象中
			params.put("TOPIC_OPT_FLAG", topicOptFlag);
			params.put("TOPIC_SYS_TYPE", topicSysType);	
			
			// The same pass-through as userPostPublish; only the Biz method differs.
			int iRetCode = oppPublishBiz.userMainPostPublish(params, commParams, result);
			if(iRetCode != 0){
				return new AtomResult("0","",buildIdRetData("PUB_NO", ""));
			}
			return new AtomResult(result);
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}	
	
	/**
	 * 用户角色发布
	 * @param dataExchange
	 * @return
	 */
	public GenericResult userRolePublish(DataExchangeAssembly dataExchange) {
		try {
			Map<String, Object> params = (Map<String, Object>)dataExchange.getBusinessData("params");	
			Map<String, Object> commParams = (Map<String, Object>)dataExchange.getBusinessData("commParams");
			BusinessConfig businessConfig = (BusinessConfig)dataExchange.getBusinessData("businessConfig");
			//从原子类业务配置中取业务配置参数，并加入到请求参数中
			String topicOptFlag = businessConfig.getAttr1();
			String topicSysType = businessConfig.getAttr2();
			//定义用于存储BIZ层返回数据的对象
			GenericResult result = new GenericResult();
			//将查询条件条件加入到参数对象中
			params.put("TOPIC_OPT_FLAG", topicOptFlag);
			params.put("TOPIC_SYS_TYPE", topicSysType);
			
			// The request map is passed on without defaulting, and the return code is handled like
			// the other methods.
			int iRetCode = oppPublishBiz.userRolePublish(params, commParams, result);
			if(iRetCode != 0){
				return new AtomResult("0","",buildIdRetData("PUB_NO", ""));
			}
			return new AtomResult(result);
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
	
	/**
	 * 权限集发布
	 * @param dataExchange
	 * @return
	 */
	public GenericResult permsetPublish(DataExchangeAssembly dataExchange) {
		try {
			Map<String, Object> params = (Map<String, Object>)dataExchange.getBusinessData("params");	
			Map<String, Object> commParams = (Map<String, Object>)dataExchange.getBusinessData("commParams");
			BusinessConfig businessConfig = (BusinessConfig)dataExchange.getBusinessData("businessConfig");
			//从原子类业务配置中取业务配置参数，并加入到请求参数中
			String topicOptFlag = businessConfig.getAttr1();
			String topicSysType = businessConfig.getAttr2();
			//定义用于存储BIZ层返回数据的对象
			GenericResult result = new GenericResult();
			//将查询条件条件加入到参数对象中
			params.put("TOPIC_OPT_FLAG", topicOptFlag);
			params.put("TOPIC_SYS_TYPE", topicSysType);	
			
			// PERM_SET_ID falls back to ID as a String; an empty PERM_SET_ID string is also
			// replaced, not only an absent one.
			if(StringUtils.isEmpty(ObjectUtils.toString(params.get("PERM_SET_ID")))){
				params.put("PERM_SET_ID", ObjectUtils.toString(params.get("ID")));
			}
			int iRetCode = oppPublishBiz.permsetPublish(params, commParams, result);
			if(iRetCode != 0){
				return new AtomResult("0","",buildIdRetData("PUB_NO", ""));
			}
			return new AtomResult(result);
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
	
	/**
	 * 权限集成员发布
	 * @param dataExchange
	 * @return
	 */
	public GenericResult permsetMenberPublish(DataExchangeAssembly dataExchange) {
		try {
			Map<String, Object> params = (Map<String, Object>)dataExchange.getBusinessData("params");	
			Map<String, Object> commParams = (Map<String, Object>)dataExchange.getBusinessData("commParams");
			BusinessConfig businessConfig = (BusinessConfig)dataExchange.getBusinessData("businessConfig");
			//从原子类业务配置中取业务配置参数，并加入到请求参数中
			String topicOptFlag = businessConfig.getAttr1();
			String topicSysType = businessConfig.getAttr2();
			//定义用于存储BIZ层返回数据的对象
			GenericResult result = new GenericResult();
			//将查询条件条件加入到参数对象中
			params.put("TOPIC_OPT_FLAG", topicOptFlag);
			params.put("TOPIC_SYS_TYPE", topicSysType);	
			
			// No id defaulting here; the request fields go straight to the Biz call with the topic
			// keys added.
			int iRetCode = oppPublishBiz.permsetMenberPublish(params, commParams, result);
			if(iRetCode != 0){
				return new AtomResult("0","",buildIdRetData("PUB_NO", ""));
			}
			return new AtomResult(result);
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
	 
	/**
	 * 系统业务发布
	 * @param dataExchange
	 * @return
	 */
	public GenericResult sysServicePublish(DataExchangeAssembly dataExchange) {
		try {
			Map<String, Object> params = (Map<String, Object>)dataExchange.getBusinessData("params");	
			Map<String, Object> commParams = (Map<String, Object>)dataExchange.getBusinessData("commParams");
			BusinessConfig businessConfig = (BusinessConfig)dataExchange.getBusinessData("businessConfig");
			//从原子类业务配置中取业务配置参数，并加入到请求参数中
			String topicOptFlag = businessConfig.getAttr1();
			String topicSysType = businessConfig.getAttr2();
			//定义用于存储BIZ层返回数据的对象
			GenericResult result = new GenericResult();
			//将查询条件条件加入到参数对象中
			params.put("TOPIC_OPT_FLAG", topicOptFlag);
			params.put("TOPIC_SYS_TYPE", topicSysType);		
			
			// The request map reaches the Biz layer unchanged apart from the topic keys.
			int iRetCode = oppPublishBiz.sysServicePublish(params, commParams, result);
			if(iRetCode != 0){
				return new AtomResult("0","",buildIdRetData("PUB_NO", ""));
			}
			return new AtomResult(result);
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
	
	/**
	 * 管控对象发布
	 * @param dataExchange
	 * @return
	 */
	public GenericResult manObjPublish(DataExchangeAssembly dataExchange) {
		try {
			Map<String, Object> params = (Map<String, Object>)dataExchange.getBusinessData("params");	
			Map<String, Object> commParams = (Map<String, Object>)dataExchange.getBusinessData("commParams");
			BusinessConfig businessConfig = (BusinessConfig)dataExchange.getBusinessData("businessConfig");
			//从原子类业务配置中取业务配置参数，并加入到请求参数中
			String topicOptFlag = businessConfig.getAttr1();
			String topicSysType = businessConfig.getAttr2();
			//定义用于存储BIZ层返回数据的对象
			GenericResult result = new GenericResult();
			//将查询条件条件加入到参数对象中
			params.put("TOPIC_OPT_FLAG", topicOptFlag);
			params.put("TOPIC_SYS_TYPE", topicSysType);	
			
			// CTRL_OBJ_ID takes ID as a String when it is absent or empty, or "" when ID is absent
			// as well.
			if(StringUtils.isEmpty(ObjectUtils.toString(params.get("CTRL_OBJ_ID")))){
				params.put("CTRL_OBJ_ID", ObjectUtils.toString(params.get("ID")));
			}
			int iRetCode = oppPublishBiz.manObjPublish(params, commParams, result);
			if(iRetCode != 0){
				return new AtomResult("0","",buildIdRetData("PUB_NO", ""));
			}
			return new AtomResult(result);
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
	
	/**
	 * 管控对象授权发布
	 * @param dataExchange
	 * @return
	 */
	public GenericResult manObjEmpowerPublish(DataExchangeAssembly dataExchange) {
		try {
			Map<String, Object> params = (Map<String, Object>)dataExchange.getBusinessData("params");	
			Map<String, Object> commParams = (Map<String, Object>)dataExchange.getBusinessData("commParams");
			BusinessConfig businessConfig = (BusinessConfig)dataExchange.getBusinessData("businessConfig");
			//从原子类业务配置中取业务配置参数，并加入到请求参数中
			String topicOptFlag = businessConfig.getAttr1();
			String topicSysType = businessConfig.getAttr2();
			//定义用于存储BIZ层返回数据的对象
			GenericResult result = new GenericResult();
			//将查询条件条件加入到参数对象中
			params.put("TOPIC_OPT_FLAG", topicOptFlag);
			params.put("TOPIC_SYS_TYPE", topicSysType);	
			
			// EMPOWER_SNO gets the same fallback to ID, so a request carrying only ID still
			// reaches the Biz layer with EMPOWER_SNO set.
			if(StringUtils.isEmpty(ObjectUtils.toString(params.get("EMPOWER_SNO")))){
				params.put("EMPOWER_SNO", ObjectUtils.toString(params.get("ID")));
			}
			int iRetCode = oppPublishBiz.manObjEmpowerPublish(params, commParams, result);
			if(iRetCode != 0){
				// As in every other method, a non-zero code is reported with code "0" and an empty
				// PUB_NO, not as an error.
				return new AtomResult("0","",buildIdRetData("PUB_NO", ""));
			}
			return new AtomResult(result);
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
}
