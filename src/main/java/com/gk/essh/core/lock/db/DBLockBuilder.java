/*
 * Builds ILock instances in two stages: first the in-process lock from threadSourceLock, then a
 * database claim through dbLockDispose.clearExpireAndSave, whose positive id goes into a
 * DBSourceLock registered with expireTimeDispose. When another process holds the claim, the
 * waiting variants add the target to dbLockNotifyQueue and wait on the monitor from
 * DBLockNotifyQueue.toDBTarget. Any failure after the thread lock is taken removes the target from
 * the queue and releases the thread lock before rethrowing. All four collaborators are
 * dereferenced without null checks, so the setters must run before any lock call.
 */
package com.gk.essh.core.lock.db;

import com.gk.essh.core.lock.AbstractLockBuilder;
import com.gk.essh.core.lock.HasLockedException;
import com.gk.essh.core.lock.IExpireTimeDispose;
import com.gk.essh.core.lock.ILock;
import com.gk.essh.core.lock.ISourceThreadLock;
import com.gk.essh.core.lock.LockException;
import com.gk.essh.core.lock.NestedLockException;

/**
 * @ClassName: DBLockBuilder
 * @Description: 构建数据库锁，先获取本地线程锁，再通过数据库获取进程锁
 */
public class DBLockBuilder extends AbstractLockBuilder {

    private IDBLockDispose dbLockDispose;

    private ISourceThreadLock threadSourceLock;

    private IDBLockNotifyQueue dbLockNotifyQueue;

    private IExpireTimeDispose expireTimeDispose;

    public DBLockBuilder() {
        super();
    }

    public DBLockBuilder(int expireTime) {
        super(expireTime);
    }

    /**
     *  lock获得锁，无法处理不允许进行嵌套锁
     */
    @Override
    public ILock lock(String target, int expireTime)
            throws LockException {
        // Blocks until the in-process lock is free; a positive result means the current thread
        // already holds it.
        int count = threadSourceLock.lock(target);
        if(count < 0){
            throw new LockException(target,"db thread lock fails");
        }
        if(count > 0){
            // The thread lock is not released here, because the outer acquisition still owns it.
            throw new NestedLockException(target,"db thread lock is not support nested");
        }
        Object dbTarget = DBLockNotifyQueue.toDBTarget(target);
        boolean onTargetAdd = false;
        try {
            long targetId = 0;
            synchronized (dbTarget){
                // expireTime is scaled by 1000 as an int, for example 30 becomes 30000. The target
                // is queued only once, on the first failed claim. The wait has no timeout, so
                // progress depends on a notify to dbTarget.
                while (((targetId = dbLockDispose.clearExpireAndSave(target, expireTime * 1000)) < 1L)){/*失败本地进程拥有锁但是资源被数据库其他进程占用，因此等待并加入通知*/
                    if(!onTargetAdd){
                        dbLockNotifyQueue.add(target);
                        onTargetAdd = true;
                    }
                    dbTarget.wait();
                }
            }
            // Once the claim succeeds, the target leaves the notify queue.
            if(onTargetAdd){
                dbLockNotifyQueue.remove(target);
            }
            ILock lock = new DBSourceLock(targetId,target,threadSourceLock,dbLockDispose);
            expireTimeDispose.add(lock, expireTime);
            return lock;
        } catch (Throwable e) {
                try {
                    if(onTargetAdd){
                        dbLockNotifyQueue.remove(target);
                    }
                }finally {
                    threadSourceLock.unLock(target);
                }
                if(e instanceof Exception){
                    throw new LockException(target,"db process lock exception",(Exception)e);
                }else if(e instanceof Error){
                    throw (Error)e;
                }
                // Only reached for a Throwable that is neither an Exception nor an Error.
                throw new LockException(target,"db process lock exception");
        }
    }


