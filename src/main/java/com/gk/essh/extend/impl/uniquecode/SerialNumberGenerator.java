/*
 * Produces serial numbers by calling the database procedure proc_make_module_sequence for a
 * sequence key. It offers this both as a static helper and as a registered resource code
 * generator. Each call borrows a connection from the shared DataSource, runs the procedure, reads
 * its VARCHAR out parameter, and closes the statement and then the connection. Failures are logged
 * and yield null instead of an exception.
 */
package com.gk.essh.extend.impl.uniquecode;

import com.gk.essh.core.ServiceLocator;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SerialNumberGenerator extends ResourceCodeSpringBean implements IResourceCodeGenerator {
    
	private static final Log log = LogFactory.getLog(SerialNumberGenerator.class);
	/**
	 * Looked up once when the class loads, so the service locator must already provide dataSource
	 * at that point.
	 */
	private static DataSource dataSource = (DataSource)ServiceLocator.findService("dataSource");
	
	
	  /**
     * 取得一个序列的下一个值
     *
     * @param sequenceItem
     *            流水号key
     * @return 返回流水号字符串
     */
    @SuppressWarnings("resource")
	private static String getSequenceItem(String sequenceItem) {
    	String sql = "{CALL proc_make_module_sequence(?, ?)}"; 
		Connection connection = null;
		CallableStatement callableStat = null;
		try {
			connection = dataSource.getConnection();
			callableStat = connection.prepareCall(sql);
			// Parameter 1 is the sequence key; parameter 2 is registered as an out parameter
			// before execute so its value can be read afterwards.
			callableStat.setString(1, sequenceItem);
			callableStat.registerOutParameter(2, Types.VARCHAR);
			callableStat.execute();
			String serialNum = callableStat.getString(2);
			return serialNum;
		} catch (SQLException e) {
			log.warn(new StringBuilder("SerialNumberGenerator::getSequenceItem "
					+ "failed, because of SQLException, arguments: [")
					.append(sequenceItem).append("]").toString(), e);
		} finally {
			// The statement is closed before its connection. Both helpers skip null, which covers
			// a failure before either was assigned.
			closeStatement(callableStat);
			closeConnection(connection);
		}
		return null;
    }
	
	
    private static void closeStatement(CallableStatement callableStat) {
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
	 * args[0] must be the sequence key as a String; any extra arguments are ignored.
	 */
	public String getResourceCode(Object... args) {
		return getSequenceItem((String)args[0]);
	}

	
	public String[] getResourceCode(int count, Object... args) {
		if (count <= 0) {
			return new String[0];
		}
		// Each element is a separate procedure call on its own connection, so count 3 gives three
		// successive values. A failed call leaves null at that index.
		String[] resource = new String[count];
		for (int i = 0; i < count; i++) {
			resource[i] = getSequenceItem((String)args[0]);
		}
		return resource;
	}

}
