/*
 * Produces a new UUIDUtils value per call, ignoring the record.
 */
package com.gk.essh.extend.impl.batch.field;

import com.sys.core.util.UUIDUtils;

import java.util.Map;

public class UUIDGenerator implements IFieldGenerator {

	@Override
	public Object generate(Map<String, Object> record) {
		return UUIDUtils.getUUID();
	}

}
