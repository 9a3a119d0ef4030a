/*
 * Keeps a reference-counted set of lock targets whose database lock could not be saved, and one
 * background thread that periodically asks IDBLockDispose to delete rows no longer in use for
 * those targets. For each target reported freed that still has waiters, it calls notify on the
 * interned string "*_" + target, waking one thread waiting on that monitor. add increments a
 * target's count and starts the worker thread if none is running; remove decrements it. The
 * ReentrantLock guards queueMap, and onStart with onNowAdd lets the thread stop only after a round
 * with no add and an empty map.
 */
package com.gk.essh.core.lock.db;

import com.sys.core.util.CollectionUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName: DBLockNotifyQueue
 * @Description: 数据库锁通知队列。
 * 当IDBLockDispose.clearExpireAndSave由于资源占用失败时，资源会加入到队列中进行等待，
 * 队列定时检查资源是否允许被使用，并通知等待者
 */
public class DBLockNotifyQueue implements IDBLockNotifyQueue,Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(DBLockNotifyQueue.class);

    /**
     * The prefix keeps these monitor strings distinct from the bare target string, so
     * synchronizing on the target itself never shares this monitor.
     */
    private final static String PRE_DB_TARGET = "*_";

    private IDBLockDispose dbLockDispose;

    private Lock lock = new ReentrantLock();

    /**
     * A key is present only while its waiter count is 1 or more.
     */
    private final Map<Object,Integer> queueMap = new HashMap<>();

    private volatile boolean onStart = false;

    /**
     * Set by add and cleared at the top of each round, so an add during a round keeps the thread
     * alive even if the map has emptied.
     */
    private volatile boolean onNowAdd = false;

    private long intervalTime = 1000;

    @Override
    public void add(Object target){
        if(LOG.isDebugEnabled()){
            LOG.debug("add:target={}",target);
        }
        lock.lock();
        try {
            Integer count = queueMap.get(target);
            // A missing or non-positive count restarts at 0, so the first add stores 1.
            if(count == null || count < 1){
                count = 0;
            }
            queueMap.put(target,count+1);
            onNowAdd = true;
            // Checked and set under the lock, so concurrent adds start at most one thread; the
            // thread clears onStart under the same lock, and a later add then starts a new one.
            if(!onStart){
                onStart = true;
                Thread thread = new Thread(this,"DBLockNotifyQueue");
                thread.start();
                if(LOG.isDebugEnabled()){
                    LOG.debug("thread start");
                }
            }
        }finally {
            lock.unlock();
        }
    }

    @Override
    public void remove(Object target){
        if(LOG.isDebugEnabled()){
            LOG.debug("remove:target={}",target);
        }
        lock.lock();
        try {
            Integer count = queueMap.get(target);
            // For example, a count of 3 becomes 2, while 1 removes the key; removing an absent
            // target is a no-op.
            if(count != null && count > 1){
                queueMap.put(target,count-1);
            }else {
                queueMap.remove(target);
            }
        }finally {
            lock.unlock();
        }

    }

    public long getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    @Override
    public void run() {
        while (onStart){
            onNowAdd = false;
            long sleep = getIntervalTime();
            // With an interval below 1 the loop repeats without sleeping, cleanup or the stop
            // check until a positive interval is set.
            if(sleep < 1){
                continue;
            }
            if(LOG.isDebugEnabled()){
                LOG.debug("Thread.sleep(intervalTime):{}",sleep);
            }
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                // Interruption is only logged, and the round goes on to doStart early.
                LOG.error("Interrupted thread maybe interrupt",e);
            }
            doStart();
            lock.lock();
            try {
                // The thread stops only if nothing was added since this round began and no target
                // is left.
                if(!onNowAdd && CollectionUtils.isEmpty(queueMap)){
                    onStart = false;
                }
            }finally {
                lock.unlock();
            }
        }
        if(LOG.isDebugEnabled()){
            LOG.debug("thread stop");
        }
    }

    protected static Object toDBTarget(String target){
        // Interning makes every call with an equal target return the same instance, so all parties
        // lock one monitor per target.
        return new StringBuilder(PRE_DB_TARGET).append(target).toString().intern();
    }

    /**
     * 启动删除不使用的数据库锁。如果回调表示有释放则通知等待者
     */
    public void doStart(){
        String[] targets;
        lock.lock();
        try {
            if(CollectionUtils.isEmpty(queueMap)){
                return;
            }
            if(LOG.isDebugEnabled()){
                LOG.debug("doStart queueMap:{}",queueMap);
            }
            // Keys are copied under the lock and the database call runs outside it, so add and
            // remove are not held up by database work.
            targets = queueMap.keySet().toArray(new String[]{});
        }finally {
            lock.unlock();
        }
        List<String> result = dbLockDispose.deleteNotUseAndReturn(targets);
        if(LOG.isDebugEnabled()){
            LOG.debug("deleteNotUseAndReturn:{}",result);
        }
        if(CollectionUtils.isEmpty(result)){
            return;
        }
        Iterator<String> iterator = result.iterator();
        while(iterator.hasNext()){
            String res = iterator.next();
            Object target = toDBTarget(res);
            synchronized (target){
                boolean waiting;
                lock.lock();
                try {
                    // Rechecked under the lock because a remove since the copy means no waiter is
                    // left to notify.
                    waiting = queueMap.get(res) != null;
                }finally {
                    lock.unlock();
                }
                if(waiting){
                    target.notify();
                }
            }
        }
    }

    public void setDbLockDispose(IDBLockDispose dbLockDispose) {
        this.dbLockDispose = dbLockDispose;
    }
}
