/*
 * Abstract base for lock management beans. It switches statistics collection on or off and clears
 * it through the static LockStatistics, and leaves getLockMode to subclasses.
 */
package com.gk.essh.monitor.mbean.lock;

import com.gk.essh.core.lock.LockStatistics;

public abstract class LockMBean implements ILockMBean {
    public boolean isStatistics() {
        return LockStatistics.isStatistics();
    }

    public void setStatistics(boolean isStatistics) {
        LockStatistics.setStatistics(isStatistics);
    }

    public void clearStatistics() {
        LockStatistics.clear();
    }
}
