/*
 * Three atom methods that exercise concurrent behaviour: drawing ten sequence IDs on the calling
 * thread, launching ten SeqThread workers, and writing ten service-log rows from one shared params
 * map. Each returns flag "0" on success, or the AtomException's code and message.
 */
package com.fennovik.business.atom.thread.test;

import com.fennovik.business.atom.param.SysServiceLogAtom;
import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.basic.AtomAbstract;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;
import com.fennovik.frame.service.trans.FrameWorkTransManager;

import java.util.Map;

public class ThreadTestAtom extends AtomAbstract {

	public GenericResult threadTest(DataExchangeAssembly dataExchange) {
		try {			
			for(int i=0;i<10;i++){
				String seq = "seq_att_id";
				// Drawn on the caller's thread, so all ten printed lines show the same thread id.
				String id = FrameWorkTransManager.getSeqId(seq, "");
				Thread ct = Thread.currentThread();
				System.out.println("thread="+ct.getId()+" id="+id);
			}

			//返回结果
			return new AtomResult("0", "菜单导入成功!", null);
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());// 根据异常设置错误编码、错误信息
		}
	}
	
	public GenericResult threadTest2(DataExchangeAssembly dataExchange) {
		try {			
			for(int i=0;i<10;i++){
				SeqThread st = new SeqThread();
				// The threads are neither joined nor kept, so the method returns success before
				// any ID is drawn, and their output and exceptions never reach the result.
				new Thread(st).start();
			}

			//返回结果
			return new AtomResult("0", "菜单导入成功!", null);
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());// 根据异常设置错误编码、错误信息
		}
	}
	
	public GenericResult threadTest3(DataExchangeAssembly dataExchange) {
		try {			
			for(int i=0;i<10;i++){
				// The same map instance comes back on every pass, so the four fixed values
				// overwrite themselves and each insert sees identical params.
				Map<String,Object> params = (Map) dataExchange.getBusinessData("params");
				params.put("SERVICE_CODE", "TESTKCXP3");
				params.put("OP_USER", "1");// 当前用户
				params.put("OP_SITE", "127.0.0.1");
				params.put("OPT_PAR", "127.0.0.1");
				dataExchange.setBusinessData("params", params);
				SysServiceLogAtom logAtom = new SysServiceLogAtom();
				logAtom.executeInsertServiceLog(dataExchange);
			}

			//返回结果
			return new AtomResult("0", "菜单导入成功!", null);
		} catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());// 根据异常设置错误编码、错误信息
		}
	}
}
