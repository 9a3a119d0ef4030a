/*
 * Maps one JDBC result row onto a new instance of the mapped class. Each column label is
 * lowercased, stripped of a one-letter prefix such as "a_", and converted from underscores to
 * camel case to find a writable property. When the instance implements INestMapperBean, columns
 * are grouped by their table name: a table matching a get/set pair on the root class fills a
 * nested object, which is created on demand and cached per table for the rest of the row. Null
 * values are never written, and a failure on one column is printed and that column skipped.
 */
package com.gk.sys.sws.core.db.mapper;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.dao.InvalidDataAccessApiUsageException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.util.Assert;
import org.springframework.util.ReflectionUtils;

public class SysBeanPropertyRowMapper<T> implements RowMapper<T>, ParameterizedRowMapper<T> {

	/**
	 * Leaves mappedClass null, so setMappedClass must be called before mapRow or its state
	 * assertion fails.
	 */
	public SysBeanPropertyRowMapper() {
	}

	public static <T> SysBeanPropertyRowMapper<T> newInstance(Class<T> mappedClass) {
		SysBeanPropertyRowMapper<T> newInstance = new SysBeanPropertyRowMapper<T>();
		newInstance.setMappedClass(mappedClass);
		return newInstance;
	}

	/** Logger available to subclasses */
	protected final Log logger = LogFactory.getLog(getClass());

	/** The class we are mapping to */
	private Class<?> mappedClass;

	public SysBeanPropertyRowMapper(Class<?> mappedClass) {
		initialize(mappedClass);
	}

	/**
	 * The first call sets the class. Passing the same class again does nothing, and a different
	 * one throws.
	 */
	public void setMappedClass(Class<?> mappedClass) {
		if (this.mappedClass == null) {
			initialize(mappedClass);
		} else {
			if (!this.mappedClass.equals(mappedClass)) {
				throw new InvalidDataAccessApiUsageException("The mapped class can not be reassigned to map to " + mappedClass + " since it is already providing mapping for " + this.mappedClass);
			}
		}
	}

	protected void initialize(Class<?> mappedClass) {
		this.mappedClass = mappedClass;
	}

	/**
	 * 根据结果集中的列名转换为Pojo的属性名｛表名称.属性名｝
	 * 
	 * @param name
	 * @return
	 */
	private String derscoreName(String name) {

		// The first character is lowercased, each underscore is dropped and the next character
		// uppercased unless it is a dot, e.g. "user_name" becomes "userName". An empty or null
		// name gives "".
		StringBuffer result = new StringBuffer();
		if (name != null && name.length() > 0) {
			result.append(name.substring(0, 1).toLowerCase());
			boolean nextUpperCase = false;
			for (int i = 1; i < name.length(); i++) {
				String s = name.substring(i, i + 1);
				if ("_".equals(s)) {
					nextUpperCase = true;
				} else {
					if (!".".equals(s) && nextUpperCase) {
						result.append(s.toUpperCase());
					} else {
						result.append(s);
					}
					nextUpperCase = false;
				}
			}
		}
		return result.toString();
	}

	public final Class<?> getMappedClass() {
		return this.mappedClass;
	}

