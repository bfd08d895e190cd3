/*
 * Drives user, login, user-config and publish business codes through the shared dispatcher, then
 * checks both the answers and the rows they leave behind. Each test runs a business code with
 * call, reads the last atom's rows with data, and queries tables such as UUM_USER, UUM_USER_ROLE
 * and OPP_PUB_MSG directly to confirm the effect. All tests share one in-memory database for the
 * whole run, so each uses its own user codes and keys to keep clear of rows written by the others.
 * The last test pins DesJS.encrypt to a reference DES computation built from the standard Cipher
 * API.
 */
package com.fennovik.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fennovik.frame.FrameTestSupport;
import com.fennovik.frame.service.model.GenericServiceResult;
import com.fennovik.frame.web.security.common.DesJS;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * 用户、登录、用户配置与发布
 */
public class UserPublishTest extends FrameTestSupport {

	/**
	 * COUNT(*) always yields exactly one row, so the cast never meets the null that value returns
	 * for an empty result; casting to Number accepts whatever numeric type the driver returns.
	 */
	private static long count(String sql, Object... args) throws Exception {
		return ((Number) value(sql, args)).longValue();
	}

	@Test
	public void newUserGetsDefaultRoleAndPostAndDuplicateIsRefused() throws Exception {
		assertEquals("0", call("userAdd", "USER_CODE", "nu1", "USER_NAME", "新用户", "ORG_CODE", "O1").getErrorCode());
		// A new user is expected to get exactly one role row with ROLE_ID 0 and one post row with
		// POST_ID 0 marked as main post.
		assertEquals("[{ROLE_ID=0}]", query("SELECT ROLE_ID FROM UUM_USER_ROLE WHERE USER_CODE = 'nu1'").toString());
		assertEquals("[{POST_ID=0, MAIN_FLAG=1}]", query("SELECT POST_ID, MAIN_FLAG FROM UUM_USER_POST WHERE USER_CODE = 'nu1'").toString());
		// Adding the same USER_CODE again must fail with -1007 and leave the first record
		// untouched: the name stays 新用户 and no second default role row appears.
		GenericServiceResult duplicate = call("userAdd", "USER_CODE", "nu1", "USER_NAME", "重复");
		assertEquals("-1007", duplicate.getErrorCode());
		assertEquals("已存在员工号为 nu1 的员工", duplicate.getErrorMsg());
		assertEquals("新用户", value("SELECT USER_NAME FROM UUM_USER WHERE USER_CODE = 'nu1'"));
		assertEquals(1L, count("SELECT COUNT(*) FROM UUM_USER_ROLE WHERE USER_CODE = 'nu1'"));
	}

	@Test
	public void passwordResetAndLogin() throws Exception {
		call("userAdd", "USER_CODE", "lu1", "USER_NAME", "登录用户");
		call("userAdd", "USER_CODE", "8888", "USER_NAME", "管理员");
		call("userAdd", "USER_CODE", "lu2", "USER_NAME", "另一用户");
		Map<String, Object> passwords = new HashMap<String, Object>();
		// userPasswordReset answers one row per user with the plain new password; they are
		// collected by USER_CODE so the logins below can use them.
		for (Map row : data(call("userPasswordReset"))) {
			passwords.put((String) row.get("USER_CODE"), row.get("USER_PASS"));
		}
		assertNotEquals(passwords.get("lu1"), passwords.get("lu2"));
		// The stored value is the plain password encrypted by DesJS with the user's own code as
		// key.
		assertEquals(DesJS.encrypt((String) passwords.get("lu1"), "lu1"), value("SELECT USER_PASS FROM UUM_USER WHERE USER_CODE = 'lu1'"));
		// User 8888 is left out of the reset, so its password column stays NULL.
		assertEquals(null, value("SELECT USER_PASS FROM UUM_USER WHERE USER_CODE = '8888'"));
		// Logging in with the plain password succeeds; the last atom answers the user row first
		// and a row with IRETCODE 0 second.
		GenericServiceResult ok = call("login", "USER_CODE", "lu1", "USER_PASS", passwords.get("lu1"));
		assertEquals("0", ok.getErrorCode());
		assertEquals("登录用户", data(ok).get(0).get("USER_NAME"));
		assertEquals("0", data(ok).get(1).get("IRETCODE"));
		// lu2's password differs from lu1's (checked above), so using it for lu1 must give -2; an
		// unknown user code gives -1 instead.
		GenericServiceResult wrong = call("login", "USER_CODE", "lu1", "USER_PASS", passwords.get("lu2"));
		assertEquals("-2", wrong.getErrorCode());
		assertEquals("密码错误", wrong.getErrorMsg());
		GenericServiceResult unknown = call("login", "USER_CODE", "nobody", "USER_PASS", "888888");
		assertEquals("-1", unknown.getErrorCode());
		assertEquals("用户不存在", unknown.getErrorMsg());
	}

