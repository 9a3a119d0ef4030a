/*
 * Builds the lock management bean that matches the injected lock builder: a FileLockBuilder gets a
 * FileLockMBean, and a ThreadLockBuilder gets a ThreadLockMBean.
 */
package com.gk.essh.monitor.mbean.lock;

import com.gk.essh.core.lock.ILockBuilder;
import com.gk.essh.core.lock.file.FileLockBuilder;
import com.gk.essh.core.lock.thread.ThreadLockBuilder;
import com.gk.essh.monitor.mbean.lock.file.FileLockMBean;
import com.gk.essh.monitor.mbean.lock.thread.ThreadLockMBean;

public class LockMBeanFactory {
    private ILockBuilder lockBuilder;

    public ILockMBean createInstance() {
        if (lockBuilder instanceof FileLockBuilder) {
            FileLockMBean fileLockMBean = new FileLockMBean((FileLockBuilder) lockBuilder);

            return fileLockMBean;
        } else if (lockBuilder instanceof ThreadLockBuilder) {
            ThreadLockMBean threadLockMBean = new ThreadLockMBean((ThreadLockBuilder) lockBuilder);

            return threadLockMBean;
        }

        // Any other builder, including null when setLockBuilder was never called, gets an
        // anonymous bean whose lock mode is an empty string.
        return new ILockMBean() {
                public String getLockMode() {
                    return "";
                }
            };
    }

    public void setLockBuilder(ILockBuilder lockBuilder) {
        this.lockBuilder = lockBuilder;
    }
}
