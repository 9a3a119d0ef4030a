/*
 * Holds one acquired file lock together with its RandomAccessFile, the lock file and the
 * per-target thread lock, and releases them together. unLock closes the file resources through
 * doCloseFile and always releases the thread lock. It drops the lock from expireTimeDispose and
 * marks it unlocked only when closing succeeded. Two flags keep the shared release apart from the
 * per-thread one.
 */
package com.gk.essh.core.lock.file;

import com.gk.essh.core.lock.IExpireTimeDispose;
import com.gk.essh.core.lock.ILock;
import com.gk.essh.core.lock.ISourceThreadLock;
import com.gk.essh.core.lock.IThreadLocalLock;
import com.gk.essh.core.lock.LockException;
import com.gk.essh.core.lock.LockStatistics;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSourceLock implements ILock, IThreadLocalLock {
	private static final Logger LOG = LoggerFactory.getLogger(FileSourceLock.class);
	private IExpireTimeDispose expireTimeDispose;
	private ISourceThreadLock threadSourceLock;

	private RandomAccessFile randomAccessFile;
	private FileLock fileLock;
	private String target;
	private File file;
	/**
	 * Volatile because another thread, such as an expiry path calling unLock(false), may set it.
	 */
	private volatile boolean hasUnLock;
	private boolean hasUnThreadLocalLock;

	protected FileSourceLock(String target, ISourceThreadLock threadSourceLock, FileLock fileLock,
			RandomAccessFile randomAccessFile, File file, IExpireTimeDispose expireTimeDispose) {
		this.target = target;
		this.threadSourceLock = threadSourceLock;
		this.fileLock = fileLock;
		this.randomAccessFile = randomAccessFile;
		this.file = file;
		hasUnLock = false;
		hasUnThreadLocalLock = false;
		this.expireTimeDispose = expireTimeDispose;
		LockStatistics.recordSuccess(target);
	}

	@Override
	public String getTarget() {
		return target;
	}

	@Override
	public void unLock() throws LockException {
		unLock(true);
	}

	@Override
	public void unLock(boolean isCurrent) throws LockException {
		// After an earlier release by another thread (isCurrent false), hasUnThreadLocalLock is
		// still false. The owning thread's later unLock() then calls threadSourceLock.unLock once
		// more for itself.
		if (hasUnLock) {
			if (isCurrent) {
				if (!hasUnThreadLocalLock) {
					threadSourceLock.unLock(target);
					hasUnThreadLocalLock = true;
				}
			}
			return;
		}
		LockException exception = null;
		try {
			// If closing fails, the thread lock is still released, but hasUnLock stays false and
			// the lock stays registered with expireTimeDispose, so a later call repeats the whole
			// release.
			if (!doCloseFile(file, randomAccessFile, fileLock)) {
				exception = new LockException(target, "close exception");
			}
		} finally {
			threadSourceLock.unLock(target);
		}

		if (exception != null) {
			throw exception;
		} else {
			expireTimeDispose.remove(this);
			hasUnLock = true;
			if (isCurrent) {
				hasUnThreadLocalLock = true;
			}
		}
	}

	/**
	 * Releases the channel lock before closing the file. The result is false only if one of those
	 * throws IOException; a failed delete is only logged. Any argument may be null.
	 */
	public static boolean doCloseFile(File file, RandomAccessFile randomAccessFile, FileLock fileLock) {
		boolean result = true;
		if (fileLock != null) {
			try {
				fileLock.release();
			} catch (IOException e) {
				result = false;
				LOG.warn("fileLock.release IOException");
			}
		}
		if (randomAccessFile != null) {
			try {
				randomAccessFile.close();
			} catch (IOException e) {
				result = false;
				LOG.warn("randomAccessFile.close IOException");
			}
		}
		// 他人打开着的文件只在Windows下删不掉; 其它系统上删除会让等待者锁住已删的文件, 而后来者另建新文件加锁
		if (file != null && File.separatorChar == '\\') {
			if (!file.delete()) {
				LOG.info("other process lock");
			}
		}
		return result;
	}

	@Override
	public boolean hasUnLocked() {
		return hasUnLock;
	}

}
