/*
 * Configures a standalone Activiti engine on an H2 database at the given URL, and keeps one static
 * bean registry for the whole program. The constructor only sets engine options. Beans are
 * registered in APPLICATION_CONTEXT and looked up there by name, for example through
 * GeneratorDao.getBean.
 */
package com.fennovik.frame.bpm.spring;

import org.activiti.engine.impl.cfg.StandaloneProcessEngineConfiguration;
import org.springframework.beans.factory.support.StaticListableBeanFactory;

/**
 * 工作流引擎配置（Activiti，自己的 H2 数据库、完整历史），及程序的 bean 注册表：
 * 启动时注册 sqlSessionFactory0、generatorDao、processManagerFactory，按名称查找
 */
public class SpringProcessEngineConfiguration extends StandaloneProcessEngineConfiguration {

	/**
	 * Static, so every configuration instance and every caller read and fill the same registry.
	 */
	private static final StaticListableBeanFactory APPLICATION_CONTEXT = new StaticListableBeanFactory();

	public SpringProcessEngineConfiguration(String jdbcUrl) {
		setJdbcUrl(jdbcUrl);
		setJdbcDriver("org.h2.Driver");
		setJdbcUsername("sa");
		setJdbcPassword("");
		// Schema update true lets the engine create or update its own tables on start. Full
		// history keeps all history data, and the job executor stays off.
		setDatabaseSchemaUpdate(DB_SCHEMA_UPDATE_TRUE);
		setHistory("full");
		setCreateDiagramOnDeploy(false);
		setJobExecutorActivate(false);
	}

	public static StaticListableBeanFactory getApplicationContext() {
		return APPLICATION_CONTEXT;
	}
}
