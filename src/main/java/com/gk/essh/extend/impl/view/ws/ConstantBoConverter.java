/*
 * Turns one web-service result row, given as a map of field names to string values, into a
 * Constant. The constant lookups hand it to WsResponseUtils so that each returned row becomes one
 * entity.
 */
package com.gk.essh.extend.impl.view.ws;

import com.gk.essh.extend.entity.Constant;
import com.gk.sys.ws.util.IWsResponseConverter;
import com.sys.core.util.CollectionUtils;

import java.util.Map;

public class ConstantBoConverter implements IWsResponseConverter<Constant> {

	@Override
	public Constant convert(Map<String, String> property) {
		// An empty map yields null rather than a blank Constant. Keys other than the seven handled
		// are ignored, and a non-numeric id or used value throws NumberFormatException.
		if(CollectionUtils.isEmpty(property)){
			return null;
		}
		Constant constant = new Constant();
		for(Map.Entry<String, String> entry : property.entrySet()){
			String entryKey = entry.getKey();
			String entryVal = entry.getValue();
			if("id".equals(entryKey)){
				constant.setId(Long.parseLong(entryVal));
			}else if("key".equals(entryKey)){
				constant.setKey(entryVal);
			}else if("value".equals(entryKey)){
				constant.setValue(entryVal);
			}else if("name".equals(entryKey)){
				constant.setName(entryVal);
			}else if("label".equals(entryKey)){
				constant.setLabel(entryVal);
			}else if("remarks".equals(entryKey)){
				constant.setRemarks(entryVal);
			}else if("used".equals(entryKey)){
				constant.setUsed(Integer.parseInt(entryVal));
			}
		}
		return constant;
	}

}
