/*
 * Runs SQL through the JdbcTemplate supplied by the Spring JdbcDaoSupport base: queries return
 * rows as lists of column maps, updates return affected-row counts, and inserts return a generated
 * key. Paging first counts rows by wrapping the query, minus its ORDER BY tail, in a count
 * subquery, then has the Dialect from DialectManager rewrite the full query with a row limit. The
 * database type comes from configuration, and the database clock is read through a timestamp query
 * that the dialect supplies.
 */
package com.gk.sys.sws.core.db.dao.impl;

import com.gk.sys.sws.core.db.dao.IGenericJdbcDao;
import com.gk.sys.sws.core.db.dialect.Dialect;
import com.gk.sys.sws.core.db.dialect.DialectManager;
import com.sys.core.util.bean.Page;
import com.sys.core.util.cm.ConfigManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class GenericJdbcDaoImpl extends JdbcDaoSupport implements IGenericJdbcDao{
	public Object executeUpdate(String sql, Object[] values) {
		// The int row count from update is returned boxed as an Integer.
		return getJdbcTemplate().update(sql, values);
	}

	public void execute(String sql) {
		getJdbcTemplate().execute(sql);
	}

	public Object queryForObject(String sql,Object[] args){
		// Returns only the first row's column map; any further rows are ignored, and an empty
		// result gives null.
		List result = queryForList(sql ,args);
		if(result !=null && result.size() > 0){
			return result.get(0);
		}else{
			return null;
		}
	}

	public List queryForList(String sql ,Object[] args) {
		return getJdbcTemplate().queryForList(sql, args);
	}

	public List queryForList(String sql) {
		return getJdbcTemplate().queryForList(sql);
	}

	public String getDialect() {
		// Reads the key jdbc.db.type from the "database" configuration group.
		return ConfigManager.getConfiguration("database" , "jdbc.db.type");
	}
	

	public Page pageQuery(final String queryString,int startIndex, int pageSize,Object[] values) {
		String selectSql = "";
		// The match must come after position 0, and the cut drops the character before it, e.g.
		// "select a from t order by a" finds 16 and keeps "select a from t", so the count query
		// carries no ordering.
		if(queryString.toLowerCase().indexOf("order by") > 0){
			selectSql = queryString.substring(0,queryString.toLowerCase().indexOf("order by")-1);
		}
		else{
			selectSql = queryString;
		}
		String countSql = genCountSql(selectSql);
		long count = this.getCount(countSql ,values);
		List list = null;
		// With no rows the data query is skipped and an empty page 1 is returned.
		if(count < 1){
			return new Page(1, pageSize);
		}else{
			Dialect dialect = DialectManager.getDialect();
			String pageQuerySql = "";
			if(dialect !=  null){
				// Dialects that cannot take an offset get 0 as the offset.
				pageQuerySql = dialect.getLimitString(queryString, pageSize, dialect.supportsLimitOffset() ? startIndex: 0);
			}else{
				pageQuerySql = genPageSql(queryString ,startIndex ,pageSize);
			}
			list = queryForList(pageQuerySql ,values);
			// Integer division gives the 1-based page, e.g. startIndex 20 and pageSize 10 give
			// page 3.
			int pageNo = startIndex/pageSize+1;
			return new Page(pageNo,pageSize,list,count);
		}
	}

	public long getCount(String queryString,Object[] values) {
		// The query must yield one row with one numeric column.
		Long count = this.getJdbcTemplate().queryForLong(queryString, values);
		return count;
	}

	public Long executeSave(final String sql, final Object[] values) {
		final KeyHolder keyHolder = new GeneratedKeyHolder();
	    getJdbcTemplate().update(
	        new PreparedStatementCreator() {
	            public PreparedStatement createPreparedStatement(Connection connection)
	                    throws SQLException {
	            	// Asks the driver to report the generated value of column i_id, which the key
	            	// holder reads once the update finishes.
	            	PreparedStatement ps = connection.prepareStatement(sql, new String[]{"i_id"});
	            	if(values != null && values.length > 0){
	            		for(int i = 0; i < values.length; i++){
	            			// Date values are bound as Timestamps so the time of day is kept;
	            			// other values use setObject, with 1-based parameter indexes.
	            			if(values[i] instanceof Date){
	            				final Date d = (Date) values[i];
	            				Timestamp timestamp = null;
	            				if(values[i] instanceof Timestamp){
	            					timestamp = (Timestamp) d;
	            				}else{
	            					timestamp = new Timestamp(d.getTime());
	            				}
	            				ps.setTimestamp(i+1, timestamp);
	            			}else{
	            				ps.setObject(i+1, values[i]);
	            			}
	            		}
	            		return ps;
	            	}
	            	return ps;
	            }
	        },
	        keyHolder);

		// getKey expects the insert to report a single generated key.
		Long generatedId = keyHolder.getKey().longValue();
		return generatedId;
	}
	
	/**
	 * Same as the two-argument form, but the generated key is read from the named column.
	 */
	public Long executeSave(final String sql, final Object[] values,final String idColumn) {
		final KeyHolder keyHolder = new GeneratedKeyHolder();
	    getJdbcTemplate().update(
	        new PreparedStatementCreator() {
	            public PreparedStatement createPreparedStatement(Connection connection)
	                    throws SQLException {
	            	PreparedStatement ps = connection.prepareStatement(sql, new String[]{idColumn});
	            	if(values != null && values.length > 0){
	            		for(int i = 0; i < values.length; i++){
	            			if(values[i] instanceof Date){
	            				final Date d = (Date) values[i];
	            				Timestamp timestamp = null;
	            				if(values[i] instanceof Timestamp){
	            					timestamp = (Timestamp) d;
	            				}else{
	            					timestamp = new Timestamp(d.getTime());
	            				}
	            				ps.setTimestamp(i+1, timestamp);
	            			}else{
	            				ps.setObject(i+1, values[i]);
	            			}
	            		}
	            		return ps;
	            	}
	            	return ps;
	            }
	        },
	        keyHolder);

		Long generatedId = keyHolder.getKey().longValue();
		return generatedId;
	}
	
	protected String genPageSql(String queryString ,Integer startIndex ,Integer pageSize){
		Dialect dialect = DialectManager.getDialect();
		return dialect.getLimitString(queryString, pageSize, startIndex);
	}
	
	private String genCountSql(String queryString){
		String sql = "";
		// Gives an empty string for a blank query or one with no "from" after position 0;
		// otherwise, e.g., "select a from t" becomes "select count(1) from (select a from t)
		// t_count".
		if(StringUtils.isNotBlank(queryString) && queryString.toLowerCase().indexOf("from") > 0){
			sql = new StringBuilder("select count(1) from (").append(queryString).append(") t_count").toString();
		}
		return sql;
	}
	
	public Date selectDbDate() {
		String sql = "";
		// The application clock is the fallback when there is no dialect or its query is blank.
		Date result = new Date();
		Dialect dialect = DialectManager.getDialect();
    	if(dialect != null){
    		sql = dialect.getCurrentTimestampQueryString("systime");
    	}
    	if(StringUtils.isNotBlank(sql)){
    		// Takes the first row and reads the column aliased systime as a Timestamp.
    		Map<String,Object> map =  (Map<String,Object>)this.getJdbcTemplate().queryForList(sql).get(0);
    		result = (Timestamp)map.get("systime");
    	}
    	return result;
	}
}
