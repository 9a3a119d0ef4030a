/*
 * Implements LogNotify storage by calling remote web-service operations rather than a local
 * database. Every public method follows one pattern. It builds the endpoint from the inherited URL
 * prefix and link info plus "services/ICommonService", packs positional arguments into an Object
 * array, and calls ClientUtil.callWs. It then turns the reply text into a WsResponse through a
 * converter and accepts only result code "0". Failures surface as an unchecked
 * SwsConnectException: code "-1" for a null converted response, the server's own code for any
 * other non-zero result, or "-2" for an AxisFault. Before sending, saves serialise notifications
 * into an XML table string, escaping text fields with toXml.
 */
package com.gk.essh.extend.impl.notify.ws;

import com.gk.essh.extend.entity.LogNotify;
import com.gk.essh.extend.impl.SwsInfoFinder;
import com.gk.sys.ws.client.ClientUtil;
import com.gk.sys.ws.util.IWsResponseConverter;
import com.gk.sys.ws.util.WsResponse;
import com.gk.sys.ws.util.WsResponseUtils;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.StringUtils;

import java.util.List;
import java.util.Map;

import org.apache.axis2.AxisFault;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogNotifyDaoBySws extends SwsInfoFinder implements
		ILogNotifyDaoBySws {
	/**
	 * Needed because ILogNotifyDaoBySws extends Serializable, which makes this class serializable
	 * too.
	 */
	private static final long serialVersionUID = -2282277096767673773L;
	
	/**
	 * Logs the target and raw reply of every call at debug level, and AxisFault failures at error
	 * level.
	 */
	private static final Logger log = LoggerFactory.getLogger(LogNotifyDaoBySws.class);
	
	@Override
	public void deleteById(Long id) {
		// Wraps the single id in a one-element Long array, so this call uses the same
		// deleteLogNotify operation and argument shape as deleteByIds.
		Object[] args = {new Long[]{id}};
		// Rebuilt on each call from the inherited prefix and link info rather than kept in a
		// field.
		String endpoint = getURLPrefix() + getWSLinkInfo() + "services/ICommonService";
		String method = "deleteLogNotify";
		SwsConnectException exception;
		try {
			// The guard skips building the request string when debug logging is off.
			if (log.isDebugEnabled()){
				log.debug(new StringBuilder("request sws:").append(endpoint).append(":").append(method).toString());
			}
			String swsRes = ClientUtil.callWs(endpoint, method,
					"http://ws.sws.sys.gk.com", args);
			
			if (log.isDebugEnabled()){
				log.debug(swsRes);
			}
			
			// The converter discards every row; for a delete only the result code matters.
			WsResponse<Object> response = WsResponseUtils.convertResponse(
					swsRes, new IWsResponseConverter<Object>() {
						@Override
						public Object convert(Map<String, String> attrs) {
							return null;
						}
						
					});
			// "0" is the only success value. A null response gets code "-1", and any other code is
			// passed on unchanged, so a reply with code "3" throws with code "3".
			if (response == null || !"0".equals(response.getResultCode())) {
				exception = new SwsConnectException();
				if (response == null) {
					exception.setCode("-1");
				} else {
					exception.setCode(response.getResultCode());
				}
				// This exception leaves the try block untouched by the catch below. It must be
				// unchecked because no throws clause is declared, so it cannot be an AxisFault.
				throw exception;
			}
		} catch (AxisFault e) {
			log.error("call sws error", e);
			// Transport and SOAP faults get code "-2", which keeps them apart from errors the
			// server reports.
			exception = new SwsConnectException(e);
			exception.setCode("-2");
			throw exception;
		}
	}

	@Override
	public void deleteByIds(List<Long> ids) {
		// The whole id list becomes one Long[] argument, so the batch goes out in a single remote
		// call.
		final Long[] _ids = CollectionUtils.toLongObjArray(ids);
		Object[] args = { _ids };
		String endpoint = getURLPrefix() + getWSLinkInfo() + "services/ICommonService";
		String method = "deleteLogNotify";
		SwsConnectException exception;
		try {
			if (log.isDebugEnabled()){
				log.debug(new StringBuilder("request sws:").append(endpoint).append(":").append(method).toString());
			}
			String swsRes = ClientUtil.callWs(endpoint, method,
					"http://ws.sws.sys.gk.com", args);
			if (log.isDebugEnabled()){
				log.debug(swsRes);
			}
			final WsResponse<Object> response = WsResponseUtils.convertResponse(
					swsRes, new IWsResponseConverter<Object>() {
						@Override
						public Object convert(Map<String, String> attrs) {
							return null;
						}

					});

			// Same result-code rule as deleteById: "-1" for a null response, otherwise the
			// server's non-zero code.
			if (response == null || !"0".equals(response.getResultCode())) {
				exception = new SwsConnectException();
				if (response == null) {
					exception.setCode("-1");
				} else {
					exception.setCode(response.getResultCode());
				}
				throw exception;
			}
		} catch (AxisFault e) {
			log.error("call sws error", e);
			exception = new SwsConnectException(e);
			exception.setCode("-2");
			throw exception;
		}
	}

	@Override
	public List<LogNotify> queryPage(String[] keys, Object[] params,
			int pageNo, int pageSize, String orderName, boolean isDesc) {
		// The remote operation takes four positional arguments: data type, listener, page number
		// and page size. The two filters default to empty strings when no matching key is given.
		Object[] args = new Object[4];
		// 0-数据类型
		// 1-监听器
		// 2-pageNo
		// 3-pageSize
		args[0] = "";
		args[1] = "";
		args[2] = pageNo;
		args[3] = pageSize;
		// index walks params in step with keys, so params must be at least as long as keys or an
		// ArrayIndexOutOfBoundsException is thrown. A null keys array throws NullPointerException.
		int index = 0;
		// Keys other than dataType and listener are skipped, and a repeated key keeps its last
		// value. For example, keys {"listener","dataType"} with params {"L","D"} give args
		// {"D","L",pageNo,pageSize}.
		for (String key : keys) {
			if ("dataType".equals(key)) {
				args[0] = params[index];
			} else if ("listener".equals(key)) {
				args[1] = params[index];
			} 
			index++;
		}
		
		String endpoint = getURLPrefix() + getWSLinkInfo() + "services/ICommonService";
		String method = "queryLogNotify";
		SwsConnectException exception;
		try {
			if (log.isDebugEnabled()){
				log.debug(new StringBuilder("request sws:").append(endpoint).append(":").append(method).toString());
			}
			String swsRes = ClientUtil.callWs(endpoint, method,
					"http://ws.sws.sys.gk.com", args);
			
			if (log.isDebugEnabled()){
				log.debug(swsRes);
			}

			// NotifyBoConverter maps each returned row's attributes into a LogNotify.
			IWsResponseConverter<LogNotify> converter = new NotifyBoConverter();
			WsResponse<LogNotify> response = WsResponseUtils.convertResponse(
					swsRes, converter);
			if (response == null || !"0".equals(response.getResultCode())) {
				exception = new SwsConnectException();
				if (response == null) {
					exception.setCode("-1");
				} else {
					exception.setCode(response.getResultCode());
				}
				throw exception;
			}
			// Rows come back as the converter built them, in the order the WsResponse holds them.
			return response.getRows();
		} catch (AxisFault e) {
			log.error("call sws error", e);
			exception = new SwsConnectException(e);
			exception.setCode("-2");
			throw exception;
		}
	}

	@Override
	public List<LogNotify> queryPage(String key, Object param, int pageNo,
			int pageSize, String orderName, boolean isDesc) {
		// Single-filter form of the method above. Only one of data type or listener can be set,
		// and a key that is neither, or null, leaves both as empty strings.
		Object[] args = new Object[4];
		// 0-数据类型
		// 1-监听器
		// 2-pageNo
		// 3-pageSize
		args[0] = "";
		args[1] = "";
		args[2] = pageNo;
		args[3] = pageSize;
		if ("dataType".equals(key)) {
			args[0] = param;
		} else if ("listener".equals(key)) {
			args[1] = param;
		}
		String endpoint = getURLPrefix() + getWSLinkInfo() + "services/ICommonService";
		String method = "queryLogNotify";
		SwsConnectException exception;
		try {
			if (log.isDebugEnabled()){
				log.debug(new StringBuilder("request sws:").append(endpoint).append(":").append(method).toString());
			}
			
			String swsRes = ClientUtil.callWs(endpoint, method,
					"http://ws.sws.sys.gk.com", args);
			if (log.isDebugEnabled()){
				log.debug(swsRes);
			}

			IWsResponseConverter<LogNotify> converter = new NotifyBoConverter();
			WsResponse<LogNotify> response = WsResponseUtils.convertResponse(
					swsRes, converter);
			// Same result-code rule as the other calls.
			if (response == null || !"0".equals(response.getResultCode())) {
				exception = new SwsConnectException();
				if (response == null) {
					exception.setCode("-1");
				} else {
					exception.setCode(response.getResultCode());
				}
				throw exception;
			}
			return response.getRows();
		} catch (AxisFault e) {
			log.error("call sws error", e);
			exception = new SwsConnectException(e);
			exception.setCode("-2");
			throw exception;
		}
	}
	
	/**
	 * Builds a one-row XML table: a fixed head with result_code "0" and size "1", then one row
	 * element carrying the notification's fields as attributes.
	 */
	private String transNotify2Xml(LogNotify notify){
		StringBuilder tmp = new StringBuilder(400);
		tmp.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		tmp.append("<table><head><result result_code=\"0\" message=\"\" size=\"1\"/></head><rows><row ");
		// String fields pass through toXml, so quotes, ampersands and angle brackets cannot end
		// the double-quoted attribute early; isRelation and operateType are appended as they are.
		// Every row also carries the fixed tag attribute.
		tmp.append("c_datatype=\"").append(toXml(notify.getDataType())).append("\" ")
		.append("i_is_relation=\"").append(notify.getIsRelation()).append("\" ")
		.append("c_operate_type=\"").append(notify.getOperateType()).append("\" ")
		.append("c_data_ids=\"").append(toXml(notify.getDataId())).append("\" ")
		.append("c_listener=\"").append(toXml(notify.getListener())).append("\" ")
		.append("c_relation_id=\"").append(toXml(notify.getRelationId())).append("\" ")
		.append("c_creator=\"").append(toXml(notify.getCreator())).append("\" ")
		.append("c_event=\"").append(toXml(notify.getEvent())).append("\" ")
		.append("tag=\"LOG_NOTIYF\"");
		tmp.append("/></rows></table>");
		return tmp.toString();
	}
	
	private String transNotifyList2Xml(List<LogNotify> notifyList){
		// A list that CollectionUtils.isEmpty reports as empty yields an empty string, which
		// save(List) still sends to the service.
		if (CollectionUtils.isEmpty(notifyList)){
			return "";
		}
		StringBuilder tmp = new StringBuilder(400);
		tmp.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		// The head is the same fixed header as in the single-row form.
		tmp.append("<table><head><result result_code=\"0\" message=\"\" size=\"1\"/></head><rows>");
		// Each notification becomes one self-closing row element with the same attributes as in
		// transNotify2Xml, in list order.
		for (LogNotify notify : notifyList) {
			tmp.append("<row ");
			tmp.append("c_datatype=\"").append(toXml(notify.getDataType())).append("\" ")
			.append("i_is_relation=\"").append(notify.getIsRelation()).append("\" ")
			.append("c_operate_type=\"").append(notify.getOperateType()).append("\" ")
			.append("c_data_ids=\"").append(toXml(notify.getDataId())).append("\" ")
			.append("c_listener=\"").append(toXml(notify.getListener())).append("\" ")
			.append("c_relation_id=\"").append(toXml(notify.getRelationId())).append("\" ")
			.append("c_creator=\"").append(toXml(notify.getCreator())).append("\" ")
			.append("c_event=\"").append(toXml(notify.getEvent())).append("\" ")
			.append("tag=\"LOG_NOTIYF\"");
			tmp.append("/>");
		}
		tmp.append("</rows></table>");
		return tmp.toString();
	}
	
	/**
	 * Escapes the five XML special characters for use inside an attribute value. When
	 * StringUtils.isEmpty is true, it returns an empty string.
	 */
	private static String toXml(String str) {
		if (StringUtils.isEmpty(str)) {
			return "";
		}
		char[] ts = str.toCharArray();
		// Twice the length is only a sizing hint; the builder grows if the escapes need more room.
		StringBuilder sb = new StringBuilder(str.length() * 2);
		for (char c : ts) {
			switch (c) {
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			default:
				sb.append(c);
				break;
			}
		}
		// Every escape replaces one char with several, so equal lengths mean nothing changed and
		// the original string is returned. For example, "a<b" becomes "a&lt;b", 6 chars against 3,
		// so the built string is returned.
		if (sb.length() == str.length()) {
			return str;
		}
		return sb.toString();
	}

	@Override
	public void save(LogNotify notify) {
		// The whole notification travels as one XML string, the only argument of saveLogNotify.
		String message = transNotify2Xml(notify);
		Object[] args = { message };
		String endpoint = getURLPrefix() + getWSLinkInfo() + "services/ICommonService";
		String method = "saveLogNotify";
		SwsConnectException exception;
		try {
			if (log.isDebugEnabled()){
				log.debug(new StringBuilder("request sws:").append(endpoint).append(":").append(method).toString());
			}
			
			String swsRes = ClientUtil.callWs(endpoint, method,
					"http://ws.sws.sys.gk.com", args);
			if (log.isDebugEnabled()){
				log.debug(swsRes);
			}
			
			// Reply rows are ignored; only success or failure is checked.
			WsResponse<Object> response = WsResponseUtils.convertResponse(
					swsRes, new IWsResponseConverter<Object>() {
						@Override
						public Object convert(Map<String, String> attrs) {
							return null;
						}
						
					});
			if (response == null || !"0".equals(response.getResultCode())) {
				exception = new SwsConnectException();
				if (response == null) {
					exception.setCode("-1");
				} else {
					exception.setCode(response.getResultCode());
				}
				throw exception;
			}
		} catch (AxisFault e) {
			log.error("call sws error", e);
			exception = new SwsConnectException(e);
			exception.setCode("-2");
			throw exception;
		}
	}

	@Override
	public void save(List<LogNotify> notifys) {
		// All notifications go in one saveLogNotifyList call, so a single result code is reported
		// for the whole batch.
		String message = transNotifyList2Xml(notifys);
		Object[] args = { message };
		String endpoint = getURLPrefix() + getWSLinkInfo() + "services/ICommonService";
		String method = "saveLogNotifyList";
		SwsConnectException exception;
		try {
			if (log.isDebugEnabled()){
				log.debug(new StringBuilder("request sws:").append(endpoint).append(":").append(method).toString());
			}
			
			String swsRes = ClientUtil.callWs(endpoint, method,
					"http://ws.sws.sys.gk.com", args);
			if (log.isDebugEnabled()){
				log.debug(swsRes);
			}
			
			WsResponse<Object> response = WsResponseUtils.convertResponse(
					swsRes, new IWsResponseConverter<Object>() {
						@Override
						public Object convert(Map<String, String> attrs) {
							return null;
						}
						
					});
			if (response == null || !"0".equals(response.getResultCode())) {
				exception = new SwsConnectException();
				if (response == null) {
					exception.setCode("-1");
				} else {
					exception.setCode(response.getResultCode());
				}
				throw exception;
			}
		} catch (AxisFault e) {
			log.error("call sws error", e);
			exception = new SwsConnectException(e);
			exception.setCode("-2");
			throw exception;
		}
	}
	

	@Override
	public void cleanExpireData(int beforeday) {
		// beforeday is boxed to an Integer and sent as the only argument of cleanLogNotify.
		Object[] args = { beforeday };
		String endpoint = getURLPrefix() + getWSLinkInfo() + "services/ICommonService";
		String method = "cleanLogNotify";
		SwsConnectException exception;
		try {
			if (log.isDebugEnabled()){
				log.debug(new StringBuilder("request sws:").append(endpoint).append(":").append(method).toString());
			}
			String swsRes = ClientUtil.callWs(endpoint, method,
					"http://ws.sws.sys.gk.com", args);
			if (log.isDebugEnabled()){
				log.debug(swsRes);
			}

			WsResponse<Object> response = WsResponseUtils.convertResponse(
					swsRes, new IWsResponseConverter<Object>() {
						@Override
						public Object convert(Map<String, String> attrs) {
							return null;
						}

					});
			if (response == null || !"0".equals(response.getResultCode())) {
				exception = new SwsConnectException();
				if (response == null) {
					exception.setCode("-1");
				} else {
					exception.setCode(response.getResultCode());
				}
				throw exception;
			}
		} catch (AxisFault e) {
			log.error("call sws error", e);
			exception = new SwsConnectException(e);
			exception.setCode("-2");
			throw exception;
		}
	}

	@Override
	public List queryReSendNotify() {
		// Unlike the other queries, this one does not use NotifyBoConverter.
		String endpoint = getURLPrefix() + getWSLinkInfo() + "services/ICommonService";
		String method = "queryReSendNotify";
		SwsConnectException exception;
		try {
			if (log.isDebugEnabled()){
				log.debug(new StringBuilder("request sws:").append(endpoint).append(":").append(method).toString());
			}
			
			// The operation takes no arguments, so an empty array is sent.
			String swsRes = ClientUtil.callWs(endpoint, method,
					"http://ws.sws.sys.gk.com", new Object[0]);
			if (log.isDebugEnabled()){
				log.debug(swsRes);
			}
			
			// Each row is reduced to its c_event attribute, so the raw List returned holds event
			// strings, not LogNotify objects.
			WsResponse<Object> response = WsResponseUtils.convertResponse(
					swsRes, new IWsResponseConverter<Object>() {
						@Override
						public Object convert(Map<String, String> attrs) {
							String event = attrs.get("c_event");
							return event;
						}
						
					});
			if (response == null || !"0".equals(response.getResultCode())) {
				exception = new SwsConnectException();
				if (response == null) {
					exception.setCode("-1");
				} else {
					exception.setCode(response.getResultCode());
				}
				throw exception;
			}
			// Rows keep the order the WsResponse holds them in.
			return response.getRows();
		} catch (AxisFault e) {
			log.error("call sws error", e);
			exception = new SwsConnectException(e);
			exception.setCode("-2");
			throw exception;
		}
	}
	
	
}