	@Test
	public void userConfigIsInsertedThenUpdated() throws Exception {
		// The first save inserts a row for cu1 and the second must update it rather than add
		// another, leaving a single row with the latest value.
		assertEquals("0", call("userConfigSave", "USER_CODE", "cu1", "CONFIG_VAL", "skin=blue").getErrorCode());
		assertEquals("0", call("userConfigSave", "USER_CODE", "cu1", "CONFIG_VAL", "skin=red").getErrorCode());
		assertEquals("[{CONFIG_VAL=skin=red}]", query("SELECT CONFIG_VAL FROM UUM_USER_CONFIG WHERE USER_CODE = 'cu1'").toString());
	}

	@Test
	public void eachPublishWritesOneMessageAndAnswersItsNumber() throws Exception {
		// Each triple is business code, expected TOPIC, and the parameter whose value must come
		// back as OBJ_KEY, e.g. orgPublish with ORG_CODE=key-orgPublish should write TOPIC ORG and
		// OBJ_KEY key-orgPublish.
		String[][] jobs = { { "sysParamPublish", "SYS_PARAM", "PARAM_CODE" }, { "dictPublish", "DICT", "DICT_CODE" },
				{ "dictItemPublish", "DICT_ITEM", "ITEM_ID" }, { "orgPublish", "ORG", "ORG_CODE" }, { "userInfoPublish", "USER_INFO", "USER_CODE" },
				{ "postPublish", "POST", "POST_ID" }, { "rolePublish", "ROLE", "ROLE_ID" }, { "userPostPublish", "USER_POST", "USER_CODE" },
				{ "userMainPostPublish", "USER_MAIN_POST", "USER_CODE" }, { "userRolePublish", "USER_ROLE", "USER_CODE" },
				{ "permsetPublish", "PERMSET", "PERM_SET_ID" }, { "permsetMenberPublish", "PERMSET_MENBER", "PERM_SET_ID" },
				{ "sysServicePublish", "SYS_SERVICE", "SERVICE_CODE" }, { "manObjPublish", "MAN_OBJ", "CTRL_OBJ_ID" },
				{ "manObjEmpowerPublish", "MAN_OBJ_EMPOWER", "EMPOWER_SNO" } };
		for (String[] job : jobs) {
			GenericServiceResult result = call(job[0], job[2], "key-" + job[0], "NAME", "名称");
			// The business code is the assertion message, so a failure names the publisher that
			// broke.
			assertEquals(job[0], "0", result.getErrorCode());
			// The publish answer carries the PUB_NO of the message it wrote, which is the lookup
			// key into OPP_PUB_MSG.
			Object pubNo = data(result).get(0).get("PUB_NO");
			Map<String, Object> message = query("SELECT * FROM OPP_PUB_MSG WHERE PUB_NO = ?", pubNo).get(0);
			assertEquals(job[1], message.get("TOPIC"));
			assertEquals("1", message.get("TOPIC_OPT_FLAG"));
			assertEquals("UUM", message.get("TOPIC_SYS_TYPE"));
			assertEquals("key-" + job[0], message.get("OBJ_KEY"));
			// PUB_DATA must carry the extra NAME parameter in key=value form.
			assertTrue(String.valueOf(message.get("PUB_DATA")).contains("NAME=名称"));
		}
		// Without ROLE_ID, the ID parameter is taken as the object key.
		GenericServiceResult byId = call("rolePublish", "ID", "role-by-id");
		assertEquals("role-by-id", value("SELECT OBJ_KEY FROM OPP_PUB_MSG WHERE PUB_NO = ?", data(byId).get(0).get("PUB_NO")));
	}

