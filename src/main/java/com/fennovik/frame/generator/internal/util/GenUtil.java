/*
 * Helpers for object model columns, whose type is a java.sql.Types code. They map database type
 * names to codes and codes to column types, clean default values read back from the database, and
 * validate a column's fields before a table is built. ValidateColumn calls sqlType with an empty
 * length only to learn whether a type is supported, null meaning it is not.
 */
package com.fennovik.frame.generator.internal.util;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对象模型字段的类型、默认值与校验（对象模型类型为 java.sql.Types 值）
 */
public class GenUtil {

	/** 数据库类型名转为 java.sql.Types，不支持的为 Types.OTHER */
	public static int getColumnDataType(String dbType) {
		// Null becomes empty and so maps to OTHER. Any name starting with TIMESTAMP, such as
		// TIMESTAMP(6), maps to TIMESTAMP before the exact matches.
		String type = dbType == null ? "" : dbType.toUpperCase();
		if (type.startsWith("TIMESTAMP")) {
			return Types.TIMESTAMP;
		}
		switch (type) {
		case "VARCHAR2":
			return Types.VARCHAR;
		case "CHAR":
			return Types.CHAR;
		case "NUMBER":
			return Types.DECIMAL;
		case "DATE":
			return Types.DATE;
		case "CLOB":
			return Types.CLOB;
		case "BLOB":
			return Types.BLOB;
		default:
			return Types.OTHER;
		}
	}

	/** 去掉默认值两边的空白与单引号 */
	public static String defaultStringFilter(String value) {
		// For example, " 'abc' " becomes abc and 'it''s' becomes it's.
		String filtered = value.trim();
		boolean unicode = filtered.startsWith("U&'");
		if (unicode) {
			// Drops U& so the quote handling below applies to the quoted text that remains.
			filtered = filtered.substring(2);
		}
		// A lone quote is left as is, because the length must exceed 1.
		if (filtered.length() > 1 && filtered.startsWith("'") && filtered.endsWith("'")) {
			filtered = filtered.substring(1, filtered.length() - 1).replace("''", "'");
		}
		if (unicode) {
			// Unicode 字符串字面量：\XXXX 为一个字符，\\ 为反斜杠
			Matcher escape = Pattern.compile("\\\\(\\\\|[0-9A-Fa-f]{4})").matcher(filtered);
			StringBuffer decoded = new StringBuffer();
			while (escape.find()) {
				String code = escape.group(1);
				// Text between escapes is copied unchanged; quoteReplacement keeps a produced
				// backslash or $ literal.
				escape.appendReplacement(decoded, Matcher.quoteReplacement("\\".equals(code) ? "\\" : String.valueOf((char) Integer.parseInt(code, 16))));
			}
			filtered = escape.appendTail(decoded).toString();
		}
		return filtered;
	}

	/** 对象模型字段的建表类型，如 VARCHAR2(20)、NUMBER(10,2) */
	public static String sqlType(int type, String length) {
		switch (type) {
		case Types.VARCHAR:
			return "VARCHAR2(" + length + ")";
		case Types.CHAR:
			return "CHAR(" + length + ")";
		case Types.DECIMAL:
		case Types.NUMERIC:
			// With no length the result is bare NUMBER; otherwise the text goes in as written, so
			// 10,2 gives NUMBER(10,2).
			return length.isEmpty() ? "NUMBER" : "NUMBER(" + length + ")";
		case Types.INTEGER:
			return "INTEGER";
		case Types.DATE:
			return "DATE";
		case Types.TIMESTAMP:
			return "TIMESTAMP";
		case Types.CLOB:
			return "CLOB";
		case Types.BLOB:
			return "BLOB";
		default:
			// Null marks an unsupported type, which ValidateColumn relies on.
			return null;
		}
	}

	private static String text(Map column, String key) {
		// A missing key gives an empty string; otherwise the value's text is trimmed.
		return column.get(key) == null ? "" : String.valueOf(column.get(key)).trim();
	}

	/**
	 * 校验对象模型的一个字段（colName、dataType、dataLength、colDefault、ispk、isnull），通过时返回空串
	 */
	public static String ValidateColumn(Map column) {
		String name = text(column, "colName");
		if (name.isEmpty()) {
			return "字段名不能为空！";
		}
		// A letter, then at most 29 letters, digits or underscores, for 30 characters in all; 1A
		// and A-B fail.
		if (!name.matches("[A-Za-z][A-Za-z0-9_]{0,29}")) {
			return "字段名【" + name + "】不合法（字母开头，只含字母、数字、下划线，最长30位）！";
		}
		// Text that is not an integer becomes OTHER, which sqlType then rejects.
		int type = text(column, "dataType").matches("-?\\d+") ? Integer.parseInt(text(column, "dataType")) : Types.OTHER;
		if (sqlType(type, "") == null) {
			return "字段【" + name + "】的类型【" + text(column, "dataType") + "】不支持！";
		}
		String length = text(column, "dataLength").replace(" ", "");
		// Character length needs one to four digits and a value from 1 to 4000; 20 passes, while 0
		// and 4001 fail.
		if ((type == Types.VARCHAR || type == Types.CHAR) && !(length.matches("\\d{1,4}") && Integer.parseInt(length) > 0 && Integer.parseInt(length) <= 4000)) {
			return "字段【" + name + "】的长度必须是1到4000的整数！";
		}
		// Numeric length may be empty; otherwise it is a precision from 1 to 38 with an optional
		// scale not above it. 10,2 passes, while 5,6 and 39 fail.
		if ((type == Types.DECIMAL || type == Types.NUMERIC) && !length.isEmpty()) {
			String[] ps = length.split(",");
			// The pattern is tested first, so the parseInt calls after it in the same condition
			// only ever see digits.
			if (!length.matches("\\d{1,2}(,\\d{1,2})?") || Integer.parseInt(ps[0]) < 1 || Integer.parseInt(ps[0]) > 38
					|| ps.length > 1 && Integer.parseInt(ps[1]) > Integer.parseInt(ps[0])) {
				return "字段【" + name + "】的长度必须为空、精度或“精度,小数位”（精度1到38，小数位不大于精度）！";
			}
		}
		String colDefault = text(column, "colDefault");
		if (!colDefault.isEmpty()) {
			// Numeric types need a default BigDecimal can parse, such as -1.5 or 1E3.
			if ((type == Types.DECIMAL || type == Types.NUMERIC || type == Types.INTEGER) && !isNumber(colDefault)) {
				return "字段【" + name + "】的默认值必须是数字！";
			}
			// Case is ignored, so sysdate is accepted.
			if ((type == Types.DATE || type == Types.TIMESTAMP) && !colDefault.toUpperCase().matches("SYSDATE|SYSTIMESTAMP")) {
				return "字段【" + name + "】的默认值只能是SYSDATE或SYSTIMESTAMP！";
			}
			if (type == Types.BLOB) {
				return "字段【" + name + "】不能有默认值！";
			}
		}
		// A key that also allows null is rejected; any other isnull value passes for a key.
		if ("1".equals(text(column, "ispk")) && "1".equals(text(column, "isnull"))) {
			return "主键字段【" + name + "】不能允许空值！";
		}
		return "";
	}

	/**
	 * Text that BigDecimal rejects with NumberFormatException counts as not a number.
	 */
	private static boolean isNumber(String value) {
		try {
			new BigDecimal(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
