/*
 * Exposes the statistics and tuning of the executor inherited from ThreadExecutorService as a
 * management bean, handed out as a shared, lazily created instance. Each method first resolves the
 * executor through getThreadPoolExecutor, which yields null unless the executor is a
 * ThreadPoolExecutor. In that case getters report 0 and setters do nothing, so a missing executor,
 * or one of another type, shows as an idle, zero-sized pool rather than an error.
 */
package com.gk.essh.monitor.mbean.executor;

import com.gk.essh.core.executor.ThreadExecutorService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EsshCoreThreadPoolMBean extends ThreadExecutorService
    implements IEsshCoreThreadPoolMBean {
    private static EsshCoreThreadPoolMBean instance;

    public static IEsshCoreThreadPoolMBean getInstance() {
        if (instance == null) {
            synchronized (EsshCoreThreadPoolMBean.class) {
                instance = new EsshCoreThreadPoolMBean();
            }
        }

        return instance;
    }

    protected ThreadPoolExecutor getThreadPoolExecutor() {
        if (executor == null) {
            return null;
        }

        if (executor instanceof ThreadPoolExecutor) {
            return ((ThreadPoolExecutor) executor);
        }

        return null;
    }

    public int getActiveCount() {
        // getThreadPoolExecutor is called twice per method, and each call re-reads the inherited
        // executor field.
        if (getThreadPoolExecutor() == null) {
            return 0;
        }

        return getThreadPoolExecutor().getActiveCount();
    }

    public int getCorePoolSize() {
        if (getThreadPoolExecutor() == null) {
            return 0;
        }

        return getThreadPoolExecutor().getCorePoolSize();
    }

    public int getLargestPoolSize() {
        if (getThreadPoolExecutor() == null) {
            return 0;
        }

        return getThreadPoolExecutor().getLargestPoolSize();
    }

    public int getMaximumPoolSize() {
        if (getThreadPoolExecutor() == null) {
            return 0;
        }

        return getThreadPoolExecutor().getMaximumPoolSize();
    }

    public int getPoolSize() {
        if (getThreadPoolExecutor() == null) {
            return 0;
        }

        return getThreadPoolExecutor().getPoolSize();
    }

    public long getKeepAliveTime() {
        if (getThreadPoolExecutor() == null) {
            return 0;
        }

        // Keep-alive time is reported and set in milliseconds, so a value of 5000 means five
        // seconds.
        return getThreadPoolExecutor().getKeepAliveTime(TimeUnit.MILLISECONDS);
    }

    public long getTaskCount() {
        if (getThreadPoolExecutor() == null) {
            return 0;
        }

        return getThreadPoolExecutor().getTaskCount();
    }

    public long getCompletedTaskCount() {
        if (getThreadPoolExecutor() == null) {
            return 0;
        }

        return getThreadPoolExecutor().getCompletedTaskCount();
    }

    /**
     * Counts tasks that are queued but not yet taken by a worker, that is, the size of the
     * executor's work queue.
     */
    public long getWaittingThreadCount() {
        if (getThreadPoolExecutor() == null) {
            return 0;
        }

        BlockingQueue<Runnable> queue = getThreadPoolExecutor().getQueue();

        if (queue == null) {
            return 0;
        }

        return queue.size();
    }

    /**
     * The value goes to ThreadPoolExecutor unchecked, so its own argument rules apply; for
     * example, a negative size is rejected with IllegalArgumentException.
     */
    public void setCorePoolSize(int corePoolSize) {
        if (getThreadPoolExecutor() == null) {
            return;
        }

        getThreadPoolExecutor().setCorePoolSize(corePoolSize);
    }

    /**
     * ThreadPoolExecutor throws IllegalArgumentException if the new maximum is zero or less, or
     * below the current core size.
     */
    public void setMaximumPoolSize(int maximumPoolSize) {
        if (getThreadPoolExecutor() == null) {
            return;
        }

        getThreadPoolExecutor().setMaximumPoolSize(maximumPoolSize);
    }

    public void setKeepAliveTime(long time) {
        if (getThreadPoolExecutor() == null) {
            return;
        }

        getThreadPoolExecutor().setKeepAliveTime(time, TimeUnit.MILLISECONDS);
    }
}
