/*
 * Describes one existing column as read from the database's column catalog and compares it with a
 * column of the object model, whose type is a java.sql.Types number held as text. Each IsEqual
 * method normalizes one side or both (number types, length notation, flags, default text), so
 * equivalent descriptions compare equal.
 */
package com.fennovik.frame.generator;

import com.fennovik.frame.generator.internal.util.GenUtil;

import java.nio.charset.StandardCharsets;
import java.sql.Types;

/**
 * 数据库中已存在的表的一个字段（取自 USER_TAB_COLUMNS），可与对象模型的字段比较
 */
public class GenColumns {

	private String columnName;

	private String dataType;

	private int dataLength;

	private int dataPrecision;

	private int dataScale;

	private String nullAble;

	/**
	 * Raw bytes of the column's default expression; IsEqualDataDefault reads them as UTF-8.
	 */
	private byte[] dataDefault;

	private int columnId;

	/**
	 * Set by the caller with no getter; only IsEqualPk reads it.
	 */
	private boolean pk;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getDataLength() {
		return dataLength;
	}

	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public int getDataPrecision() {
		return dataPrecision;
	}

	public void setDataPrecision(int dataPrecision) {
		this.dataPrecision = dataPrecision;
	}

	public int getDataScale() {
		return dataScale;
	}

	public void setDataScale(int dataScale) {
		this.dataScale = dataScale;
	}

	public String getNullAble() {
		return nullAble;
	}

	public void setNullAble(String nullAble) {
		this.nullAble = nullAble;
	}

	public byte[] getDataDefault() {
		return dataDefault;
	}

	public void setDataDefault(byte[] dataDefault) {
		this.dataDefault = dataDefault;
	}

	public int getColumnId() {
		return columnId;
	}

	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}

	public void setPk(boolean pk) {
		this.pk = pk;
	}

	/** 对象模型中的类型（java.sql.Types）：无精度无小数位的 NUMBER 为 INTEGER */
	private int modelType() {
		// NUMBER with precision 0 and scale 0 gives INTEGER, NUMBER(10,2) gives DECIMAL, and
		// VARCHAR2 stays VARCHAR.
		int type = GenUtil.getColumnDataType(dataType);
		boolean number = type == Types.DECIMAL || type == Types.NUMERIC;
		return number && dataPrecision == 0 && dataScale == 0 ? Types.INTEGER : number ? Types.DECIMAL : type;
	}

	/** 无精度的 NUMBER 读作 INTEGER，也与对象模型的 NUMBER 相同 */
	public boolean IsEqualDataType(String modelDataType) {
		int model = Integer.parseInt(modelDataType);
		// NUMERIC in the model is folded into DECIMAL, so both codes can match a NUMBER column.
		model = model == Types.NUMERIC ? Types.DECIMAL : model;
		// A NUMBER column without precision reads as INTEGER yet also matches a model DECIMAL.
		// GenUtil.sqlType turns such a DECIMAL with empty length into plain NUMBER.
		return modelType() == model || modelType() == Types.INTEGER && model == Types.DECIMAL;
	}

	/** 对象模型中的长度：字符为长度，数字为 精度[,小数位]，其它为空 */
	public boolean IsEqualDataLength(String modelDataLength) {
		int type = modelType();
		// Precision 10 and scale 2 give "10,2", scale 0 gives "10", and VARCHAR2(20) gives "20".
		// For INTEGER, dates and LOBs the text is empty, so the model value must be empty too.
		String length = type == Types.DECIMAL ? (dataScale == 0 ? String.valueOf(dataPrecision) : dataPrecision + "," + dataScale)
				: type == Types.VARCHAR || type == Types.CHAR ? String.valueOf(dataLength) : "";
		// Spaces in the model value are dropped, so "10, 2" matches "10,2".
		return length.equals(modelDataLength.replace(" ", ""));
	}

	/** 对象模型中 1 为主键 */
	public boolean IsEqualPk(String ispk) {
		// True when flag and model agree: a key column with "1", or a non-key column with any
		// other value.
		return pk == "1".equals(ispk);
	}

	/** 对象模型中 1 为可空 */
	public boolean IsEqualNullAble(String isnull) {
		// "Y" in the catalog means nullable and must line up with "1" in the model; any other
		// model value means not nullable.
		return "Y".equals(nullAble) == "1".equals(isnull);
	}

	public boolean IsEqualDataDefault(String colDefault) {
		// Quotes are stripped from the stored default. The text null, no stored default and a null
		// model default all count as empty.
		String existing = dataDefault == null ? "" : GenUtil.defaultStringFilter(new String(dataDefault, StandardCharsets.UTF_8));
		return ("null".equals(existing) ? "" : existing).equals(colDefault == null ? "" : colDefault);
	}
}
