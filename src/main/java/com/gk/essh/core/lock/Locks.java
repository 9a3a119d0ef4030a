/*
 * Releases an ILock without throwing: a null lock or a LockException from unLock yields false,
 * success yields true, and debug logging reports the target and, for a DBSourceLock, its row id.
 */
package com.gk.essh.core.lock;

import com.gk.essh.core.lock.db.DBSourceLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 锁操作工具
 *
 */
public class Locks {

	public final static Logger LOG = LoggerFactory.getLogger(Locks.class);
	
	/**
	 * 释放锁
	 * @param lock
	 * @return
	 */
	public static boolean unLock(ILock lock){
	    if(lock == null){
	        return false;
        }
        if(LOG.isDebugEnabled()){
	        LOG.debug("do unLock,target:{},targetId:{}",
                    lock.getTarget(),
                    (lock instanceof DBSourceLock ?
                            ((DBSourceLock)lock).getTargetId():
                            -1L));
        }
		try {
            lock.unLock();
		}catch (LockException e){
            LOG.warn("unLock exception",e);
            return false;
        }
		return true;
	}

}
