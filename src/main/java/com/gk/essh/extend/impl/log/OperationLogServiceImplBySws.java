/*
 * Turns one operation log object into one OperationLog entity for each of its content entries and
 * passes each entity to the injected dispose service. For every entry, log first copies the fields
 * shared by the whole batch with copyBo2Entity and then the entry's own fields with copyCo2Entity.
 * When the entry has new or old parameter maps, log also builds an XML table string with
 * transParamMapRows and toXml. The dispose service is held in a field set through its setter, and
 * it must be set before log runs.
 */
package com.gk.essh.extend.impl.log;

import com.gk.essh.core.log.IOperationLogger;
import com.gk.essh.core.log.OperationContentBo;
import com.gk.essh.core.log.OperationLogBo;
import com.gk.essh.extend.entity.OperationLog;
import com.gk.essh.extend.impl.log.ws.IOperationLogDisposeBySws;
import com.sys.core.util.CollectionUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OperationLogServiceImplBySws implements IOperationLogger {
	
	public static final Logger log = LoggerFactory.getLogger(OperationLogServiceImplBySws.class);
	
	private IOperationLogDisposeBySws operationLogDisposeBySws;

	/**
	 * Copies the fields that differ from entry to entry. It is only called when the entry is
	 * non-null, so a null entry leaves these fields unset on the entity.
	 */
	private void copyCo2Entity(OperationLog operationLog,OperationContentBo contentBo){
		operationLog.setContent(contentBo.getContent());
		operationLog.setOperateResult(contentBo.getOperateResult());
		operationLog.setObjectOrgIds(contentBo.getObjectOrgIds());
		operationLog.setObjectOrgNames(contentBo.getObjectOrgNames());
		operationLog.setOperateObjectKeys(contentBo.getOperateObjectKeys());
		operationLog.setOperateObjectType(contentBo.getOperateObjectType());
		operationLog.setOperateObjectValues(contentBo.getOperateObjectValues());
	}
	
	/**
	 * Copies the fields shared by every entry of the log object. It runs once per entry onto a
	 * fresh entity, so all saved rows repeat the same operator, IP, module and related values.
	 */
	private void copyBo2Entity(OperationLogBo operationLogBo,OperationLog operationLog){
		operationLog.setAct(operationLogBo.getAct());
		operationLog.setBusiness(operationLogBo.getBusiness());
		operationLog.setIp(operationLogBo.getIp());
		operationLog.setLevel(operationLogBo.getLevel());
		operationLog.setMac(operationLogBo.getMac());
		operationLog.setModule(operationLogBo.getModule());
		operationLog.setOperator(operationLogBo.getOperator());
		operationLog.setOperatorOrgId(operationLogBo.getOperatorOrgId());
		operationLog.setOperatorOrgName(operationLogBo.getOperatorOrgName());
		operationLog.setServerIndexCode(operationLogBo.getServerIndexCode());
		operationLog.setRemark(operationLogBo.getRemark());
		operationLog.setCreator(operationLogBo.getCreator());
	}
	
	@Override
	public void log(OperationLogBo operationLogBo,Boolean isBatch) {
		// A null log object, or one with a null or empty entry list, returns without saving
		// anything.
		if(operationLogBo == null){
			return ;
		}
		if(operationLogBo.getOperationContentBos() == null || operationLogBo.getOperationContentBos().isEmpty()){
			return ;
		}
	
		for(OperationContentBo contentBo : operationLogBo.getOperationContentBos()){
			OperationLog operationLog = new OperationLog();
			copyBo2Entity(operationLogBo, operationLog);
			
			if(contentBo!=null){
				copyCo2Entity(operationLog, contentBo);	
			}
			
			// The id is cleared so the entity goes to the dispose service without an identifier.
			operationLog.setId(null);
			
			// A null entry is still saved, with only the shared fields and no parameter XML.
			if(contentBo == null){
				operationLogDisposeBySws.save(operationLog, null);
				continue;
			}
			// An entry whose maps are both null or empty is saved without XML, so the document is
			// only built when there is at least one row.
			if(CollectionUtils.isEmpty(contentBo.getNewParamMap()) && CollectionUtils.isEmpty(contentBo.getOldParamMap())){
				operationLogDisposeBySws.save(operationLog, null);
				continue;
			}
			
			StringBuilder tableStr = new StringBuilder();
			// The size attribute counts rows from both maps. For example, 2 new entries plus 3 old
			// entries give size="5".
			int size = contentBo.getNewParamMap() == null ? 0 : contentBo.getNewParamMap().size();
			size += contentBo.getOldParamMap() == null ? 0 : contentBo.getOldParamMap().size();
			tableStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			
			tableStr.append("<table><head><result result_code=\"0\" message=\"\" size=\"").append(size).append("\"/></head><rows>");
			
			// New parameter rows are written first and tagged i_param_type 1. Old parameter rows
			// follow with type 0.
			transParamMapRows(tableStr,contentBo.getNewParamMap(),1);//新参数
			transParamMapRows(tableStr,contentBo.getOldParamMap(),0);//旧参数
			tableStr.append("</rows></table>");
			
			operationLogDisposeBySws.save(operationLog, tableStr.toString());
		
		}
		
	}
	
	/**
	 * Appends one self-closing row element per map entry. Keys and values go through
	 * String.valueOf before escaping, so a null value is written as the text "null".
	 */
	private void transParamMapRows(StringBuilder rows,Map<String, Object> map,int type){
		if(CollectionUtils.isEmpty(map)){
			return;
		}
		
		Iterator<Entry<String, Object>> iterator = map.entrySet().iterator();
		while(iterator.hasNext()){
			rows.append("<row ");
			Entry<String, Object> entry = iterator.next();
			rows.append("i_param_type=\"").append(type).append("\" ");
			rows.append("c_param_key=\"").append(toXml(String.valueOf(entry.getKey()))).append("\" ");
			rows.append("c_param_value=\"").append(toXml(String.valueOf(entry.getValue()))).append("\" ");
			rows.append("/>");
		}
		
	}

	public void setOperationLogDisposeBySws(IOperationLogDisposeBySws operationLogDisposeBySws) {
		this.operationLogDisposeBySws = operationLogDisposeBySws;
	}
	
	/**
	 * 将字符串转为xml格式串
	 * @param str
	 * @return String
	 */
	private static String toXml(String str){
		// Replaces the five XML special characters with entity references. For example, a<b"c
		// becomes a&lt;b&quot;c.
		char[] cs = str.toCharArray();
		StringBuilder sb = new StringBuilder(str.length()*2);
		for(char c : cs){
			switch(c){
				case '<' : sb.append("&lt;");break;
				case '>' : sb.append("&gt;");break;
				case '&' : sb.append("&amp;");break;
				case '\"' : sb.append("&quot;");break;
				case '\'' : sb.append("&apos;");break;
				default : 
					sb.append(c);
					break;
			}
		}
		// Each replacement is longer than one character, so an unchanged length means nothing was
		// escaped and the original string is returned.
		if(sb.length() == str.length()){
			return str;
		}
		return sb.toString();
	}

}
