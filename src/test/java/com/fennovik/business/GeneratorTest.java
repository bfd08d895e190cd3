/*
 * Exercises the table-model service tableModelGenerate against column models kept in KGE_TAB_COLS.
 * The col and model helpers build column maps and insert them one by one through
 * KGE_TAB_COLSInsert, so each test first writes a model and then asks the service to copy, check,
 * create, compare or only regenerate. Results are checked through database queries, the files
 * written under target/generator, and the generated Insert, Update, Delete and Query business
 * codes. GenUtil.ValidateColumn and Context.getcreatedSql are also called directly, to check
 * validation messages and the DDL text.
 */
package com.fennovik.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennovik.frame.FrameTestSupport;
import com.fennovik.frame.generator.config.Context;
import com.fennovik.frame.generator.internal.util.GenUtil;
import com.fennovik.frame.service.model.GenericServiceResult;

import java.io.File;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * 对象模型：复制表结构、检查主键、建表生成、已存在表的比较与仅重新生成
 */
public class GeneratorTest extends FrameTestSupport {

	/** 对象模型字段：名称、类型、长度、可空（1/2）、主键（1/2）、默认值 */
	private static Map<String, Object> col(String name, int type, String length, String isnull, String ispk, String colDefault) {
		// dataType stays an int here; model turns it into a string before inserting, while maps
		// handed straight to GenUtil or Context keep the int.
		return params("colName", name, "dataType", type, "dataLength", length, "isnull", isnull, "ispk", ispk, "colDefault", colDefault);
	}

	private static void model(String table, Map<String, Object>... columns) {
		int order = 0;
		for (Map<String, Object> column : columns) {
			// Arguments are evaluated left to right, so colId reads order before ++order raises
			// it: the first column gets colId TABLE_0 and orderNo 1, the second TABLE_1 and
			// orderNo 2.
			column.putAll(params("colId", table + "_" + order, "tabName", table, "colCname", column.get("colName"), "orderNo", ++order));
			column.put("dataType", String.valueOf(column.get("dataType")));
			column.put("businessCode", "KGE_TAB_COLSInsert");
			// Each insert runs as user "1" and must return "0", so a rejected column fails the
			// test at that column.
			assertEquals("0", callAs("1", column).getErrorCode());
		}
	}

	@Test
	public void copyConfCopiesExistingTableIntoModel() throws Exception {
		// The table covers each copy case: a primary key, a default with NOT NULL, a NUMBER with
		// scale, and INTEGER and DATE columns with no length.
		execute("CREATE TABLE GEN_COPY (ID VARCHAR2(20) PRIMARY KEY, NAME VARCHAR2(50) DEFAULT 'abc' NOT NULL, AMT NUMBER(10,2), QTY INTEGER, BORN DATE)");
		assertEquals("0", call("tableModelGenerate", "tabName", "GEN_COPY", "copyConf", "true").getErrorCode());
		List<Map> cols = data(call("KGE_TAB_COLSQuery", "tabName", "GEN_COPY"));
		// Types codes are stored as strings (12 VARCHAR, 3 DECIMAL, 4 INTEGER, 91 DATE). isnull is
		// 2 for NOT NULL and key columns, and ispk is 1 only for ID. Precision and scale stay as
		// "10,2", and INTEGER and DATE get no length.
		assertEquals("[{colName=ID, dataType=12, dataLength=20, isnull=2, ispk=1, colDefault=null}, "
				+ "{colName=NAME, dataType=12, dataLength=50, isnull=2, ispk=2, colDefault=abc}, "
				+ "{colName=AMT, dataType=3, dataLength=10,2, isnull=1, ispk=2, colDefault=null}, "
				+ "{colName=QTY, dataType=4, dataLength=null, isnull=1, ispk=2, colDefault=null}, "
				+ "{colName=BORN, dataType=91, dataLength=null, isnull=1, ispk=2, colDefault=null}]",
				query("SELECT COL_NAME AS \"colName\", DATA_TYPE AS \"dataType\", DATA_LENGTH AS \"dataLength\", ISNULL AS \"isnull\", ISPK AS \"ispk\", "
						+ "COL_DEFAULT AS \"colDefault\" FROM KGE_TAB_COLS WHERE TAB_NAME = 'GEN_COPY' ORDER BY ORDER_NO").toString());
		assertEquals(5, cols.size());
		// Without copyConf, a table that already exists is reported as "exist" and is not created
		// again.
		GenericServiceResult exist = call("tableModelGenerate", "tabName", "GEN_COPY");
		assertEquals("exist", data(exist).get(0).get("genMesg"));
		assertEquals("【GEN_COPY】已经存在!", exist.getBusinessResults().get(0).getPrompt());
		// With copyConf, a table that is absent from the database fails with an error message.
		assertEquals("数据库不存在表【GEN_NONE 】,无法进行同步！", call("tableModelGenerate", "tabName", "GEN_NONE", "copyConf", "true").getErrorMsg());
	}

