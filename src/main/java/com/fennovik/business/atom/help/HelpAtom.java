/*
 * Validates and writes help entries linked to a menu, a component or both, passing each database
 * step to HelpBiz. Both methods read "params" and "commParams" from the exchange and reject a
 * request with neither MENU_ID nor COMP_ID. Before writing, they query help rows and refuse a menu
 * or component that a query already finds. One GenericResult per call is shared by every query and
 * the final write. insertHelpAdd lets AtomException reach its caller, while updateHelpInfo returns
 * it as a failed AtomResult.
 */
package com.fennovik.business.atom.help;

import com.fennovik.business.atom.help.biz.HelpBiz;
import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.basic.AtomAbstract;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class HelpAtom extends AtomAbstract{
	private HelpBiz helpbiz = new HelpBiz();		//业务操作
	
	/**
	 * <b>新增帮助信息</b>
	 * 
	 * <p>
	 * <b>完整的新增帮助信息处理,包括参数校验、业务处理、返回结果</b>
	 * </p>
	 * */
	@SuppressWarnings("unchecked")
	public GenericResult insertHelpAdd(DataExchangeAssembly dataExchange)
	{	
		Map<String, String> params = (Map<String, String>) dataExchange.getBusinessData("params");
		Map<String, String> commParams = (Map<String, String>) dataExchange.getBusinessData("commParams");
		GenericResult result = new GenericResult();
		int iRetCode = 0;		
		// ObjectUtils.toString turns a missing key into "", so an absent ID counts as empty in the
		// checks below.
		String MENU_ID = ObjectUtils.toString(params.get("MENU_ID"));
		String COMP_ID = ObjectUtils.toString(params.get("COMP_ID"));
		if(StringUtils.isEmpty(MENU_ID)&&StringUtils.isEmpty(COMP_ID))
			throw new AtomException(-700013, "关联菜单和关联组件不能同时为空！", "5");
		Map<String, String> paramsMenuId = new HashMap<String, String>();
		if(StringUtils.isNotEmpty(MENU_ID)){
			paramsMenuId.put("MENU_ID", MENU_ID);
			paramsMenuId.remove("COMP_ID");
			iRetCode = helpbiz.queryHelp(paramsMenuId, commParams, result);
			if(iRetCode!=0)
				throw new AtomException(iRetCode, "帮助信息查询失败！", "5");
			// Any row found for this menu rejects the insert; e.g. MENU_ID "M1" with COMP_ID ""
			// runs only this menu check before inserting.
			if(result.getDataList() != null && result.getDataList().size() > 0)
					throw new AtomException(-700014, "关联菜单已存在!", "5");
			
		}
		if(StringUtils.isNotEmpty(COMP_ID)){
			paramsMenuId.put("COMP_ID", COMP_ID);
			// Drops the MENU_ID put above so this lookup filters on the component alone.
			paramsMenuId.remove("MENU_ID");
			iRetCode = helpbiz.queryHelp(paramsMenuId, commParams, result);
			if(iRetCode!=0)
				throw new AtomException(iRetCode, "帮助信息查询失败！", "5");
			if(result.getDataList() != null && result.getDataList().size() > 0)
				throw new AtomException(-700015, "关联组件已存在!", "5");
		}
		// The insert's own error code is replaced by -700016 here; on success the data list that
		// insertHelp left in result is returned.
		iRetCode = helpbiz.insertHelp(params, commParams, result);
		if(iRetCode!=0)
		{
			throw new AtomException(-700016, "插入数据失败！", "4");
		}
		return new AtomResult("0", "帮助信息新增成功！", result.getDataList());		
	}
	
	/**
	 * <b>修改帮助内表信息</b>
	 * 
	 * <p>
	 * <b>完整的修改帮助内表处理,包括参数校验、业务处理、返回结果</b>
	 * </p>
	 * */
	@SuppressWarnings({"unchecked" })
	public GenericResult updateHelpInfo(DataExchangeAssembly dataExchange)
	{
		try{
			Map<String, String> params = (Map<String, String>) dataExchange.getBusinessData("params");
			Map<String, String> commParams = (Map<String, String>) dataExchange.getBusinessData("commParams");
			GenericResult result = new GenericResult();
			int iRetCode = 0;
			String MENU_ID = ObjectUtils.toString(params.get("MENU_ID"));
			String COMP_ID = ObjectUtils.toString(params.get("COMP_ID"));
			if(StringUtils.isEmpty(MENU_ID)&&StringUtils.isEmpty(COMP_ID))
				throw new AtomException(-700013, "关联菜单和关联组件不能同时为空！", "4");
			// HELP_ID locates the row being changed; its stored MENU_ID and COMP_ID are compared
			// with the new ones below.
			String HELP_ID = ObjectUtils.toString(params.get("HELP_ID"));
			Map<String, String> mapHelpId = new HashMap<String, String>();
			mapHelpId.put("HELP_ID", HELP_ID);
			iRetCode = helpbiz.queryHelp(mapHelpId, commParams, result);			
			// An empty list means no entry for this HELP_ID, so the update stops before reading
			// row 0.
			if(iRetCode!=0 || result.getDataList().isEmpty())
				throw new AtomException(-700017, "帮助信息不存在或查询失败!", "4");
			List<Map<String, String>> rslst = result.getDataList();
			String mapMenuId = ObjectUtils.toString(rslst.get(0).get("MENU_ID"));
			String mapCompId = ObjectUtils.toString(rslst.get(0).get("COMP_ID"));
			Map<String, String> paramsMenuId = new HashMap<String, String>();
			// Only a changed, non-empty menu is checked for duplicates, so keeping the entry's
			// current menu does not match its own row.
			if(!StringUtils.equals(MENU_ID, mapMenuId)){
				if(StringUtils.isNotEmpty(MENU_ID)){
					paramsMenuId.put("MENU_ID", MENU_ID);
					paramsMenuId.remove("COMP_ID");
					iRetCode = helpbiz.queryHelp(paramsMenuId, commParams, result);
					if(iRetCode!=0)
						throw new AtomException(iRetCode, "帮助信息查询失败!", "4");
					if(result.getDataList() != null && result.getDataList().size() > 0)
						throw new AtomException(-700013, "关联菜单已存在!", "4");
				}
			}
			// The component follows the same rule: e.g. stored COMP_ID "C1" with new "C1" skips
			// the lookup, while new "C2" queries by COMP_ID only.
			if(!StringUtils.equals(COMP_ID, mapCompId)){
				if(StringUtils.isNotEmpty(COMP_ID)){
					paramsMenuId.put("COMP_ID", COMP_ID);
					paramsMenuId.remove("MENU_ID");
					iRetCode = helpbiz.queryHelp(paramsMenuId, commParams, result);
					if(iRetCode!=0)
						throw new AtomException(iRetCode, "帮助信息查询失败!", "4");
					if(result.getDataList() != null && result.getDataList().size() > 0)
						throw new AtomException(-700018, "关联组件已存在!", "4");
				}
			}
			iRetCode = helpbiz.updateHelp(params, commParams, result);
			if(iRetCode!=0){
				throw new AtomException(-700019, "更新数据失败!", "4");
			}
			return new AtomResult("0", "修改帮助信息成功！", result.getDataList());
		}catch(AtomException exception){
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
}
