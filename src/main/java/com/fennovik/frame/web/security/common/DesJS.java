/*
 * Encrypts text with DES by evaluating the des.js resource beside this class in Nashorn and
 * invoking its encrypt function; synchronized lazy setup loads the script once and serializes
 * every call on the shared engine.
 */
package com.fennovik.frame.web.security.common;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * 以 des.js（javax.script 执行）做 DES 加密：与浏览器端使用的同一脚本
 */
public class DesJS {

	private static Invocable engine;

	/**
	 * 用密钥 key 对 text 做 DES 加密，返回十六进制串
	 */
	public static synchronized String encrypt(String text, String key) throws ScriptException, NoSuchMethodException {
		if (engine == null) {
			ScriptEngine nashorn = new ScriptEngineManager().getEngineByName("nashorn");
			try (Reader script = new InputStreamReader(DesJS.class.getResourceAsStream("des.js"), StandardCharsets.UTF_8)) {
				nashorn.eval(script);
			} catch (java.io.IOException e) {
				// An I/O failure while reading the script surfaces as a ScriptException and leaves
				// engine null, so the next call tries the load again.
				throw new ScriptException(e.getMessage());
			}
			engine = (Invocable) nashorn;
		}
		return (String) engine.invokeFunction("encrypt", text, key);
	}
}
