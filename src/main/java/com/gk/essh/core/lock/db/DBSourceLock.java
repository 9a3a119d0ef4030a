/*
 * Holds one acquired database lock row, by id, together with the in-process thread lock on the
 * same target, and releases the row before the local lock. Building it records a success in
 * LockStatistics. hasUnLock marks the row as deleted; hasUnThreadLocalLock marks the local lock as
 * released by its owning thread.
 */
package com.gk.essh.core.lock.db;

import com.gk.essh.core.lock.ILock;
import com.gk.essh.core.lock.ISourceThreadLock;
import com.gk.essh.core.lock.IThreadLocalLock;
import com.gk.essh.core.lock.LockException;
import com.gk.essh.core.lock.LockStatistics;

/**
 * @ClassName: DBSourceLock
 * @Description: 数据库锁实现，持有数据库锁与本地线程锁
 */
public class DBSourceLock
implements ILock,IThreadLocalLock {


    /**
     * 用于调度的锁对象id
     */
    private long targetId;

    /**
     * 用于进程锁调度的对象实例
     */
    private String target;

    /**
     * 用于线程锁调度
     */
    private ISourceThreadLock threadSourceLock;

    /**
     * 数据库锁调度句柄
     */
    private IDBLockDispose dbLockDispose;

    /**
     * Volatile so hasUnLocked reads the latest value from any thread.
     */
    private volatile boolean hasUnLock;

    private boolean hasUnThreadLocalLock;

    protected DBSourceLock(long targetId, String target,
                      ISourceThreadLock threadSourceLock, IDBLockDispose dbLockDispose) {
        this.targetId = targetId;
        this.target = target;
        this.threadSourceLock = threadSourceLock;
        this.dbLockDispose = dbLockDispose;
        this.hasUnLock = false;
        this.hasUnThreadLocalLock = false;
        LockStatistics.recordSuccess(target);
    }


    @Override
    public String getTarget() {
        return target;
    }

    public long getTargetId() {
        return targetId;
    }

    @Override
    public void unLock()
            throws LockException {
        unLock(true);
    }

    @Override
    public void unLock(boolean isCurrent)
            throws LockException {
        if(hasUnLock) {/*已解锁但是可能未释放本地锁*/
            // After an earlier release with isCurrent false, the owning thread can still free its
            // local lock here once.
            if(isCurrent && !hasUnThreadLocalLock){/*没有释放本地线程 则进行释放*/
                threadSourceLock.unLock(target);
                hasUnThreadLocalLock = true;
            }
            return;
        }
        //1.先删除数据库锁
        try {
            dbLockDispose.deleteByTargetId(targetId);
        }catch (Exception e){
            // The local lock is freed even when deletion fails. hasUnLock stays false, so a later
            // call tries the deletion again.
            threadSourceLock.unLock(target);
            if(isCurrent) {/*当前线程持有，标记本地锁已释放*/
                hasUnThreadLocalLock = true;
            }
            throw new LockException(target,"unLock exception(db maybe not connect)",e);
        }
        //2.释放本地锁
        threadSourceLock.unLock(target);
        // With isCurrent false the local lock is unlocked but not marked, so the owner's later
        // call unlocks it again.
        if(isCurrent) {/*当前线程持有，标记本地锁已释放*/
            hasUnThreadLocalLock = true;
        }
        hasUnLock = true;
    }

    @Override
    public boolean hasUnLocked() {
        return this.hasUnLock;
    }

}
