package com.gk.essh.monitor.mbean.lock.file;

import com.gk.essh.core.lock.LockException;
import com.gk.essh.monitor.mbean.lock.ILockMBean;

import java.util.Map;

public interface IFileLockMBean  extends ILockMBean {
	
	/**
	 * 获取BaseFilePath
	 * @return
	 */
	String getBaseFilePath();
	
	
	/**
	 * 获取锁定的文件
	 * @return
	 */
	String[] getTargetLockFiles();
	
	/**
	 * 尝试锁定目标,以判断该目标是否已被锁定
	 * @param target
	 * @return
	 * @throws LockException
	 */
	boolean targetHasLocked(String target)
			throws LockException;

	/**
	 * 是否启动了过期时间处理线程
	 * @return
	 */
	boolean getIsExpireTimeDisposeStart();
	
	/**
	 * 获取最小过期时间
	 * @return
	 */
	Long getMinExpireDispose();
	
	/**
	 * 释放锁
	 * @param target
	 * @throws LockException
	 */
	void releaseLock(String target) throws LockException;
	
	/**
	 * 获取当前jvm进程中所有锁信息以及剩余过期时间
	 * @return
	 */
	Map<String,String> getCurrentProcessLockInfoAndExpireTimes();

}
