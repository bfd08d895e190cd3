/*
 * Answers a bank queue configuration query with one row of fixed settings: host, port, and the
 * request and answer queue names. The row is returned in a success AtomResult with code "0", and
 * the input exchange is ignored.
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

public class KCXPGt {

	public GenericResult getBankKcxpCfg(DataExchangeAssembly dataExchange) {
		String KCXP_IP = "192.168.202.21";
		String KCXP_PORT = "21000";
		String B_REQ_S = "req_yh";
		String S_ANS_B = "ans_yh";
		try {
			Map resultMap = new HashMap();
			resultMap.put("KCXP_IP", KCXP_IP);
			resultMap.put("KCXP_PORT", KCXP_PORT);
			resultMap.put("B_REQ_S", B_REQ_S);
			resultMap.put("S_ANS_B", S_ANS_B);
			List<Map> resultList = new ArrayList<>();
			resultList.add(resultMap);
			return new AtomResult("0", "银行KCXP请求队列查询", resultList);
		} catch (AtomException atomEx) {
			return new AtomResult(atomEx.getErrorCode(), atomEx.getMessage());
		}
	}
}
