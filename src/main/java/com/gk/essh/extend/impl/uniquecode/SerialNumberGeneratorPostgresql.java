/*
 * Produces serial numbers like the stored-procedure generator, but through a query: it selects
 * proc_make_module_sequence(key) and reads the first column of the first row. Each call opens a
 * connection from the shared DataSource. It then closes the result set, statement and connection
 * in reverse order and returns null after logging any SQLException. The static getSerialNumber and
 * both getResourceCode methods delegate to that single lookup.
 */
package com.gk.essh.extend.impl.uniquecode;

import com.gk.essh.core.ServiceLocator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SerialNumberGeneratorPostgresql extends ResourceCodeSpringBean implements IResourceCodeGenerator {
    
	private static final Log log = LogFactory.getLog(SerialNumberGeneratorPostgresql.class);
	/**
	 * Resolved at class load, so the dataSource service must be available before this class is
	 * first used.
	 */
	private static DataSource dataSource = (DataSource)ServiceLocator.findService("dataSource");
	
	
	  /** 
	    * 获取流水号
	    */ 
		private static String getSequenceItem(String sequenceItem) {
	    	String serialNum = null;
	    	String sql = "select proc_make_module_sequence(?)";
			Connection connection = null;
			PreparedStatement stat = null;
			ResultSet result = null;
			try {
				connection = dataSource.getConnection();
				stat = connection.prepareStatement(sql);
				stat.setString(1, sequenceItem);
				
				result = stat.executeQuery();
				// next() positions the cursor on the returned row so that getString can read
				// column 1.
				result.next();
				serialNum = result.getString(1);
				
				return serialNum;
			} catch (SQLException e) {
				log.warn(new StringBuilder("SerialNumberGeneratorPostgresql::getSequenceItem "
						+ "failed, because of SQLException, arguments: [")
						.append(sequenceItem).append("]").toString(), e);
			} finally {
				// Closing runs in the reverse order of opening. Each helper ignores null, so a
				// failure partway through still releases whatever was opened.
				closeResult(result);
				closeStatement(stat);
				closeConnection(connection);
			}
			return null;
	    }
		
		private static void closeResult(ResultSet result) {
	        if (result == null) {
	            return;
	        }
	        try {
	        	result.close();
	        } catch (SQLException e) {
	        	log.warn("SerialNumberGeneratorPostgresql::ResultSet failed, because of SQLException.", e);
	        }
	    }
	    /**
	     * Takes the Statement supertype, so it accepts the PreparedStatement used here.
	     */
	    private static void closeStatement(Statement callableStat) {
	        if (callableStat == null) {
	            return;
	        }
	        try {
	        	callableStat.close();
	        } catch (SQLException e) {
	        	log.warn("SerialNumberGenerator::closeStatement failed, because of SQLException.", e);
	        }
	    }

	    private static void closeConnection(Connection connection) {
	        if (connection == null) {
	            return;
	        }
	        try {
	        	connection.close();
	        } catch (SQLException e) {
	        	log.warn("SerialNumberGenerator::closeConnection failed, because of SQLException.", e);
	        }
	    }
	    
	    public static String getSerialNumber(String sequenceItem) {
	        return getSequenceItem(sequenceItem);
	    }
	    

		/**
		 * args[0] must be the sequence key as a String.
		 */
		public String getResourceCode(Object... args) {
			return getSequenceItem((String)args[0]);
		}

		
		/**
		 * Returns an empty array for a count of zero or below. Otherwise it runs one query per
		 * element, so count 2 yields two consecutive values, with null in any slot whose query
		 * failed.
		 */
		public String[] getResourceCode(int count, Object... args) {
			if (count <= 0) {
				return new String[0];
			}
			String[] resource = new String[count];
			for (int i = 0; i < count; i++) {
				resource[i] = getSequenceItem((String)args[0]);
			}
			return resource;
		}

}
