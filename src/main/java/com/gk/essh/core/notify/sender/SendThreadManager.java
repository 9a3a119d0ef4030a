/*
 * Dispatches notification events to observers on a lazily grown, bounded pool of worker threads,
 * with all state held in static collections shared by every instance. sendNotify looks up the
 * observer's status and then, while holding a lock on the interned observer id, hands the task to
 * one of three threads: an idle secondary thread (for protocols with more than one thread), the
 * observer's running main thread, or any idle pool thread. If none is available, the task is
 * queued on readyList. A background thread blocks on waitList and, each time a token arrives,
 * moves queued tasks onto idle threads. Each pooled ThreadAdapter receives runningThreads and
 * waitList, so workers and this class share that state.
 */
package com.gk.essh.core.notify.sender;

import com.gk.essh.core.notify.Notifiable;
import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendThreadManager implements ISenderManager {
	
	private static Logger log = LoggerFactory
			.getLogger(SendThreadManager.class);

	/**
	 * 线程池
	 */
	private static List<ThreadAdapter> threadPool = new ArrayList<ThreadAdapter>();

	/**
	 * 监听者状态池
	 */
	private static Map<String, ObserverStatus> obStatus = new ConcurrentHashMap<String,ObserverStatus>();

	/**
	 * 正在使用中的线程，当id为A的监听者有多个线程时，key为A、A_1、A_2，
	 * 每个key对应一个线程对象
	 */
	private static Map<String, ThreadAdapter> runningThreads = new ConcurrentHashMap<String, ThreadAdapter>();
	/**
	 * 等待可用线程的事件与监听者组合
	 */
	private static LinkedBlockingQueue<NotifyInfo> readyList = new LinkedBlockingQueue<NotifyInfo>();
	
	/**
	 * 等待同步线程同步事件与监听者组合
	 */
	private static LinkedBlockingQueue<String> waitList = new LinkedBlockingQueue<String>();

	public SendThreadManager(){
		// Each construction starts another sync thread, and all of them drain the same static
		// queues.
		startSyncThread();
	}
	private void startSyncThread(){

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					try {
						// The token's value is discarded; its arrival only triggers a pass over
						// readyList.
						waitList.take();
						NotifyInfo notify = null;
						// Tasks are handed out in FIFO order, and the pass stops at the first task
						// that finds no idle thread.
						while ((notify = readyList.poll()) != null) {
							ThreadAdapter runThread = findIdleThread(notify.getObserver(),false);
							if (runThread != null) {
								log.debug(
										"wait a thread to send notify. event is {}.notify id is {}.thread is {}",
										notify.getEvent(), notify.getObserver().getIdentify(),
										runThread.getName());
								notify.setRunId(runThread.getRunId());
								runThread.addTask(notify);
							} else {//如果没有空线程就跳出
								log.debug("no more idle thread 2 send notify.");
								// This is a wholesale clear, not a trim: with the default limit of
								// 1000, a backlog of 1001 empties the whole queue.
								if(readyList.size()>getMaxWaitNotify()) {
									log.debug("clear all wait notify.list is to long,"+readyList.size());
									readyList.clear();
								}
								break;
							}
						}

					} catch (Exception e) {
						log.error("sync thread error", e);
					}
				}
			}
		
		}, "ready_task");
		thread.start();
	}
	
	/**
	 * Creates and caches an ObserverStatus the first time an identify is seen, so later calls for
	 * that id share the same status object.
	 */
	private ObserverStatus findStatus(String identify){
		ObserverStatus status = obStatus.get(identify);
		if(status!=null) return status;
		status = new ObserverStatus();
		status.setIdentify(identify);
		obStatus.put(identify, status);
		return status;
	}

	/**
	 * <p>
	 * 通知监听者
	 * </p>
	 * 
	 * @param event
	 * @param observer
	 */
	public void sendNotify(String event,Notifiable observer){
		if(observer==null) {
			log.warn("illegal listener.");
			return;
		}
		log.debug("start to send notify 4 {}",observer.getIdentify());
		String id = observer.getIdentify();
		ObserverStatus status = this.findStatus(id);
		if(!status.canRun()) {
			log.debug("can not send notify {}",observer.getIdentify());
			return;
		}
		// Equal ids intern to one String object, so dispatch for a given observer is serialized
		// across all instances.
		synchronized(id.intern()){//观察者发送线程只由一个在操作
			if(runningThreads.containsKey(id)){
				// 如果是多线程的。去找第一个空闲线程
				if(observer.getProtocol().getThreadNum()>1){
					ThreadAdapter runThread = findIdleThread(observer,true);
					if(runThread!=null){
						// 找到空闲的后台线程处理
						log.debug("start idle thread to send notify. notify id is {}.thread is {}",observer.getIdentify(),runThread.getName());
						runThread.addTask(new NotifyInfo(event, observer, runThread.getRunId(), status));
						return;
					}
				}
				// 找主线程处理
				ThreadAdapter runThread =  runningThreads.get(id);
				// Workers hold runningThreads, so the key seen at the containsKey check may
				// already be gone by this get.
				if(runThread==null){
					// 主线程已结束，重新找空闲线程
					runThread = findIdleThread(observer,false);
				}
				if(runThread==null){
					log.debug("put the task to ready list.");
					readyList.add(new NotifyInfo(event, observer, null, status));
					return;
				}
				// Re-keys the chosen thread to the bare id, marking it as the observer's main
				// thread.
				runThread.setRunId(id);
				log.debug("start first thread to send notify. event is {}.notify id is {}.thread is {}",event, observer.getIdentify(),runThread.getName());
				runThread.addTask(new NotifyInfo(event, observer, runThread.getRunId(), status));
			}else{
				//没有执行中的去找空闲线程
				ThreadAdapter runThread = findIdleThread(observer,false);
				if(runThread!=null){
					// 有空闲线程，处理通知
					log.debug("create a thread to send notify. event is {}.notify id is {}.thread is {}",event, observer.getIdentify(),runThread.getName());
					runThread.addTask(new NotifyInfo(event, observer, runThread.getRunId(), status));
				}else{//没有可用线程
					log.debug("put the task to ready list.");
					readyList.add(new NotifyInfo(event, observer, null, status));
				}
			}
		}
		
	}

	private ThreadAdapter findIdleThread(Notifiable observer,boolean isBack){
		int tNum = observer.getProtocol().getThreadNum();
		String identify = observer.getIdentify();
		ThreadAdapter thread = null;
		String key = identify;
		// 如果是查找非主要线程
		if(isBack){
			// Secondary keys run from id_1 to id_(n-1). The loop does not stop at the first free
			// key: with threadNum 3 and neither A_1 nor A_2 running, findRunnableThread is called
			// for both, and key ends as A_2.
			for(int i=1;i<tNum;i++){
				if(!runningThreads.containsKey(identify+"_"+i)){
					key = identify+"_"+i;
					thread = findRunnableThread(key);
				}
			}
			log.debug("can not find idle thread for notify {}",observer.getIdentify());
		}else{
			thread = findRunnableThread(key);
		}
		if(thread == null) {
			log.warn("no more thread for notify. add 2 first thread");
		}
		if(thread!=null){
			thread.setRunId(key);
			thread.setIdentify(identify);
			thread.setPriority(observer.getProtocol().getPriority());
			// A pooled thread is started only on its first use; afterwards it is only re-keyed.
			if(!thread.isAlive()){
				thread.start();
			}
		}
		return thread;
		
	}
	private static int threadCount = -1 ;
	/**
	 * The value is cached once it is positive. An empty or non-numeric setting gives 20, and any
	 * value above 50 also falls back to 20, so "80" yields 20, not 50.
	 */
	private int getThreadCount(){
		if(threadCount>0) return threadCount;
		String configThreadCount = ConfigManager.getConfiguration("notify-param", "notify.threadpool.size");
		if(StringUtils.isEmpty(configThreadCount)||!StringUtils.isNumeric(configThreadCount)) configThreadCount = "20";
		threadCount = Integer.parseInt(configThreadCount);
		if(threadCount>50) threadCount=20;
		return threadCount;
	}
	private static int maxWaitNotify = -1 ;
	private int getMaxWaitNotify(){
		// Works like getThreadCount, but values are capped at 1000: "5000" yields 1000.
		if(maxWaitNotify>0)return maxWaitNotify;
		String configThreadCount = ConfigManager.getConfiguration("notify-param", "notify.wait.size");
		if(StringUtils.isEmpty(configThreadCount)||!StringUtils.isNumeric(configThreadCount)) configThreadCount = "1000";
		maxWaitNotify = Integer.parseInt(configThreadCount);
		if(maxWaitNotify>1000) maxWaitNotify = 1000;
		return maxWaitNotify;
	}
	private ThreadAdapter findRunnableThread(String key){
		// A single global lock across all instances stops two callers from claiming the same idle
		// thread or growing the pool past its limit.
		synchronized("sync_create_thread".intern()){//创建线程时，就加入WaitList
			for (int i=0;i<threadPool.size();i++) {
				ThreadAdapter thread = threadPool.get(i);
				if(!thread.isRunning()){
					thread.setRunId(key);
					return thread;
				}
			}
			// The pool grows one thread per call until it reaches getThreadCount. The fifth thread
			// added is named notify-thread-pool-5, because the name uses the pool size after the
			// add.
			if(threadPool.size()<getThreadCount()){
				//没有空闲线程，则增加
				ThreadAdapter addThread = new ThreadAdapter(runningThreads);
				addThread.setWaitList(waitList);
				threadPool.add(addThread);
				addThread.setRunId(key);
				addThread.setName("notify-thread-pool-"+threadPool.size());
				return addThread;
			}
		}
		log.warn("not enough thread 4 notify. Max thread number is {}",threadCount);
		return null;
	}
}
