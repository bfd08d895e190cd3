/*
 * Starts the program and serves it over HTTP. main reads frame.properties from the classpath and
 * then calls init, which sets things up in a fixed order: an H2 connection pool, schema.sql, a
 * MyBatis configuration built from the bex mapper files and the generator's mapper directory, the
 * transaction manager, the shared beans with the workflow engine, and finally business.xml loaded
 * into ServiceDispatcher. serve then starts a JDK HttpServer whose /service context passes every
 * exchange to handle. handle turns a POST body of GenericRequest JSON into a
 * ServiceDispatcher.doService call and writes the result back as JSON, so init must finish before
 * serve accepts requests.
 */
package com.fennovik.frame;

import com.fennovik.frame.bpm.manager.ProcessManagerFactory;
import com.fennovik.frame.bpm.spring.SpringProcessEngineConfiguration;
import com.fennovik.frame.generator.GeneratorDao;
import com.fennovik.frame.generator.config.xml.ConfigurationParser;
import com.fennovik.frame.service.ServiceDispatcher;
import com.fennovik.frame.service.model.GenericRequest;
import com.fennovik.frame.service.trans.FrameWorkTransManager;
import com.fennovik.frame.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Executors;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.apache.ibatis.type.ClobTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.h2.jdbcx.JdbcConnectionPool;
import org.h2.tools.RunScript;
import org.springframework.beans.factory.support.StaticListableBeanFactory;

/**
 * 程序入口：读取 frame.properties，打开数据库并执行 schema.sql，由 bex 映射文件建立 MyBatis，
 * 建立工作流引擎，注册 bean，加载 business.xml，以 POST /service 提供 HTTP 服务。
 */
public class FrameServer {

	/**
	 * Set by init before anything else runs, so getProperties returns null until init has been
	 * called.
	 */
	private static Properties properties;

