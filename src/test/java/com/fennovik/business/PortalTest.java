/*
 * Tests component permission sync, portal design saving, component visibility per user, help
 * records and menu import. Component categories come from SYS_DICT_ITEM rows with DICT_CODE
 * COMP_TYPE, and components come from KPT_COMP. compSync turns them into type 3 permissions: a
 * category at some level, with its components as four-digit children. A portal design is passed as
 * one delimited P_COMP_CFG string, and import reads an SQL file written to the class loader's
 * resource root.
 */
package com.fennovik.business;

import static org.junit.Assert.assertEquals;

import com.fennovik.business.atom.syncmenu.biz.SyncMenuBiz;
import com.fennovik.frame.FrameTestSupport;
import com.fennovik.frame.service.model.GenericServiceResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * 组件、门户设计、帮助与菜单导入
 */
public class PortalTest extends FrameTestSupport {

	private static String compPerms() throws Exception {
		// Skips PERM_ID '3' and orders by level, so each category row is followed by its
		// components.
		return query("SELECT PERM_NAME, PERM_VAL, PERM_LVL FROM UUM_PERMISSION WHERE PERM_TYPE = '3' AND PERM_ID <> '3' ORDER BY PERM_LVL").toString();
	}

	/** 组件类别字典换成 items（ITEM_ID:DICT_ITEM:名称） */
	private static void dictionary(String... items) throws Exception {
		// The category dictionary is replaced as a whole, so each call defines exactly the listed
		// categories.
		execute("DELETE FROM SYS_DICT_ITEM WHERE DICT_CODE = 'COMP_TYPE'");
		for (String item : items) {
			// Each item is split on ':' into ITEM_ID, DICT_ITEM and name, so no part may contain a
			// colon.
			String[] f = item.split(":");
			execute("INSERT INTO SYS_DICT_ITEM VALUES ('" + f[0] + "', 'COMP_TYPE', '" + f[1] + "', '" + f[2] + "')");
		}
	}

	@Test
	public void syncAddsRenamesAndDeletesComponentPermissions() throws Exception {
		// MERGE with KEY inserts or replaces by COMP_ID; the columns are id, name, category code
		// and null.
		execute("MERGE INTO KPT_COMP KEY (COMP_ID) VALUES ('sA', '甲', 'tx', null), ('sB', '乙', 'tx', null), ('sC', '丙', 'ty', null)");
		dictionary("901:tx:类X", "902:ty:类Y");
		GenericServiceResult first = call("compSync");
		// The sync result lists the ITEM_ID of each category it handled.
		assertEquals("[901, 902]", column(data(first), "ITEM_ID"));
		String x = (String) value("SELECT PERM_LVL FROM UUM_PERMISSION WHERE PERM_VAL = '901'");
		String y = (String) value("SELECT PERM_LVL FROM UUM_PERMISSION WHERE PERM_VAL = '902'");
		// Components sit under their category's level as children numbered from 0001.
		assertEquals("[{PERM_NAME=类X, PERM_VAL=901, PERM_LVL=" + x + "}, {PERM_NAME=甲, PERM_VAL=sA, PERM_LVL=" + x + "0001}, "
				+ "{PERM_NAME=乙, PERM_VAL=sB, PERM_LVL=" + x + "0002}, {PERM_NAME=类Y, PERM_VAL=902, PERM_LVL=" + y + "}, "
				+ "{PERM_NAME=丙, PERM_VAL=sC, PERM_LVL=" + y + "0001}]", compPerms());
		// 902 is dropped and 901 renamed. Category 类Y and component 丙 lose their permissions, 901
		// keeps level x under its new name, and the new 903 gets 丁 as its first child.
		dictionary("901:tx:类X改", "903:tz:类Z");
		execute("MERGE INTO KPT_COMP KEY (COMP_ID) VALUES ('sD', '丁', 'tz', null)");
		assertEquals("0", call("compSync").getErrorCode());
		String z = (String) value("SELECT PERM_LVL FROM UUM_PERMISSION WHERE PERM_VAL = '903'");
		assertEquals("[{PERM_NAME=类X改, PERM_VAL=901, PERM_LVL=" + x + "}, {PERM_NAME=甲, PERM_VAL=sA, PERM_LVL=" + x + "0001}, "
				+ "{PERM_NAME=乙, PERM_VAL=sB, PERM_LVL=" + x + "0002}, {PERM_NAME=类Z, PERM_VAL=903, PERM_LVL=" + z + "}, "
				+ "{PERM_NAME=丁, PERM_VAL=sD, PERM_LVL=" + z + "0001}]", compPerms());
		// 前一个组件的权限写入失败时整个同步失败
		dictionary("901:tx:类X改", "903:tz:类Z", "904:tw:类W");
		execute("MERGE INTO KPT_COMP KEY (COMP_ID) VALUES ('sE', '坏', 'tw', null), ('sF', '好', 'tw', null)");
		// The CHECK constraint makes the permission write for 坏 fail.
		execute("ALTER TABLE UUM_PERMISSION ADD CONSTRAINT CK_SYNC_TEST CHECK (PERM_NAME <> '坏')");
		try {
			assertEquals("-500001", call("compSync").getErrorCode());
		} finally {
			execute("ALTER TABLE UUM_PERMISSION DROP CONSTRAINT CK_SYNC_TEST");
			execute("DELETE FROM KPT_COMP WHERE COMP_ID IN ('sE', 'sF')");
		}
		// No permission for category 904 or for sF survives, so writes made before the failure are
		// undone as well.
		assertEquals(null, value("SELECT PERM_ID FROM UUM_PERMISSION WHERE PERM_VAL IN ('904', 'sF')"));
	}

