/*
 * Turns one row of a service reply, given as a map from attribute name to value, into a LogNotify;
 * queryPage uses it for every returned row. Each known attribute name selects one setter. Unknown
 * names are ignored, and absent ones leave their field unset.
 */
package com.gk.essh.extend.impl.notify.ws;

import com.gk.essh.extend.entity.LogNotify;
import com.gk.sys.ws.util.IWsResponseConverter;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.DateFormatUtils;
import com.sys.core.util.exception.DateFormatErrorException;

import java.util.Map;

public class NotifyBoConverter implements IWsResponseConverter<LogNotify>{

	@Override
	public LogNotify convert(Map<String, String> attrs) {
		// An empty attribute map yields null rather than an empty LogNotify.
		if(CollectionUtils.isEmpty(attrs)){
			return null;
		}
		LogNotify notify = new LogNotify();
		for (Map.Entry<String, String> entry : attrs.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if("i_id".equals(key)){
				// Numeric fields use Long.parseLong or Integer.parseInt, so a non-numeric or null
				// value throws NumberFormatException and the whole row fails.
				notify.setId(Long.parseLong(value));
			}else if("c_datatype".equals(key)){
				notify.setDataType(value);
			}else if("i_is_relation".equals(key)){
				notify.setIsRelation(Integer.parseInt(value));
			}else if("c_operate_type".equals(key)){
				notify.setOperateType(value);
			}else if("c_data_ids".equals(key)){
				notify.setDataId(value);
			}else if("c_relation_id".equals(key)){
				notify.setRelationId(value);
			}else if("c_listener".equals(key)){
				notify.setListener(value);
			}else if("i_status".equals(key)){
				notify.setStatus(Long.parseLong(value));
			}else if("c_event".equals(key)){
				notify.setEvent(value);
			}else if("c_creator".equals(key)){
				notify.setCreator(value);
			}else if("c_create_time".equals(key)){
				// Times must match yyyy-MM-dd HH:mm:ss. A DateFormatErrorException is swallowed,
				// which leaves the time unset while the other fields still convert.
				try {
					notify.setCreateTime(DateFormatUtils.toDate(value, "yyyy-MM-dd HH:mm:ss"));
				} catch (DateFormatErrorException e) {
				}
			}else if("c_update_time".equals(key)){
				try {
					notify.setUpdateTime(DateFormatUtils.toDate(value, "yyyy-MM-dd HH:mm:ss"));
				} catch (DateFormatErrorException e) {
				}
			}
		}
		return notify;
	}

}
