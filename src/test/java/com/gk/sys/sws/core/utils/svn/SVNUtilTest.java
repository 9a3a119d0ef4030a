/*
 * Builds a local file repository in a temporary folder with two revisions of a.txt, holding "one"
 * and then "two". Tests check SVNUtil checkout, update, revision numbers and history against it.
 * One test writes and reads the default properties file under the class root. Another runs
 * SVNVersionBuild in a child JVM and checks the version file it writes.
 */
package com.gk.sys.sws.core.utils.svn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gk.sys.sws.core.utils.properties.PropertiesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;

/**
 * 本地 file:// 仓库: 检出、更新、版本号、历史, 以及 SVNVersionBuild 写版本文件
 */
public class SVNUtilTest {

	/**
	 * A class rule, so every test shares the folder, and the repository made once in setup.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static SVNURL url;

	/** 建库, 导入第1版, 再从一个工作副本提交第2版 */
	@BeforeClass
	public static void createRepository() throws Exception {
		url = SVNRepositoryFactory.createLocalRepository(tmp.newFolder("repo"), true, false);
		File imported = tmp.newFolder("import");
		FileUtils.writeStringToFile(new File(imported, "a.txt"), "one", "UTF-8");
		SVNClientManager client = SVNClientManager.newInstance();
		// The import makes revision 1, with a.txt holding "one".
		client.getCommitClient().doImport(imported, url, "first", null, false, false, SVNDepth.INFINITY);
		File other = new File(tmp.getRoot(), "other");
		client.getUpdateClient().doCheckout(url, other, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, false);
		FileUtils.writeStringToFile(new File(other, "a.txt"), "two", "UTF-8");
		// The commit from a second working copy makes revision 2, with "two".
		client.getCommitClient().doCommit(new File[] { other }, false, "second", null, null, false, false, SVNDepth.INFINITY);
	}

	@Test
	public void checkoutUpdateRevisionAndHistory() throws Exception {
		SVNUtil svn = SVNUtil.newInstance();
		File wc = new File(tmp.getRoot(), "wc1");
		// canCheckout is true for a missing directory and false once it holds a working copy.
		assertTrue(svn.canCheckout(wc.getPath()));
		assertEquals(1, svn.checkout(url.toString(), SVNRevision.create(1), wc, true));
		assertFalse(svn.canCheckout(wc.getPath()));
		assertEquals(url, svn.getSVNUrlFromPath(wc.getPath()));
		assertEquals(1, svn.getSVNRevisionNumber(wc.getPath()));
		assertEquals(2, svn.updateToHead(wc.getPath()));
		assertEquals(2, svn.getSVNRevisionNumber(wc.getPath()));
		assertEquals("two", FileUtils.readFileToString(new File(wc, "a.txt"), "UTF-8"));
		// Updating back to revision 1 restores the old content.
		assertEquals(1, svn.updateToRevision(wc.getPath(), 1));
		assertEquals("one", FileUtils.readFileToString(new File(wc, "a.txt"), "UTF-8"));

		List<SVNLogEntry> history = new ArrayList<SVNLogEntry>(svn.getHistory(url.toString()));
		// Three entries: revision 0, the creation of the repository, then revisions 1 and 2 with
		// their messages at index 1 and 2.
		assertEquals(3, history.size());
		assertEquals("first", history.get(1).getMessage());
		assertEquals("second", history.get(2).getMessage());
		// The range from 2 to 2 holds only revision 2.
		assertEquals(1, svn.getHistory(url.toString(), 2, 2).size());
	}

	/** 默认配置文件是类路径根 (web 应用的 /WEB-INF/classes/) 下的 config/sws.properties */
	@Test
	public void defaultPropertiesFileIsUnderTheClassRoot() throws Exception {
		// The class root is resolved from the resource "/"; the whole config directory is removed
		// afterwards.
		File file = new File(PropertiesUtils.class.getResource("/").toURI().getPath(), "config/sws.properties");
		FileUtils.writeStringToFile(file, "a=1", "UTF-8");
		try {
			assertTrue(PropertiesUtils.writePro("b", "2"));
			assertEquals("2", PropertiesUtils.getProByKey("b"));
			assertEquals("1", PropertiesUtils.getProMap().get("a"));
		} finally {
			FileUtils.deleteDirectory(file.getParentFile());
		}
	}

	/** 工作副本下的 target/classes 在类路径首位, SVNVersionBuild 由它找到工程目录 */
	@Test
	public void versionBuildWritesRevisionIntoVersionFile() throws Exception {
		File wc = new File(tmp.getRoot(), "wc2");
		assertEquals(2, SVNUtil.newInstance().checkoutToHead(url.toString(), wc));
		File classes = new File(wc, "target/classes");
		classes.mkdirs();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// wc2/target/classes goes first on the classpath, so the child resolves the class root
		// there and finds the working copy above it.
		ProcessBuilder pb = new ProcessBuilder(java, "-cp", classes.getPath() + File.separator + File.pathSeparator
				+ System.getProperty("java.class.path"), SVNVersionBuild.class.getName(), "ESSH", "1.0");
		pb.redirectErrorStream(true);
		// Output goes to a file, so the child never blocks on a pipe nobody reads.
		pb.redirectOutput(new File(tmp.getRoot(), "build.log"));
		Process process = pb.start();
		assertTrue(process.waitFor(120, TimeUnit.SECONDS));

		Properties version = new Properties();
		InputStream in = new FileInputStream(new File(classes, SVNVersionBuild.VERSION_FILE));
		try {
			version.load(in);
		} finally {
			in.close();
		}
		// The value joins the name, V and the version, revision 2, and build plus today's date as
		// yyyyMMdd.
		assertEquals("ESSH_V1.0_2.build" + new SimpleDateFormat("yyyyMMdd").format(new Date()), version.getProperty(SVNVersionBuild.VERSION));
		assertTrue(version.getProperty(SVNVersionBuild.PROPERTY_BUILD_TIME).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
	}
}