	@Test
	public void cascadeAddsAndRenamesComponentPermissionUnderItsType() throws Exception {
		dictionary("911:tc:类C");
		execute("MERGE INTO KPT_COMP KEY (COMP_ID) VALUES ('cA', '组件A', 'tc', null)");
		// Syncing first gives category 911 a permission for cascaded adds to attach to.
		call("compSync");
		execute("MERGE INTO KPT_COMP KEY (COMP_ID) VALUES ('cB', '组件B', 'tc', null)");
		assertEquals("0", call("compPermAdd", "COMP_ID", "cB", "COMP_NAME", "组件B", "COMP_TYPE", "tc").getErrorCode());
		String typeLvl = (String) value("SELECT PERM_LVL FROM UUM_PERMISSION WHERE PERM_VAL = '911'");
		// cB is placed after the synced cA, at the category level plus 0002.
		assertEquals(typeLvl + "0002", value("SELECT PERM_LVL FROM UUM_PERMISSION WHERE PERM_VAL = 'cB'"));
		// compPermUpdate renames the component's permission.
		assertEquals("0", call("compPermUpdate", "COMP_ID", "cB", "COMP_NAME", "组件B2", "COMP_TYPE", "tc").getErrorCode());
		assertEquals("组件B2", value("SELECT PERM_NAME FROM UUM_PERMISSION WHERE PERM_VAL = 'cB'"));
		// Category td is only in the dictionary, without a sync, so it has no permission to
		// cascade under.
		execute("INSERT INTO SYS_DICT_ITEM VALUES ('912', 'COMP_TYPE', 'td', '未同步')");
		GenericServiceResult notSynced = call("compPermAdd", "COMP_ID", "cB", "COMP_NAME", "组件B", "COMP_TYPE", "td");
		assertEquals("【原子业务层异常】:addCascadeComponent找不到父类组件权限，需要先做同步权限处理", notSynced.getErrorMsg());
	}

