/*
 * Produces resource codes by selecting the database function proc_get_gb_sequence, reading the
 * code from the first column of the single result row. It uses a shared dataSource looked up once
 * at class load. Argument handling, per-call connections and turning SQL failures into null all
 * match ResourceCodeGeneratorByDB33. That class locks on its own Class object, so requests through
 * the two generators are not serialized against each other.
 */
package com.gk.essh.extend.impl.uniquecode;

import com.gk.essh.core.ServiceLocator;
import com.sys.core.util.CollectionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 全局唯一编码生成实现类
 * <p>通过查询数据库函数获取序列号来生成功能性编码</p>
 * 
 *
 */
public class ResourceCodeGeneratorByDB33Postgresql extends ResourceCodeSpringBean implements IResourceCodeGenerator {
	private static final Log log = LogFactory.getLog(ResourceCodeGeneratorByDB33Postgresql.class);
	private static DataSource dataSource = (DataSource) ServiceLocator.findService("dataSource");
	
	/*
	 * generate synchronized sequence item.
	 */
	private synchronized static String getSequenceItem(String unitCode, String areaType, String sequenceType) {
		final String sql = "select proc_get_gb_sequence(?,?,?)";
		Connection connection = null;
		PreparedStatement stat = null;
		ResultSet r = null;
		try {
			long start = System.currentTimeMillis();
			connection = dataSource.getConnection();
			if(log.isDebugEnabled()){
				log.debug("ResourceCodeGeneratorByDB33Postgresql::getSequenceItem, getConnection used "+(System.currentTimeMillis()-start)+" ms.");
				start = System.currentTimeMillis();
			}
			
	        stat = connection.prepareStatement(sql);
	        stat.setString(1, unitCode);
	        stat.setString(2, areaType);
	        stat.setString(3, sequenceType);
	        r = stat.executeQuery();
	        if(log.isDebugEnabled()){
	        	log.debug("ResourceCodeGeneratorByDB33::getSequenceItem, executeProcedure used "+(System.currentTimeMillis()-start)+" ms.");
	        }
	 
	        // The return value of next() is not checked, so an empty result makes getString throw
	        // SQLException, which is handled by the catch block above.
	        r.next();
	        String result = r.getString(1);
	        
	        return result;
		}
		catch(SQLException e) {
			log.warn("ResourceCodeGeneratorByDB33Postgresql::getSequenceItem failed, because of SQLException, arguments: ["+unitCode+"], ["+areaType+"], ["+sequenceType+"].", e);
			return null;
		}
		finally {
			closeResult(r);
			closeStatement(stat);
			closeConnection(connection);
		}
	}
	
	/**
	 * Each close helper checks for null first, because an earlier failure can leave later
	 * resources unopened. Close errors are only logged.
	 */
	private static void closeResult(ResultSet r) {
		if(r==null)
		{
			return;
		}
		try
		{
			r.close();
		} catch (SQLException e) {
			log.warn("ResourceCodeGeneratorByDB33::ResultSet failed, because of SQLException.", e);
		}
		
	}
	private static void closeStatement(PreparedStatement callableStat) {
		if(callableStat==null) {
			return;
		}
		try {
			callableStat.close();
		} catch (SQLException e) {
			log.warn("ResourceCodeGeneratorByDB33::closeStatement failed, because of SQLException.", e);
		}
	}
	
	private static void closeConnection(Connection connection) {
		if(connection == null) {
			return;
		}
		try {
			connection.close();
		} catch (SQLException e) {
			log.warn("ResourceCodeGeneratorByDB33::closeConnection failed, because of SQLException.", e);
		}
	}
	
	/************************************************************************
	 * implements of interface IResourceCodeGenerator
	 */
	@Override
	public String getResourceCode(Object... objs) {
		// Expects unit code, area type and sequence type as the first three String elements of
		// objs; anything else becomes IllegalArgumentException.
		String unitCode, areaType, sequenceType;
		try{
			unitCode = (String)objs[0];
			areaType = (String)objs[1];
			sequenceType = (String)objs[2];
		}
		catch(Exception e) {
			throw new IllegalArgumentException();
		}
		
		return getSequenceItem(unitCode, areaType, sequenceType);
	}

	@Override
	public String[] getResourceCode(int count, Object... objs) {
		List<String> list = new ArrayList<String>();
		String unitCode, areaType, sequenceType;
		try{
			unitCode = (String)objs[0];
			areaType = (String)objs[1];
			sequenceType = (String)objs[2];
		}
		catch(Exception e) {
			throw new IllegalArgumentException();
		}
		// Each of the count calls goes through the synchronized getSequenceItem separately, so
		// other callers can get codes between them, and a failed call adds null at that position.
		for(int i=0; i<count; i++) {
			list.add(getSequenceItem(unitCode, areaType, sequenceType));
		}
		
		return CollectionUtils.toStringArray(list);
	}
}
