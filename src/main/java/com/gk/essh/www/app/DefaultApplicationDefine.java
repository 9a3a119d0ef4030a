/*
 * Lazily loads node-config.xml from the classpath into one flat attribute map the first time any
 * getter runs, using a double-checked flag under syncObj. Attributes of /config/service and
 * /config/sws are stored under keys prefixed "service." and "sws.". Each /config/netzones/netzone
 * element becomes its own attribute map, and the list of these is stored under "services.netzone".
 * reload() clears the map and the flag, so the next getter reads the file again.
 */
package com.gk.essh.www.app;

import com.sys.core.util.CollectionUtils;
import com.sys.core.util.XMLUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultApplicationDefine implements IApplicationDefine {

	private static Logger log = LoggerFactory
			.getLogger(DefaultApplicationDefine.class);

	private Map<String, Object> attributes = new HashMap<String, Object>();

	private boolean init = false;

	private Object syncObj = new Object();
	private void init(){
		if(init){
			return;
		}
		synchronized(syncObj){
			if(init){
				return;
			}
			if(log.isDebugEnabled()){
				log.debug("try to open node-config.xml");
			}
			File file = null;
			try {
				// The resource URL path is percent-decoded as UTF-8, so a folder name containing
				// %20 maps to a real path with a space.
				file = new File(URLDecoder.decode(
						DefaultApplicationDefine.class.getClassLoader()
								.getResource("node-config.xml").getPath()
						, "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				log.error("can not open node-config.xml", e1);
			}
			// file is null only when decoding failed; init stays false, so a later call tries the
			// whole load again.
			if (file == null) {
				log.error("open file node-config.xml failed");
				return;
			}
			Document doc = XMLUtils.getXmlDocment(file);
			if(log.isDebugEnabled()){
				log.debug("open node-config.xml success");
			}
			Element e = (Element) doc.selectSingleNode("/config/service");
			if (e != null) {
				@SuppressWarnings("unchecked")
				List<Attribute> attrs = e.attributes();
				for (Attribute attr : attrs) {
					// For example, service index_code="A1" becomes key "service.index_code" with
					// value "A1", which getIndexCode reads.
					attributes.put("service." + attr.getName(), attr.getValue());
				}
			}
			e = (Element) doc.selectSingleNode("/config/sws");
			if (e != null) {
				@SuppressWarnings("unchecked")
				List<Attribute> attrs = e.attributes();
				for (Attribute attr : attrs) {
					attributes.put("sws." + attr.getName(), attr.getValue());
				}
			}
			@SuppressWarnings("unchecked")
			List<Element> es = doc.selectNodes("/config/netzones/netzone");
			if(CollectionUtils.isEmpty(es)){
			} else {
				List<Map<String, String>> netzoneList = new ArrayList<Map<String,String>>();
				for(Element e1 : es){
					Map<String, String> tmap = new HashMap<String, String>();
					@SuppressWarnings("unchecked")
					List<Attribute> attrs = e1.attributes();
					for(Attribute attr : attrs){
						tmap.put(attr.getName(), attr.getValue());
					}
					netzoneList.add(tmap);
				}
				attributes.put("services.netzone", netzoneList);
			}
			// The flag is set only after the map is filled, so the unsynchronized check in init()
			// skips work only after a complete load.
			init = true;
			return;
		}
	}

	@Override
	public Object getAppAttr(String attrName) {
		init();
		return attributes.get(attrName);
	}

	@Override
	public Map<String, Object> getAppAttrs() {
		init();
		// Returns the field itself, so a later reload() also empties the map a caller already
		// holds.
		return attributes;
	}

	@Override
	public String getIndexCode() {
		init();
		return (String) attributes.get("service.index_code");
	}

	@Override
	public Object getMBean() {
		init();
		// Runs init() for its side effect only; no bean is kept, so the result is null.
		return null;
	}
	@Override
	public void reload(){
		init = false;
		this.attributes.clear();
	}

}
