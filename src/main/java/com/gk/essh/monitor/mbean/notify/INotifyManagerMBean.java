package com.gk.essh.monitor.mbean.notify;

import java.util.List;
import java.util.Map;

public interface INotifyManagerMBean {

    public boolean isEnable();

	public List<String> listRegistEvents();
	
	/**
	 * 查询注册监听器
	 * <br><p>
	 * notify register listener
	 * @return Map&ltString, List&ltString&gt&gt<p>
			event - List&ltString&gt listener id(class name,toString)
	 */
	public Map<String, List<String>> mapRegistListener();
	
	
	/**
	 * 根据事件查询已经注册的监听器
	 * @param event the event to match
	 * @return listener id(simple class name) of each listener registered for the event
	 */
	public List<String> listRegistListenerByEvent(String event);	
}
