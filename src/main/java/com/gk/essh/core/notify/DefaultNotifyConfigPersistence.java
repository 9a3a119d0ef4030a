/*
 * Keeps listener protocols and custom events in two in-memory HashMaps keyed by listener id and
 * event name, so nothing outlives the instance. The getters return the live maps, and a later put
 * for the same key replaces the earlier value.
 */
package com.gk.essh.core.notify;

import java.util.HashMap;
import java.util.Map;

public class DefaultNotifyConfigPersistence implements INotifyConfigPersistence {
	private Map<String,String> protocols=new HashMap<String, String>();
	private Map<String,String> events=new HashMap<String, String>();
	public void persistListenerProtocol(String listenerId,
			String listenerProtocol) {
		protocols.put(listenerId, listenerProtocol);
	}

	public void persistCustomEvent(String eventName, String eventProtocol) {
		events.put(eventName, eventProtocol);
	}

	public Map<String, String> getAllListenerProtocol() {		
		return protocols;
	}
	
	public Map<String, String> getAllCustomEvent() {
		return events;
	}

	public void deleteListenerProtocol(String listenerId) {
		protocols.remove(listenerId);
	}

	public void deleteEvent(String eventName) {
		events.remove(eventName);

	}
	public String getCustomEventByEventName(String eventName){
		return events.get(eventName);
	}

	/**
	 * Writes only when the id has no entry or maps to null, so an existing protocol is kept.
	 */
	public void persistIfNotExsit(String listenerId, String listenerProtocol) {
		if( protocols.get(listenerId)==null){
			protocols.put(listenerId,listenerProtocol);
		}
		
	}

}
