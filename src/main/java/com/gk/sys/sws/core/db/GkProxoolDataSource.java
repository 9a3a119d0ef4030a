/*
 * Proxool data source that records in dataBaseStatus whether the last connection attempt succeeded
 * (1) or failed (0). Both getConnection variants set the flag on every call; the no-argument one
 * turns a failure into an SwsException with result code 101, while the username/password one
 * rethrows the original SQLException.
 */
package com.gk.sys.sws.core.db;

import com.gk.sys.sws.core.exception.ResultCodeBuilder;
import com.gk.sys.sws.core.exception.SwsException;

import java.sql.Connection;
import java.sql.SQLException;

import org.logicalcobwebs.proxool.ProxoolDataSource;

public class GkProxoolDataSource extends ProxoolDataSource {
	/**数据库状态，1:正常,0:异常**/
	private volatile int dataBaseStatus = 1;

	@Override
	public Connection getConnection() throws SQLException {
		Connection conn;
		try {
			conn = super.getConnection();
			// Writing only on change skips a volatile write when the flag is already 1.
			if (dataBaseStatus != 1) {
				dataBaseStatus = 1;
			}
			return conn;
		} catch (SQLException e) {
			synchronized (this) {
				if (dataBaseStatus != 0) {
					dataBaseStatus = 0;
				}
				//连接数据库失败,抛出自定义的异常
				throw new SwsException(ResultCodeBuilder.getResultCode(101),e.getMessage(),e,null,null);
			}
		}
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		Connection conn;
		try {
			conn = super.getConnection(username, password);
			if (dataBaseStatus != 1) {
				dataBaseStatus = 1;
			}
			return conn;
		} catch (SQLException e) {
			synchronized (this) {
				if (dataBaseStatus != 0) {
					dataBaseStatus = 0;
				}
				throw e;
			}
		}
	}
}
