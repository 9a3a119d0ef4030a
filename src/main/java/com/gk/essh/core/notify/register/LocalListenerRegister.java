/*
 * Registers an in-process listener. A bean named by the protocol id is looked up through
 * ServiceLocator; if none exists, the protocol's url is taken as a class name and instantiated.
 * The listener gets the protocol id and protocol, then is registered with NotifyManager under each
 * non-null event name.
 */
package com.gk.essh.core.notify.register;

import com.gk.essh.core.ServiceLocator;
import com.gk.essh.core.notify.Notifiable;
import com.gk.essh.core.notify.NotifyManager;
import com.gk.essh.core.notify.protocol.Event;
import com.gk.essh.core.notify.protocol.ListenerProtocol;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.GenericsUtil;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalListenerRegister implements IListenerRegister{
	private static Logger log=LoggerFactory.getLogger(LocalListenerRegister.class);
	public Notifiable getListener(String id) {
		Notifiable listener=(Notifiable)ServiceLocator.findService(id);
		return listener;
	}

	/**
	 * Returns null if the class is missing, doesn't implement Notifiable, or can't be instantiated
	 * through an accessible no-argument constructor.
	 */
	public Notifiable createListener(String className) {
		Notifiable listener=null;
		Class<?> clazz=null;
		try {
			clazz=Class.forName(className);
			if (!GenericsUtil.isImplements(clazz, Notifiable.class.getCanonicalName())) return null;
			listener=(Notifiable) clazz.newInstance();
		} catch (ClassNotFoundException e) {
			log.warn("local class name is wrong.",e);
			return null;
		} catch (InstantiationException e) {
			log.warn("local class name is wrong.",e);
			return null;
		} catch (IllegalAccessException e) {
			log.warn("local class name is wrong.",e);
			return null;
		}
		return listener;
	}

	@Override
	public void regist(ListenerProtocol protocol) {
		Notifiable listener=this.getListener(protocol.getId());
		if (listener==null){
			log.warn(new StringBuilder("can't find notifiable bean which name is '")
				.append(protocol.getId()).append("'.").toString());
			// getUrl resolves ${...} placeholders before the name is used. An empty url ends in
			// ClassNotFoundException and a null listener.
			listener=this.createListener(protocol.getUrl());
			if (listener==null){
				log.warn(new StringBuilder("can't create notifiable object which class name is '")
				.append(protocol.getUrl()).append("'.").toString());
				return;
			}
		}
		// An empty event set aborts only after the listener has been found or created.
		Set<Event> events=protocol.getEvents();
		if (CollectionUtils.isEmpty(events)){
			log.warn("the protocol does not contain the event.");
			return;
		}
		listener.setIdentify(protocol.getId());
		listener.setProtocol(protocol);
		for (Event e:events){
			if (e!=null){
				NotifyManager.registerListener(e.getEventName(), listener);
			}
		}
	}

}
