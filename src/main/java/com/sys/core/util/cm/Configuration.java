/*
 * Loads INI-style text into ordered sections of string pairs and answers lookups by section and
 * key. loadFromPath opens a path through ResourceUtils and feeds it to the line parser, and each
 * line is either skipped, starts or reopens a section, or adds a key. Sections live in an
 * insertion-ordered map shared by loading, setSectionProperty and the getters. Repeated loads
 * merge into the same map, and the mutating methods are synchronized on this object while the
 * readers are not.
 */
package com.sys.core.util.cm;

import com.sys.core.util.ResourceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 类名:  Configuration
 * 描述:  INI格式的配置: [section] 行后跟 key=value 行, #或;开头为注释; 值按原样保存(不做转义处理)
 */
public class Configuration {

	protected static final Logger log = LoggerFactory.getLogger(Configuration.class);

	/** 节名 -> 节 */
	private final Map<String, Section> sections = new LinkedHashMap<String, Section>();

	public Configuration() {
	}

	/**
	 * 加载配置文件, 路径可以是 classpath:xxx、file:xxx 或文件路径; 多次加载时合并, 后加载的同名项覆盖前面的
	 * @param path
	 * @throws ConfigurationException 文件不存在或读取失败时
	 */
	public synchronized void loadFromPath(String path) throws ConfigurationException {
		InputStream in = null;
		try {
			in = ResourceUtils.getInputStreamForPath(path);
			load(in);
			log.debug("load configuration from '{}'", path);
		} catch (IOException e) {
			throw new ConfigurationException("load configuration error, path is '" + path + "'", e);
		} finally {
			// Closed in finally so the stream is released even when parsing fails partway through.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					log.warn("close inputstream error", e);
				}
			}
		}
	}

	private void load(InputStream in) throws IOException {
		// Input is always decoded as UTF-8, whatever the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		// Stays null until the first header, so key=value lines before any [section] are logged
		// and dropped.
		Section section = null;
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			// Only whole-line comments are skipped; in "k=1 # note" the value is "1 # note".
			if (line.length() == 0 || line.startsWith("#") || line.startsWith(";")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				// The name is trimmed, so "[ db ]" and "[db]" name the same section.
				section = getOrCreateSection(line.substring(1, line.length() - 1).trim());
				continue;
			}
			// Splits at the first '='; "url=a=b" gives key "url" and value "a=b".
			int index = line.indexOf('=');
			if (index < 0 || section == null) {
				log.warn("ignore configuration line '{}'", line);
				continue;
			}
			// A repeated key, in one file or across loads, replaces the earlier value while
			// keeping its first position in the section.
			section.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
		}
	}

	private Section getOrCreateSection(String sectionName) {
		// Reusing an existing section lets a header that appears twice, or in two loaded files,
		// add to one Section.
		Section section = sections.get(sectionName);
		if (section == null) {
			section = new Section(sectionName);
			sections.put(sectionName, section);
		}
		return section;
	}

	/**
	 * 取配置项
	 * @param sectionName
	 * @param propertyName
	 * @return 节或配置项不存在时返回null
	 */
	public String getSectionProperty(String sectionName, String propertyName) {
		Section section = sections.get(sectionName);
		if (section == null) {
			return null;
		}
		return section.get(propertyName);
	}

	/**
	 * 设置配置项(只改内存中的配置), 节不存在时新建
	 * @param sectionName
	 * @param propertyName
	 * @param propertyValue
	 */
	public synchronized void setSectionProperty(String sectionName, String propertyName, String propertyValue) {
		getOrCreateSection(sectionName).put(propertyName, propertyValue);
	}

	/**
	 * 取一节的全部配置
	 * @param sectionName
	 * @return 节不存在时返回null
	 */
	public Map<String, String> getSection(String sectionName) {
		// Returns the live Section, so changes made through the map change the configuration.
		return sections.get(sectionName);
	}

	public Collection<Section> getSections() {
		// Both the value and key views are live views of the internal map, not copies.
		return sections.values();
	}

	public Set<String> getSectionNames() {
		return sections.keySet();
	}
}
