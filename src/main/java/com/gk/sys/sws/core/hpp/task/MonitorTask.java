/*
 * Periodic timer job that sweeps the shared channel registry held by ContextUtil. For each
 * registered channel it either closes and drops a short-connection channel that has no pending
 * callbacks, or expires callbacks that have waited more than 30 seconds by removing them and
 * running them with a null result. run guards the sweep with a flag and catches every exception,
 * so one failing sweep does not stop later ones.
 */
package com.gk.sys.sws.core.hpp.task;

import com.gk.sys.sws.core.hpp.HppCallback;
import com.gk.sys.sws.core.hpp.HppChannel;
import com.gk.sys.sws.core.hpp.util.ContextUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitorTask extends TimerTask {
	
	private static final Logger log = LoggerFactory.getLogger(MonitorTask.class);
	
	/**
	 * Set while a sweep is in progress; a run that starts while it is set does nothing.
	 */
	private boolean isRunning = false;
	@Override
	public void run() {
		if (!isRunning) {
			isRunning = true;
			// Catching here matters because an exception escaping a TimerTask ends the owning
			// Timer thread, cancelling all later sweeps.
			try {
				monitorCallback();
			} catch (Exception e) {
				log.debug("MonitorTask exception:",e);
			}
			isRunning = false;
		}
	}
	
	private void monitorCallback()  throws IOException{
		ConcurrentHashMap<String, HppChannel> channelMap =ContextUtil.getChannelMap();
		if (channelMap.isEmpty()) {
			return;
		}
		Iterator<Map.Entry<String, HppChannel>> channels = channelMap.entrySet().iterator();
		while (channels.hasNext()) {
			Map.Entry<String, HppChannel> channel = channels.next();
			if(channel == null || channel.getValue() == null){
				continue;
			}
			if (channel.getValue().isShort() && channel.getValue().getCallback().isEmpty()) {
				log.debug("key:"+channel.getKey()+",host:"+channel.getValue().getHost()+":" + channel.getValue().getPort() + " is short connect. so close it.");
				channel.getValue().sessionClose(true);
				// Removing through the iterator drops the entry from the shared map without
				// breaking the loop.
				channels.remove();
				continue;
			}
			// expire callbacks that have waited longer than 30 seconds
			Iterator<Map.Entry<String, HppCallback>> it = channel.getValue().getCallback().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, HppCallback> entry = it.next();
				long now = System.currentTimeMillis();
				// With a timestamp of 10000 and now at 40001 the age is 30001 and the callback
				// expires; an age of exactly 30000 does not.
				if (entry.getValue() != null && now - entry.getValue().getTimestamp() > 30000) {
					log.debug("key:"+channel.getKey()+",host:"+channel.getValue().getHost()+":" + channel.getValue().getPort() + " callback context key : " + entry.getKey() + " timeout");
					// The callback leaves the map before it is run, so a later sweep cannot run it
					// a second time.
					it.remove();
					entry.getValue().run(null);
				}
			}
		}
	}
}
