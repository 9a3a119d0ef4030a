/*
 * Thread that wakes at each whole second and asks the scheduler to launch tasks for that second.
 * It keeps the last launched second so that no second is launched twice. When it falls behind by
 * more than one and less than ten seconds, it first launches each skipped second. An interrupt
 * during sleep ends the loop and the thread.
 */
package com.sys.core.scheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 类名: TimerDaemon</br>
 */
class TimerDaemon extends Thread {

	private static final Logger LOG = LoggerFactory.getLogger(TimerDaemon.class);
	private String guid;
	private Scheduler scheduler;

	/**
	 * 
	 * 方法名: TimerDaemon
	 * 描述: 构造函数
	 * 输入: @param scheduler
	 */
	public TimerDaemon(Scheduler scheduler) {
		this.guid = GUIDGenerator.generate();
		this.scheduler = scheduler;
		String name = "gk::scheduler-" + scheduler.getGuid();
		setName(name);
	}

	/**
	 * 
	 * 方法名: getGuid
	 * 描述: 获取当前类的唯一标识
	 * 输入: @return
	 */
	public Object getGuid() {
		return guid;
	}
	
	public void run() {
		long lastSecond = System.currentTimeMillis();
		while (true) {
			//获取当前时间的下一秒(1秒后)
			long nextSecond = (System.currentTimeMillis() / 1000 + 1) * 1000;
			//如果确保nextSecond每秒都在定期变化
			if (nextSecond == lastSecond) {
				nextSecond += 1000L;
			} else {
				/**
				 * 为了防止错过调度时间（如：下一秒）而导致定时任务执行不了
				 * 这里做了补救措施，对间隔不超过10秒的错过的每一秒
				 * 都补充启动一次调度
				 */
				long interval = nextSecond - lastSecond;
				// Example: last launched 5000, woken at 8300. nextSecond is 9000 and interval is
				// 4000, so 6000, 7000 and 8000 are launched here and 9000 below. Gaps of ten
				// seconds or more skip catch-up, as does the unaligned start time.
				if (interval > 1000L && interval < 10000L) {
					for (long lostSecond = lastSecond + 1000L; lostSecond < nextSecond; lostSecond += 1000L) {
						//这里尝试启动所有的任务
						scheduler.spawnLauncher(lostSecond);
						lastSecond = lostSecond;
					}
				}
			}
			/***************************************************************************************************
			 * 计算距下一秒的剩余时间,如果时间<=0说明已经过了该秒,直接启动调度
			 **************************************************************************************************/
			long sleepTime = nextSecond - System.currentTimeMillis();
			//休眠到下一秒
			if (sleepTime > 1000L) {
				// Reached only after nextSecond was pushed one second ahead. Looping recomputes it
				// instead of sleeping longer than a second.
				continue;
			}
			if (sleepTime > 0) {
				try {
					sleep(sleepTime);
				} catch (InterruptedException e) {
					LOG.error("latch.await InterruptedException", e);
					break;
				}
			}
			//启动调度
			scheduler.spawnLauncher(nextSecond);
			lastSecond = nextSecond;
		}
	}
}
