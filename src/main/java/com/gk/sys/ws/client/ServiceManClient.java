package com.gk.sys.ws.client;

import org.apache.axis2.AxisFault;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class ServiceManClient {
	public static long getNetDomainId(String url, String indexCode, int servcieType, String ip) throws AxisFault, DocumentException {
		String xml = ClientUtil.callWs(url, "getNetDomainId", "http://ws.sws.sys.gk.com",
				new Object[]{indexCode, servcieType, ip}, String.class);
		Document doc = DocumentHelper.parseText(xml);
		Node n = doc.selectSingleNode("/table/rows/row");
		// Stays 0 when the reply has no row.
		long netDomainId = 0;
		if(n != null){
			netDomainId = Long.parseLong(((Element)n).attribute("net_zone_id").getText());
		}
		return netDomainId;
	}
	
	public static String getServiceByType(String url, int serviceType, long netDomainId) throws AxisFault, DocumentException{
		// Sends an empty index code, so the lookup is by type and domain only.
		return getServiceByType(url, "", serviceType, netDomainId);
	}
	
	public static String getServiceByType(String url, String indexcode, int serviceType, long netDomainId) throws AxisFault, DocumentException{
		String sws = "http://";
		String xml = ClientUtil.callWs(url, "getServiceByType", "http://ws.sws.sys.gk.com",
				new Object[]{indexcode, serviceType, "", netDomainId}, String.class);
		Document doc = DocumentHelper.parseText(xml);
		Node n = doc.selectSingleNode("/table/rows/row");
		if(n != null){
			sws = sws + ((Element)n).attribute("ip").getText() + ":" + ((Element)n).attribute("ws_port").getText() + "/";
			Attribute attr = ((Element)n).attribute("context_path");
			if(attr != null) {
				String context = attr.getText();
				if(!StringUtils.isEmpty(context)) {
					sws = sws + context + "/";
				}
			}
		}
		return sws;
	}
}
