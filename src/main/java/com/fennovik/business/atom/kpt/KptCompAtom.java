/*
 * Saves a menu's portal design in three stages: it copies the current layout rows into four
 * history tables, deletes the current rows, then rebuilds them from the P_COMP_CFG string in
 * params. P_COMP_CFG holds up to four ";"-separated sections whose items are "|"-separated.
 * Section 0 lists the menu's components and is inserted as one batch; sections 1 to 3 hold
 * contents, component parameters and content tabs, inserted one row per item. Each new row takes
 * an ID from BizCommAtom.KUI_SEQNEXTVAL with the attr entry at that section's index. The first
 * nonzero step code ends the save through an AtomException, which is caught and returned as a
 * failed AtomResult.
 */
package com.fennovik.business.atom.kpt;

import com.fennovik.business.atom.kpt.biz.KptCompBiz;
import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.bizcomm.BizCommAtom;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class KptCompAtom {
	private KptCompBiz compBiz = new KptCompBiz();
	
	/**
	 * <b>保存门户设计</b>
	 * 
	 * <p>
	 * <b>完整的保存门户设计信息处理,包括备份历史数据、删除旧数据、插入新数据、返回结果</b>
	 * </p>
	 * */
	@SuppressWarnings({ "unchecked", "rawtypes"  })
	public GenericResult executeMenuCompCfgSave(DataExchangeAssembly dataExchange)
	{
		try {
    	    List<String> attr = (List<String>) dataExchange.getBusinessData("attr");
			Map<String, String> params = (Map<String, String>) dataExchange.getBusinessData("params");
			Map<String, String> commParams = (Map<String, String>) dataExchange.getBusinessData("commParams");
			// The four history inserts run before any delete, so they run while the current rows
			// are still present.
			int iRetCode = compBiz.insertKPT_HI_MENU_COMP(params, commParams);
			if(iRetCode!=0)
			{
				throw new AtomException(dataExchange, -500011, "【原子业务层异常】:executeMenuCompCfgSave插入KPT_HI_MENU_COMP表失败", "4");
			}
			iRetCode = compBiz.insertKPT_HI_MENU_CONT_COMP(params, commParams);
			if(iRetCode!=0)
			{
				throw new AtomException(dataExchange, -500011, "【原子业务层异常】:executeMenuCompCfgSave插入KPT_HI_MENU_CONT_COMP表失败", "4");
			}
			iRetCode = compBiz.insertKPT_HI_MENU_COMP_PARAM(params, commParams);
			if(iRetCode!=0)
			{
				throw new AtomException(dataExchange, -500011, "【原子业务层异常】:executeMenuCompCfgSave插入KPT_HI_MENU_COMP_PARAM表失败", "4");
			}
			iRetCode = compBiz.insertKPT_HI_MENU_CONT_TAB(params, commParams);
			if(iRetCode!=0)
			{
				throw new AtomException(dataExchange, -500011, "【原子业务层异常】:executeMenuCompCfgSave插入KPT_HI_MENU_CONT_TAB表失败", "4");
			}
			// The deletes finish with KPT_MENU_COMP, which is the table refilled first below.
			iRetCode = compBiz.deleteKPT_MENU_COMP_PARAM(params, commParams);
			if(iRetCode!=0)
			{
				throw new AtomException(dataExchange, -500011, "【原子业务层异常】:executeMenuCompCfgSave删除KPT_MENU_COMP_PARAM表数据失败", "4");
			}
			iRetCode = compBiz.deleteKPT_MENU_CONT_COMP(params, commParams);
			if(iRetCode!=0)
			{
				throw new AtomException(dataExchange, -500011, "【原子业务层异常】:executeMenuCompCfgSave删除KPT_MENU_CONT_COMP表数据失败", "4");
			}
			iRetCode = compBiz.deleteKPT_MENU_CONT_TAB(params, commParams);
			if(iRetCode!=0)
			{
				throw new AtomException(dataExchange, -500011, "【原子业务层异常】:executeMenuCompCfgSave删除KPT_MENU_CONT_TAB表数据失败", "4");
			}
			iRetCode = compBiz.deleteKPT_MENU_COMP(params, commParams);
			if(iRetCode!=0)
			{
				throw new AtomException(dataExchange, -500011, "【原子业务层异常】:executeMenuCompCfgSave删除KPT_MENU_COMP表数据失败", "4");
			}
			// Example: "a|b;c;;d" splits on ";" into ["a|b","c","","d"]. Section 0 inserts
			// components a and b, section 1 inserts content c, section 2 is empty and skipped, and
			// section 3 inserts tab d. A null value becomes "" and every section is skipped.
			String P_COMP_CFG = params.get("P_COMP_CFG") == null ? "" : String.valueOf(params.get("P_COMP_CFG"));
			//获取菜单的图形组件并插入数据
			String NUM = "1";
			// NUM in params is set to 1 to 4 before each section and is passed with params to
			// every KUI_SEQNEXTVAL call of that section.
			params.put("NUM", NUM);
			String[] MENU_COMPS = new String[1];
			MENU_COMPS[0] = "0";
			// A section that is missing, empty or exactly "0" keeps the "0" marker, which skips
			// the section.
			if(StringUtils.isNotEmpty(P_COMP_CFG) && P_COMP_CFG.split(";").length>0  && StringUtils.isNotEmpty(P_COMP_CFG.split(";")[0])){
				MENU_COMPS[0] = P_COMP_CFG.split(";")[0];
			}
			if(!"0".equals(MENU_COMPS[0])){
				String[] MENU_COMPS_Array = MENU_COMPS[0].split("\\|");
				Map<String, Object> insertParams = new HashMap<String, Object>();
				insertParams.put("P_USER_CODE", params.get("P_USER_CODE"));
				insertParams.put("P_USER_ROLE", params.get("P_USER_ROLE"));
				insertParams.put("P_MENU_ID", params.get("P_MENU_ID"));
				insertParams.put("P_LAYOUT_ID", params.get("P_LAYOUT_ID"));
				List<String> MENU_COMPS_List = Arrays.asList(MENU_COMPS_Array);
				// The whole component list goes into one batch insert, so section 0 takes a single
				// sequence value for all its items.
				insertParams.put("MENU_COMPS", MENU_COMPS_List);
				String[] seqMenuCompId = new String[1];
				// attr.get(0) is read only when section 0 has content; attr needs an entry at each
				// index up to the last non-empty section, e.g. four entries when section 3 has
				// tabs.
				iRetCode = BizCommAtom.KUI_SEQNEXTVAL(params, attr.get(0), seqMenuCompId);
				if(iRetCode!=0)
				{
					throw new AtomException(-500051, "【原子业务层异常】:executeMenuCompCfgSave获取SEQ_MENU_COMP序列器生成值失败", "4");
				}
				// The generated value is read back from slot 0 of the one-element array passed to
				// KUI_SEQNEXTVAL.
				insertParams.put("ID", seqMenuCompId[0]);
				iRetCode = compBiz.insertKPT_MENU_COMPBatch(insertParams, commParams);
				if(iRetCode!=0){
					throw new AtomException(-500051, "【原子业务层异常】:executeMenuCompCfgSave新增insertKPT_MENU_COMPBatch失败", "4");
				}
			}
			//获取菜单的内容并插入数据
			NUM = "2";
			params.put("NUM", NUM);
			String[] MENU_CONTS = new String[1];
			MENU_CONTS[0] = "0";
			if(StringUtils.isNotEmpty(P_COMP_CFG) && P_COMP_CFG.split(";").length>1 && StringUtils.isNotEmpty(P_COMP_CFG.split(";")[1])){
				MENU_CONTS[0] = P_COMP_CFG.split(";")[1];
			}
			if(!"0".equals(MENU_CONTS[0])){
				String[] MENU_CONTS_Array = MENU_CONTS[0].split("\\|");
				// Each content item gets its own map, V_MENU_COMP_ID lookup, sequence value and
				// insert; the first failing item stops the loop and later items are not inserted.
				for(int i=0;i<MENU_CONTS_Array.length;i++){
					Map<String, Object> insertParams = new HashMap<String, Object>();
					insertParams.put("P_USER_CODE", params.get("P_USER_CODE"));
					insertParams.put("P_USER_ROLE", params.get("P_USER_ROLE"));
					insertParams.put("P_MENU_ID", params.get("P_MENU_ID"));
					insertParams.put("MENU_CONTS", MENU_CONTS_Array[i]);
					String[] menuCompId = new String[1];
					// The item is passed under MENU_CONTS to resolve V_MENU_COMP_ID, and this
					// lookup runs after section 0's components have been inserted.
					iRetCode = compBiz.getV_MENU_COMP_ID(insertParams, commParams, menuCompId);
					if(iRetCode!=0){
						throw new AtomException(dataExchange, -500011, "【原子业务层异常】:executeMenuCompCfgSave执行getV_MENU_COMP_ID失败", "4");
					}
					insertParams.put("V_MENU_COMP_ID", menuCompId[0].toString());
					String[] seqMenuContCompId = new String[1];
					iRetCode = BizCommAtom.KUI_SEQNEXTVAL(params, attr.get(1), seqMenuContCompId);
					if(iRetCode!=0)
					{
						throw new AtomException(-500051, "【原子业务层异常】:executeMenuCompCfgSave获取SEQ_MENU_CONT_COMP序列器生成值失败", "4");
					}
					insertParams.put("ID", seqMenuContCompId[0]);
					iRetCode = compBiz.insertKPT_MENU_CONT_COMP(insertParams, commParams);
					if(iRetCode!=0){
						throw new AtomException(-500051, "【原子业务层异常】:executeMenuCompCfgSave新增insertKPT_MENU_CONT_COMPBatch失败", "4");
					}
				}
			}
			//获取组件参数并插入数据
			NUM = "3";
			params.put("NUM", NUM);
			String[] MENU_COMP_PAR = new String[1];
			MENU_COMP_PAR[0] = "0";
			if(StringUtils.isNotEmpty(P_COMP_CFG) && P_COMP_CFG.split(";").length>2 && StringUtils.isNotEmpty(P_COMP_CFG.split(";")[2])){
				MENU_COMP_PAR[0] = P_COMP_CFG.split(";")[2];
			}
			if(!"0".equals(MENU_COMP_PAR[0])){
				String[] MENU_COMP_PAR_Array = MENU_COMP_PAR[0].split("\\|");
				for(int i=0;i<MENU_COMP_PAR_Array.length;i++){
					Map<String, Object> insertParams = new HashMap<String, Object>();
					insertParams.put("P_USER_CODE", params.get("P_USER_CODE"));
					insertParams.put("P_USER_ROLE", params.get("P_USER_ROLE"));
					insertParams.put("P_MENU_ID", params.get("P_MENU_ID"));
					// Parameter items also use the MENU_CONTS key, the same key the content and
					// tab sections use for their lookups.
					insertParams.put("MENU_CONTS", MENU_COMP_PAR_Array[i]);
					String[] menuCompId = new String[1];
					iRetCode = compBiz.getV_MENU_COMP_ID(insertParams, commParams, menuCompId);
					if(iRetCode!=0){
						throw new AtomException(dataExchange, -500011, "【原子业务层异常】:executeMenuCompCfgSave执行getV_MENU_COMP_ID失败", "4");
					}
					insertParams.put("V_MENU_COMP_ID", menuCompId[0].toString());
					String[] compContId = new String[1];
					// Parameter rows need a second ID, V_MENU_COMP_CONT_ID, which is looked up
					// after section 1's contents have been inserted in this same save.
					iRetCode = compBiz.getV_MENU_COMP_CONT_ID(insertParams, commParams, compContId);
					if(iRetCode!=0){
						throw new AtomException(dataExchange, -500011, "【原子业务层异常】:executeMenuCompCfgSave执行getV_MENU_COMP_CONT_ID失败", "4");
					}
					insertParams.put("V_MENU_COMP_CONT_ID", compContId[0]);
					String[] seqMenuCompParamId = new String[1];
					// Sequence failures throw -500051 without dataExchange; the ID lookups throw
					// -500011 with it.
					iRetCode = BizCommAtom.KUI_SEQNEXTVAL(params, attr.get(2), seqMenuCompParamId);
					if(iRetCode!=0)
					{
						throw new AtomException(-500051, "【原子业务层异常】:executeMenuCompCfgSave获取SEQ_MENU_COMP_PARAM序列器生成值失败", "4");
					}
					insertParams.put("ID", seqMenuCompParamId[0]);
					iRetCode = compBiz.insertKPT_MENU_COMP_PARAM(insertParams, commParams);
					if(iRetCode!=0){
						throw new AtomException(dataExchange, -500011, "【原子业务层异常】:executeMenuCompCfgSave执行insertKPT_MENU_COMP_PARAM失败", "4");
					}
				}
			}
			//获取菜单内容Tab并插入数据
			NUM = "4";
			params.put("NUM", NUM);
			String[] MENU_CONT_TAB = new String[1];
			MENU_CONT_TAB[0] = "0";
			if(StringUtils.isNotEmpty(P_COMP_CFG) && P_COMP_CFG.split(";").length>3 && StringUtils.isNotEmpty(P_COMP_CFG.split(";")[3])){
				MENU_CONT_TAB[0] = P_COMP_CFG.split(";")[3];
			}
			if(!"0".equals(MENU_CONT_TAB[0])){
				String[] MENU_CONT_TAB_Array = MENU_CONT_TAB[0].split("\\|");
				for(int i=0;i<MENU_CONT_TAB_Array.length;i++){
					Map<String, Object> insertParams = new HashMap<String, Object>();
					insertParams.put("P_USER_CODE", params.get("P_USER_CODE"));
					insertParams.put("P_USER_ROLE", params.get("P_USER_ROLE"));
					insertParams.put("P_MENU_ID", params.get("P_MENU_ID"));
					insertParams.put("MENU_CONTS", MENU_CONT_TAB_Array[i]);
					String[] menuCompId = new String[1];
					iRetCode = compBiz.getV_MENU_COMP_ID(insertParams, commParams, menuCompId);
					if(iRetCode!=0){
						throw new AtomException(dataExchange, -500011, "【原子业务层异常】:executeMenuCompCfgSave执行getV_MENU_COMP_ID失败", "4");
					}
					insertParams.put("V_MENU_COMP_ID", menuCompId[0].toString());
					String[] seqMenuContTabId = new String[1];
					iRetCode = BizCommAtom.KUI_SEQNEXTVAL(params, attr.get(3), seqMenuContTabId);
					if(iRetCode!=0)
					{
						throw new AtomException(-500051, "【原子业务层异常】:executeMenuCompCfgSave获取SEQ_MENU_CONT_TAB序列器生成值失败", "4");
					}
					insertParams.put("ID", seqMenuContTabId[0]);
					iRetCode = compBiz.insertKPT_MENU_CONT_TAB(insertParams, commParams);
					if(iRetCode!=0){
						throw new AtomException(dataExchange, -500011, "【原子业务层异常】:executeMenuCompCfgSave执行insertKPT_MENU_CONT_TAB失败", "4");
					} 
				} 
			}
			// Success returns code "0" with a null data list.
			return new AtomResult("0", "门户设计保存成功!", null);
		}
        catch(AtomException exception)
        {
        	// Every AtomException from the steps above becomes a failed AtomResult with its code
        	// and message.
        	return new AtomResult(exception.getErrorCode(), exception.getMessage());
        }
	}
}
