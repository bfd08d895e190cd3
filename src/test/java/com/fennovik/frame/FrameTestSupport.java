/*
 * Boots the whole program once per JVM against in-memory H2 databases and offers helpers that run
 * business codes through ServiceDispatcher.doService, the same entry point the HTTP service uses.
 * The static block fixes the order: load properties, override the database, port and generator
 * settings, clear the generator directory, init the server, then load the test business
 * definitions. call builds the request, data picks the last atom's rows, and query, value and
 * execute read or change the database on their own connections beside the framework's session.
 */
package com.fennovik.frame;

import com.fennovik.frame.service.ServiceDispatcher;
import com.fennovik.frame.service.model.GenericRequest;
import com.fennovik.frame.service.model.GenericResult;
import com.fennovik.frame.service.model.GenericServiceResult;
import com.fennovik.frame.service.trans.FrameWorkTransManager;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 测试基类：以内存数据库初始化一次整个程序，请求经与 HTTP 服务相同的 ServiceDispatcher 执行
 */
public abstract class FrameTestSupport {

	protected static final Properties PROPS;

	static {
		try {
			PROPS = FrameServer.loadProperties();
			// DB_CLOSE_DELAY=-1 keeps each in-memory database alive after its last connection
			// closes, so data persists across requests and tests; MODE=Oracle makes H2 accept
			// Oracle syntax.
			PROPS.setProperty("frame.db.url", "jdbc:h2:mem:frame;MODE=Oracle;DB_CLOSE_DELAY=-1");
			PROPS.setProperty("frame.bpm.url", "jdbc:h2:mem:bpm;DB_CLOSE_DELAY=-1");
			PROPS.setProperty("frame.http.port", "0");
			PROPS.setProperty("frame.generator.dir", "target/generator");
			// Generator output from an earlier run is removed before init, so init starts from an
			// empty directory.
			delete(new File("target/generator"));
			FrameServer.init(PROPS);
			// Business definitions are loaded only after init, from the test classpath resource.
			ServiceDispatcher.load(FrameTestSupport.class.getResourceAsStream("/business-test.xml"));
		} catch (Exception e) {
			// Wrapping the failure makes loading any subclass fail, so no test runs against a
			// half-initialised program.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Deletes depth-first, children before their directory, because a non-empty directory cannot
	 * be deleted; listFiles returns null for a plain or missing file, which ends the recursion.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** 参数 key1, value1, key2, value2 ... */
	protected static Map<String, Object> params(Object... keyValues) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Keys must be Strings and the argument count even: an odd count throws
		// ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put((String) keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	/** 以用户 1 执行业务 businessCode */
	protected static GenericServiceResult call(String businessCode, Object... keyValues) {
		Map<String, Object> params = params(keyValues);
		// Set after the pairs, so it overrides any businessCode passed in keyValues.
		params.put("businessCode", businessCode);
		return callAs("1", params);
	}

	protected static GenericServiceResult callAs(String userCode, Map<String, Object> params) {
		GenericRequest request = new GenericRequest();
		request.setRequestParams(params);
		// The caller's user code travels in the common parameters, kept separate from the request
		// parameters.
		request.setCommParams(params("USER_CODE", userCode));
		return ServiceDispatcher.doService(request);
	}

	/** 最后一个原子结果的数据 */
	protected static List<Map> data(GenericServiceResult result) {
		List<GenericResult> results = result.getBusinessResults();
		// Only the last atom's rows are returned; an empty result list makes the index -1 and
		// throws.
		return results.get(results.size() - 1).getDataList();
	}

	/** 各行 key 列的值，如 [a, b] */
	protected static String column(List<? extends Map> rows, String key) {
		List<String> values = new ArrayList<String>();
		for (Map row : rows) {
			// String.valueOf turns a missing or NULL column into the text null.
			values.add(String.valueOf(row.get(key)));
		}
		return values.toString();
	}

	/** 在事务之外查询业务数据库 */
	protected static List<Map<String, Object>> query(String sql, Object... args) throws Exception {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// The connection comes straight from the data source, so it is not the framework's
		// transactional session.
		try (Connection connection = FrameWorkTransManager.getSqlSessionFactory().getConfiguration().getEnvironment().getDataSource().getConnection();
				PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				// JDBC parameter indexes are 1-based.
				statement.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					// LinkedHashMap keeps select-list order, which value relies on to take the
					// first column; keys are column labels, so aliases appear as written.
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
						row.put(rs.getMetaData().getColumnLabel(c), rs.getObject(c));
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/** 在事务之外执行一条语句 */
	protected static void execute(String sql) throws Exception {
		try (Connection connection = FrameWorkTransManager.getSqlSessionFactory().getConfiguration().getEnvironment().getDataSource().getConnection();
				Statement statement = connection.createStatement()) {
			statement.execute(sql);
		}
	}

	/** 单值查询 */
	protected static Object value(String sql, Object... args) throws Exception {
		List<Map<String, Object>> rows = query(sql, args);
		// Answers null both when there are no rows and when the first column is NULL.
		return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
	}
}
