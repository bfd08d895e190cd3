/*
 * Keeps per-thread generation state in one map: the SqlSessionFactory under "sqlSessionFactory"
 * and each table's model info under "table." plus the upper-case name. Because the map is
 * thread-local, the setters and the generator that reads them must run on the same thread.
 * removeThreadContext drops the whole map, and the next access on that thread starts with a new
 * empty one. getcreatedSql does not use this state; it turns model columns into the column list of
 * a table definition.
 */
package com.fennovik.frame.generator.config;

import com.fennovik.frame.generator.internal.util.GenUtil;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSessionFactory;

/**
 * 生成上下文（按线程）：要加入映射的 SqlSessionFactory 与各表的对象模型信息；以及由对象模型生成建表语句
 */
public class Context {

	/**
	 * initialValue gives each thread its own empty map on first access, so the map itself is never
	 * null.
	 */
	private static final ThreadLocal<Map<String, Object>> THREAD_CONTEXT = new ThreadLocal<Map<String, Object>>() {
		@Override
		protected Map<String, Object> initialValue() {
			return new HashMap<String, Object>();
		}
	};

	/**
	 * 对象模型字段转为建表的字段定义：createdSql 为字段定义，createdPk 为主键字段；
	 * 字段不合法时 flag 为 9999、prompt 为原因
	 */
	public static Map getcreatedSql(List<Map> columns) {
		Map<String, String> result = new HashMap<String, String>();
		StringBuilder sql = new StringBuilder();
		StringBuilder pk = new StringBuilder();
		for (Map column : columns) {
			String message = GenUtil.ValidateColumn(column);
			// Stops at the first invalid column. The result then holds only flag and prompt, with
			// no createdSql or createdPk.
			if (!message.isEmpty()) {
				result.put("flag", "9999");
				result.put("prompt", message);
				return result;
			}
			String name = String.valueOf(column.get("colName")).trim().toUpperCase();
			int type = Integer.parseInt(String.valueOf(column.get("dataType")).trim());
			String length = column.get("dataLength") == null ? "" : String.valueOf(column.get("dataLength")).replace(" ", "");
			String colDefault = column.get("colDefault") == null ? "" : String.valueOf(column.get("colDefault")).trim();
			// Definitions are joined with a comma and a space, for example ID NUMBER(10) NOT NULL,
			// NAME VARCHAR2(20).
			sql.append(sql.length() == 0 ? "" : ", ").append(name).append(' ').append(GenUtil.sqlType(type, length));
			if (!colDefault.isEmpty()) {
				// Character types quote the default and double any embedded quote, so O'K becomes
				// 'O''K'. Other types are written upper-cased, so sysdate becomes SYSDATE.
				boolean quoted = type == Types.VARCHAR || type == Types.CHAR || type == Types.CLOB;
				sql.append(" DEFAULT ").append(quoted ? "'" + colDefault.replace("'", "''") + "'" : colDefault.toUpperCase());
			}
			// Only isnull "2" adds NOT NULL.
			if ("2".equals(String.valueOf(column.get("isnull")))) {
				sql.append(" NOT NULL");
			}
			if ("1".equals(String.valueOf(column.get("ispk")))) {
				// Key columns are joined with commas and no spaces, for example ID,SEQ.
				pk.append(pk.length() == 0 ? "" : ",").append(name);
			}
		}
		result.put("createdSql", sql.toString());
		result.put("createdPk", pk.toString());
		// On success flag is never set, so callers find it absent.
		return result;
	}

	/** 记录一个表的对象模型信息（tabName、cols） */
	public static void setTableInfo(Map tableInfo) {
		// The upper-cased key matches getTableInfo, so lookups ignore case; storing the same table
		// again replaces the earlier info.
		THREAD_CONTEXT.get().put("table." + String.valueOf(tableInfo.get("tabName")).toUpperCase(), tableInfo);
	}

	public static Map getTableInfo(String tableName) {
		return (Map) THREAD_CONTEXT.get().get("table." + tableName.toUpperCase());
	}

	public static void setSqlSessionFactoryInfo(SqlSessionFactory sqlSessionFactory) {
		THREAD_CONTEXT.get().put("sqlSessionFactory", sqlSessionFactory);
	}

	public static SqlSessionFactory getSqlSessionFactory() {
		return (SqlSessionFactory) THREAD_CONTEXT.get().get("sqlSessionFactory");
	}

	public static void removeThreadContext() {
		THREAD_CONTEXT.remove();
	}
}
