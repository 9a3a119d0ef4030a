/*
 * Registers a listener for the "ws" protocol. It wraps the protocol in a WebServiceNotifier, binds
 * it to the protocol's id, and registers it with NotifyManager once for each event.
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

/**
 *通知通过 WebService 监听器注册器
 *
 */
public class WebServiceListenerRegister implements IListenerRegister {
	private static Logger log = LoggerFactory.getLogger(WebServiceListenerRegister.class);

	/**
	 * Events are checked before the listener is changed, so a protocol without events leaves
	 * nothing registered. Null events in the set are skipped.
	 */
	@Override
	public void regist(ListenerProtocol protocol) {
		Notifiable listener = getListener(protocol);
		if(listener==null){
			log.warn("can't find notifiable bean which name is '"+protocol.getId()+"'.");
			return;
		}
		Set<Event> events = protocol.getEvents();
		if(CollectionUtils.isEmpty(events)){
			log.warn("the protocol does not contain the event.");
			return;
		}
		// The same listener instance is registered under every event name, so all events share one
		// identity and one protocol.
		listener.setIdentify(protocol.getId());
		listener.setProtocol(protocol);
		for(Event e:events){
			if(e!=null)
			NotifyManager.registerListener(e.getEventName(), listener);
		}
	}
	
	/**
	 * 通过 webservice 绑定监听者
	 * @param protocol
	 * @return
	 */
	private Notifiable getListener(ListenerProtocol protocol) {
		WebServiceNotifier listener = new WebServiceNotifier(protocol);
		return listener;
	}

}
