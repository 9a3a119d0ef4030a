/*
 * Records timestamped entries per lock target in four static maps of string lists, and only while
 * the statistics flag is on. startLock adds an entry to the blocking map and returns it, and the
 * caller passes that same string to endLock, which removes it; entries still in the blocking map
 * are acquisitions still waiting or in progress. parse files a LockException under held-lock or
 * unlock-failure by its runtime type, and recordSuccess appends to the success map. The flag
 * starts from the "jmx.statistics" setting in "jmx-config", and turning it off through
 * setStatistics empties all four maps.
 */
package com.gk.essh.core.lock;

import com.sys.core.util.DateFormatUtils;
import com.sys.core.util.cm.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName: LockStatistics
 * @Description: 分布式锁统计
 */
public class LockStatistics implements ILockStatistics {

    private final static Logger LOG = LoggerFactory.getLogger(LockStatistics.class);

    /**
     * Volatile, so a change made by setStatistics is seen by every recording thread without
     * locking; it stays false if the setting is absent.
     */
    private volatile static boolean isStatistics = false;

    static {
        try {
            String res = ConfigManager.getConfiguration("jmx-config",
                                                        "jmx.statistics");
            // Only the exact text "true", after trimming, enables recording; any exception from
            // the config lookup is swallowed and leaves recording off.
            if(res != null && "true".equals(res.trim())) {
                isStatistics = true;
            }
        }catch (Exception e){}
    }

    /**
     * 锁统计
     * key:target;v:有锁时间和锁结果统计
     */
    private final static Map<String, List<String>> hasLockedStatic = new HashMap<>(),
            unLockedFailStatic = new HashMap<>(), lockedSuccessStatic = new HashMap<>(),
            blockingLock = new HashMap<>();


    /**
     * 是否收集统计信息
     * @return
     */
    public static boolean isStatistics() {
        return isStatistics;
    }

    /**
     * 设置是否收集统计信息
     * @param isStatistics
     */
    public static void setStatistics(boolean isStatistics) {
        // Disabling empties every map; enabling keeps whatever the maps already hold.
        if(!isStatistics){
            clear();
        }
        LockStatistics.isStatistics = isStatistics;
    }

    /**
     * 开始锁
     * @param target
     * @return
     */
    public static String startLock(String target) {
        if(!isStatistics){
            // When recording is off the caller gets null, and endLock ignores it as long as
            // recording is still off.
            return null;
        }
        StringBuilder msg = new StringBuilder();
        msg.append("[").append(DateFormatUtils.getDefaultCurrentDate())
                .append("]");
        // This exact string is what endLock removes. Removal uses equals, so two starts for one
        // target with the same timestamp text give equal entries; endLock removes the first match,
        // and the count still drops by one.
        String result = msg.toString();
        if(LOG.isDebugEnabled()){
            LOG.debug("target:{},info:{}",target,result);
        }
        // Each map is guarded by its own monitor, so the categories never block each other; a
        // target's list is created on first use.
        synchronized (blockingLock) {
            List<String> list = blockingLock.get(target);
            if (list == null) {
                list = new ArrayList<>();
                blockingLock.put(target, list);
            }
            list.add(result);
        }
        return result;
    }

    /**
     * 结束锁
     * @param target
     * @param result
     */
    public static void endLock(String target,String result){
        if(!isStatistics){
            return;
        }
        synchronized (blockingLock) {
            List<String> list = blockingLock.get(target);
            // A missing list or an unknown string changes nothing. Emptied lists are kept, so the
            // target key stays in the map until clear.
            if (list != null) {
                list.remove(result);
            }
        }
        if(LOG.isDebugEnabled()){
            LOG.debug("target:{},info:{}",target,result);
        }
    }

    /**
     * 分布式锁解析异常
     * @param exception
     */
    public static void parse(LockException exception) {
        // Only HasLockedException and UnLockException are recorded; any other subtype, such as
        // NestedLockException, adds nothing.
        if (isStatistics && exception != null) {
            if (exception instanceof HasLockedException) {
                String target = exception.getTarget();
                StringBuilder msg = new StringBuilder();
                msg.append("[").append(DateFormatUtils.getDefaultCurrentDate())
                        .append(":");
                // The entry reads "[date:" + type + message + "]", with no separator between type
                // and message.
                msg.append(((HasLockedException) exception).getType());
                msg.append(exception.getMessage()).append("]");
                if(LOG.isDebugEnabled()){
                    LOG.debug("target:{},info:{}",target,msg);
                }
                synchronized (hasLockedStatic) {
                    List<String> list = hasLockedStatic.get(target);
                    if (list == null) {
                        list = new ArrayList<>();
                        hasLockedStatic.put(target, list);
                    }
                    list.add(msg.toString());
                }
            } else if (exception instanceof UnLockException) {
                String target = exception.getTarget();
                StringBuilder msg = new StringBuilder();
                msg.append("[").append(DateFormatUtils.getDefaultCurrentDate())
                        .append(":");
                // Same format as the held-lock entry but without a type.
                msg.append(exception.getMessage()).append("]");
                if(LOG.isDebugEnabled()){
                    LOG.debug("target:{},info:{}",target,msg);
                }
                synchronized (unLockedFailStatic) {
                    List<String> list = unLockedFailStatic.get(target);
                    if (list == null) {
                        list = new ArrayList<>();
                        unLockedFailStatic.put(target, list);
                    }
                    list.add(msg.toString());
                }
            }
        }
    }

    /**
     * DBSourceLock calls this from its constructor, so each lock object built adds one success
     * entry for its target.
     */
    public static void recordSuccess(String target){
        if(!isStatistics){
            return;
        }
        StringBuilder msg = new StringBuilder();
        msg.append("[").append(DateFormatUtils.getDefaultCurrentDate())
                .append("]");
        if(LOG.isDebugEnabled()){
            LOG.debug("target:{},info:{}",target,msg);
        }
        synchronized (lockedSuccessStatic) {
            List<String> list = lockedSuccessStatic.get(target);
            if (list == null) {
                list = new ArrayList<>();
                lockedSuccessStatic.put(target, list);
            }
            list.add(msg.toString());
        }
    }

    /**
     * 清除所有统计
     */
    public static void clear(){
        // This also drops blocking entries of acquisitions still in flight, so their later endLock
        // finds no list and does nothing.
        hasLockedStatic.clear();
        lockedSuccessStatic.clear();
        blockingLock.clear();
        unLockedFailStatic.clear();
        if(LOG.isDebugEnabled()){
            LOG.debug("doClear");
        }
    }

    /**
     * 返回占用锁异常
     * key:target;v:有锁时间和锁结果统计
     *
     * @return
     */
    public static Map<String, List<String>> getHasLockedStatic() {
        // Returns the live map, not a copy; writers synchronize on this same map object.
        return hasLockedStatic;
    }

    /**
     * 锁成功次数
     * @return
     */
    public static Map<String, List<String>> getLockedSuccessStatic() {
        return lockedSuccessStatic;
    }

    /**
     * 锁阻塞
     * @return
     */
    public static Map<String, List<String>> getBlockingLock() {
        return blockingLock;
    }

    /**
     * 释放锁异常
     *
     * @return
     */
    public static Map<String, List<String>> getUnLockedFailStatic() {
        return unLockedFailStatic;
    }
}
