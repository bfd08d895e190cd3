/*
 * Records service log entries through two framework insert calls. The second first expands the
 * OPT_PAR text into one code/value row per parameter, then does a batch insert. Each method
 * returns 0 or the caught AtomException's code.
 */
package com.fennovik.business.atom.param.biz;

import com.fennovik.frame.business.atom.basic.FrameDao;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * biz - 新增流水登记相关接口
 */
public class SysServiceLogBiz {
	
	/**
	 * 新增流水登记表
	 * @param params
	 * @param commParams
	 */
	public int insertServiceLog(Map<String, Object> params, Map<String, String> commParams){
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			
			iRetCode = FrameDao.doBexCall("sysSerRecInsert", params, commParams, result);
			if (iRetCode != 0) {
				throw new AtomException(-600112, "【业务操作层异常】:insertServiceLog新增服务流水数据操作失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}
	
	/**
	 * 新增流水详情登记表
	 * @param params
	 * @param commParams
	 */
	public int insertServiceDetail(Map<String, Object> params, Map<String, String> commParams){
		int iRetCode = 0;
		
		try {
			GenericResult result = new GenericResult();
			
			// OPT_PAR 形如 {k1=v1, k2=v2}，拆成参数代码/参数值明细行
			String addParams = (String)params.get("OPT_PAR");
			// Strips one outer pair of braces only when the trimmed text both starts and ends with
			// them. A null OPT_PAR throws NullPointerException, which is not caught.
			String pars = addParams.trim().replaceAll("(?s)^\\{(.*)\\}$", "$1");
			// Splits only at commas that start a new key=: "a=1, b=x,y, c=3" gives a=1, b=x,y and
			// c=3.
			String [] optPars = pars.split(",\\s*(?=[^,=]*=)");
			List<Map<String, String>>items = new ArrayList<Map<String,String>>();
			for(int i = 0; i < optPars.length; i++){
				Map<String, String>item = new HashMap<String, String>();
				// Limit 2 keeps any later = signs inside the value; a piece with no = gets an
				// empty PAR_VALUE.
				String []vals = optPars[i].split("=", 2);
				item.put("PAR_CODE", vals[0]);
				if(vals.length > 1){
					item.put("PAR_VALUE", vals[1]);
				} else{
					item.put("PAR_VALUE", "");
				}
				items.add(item);
			}
			// Adds the list to the caller's own params map.
			params.put("REC_DETAIL_LIST", items);
			iRetCode = FrameDao.doBexCall("recDetailBatchInsert", params, commParams, result);
			if (iRetCode != 0) {
				throw new AtomException(-600113, "【业务操作层异常】:insertServiceDetail新增服务流水详情数据操作失败", "3");
			}
		} catch (AtomException exception) {
			iRetCode = exception.getErrorCode();
		}
		return iRetCode;
	}
}
