/*
 * Holds one listener's configuration (protocol, url, id, priority, thread count, params) and the
 * events it subscribes to. Event strings are parsed into Event objects that carry a resource type
 * and included or excluded key lists. Names that don't start with "dataChanged" are first resolved
 * through the notify config persistence service. getUrls turns the url into target addresses, and
 * needNotify applies the matching event's key filters to a NotifyBo. Both services are fetched
 * from ServiceLocator on first use and cached.
 */
package com.gk.essh.core.notify.protocol;

import com.alibaba.fastjson.JSON;
import com.gk.essh.core.ServiceLocator;
import com.gk.essh.core.notify.INotifyConfigPersistence;
import com.gk.essh.core.notify.IServiceQueryer;
import com.gk.essh.core.notify.NotifyBo;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListenerProtocol {
	private int priority=5;
	private int threadNum=1;
	private String protocol;
	private String url;
	private String id;

	private Set<Event> events=new HashSet<Event>();
	private Map<String,String> params=new HashMap<String, String>();
	private String serviceType;
	public String getProtocol() {
		return protocol;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	@Deprecated
	public String getUrl() {
		// The formatted result overwrites the url field, so config values are read once and kept.
		// A placeholder whose config value is null stays in the string and is tried again on each
		// call.
		if (url==null || StringUtils.isEmpty(url)) return "";
		if (url.contains("${") && url.contains("}")){
			url=formatUrl(url);
		}
		return url;
	}
	
	/**
	 * Set to true only by setUrl, when the url begins with "$${" and contains "}".
	 */
	private boolean useServiceType=false;
	private IServiceQueryer serviceQueryer;
	private INotifyConfigPersistence notifyConfigPersistence;
	private IServiceQueryer getIServiceQueryer(){
		if (serviceQueryer==null){
			serviceQueryer=(IServiceQueryer)ServiceLocator.findService("serviceQueryer");
		}
		return serviceQueryer;
	}
	/**
	 * For a service-type url such as "$${order}/notify", with the queryer returning hostA and
	 * hostB, the result is {"hostA/notify", "hostB/notify"}. An empty service list gives an empty
	 * array.
	 */
	public String[] getUrls(){
		if (url==null || StringUtils.isEmpty(url)) return new String[]{};
		if (useServiceType){
			List<String> list=this.getIServiceQueryer().getServiceByType(serviceType);
			String[] urls=new String[list.size()];
			int closeIndex=url.indexOf("}");
			for (int i=0;i<list.size();i++){
				urls[i]=list.get(i)+url.substring(closeIndex+1);
			}
			return urls;
		}
		return new String[]{getUrl()};
	}
	private void parseServiceType(){
		int closeIndex=url.indexOf("}");
		// Index 3 skips the "$${" prefix, so "$${order}/notify" yields "order".
		serviceType=url.substring(3,closeIndex);
	}
	/**
	 * The url must be non-null, because startsWith is called on it before any check.
	 */
	public void setUrl(String url) {
		this.url = url;
		if (url.startsWith("$${")  && url.contains("}")){
			useServiceType=true;
			parseServiceType();
		}
	}
	// replaces ${name} placeholders with values from "service-param" config; "\$" keeps a literal $
	private String formatUrl(String url) {
		// Scans the url once. An unescaped '$' arms hasDoll, a following '{' starts collecting a
		// name, and '}' ends it, looking the name up and recording "${name}" against its value.
		boolean formateStart=false;
		boolean isEscape=false;
		boolean hasDoll=false;
		StringBuilder sb=new StringBuilder(20);
		sb.append("${");
		Map<String,String> replaceTemp=new HashMap<String, String>();

		for (char ch:url.toCharArray()){
			if (ch=='\\'){
				isEscape=true;
			}else if (ch=='$' && !isEscape){
				hasDoll=true;
			}else if (ch=='}' && formateStart){
				formateStart=false;
				sb.append("}");
				String paramName=sb.toString();
				String replaceName=ConfigManager.getConfiguration("service-param", paramName.substring(2,paramName.length()-1));
				replaceTemp.put(paramName,replaceName);
				sb=new StringBuilder(20);sb.append("${");
			}else if (ch=='{' && hasDoll){
				formateStart=true;hasDoll=false;
			}else if (formateStart){
				sb.append(ch);
			}
			if (ch!='\\'){
				isEscape=false;
			}
		}
		// Escaped dollars are masked before substitution so they can't match a placeholder key,
		// then restored without the backslash. For example, "\${x}/${y}" with y=hostA becomes
		// "${x}/hostA".
		url=url.replace("\\$", "%#%");
		String result=url;
		if (!CollectionUtils.isEmpty(replaceTemp)){
			for (Map.Entry<String,String> entry:replaceTemp.entrySet()){
				String key=entry.getKey();
				String value=entry.getValue();
				// A missing config value leaves that placeholder in place.
				if (value==null) continue;
				result=result.replace(key, value);
				
			}
		}
		result=result.replace("%#%", "$");
		return result;
		
		
		
	}
	public Map<String,String> getParams() {
		return params;
	}
	public void setParams(Map<String,String> params) {
		this.params = params;
	}
	public void addParam(String paramKey,String paramValue){
		this.params.put(paramKey, paramValue);
	}
	public String getParam(String paramKey){
		return this.params.get(paramKey);
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Set<Event> getEvents() {
		return events;
	}

	/**
	 * Events "dataChanged9000" and "dataChanged5000", and every event not starting with
	 * "dataChanged", pass unfiltered; bo.getEvent() must be non-null. Only operate type "2"
	 * reaches the key filters, and any other type is forwarded.
	 */
	public boolean needNotify(NotifyBo bo){
		if ("dataChanged9000".equals(bo.getEvent()) || "dataChanged5000".equals(bo.getEvent())){
			return true;
		}
		if (!bo.getEvent().startsWith("dataChanged")){
			return true;
		}
		if ("2".equals(bo.getOperateType())){
			// An event this protocol doesn't subscribe to is not forwarded.
			Event e=getByEventName(bo.getEvent());
			if (e==null){
				return false;
			}
			//如果resType=0 或者>=8800000，直接转发
			if (e.getResType()==0||e.getResType()>=8800000){
				return true;
			}
			String content=bo.getRelationId();
			if (StringUtils.isEmpty(content)){
				return true;
			}
			Map map=null;
			try{
				map=JSON.parseObject(content, Map.class);
			}catch (Exception ex){
				//如果看数据不是JSON，就不处理，直接转发
				return true;
			}
			// An included list takes precedence: the bo is forwarded if the JSON has any of its
			// keys.
			if (!CollectionUtils.isEmpty(e.getIncluded())){
				for (String key:e.getIncluded()){
					if (map.containsKey(key)){
						return true;
					}
				}
				return false;
			}else if (!CollectionUtils.isEmpty(e.getExcluded())){
				Set<String> set=map.keySet();
				for (String key:set){
					if (e.getExcluded().contains(key)){
						continue;	
					}							
					return true;
				}
				return false;
			}else{
				//如果包含关系和不包含关系都没有的话也要转发的
				return true;
			}
			
		} 
			
		return true;
	}
	private Event getByEventName(String eventName){
		for (Event e:events){
			if (e.getEventName().equals(eventName)){
				return e;
			}
		}
		return null;
	}
	/**
	 * Adds to the existing set; earlier events are not removed.
	 */
	public void setEvents(List<String> eventStrings) {
		for (String str:eventStrings){
			addEvent(str);
		}
	}
	public void addEvent(String eventString) {
		this.events.add(eventString2Event(eventString));
	}
	/**
	 * Parses "dataChanged<resType>[inc1|inc2](exc1|exc2)". For example, "dataChanged42[a|b](c)"
	 * gives name "dataChanged42", resType 42, included {a,b} and excluded {c}. Offset 11 is the
	 * length of "dataChanged", and the number must parse as an int or NumberFormatException is
	 * thrown.
	 */
	private Event eventString2Event(String eventString) {
		Event e=new Event();
		if (eventString.startsWith("dataChanged")){
			int squareIndex=eventString.indexOf("[");
			int parenIndex=eventString.indexOf("(");
			if (squareIndex==-1 && parenIndex==-1){
				e.setEventName(eventString);
				e.setResType(Integer.parseInt(eventString.replaceAll("dataChanged","")));
				return e;
			}else if (squareIndex!=-1 && parenIndex!=-1){
				// When both lists are present, the name ends at whichever bracket comes first.
				int cut=squareIndex > parenIndex? parenIndex: squareIndex;
				e.setEventName(eventString.substring(0, cut));
				e.setResType(Integer.parseInt(eventString.substring(11, cut)));
				String[] strs=eventString.substring(parenIndex+1, eventString.indexOf(")")).split("\\|");
				for (String str:strs){
					e.getExcluded().add(str);
				}
				strs=eventString.substring(squareIndex+1,eventString.indexOf("]")).split("\\|");
				for (String str:strs){
					e.getIncluded().add(str);
				}
				return e;
			}else{
				if (squareIndex==-1){
					e.setEventName(eventString.substring(0, parenIndex));
					e.setResType(Integer.parseInt(eventString.substring(11, parenIndex)));
					// With a single list, the list runs to the second-to-last character, so the
					// closing bracket must end the string.
					String[] strs=eventString.substring(parenIndex+1, eventString.length()-1).split("\\|");
					for (String str:strs){
						e.getExcluded().add(str);
					}
					return e;
				}else if (parenIndex==-1){
					e.setEventName(eventString.substring(0, squareIndex));
					e.setResType(Integer.parseInt(eventString.substring(11, squareIndex)));
					String[] strs=eventString.substring(squareIndex+1, eventString.length()-1).split("\\|");
					for (String str:strs){
						e.getIncluded().add(str);
					}
					return e;
				}else{
					return null;
				}
			}
			
		}else{
			// Other names may map to a stored event string, which is parsed recursively; if none
			// is stored, only the name is set.
			String str=getNotifyConfigPersistence().getCustomEventByEventName(eventString);
			if (!StringUtils.isEmpty(str)){
				return eventString2Event(str);
			}
			e.setEventName(eventString);
			return e;
		}
	}
	
	private INotifyConfigPersistence getNotifyConfigPersistence() {
		if (notifyConfigPersistence==null){
			notifyConfigPersistence=(INotifyConfigPersistence)ServiceLocator.findService("notifyConfigPersistence");
		}
		return notifyConfigPersistence;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public int getThreadNum() {
		return threadNum;
	}
	public void setThreadNum(int threadNum) {
		this.threadNum = threadNum;
	}
}
