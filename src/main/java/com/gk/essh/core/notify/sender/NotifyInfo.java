/*
 * Pairs an event with the observer that should receive it, plus a run id and an optional status.
 * Equality and hashing use only the event name and the observer's identify, so the run id and the
 * status do not distinguish two instances.
 */
package com.gk.essh.core.notify.sender;

import com.gk.essh.core.notify.Notifiable;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class NotifyInfo {
	/**
	 * 事件
	 */
	private String event;
	/**
	 * 通知观察者
	 */
	private Notifiable observer;
	
	/**
	 * 通知观察者状态
	 */
	private ObserverStatus status;
	
	/**
	 * Leaves the status null; use the four-argument constructor or setStatus to attach one.
	 */
	public NotifyInfo(String event,Notifiable observer,String runId){
		this.event = event;
		this.observer = observer;
		
		this.runId = runId;
	}
	public NotifyInfo(String event,Notifiable observer,String runId,ObserverStatus status){
		this.runId = runId;
		this.event = event;
		this.observer = observer;
		this.status = status;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public Notifiable getObserver() {
		return observer;
	}

	public void setObserver(Notifiable observer) {
		this.observer = observer;
	}

	
	public ObserverStatus getStatus() {
		return status;
	}
	public void setStatus(ObserverStatus status) {
		this.status = status;
	}
	/**
	 * Two instances are equal when "event_identify" matches, for example "order_a" on both sides.
	 * If either side has a null event or observer, the result is false unless both references are
	 * the same object.
	 */
	@Override
	public boolean equals(Object obj){
		if(super.equals(obj)) return true;
		if((obj==null)||(!(obj instanceof NotifyInfo))) return false;
		NotifyInfo notify = (NotifyInfo)obj;
		if((event == null)||(observer==null)||(notify.getEvent()==null)||(notify.getObserver()==null)) return false;
		if((event+"_"+observer.getIdentify()).equals(notify.getEvent()+"_"+notify.getObserver().getIdentify())){
			return true;
		}else return super.equals(obj);
	}
	/**
	 * Hashes the same "event_identify" key that equals compares, keeping both consistent for
	 * hash-based collections.
	 */
	@Override
	public int hashCode(){
		return new HashCodeBuilder().append(event+"_"+observer.getIdentify()).toHashCode();
	}
	private String runId;
	
	
	public String getRunId() {
		return runId;
	}
	public void setRunId(String runId) {
		this.runId = runId;
	}
}
