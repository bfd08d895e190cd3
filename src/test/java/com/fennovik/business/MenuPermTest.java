/*
 * Tests the menu, permission, platform and grant business codes against UPM_MENU, UUM_PERMISSION
 * and the tables around them. A menu level is a string of four-digit segments, so a child's
 * MENU_LVL is its parent's level plus a segment such as 0001, and subtrees are selected with LIKE
 * on that prefix. A permission level prefixes the menu level with "000" plus the permission type.
 * addMenu and tree build fixtures through menuAdd, and the @After check confirms after every test
 * that levels stay unique and permissions mirror their menus. The last test calls the level atom
 * directly inside a transaction that is rolled back.
 */
package com.fennovik.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennovik.frame.FrameTestSupport;
import com.fennovik.frame.business.atom.bizcomm.BizCommAtom;
import com.fennovik.frame.service.model.GenericServiceResult;
import com.fennovik.frame.service.trans.FrameWorkTransManager;

import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * 菜单、权限、平台与授权
 */
public class MenuPermTest extends FrameTestSupport {

	/** 新增菜单（含其权限），返回菜单编号 */
	static String addMenu(String name, String parent, Object... more) {
		Map<String, Object> params = params(more);
		// The fixed keys are added after the extra pairs, so they override any pair with the same
		// name. Every menu is added with MENU_PUR 1 and MENU_STA 1.
		params.putAll(params("businessCode", "menuAdd", "MENU_NAME", name, "PAR_MENU", parent, "MENU_PUR", "1", "MENU_STA", "1"));
		GenericServiceResult result = callAs("1", params);
		// When the call fails, the service's own error text becomes the assertion message.
		assertEquals(result.getErrorMsg(), "0", result.getErrorCode());
		// The new id comes from the first row of the first business result.
		return (String) result.getBusinessResults().get(0).getDataList().get(0).get("MENU_ID");
	}

	static String lvl(String menuId) throws Exception {
		return (String) value("SELECT MENU_LVL FROM UPM_MENU WHERE MENU_ID = ?", menuId);
	}

	/** 每个菜单级别唯一，菜单权限（类型 1、2）的级别为 000+类型+菜单级别、父权限为父菜单的权限 */
	@After
	public void levelsStayConsistent() throws Exception {
		assertEquals(0, query("SELECT MENU_LVL FROM UPM_MENU GROUP BY MENU_LVL HAVING COUNT(*) > 1").size());
		// For each type 1 or 2 permission, PERM_LVL must be '000' + type + menu level, so type 1
		// on menu level 0003 gives 00010003. PAR_PERM must be the type itself for a top menu
		// (PAR_MENU '0'), and otherwise the parent menu's permission of the same type.
		assertEquals(0, query("SELECT p.PERM_ID FROM UUM_PERMISSION p JOIN UPM_MENU m ON m.MENU_ID = p.PERM_VAL WHERE p.PERM_TYPE IN ('1', '2') AND ("
				+ "p.PERM_LVL <> '000' || p.PERM_TYPE || m.MENU_LVL OR p.PAR_PERM <> DECODE(m.PAR_MENU, '0', p.PERM_TYPE, "
				+ "(SELECT pp.PERM_ID FROM UUM_PERMISSION pp WHERE pp.PERM_VAL = m.PAR_MENU AND pp.PERM_TYPE = p.PERM_TYPE)))").size());
	}

	@Test
	public void addMenuWritesMenuAndItsPermission() throws Exception {
		String top = addMenu("顶层", "0");
		String child = addMenu("子菜单", top, "MENU_BPM_FORM", "formAdd");
		// Children take consecutive segments under their parent: 0001, then 0002.
		assertEquals(lvl(top) + "0001", lvl(child));
		assertEquals(lvl(top) + "0002", lvl(addMenu("子菜单2", top)));
		// The menu's type 1 permission takes the menu's name.
		assertEquals("子菜单", value("SELECT PERM_NAME FROM UUM_PERMISSION WHERE PERM_VAL = ? AND PERM_TYPE = '1'", child));
	}

