/*
 * Grants exclusive in-process locks on named resources. Each name is validated and interned, so
 * all callers naming one resource synchronize, wait and notify on the same String. The shared
 * lockSet records which targets are held. The static thread-local map records, per thread, whether
 * it took each target. Every lock method first checks that per-thread count, then adds the target
 * inside a synchronized block. unLock removes the target and wakes one waiter.
 */
package com.gk.essh.core.lock;

import com.sys.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
* @ClassName: SourceThreadLock
* @Description: 同一进程内的资源锁
 */
public class SourceThreadLock implements ISourceThreadLock {

	
    /**
     * 资源锁定检测正则
     */
    public static final String TARGET_NAME_REGEX = "[^/\\\\:<>*?|\"]+";

    /**
     * 存放锁集合
     */
    private final ConcurrentHashMap<Object, Byte> lockSet = new ConcurrentHashMap<>();
  
    /**
     * 存放当前线程持有的锁及次数
     */
    private static ThreadLocal<Map<Object, Integer>> lockThreadLocal = new ThreadLocal<>();
	
	/**
	 * 获取锁对象
	 */
 	public Object getTarget(String targetS) throws LockException {
        if(StringUtils.isBlank(targetS)){
            throw new LockException(targetS, "sourceName is blank");
        }
        // Names longer than 128 characters are rejected before the regex runs.
        if(targetS.length() > 128){
            throw new LockException(targetS, "sourceName length is gt 128");
        }
        // The regex needs at least one character and excludes path separators and characters that
        // are reserved in filenames.
        if(!targetS.matches(TARGET_NAME_REGEX)){
            throw new LockException(targetS, "sourceName contain \\/:*?\"<>| and not right filename");
        }
 		// Interning maps equal names to one canonical String, which gives each name a single
 		// monitor.
 		return targetS.intern();
 	}

	/**
	 * 加锁
	 */
 	@Override
 	public int lock(String targetS) throws LockException {
 		Object target = getTarget(targetS);
        int count = 0;
        // A positive count means this thread already holds the target. The count is returned
        // without blocking or incrementing, so the caller can reject nesting and a single unLock
        // still frees it.
        if((count = countOnThreadLocal(target)) > 0){//嵌套加锁由调用者拒绝, 不再计数, 否则解锁后本线程无法再加锁
            return count;
        }
        synchronized(target){
            // The loop rechecks after each wake-up, because notify may wake a thread that then
            // finds the target taken again, or the wait may end spuriously.
            while (contains(target)) {
                try {
                    target.wait();//如果已经有锁则首先等待资源释放
                } catch (InterruptedException e) {
                    throw new LockException(targetS,"target wait exception",e);
                }
            }
            add(target);//将当前的资源加入同一进程资源池
        }
        // Here count is always 0, so the thread's entry becomes 1.
        addToThreadLocal(target,count);
        return count;
    }

 	/**
	 * 尝试进行加锁
	 */
	@Override
 	public int tryLock(String targetS)
 			throws LockException {
 		Object target = getTarget(targetS);
        int count = 0;
        if((count = countOnThreadLocal(target)) > 0){//嵌套加锁由调用者拒绝, 不再计数, 否则解锁后本线程无法再加锁
            return count;
        }
		synchronized(target){
			if(!contains(target)){
				add(target);
	        }else{
                // Returning -1 means another thread holds the target, since this thread's count
                // was 0.
                return -1;
            }
	 	}
        addToThreadLocal(target,count);
	 	return 0;
	}

	@Override
	public int tryLock(String targetS, long waitTime)
			throws LockException {
		Object target = getTarget(targetS);
		int count = 0;
		if((count = countOnThreadLocal(target)) > 0){//嵌套加锁由调用者拒绝, 不再计数
		    return count;
        }
		synchronized(target){
            if (contains(target)) {
                try {
                    // A single wait of up to waitTime ms; a waitTime of 0 makes Object.wait block
                    // until notified.
                    target.wait(waitTime);
                } catch (InterruptedException e) {
                    throw new LockException(targetS,"target sleep exception",e);
                }
            }
            // The recheck returns -1 if the target is still held when the wait ends, whether by
            // timeout or by another thread taking it first.
            if (contains(target)) {
                return -1;
            }
			add(target);
	 	}
        addToThreadLocal(target,count);
	 	return 0;
	}

	/**
	 * 解锁
	 */
 	@Override
 	public void unLock(String targetS)
 			throws LockException {
 		Object target = getTarget(targetS);
		synchronized(target){
            // remove clears the calling thread's count and the shared entry. notify then wakes one
            // thread waiting on the same interned monitor.
            remove(target);
            target.notify();
	 	}
 	}

    public void add(Object target){
        lockSet.put(target, (byte) 1);
    }

	/**
	 * 当前线程持有锁的次数加一
	 * @param target
	 * @param count
	 */
	public void addToThreadLocal(Object target,int count){
		Map<Object, Integer> map = lockThreadLocal.get();
        if(map == null){
            map = new HashMap<>();
            lockThreadLocal.set(map);
        }
        // Stores count + 1 rather than incrementing the stored value; callers pass the count they
        // read, which is 0.
        map.put(target, count + 1);
	}

    /**
     * 获取当前线程直接获取锁的次数
     * @param target
     * @return
     */
    public int countOnThreadLocal(Object target){
        Map<Object, Integer> map = lockThreadLocal.get();
	    if(map == null){
	        return 0;
        }
        Integer count = map.get(target);
        // A missing or negative entry counts as not held.
        if(count == null || count < 0){
            return 0;
        }
        return count;
    }

	/**
	 * 判断是否有锁
	 */
	public boolean contains(Object target){
        return lockSet.containsKey(target);
    }

 	/**
	 * 释放锁
	 * @param target
	 */
	public void remove(Object target){
	    removeOnThreadLocal(target);
 		lockSet.remove(target);
 	}

    /**
     * 当前线程持有锁的次数减一
     * @param target
     */
    public void removeOnThreadLocal(Object target){
        Map<Object, Integer> map = lockThreadLocal.get();
        if(map != null && map.get(target) != null){
            Integer count = map.get(target);
            // An entry of 1 becomes 0 and stays in the map, while an entry below 1 is dropped. For
            // example, lock stores 1, unLock leaves 0, and countOnThreadLocal then reports 0.
            if(count < 1){
                map.remove(target);
            }else {
                map.put(target,count-1);
            }
        }
    }
}