	@Test
	public void portalSaveReplacesDesignAndKeepsHistory() throws Exception {
		// P_COMP_CFG is left last so each call can append its own value.
		Object[] user = { "P_USER_CODE", "pu", "P_USER_ROLE", "pr", "P_MENU_ID", "PM", "P_LAYOUT_ID", "L1", "P_COMP_CFG" };
		Object[] first = java.util.Arrays.copyOf(user, user.length + 1);
		// Sections are separated by ";": the components "kA|kB", then kC placed inside kB, then
		// parameters as component, contained component, code and value, then a tab name for kB.
		// title on kA gets no contained row; color on kC inside kB does.
		first[user.length] = "kA|kB;kB,kC;kA,,title,标题|kB,kC,color,red;kB,页签";
		assertEquals("0", call("menuCompCfgSave", first).getErrorCode());
		String kB = (String) value("SELECT MENU_COMP_ID FROM KPT_MENU_COMP WHERE USER_CODE = 'pu' AND COMP_ID = 'kB'");
		Object contId = value("SELECT ID FROM KPT_MENU_CONT_COMP WHERE MENU_COMP_ID = ? AND COMP_ID = 'kC'", kB);
		assertEquals("[{PARAM_CODE=title, MENU_CONT_COMP_ID=null}, {PARAM_CODE=color, MENU_CONT_COMP_ID=" + contId + "}]",
				query("SELECT PARAM_CODE, MENU_CONT_COMP_ID FROM KPT_MENU_COMP_PARAM WHERE USER_CODE = 'pu' ORDER BY ID").toString());
		assertEquals("页签", value("SELECT TAB_NAME FROM KPT_MENU_CONT_TAB WHERE MENU_COMP_ID = ?", kB));
		Object[] second = java.util.Arrays.copyOf(user, user.length + 1);
		// This design holds only kC with a size parameter, with empty contained and tab sections.
		second[user.length] = "kC;;kC,,size,9";
		assertEquals("0", call("menuCompCfgSave", second).getErrorCode());
		// The second save replaces the whole design: kC alone at order 0, no contained components
		// or tabs, and only the size parameter.
		assertEquals("[{COMP_ID=kC, COMP_ORDER=0}]", query("SELECT COMP_ID, COMP_ORDER FROM KPT_MENU_COMP WHERE USER_CODE = 'pu'").toString());
		assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM KPT_MENU_CONT_COMP WHERE USER_CODE = 'pu'")).longValue());
		assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM KPT_MENU_CONT_TAB WHERE USER_CODE = 'pu'")).longValue());
		assertEquals("[size]", column((List) query("SELECT PARAM_CODE FROM KPT_MENU_COMP_PARAM WHERE USER_CODE = 'pu'"), "PARAM_CODE"));
		// The replaced rows are copied to the KPT_HI_ tables: kA and kB, two parameters, one
		// contained component and one tab.
		assertEquals("[kA, kB]", column((List) query("SELECT COMP_ID FROM KPT_HI_MENU_COMP WHERE USER_CODE = 'pu' ORDER BY COMP_ORDER"), "COMP_ID"));
		assertEquals(2L, ((Number) value("SELECT COUNT(*) FROM KPT_HI_MENU_COMP_PARAM WHERE USER_CODE = 'pu'")).longValue());
		assertEquals(1L, ((Number) value("SELECT COUNT(*) FROM KPT_HI_MENU_CONT_COMP WHERE USER_CODE = 'pu'")).longValue());
		assertEquals(1L, ((Number) value("SELECT COUNT(*) FROM KPT_HI_MENU_CONT_TAB WHERE USER_CODE = 'pu'")).longValue());
		// Leaving out P_COMP_CFG still succeeds and removes every component of the user.
		assertEquals("0", call("menuCompCfgSave", java.util.Arrays.copyOf(user, user.length - 1)).getErrorCode());
		assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM KPT_MENU_COMP WHERE USER_CODE = 'pu'")).longValue());
	}

	@Test
	public void userSeesOnlyComponentsGrantedToHimOrHisRole() throws Exception {
		dictionary("921:tu:类U");
		execute("MERGE INTO KPT_COMP KEY (COMP_ID) VALUES ('uA', '甲', 'tu', null), ('uB', '乙', 'tu', null), ('uC', '丙', 'tu', null)");
		call("compSync");
		// viewer's design holds uA, uB and uC, with uA and uB contained in uC.
		call("menuCompCfgSave", "P_USER_CODE", "viewer", "P_MENU_ID", "UM", "P_COMP_CFG", "uA|uB|uC;uC,uA|uC,uB");
		call("menuCompCfgSave", "P_USER_CODE", "8888", "P_MENU_ID", "UM", "P_COMP_CFG", "uA|uB");
		// uA is granted to viewer directly (OBJ_TYPE 2), and uC is granted to viewerRole (OBJ_TYPE
		// 1), which viewer joins below.
		call("objPermSave", "OBJ_ID", "viewer", "OBJ_TYPE", "2", "ADD_PERM_ID", value("SELECT PERM_ID FROM UUM_PERMISSION WHERE PERM_VAL = 'uA'"));
		call("objPermSave", "OBJ_ID", "viewerRole", "OBJ_TYPE", "1", "ADD_PERM_ID", value("SELECT PERM_ID FROM UUM_PERMISSION WHERE PERM_VAL = 'uC'"));
		execute("INSERT INTO UUM_USER_ROLE VALUES ('viewer', 'viewerRole')");
		// Grants reach viewer both directly and through the role; uB, granted to neither, is
		// filtered out of both lists.
		assertEquals("[uA, uC]", column(data(call("userMenuComp", "MENU_ID", "UM", "USER_CODE", "viewer")), "COMP_ID"));
		assertEquals("[uA]", column(data(call("userMenuContComp", "MENU_ID", "UM", "USER_CODE", "viewer")), "COMP_ID"));
		// For user code 8888, both designed components come back, although this test grants that
		// code nothing.
		assertEquals("[uA, uB]", column(data(call("userMenuComp", "MENU_ID", "UM", "USER_CODE", "8888")), "COMP_ID"));
	}