	@Test
	public void checkPkTellsWhetherModelHasPrimaryKey() {
		model("GEN_PK", col("ID", Types.VARCHAR, "10", "2", "1", null));
		model("GEN_NOPK", col("ID", Types.VARCHAR, "10", "2", "2", null));
		// checkPk returns an empty list when a key column is marked, and one row with genMesg
		// "nonpk" when none is.
		assertEquals("[]", data(call("tableModelGenerate", "tabName", "GEN_PK", "checkPk", "checkPk")).toString());
		assertEquals("nonpk", data(call("tableModelGenerate", "tabName", "GEN_NOPK", "checkPk", "checkPk")).get(0).get("genMesg"));
	}

	@Test
	public void newTableIsCreatedAndItsStatementsAnswerAtOnce() throws Exception {
		// The KGE_TABS row, linked by the tabId passed below, lets the test read the status that
		// generation sets.
		execute("INSERT INTO KGE_TABS (TAB_ID, TAB_NAME) VALUES ('gen-new', 'GEN_NEW')");
		// Three length forms are covered: a plain length, "12,2" for precision and scale, and
		// empty for DECIMAL and CLOB.
		model("GEN_NEW", col("ID", Types.VARCHAR, "20", "2", "1", null), col("TITLE", Types.VARCHAR, "100", "1", "2", "无"),
				col("PRICE", Types.DECIMAL, "12,2", "1", "2", null), col("QTY", Types.DECIMAL, "", "1", "2", null), col("NOTE", Types.CLOB, "", "1", "2", null));
		assertEquals("0", call("tableModelGenerate", "tabName", "GEN_NEW", "tabId", "gen-new").getErrorCode());
		// After creation, the KGE_TABS row has STATUS 2.
		assertEquals(2, ((Number) value("SELECT STATUS FROM KGE_TABS WHERE TAB_ID = 'gen-new'")).intValue());
		assertEquals("ID", value("SELECT COLUMN_NAME FROM USER_CONS_COLUMNS a JOIN USER_CONSTRAINTS b ON a.CONSTRAINT_NAME = b.CONSTRAINT_NAME "
				+ "WHERE b.CONSTRAINT_TYPE = 'P' AND a.TABLE_NAME = 'GEN_NEW'"));
		// Generation writes a mapper XML named after the table and a model class named in camel
		// case, so GEN_NEW becomes GenNew.
		assertTrue(new File("target/generator/mapper/GEN_NEWMapper.xml").isFile());
		assertTrue(new File("target/generator/com/fennovik/business/model/GenNew.java").isFile());
		// The business codes named after the table answer at once: two inserts, an update that
		// fills the CLOB, a delete, then queries.
		assertEquals("0", call("GEN_NEWInsert", "ID", "g1", "TITLE", "第一", "PRICE", "9.5").getErrorCode());
		assertEquals("0", call("GEN_NEWInsert", "ID", "g2", "TITLE", "第二", "PRICE", "1").getErrorCode());
		assertEquals("0", call("GEN_NEWUpdate", "ID", "g2", "TITLE", "第二改", "PRICE", "2", "NOTE", "长文本").getErrorCode());
		assertEquals("0", call("GEN_NEWDelete", "ID", "g1").getErrorCode());
		List<Map> rows = data(call("GEN_NEWQuery", "ID", "g2"));
		assertEquals(1, rows.size());
		assertEquals("第二改", rows.get(0).get("TITLE"));
		assertEquals("长文本", rows.get(0).get("NOTE"));
		// compareTo ignores scale, so a stored 2.00 still equals 2.
		assertEquals(0, new java.math.BigDecimal("2").compareTo((java.math.BigDecimal) rows.get(0).get("PRICE")));
		assertEquals(0, data(call("GEN_NEWQuery", "ID", "g1")).size());
		// Model and table match right after creation, so a second call only reports "exist".
		GenericServiceResult differs = call("tableModelGenerate", "tabName", "GEN_NEW");
		assertEquals("exist", data(differs).get(0).get("genMesg"));
		// GEN_NEW_1 is TITLE, the second column. Raising its model length to 200 against the
		// table's 100 makes the comparison name TITLE and the length field.
		execute("UPDATE KGE_TAB_COLS SET DATA_LENGTH = '200' WHERE COL_ID = 'GEN_NEW_1'");
		assertEquals("表【GEN_NEW】已存在，但与对象模型【GEN_NEW表】TITLE【字段长度】不一致!",
				data(call("tableModelGenerate", "tabName", "GEN_NEW")).get(0).get("genMesg"));
	}

