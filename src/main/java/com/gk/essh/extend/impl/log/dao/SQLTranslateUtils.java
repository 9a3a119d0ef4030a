/*
 * Escapes LIKE wildcards in user input so they match literally, either always MySQL-style or
 * according to a configured dialect that is read once.
 */
package com.gk.essh.extend.impl.log.dao;

import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

public class SQLTranslateUtils {

    private static String DIALECT = null;

    /**
     * Backslash-escapes % and _, so 5%_x becomes 5\%\_x. A null condition throws
     * NullPointerException.
     */
    public static String getMysqlLikeParamTranslateStr(String condition) {
        StringBuffer temp = new StringBuffer();
        temp.append(condition.replace("%", "\\%").replace("_", "\\_"));
        return temp.toString();
    }

    /**
     * 转换Mysql或是SqlServer的like语句中的通配符,默认按照mysql的来处理
     */
    public static String translateSqlLikeParam(String condition) {
        StringBuffer temp = new StringBuffer();
        // For SQL Server, wildcards are wrapped in brackets instead, so 5% becomes 5[%].
        if ("sqlserver".equals(currentDialect())) {
            temp.append(condition.replace("[", "[[]").replace("]", "[]]").replace("%", "[%]")
                    .replace("_", "[_]"));
        } else {
            temp.append(condition.replace("%", "\\%").replace("_", "\\_"));
        }
        return temp.toString();
    }

    /**
     * Caches the first lookup in DIALECT. A missing or empty setting counts as mysql.
     */
    private static String currentDialect() {
        if (DIALECT != null) {
            return DIALECT;
        }
        String dialect = ConfigManager.getConfiguration("database", "jdbc.db.type");
        if (StringUtils.isEmpty(dialect)) {
            dialect = "mysql";
        }
        DIALECT = dialect;
        return DIALECT;
    }
}
