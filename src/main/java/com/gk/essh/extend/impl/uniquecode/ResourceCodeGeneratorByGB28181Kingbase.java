/*
 * Produces resource codes by calling the stored procedure proc_make_gb_sequence through the data
 * source registered as "dataSource", with the same flow as ResourceCodeGeneratorByGB28181. Both
 * getResourceCode overloads take an organisation code and a resource type from the first two
 * varargs and call getSequenceItem once per code. getSequenceItem reads the code from the third
 * out parameter, logs and returns null on SQL errors, and closes statement then connection. This
 * class holds no type-code constants.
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

/**
 * 类描述：资源ID生成器,Kingbase库
 */
public class ResourceCodeGeneratorByGB28181Kingbase extends ResourceCodeSpringBean
        implements IResourceCodeGenerator {

    private static final Log log = LogFactory.getLog(ResourceCodeGeneratorByGB28181Kingbase.class);

    /**
     * Looked up once when the class loads; the service must exist by then, and all instances share
     * it.
     */
    private static DataSource dataSource
            = (DataSource) ServiceLocator.findService("dataSource");

    /////////////////// 执行存储过程,
    //  获取通标资源编码
    private static String getSequenceItem(final String orgCode, final String resourceType) {
        // Lower-case call keyword in the JDBC escape; escape keywords are case-insensitive, so the
        // call is the same as in the other generator.
        final String procedure = "{call proc_make_gb_sequence(?, ?, ?)}";
        Connection connection = null;
        CallableStatement callableStat = null;
        try {
            long start = System.currentTimeMillis();
            connection = dataSource.getConnection();
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder(
                        "ResourceCodeGeneratorByGB28181Kingbase::getSequenceItem, getConnection used ")
                        .append(System.currentTimeMillis() - start).append(" ms.").toString());
                start = System.currentTimeMillis();
            }

            callableStat = connection.prepareCall(procedure);
            callableStat.setString(1, orgCode);
            callableStat.setString(2, resourceType);
            // Registered before execute so that getString(3) can read the generated code.
            callableStat.registerOutParameter(3, Types.VARCHAR);
            callableStat.execute();
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder(
                        "ResourceCodeGeneratorByGB28181Kingbase::getSequenceItem, executeProcedure used ")
                        .append(System.currentTimeMillis() - start).append(" ms.").toString());
            }

            String result = callableStat.getString(3);
            return result;
        } catch (SQLException e) {
            log.warn(new StringBuilder(
                    "ResourceCodeGeneratorByGB28181Kingbase::getSequenceItem failed, "
                            + "because of SQLException, arguments: [")
                    .append(orgCode).append("], [").append(resourceType).append("].").toString(), e);
            // Null here means the SQL failed; callers cannot tell this apart from a procedure that
            // left its output empty.
            return null;
        } finally {
            // Executed on every return path, so a connection taken from the pool is released even
            // after an error.
            closeStatement(callableStat);
            closeConnection(connection);
        }
    }

    private static void closeStatement(final CallableStatement callableStat) {
         if (callableStat == null) {
             return;
         }

        try {
            callableStat.close();
        } catch (SQLException e) {
            log.warn("ResourceCodeGeneratorByGB28181Kingbase::closeStatement failed, because of SQLException.", e);
        }
    }

    private static void closeConnection(final Connection connection) {
         if (connection == null) {
             return;
         }

        try {
            connection.close();
        } catch (SQLException e) {
            log.warn("ResourceCodeGeneratorByGB28181Kingbase::closeConnection failed, because of SQLException.", e);
        }
    }

    /////////////////// 接口实现

    @Override
    public  String getResourceCode(final Object... args) {
        String orgCode, sequenceType;
        try {
            // Missing, null or non-String arguments are turned into a bare
            // IllegalArgumentException; extra elements are ignored.
            orgCode = (String) args[0];
            sequenceType = (String) args[1];
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
        return getSequenceItem(orgCode, sequenceType);
    }

    @Override
    public String[] getResourceCode(final int count, final Object... args) {
        // Returns an empty array for counts of zero or below without reading args or touching the
        // database.
        if (count <= 0) {
            return new String[]{};
        }

        final String[] result = new String[count];
        String orgCode, sequenceType;
        try {
            orgCode = (String) args[0];
            sequenceType = (String) args[1];
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
        // One procedure call and one connection per element; a failed call leaves null in its slot
        // while the others are still filled.
        for (int i = 0; i < count; i++) {
            result[i] = getSequenceItem(orgCode, sequenceType);
        }

        return result;
    }
}