    /**
     * tryLock	获得锁，无法处理不允许进行嵌套锁，如果资源被占用则抛出异常
     */
    @Override
    public ILock tryLock(String target, int expireTime)
            throws LockException {
        int count = threadSourceLock.tryLock(target);
        if(count < 0){
            // Code 1 means the target is held within this process; code 2 below means another
            // process holds the database claim.
            throw new HasLockedException((short) 1,
                    target,"db thread tryLock has locked");
        }
        if(count > 0){
            throw new NestedLockException(target,"thread lock is not support nested");
        }
        try {
            long targetId = 0;
            // Makes a single database attempt with no waiting.
            if((targetId = dbLockDispose.clearExpireAndSave(target, expireTime * 1000)) > 0){/*本地持有进程锁，则查询数据库进程锁*/
                ILock lock = new DBSourceLock(targetId,target,threadSourceLock,dbLockDispose);
                expireTimeDispose.add(lock, expireTime);
                return lock;
            }
            throw new HasLockedException((short) 2,target,"db process tryLock has locked");
        } catch (Throwable e) {
            threadSourceLock.unLock(target);
            // HasLockedException is rethrown as is, so callers keep its code; other exceptions are
            // wrapped.
            if(e instanceof HasLockedException){
                throw (HasLockedException)e;
            }else if(e instanceof Exception){
                throw new LockException(target,"db process tryLock exception",(Exception)e);
            }else if(e instanceof Error){
                throw (Error)e;
            }
            throw new LockException(target,"db process tryLock exception");
        }
    }

    /**
     * tryLock 超时获得锁，无法处理不允许进行嵌套锁，如果资源被占用则抛出异常
     */
    @Override
    public ILock tryLock(String target, long waitTime,int expireTime)
            throws LockException {
        // The start time in ms is taken before the thread wait, so both stages share waitTime. For
        // example, with waitTime 5000 and a thread wait of 1200 ms, the first database wait is
        // min(1000, 3800) = 1000.
        long start = System.nanoTime()/1000000;
        int count = threadSourceLock.tryLock(target,waitTime);
        if(count < 0){
            throw new HasLockedException((short) 1,
                    target,"db thread tryLock wait has locked");
        }
        if(count > 0){
            throw new NestedLockException(target,"thread lock is not support nested");
        }
        Object dbTarget = DBLockNotifyQueue.toDBTarget(target);
        boolean onTargetAdd = false;
        try {
            long targetId = 0;
            while ((targetId = dbLockDispose.clearExpireAndSave(target, expireTime * 1000)) <= 0L){
                if(!onTargetAdd){
                    dbLockNotifyQueue.add(target);
                    onTargetAdd = true;
                }
                synchronized (dbTarget){
                    long end = System.nanoTime()/1000000;
                    long dist = waitTime - (end - start);
                    if(dist > 0){/*仍有剩余等待时间*/
                        // Each wait is capped at 1000 ms, so the database is polled at least once
                        // a second even without a notify.
                        dbTarget.wait(dist > 1000L ? 1000L:dist);
                        continue;
                    }
                }
                // Reached when no wait time remains, leaving targetId at or below 0.
                break;
            }
            // This exception is thrown inside try, so the catch dequeues the target, frees the
            // thread lock and rethrows it unchanged.
            if(targetId < 1){
                throw new HasLockedException((short) 2,target,"db process tryLock wait has locked");
            }
            if(onTargetAdd){
                dbLockNotifyQueue.remove(target);
                // Clearing the flag stops the catch from removing the target again if a later step
                // throws.
                onTargetAdd = false;
            }
            ILock lock = new DBSourceLock(targetId,target,threadSourceLock,dbLockDispose);
            expireTimeDispose.add(lock, expireTime);
            return lock;
        }catch (Throwable e) {
            try {
                if(onTargetAdd){
                    dbLockNotifyQueue.remove(target);
                }
            }finally {
                threadSourceLock.unLock(target);
            }
            if(e instanceof HasLockedException){
                throw (HasLockedException)e;
            }else if(e instanceof Exception){
                throw new LockException(target,"db process tryLock wait exception",(Exception)e);
            }else if(e instanceof Error){
                throw (Error)e;
            }
            throw new LockException(target,"db process tryLock wait exception");
        }
    }

    public void setDbLockDispose(IDBLockDispose dbLockDispose) {
        this.dbLockDispose = dbLockDispose;
    }

    public void setThreadSourceLock(ISourceThreadLock threadSourceLock) {
        this.threadSourceLock = threadSourceLock;
    }

    public void setDbLockNotifyQueue(IDBLockNotifyQueue dbLockNotifyQueue) {
        this.dbLockNotifyQueue = dbLockNotifyQueue;
    }

    public void setExpireTimeDispose(IExpireTimeDispose expireTimeDispose) {
        this.expireTimeDispose = expireTimeDispose;
    }

    public IDBLockDispose getDbLockDispose() {
        return dbLockDispose;
    }

    public IDBLockNotifyQueue getDbLockNotifyQueue() {
        return dbLockNotifyQueue;
    }

    public IExpireTimeDispose getExpireTimeDispose() {
        return expireTimeDispose;
    }
}