	@Test
	public void addMenuRefusesDuplicateFormAndTooDeepLevel() throws Exception {
		addMenu("表单菜单", "0", "MENU_BPM_FORM", "formDup");
		// A second menu on the same MENU_BPM_FORM is refused.
		GenericServiceResult duplicate = call("menuAdd", "MENU_NAME", "重复", "PAR_MENU", "0", "MENU_PUR", "1", "MENU_BPM_FORM", "formDup");
		assertEquals("该表单模板已经存在", duplicate.getErrorMsg());
		// The hand-inserted parent has a 64-character level, so a child level under it is refused
		// with -500011.
		execute("INSERT INTO UPM_MENU (MENU_ID, PAR_MENU, MENU_LVL) VALUES ('deep', 'none', '" + "9".repeat(64) + "')");
		GenericServiceResult tooDeep = call("menuAdd", "MENU_NAME", "过深", "PAR_MENU", "deep", "MENU_PUR", "1");
		assertEquals("-500011", tooDeep.getErrorCode());
		assertEquals("建立菜单级别过大，无法建立此菜单", tooDeep.getErrorMsg());
		String backOffice = addMenu("后台父菜单", "0");
		// The parent was added with MENU_PUR 1, and a child asking for MENU_PUR 2 under it is
		// refused with -500051.
		GenericServiceResult noParentPerm = call("menuAdd", "MENU_NAME", "前台子菜单", "PAR_MENU", backOffice, "MENU_PUR", "2");
		assertEquals("-500051", noParentPerm.getErrorCode());
		// None of the three refused menus was written.
		assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM UPM_MENU WHERE MENU_NAME IN ('重复', '过深', '前台子菜单')")).longValue());
		execute("DELETE FROM UPM_MENU WHERE MENU_ID = 'deep'");
	}

	@Test
	public void deleteMenuRemovesSubtreeAndPermissions() throws Exception {
		String top = addMenu("删除", "0");
		String child = addMenu("删除子", top);
		addMenu("删除孙", child);
		String sibling = addMenu("保留", top);
		// Levels before the delete: child top+0001, grandchild top+00010001, sibling top+0002.
		// Deleting the child removes both levels below top, leaving two menus and two type 1
		// permissions under the prefixes.
		assertEquals("0", call("menuDelete", "MENU_ID", child).getErrorCode());
		assertEquals(2L, ((Number) value("SELECT COUNT(*) FROM UPM_MENU WHERE MENU_LVL LIKE ?", lvl(top) + "%")).longValue());
		assertEquals(2L, ((Number) value("SELECT COUNT(*) FROM UUM_PERMISSION WHERE PERM_LVL LIKE ?", "0001" + lvl(top) + "%")).longValue());
		// The sibling keeps 0002, so deleting does not renumber the remaining menus.
		assertEquals(lvl(top) + "0002", lvl(sibling));
		// An unknown menu id gives -500011.
		assertEquals("-500011", call("menuDelete", "MENU_ID", "noSuchMenu").getErrorCode());
	}

	/** 根 R 下：A(A1(A1x), A2)、B(B1)、C */
	private Map<String, String> tree() throws Exception {
		// With R at level r: A r0001, A1 r00010001, A1x r000100010001, A2 r00010002, B r0002, B1
		// r00020001, C r0003.
		Map<String, String> ids = new HashMap<String, String>();
		ids.put("R", addMenu("R", "0"));
		ids.put("A", addMenu("A", ids.get("R")));
		ids.put("A1", addMenu("A1", ids.get("A")));
		ids.put("A1x", addMenu("A1x", ids.get("A1")));
		ids.put("A2", addMenu("A2", ids.get("A")));
		ids.put("B", addMenu("B", ids.get("R")));
		ids.put("B1", addMenu("B1", ids.get("B")));
		ids.put("C", addMenu("C", ids.get("R")));
		// The button's PERM_LVL is "0001" + A1's level + "0005", so each move also shows whether
		// button levels follow their menu.
		execute("INSERT INTO UPM_MENU_BUT (BUT_ID, MENU_ID, PERM_LVL) VALUES ('but" + ids.get("A1") + "', '" + ids.get("A1")
					+ "', '0001" + lvl(ids.get("A1")) + "0005')");
		return ids;
	}

	private void move(Map<String, String> ids, String menu, String target, String point) {
		// P_POINT takes "top", "bottom" or "append", as the tests below use it.
		GenericServiceResult result = call("menuMove", "P_MENU", ids.get(menu), "P_TARGET", ids.get(target), "P_POINT", point);
		assertEquals(result.getErrorMsg(), "0", result.getErrorCode());
	}

	private String button(Map<String, String> ids) throws Exception {
		return (String) value("SELECT PERM_LVL FROM UPM_MENU_BUT WHERE MENU_ID = ?", ids.get("A1"));
	}

