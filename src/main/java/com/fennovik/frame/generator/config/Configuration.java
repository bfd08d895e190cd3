/*
 * Holds where generated files go, each as a project directory plus a dotted package, and the list
 * of table names to generate. MyBatisGenerator fills that list and loops over it through
 * getTableNames.
 */
package com.fennovik.frame.generator.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 生成配置：映射文件与对象模型类的目标目录（targetProject + targetPackage）及要生成的表
 */
public class Configuration {

	private String mapperProject;

	private String mapperPackage;

	private String modelProject;

	private String modelPackage;

	/**
	 * The live list handed out by getTableNames; callers add to it directly, and it keeps
	 * insertion order and duplicates.
	 */
	private final List<String> tableNames = new ArrayList<String>();

	public Configuration(String mapperProject, String mapperPackage, String modelProject, String modelPackage) {
		this.mapperProject = mapperProject;
		this.mapperPackage = mapperPackage;
		this.modelProject = modelProject;
		this.modelPackage = modelPackage;
	}

	public String getMapperProject() {
		return mapperProject;
	}

	public String getMapperPackage() {
		return mapperPackage;
	}

	public String getModelProject() {
		return modelProject;
	}

	public String getModelPackage() {
		return modelPackage;
	}

	/** 生成的映射文件所在目录 */
	public File getMapperDirectory() {
		// Dots become path separators, so project src/main/resources with package gen.mapper gives
		// src/main/resources/gen/mapper.
		return new File(mapperProject, mapperPackage.replace('.', File.separatorChar));
	}

	public List<String> getTableNames() {
		return tableNames;
	}
}
