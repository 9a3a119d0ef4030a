/*
 * Turns the static configuration into registered notification listeners. registListener first
 * stores the custom-events section, then stores any notify-regist entries not yet persisted, and
 * finally reads every stored listener string back. Each string is parsed by initProtocol and
 * fillProtocolParams into a ListenerProtocol, and createRegister resolves the register bean that
 * handles its protocol type. The persistence object must be injected through
 * setNotifyConfigPersistence before registListener runs.
 */
package com.gk.essh.core.notify.register;

import com.gk.essh.core.ServiceLocator;
import com.gk.essh.core.notify.INotifyConfigPersistence;
import com.gk.essh.core.notify.protocol.ListenerProtocol;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>读取静态配置，获取监听者</p>
 *
 */
public class StaticConfigRegisterFactory implements IRegisterFactory {

	private static Logger log = LoggerFactory
			.getLogger(StaticConfigRegisterFactory.class);

	/**
	 * 监听定义放在此段
	 */
	private final String NOTIFY_SECTION = "notify-regist";
	/**
	 * Configuration section whose key/value pairs are stored as custom events before any listener
	 * is registered.
	 */
	private final String CUSTOM_EVENTS = "custom-events";
	/**
	 * Marks the end of the protocol name in a listener string; initProtocol rejects strings
	 * without it.
	 */
	private final String PROTOCOL_SPLIT = "://";

	/**
	 * Storage for custom events and listener strings, used by registListener in three separate
	 * steps.
	 */
	private INotifyConfigPersistence notifyConfigPersistence ;

	/**
	 * Looks up the register bean named after the protocol with the suffix "ListenerRegister", so
	 * "ws" resolves to "wsListenerRegister"; the three explicit branches build the same names as
	 * the fallback. The caller treats a null result as an unsupported protocol.
	 */
	@Override
	public IListenerRegister createRegister(String protocol) {
		if ("local".equals(protocol)) {
			return (IListenerRegister) ServiceLocator
					.findService("localListenerRegister");
		} else if ("ws".equals(protocol)) {
			return (IListenerRegister) ServiceLocator
					.findService("wsListenerRegister");
		} else if("http".equals(protocol)){
			return (IListenerRegister) ServiceLocator
					.findService("httpListenerRegister");
		}
		return (IListenerRegister) ServiceLocator.findService(protocol+"ListenerRegister");
	}

	@Override
	public void registListener() {
		// Custom events are stored one entry at a time, key as name and value as definition.
		Map<String, String> map = ConfigManager.getSection(CUSTOM_EVENTS);
		if(!CollectionUtils.isEmpty(map)){
			for(Map.Entry<String ,String> entry:map.entrySet()){
				this.notifyConfigPersistence.persistCustomEvent(entry.getKey(), entry.getValue());
				log.info("register customEvent:"+entry.getKey()+"="+entry.getValue());
			}
		}
		
		// An empty or missing listener section ends registration here, so stored listeners are not
		// read back in that case.
		map = ConfigManager.getSection(NOTIFY_SECTION);
		if(CollectionUtils.isEmpty(map)){
			log.info("no listener is configed.");
			return;
		}
		
		//持久化尚未存在的监听配置
		for(Map.Entry<String,String> entry:map.entrySet()){
			// Entries that already exist in storage keep their stored value rather than the one in
			// the configuration.
			this.notifyConfigPersistence.persistIfNotExsit(entry.getKey(),entry.getValue());
		}
		
		//map转换为protocol对象
		map = this.notifyConfigPersistence.getAllListenerProtocol();
		// Iterates over the listener strings read from storage, not only the configured ones.
		// Entries with an unparsable string, an empty protocol name, an empty id or no matching
		// register are logged and skipped, so one bad entry does not stop the rest.
		for(Map.Entry<String,String> entry:map.entrySet()){
			ListenerProtocol protocol = initProtocol(entry.getKey(),entry.getValue());
			if(protocol == null) {
				log.warn("config is empty:"+entry.getKey());
				continue;
			}
			log.info("register Listner:"+protocol);
			String pName = protocol.getProtocol();
			if(StringUtils.isEmpty(pName)) {
				log.warn("protocol type is empty.");
				continue;
			}
			String id = protocol.getId();
			if(StringUtils.isEmpty(id)) {
				log.warn("listener's id is empty.");
				continue;
			}
			IListenerRegister register = createRegister(pName);
			if(register==null){
				log.warn("the protocol type ["+pName+"] is not supported.");
				continue;
			}
			register.regist(protocol);
	
		}
		
		return;
	}