	/** 映射文件 */
	private static final FilenameFilter XML_FILES = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith(".xml");
		}
	};

	/**
	 * LONG_OR_DOUBLE turns untyped JSON numbers into Long when they have no fraction and into
	 * Double otherwise, so 5 arrives as 5L and 5.5 as 5.5. serializeNulls keeps null fields in
	 * responses instead of dropping them.
	 */
	private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
			.serializeNulls().create();

	public static void main(String[] args) throws Exception {
		Properties props = loadProperties();
		init(props);
		serve(props);
	}

	/** 以 frame.http.port（0 为任选端口）、frame.http.threads 个线程提供 POST /service */
	public static HttpServer serve(Properties props) throws Exception {
		// Port 0 lets the system choose a free port; the line that logs the startup message reads
		// the real port from getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(props.getProperty("frame.http.port"))), 0);
		server.createContext("/service", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				FrameServer.handle(exchange);
			}
		});
		// Requests are handled in parallel, up to frame.http.threads at a time.
		server.setExecutor(Executors.newFixedThreadPool(Integer.parseInt(props.getProperty("frame.http.threads"))));
		server.start();
		LogUtil.info("服务已启动：http://localhost:" + server.getAddress().getPort() + "/service");
		return server;
	}

	public static Properties loadProperties() throws Exception {
		Properties props = new Properties();
		try (InputStream in = FrameServer.class.getClassLoader().getResourceAsStream("frame.properties")) {
			props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		return props;
	}

	/** 程序的设置（frame.properties，或测试给出的） */
	public static Properties getProperties() {
		return properties;
	}

	/** 按设置初始化数据库、bex 语句与系统建模生成的语句、工作流引擎、bean 与业务配置 */
	public static void init(Properties props) throws Exception {
		// Stored first so that code running during the later steps can already read the settings.
		properties = props;
		JdbcConnectionPool pool = JdbcConnectionPool.create(props.getProperty("frame.db.url"), props.getProperty("frame.db.user"),
				props.getProperty("frame.db.password"));
		pool.setMaxConnections(64);
		ClassLoader loader = FrameServer.class.getClassLoader();
		try (Connection connection = pool.getConnection();
				InputStreamReader schema = new InputStreamReader(loader.getResourceAsStream("schema.sql"), StandardCharsets.UTF_8)) {
			// The schema must exist before MyBatis statements or the workflow engine touch the
			// database.
			RunScript.execute(connection, schema);
		}
		Configuration configuration = new Configuration(new Environment("frame", new JdbcTransactionFactory(), pool));
		// 结果行中的 CLOB 取其文本
		configuration.getTypeHandlerRegistry().register(Clob.class, JdbcType.CLOB, ClobTypeHandler.class);
		URL bexFolder = loader.getResource("bex");
		// new File(URI) needs a file: URL, so the bex resource has to be a plain directory on
		// disk.
		File[] mappers = new File(bexFolder.toURI()).listFiles(XML_FILES);
		// listFiles gives no order, so sorting by path makes the mappers parse in the same
		// file-name order every time.
		Arrays.sort(mappers);
		for (File mapper : mappers) {
			addMapper(configuration, mapper);
		}
		try (InputStream generatorConfig = loader.getResourceAsStream("com/fennovik/frame/generator/generatorConfig.xml")) {
			File[] generated = new ConfigurationParser(new ArrayList<String>()).parseConfiguration(generatorConfig).getMapperDirectory()
					.listFiles(XML_FILES);
			// listFiles returns null when the generator's mapper directory does not exist; in that
			// case no generated mapper is added.
			for (int i = 0; generated != null && i < generated.length; i++) {
				addMapper(configuration, generated[i]);
			}
		}
		SqlSessionFactory sqlSessionFactory = new SqlSessionFactoryBuilder().build(configuration);
		// The transaction manager gets the factory before business.xml is loaded, and so before
		// any request can start a transaction.
		FrameWorkTransManager.init(sqlSessionFactory);
		StaticListableBeanFactory beans = SpringProcessEngineConfiguration.getApplicationContext();
		beans.addBean("sqlSessionFactory0", sqlSessionFactory);
		beans.addBean("generatorDao", new GeneratorDao());
		// The engine is built from frame.bpm.url and wrapped in the factory that is registered as
		// processManagerFactory.
		beans.addBean("processManagerFactory",
				new ProcessManagerFactory(new SpringProcessEngineConfiguration(props.getProperty("frame.bpm.url")).buildProcessEngine()));
		try (InputStream business = loader.getResourceAsStream("business.xml")) {
			ServiceDispatcher.load(business);
		}
	}

	/** 把一个 MyBatis 映射文件加入配置 */
	public static void addMapper(Configuration configuration, File mapper) throws Exception {
		try (InputStream in = mapper.toURI().toURL().openStream()) {
			// Passing configuration.getSqlFragments() lets all mapper files share one fragment
			// map. The absolute path is the resource name, so two files with the same name in
			// different folders do not collide.
			new XMLMapperBuilder(in, configuration, mapper.getAbsolutePath(), configuration.getSqlFragments()).parse();
		}
	}

	private static void handle(HttpExchange exchange) {
		// Try-with-resources closes the exchange on every path, including when writing the
		// response fails.
		try (HttpExchange ex = exchange) {
			int status = 200;
			String body;
			// Any method other than POST gets 405 without reading the body.
			if (!"POST".equals(ex.getRequestMethod())) {
				status = 405;
				body = "{\"errorCode\":\"-1\",\"errorMsg\":\"只支持 POST\"}";
			} else {
				try {
					GenericRequest request = GSON.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), GenericRequest.class);
					// An empty body makes Gson return null, which becomes an empty GenericRequest;
					// doService then reports the missing business code as an error.
					body = GSON.toJson(ServiceDispatcher.doService(request == null ? new GenericRequest() : request));
				} catch (JsonParseException e) {
					status = 400;
					body = "{\"errorCode\":\"-1\",\"errorMsg\":\"请求不是 GenericRequest 的 JSON\"}";
				} catch (RuntimeException e) {
					LogUtil.error("服务执行失败", e);
					status = 500;
					body = "{\"errorCode\":\"-1\",\"errorMsg\":\"服务执行失败\"}";
				}
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			// The headers have to be sent, with the exact byte length, before the response body
			// can be written.
			ex.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		} catch (Exception e) {
			LogUtil.error("HTTP 请求处理失败", e);
		}
	}
}
