/*
 * Reports NotifyManager's static state for monitoring: whether notification is enabled, which
 * events are registered, and which listeners each event has. Listener objects are flattened into
 * strings so the results carry only text.
 */
package com.gk.essh.monitor.mbean.notify;

import com.gk.essh.core.notify.Notifiable;
import com.gk.essh.core.notify.NotifyManager;
import com.sys.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NogifyManagerMBean  implements INotifyManagerMBean {
	
	public NogifyManagerMBean(){
	}
	
	public boolean isEnable() {
		return NotifyManager.isEnable();
	}	
	
	public List<String> listRegistEvents() {
		return NotifyManager.events();	
	}

	/**
	 * Every event in the listener map gets an entry, even one whose listener list is empty, which
	 * maps to an empty list. A listener with id "a" of class com.x.L appears as "a(com.x.L,<its
	 * toString>)".
	 */
	public Map<String, List<String>> mapRegistListener() {
		
		Map<String, List<String>> result=new HashMap<String, List<String>>();
		Map<String, List<Notifiable>> listenerMap=NotifyManager.getListeners();
		
		// When the listener map is judged empty, an empty result map is returned rather than null.
		if(CollectionUtils.isEmpty(listenerMap))
			return result;
		
		
		for(Map.Entry<String, List<Notifiable>> entry :listenerMap.entrySet()){
			String event=entry.getKey();
			List<Notifiable> listeners=entry.getValue();
			List<String> listenerNameList=new ArrayList<String>();
			
			if(!CollectionUtils.isEmpty(listeners)){
				for(Notifiable listener:listeners){
					String listenerId=listener.getIdentify();
					String type=listener.getClass().getName();
					String obj=String.valueOf(listener);
					listenerNameList.add(listenerId+"("+type+","+obj+")");
				}
			}
			result.put(event, listenerNameList);
		}		
		return result;
	}

	/**
	 * Uses a shorter format than mapRegistListener, with the simple class name and no toString.
	 * The same listener appears as "a(L)".
	 */
	public List<String> listRegistListenerByEvent(String event) {
		List<String> listenerNameList=new ArrayList<String>();
		Map<String, List<Notifiable>> listenerMap=NotifyManager.getListeners();
		
		if(CollectionUtils.isEmpty(listenerMap))
			return listenerNameList;

		// An event with no entry, or with an empty listener list, yields an empty list rather than
		// null.
		List<Notifiable> listeners=listenerMap.get(event);
		if(CollectionUtils.isEmpty(listeners))
				return listenerNameList;
		
		for(Notifiable listener:listeners){
			String listenerId=listener.getIdentify();
			String type=listener.getClass().getSimpleName();
			listenerNameList.add(listenerId+"("+type+")");
		}			
		return listenerNameList;
	}

}
