/*
 * Starts a FakeFtpServer with an in-memory file system on a free port before each test, connects
 * FTPGkClient to it, and closes both afterwards. One test uploads, downloads, streams and deletes,
 * checking results directly in the fake file system. The other checks the error code FTPException
 * carries when a file or directory is missing.
 */
package com.sys.core.util.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * FTPGkClient 对本机 FTP 服务(MockFtpServer)的上传、下载与目录操作
 */
public class FTPGkClientTest {

	@Rule
	public TemporaryFolder local = new TemporaryFolder();

	private FakeFtpServer server;

	/**
	 * Kept so tests can set up and inspect the server's files without going through the client.
	 */
	private UnixFakeFileSystem fileSystem;

	private FTPGkClient client;

	@Before
	public void start() throws Exception {
		fileSystem = new UnixFakeFileSystem();
		fileSystem.add(new DirectoryEntry("/"));
		server = new FakeFtpServer();
		// Port 0 picks a free port, which is read back below when the client is built.
		server.setServerControlPort(0);
		server.addUserAccount(new UserAccount("essh", "secret", "/"));
		server.setFileSystem(fileSystem);
		server.start();
		client = new FTPGkClient("127.0.0.1", server.getServerControlPort(), "essh", "secret");
		client.init();
	}

	@After
	public void stop() throws Exception {
		// The client closes first, while the server can still answer.
		client.close();
		server.stop();
	}

	@Test
	public void uploadDownloadAndDirectories() throws Exception {
		// 全部256个字节值: 以二进制传输, 换行符等不被转换
		byte[] data = new byte[256];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		// /upload does not exist beforehand, so the size check also shows that the upload created
		// the directory.
		client.uploadFile("/upload", "a.txt", new ByteArrayInputStream(data));
		assertEquals(256, ((FileEntry) fileSystem.getEntry("/upload/a.txt")).getSize());

		client.downFile("/upload", "a.txt", local.getRoot().getPath());
		assertArrayEquals(data, FileUtils.readFileToByteArray(new File(local.getRoot(), "a.txt")));

		client.createDirectory("/upload/sub");
		assertTrue(fileSystem.isDirectory("/upload/sub"));
		client.deleteWorkingDirectory("/upload/sub");
		assertFalse(fileSystem.exists("/upload/sub"));

		// Placed directly on the server, so only the delete goes through the client.
		fileSystem.add(new FileEntry("/upload/old.txt", "old"));
		client.deleteWorkingFile("/upload", "old.txt");
		assertFalse(fileSystem.exists("/upload/old.txt"));

		// 关闭流即完成传输, 同一连接之后仍可下载
		InputStream in = client.downStream("/upload", "a.txt");
		try {
			assertArrayEquals(data, IOUtils.toByteArray(in));
		} finally {
			in.close();
		}
		// A new folder, so this read cannot see the earlier copy of a.txt.
		File again = new File(local.newFolder(), "a.txt");
		client.downFile("/upload", "a.txt", again.getParent());
		assertArrayEquals(data, FileUtils.readFileToByteArray(again));
	}

	@Test
	public void missingFileOrDirectoryIsReportedWithItsErrorCode() throws Exception {
		// The directory exists, so the first two failures come from the missing file alone.
		fileSystem.add(new DirectoryEntry("/upload"));
		try {
			client.downFile("/upload", "missing.txt", local.getRoot().getPath());
			fail();
		} catch (FTPException e) {
			assertEquals(FTPErrorCode.ERR_DOWN_FILE_FAIL, e.getErrorCode());
		}
		try {
			client.downStream("/upload", "missing.txt");
			fail();
		} catch (FTPException e) {
			assertEquals(FTPErrorCode.ERR_DOWN_FILE_FAIL, e.getErrorCode());
		}
		try {
			// A missing directory fails earlier, when changing into it, and carries its own code.
			client.downFile("/nowhere", "a.txt", local.getRoot().getPath());
			fail();
		} catch (FTPException e) {
			assertEquals(FTPErrorCode.ERR_CHANGE_WORKING_DIRECTORY_FAIL, e.getErrorCode());
		}
	}

}