	/**
	 * 格式: protocol://url?id=xxx&p=2&t=3&event=xxx&ns=namespace
	 * @param id
	 * @param protocolStr
	 * @return
	 */
	private ListenerProtocol initProtocol(String id,String protocolStr) {
		// Null or empty strings yield null, which the caller logs as empty configuration.
		if(StringUtils.isEmpty(protocolStr)) return null;
		if(!protocolStr.contains(PROTOCOL_SPLIT)){
			log.warn("the notify regist string is wrong. Must contain subString '"+PROTOCOL_SPLIT+"'"
					+ ".protocol:"+protocolStr);
			return null;
		}
		ListenerProtocol protocol = new ListenerProtocol();
		protocol.setId(id);
		// The three flags form a small state machine: protocol name, then URL, then parameters; sb
		// collects the characters of the current token.
		boolean protocolStart = true;
		boolean urlStart = false;
		boolean paramStart = false;
		StringBuilder sb = new StringBuilder(protocolStr.length());
		String lastKey ="";
		for(int i=0;i<protocolStr.length();i++){
			char ch = protocolStr.charAt(i);
			sb.append(ch);
			// Only the first ':' ends the protocol name; the two characters after it are skipped
			// as "//".
			if(protocolStart&&':'==ch){//解析协议
				protocolStart = false;
				String pName = sb.deleteCharAt(sb.length()-1).toString();
				protocol.setProtocol(pName);
				i+=2;//加2跳过后面的双斜线
				urlStart=true;
				sb.delete(0, sb.length());
				continue;
			}
			// The URL is recorded only when a '?' follows it; the parameter phase starts after
			// that.
			if(urlStart&&'?'==ch){//解析url部分
				urlStart = false;
				String url = sb.deleteCharAt(sb.length()-1).toString();
				protocol.setUrl(url);
				paramStart=true;
				sb.delete(0,sb.length());
				continue;
			}
			// The text before '=' becomes the pending key, used by the next value.
			if(paramStart&&'='==ch){//解析param键
				lastKey = sb.deleteCharAt(sb.length()-1).toString();
				sb.delete(0,sb.length());
				continue;
			}
			// The text before '&' is the value for the pending key.
			if(paramStart&&'&'==ch){//解析param值
				String value = sb.deleteCharAt(sb.length()-1).toString();
				fillProtocolParams(protocol,lastKey,value);
				sb.delete(0,sb.length());
				continue;
			}
			
			// The final value has no trailing '&', so it is taken once the last character has been
			// appended.
			if(paramStart&& i==protocolStr.length()-1){
				String value = sb.toString();
				fillProtocolParams(protocol,lastKey,value);
			}
		}
	
		// The id comes from the configuration key unless the string contains an "id" parameter.
		return protocol;
		
	}

	/**
	 * 把参数值放进protocol
	 * @param protocol
	 * @param lastKey
	 * @param value
	 */
	private void fillProtocolParams(ListenerProtocol protocol,
			String lastKey, String value) {
		// Maps the known keys id, event, p and t to typed properties; any other key becomes a
		// generic parameter. The event value is converted with CollectionUtils.toList and ignored
		// when empty.
		if("id".equals(lastKey)){
			protocol.setId(value);
		}else if("event".equals(lastKey)){
			if(!StringUtils.isEmpty(value)){
				List<String> eventList = CollectionUtils.toList(value);
				protocol.setEvents(eventList);
			}
		}else if("p".equals(lastKey)){
			// Priority defaults to 5 and is clamped to 1..10, so "p=15" gives 10 and "p=abc" keeps
			// 5.
			int priority = 5;
			if(StringUtils.isNumeric(value)){
				try {
					priority = Integer.parseInt(value);
					if(priority<1){
						priority = 1;
					}else if(priority>10){
						priority = 10;
					}
				} catch(NumberFormatException e0) {
					log.warn("priority［"+priority+"］ is wrong. The priority must be in [1-10].");
				} 
			}
			protocol.setPriority(priority);
		}
		else if("t".equals(lastKey)){
			// Thread count defaults to 1 when the value is absent or not numeric, and values below
			// 1 become 1.
			int tNum = 1;
			if(StringUtils.isNumeric(value)){
				try {
					tNum = Integer.parseInt(value);
					if(tNum<1){
						tNum = 1;
					}else if(tNum>4){
						tNum = 2;
					}
				} catch(NumberFormatException e0) {
					log.warn("thread number［"+tNum+"］ is wrong. The t must be in [1-4].");
				} 
				
			}
			protocol.setThreadNum(tNum );
		}
		else{
			// Stores unknown keys such as "method" or "ns", which WebServiceNotifier reads later.
			protocol.addParam(lastKey, value);
		}
	}

	/**
	 * Must be set before registListener is called.
	 */
	public void setNotifyConfigPersistence(
			INotifyConfigPersistence notifyConfigPersistence) {
		this.notifyConfigPersistence = notifyConfigPersistence;
	}

	

}
