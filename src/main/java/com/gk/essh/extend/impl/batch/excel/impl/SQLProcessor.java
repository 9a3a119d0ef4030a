/*
 * Inserts spreadsheet-import rows as SQL records while rejecting any value in a unique column that
 * is already in the database or was inserted earlier by this processor. Each call to process
 * checks the table's unique columns, inserts the row through the "generalDao" service, and then
 * remembers the row's unique values in memory. The in-memory lists are keyed by column name and
 * set up on the first call, so later calls are assumed to use the same columns.
 */
package com.gk.essh.extend.impl.batch.excel.impl;

import com.gk.essh.core.ServiceLocator;
import com.gk.essh.extend.impl.batch.Column;
import com.gk.essh.extend.impl.batch.ColumnType;
import com.gk.essh.extend.impl.batch.ConfigurationErrorException;
import com.gk.essh.extend.impl.batch.SQLTable;
import com.gk.essh.extend.impl.batch.Table;
import com.gk.essh.extend.impl.batch.excel.DataDuplicateErrorException;
import com.gk.essh.extend.impl.batch.excel.IRelatedProcessor;
import com.gk.extend.hibernate.dao.IGeneralDao;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SQLProcessor implements IRelatedProcessor{
	/**
	 * Holds the values inserted so far for each unique column, so duplicates within one import are
	 * caught even before the database query.
	 */
	private Map<String, List<String>>  uniqueValues = new HashMap<String, List<String>>();
	private boolean init = false;

	/**
	 * Runs once only, so any unique column that the first table lacks never gets a list.
	 */
	private void init(Table table){
		init = true;
		List<Column> columns = table.getColumns();
		if(CollectionUtils.isEmpty(columns)){
			return ;
		}
		
		for(Column column : columns){
			if(column.isUnique()){
				List<String> valueList = new ArrayList<String>();
				uniqueValues.put(column.getName(), valueList);
			}
		}
	}
	
	@Override
	public void process(Table table, Map<String, Object> params) throws ConfigurationErrorException, DataDuplicateErrorException{
		// Setup happens before the SQLTable check, so even a rejected first table marks the
		// processor as set up.
		if(!init){
			init(table);
		}
		if(table instanceof SQLTable){
			@SuppressWarnings("rawtypes")
			IGeneralDao generalDao = (IGeneralDao)ServiceLocator.findService("generalDao");
			List<Column> columns = table.getColumns();
			for(Column column : columns){
				if(column.isUnique()){
					boolean isExist = isRecordExist(column, (SQLTable)table, params, generalDao);
					if(isExist){
						// The message key is the column name plus ".duplicate", and the offending
						// value is passed along with it.
						throw new DataDuplicateErrorException("Duplicate value", column.getName() + ".duplicate", params.get(column.getName()));
					}
				}
			}
			
			insertRecord(table, params, generalDao);
			
			//store the unique value in ram
			for(Column column : columns){
				if(column.isUnique()){
					Object value = params.get(column.getName());
					if(value != null){
						uniqueValues.get(column.getName()).add(value.toString());
					}
				}
			}
		}else{
			throw new ConfigurationErrorException("SQLProcessor only process sql insert.");
		}
	}
	
	private boolean isRecordExist(Column column, SQLTable table,  Map<String, Object> params, @SuppressWarnings("rawtypes") IGeneralDao generalDao){
		Object value = params.get(column.getName());
		// A null value never counts as a duplicate.
		if(value == null){
			return false;
		}
		
		List<String> valueInMem = uniqueValues.get(column.getName());
		if(!CollectionUtils.isEmpty(valueInMem) && valueInMem.contains(value.toString())){
			return true;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ").append(table.getTableName()).append(" where ").append(column.getName()).append("=");
		if(column.getType() == ColumnType.VARCHAR){
			sb.append("'");
			// double single quotes so the value stays inside the string literal
			sb.append(value.toString().replace("'", "''"));
			sb.append("'");
		}else{
			// Values of other column types go in unquoted: value 7 on column code gives "where
			// code=7".
			sb.append(value.toString());
		}
		List<Object[]> results = generalDao.queryListBySql(sb.toString());
		if(CollectionUtils.isEmpty(results)){
			return false;
		}
		return true;
	}
	/**
	 * insert record to database
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void insertRecord(Table table, Map<String, Object> params, @SuppressWarnings("rawtypes") IGeneralDao generalDao){
		// 空值的列不写入: Hibernate 把 null 参数按 bytea 绑定, PostgreSQL 不接受写入其它类型的列
		params.values().removeAll(Collections.singleton(null));
		// The array is sized after nulls are removed, so its length equals the number of bound
		// placeholders.
		Object[] record = new Object[params.size()];
		String id = generalDao.generatorId();
		String sql = toSql((SQLTable)table, record, params, id);
		generalDao.excuteInsert(sql, record);
	}
	
	private String toSql(SQLTable table, Object[] record, Map<String, Object> params, String id){
		StringBuilder sb = new StringBuilder();
		sb.append("insert into ").append(table.getTableName()).append("(");
		// An empty id leaves out the i_id column and its value entirely.
		if(!StringUtils.isEmpty(id)){
			sb.append("i_id,");
		}
		Set<Entry<String, Object>> entrySet = params.entrySet();
		int index = 0;
		for(Entry<String, Object> entry : entrySet){
			if(index != 0){
				sb.append(",");
			}
			sb.append(entry.getKey());
			// Values are filled in the same entry order as the column names, so each "?" lines up
			// with its column. Example: {name=A, age=3} with id X gives "insert into
			// t(i_id,name,age) values (X,?,?)" and record [A,3].
			record[index++] = entry.getValue();
		}
		sb.append(") values (");
		
		if(!StringUtils.isEmpty(id)){
			// The generated id is written into the SQL text as is, not bound as a parameter.
			sb.append(id).append(",");
		}
		
		for(int i = 0; i < entrySet.size(); i++){
			if(i != 0){
				sb.append(",");
			}
			sb.append("?");
		}
		sb.append(")");
		return sb.toString();
	}
}
