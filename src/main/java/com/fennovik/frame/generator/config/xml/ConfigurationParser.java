/*
 * Reads a generator XML from a stream with the JDK DOM parser. It builds a Configuration from the
 * targetProject and targetPackage attributes of the first sqlMapGenerator and the first
 * javaModelGenerator element, replacing each ${name} placeholder from FrameServer.getProperties().
 * A missing element or attribute yields null, which MyBatisGenerator's constructor rejects.
 * Malformed XML and parser setup failures become XMLParserException, while IO errors pass through.
 */
package com.fennovik.frame.generator.config.xml;

import com.fennovik.frame.FrameServer;
import com.fennovik.frame.generator.config.Configuration;
import com.fennovik.frame.generator.exception.XMLParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * 解析 generatorConfig.xml：sqlMapGenerator 与 javaModelGenerator 的 targetProject、targetPackage，
 * 其中 ${name} 取 frame.properties 的设置
 */
public class ConfigurationParser {

	public ConfigurationParser(List<String> warnings) {
	}

	public Configuration parseConfiguration(InputStream inputStream) throws IOException, XMLParserException {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement();
			// getElementsByTagName searches the whole document, not only direct children, and
			// item(0) is null when there is no match.
			Element mapper = (Element) root.getElementsByTagName("sqlMapGenerator").item(0);
			Element model = (Element) root.getElementsByTagName("javaModelGenerator").item(0);
			return new Configuration(attribute(mapper, "targetProject"), attribute(mapper, "targetPackage"),
					attribute(model, "targetProject"), attribute(model, "targetPackage"));
		} catch (SAXException e) {
			throw new XMLParserException("生成配置文件解析失败：" + e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			throw new XMLParserException("生成配置文件解析失败：" + e.getMessage(), e);
		}
	}

	private static String attribute(Element element, String name) {
		if (element == null || !element.hasAttribute(name)) {
			return null;
		}
		// Group 1 takes the name between ${ and }, so ${gen.dir}/src gives the name gen.dir.
		Matcher matcher = Pattern.compile("\\$\\{([^}]+)}").matcher(element.getAttribute(name));
		StringBuffer value = new StringBuffer();
		while (matcher.find()) {
			String setting = FrameServer.getProperties().getProperty(matcher.group(1));
			// An unknown setting is replaced by an empty string; quoteReplacement keeps any $ or
			// backslash in the setting literal.
			matcher.appendReplacement(value, Matcher.quoteReplacement(setting == null ? "" : setting));
		}
		// Adds the text after the last match, or the whole value when there was no placeholder.
		matcher.appendTail(value);
		return value.toString();
	}
}
