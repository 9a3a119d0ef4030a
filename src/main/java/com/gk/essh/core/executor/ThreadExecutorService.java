/*
 * Runs tasks on one shared thread pool whose sizes come from the "thread-config" settings; the
 * pool is built when the class loads and rebuilt by shutdown. The static execute and submit
 * methods hand work to that pool and log, rather than throw, when it refuses a task. isShutdown
 * and isTerminated report on whichever pool is current.
 */
package com.gk.essh.core.executor;

import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadExecutorService {
	
	private static Logger log = LoggerFactory.getLogger(ThreadExecutorService.class);
	
	protected static  ExecutorService executor;
	
	
	static{
		initPool();
	}
	
	
	private static  void initPool() {

		String configThreadCount = ConfigManager.getConfiguration("thread-config",
				"service.thread.count");
		String configThreadMin = ConfigManager.getConfiguration("thread-config",
				"service.thread.minimum");
		String timeKeepAlive = ConfigManager.getConfiguration("thread-config",
				"service.thread.keep-alive");
		// Each setting is parsed by toInt and clamped to its range, but a missing, blank or
		// unparseable value returns the default without clamping. For example, a count of "500"
		// gives 200, and with no minimum set the core size equals that max of 200.
		int poolMax = toInt(configThreadCount, 20, 200, 5);
		int poolMin = toInt(configThreadMin, poolMax, poolMax, Math.min(8, poolMax));
		int keepAlive = 0;
		// Keep-alive applies only to threads above the core size, so it stays 0 when both sizes
		// match; otherwise it is clamped to 30 seconds through one day.
		if(poolMax!=poolMin){
			keepAlive = toInt(timeKeepAlive, 300, 24*60*60, 30);
		}
		
		log.info("init excutor. pool max_size:{} core_size:{} idle-keep-alive:{}",new Object[]{poolMax,poolMin,keepAlive});
		
		executor = new ThreadPoolExecutor(poolMin,poolMax,keepAlive,TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>());
	}
	
	public static void execute(Runnable cmd){
		if(cmd==null){
			log.info("task is null.");
			return ;
		}
		log.info("start execute task:"+cmd.getClass().getName());
		try{
			executor.execute(cmd);
		}catch(RejectedExecutionException e){
			log.error("execute task error.", e);
		}catch(Exception e){
			log.error("execute task error.", e);
		}
	}
	
	public static <T> Future<T> submit(Callable<T> call){
		if(call==null){
			log.info("task is null");
			// Callers get null both here and when the pool rejects the task below, so they must
			// check it before using the Future.
			return null;
		}
		log.info("submit execute task:"+call.getClass().getName());
		Future<T> result = null;
		try{
			result = executor.submit(call);
		}catch(RejectedExecutionException e){
			log.error("submit task error.", e);
		}catch(Exception e){
			log.error("submit task error.", e);
		}
		
		return result;
	}
	
	public static void shutdown(){
		try{
			// The old pool stops taking tasks but still finishes queued ones, while initPool swaps
			// in a fresh pool. Later calls therefore still run, and isShutdown reports false for
			// the new pool.
			executor.shutdown();
			log.info("renew excutor.");
			initPool();
		}catch(Exception e){
			log.error("shutdown execut service error.", e);
		}
	}
	
	public static boolean isShutdown(){
		return executor.isShutdown();
	}
	
	public static boolean isTerminated(){
		return executor.isTerminated();
	}
	
	
	/**
	 * The arguments come in the order default, max, then min, and only a parsed number is clamped.
	 * For example, " 3 " with a min of 5 returns 5 after trimming.
	 */
	private static int toInt(String str, int defaultValue, int max, int min) {
		if (str == null) {
			return defaultValue;
		}
		str = str.trim();
		if (StringUtils.isEmpty(str)) {
			return defaultValue;
		}
		try {
			int v = Integer.parseInt(str);
			if (v > max)
				return max;
			if (v < min)
				return min;
			return v;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

}
