package com.gk.essh.core.lock;

public  interface IThreadLocalLock {
	/**
	 * 释放锁，解锁时会根据参数判断是否真正解锁
	 * @param checkCount 判断计数是否为0，是则为真解锁
	 */
	public  void unLock(boolean checkCount) throws LockException;

}
