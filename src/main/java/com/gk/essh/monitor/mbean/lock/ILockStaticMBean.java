/*
 * Management interface for lock statistics: maps keyed by string, holding lists and counts for
 * locks held, locks acquired, blocking locks and failed unlocks, plus clear to reset them.
 */
package com.gk.essh.monitor.mbean.lock;

import java.util.List;
import java.util.Map;

public interface ILockStaticMBean {
    public abstract Map<String, List<String>> getHasLockedStatic();

    public abstract Map<String, List<String>> getLockedSuccessStatic();

    public abstract Map<String, List<String>> getBlockingLock();

    public abstract Map<String, Integer> getBlockingLockTimes();

    public abstract Map<String, List<String>> getUnLockedFailStatic();

    public abstract Map<String, Integer> getUnLockedFailTimesStatic();

    public abstract Map<String, Integer> getHasLockedTimesStatic();

    public abstract Map<String, Integer> getLockedSuccessTimesStatic();

    public abstract void clear();
}