	@Test
	public void moveToTopShiftsTargetAndLaterSiblings() throws Exception {
		Map<String, String> ids = tree();
		String r = lvl(ids.get("R"));
		// C placed at the top of A takes A's slot r0001. A and B each shift down one with their
		// subtrees, and A1's button follows to "0001"+r+"000200010005".
		move(ids, "C", "A", "top");
		assertEquals(r + "0001", lvl(ids.get("C")));
		assertEquals(r + "0002", lvl(ids.get("A")));
		assertEquals(r + "000200010001", lvl(ids.get("A1x")));
		assertEquals(r + "0003", lvl(ids.get("B")));
		assertEquals(r + "00030001", lvl(ids.get("B1")));
		assertEquals("0001" + r + "000200010005", button(ids));
	}

	@Test
	public void moveToBottomPlacesAfterTarget() throws Exception {
		Map<String, String> ids = tree();
		String r = lvl(ids.get("R"));
		// B keeps r0002, A is placed right after it at r0003 with its subtree, and C shifts to
		// r0004. A's old slot r0001 stays unused.
		move(ids, "A", "B", "bottom");
		assertEquals(r + "0002", lvl(ids.get("B")));
		assertEquals(r + "0003", lvl(ids.get("A")));
		assertEquals(r + "000300010001", lvl(ids.get("A1x")));
		assertEquals(r + "0004", lvl(ids.get("C")));
		// Moving grandchild A1 after B gives it parent R and slot r0003, pushing A to r0004. A2
		// keeps segment 0002 under A, and A1x and the button follow A1.
		move(ids, "A1", "B", "bottom");
		assertEquals(ids.get("R"), value("SELECT PAR_MENU FROM UPM_MENU WHERE MENU_ID = ?", ids.get("A1")));
		assertEquals(r + "0003", lvl(ids.get("A1")));
		assertEquals(r + "00030001", lvl(ids.get("A1x")));
		assertEquals(r + "0004", lvl(ids.get("A")));
		assertEquals(r + "00040002", lvl(ids.get("A2")));
		assertEquals("0001" + r + "00030005", button(ids));
	}

	@Test
	public void appendIntoLeafAndIntoTargetWithChildren() throws Exception {
		Map<String, String> ids = tree();
		String r = lvl(ids.get("R"));
		// Appending into leaf C makes A1 C's first child, r00030001, and its child and button
		// follow.
		move(ids, "A1", "C", "append");
		assertEquals(ids.get("C"), value("SELECT PAR_MENU FROM UPM_MENU WHERE MENU_ID = ?", ids.get("A1")));
		assertEquals(r + "00030001", lvl(ids.get("A1")));
		assertEquals(r + "000300010001", lvl(ids.get("A1x")));
		assertEquals("0001" + r + "000300010005", button(ids));
		// B already has B1 at r00020001, so the appended A2 comes after it at r00020002, and A
		// keeps r0001.
		move(ids, "A2", "B", "append");
		assertEquals(r + "00020002", lvl(ids.get("A2")));
		assertEquals(r + "0001", lvl(ids.get("A")));
	}

