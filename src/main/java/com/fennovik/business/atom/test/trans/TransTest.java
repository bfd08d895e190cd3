/*
 * Test atoms that drive database calls through FrameDao.doBexCall and turn any nonzero return code
 * into an AtomException with code -600012. Each method reads "params" and "commParams" from the
 * exchange's business data. The exception is caught in the same method and returned as an
 * AtomResult carrying its code and message, so callers receive a result rather than an exception.
 * The methods differ in the calls they chain: a repeat with a changed parameter, two calls in
 * sequence, two calls separated by a pause, and two calls sharing one ID.
 */
package com.fennovik.business.atom.test.trans;

import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.basic.AtomAbstract;
import com.fennovik.frame.business.atom.basic.FrameDao;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.HashMap;
import java.util.Map;

/**
 * function:测试事务回滚 
 */
public class TransTest extends AtomAbstract{

	public GenericResult testTrans1(DataExchangeAssembly dataExchange){
		try {
			Map<String, Object> params = (Map<String, Object>)dataExchange.getBusinessData("params");
			Map<String, Object> commParams = (Map<String, Object>)dataExchange.getBusinessData("commParams");
			GenericResult result = new GenericResult();
			int iRetCode = FrameDao.doBexCall("testTrans1", params, commParams, result);
			if(iRetCode != 0){
				// After a failure the call is repeated with C set to "9" in the same params map;
				// the second call's code is ignored and the exception follows either way.
				params.put("C", "9");
				FrameDao.doBexCall("testTrans1", params, commParams, result);
				
				//主动抛出异常回滚事务
				throw new AtomException(-600012, "【业务操作层异常】:testTrans1失败","3");
			}
			//生成结果返回
			return new AtomResult("0", "testTrans1成功!",
					null);
		}catch(AtomException e){
			return new AtomResult(e.getErrorCode(), e.getMessage());
		}
	}
	public GenericResult testTrans2(DataExchangeAssembly dataExchange){
		try {
			Map<String, Object> params = (Map<String, Object>)dataExchange.getBusinessData("params");
			Map<String, Object> commParams = (Map<String, Object>)dataExchange.getBusinessData("commParams");
			GenericResult result = new GenericResult();
			int iRetCode = FrameDao.doBexCall("testTrans2", params, commParams, result);
			if(iRetCode != 0){
				//主动抛出异常回滚事务
				throw new AtomException(-600012, "【业务操作层异常】:testTrans2失败","3");
			}
			//生成结果返回
			return new AtomResult("0", "testTrans2成功!",
					null);
		}catch(AtomException e){
			return new AtomResult(e.getErrorCode(), e.getMessage());
		}
	}
	public GenericResult testTrans3(DataExchangeAssembly dataExchange){
		try {
			Map<String, Object> params = (Map<String, Object>)dataExchange.getBusinessData("params");
			Map<String, Object> commParams = (Map<String, Object>)dataExchange.getBusinessData("commParams");
			GenericResult result = new GenericResult();
			// Runs "testTrans2" then "testTrans1" with the same params, commParams and result
			// object; the second call happens only if the first returns 0.
			int iRetCode = FrameDao.doBexCall("testTrans2", params, commParams, result);
			if(iRetCode != 0){
				//主动抛出异常回滚事务
				throw new AtomException(-600012, "【业务操作层异常】:testTrans3失败","3");
			}
			iRetCode = FrameDao.doBexCall("testTrans1", params, commParams, result);
			if(iRetCode != 0){
				//主动抛出异常回滚事务
				throw new AtomException(-600012, "【业务操作层异常】:testTrans3失败","3");
			}
			//生成结果返回
			return new AtomResult("0", "testTrans3成功!",
					null);
		}catch(AtomException e){
			return new AtomResult(e.getErrorCode(), e.getMessage());
		}
	}
	public GenericResult testTrans4(DataExchangeAssembly dataExchange){
		try {
			Map<String, Object> params = (Map<String, Object>)dataExchange.getBusinessData("params");
			Map<String, Object> commParams = (Map<String, Object>)dataExchange.getBusinessData("commParams");
			GenericResult result = new GenericResult();
			int iRetCode = FrameDao.doBexCall("testTrans80", params, commParams, result);
			if(iRetCode != 0){
				//主动抛出异常回滚事务
				throw new AtomException(-600012, "【业务操作层异常】:testTrans1失败","3");
			}
			try {
				// The 500 ms pause separates the two calls; an interrupt is printed and the method
				// carries on to the second call.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			iRetCode = FrameDao.doBexCall("testTrans90", params, commParams, result);
			if(iRetCode != 0){
				//主动抛出异常回滚事务
				throw new AtomException(-600012, "【业务操作层异常】:testTrans2失败","3");
			}
			//生成结果返回
			return new AtomResult("0", "testTrans1成功!",
					null);
		}catch(AtomException e){
			return new AtomResult(e.getErrorCode(), e.getMessage());
		}
	}
	public GenericResult testTrans5(DataExchangeAssembly dataExchange){
		try {
			Map<String, Object> params = (Map<String, Object>)dataExchange.getBusinessData("params");
			Map<String, Object> commParams = (Map<String, Object>)dataExchange.getBusinessData("commParams");
			GenericResult result = new GenericResult();
			
			// These entries are written into the caller's params map, so they remain there after
			// the method returns.
			params.put("ID", "1");
			params.put("ID2", "AAAA");
			int iRetCode = FrameDao.doBexCall("testTrans5", params, commParams, result);
			if(iRetCode != 0){
				//主动抛出异常回滚事务
				throw new AtomException(-600012, "【业务操作层异常】:testTrans1失败","3");
			}
			
			// The second call uses a new map holding only ID "1" and ID2 "AAAA2": the same ID as
			// the first call with a different ID2, and none of the other entries of params.
			Map param2 = new HashMap();
			param2.put("ID", "1");
			param2.put("ID2", "AAAA2");
			iRetCode = FrameDao.doBexCall("testTrans5", param2, commParams, result);
			if(iRetCode != 0){
				//主动抛出异常回滚事务
				throw new AtomException(-600012, "【业务操作层异常】:testTrans1失败","3");
			}
			
			//生成结果返回
			return new AtomResult("0", "testTrans1成功!",
					null);
		}catch(AtomException e){
			return new AtomResult(e.getErrorCode(), e.getMessage());
		}
	}
	
}
