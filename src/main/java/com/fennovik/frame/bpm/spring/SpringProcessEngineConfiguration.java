package com.fennovik.frame.bpm.spring;

import org.springframework.beans.factory.support.StaticListableBeanFactory;

/**
 * 程序的 bean 注册表：启动时注册 sqlSessionFactory0、generatorDao、processManagerFactory，按名称查找
 */
public class SpringProcessEngineConfiguration {

	private static final StaticListableBeanFactory APPLICATION_CONTEXT = new StaticListableBeanFactory();

	public static StaticListableBeanFactory getApplicationContext() {
		return APPLICATION_CONTEXT;
	}
}
