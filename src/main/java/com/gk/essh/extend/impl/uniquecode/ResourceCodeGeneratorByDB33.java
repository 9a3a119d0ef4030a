/*
 * Produces resource codes by calling the stored procedure proc_get_gb_sequence on the shared
 * dataSource, which is looked up once when the class loads. Both getResourceCode overloads take
 * unit code, area type and sequence type from the first three arguments and call getSequenceItem,
 * which opens and closes its own connection each time. SQL failures are logged and turn into null
 * codes instead of exceptions.
 */
package com.gk.essh.extend.impl.uniquecode;

import com.gk.essh.core.ServiceLocator;
import com.sys.core.util.CollectionUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 全局唯一编码生成实现类
 * <p>通过调用存储过程获取序列号来生成功能性编码</p>
 * 
 *
 */
public class ResourceCodeGeneratorByDB33 extends ResourceCodeSpringBean implements IResourceCodeGenerator {
	
	private static final Log log = LogFactory.getLog(ResourceCodeGeneratorByDB33.class);
	
	private static DataSource dataSource = (DataSource) ServiceLocator.findService("dataSource");
	
	/*
	 * generate synchronized sequence item.
	 */
	private synchronized static String getSequenceItem(String unitCode, String areaType, String sequenceType) {
		final String procedure = "{CALL proc_get_gb_sequence(?, ?, ?, ?)}";
		Connection connection = null;
		CallableStatement callableStat = null;
		try {
			long start = System.currentTimeMillis();
			connection = dataSource.getConnection();
			if(log.isDebugEnabled()){
				log.debug("ResourceCodeGeneratorByDB33::getSequenceItem, getConnection used "+(System.currentTimeMillis()-start)+" ms.");
				start = System.currentTimeMillis();
			}
			
	        callableStat = connection.prepareCall(procedure);
	        callableStat.setString(1, unitCode);
	        callableStat.setString(2, areaType);
	        callableStat.setString(3, sequenceType);
	        // The code comes back through the fourth, VARCHAR output parameter of the procedure
	        // call.
	        callableStat.registerOutParameter(4, Types.VARCHAR);
	 
	        callableStat.execute();
	        if(log.isDebugEnabled()){
	        	log.debug("ResourceCodeGeneratorByDB33::getSequenceItem, executeProcedure used "+(System.currentTimeMillis()-start)+" ms.");
	        }
	 
	        String result = callableStat.getString(4);
	        
	        return result;
		}
		catch(SQLException e) {
			log.warn("ResourceCodeGeneratorByDB33::getSequenceItem failed, because of SQLException, arguments: ["+unitCode+"], ["+areaType+"], ["+sequenceType+"].", e);
			return null;
		}
		finally {
			closeStatement(callableStat);
			closeConnection(connection);
		}
	}
	
	/**
	 * Close failures are logged rather than thrown, so a failed close cannot hide the result or
	 * the original exception from getSequenceItem.
	 */
	private static void closeStatement(CallableStatement callableStat) {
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
		// objs must hold at least three Strings. Too few elements or a non-String element becomes
		// an IllegalArgumentException with no message.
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
		// Makes count separate procedure calls, each on its own connection. A failed call puts
		// null in that position, and a count of zero or less leaves the list empty.
		for(int i=0; i<count; i++) {
			list.add(getSequenceItem(unitCode, areaType, sequenceType));
		}
		
		return CollectionUtils.toStringArray(list);
	}
}
