/*
 * Picks the dialect at run time and caches it in a static field. It reads the jdbc.db.type setting
 * from the database configuration, turns it into a class name in this package, and creates an
 * instance by reflection. Any failure is logged, and the current field value, which may be null,
 * is returned.
 */
package com.gk.sys.sws.core.db.dialect;

import com.sys.core.util.cm.ConfigManager;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialectManager {
	private static final Logger log = LoggerFactory.getLogger(DialectManager.class);
	private static Dialect dialect;

	public static Dialect getDialect() {
		if (dialect == null) {
			dialect = getDialectObject();
		}
		return dialect;
	}

	/**
	 * @return Dialect, same as getDialect()
	 */
	public static Dialect getDialectInstance() {
		return getDialect();
	}

	private static synchronized Dialect getDialectObject() {
		try {
			String dbType = ConfigManager.getConfiguration("database", "jdbc.db.type");
			// Only the first letter is capitalized, so "oracle" resolves to OracleDialect and
			// "sqlserver2008" to Sqlserver2008Dialect in this package.
			String clazzName = new StringBuilder(DialectManager.class.getPackage().getName()).append(".").append(StringUtils.capitalize(dbType)).append("Dialect").toString();
			if (StringUtils.isNotBlank(clazzName)) {
				dialect = (Dialect) Class.forName(clazzName).newInstance();
			}
		} catch (Exception e) {
			log.error("getDialectInstance exception:", e);
		}
		return dialect;
	}
}
