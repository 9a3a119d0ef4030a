/*
 * Declares a one-method contract: the batch Excel import passes a Table and one record, keyed by
 * String, to an implementation, which reports rejected data through the checked exceptions
 * declared on process.
 */
package com.gk.essh.extend.impl.batch.excel;

import com.gk.essh.extend.impl.batch.ConfigurationErrorException;
import com.gk.essh.extend.impl.batch.DeviceImportIpExistException;
import com.gk.essh.extend.impl.batch.DeviceImportNameExistException;
import com.gk.essh.extend.impl.batch.Table;

import java.util.Map;

/**
 * Maps are passed by reference in Java, so any change an implementation makes to the record stays
 * visible to the caller.
 */
public interface IRelatedProcessor {

	
	/**
	 * 对关联表进行写入处理
	 * @param table
	 * @param record
	 * @throws ConfigurationErrorException
	 * @throws DeviceImportNameExistException
	 * @throws DeviceImportIpExistException
	 * @throws DataDuplicateErrorException
	 * @throws DataFormatErrorException
	 */
	public void process(Table table, Map<String, Object> record) throws ConfigurationErrorException, DeviceImportNameExistException, DeviceImportIpExistException, DataDuplicateErrorException, DataFormatErrorException;
}