	@Test
	public void helpIsLinkedToOneMenuOrComponent() throws Exception {
		GenericServiceResult added = call("helpAdd", "MENU_ID", "hM1", "HELP_TITLE", "说明");
		assertEquals("0", added.getErrorCode());
		Object helpId = data(added).get(0).get("HELP_ID");
		// Each menu can carry only one help, and each component likewise.
		assertEquals("关联菜单已存在!", call("helpAdd", "MENU_ID", "hM1").getErrorMsg());
		assertEquals("0", call("helpAdd", "COMP_ID", "hC1").getErrorCode());
		assertEquals("关联组件已存在!", call("helpAdd", "COMP_ID", "hC1").getErrorMsg());
		// A help needs a menu or a component.
		assertEquals("关联菜单和关联组件不能同时为空！", call("helpAdd", "HELP_TITLE", "无").getErrorMsg());
		assertEquals("0", call("helpModify", "HELP_ID", helpId, "MENU_ID", "hM2", "HELP_TITLE", "改").getErrorCode());
		assertEquals("[{MENU_ID=hM2, HELP_TITLE=改}]", query("SELECT MENU_ID, HELP_TITLE FROM KPT_HELP WHERE HELP_ID = ?", helpId).toString());
		// Modifying applies the same rules: the component is already linked to another help.
		assertEquals("关联组件已存在!", call("helpModify", "HELP_ID", helpId, "COMP_ID", "hC1").getErrorMsg());
		assertEquals("关联菜单和关联组件不能同时为空！", call("helpModify", "HELP_ID", helpId).getErrorMsg());
		assertEquals("0", call("helpDelete", "HELP_ID", helpId).getErrorCode());
		assertEquals(null, value("SELECT HELP_ID FROM KPT_HELP WHERE HELP_ID = ?", helpId));
		// Once the help is deleted, modifying it fails with -700017.
		assertEquals("-700017", call("helpModify", "HELP_ID", helpId, "MENU_ID", "hM3").getErrorCode());
	}

	@Test
	public void importAddsMenusAfterExistingTopMenusWithParentsFromOldLevels() throws Exception {
		// The file is written where the class loader resolves resources, and menuImport receives
		// only its name.
		File root = new File(SyncMenuBiz.class.getClassLoader().getResource("").toURI());
		// The fourth value is an old level: '11' puts 回单 under 充值, '111' puts 明细 under 回单, and '2'
		// makes 取现 a top menu. The link carries MENU_CODE=a1.
		Files.write(new File(root, "import-menus.sql").toPath(), ("insert into T values ('a1','充值','1','1','x','y','/a?MENU_CODE=a1','','M','01','0');\n"
				+ "insert into T values ('a11','回单','1','11','x','y','/b','','M','01','0');\n"
				+ "insert into T values ('a111','明细','1','111','x','y','/c','','M','01','0');\n"
				+ "insert into T values ('a2','取现','1','2','x','y','/d','','M','01','0');\n").getBytes(StandardCharsets.UTF_8));
		// The highest top-level level before import; when there are no top menus it is null and
		// "0" is used instead.
		String lastTop = (String) value("SELECT MAX(MENU_LVL) FROM UPM_MENU WHERE PAR_MENU = '0'");
		assertEquals("0", call("menuImport", "FILENAME", "import-menus.sql").getErrorCode());
		List<Map<String, Object>> rows = query("SELECT MENU_ID, MENU_NAME, PAR_MENU, MENU_LVL, MENU_LINK FROM UPM_MENU WHERE MENU_LVL > ? ORDER BY MENU_LVL",
				lastTop == null ? "0" : lastTop);
		assertEquals("[充值, 回单, 明细, 取现]", column((List) rows, "MENU_NAME"));
		String top = (String) rows.get(0).get("MENU_LVL");
		// Imported menus get new levels after lastTop, with parents rebuilt from the old levels.
		assertEquals("0", rows.get(0).get("PAR_MENU"));
		assertEquals(rows.get(0).get("MENU_ID"), rows.get(1).get("PAR_MENU"));
		assertEquals(rows.get(1).get("MENU_ID"), rows.get(2).get("PAR_MENU"));
		assertEquals("[" + top + ", " + top + "0001, " + top + "00010001]", column((List) rows.subList(0, 3), "MENU_LVL"));
		// MENU_CODE in the link is rewritten to the new MENU_ID.
		assertEquals("/a?MENU_CODE=" + rows.get(0).get("MENU_ID"), rows.get(0).get("MENU_LINK"));
		assertEquals("0", rows.get(3).get("PAR_MENU"));
		long before = ((Number) value("SELECT COUNT(*) FROM UPM_MENU")).longValue();
		Files.write(new File(root, "import-empty.sql").toPath(), "-- no menus\n".getBytes(StandardCharsets.UTF_8));
		// A file holding no insert lines gives -400121, and an unknown file gives -400120; neither
		// adds any menu.
		assertEquals("-400121", call("menuImport", "FILENAME", "import-empty.sql").getErrorCode());
		assertEquals("-400120", call("menuImport", "FILENAME", "no-such-file.sql").getErrorCode());
		assertEquals(before, ((Number) value("SELECT COUNT(*) FROM UPM_MENU")).longValue());
	}
}
