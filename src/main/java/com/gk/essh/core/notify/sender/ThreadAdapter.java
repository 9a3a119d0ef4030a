/*
 * Worker thread that takes queued notifications one at a time, delivers each to its observer and
 * records the outcome on that notification's status. addTask registers the thread in the shared
 * runningThreads map under the task's run id and queues the task. run loops forever; when the
 * queue is empty after a delivery it marks itself idle, removes its map entry and posts "ready" to
 * waitList. syncObj keeps that idle check and addTask's registration from interleaving.
 * setWaitList must be called before the first delivery finishes.
 */
package com.gk.essh.core.notify.sender;

import com.gk.essh.core.notify.Notifiable;
import com.gk.essh.core.notify.exception.NotifyException;
import com.gk.essh.core.notify.exception.SendNotifyTimeOutException;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadAdapter extends  Thread {
	
	private static Logger  log=LoggerFactory.getLogger(ThreadAdapter.class);
	private LinkedBlockingQueue<NotifyInfo> queue = new LinkedBlockingQueue<NotifyInfo>();
	
	private Object syncObj=new Object();
	
	private LinkedBlockingQueue<String> waitList;
	
	private String runId;
	
	
	private String identify;
	
	private Map<String,ThreadAdapter> runningThreads;
	
	public ThreadAdapter(Map<String,ThreadAdapter> map){
		this.runningThreads=map;
	}
	
	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	private AtomicBoolean running = new AtomicBoolean(false);
	
	public boolean isRunning() {
		return this.running.get();
	}
	
	public void run(){
		for(;;){
			log.debug(new StringBuilder("start to run thread. thread id is ")
			.append(identify).toString());
			ObserverStatus status=null;
			NotifyInfo notify=null;
			try {
				try {
					// Blocks until a task is queued.
					notify=queue.take();
					if(notify==null||notify.getEvent()==null||notify.getObserver()==null){
						// incomplete notification: clean up and wait for the next one
						continue;
					}
					status=notify.getStatus();
					this.running.getAndSet(true);
					Notifiable observer=notify.getObserver();
					observer.notifys(notify.getEvent());
					// Status codes: 1 on success with the error count reset, -1 for notify or
					// timeout failures without counting, -3 for any other exception, which also
					// increments the error count.
					status.setStatus(1);
					status.setErrorTimes(0);
				}catch(SendNotifyTimeOutException e){
					status.setStatus(-1);
				} catch (NotifyException e) {
					status.setStatus(-1);
				}catch(Exception e2){
					log.error(e2.getMessage(),e2);
					status.setStatus(-3);
					status.addErrorTimes();
				}
			}finally{
				// The finally block also runs after the continue above, where status is still
				// null, so no send time is recorded.
				if(status!=null){
					status.setLastSendTime(System.currentTimeMillis());
				}
				// This holds the same lock as addTask. A task added concurrently is either queued
				// before this empty check, so the thread stays running, or sees running as false
				// afterwards and registers the thread again.
				synchronized(syncObj){
					if(queue.size()==0){
						this.running.getAndSet(false);
						runningThreads.remove(this.runId);
						this.waitList.add("ready");
					}
				}
			}
			log.debug(new StringBuilder("finish run  thread  ")
			.append(identify).toString());
		}
	}

	
	public void addTask(NotifyInfo task){
		synchronized(syncObj){
			// When idle, the thread takes the task's run id as its key in the map before queuing
			// the task.
			if(this.running.get()==false){
				this.runningThreads.put(task.getRunId(), this);
				this.runId=task.getRunId();
				this.running.getAndSet(true);
				queue.add(task);
			}else{
				// While running, a task equal to one already queued is dropped.
				if(queue.contains(task)){
					return;
				}else{
					queue.add(task);
				}
			}
		}
	}


	public String getRunId() {
		return runId;
	}


	public void setRunId(String runId) {
		this.runId = runId;
	}


	public LinkedBlockingQueue<String> getWaitList() {
		return waitList;
	}


	public void setWaitList(LinkedBlockingQueue<String> waitList) {
		this.waitList = waitList;
	}
	
	
	
}