	/**
	 * Builds a fresh object per row, so the per-table cache below never carries over between rows.
	 */
	@SuppressWarnings("unchecked")
	public T mapRow(ResultSet rs, int rowNumber) throws SQLException {
		Assert.state(this.mappedClass != null, "Mapped class was not specified");
		Object mappedObject = BeanUtils.instantiateClass(this.mappedClass);
		boolean isNestMapperBean = false;
		if (mappedObject instanceof INestMapperBean) {
			isNestMapperBean = true;
		}
		ResultSetMetaData rsmd = rs.getMetaData();
		int columnCount = rsmd.getColumnCount();
		// Keyed by table name, it holds nested objects already attached to the root in this row,
		// so later columns of that table skip the getter and setter lookup.
		Map<String, Object> map = new HashMap<String, Object>();
		for (int index = 1; index <= columnCount; index++) {
			Method getMethod = null;
			Method setMethod = null;
			try {
				String table = getTableName(rsmd,index);
				Object mappedObjectTemp = map.get(table);
				// Only tables without a cached object look for get<Table> and set<Table> on the
				// root class. The setter must take the getter's return type.
				if (isNestMapperBean && mappedObjectTemp == null) {// 关联对象
					String tableCapitalize = StringUtils.capitalize(table);
					getMethod = ReflectionUtils.findMethod(this.mappedClass, new StringBuilder("get").append(tableCapitalize).toString());
					if (getMethod != null) {
						Class<?> resultType = getMethod.getReturnType();
						setMethod = ReflectionUtils.findMethod(this.mappedClass, new StringBuilder("set").append(tableCapitalize).toString(), new Class[] { resultType });
					}
				}

				String column = JdbcUtils.lookupColumnName(rsmd, index).toLowerCase();
				// strip a one-letter prefix such as "a_"
				if(column.length()>2&&column.indexOf("_")==1){
					column=column.substring(2);
				}
				
				// e.g. "A_USER_NAME" becomes "a_user_name", then "user_name", then "userName".
				column = derscoreName(column);
				
				// A cached nested object for this column's table receives the value directly when
				// it has a writable property of that name.
				if (mappedObjectTemp != null) {// 关联对象,对象已经存在
					if (PropertyUtils.isWriteable(mappedObjectTemp, column)) {
						Object value = JdbcUtils.getResultSetValue(rs, index, PropertyUtils.getPropertyType(mappedObjectTemp, column));
						if (value != null) {
							PropertyUtils.setProperty(mappedObjectTemp, column, value);
						}
					}
				} else if (setMethod != null) {// 关联对象
					// The column's Java type comes from the nested type's getter. Without such a
					// getter, the column is ignored rather than written to the root.
					Class<?> mappedObjectClassTemp = getMethod.getReturnType();
					Method method = ReflectionUtils.findMethod(mappedObjectClassTemp, new StringBuilder("get").append(StringUtils.capitalize(column)).toString());
					if (method != null) { // 存在关联属性
						Object value = JdbcUtils.getResultSetValue(rs, index, method.getReturnType());
						if (value != null) { 

							// 关联对象已经setToMapped对象，直接判断是否具有值
							mappedObjectTemp = getMethod.invoke(mappedObject);
							if (mappedObjectTemp == null) {
								mappedObjectTemp = mappedObjectClassTemp.newInstance();
								setMethod.invoke(mappedObject, mappedObjectTemp);
							}

							// Cached only after a non-null value. Earlier null columns of the same
							// table repeat the reflective lookup.
							map.put(table, mappedObjectTemp);
							if (PropertyUtils.isWriteable(mappedObjectTemp, column)) {
								PropertyUtils.setProperty(mappedObjectTemp, column, value);
							}
						}
					}
				} else if (PropertyUtils.isWriteable(mappedObject, column)) {// 自身对象
					Object value = JdbcUtils.getResultSetValue(rs, index, PropertyUtils.getPropertyType(mappedObject,column));
					if (value != null) {
						PropertyUtils.setProperty(mappedObject, column, value);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return (T) mappedObject;
	}

	/**
	 * Returns null when the driver gives no table name. A leading underscore is removed, so
	 * "_customer" maps to get/setCustomer.
	 */
	protected String getTableName(ResultSetMetaData rsmd, int index)
			throws SQLException {
		String table = rsmd.getTableName(index);
		if (table == null) {
			return null;
		}
		if(table.startsWith("_")){
			return table.substring(1);//如：　_customer, _table1,_table2
		}
		return table;
	}

	/**
	 * Retrieve a JDBC column value from a ResultSet, using the specified value
	 * type.
	 * <p>
	 * The default implementation delegates to
	 * {@link JdbcUtils#getResultSetValue(java.sql.ResultSet, int, Class)}.
	 * 
	 * @param rs
	 *            is the ResultSet holding the data
	 * @param index
	 *            is the column index
	 * @param pd
	 *            the bean property that each result object is expected to match
	 *            (or
	 *            <code>null<code> if none specified)
	 * @return the Object value
	 * @throws SQLException
	 *             in case of extraction failure
	 * @see org.springframework.jdbc.support.JdbcUtils#getResultSetValue(java.sql.ResultSet,
	 *      int, Class)
	 */
	protected Object getColumnValue(ResultSet rs, int index, PropertyDescriptor pd) throws SQLException {
		// Converts the column using the property type of the given descriptor.
		return JdbcUtils.getResultSetValue(rs, index, pd.getPropertyType());
	}

}