	@Test
	public void createdConfOnlyRegeneratesStatementsWithoutCreating() throws Exception {
		// The table already has NAME, but the first model lists only ID.
		execute("CREATE TABLE GEN_CONF (ID VARCHAR2(20) PRIMARY KEY, NAME VARCHAR2(20))");
		model("GEN_CONF", col("ID", Types.VARCHAR, "20", "2", "1", null));
		assertEquals("0", call("tableModelGenerate", "tabName", "GEN_CONF", "createdConfOnly", "true").getErrorCode());
		// Row c1 keeps NAME null because the statements were generated from the ID-only model.
		assertEquals("0", call("GEN_CONFInsert", "ID", "c1", "NAME", "不写入").getErrorCode());
		// model numbers colId from zero on each call, so adding NAME under GEN_CONF would reuse
		// GEN_CONF_0. Writing it as GEN_CONF_2_0 and then renaming the table avoids that.
		model("GEN_CONF_2", col("NAME", Types.VARCHAR, "20", "1", "2", null));
		execute("UPDATE KGE_TAB_COLS SET TAB_NAME = 'GEN_CONF' WHERE TAB_NAME = 'GEN_CONF_2'");
		assertEquals("0", call("tableModelGenerate", "tabName", "GEN_CONF", "createdConfOnly", "true").getErrorCode());
		// Regenerating picks up NAME, so c2 stores it.
		assertEquals("0", call("GEN_CONFInsert", "ID", "c2", "NAME", "写入").getErrorCode());
		assertEquals("[{ID=c1, NAME=null}, {ID=c2, NAME=写入}]", query("SELECT ID, NAME FROM GEN_CONF ORDER BY ID").toString());
		assertEquals("写入", data(call("GEN_CONFQuery", "NAME", "写入")).get(0).get("NAME"));
	}

