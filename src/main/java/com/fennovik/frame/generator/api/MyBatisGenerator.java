/*
 * For each table name added, writes a MyBatis mapper XML and a Java model class built from that
 * table's object model in the current thread's Context, then swaps the table's statements in the
 * running SqlSessionFactory. The order of use: construct with a complete Configuration, call
 * addTable2Configuration per table, store each table's info and the SqlSessionFactory in Context
 * on the same thread, then call generate. Files go to directories from DefaultShellCallback and
 * replace earlier ones. Statement ids sit in namespace gen.<TABLE>, for example
 * gen.KGE_DEMO.KGE_DEMOInsert.
 */
package com.fennovik.frame.generator.api;

import com.fennovik.frame.generator.config.Configuration;
import com.fennovik.frame.generator.config.Context;
import com.fennovik.frame.generator.exception.InvalidConfigurationException;
import com.fennovik.frame.generator.internal.DefaultShellCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.mapping.MappedStatement;

/**
 * 按对象模型为表生成映射文件（语句 表Insert、表Update、表Delete、表Query，参数与结果为大写字段名）
 * 与对象模型类，并把映射加入运行中的 SqlSessionFactory
 */
public class MyBatisGenerator {

	private final Configuration configuration;

	private final DefaultShellCallback callback;

	public MyBatisGenerator(Configuration configuration, DefaultShellCallback callback, List<String> warnings)
			throws InvalidConfigurationException {
		// Construction fails unless all four target settings are present.
		if (configuration.getMapperProject() == null || configuration.getMapperPackage() == null
				|| configuration.getModelProject() == null || configuration.getModelPackage() == null) {
			throw new InvalidConfigurationException("生成配置缺少 sqlMapGenerator 或 javaModelGenerator 的 targetProject、targetPackage");
		}
		this.configuration = configuration;
		this.callback = callback;
	}

	/** 把表（tabName）加入要生成的表 */
	public void addTable2Configuration(Map tableParams) {
		// Names are upper-cased to match the keys Context uses. The list keeps duplicates, so a
		// table added twice is generated twice.
		configuration.getTableNames().add(String.valueOf(tableParams.get("tabName")).toUpperCase());
	}

	/**
	 * 生成已加入的表（调用者给 tableNames 为 null）；表的字段取自 Context 中的对象模型信息
	 */
	public void generate(Set<String> tableNames) throws SQLException, IOException, InterruptedException {
		for (String table : configuration.getTableNames()) {
			Map info = Context.getTableInfo(table);
			// A table with no recorded info or no columns stops the run with SQLException. Tables
			// earlier in the list stay generated.
			List<Map> columns = info == null ? null : (List<Map>) info.get("cols");
			if (columns == null || columns.isEmpty()) {
				throw new SQLException("表【" + table + "】的对象模型没有字段");
			}
			List<String> names = new ArrayList<String>();
			List<String> keys = new ArrayList<String>();
			for (Map column : columns) {
				// Column names are trimmed and upper-cased for use as SQL and parameter names;
				// ispk "1" also adds the name to the keys.
				String name = String.valueOf(column.get("colName")).trim().toUpperCase();
				names.add(name);
				if ("1".equals(String.valueOf(column.get("ispk")))) {
					keys.add(name);
				}
			}
			// KGE_DEMO yields KGE_DEMOMapper.xml in the mapper directory and KgeDemo.java in the
			// model directory.
			File mapper = write(callback.getDirectory(configuration.getMapperProject(), configuration.getMapperPackage()),
					table + "Mapper.xml", mapperXml(table, names, keys));
			write(callback.getDirectory(configuration.getModelProject(), configuration.getModelPackage()),
					className(table) + ".java", modelJava(table, columns));
			// Comes after writing, because addMapper parses the file that was just written.
			addMapper(mapper, table);
		}
	}

