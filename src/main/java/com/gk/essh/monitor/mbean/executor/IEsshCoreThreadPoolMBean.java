/*
 * Management view of a thread pool: read-only counters and sizes, plus setters for the core size,
 * maximum size and keep-alive time.
 */
package com.gk.essh.monitor.mbean.executor;

public interface IEsshCoreThreadPoolMBean {
    /* 有效线程计数 */
    public abstract int getActiveCount();

    /* 核心线程池大小 */
    public abstract int getCorePoolSize();

    /**
     * Highest number of threads the pool has held at once.
     */
    public abstract int getLargestPoolSize();

    /* 允许的最大线程数 */
    public abstract int getMaximumPoolSize();

    /* 池大小 */
    public abstract int getPoolSize();

    /* 保持存活时间 */
    public abstract long getKeepAliveTime();

    /* 返回被调度执行的大致任务总数 */
    public abstract long getTaskCount();

    /* 返回已完成执行的大致任务总数 */
    public abstract long getCompletedTaskCount();

    /* 等待被处理之线程数 */
    public abstract long getWaittingThreadCount();

    /* 设置核心池大小 */
    public abstract void setCorePoolSize(int corePoolSize);

    /* 设置最大线程 */
    public abstract void setMaximumPoolSize(int maximumPoolSize);

    /**
     * Sets the keep-alive time; the implementation takes the value in milliseconds.
     */
    public abstract void setKeepAliveTime(long time);
}