	@Test
	public void invalidModelsAreRefused() {
		model("GEN_TWOPK", col("A", Types.VARCHAR, "10", "2", "1", null), col("B", Types.VARCHAR, "10", "2", "1", null));
		// More than one column marked as key is refused before anything is created.
		assertEquals("表存在多个主键！(不支持多主键)", call("tableModelGenerate", "tabName", "GEN_TWOPK").getErrorMsg());
		model("GEN_BAD", col("1BAD", Types.VARCHAR, "10", "1", "2", null));
		// A column name that starts with a digit is refused with the naming rule.
		assertEquals("字段名【1BAD】不合法（字母开头，只含字母、数字、下划线，最长30位）！", call("tableModelGenerate", "tabName", "GEN_BAD").getErrorMsg());
		// ValidateColumn returns the message text itself. Each call breaks one rule: empty name,
		// Types.OTHER (1111), VARCHAR length 0, DECIMAL scale 6 above precision 4, a non-numeric
		// INTEGER default, a DATE default other than SYSDATE or SYSTIMESTAMP, and a nullable key.
		assertEquals("字段名不能为空！", GenUtil.ValidateColumn(col("", Types.VARCHAR, "1", "1", "2", null)));
		assertEquals("字段【X】的类型【1111】不支持！", GenUtil.ValidateColumn(col("X", Types.OTHER, "", "1", "2", null)));
		assertEquals("字段【X】的长度必须是1到4000的整数！", GenUtil.ValidateColumn(col("X", Types.VARCHAR, "0", "1", "2", null)));
		assertEquals("字段【X】的长度必须为空、精度或“精度,小数位”（精度1到38，小数位不大于精度）！",
				GenUtil.ValidateColumn(col("X", Types.DECIMAL, "4,6", "1", "2", null)));
		assertEquals("字段【X】的默认值必须是数字！", GenUtil.ValidateColumn(col("X", Types.INTEGER, "", "1", "2", "abc")));
		assertEquals("字段【X】的默认值只能是SYSDATE或SYSTIMESTAMP！", GenUtil.ValidateColumn(col("X", Types.DATE, "", "1", "2", "now")));
		assertEquals("主键字段【X】不能允许空值！", GenUtil.ValidateColumn(col("X", Types.CHAR, "2", "1", "1", null)));
	}

	@Test
	public void createdSqlCoversEachColumnType() {
		Map sql = Context.getcreatedSql(Arrays.asList(col("id", Types.VARCHAR, "20", "2", "1", null), col("code", Types.CHAR, "2", "1", "2", "o'k"),
				col("amt", Types.DECIMAL, "10,2", "1", "2", "0.5"), col("num", Types.NUMERIC, "", "1", "2", null),
				col("qty", Types.INTEGER, "", "2", "2", "0"), col("born", Types.DATE, "", "1", "2", "sysdate"),
				col("at", Types.TIMESTAMP, "", "1", "2", null), col("note", Types.CLOB, "", "1", "2", null), col("pic", Types.BLOB, "", "1", "2", null)));
		// Names are upper-cased and VARCHAR becomes VARCHAR2. The quote in o'k is doubled, "10,2"
		// becomes NUMBER(10,2) and an empty NUMERIC length gives plain NUMBER. sysdate becomes
		// SYSDATE, and NOT NULL for isnull 2 follows any DEFAULT.
		assertEquals("ID VARCHAR2(20) NOT NULL, CODE CHAR(2) DEFAULT 'o''k', AMT NUMBER(10,2) DEFAULT 0.5, NUM NUMBER, QTY INTEGER DEFAULT 0 NOT NULL, "
				+ "BORN DATE DEFAULT SYSDATE, AT TIMESTAMP, NOTE CLOB, PIC BLOB", sql.get("createdSql"));
		// createdPk holds the upper-cased name of the key column.
		assertEquals("ID", sql.get("createdPk"));
		// An invalid column yields flag "9999" and the ValidateColumn message in prompt, with the
		// name in its original case.
		Map bad = Context.getcreatedSql(Arrays.asList(col("x", Types.VARCHAR, "", "1", "2", null)));
		assertEquals("9999", bad.get("flag"));
		assertEquals("字段【x】的长度必须是1到4000的整数！", bad.get("prompt"));
	}
}
