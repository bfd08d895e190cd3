/*
 * Common atoms that write their single result into out[0] and return 0, or a negative code on
 * failure. KUI_SEQNEXTVAL draws the next value of a sequence. KUI_CREATELVL builds a hierarchical
 * level code by querying the JDBC connection of the current transaction's session, so its queries
 * see rows written earlier in the same transaction. Only the statements and result sets opened
 * here are closed.
 */
package com.fennovik.frame.business.atom.bizcomm;

import com.fennovik.frame.service.trans.FrameWorkTransManager;
import com.fennovik.frame.util.LogUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 公共原子：序列取值与级别编码
 */
public class BizCommAtom {

	/**
	 * 取序列 seqName 的下一个值放入 out[0]
	 *
	 * @return 0 成功，负数失败
	 */
	public static int KUI_SEQNEXTVAL(Map params, String seqName, String[] out) {
		try {
			out[0] = FrameWorkTransManager.getSeqId(seqName, "");
			return 0;
		} catch (RuntimeException e) {
			LogUtil.error(e.getMessage());
			return -100011;
		}
	}

	/**
	 * 生成 PID 的新子节点级别放入 out[0]：父级别（PID 为 0 时为空）后接 LVL_LEN 位的段，
	 * 段值为父节点下已有子节点最大段值加 1，左补 0。表名、字段名取自 TB_NAME、LVL_FLD、PID_FLD、ID_FLD。
	 *
	 * @return 0 成功，负数失败
	 */
	public static int KUI_CREATELVL(Map lvlParam, String[] out) {
		String table = (String) lvlParam.get("TB_NAME");
		String lvlField = (String) lvlParam.get("LVL_FLD");
		String pid = (String) lvlParam.get("PID");
		// LVL_LEN must be numeric text. It is parsed before the try, so a bad value throws out of
		// the method instead of returning -100012.
		int lvlLen = Integer.parseInt((String) lvlParam.get("LVL_LEN"));
		Connection connection = FrameWorkTransManager.getSession().getConnection();
		try {
			String parentLvl = "";
			// PID "0" marks a root node, whose parent level stays an empty string.
			if (!"0".equals(pid)) {
				parentLvl = queryString(connection, "SELECT " + lvlField + " FROM " + table + " WHERE " + lvlParam.get("ID_FLD") + " = ?", pid);
				if (parentLvl == null) {
					LogUtil.error("KUI_CREATELVL：" + table + " 中不存在节点【" + pid + "】");
					return -100012;
				}
			}
			// Takes the segment that follows the parent level in each existing child and keeps the
			// largest; SUBSTR counts from 1, hence the +1. Example: parent level 0102, LVL_LEN 2,
			// children 010201 and 010203. SUBSTR(lvl, 5, 2) gives 01 and 03, so the max is 03.
			String maxSegment = queryString(connection, "SELECT MAX(SUBSTR(" + lvlField + ", " + (parentLvl.length() + 1) + ", " + lvlLen
					+ ")) FROM " + table + " WHERE " + lvlParam.get("PID_FLD") + " = ?", pid);
			// A parent with no children yields null, so next is 1. In the example, 03 gives next
			// 4.
			long next = (maxSegment == null ? 0 : Long.parseLong(maxSegment)) + 1;
			// Continuing the example, out[0] is 0102 + 04 = 010204. leftPad never truncates, so a
			// value wider than lvlLen makes a longer segment.
			out[0] = parentLvl + StringUtils.leftPad(String.valueOf(next), lvlLen, '0');
			return 0;
		} catch (SQLException e) {
			LogUtil.error("KUI_CREATELVL 失败：" + e.getMessage());
			return -100012;
		} catch (NumberFormatException e) {
			LogUtil.error("KUI_CREATELVL 失败：" + e.getMessage());
			return -100012;
		}
	}

	/**
	 * Binds value to the single placeholder and returns the first column of the first row, or null
	 * when there is no row. MAX over no rows gives one row with a null column, which also yields
	 * null.
	 */
	private static String queryString(Connection connection, String sql, String value) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setString(1, value);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
