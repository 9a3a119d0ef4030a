/*
 * Supplies a field value from the getSysDate result of the "generalDao" service, ignoring the
 * record passed in.
 */
package com.gk.essh.extend.impl.batch.field;

import com.gk.essh.core.ServiceLocator;
import com.gk.extend.hibernate.dao.IGeneralDao;

import java.util.Map;

public class DateTimeGenerator implements IFieldGenerator {

	@SuppressWarnings("rawtypes")
	@Override
	public Object generate(Map<String, Object> record) {
		// The service is looked up again on every call rather than held in a field.
		IGeneralDao generalDao = (IGeneralDao) ServiceLocator.findService("generalDao");
		Object date=generalDao.getSysDate();
		return date;
	}

}
