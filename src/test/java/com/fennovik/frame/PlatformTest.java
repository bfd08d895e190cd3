/*
 * Exercises the platform layer: dispatching of business codes, transaction commit and rollback,
 * error codes from failing atoms, bex statement calls, sequences, asynchronous atoms and the HTTP
 * entry point. Most tests go through call, which reaches ServiceDispatcher, then check the answer
 * codes and the rows left in tables such as TEST_TRANS and SYS_SER_REC. Two tests step outside
 * that path: one opens and rolls back a transaction itself to call FrameDao and BizCommAtom
 * directly, and the other starts a real HTTP server and posts JSON to it.
 */
package com.fennovik.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennovik.frame.business.atom.basic.FrameDao;
import com.fennovik.frame.business.atom.bizcomm.BizCommAtom;
import com.fennovik.frame.service.model.GenericResult;
import com.fennovik.frame.service.model.GenericServiceResult;
import com.fennovik.frame.service.trans.FrameWorkTransManager;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * 平台层：服务分发、事务、bex 语句、序列与测试原子
 */
public class PlatformTest extends FrameTestSupport {

	@Test
	public void bankAtomsAnswerTheirData() {
		GenericServiceResult bank = call("bankReq");
		assertEquals("0", bank.getErrorCode());
		// Neither call takes parameters; each check reads the first row of the last atom.
		assertEquals("L1202506", data(bank).get(0).get("F_FUNCTION"));
		GenericServiceResult kcxp = call("bankKcxpCfg");
		assertEquals("21000", data(kcxp).get(0).get("KCXP_PORT"));
	}

	@Test
	public void serviceLogWritesRecordAndOneDetailPerPair() throws Exception {
		GenericServiceResult result = call("serviceLogAdd", "SERVICE_CODE", "LOGTEST", "OP_USER", "7", "OP_SITE", "10.0.0.1",
				"OPT_PAR", "{a=1, b=}");
		assertEquals("0", result.getErrorCode());
		Object logId = data(result).get(0).get("LOG_ID");
		assertEquals("LOGTEST", value("SELECT SERVICE_CODE FROM SYS_SER_REC WHERE ID = ?", logId));
		List<Map<String, Object>> details = query("SELECT PAR_CODE, PAR_VALUE FROM SYS_SER_REC_DETAIL WHERE REC_ID = ? ORDER BY PAR_CODE", logId);
		assertEquals(2, details.size());
		assertEquals("1", details.get(0).get("PAR_VALUE"));
		assertEquals(null, details.get(1).get("PAR_VALUE"));
	}

