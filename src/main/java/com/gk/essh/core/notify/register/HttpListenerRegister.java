/*
 * Registers an HTTP listener: the protocol is wrapped in a new HttpNotifier, given the protocol
 * id, and registered with NotifyManager under each non-null event name. A protocol with no events
 * is logged and skipped.
 */
package com.gk.essh.core.notify.register;

import com.gk.essh.core.notify.Notifiable;
import com.gk.essh.core.notify.NotifyManager;
import com.gk.essh.core.notify.protocol.Event;
import com.gk.essh.core.notify.protocol.ListenerProtocol;
import com.sys.core.util.CollectionUtils;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpListenerRegister implements IListenerRegister{
	private static Logger log=LoggerFactory.getLogger(HttpListenerRegister.class);
	@Override
	public void regist(ListenerProtocol protocol) {
		Notifiable listener=this.getListener(protocol);
		if (listener==null){
			log.warn(new StringBuilder("can't find notifiable bean which name is '")
				.append(protocol.getId()).append("'.").toString());
			return;
		}
		Set<Event> events=protocol.getEvents();
		if (CollectionUtils.isEmpty(events)){
			log.warn("the protocol does not contain the event.");
			return;
		}
		listener.setIdentify(protocol.getId());
		listener.setProtocol(protocol);
		// One notifier instance is shared by all of the protocol's event names.
		for (Event e:events){
			if (e!=null){
				NotifyManager.registerListener(e.getEventName(), listener);
			}
		}
	}

	private Notifiable getListener(ListenerProtocol protocol) {
		HttpNotifier listener=new HttpNotifier(protocol);
		return listener;
	}
}