	/** 写入（覆盖）文件 */
	private static File write(File directory, String name, String content) throws IOException {
		File file = new File(directory, name);
		// Files.write truncates any existing file, so the earlier output is replaced.
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String mapperXml(String table, List<String> names, List<String> keys) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE mapper PUBLIC \"-//mybatis.org//DTD Mapper 3.0//EN\" \"http://mybatis.org/dtd/mybatis-3-mapper.dtd\">\n"
				+ "<!-- 表 " + table + " 的语句（系统建模生成）-->\n<mapper namespace=\"gen." + table + "\">\n");
		// Insert lists every column and binds each by name, for example INSERT INTO T (ID, NAME)
		// VALUES (#{ID}, #{NAME}).
		xml.append("  <insert id=\"").append(table).append("Insert\">\n    INSERT INTO ").append(table).append(" (")
				.append(String.join(", ", names)).append(")\n    VALUES (").append(join(names, "#{%s}", ", ")).append(")\n  </insert>\n");
		List<String> values = new ArrayList<String>(names);
		values.removeAll(keys);
		// Non-key columns form the SET list; when every column is a key, all columns are set so
		// the list is never empty. With no keys the WHERE becomes 1 = 0, so the update matches no
		// row.
		xml.append("  <update id=\"").append(table).append("Update\">\n    UPDATE ").append(table).append(" SET ")
				.append(join(values.isEmpty() ? names : values, "%s = #{%s}", ", ")).append("\n    WHERE ")
				.append(keys.isEmpty() ? "1 = 0" : join(keys, "%s = #{%s}", " AND ")).append("\n  </update>\n");
		// Delete filters on the keys, or on every column when no key is marked.
		xml.append("  <delete id=\"").append(table).append("Delete\">\n    DELETE FROM ").append(table).append(" WHERE ")
				.append(join(keys.isEmpty() ? names : keys, "%s = #{%s}", " AND ")).append("\n  </delete>\n");
		// Query selects all columns and adds an AND condition for each non-null parameter.
		// MyBatis's where element drops the leading AND and leaves out WHERE when no condition
		// applies, so with no parameters set the whole table is returned as maps.
		xml.append("  <select id=\"").append(table).append("Query\" resultType=\"map\">\n    SELECT ").append(String.join(", ", names))
				.append(" FROM ").append(table).append("\n    <where>\n").append(join(names, "      <if test=\"%s != null\">AND %s = #{%s}</if>", "\n"))
				.append("\n    </where>\n  </select>\n</mapper>\n");
		return xml.toString();
	}

	private static String join(List<String> names, String format, String separator) {
		List<String> parts = new ArrayList<String>();
		for (String name : names) {
			// Each %s becomes the same name by plain text replacement, so "%s = #{%s}" with ID
			// gives ID = #{ID}.
			parts.add(format.replace("%s", name));
		}
		return String.join(separator, parts);
	}

	/** KGE_DEMO -> KgeDemo */
	private static String className(String table) {
		StringBuilder name = new StringBuilder();
		// Empty parts from doubled or edge underscores add nothing, so A__B gives Ab.
		for (String part : table.toLowerCase().split("_")) {
			name.append(part.isEmpty() ? "" : Character.toUpperCase(part.charAt(0)) + part.substring(1));
		}
		return name.toString();
	}

	private String modelJava(String table, List<Map> columns) {
		StringBuilder java = new StringBuilder("package " + configuration.getModelPackage() + ";\n\n/**\n * 表 " + table
				+ " 的对象模型（系统建模生成）\n */\npublic class " + className(table) + " {\n");
		StringBuilder accessors = new StringBuilder();
		for (Map column : columns) {
			// USER_ID gives the field name UserId and the property userId.
			String field = className(String.valueOf(column.get("colName")).trim());
			String property = Character.toLowerCase(field.charAt(0)) + field.substring(1);
			// dataType must be numeric text; javaType maps it, and any type not listed becomes
			// String.
			String type = javaType(Integer.parseInt(String.valueOf(column.get("dataType")).trim()));
			// Fields go straight into the class body, while getters and setters are collected
			// separately and appended after all fields.
			java.append("\n\t/** ").append(column.get("colCname")).append(" */\n\tprivate ").append(type).append(' ').append(property).append(";\n");
			accessors.append("\n\tpublic ").append(type).append(" get").append(field).append("() {\n\t\treturn ").append(property)
					.append(";\n\t}\n\n\tpublic void set").append(field).append('(').append(type).append(' ').append(property)
					.append(") {\n\t\tthis.").append(property).append(" = ").append(property).append(";\n\t}\n");
		}
		return java.append(accessors).append("}\n").toString();
	}

	private static String javaType(int type) {
		// CHAR, VARCHAR and CLOB fall to the default and become String.
		switch (type) {
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "java.math.BigDecimal";
		case Types.INTEGER:
			return "Integer";
		case Types.DATE:
		case Types.TIMESTAMP:
			return "java.util.Date";
		case Types.BLOB:
			return "byte[]";
		default:
			return "String";
		}
	}

	/** 替换运行中的 SqlSessionFactory 里该表原有的语句 */
	@SuppressWarnings("rawtypes")
	private static void addMapper(File mapper, String table) throws IOException {
		// Uses the SqlSessionFactory that was stored in Context on this thread.
		org.apache.ibatis.session.Configuration running = Context.getSqlSessionFactory().getConfiguration();
		// Removal and parsing both run while holding the configuration's monitor, which serializes
		// generators working on the same configuration.
		synchronized (running) {
			// Every entry whose statement id starts with gen.TABLE. is removed through the
			// iterator, so parsing the new file does not fail on ids that already exist.
			Iterator statements = ((Collection) running.getMappedStatements()).iterator();
			while (statements.hasNext()) {
				Object statement = statements.next();
				if (statement instanceof MappedStatement && ((MappedStatement) statement).getId().startsWith("gen." + table + ".")) {
					statements.remove();
				}
			}
			try (InputStream in = Files.newInputStream(mapper.toPath())) {
				// The resource name adds System.nanoTime to the path, making it new on each run,
				// so the configuration does not skip the file as already loaded.
				new XMLMapperBuilder(in, running, mapper.getAbsolutePath() + "@" + System.nanoTime(), running.getSqlFragments()).parse();
			}
		}
	}
}