	@Test
	public void platformGetsMenusAndPermissionsThroughAtomCalls() throws Exception {
		GenericServiceResult added = call("platAdd", "PLAT_NAME", "测试平台", "STATUS", "1");
		assertEquals("0", added.getErrorCode());
		// platAdd creates a top menu tagged with MENU_PLAT, with three child menus in level order.
		String platId = (String) data(added).get(0).get("PLAT_ID");
		String platMenu = (String) value("SELECT MENU_ID FROM UPM_MENU WHERE MENU_PLAT = ? AND PAR_MENU = '0'", platId);
		assertEquals("[门户菜单, 主题菜单, 流程菜单]", column(query("SELECT MENU_NAME FROM UPM_MENU WHERE PAR_MENU = ? ORDER BY MENU_LVL", platMenu), "MENU_NAME"));
		// Four type 2 permissions sit under the platform menu's prefix: the menu itself and its
		// three children.
		assertEquals(4L, ((Number) value("SELECT COUNT(*) FROM UUM_PERMISSION WHERE PERM_LVL LIKE ?", "0002" + lvl(platMenu) + "%")).longValue());
		// Renaming and disabling the platform carries the name and status to its top menu and that
		// menu's type 2 permission.
		assertEquals("0", call("platModify", "ID", platId, "PLAT_NAME", "改名平台", "STATUS", "0").getErrorCode());
		assertEquals("[{PLAT_NAME=改名平台, STATUS=0}]", query("SELECT PLAT_NAME, STATUS FROM UPM_PLAT WHERE PLAT_ID = ?", platId).toString());
		assertEquals("[{MENU_NAME=改名平台, MENU_STA=0}]", query("SELECT MENU_NAME, MENU_STA FROM UPM_MENU WHERE MENU_ID = ?", platMenu).toString());
		assertEquals("[{PERM_NAME=改名平台, PERM_STA=0}]",
				query("SELECT PERM_NAME, PERM_STA FROM UUM_PERMISSION WHERE PERM_VAL = ? AND PERM_TYPE = '2'", platMenu).toString());
		// The prefix is read before the delete, because the menu is gone afterwards.
		String permLvl = "0002" + lvl(platMenu);
		assertEquals("0", call("platDelete", "ID", platId).getErrorCode());
		assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM UPM_MENU WHERE MENU_PLAT = ?", platId)).longValue());
		assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM UUM_PERMISSION WHERE PERM_LVL LIKE ?", permLvl + "%")).longValue());
	}

	@Test
	public void menuGrantAddsAndRevokesObjectsAndAgentGrants() throws Exception {
		// ADD_OBJ_ID is comma-separated; o'3 carries a quote that the later revoke must match.
		assertEquals("0", call("menuPermSave", "PERM_ID", "p1", "ADD_OBJ_ID", "g1,g2,o'3", "OBJ_TYPE", "2", "ASS_TYPE", "1", "AUTH_TYPE", "1").getErrorCode());
		// Agent grants for g1 and g2 on p1 are seeded directly.
		execute("INSERT INTO UUM_AGENT_PERM VALUES ('g2', 'agent', 'p1'), ('g1', 'agent', 'p1')");
		// The second save adds g4 and revokes g2 and o'3. Revoking g2 also drops its agent row,
		// while g1's row stays.
		assertEquals("0", call("menuPermSave", "PERM_ID", "p1", "ADD_OBJ_ID", "g4", "DEL_OBJ_ID", "g2,o'3", "OBJ_TYPE", "2", "ASS_TYPE", "1",
				"AUTH_TYPE", "1").getErrorCode());
		assertEquals("[{OBJ_ID=g1}, {OBJ_ID=g4}]", query("SELECT OBJ_ID FROM UUM_USER_PERM WHERE PERM_ID = 'p1' ORDER BY OBJ_ID").toString());
		assertEquals("[{USER_CODE=g1}]", query("SELECT USER_CODE FROM UUM_AGENT_PERM WHERE PERM_ID = 'p1'").toString());
	}

	@Test
	public void objectGrantGivesEachPermissionAnAuthIdAndRevokesOthers() throws Exception {
		// Granting q1, q2 and then q3 takes values from SEQ_UUM_USER_PERM, and revoking q1 and q2
		// leaves only q3.
		assertEquals("0", call("objPermSave", "OBJ_ID", "role9", "ADD_PERM_ID", "q1,q2", "OBJ_TYPE", "1", "ASS_TYPE", "1", "AUTH_TYPE", "1").getErrorCode());
		assertEquals("0", call("objPermSave", "OBJ_ID", "role9", "ADD_PERM_ID", "q3", "DEL_PERM_ID", "q1,q2", "OBJ_TYPE", "1", "ASS_TYPE", "1",
				"AUTH_TYPE", "1").getErrorCode());
		assertEquals("[{PERM_ID=q3}]", query("SELECT PERM_ID FROM UUM_USER_PERM WHERE OBJ_ID = 'role9'").toString());
		long authId = Long.parseLong((String) value("SELECT AUTH_ID FROM UUM_USER_PERM WHERE OBJ_ID = 'role9'"));
		// q3's AUTH_ID was the last value issued, so the next getSeqId value is exactly one
		// higher.
		assertEquals(authId + 1, Long.parseLong(FrameWorkTransManager.getSeqId("SEQ_UUM_USER_PERM", "")));
	}