	@Test
	public void serviceDataPassesWithinARequestOnly() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// System.out is swapped for a buffer because the check reads what dataExchangeTest prints;
		// autoflush and UTF-8 keep the text intact for the regex, and finally restores the
		// original stream even if a join is interrupted.
		System.setOut(new PrintStream(captured, true, "UTF-8"));
		try {
			List<Thread> threads = new ArrayList<Thread>();
			for (int i = 0; i < 6; i++) {
				threads.add(new Thread(new Runnable() {
					@Override
					public void run() {
						assertEquals("0", call("dataExchangeTest").getErrorCode());
					}
				}, "dx-" + i));
			}
			for (Thread thread : threads) {
				thread.start();
			}
			for (Thread thread : threads) {
				thread.join();
			}
		} finally {
			System.setOut(out);
		}
		// Each match pairs the thread name after end name: with the first name= in the data
		// printed right after it; the non-greedy .*? stops at that first name=, so data from
		// another thread shows up as a mismatch.
		Matcher matcher = Pattern.compile("end name:(dx-\\d)data:\\[\\{.*?name=(dx-\\d)").matcher(captured.toString("UTF-8"));
		int ends = 0;
		while (matcher.find()) {
			assertEquals(matcher.group(1), matcher.group(2));
			ends++;
		}
		// Exactly six ends must match, one per thread.
		assertEquals(6, ends);
	}

	@Test
	public void threadAtomsDrawSequencesAndWriteLogs() throws Exception {
		// getSeqId draws the next value, so reading before consumes one value.
		long before = Long.parseLong(FrameWorkTransManager.getSeqId("SEQ_ATT_ID", ""));
		assertEquals("0", call("threadTest").getErrorCode());
		assertEquals("0", call("threadTest2").getErrorCode());
		// The thread atoms draw sequence values asynchronously, so the loop polls for up to ten
		// seconds until the sequence is at least 22 past before; e.g. before 100 means waiting for
		// a draw of 122 or more.
		long deadline = System.currentTimeMillis() + 10000;
		long last;
		do {
			last = Long.parseLong(FrameWorkTransManager.getSeqId("SEQ_ATT_ID", ""));
		} while (last < before + 21 + 1 && System.currentTimeMillis() < deadline);
		assertTrue(last >= before + 22);
		// threadTest3 must have added exactly ten TESTKCXP3 log records by the time the call
		// answers; counting before and after keeps rows from other tests out of the result.
		Object logs = value("SELECT COUNT(*) FROM SYS_SER_REC WHERE SERVICE_CODE = 'TESTKCXP3'");
		assertEquals("0", call("threadTest3").getErrorCode());
		assertEquals(((Number) logs).longValue() + 10, ((Number) value("SELECT COUNT(*) FROM SYS_SER_REC WHERE SERVICE_CODE = 'TESTKCXP3'")).longValue());
	}

	@Test
	public void transTestsKeepWhatSucceedsAndRollBackWhatFails() throws Exception {
		// transTest1 commits with C=1 but fails with -600012 for C=99, and tt1b must not remain;
		// transTest3 fails the same way, while transTest2 and transTest4 commit.
		assertEquals("0", call("transTest1", "ID", "tt1", "C", "1").getErrorCode());
		assertEquals("-600012", call("transTest1", "ID", "tt1b", "C", "99").getErrorCode());
		assertEquals("0", call("transTest2", "ID", "tt2").getErrorCode());
		assertEquals("-600012", call("transTest3", "ID", "tt3").getErrorCode());
		assertEquals("0", call("transTest4", "ID", "tt4").getErrorCode());
		GenericServiceResult five = call("transTest5");
		assertEquals("-600012", five.getErrorCode());
		// The message gives the failing atom's name after the business-layer prefix.
		assertEquals("【业务操作层异常】:testTrans1失败", five.getErrorMsg());
		List<Map<String, Object>> rows = query("SELECT ID, ID2 FROM TEST_TRANS ORDER BY ID");
		// Only committed rows remain, ordered by ID; tt4's ID2 shows transTest4 ended with
		// testTrans90 as its stored value.
		assertEquals("[{ID=tt1, ID2=testTrans1}, {ID=tt2, ID2=testTrans2}, {ID=tt4, ID2=testTrans90}]", rows.toString());
	}

	@Test
	public void thrownExceptionsRollBackAndAnswerCodeAndText() throws Exception {
		// Each test business writes a TEST_TRANS row and then fails: an atom exception keeps its
		// own code and text, and a runtime exception is answered as -400120 with the atom-layer
		// prefix.
		GenericServiceResult atomEx = call("test.writeThenAtomException", "ID", "ex1");
		assertEquals("-700013", atomEx.getErrorCode());
		assertEquals("关联菜单和关联组件不能同时为空！", atomEx.getErrorMsg());
		GenericServiceResult runtimeEx = call("test.writeThenRuntimeException", "ID", "ex2");
		assertEquals("-400120", runtimeEx.getErrorCode());
		assertEquals("【原子业务层异常】:batchSyncMenu提交的文件不存在", runtimeEx.getErrorMsg());
		GenericServiceResult brokenClass = call("test.writeThenBrokenAtom", "ID", "ex3");
		// A class that fails to initialise is answered as -100005; afterwards the thread has no
		// open session, and none of the three writes survives.
		assertEquals("-100005", brokenClass.getErrorCode());
		assertEquals(null, FrameWorkTransManager.getSession());
		assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM TEST_TRANS WHERE ID IN ('ex1', 'ex2', 'ex3')")).longValue());
	}

	/** 静态初始化失败的原子类 */
	public static class BrokenAtom {
		/**
		 * parseInt throws during static initialisation, so the first use of this class raises
		 * ExceptionInInitializerError and each later use NoClassDefFoundError.
		 */
		static final int VALUE = Integer.parseInt("broken");
	}

	@Test
	public void unknownBusinessCodeAnswersError() {
		GenericServiceResult result = call("noSuchBusiness");
		// The unknown code is echoed inside the message.
		assertEquals("-100003", result.getErrorCode());
		assertEquals("业务编码【noSuchBusiness】不存在！", result.getErrorMsg());
	}

	@Test
	public void bexCallReturnsRowsOfSelectAndParameterMapOfInsert() throws Exception {
		// Calling the DAO directly needs a transaction on this thread; finally rolls it back, so
		// bex1 is not kept.
		FrameWorkTransManager.startTrans();
		try {
			GenericResult insert = new GenericResult();
			// The insert answers 0 and returns its parameter map as the single row, merging ID
			// from the first map with ID2 from the second.
			assertEquals(0, FrameDao.doBexCall("testTrans5", params("ID", "bex1"), params("ID2", "fromComm"), insert));
			assertEquals("bex1", insert.getDataList().get(0).get("ID"));
			assertEquals("fromComm", insert.getDataList().get(0).get("ID2"));
			// Inserting bex1 again in the same transaction must answer a negative code; null comm
			// params and result are accepted here.
			assertTrue(FrameDao.doBexCall("testTrans5", params("ID", "bex1"), null, null) < 0);
			String[] seq = new String[1];
			// KUI_SEQNEXTVAL writes the drawn value into seq[0], and the next getSeqId must be
			// exactly one higher (e.g. 57 then 58), so both draw from the same sequence; an
			// unknown sequence name answers a negative code.
			assertEquals(0, BizCommAtom.KUI_SEQNEXTVAL(null, "SEQ_ATT_ID", seq));
			assertEquals(Long.parseLong(seq[0]) + 1, Long.parseLong(FrameWorkTransManager.getSeqId("SEQ_ATT_ID", "")));
			assertTrue(BizCommAtom.KUI_SEQNEXTVAL(null, "NO_SUCH_SEQ", seq) < 0);
		} finally {
			FrameWorkTransManager.rollbackTrans();
		}
	}

	@Test
	public void httpServiceAnswersJson() throws Exception {
		// serve uses the properties' port 0, so the real port is read from the bound address.
		HttpServer server = FrameServer.serve(PROPS);
		try {
			URL service = new URL("http://localhost:" + server.getAddress().getPort() + "/service");
			HttpURLConnection connection = (HttpURLConnection) service.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				// The body mirrors GenericRequest as JSON: requestParams carries businessCode and
				// commParams the user.
				out.write("{\"requestParams\":{\"businessCode\":\"bankKcxpCfg\"},\"commParams\":{\"USER_CODE\":\"1\"}}".getBytes(StandardCharsets.UTF_8));
			}
			Map answer = new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), Map.class);
			assertEquals("0", answer.get("errorCode"));
			assertTrue(answer.get("businessResults").toString().contains("KCXP_PORT=21000"));
			// A truncated JSON body must be refused with HTTP 400 rather than given a service
			// answer.
			HttpURLConnection malformed = (HttpURLConnection) service.openConnection();
			malformed.setRequestMethod("POST");
			malformed.setDoOutput(true);
			try (OutputStream out = malformed.getOutputStream()) {
				out.write("{\"requestParams\":".getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(400, malformed.getResponseCode());
		} finally {
			// stop(0) closes the server without waiting for open exchanges to finish.
			server.stop(0);
		}
	}
}
