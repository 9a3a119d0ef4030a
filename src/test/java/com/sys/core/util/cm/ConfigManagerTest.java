/*
 * Copies an INI-style test resource into a temporary file and reads it through ConfigManager. It
 * then rewrites keys in that copy and compares the whole text against the original, which proves
 * only the targeted values changed. Reads cover section order, lookups that return null, merging a
 * second file into an open configuration, and a missing file.
 */
package com.sys.core.util.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sys.core.util.IOUtils;
import com.sys.core.util.cm.modify.PropertyItem;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 配置管理: ConfigManager 读INI文件的节和键, PropertiesOperator 就地改写键值并保留其它节和注释
 */
public class ConfigManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each test works on its own copy, so rewrites never touch the classpath resource.
	 */
	private File copy(String resource) throws Exception {
		File file = tmp.newFile();
		InputStream in = getClass().getResourceAsStream(resource);
		org.apache.commons.io.FileUtils.copyInputStreamToFile(in, file);
		return file;
	}

	private String read(File file) throws Exception {
		return org.apache.commons.io.FileUtils.readFileToString(file, "UTF-8");
	}

	@Test
	public void readsSectionsAndKeys() throws Exception {
		// 系统配置从类路径加载
		assertTrue(ConfigManager.getConfig().getSectionNames().contains("sysparam"));

		Configuration config = ConfigManager.openPropertiesFile("file:" + copy("/cm/config-test.properties").getPath());
		// Sections come back in file order.
		assertEquals(Arrays.asList("db", "mq"), Arrays.asList(config.getSectionNames().toArray()));
		assertEquals("jdbc:postgresql://127.0.0.1:5432/essh", config.getSectionProperty("db", "url"));
		assertEquals("essh", config.getSection("mq").get("user"));
		// 值原样保存, 不做转义
		assertEquals("\\u4e2d\\u6587", config.getSectionProperty("mq", "name"));
		assertNull(config.getSectionProperty("db", "missing"));
		assertNull(config.getSectionProperty("missing", "url"));
		assertNull(config.getSection("missing"));

		// 再次加载时合并
		config.loadFromPath("classpath:cm/config-test-extend.properties");
		// A second load merges: user is overridden, url is kept from the first file, and a new
		// cache section is added.
		assertEquals("extend", config.getSectionProperty("mq", "user"));
		assertEquals("tcp://127.0.0.1:61616", config.getSectionProperty("mq", "url"));
		assertEquals("127.0.0.1:11211", config.getSectionProperty("cache", "servers"));

		// A missing resource gives null, not an exception.
		assertNull(ConfigManager.openPropertiesFile("classpath:cm/missing.properties"));
	}

	@Test
	public void rewritesKeyInPlace() throws Exception {
		File file = copy("/cm/config-test.properties");
		String original = read(file);

		ConfigManager.updateConfiguration("file:" + file.getPath(), "mq", "user", "admin");
		// Only the value changes: the expected text is the original with that one substring
		// replaced, so any change to layout, other sections or comments fails the test.
		assertEquals(original.replace("user=essh\nname", "user=admin\nname"), read(file));

		// This call also accepts a bare path. An item whose key is absent from its section is not
		// added, since only the port changes in the text.
		ConfigManager.updateConfigurations(file.getPath(), Arrays.asList(
				new PropertyItem("db", "url", "jdbc:postgresql://127.0.0.1:5433/essh"),
				new PropertyItem("db", "missing", "x")));
		assertEquals(original.replace("user=essh\nname", "user=admin\nname").replace(":5432/", ":5433/"), read(file));

		Configuration config = ConfigManager.openPropertiesFile(file.getPath());
		assertEquals("admin", config.getSectionProperty("mq", "user"));
		assertEquals("essh", config.getSectionProperty("db", "user"));
	}
}