	@Test
	public void constraintsReplaceThoseOfTheGrant() throws Exception {
		call("objPermSave", "OBJ_ID", "role8", "ADD_PERM_ID", "c1", "OBJ_TYPE", "1", "ASS_TYPE", "1", "AUTH_TYPE", "1");
		// This AUTH_ID keys the grant's rows in UUM_PERM_CONS.
		Object authId = value("SELECT AUTH_ID FROM UUM_USER_PERM WHERE OBJ_ID = 'role8'");
		Object[] grant = { "PERM_ID", "c1", "OBJ_ID", "role8", "OBJ_TYPE", "1", "PERMCONSVALS" };
		// Entries are separated by "|" and fields by commas. In "x,K1,1,9" the second field is
		// CONS_ID, the third CONS_MIN and the fourth CONS_MAX, while "x,K2" has no range.
		assertEquals("0", call("userPermConsSave", append(grant, "x,K1,1,9|x,K2")).getErrorCode());
		// Each save replaces the grant's earlier constraints, so only K3 remains.
		assertEquals("0", call("userPermConsSave", append(grant, "x,K3,5,6")).getErrorCode());
		// A minimum without a maximum is refused, and the failed save leaves K3 in place.
		GenericServiceResult halfRange = call("userPermConsSave", append(grant, "x,K4,1"));
		assertEquals("权限约束：约束范围最大值和最小值必须同时填写！", halfRange.getErrorMsg());
		assertEquals("[{CONS_ID=K3, CONS_MIN=5, CONS_MAX=6}]", query("SELECT CONS_ID, CONS_MIN, CONS_MAX FROM UUM_PERM_CONS WHERE AUTH_ID = ?", authId).toString());
		// An empty value clears every constraint of the grant.
		assertEquals("0", call("userPermConsSave", append(grant, "")).getErrorCode());
		assertEquals(0, query("SELECT CONS_ID FROM UUM_PERM_CONS WHERE AUTH_ID = ?", authId).size());
		// Without a grant for c2, the save fails with code "1".
		GenericServiceResult noGrant = call("userPermConsSave", "PERM_ID", "c2", "OBJ_ID", "role8", "OBJ_TYPE", "1", "PERMCONSVALS", "x,K1");
		assertEquals("1", noGrant.getErrorCode());
		assertEquals("对象没有该菜单权限，请授权菜单权限后再进行约束设置!", noGrant.getErrorMsg());
	}

	private static Object[] append(Object[] keyValues, Object last) {
		// Returns a longer copy with last in the final slot, so every call reuses the same grant
		// prefix.
		Object[] all = java.util.Arrays.copyOf(keyValues, keyValues.length + 1);
		all[keyValues.length] = last;
		return all;
	}

	@Test
	public void createLvlGivesFirstChildOfRootAndNextChildOfParent() throws Exception {
		// The statement uses the transaction's own connection, so KUI_CREATELVL sees the
		// uncommitted delete and inserts, and the rollback in finally undoes them.
		FrameWorkTransManager.startTrans();
		try (Statement statement = FrameWorkTransManager.getSession().getConnection().createStatement()) {
			statement.execute("DELETE FROM UPM_MENU");
			// The parameters name the level, table, parent and id columns, the parent id and the
			// segment length of 4.
			Map<String, Object> lvlParam = params("LVL_FLD", "MENU_LVL", "TB_NAME", "UPM_MENU", "PID_FLD", "PAR_MENU", "ID_FLD", "MENU_ID", "PID", "0", "LVL_LEN", "4");
			String[] out = new String[1];
			assertEquals(0, BizCommAtom.KUI_CREATELVL(lvlParam, out));
			// The table is empty, so the first child of root "0" is "0001"; the atom returns 0 and
			// writes the level into out[0].
			assertEquals("0001", out[0]);
			statement.execute("INSERT INTO UPM_MENU (MENU_ID, PAR_MENU, MENU_LVL) VALUES ('p', '0', '0001'), ('c1', 'p', '00010001'), ('c9', 'p', '00010009')");
			lvlParam.put("PID", "p");
			assertEquals(0, BizCommAtom.KUI_CREATELVL(lvlParam, out));
			// Under p (0001), whose children hold segments 0001 and 0009, the next level is
			// 00010010. This is the highest segment plus one, padded to four digits, not the child
			// count plus one.
			assertEquals("00010010", out[0]);
			lvlParam.put("PID", "missing");
			// An unknown parent gives a negative return code.
			assertTrue(BizCommAtom.KUI_CREATELVL(lvlParam, out) < 0);
		} finally {
			FrameWorkTransManager.rollbackTrans();
		}
	}
}
