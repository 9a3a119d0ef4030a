/*
 * Hands out cross-process locks backed by one .lock file per target, layered on an in-JVM thread
 * lock. Each acquire method first takes threadSourceLock for the target and rejects failure or
 * nesting, then opens the file read-write and takes an exclusive channel lock on it. All three
 * resources are wrapped in a FileSourceLock, which later releases them. If anything fails after
 * the thread lock is held, the file resources are closed and the thread lock is released before
 * the error propagates. threadSourceLock and baseFilePath must be set before any lock call.
 */
package com.gk.essh.core.lock.file;

import com.gk.essh.core.lock.ExpireLockBuilder;
import com.gk.essh.core.lock.HasLockedException;
import com.gk.essh.core.lock.ILock;
import com.gk.essh.core.lock.ISourceThreadLock;
import com.gk.essh.core.lock.LockException;
import com.gk.essh.core.lock.NestedLockException;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用文件作为锁,IO操作
 */
public class FileLockBuilder extends ExpireLockBuilder {
	public static final Logger LOG = LoggerFactory.getLogger(FileLockBuilder.class);

	// 支持可读可写
	private static final String MODE = "rw";
	// 内部创建过程锁
	private ISourceThreadLock threadSourceLock;

	private String baseFilePath;

	public FileLockBuilder() {
		super();
	}

	public FileLockBuilder(int expireTime) {
		super(expireTime);
	}

	/**
	 * The path is plain string concatenation with no separator added, so baseFilePath needs its
	 * own trailing separator: base "/tmp/locks/" and target "job" give "/tmp/locks/job.lock".
	 */
	private File getFile(String target) {
		return new File(baseFilePath + target + ".lock");
	}

	public ILock lockNoExpire(String target) throws LockException {
		int count = threadSourceLock.lock(target);
		// Only a count of 0 goes on to the file step; a negative count is a failure and a positive
		// count is treated as a nested acquire.
		if (count < 0) {
			throw new LockException(target, "file thread lock exception");
		} else if (count > 0) {
			throw new NestedLockException(target, "thread lock is not support nested");
		}

		File file = null;
		RandomAccessFile randomAccessFile = null;
		FileLock fileLock = null;
		try {
			file = getFile(target);
			randomAccessFile = new RandomAccessFile(file, MODE);
			// FileChannel.lock() blocks until no other process holds a lock on the file, so this
			// call can wait indefinitely.
			fileLock = randomAccessFile.getChannel().lock();
			return new FileSourceLock(target, threadSourceLock, fileLock, randomAccessFile, file, getExpireTimeDispose());
		} catch (Throwable e) {
			try {
				FileSourceLock.doCloseFile(file, randomAccessFile, fileLock);
			} finally {
				// Inside finally, so the thread lock is still freed if closing the file throws.
				threadSourceLock.unLock(target);
			}
			// Checked and runtime exceptions are wrapped in LockException, Errors are rethrown
			// unchanged, and any other Throwable becomes a LockException without a cause.
			if (e instanceof Exception) {
				throw new LockException(target, "file process lock exception", (Exception) e);
			} else if (e instanceof Error) {
				throw (Error) e;
			} else {
				throw new LockException(target, "file process lock exception");
			}
		}
	}

	public ILock tryLockNoExpire(String target) throws LockException {

		int count = threadSourceLock.tryLock(target);
		if (count < 0) {
			throw new HasLockedException((short) 1, target, "file thread tryLock has locked");
		} else if (count > 0) {
			throw new NestedLockException(target, "thread lock is not support nested");
		}

		File file = null;
		RandomAccessFile randomAccessFile = null;
		FileLock fileLock = null;
		try {
			file = getFile(target);
			randomAccessFile = new RandomAccessFile(file, MODE);
			// tryLock() returns at once with null when another process holds the file, instead of
			// blocking.
			fileLock = randomAccessFile.getChannel().tryLock();
			if (fileLock == null) {
				// Thrown inside the try so that the catch below closes the opened file and
				// releases the thread lock first.
				throw new HasLockedException((short) 2, target, "file process tryLock has locked");
			} else {
				return new FileSourceLock(target, threadSourceLock, fileLock, randomAccessFile, file,
						getExpireTimeDispose());
			}
		} catch (Throwable e) {
			try {
				FileSourceLock.doCloseFile(file, randomAccessFile, fileLock);
			} finally {
				threadSourceLock.unLock(target);
			}
			// A HasLockedException is rethrown as is, so callers can tell "busy" (code 1 for the
			// thread lock, 2 for the file) apart from real errors.
			if (e instanceof HasLockedException) {
				throw (HasLockedException) e;
			} else if (e instanceof Exception) {
				throw new LockException(target, "file process tryLock exception", (Exception) e);
			} else if (e instanceof Error) {
				throw (Error) e;
			} else {
				throw new LockException(target, "file process tryLock exception");
			}
		}
	}

	public ILock tryLockNoExpire(String target, long waitTime) throws LockException {
		// The start time is taken before the thread wait, so waitTime is one budget shared by both
		// stages, in milliseconds.
		long start = System.nanoTime() / 1000000;
		int count = threadSourceLock.tryLock(target, waitTime);
		if (count < 0) {
			throw new HasLockedException((short) 1, target, "file thread tryLock has locked");
		} else if (count > 0) {
			throw new NestedLockException(target, "thread lock is not support nested");
		}

		File file = null;
		RandomAccessFile randomAccessFile = null;
		FileLock fileLock = null;
		try {
			file = getFile(target);
			randomAccessFile = new RandomAccessFile(file, MODE);
			fileLock = null;
			while (true) {
				fileLock = randomAccessFile.getChannel().tryLock();
				if (fileLock != null)
					break;
				long end = System.nanoTime() / 1000000;
				// Worked case: waitTime 2500 with 500 ms spent on the thread lock leaves 2000. The
				// loop sleeps 1000, retries, sleeps 1000 more, retries, then sees dist <= 0 and
				// gives up.
				long dist = waitTime - (end - start);
				if (dist <= 0)
					break;
				// An interrupt during sleep raises InterruptedException, which the catch wraps in
				// LockException after cleanup.
				Thread.sleep(dist > 1000 ? 1000 : dist);// 每次不会阻塞超过1s
			}
			if (fileLock == null) {
				throw new HasLockedException((short) 2, target, "file process tryLock wait has locked");
			} else {
				return new FileSourceLock(target, threadSourceLock, fileLock, randomAccessFile, file,
						getExpireTimeDispose());
			}
		} catch (Throwable e) {
			try {
				FileSourceLock.doCloseFile(file, randomAccessFile, fileLock);
			} finally {
				threadSourceLock.unLock(target);
			}
			if (e instanceof HasLockedException) {
				throw (HasLockedException) e;
			} else if (e instanceof Exception) {
				throw new LockException(target, "file process tryLock wait exception", (Exception) e);
			} else if (e instanceof Error) {
				throw (Error) e;
			} else {
				throw new LockException(target, "file process tryLock wait exception");
			}
		}
	}

	public void setThreadSourceLock(ISourceThreadLock threadSourceLock) {
		this.threadSourceLock = threadSourceLock;
	}

	public void setBaseFilePath(String baseFilePath) {
		this.baseFilePath = baseFilePath;
	}

	public String getBaseFilePath() {
		return baseFilePath;
	}

}
