/*
 * Records a service call as a log row plus a detail row that share one id. The id comes from the
 * SEQ_SYS_SER_REC sequence and is stored as ID in params, so both inserts read it, and it is
 * returned as LOG_ID. A non-zero return becomes -500112 for the log row or -500113 for the detail.
 */
package com.fennovik.business.atom.param;

import com.fennovik.business.atom.param.biz.SysServiceLogBiz;
import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.basic.AtomAbstract;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;
import com.fennovik.frame.service.trans.FrameWorkTransManager;

import java.util.Map;

public class SysServiceLogAtom extends AtomAbstract {
	private SysServiceLogBiz serLogBiz = new SysServiceLogBiz();

	public SysServiceLogAtom() {
		super();
	}

	@SuppressWarnings("unchecked")
	public GenericResult executeInsertServiceLog(DataExchangeAssembly dataExchange) {
		try {
			Map<String, Object> params = (Map<String, Object>) dataExchange.getBusinessData("params");
			Map<String, String> commParams = (Map<String, String>) dataExchange.getBusinessData("commParams");
			int iRetCode = 0;

			String logId = FrameWorkTransManager.getSeqId("SEQ_SYS_SER_REC", "");
			params.put("ID", logId);

			iRetCode = serLogBiz.insertServiceLog(params, commParams);
			if (iRetCode != 0) {
				throw new AtomException(dataExchange, -500112, "【原子业务层异常】:executeInsertServiceLog新增服务流水执行失败", "4");
			}
			
			// Runs only once the log row insert has returned 0; the separate code lets callers
			// tell which insert failed.
			iRetCode = serLogBiz.insertServiceDetail(params, commParams);
			if (iRetCode != 0) {
				throw new AtomException(dataExchange, -500113, "【原子业务层异常】:executeInsertServiceLog新增服务流水详情执行失败", "4");
			}
			
			return new AtomResult("0", "服务日志记录成功!", buildIdRetData("LOG_ID", logId));
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
}