	@Test
	public void userPublishWithOpCodeMergesStoredUserWithoutMinusOneValues() throws Exception {
		call("userAdd", "USER_CODE", "pu1", "USER_NAME", "旧名", "ORG_CODE", "O7", "MOBILE", "139");
		// With OP_CODE 2 the published data merges the stored user with the request: USER_NAME 新名
		// replaces 旧名, ORG_CODE O7 comes from storage, and MOBILE -1 is dropped so the stored 139
		// stays.
		GenericServiceResult result = call("userInfoPublish", "USER_CODE", "pu1", "OP_CODE", "2", "USER_NAME", "新名", "MOBILE", "-1");
		String data = (String) value("SELECT PUB_DATA FROM OPP_PUB_MSG WHERE PUB_NO = ?", data(result).get(0).get("PUB_NO"));
		assertTrue(data, data.contains("USER_NAME=新名") && data.contains("ORG_CODE=O7") && data.contains("MOBILE=139"));
		// For a user code not in UUM_USER there is nothing to merge, yet a message is still
		// written and keyed by ghost.
		GenericServiceResult ghost = call("userInfoPublish", "USER_CODE", "ghost", "OP_CODE", "2", "USER_NAME", "鬼");
		assertEquals("ghost", value("SELECT OBJ_KEY FROM OPP_PUB_MSG WHERE PUB_NO = ?", data(ghost).get(0).get("PUB_NO")));
	}

	@Test
	public void failedPublishAnswersEmptyNumberAndWritesNothing() throws Exception {
		long before = count("SELECT COUNT(*) FROM OPP_PUB_MSG");
		// A 200-character ORG_CODE makes the message write fail; the service still answers 0 but
		// with an empty PUB_NO, and the message count must not change.
		GenericServiceResult result = call("orgPublish", "ORG_CODE", "x".repeat(200));
		assertEquals("0", result.getErrorCode());
		assertEquals("", data(result).get(0).get("PUB_NO"));
		assertEquals(before, count("SELECT COUNT(*) FROM OPP_PUB_MSG"));
	}

	@Test
	public void desJsIsDesOfTheKeysFirstEightBytes() throws Exception {
		// Encryption is deterministic and depends on the key: the same text under u1 and u2 must
		// differ.
		assertEquals(DesJS.encrypt("888888", "u1"), DesJS.encrypt("888888", "u1"));
		assertNotEquals(DesJS.encrypt("888888", "u1"), DesJS.encrypt("888888", "u2"));
		// Cases cover ASCII, multi-byte UTF-8 text with a key longer than eight bytes, and a
		// one-byte key.
		for (String[] textKey : new String[][] { { "888888", "u1" }, { "一二三四五六七八九", "长密钥abcdefgh" }, { "", "k" } }) {
			Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// Arrays.copyOf cuts the UTF-8 key bytes to eight or pads them with zero bytes; for
			// 长密钥abcdefgh the first eight bytes all fall inside 长密钥 (three 3-byte characters), so
			// abcdefgh is ignored.
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(textKey[1].getBytes(StandardCharsets.UTF_8), 8), "DES"));
			StringBuilder hex = new StringBuilder();
			for (byte b : des.doFinal(textKey[0].getBytes(StandardCharsets.UTF_8))) {
				// Each cipher byte becomes two uppercase hex digits, negative bytes included:
				// (byte) -1 gives FF and 10 gives 0A.
				hex.append(String.format("%02X", b));
			}
			assertEquals(hex.toString(), DesJS.encrypt(textKey[0], textKey[1]));
		}
	}
}
