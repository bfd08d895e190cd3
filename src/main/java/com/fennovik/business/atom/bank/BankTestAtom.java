/*
 * Returns a canned bank record: one map of fixed string fields for operator, session, function,
 * message status, serial numbers and fund amounts. The map is wrapped as the single row of a
 * success AtomResult with code "0", and the input exchange is never read.
 */
package com.fennovik.business.atom.bank;

import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankTestAtom {

	public GenericResult bankReq(DataExchangeAssembly demAry) {
		try {
		// Every value is a hard-coded literal, so each call yields an equal record whatever the
		// caller passes.
		Map<String, String> result = new HashMap<>();
		result.put("F_OP_USER","9999");
		result.put("F_OP_ROLE","2");
		result.put("F_SESSION","0123456789");																					//银行会话ID
		result.put("F_OP_SITE","02004c4f4f50");		
		result.put("F_OP_BRANCH","999");
		result.put("F_FUNCTION","L1202506");																										//银行功能号
		result.put("F_CHANNEL","0");																														//渠道号
		
		result.put("MSG_CODE","0");																														//信息码
		result.put("MSG_LEVEL","0");																														//信息级别
		result.put("MSG_TEXT","处理成功");																															//信息文本
		result.put("DEBUG_MSG","0");																										//调试信息
		result.put("EXT_SERIAL_NO","2014092400010001");
		result.put("OCCUR_DATE","20141008");
		result.put("SERIAL_NO","2014092400090001");
		result.put("INT_ORG","1");																				
		result.put("SERIAL_NO","2014092400090001");
		result.put("CURRENCY","0");
		result.put("DRAW_AMT","10000");
		result.put("FUND_BLN","1000");
		result.put("FUND_AVL","2000000");
		result.put("CUBSB_TRD_ID","06");
		List<Map> list = new ArrayList<>();
		list.add(result);
		return new AtomResult("0", "银行KCXP请求队列查询", list);
		}catch (AtomException atomEx) {
			return new AtomResult(atomEx.getErrorCode(), atomEx.getMessage());
		}
		}

	
}
