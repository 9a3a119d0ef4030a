/*
 * Produces resource codes by asking the database: the stored procedure proc_make_gb_sequence is
 * called with an organisation code and a resource type, and the code it hands back in its third,
 * VARCHAR, out parameter is returned. Both getResourceCode overloads take these two values from
 * the first two varargs and pass them to getSequenceItem, which opens a connection from the shared
 * data source, runs the procedure and closes statement then connection in finally. The counted
 * overload repeats this once per requested code, each call on its own connection. SQL failures are
 * logged and come back as null rather than as an exception. The class also holds the industry and
 * network identifiers and a table of three-digit type-code strings.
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
 * 通标（GB28181，即国家标准）资源ID生成器，编码由数据库存储过程生成
 */
public class ResourceCodeGeneratorByGB28181 extends ResourceCodeSpringBean implements IResourceCodeGenerator {
    /**
     * One logger shared by all instances and by the static helpers, which have no instance to use.
     */
    private static final Log log = LogFactory.getLog(ResourceCodeGeneratorByGB28181.class);

    public static final String INDUSTRY_CODE = "00";

    public static final String NET_IDENTIFY = "0";

    /**
     * Type codes are fixed three-character strings; each constant has a distinct value within this
     * class.
     */
    public static final String TYPE_CODE_MAINDEVICE_DVR = "111";

    public static final String TYPE_CODE_MAINDEVICE_DVS = "112";

    public static final String TYPE_CODE_MAINDEVICE_ENCODE = "113";

    public static final String TYPE_CODE_MAINDEVICE_DECODE = "114";

    public static final String TYPE_CODE_MAINDEVICE_MATRIX_VEDIO = "115";

    public static final String TYPE_CODE_MAINDEVICE_MATRIX_AUDIO = "116";

    public static final String TYPE_CODE_MAINDEVICE_ALARM_CONTROL = "117";

    public static final String TYPE_CODE_MAINDEVICE_NVR = "118";

    public static final String TYPE_CODE_MAINDEVICE_EXTRA = "119";

    public static final String TYPE_CODE_MATRIX_SUBDECODE_SYSTEM = "120";

    public static final String TYPE_CODE_MATRIX_SUBENCODE_SYSTEM = "121";

    public static final String TYPE_CODE_DECODEGROUP = "122";

    public static final String TYPE_CODE_PERIPHERAL_CAMERA = "131";

    public static final String TYPE_CODE_PERIPHERAL_IPC = "132";

    public static final String TYPE_CODE_PERIPHERAL_MONITOR = "133";

    public static final String TYPE_CODE_PERIPHERAL_ALARM_IN = "134";

    public static final String TYPE_CODE_PERIPHERAL_ALARM_OUT = "135";

    public static final String TYPE_CODE_PERIPHERAL_AUDIO_IN = "136";

    public static final String TYPE_CODE_PERIPHERAL_AUDIO_OUT = "137";

    public static final String TYPE_CODE_PERIPHERAL_MOBILE_TRANS = "138";

    public static final String TYPE_CODE_PERIPHERAL_OTHER = "139";

    public static final String TYPE_CODE_PERIPHERAL_AUDIO_TALK = "140";

    public static final String TYPE_CODE_PERIPHERAL_MONITOR_GROUP = "141";
    
    public static final String TYPE_CODE_PERIPHERAL_EXTRA = "142";
    
    public static final String TYPE_CODE_PERIPHERAL_STORAGE_POOL = "143";

    /** 报警器设备编码 */
    public static final String TYPE_CODE_PERIPHERAL_ALARM_DEVICE = "144";

    /** 语音设备编码 */
    public static final String TYPE_CODE_PERIPHERAL_AUDIO_DEVICE = "145";

    /** 电子网设备编码 */
    public static final String TYPE_CODE_PERIPHERAL_ELECNET_DEVICE = "146";

    /** 门禁设备编码 */
    public static final String TYPE_CODE_PERIPHERAL_ENTRACEGUARD = "147";

    /** 守护设备编码 */
    public static final String TYPE_CODE_PERIPHERAL_KEEPWATCHDEVICE = "148";

    /** 广播设备编码 */
    public static final String TYPE_CODE_PERIPHERAL_BROADCASTDEVICE = "149";

    /** IPTEL设备编码 */
    public static final String TYPE_CODE_PERIPHERAL_IPTELDEVICE = "150";

    /** 大屏设备编码 */
    public static final String TYPE_CODE_PERIPHERAL_LCDDEVICE = "151";

    /** LED设备编码 */
    public static final String TYPE_CODE_PERIPHERAL_LEDDEVICE = "152";

    /** OTHER设备编码 */
    public static final String TYPE_CODE_PERIPHERAL_OTHERDEVICE = "153";

    /** 智能识别设备 */
    public static final String TYPE_CODE_PERIPHERAL_INTELDEVICE = "154";

    /** 采访设备 */
    public static final String TYPE_CODE_PERIPHERAL_INTERVIEW = "155";

    /** 对讲通道 */
    public static final String TYPE_CODE_PERIPHERAL_AUDIO_TALK_CHANNEL = "160";
    
    /** 报警通道*/
    public static final String TYPE_CODE_PERIPHERAL_ALARM_CHANNEL = "164";

    /** 电子网通道*/
    public static final String TYPE_CODE_PERIPHERAL_ELECNET_CHANNEL = "166";

    /** 门禁通道*/
    public static final String TYPE_CODE_PERIPHERAL_ENTRACEGUARD_CHANNEL = "167";

    /** 守护通道  */
    public static final String TYPE_CODE_PERIPHERAL_KEEPWATCH_CHANNEL = "168";

    /** 广播通道 */
    public static final String TYPE_CODE_PERIPHERAL_BROADCAST_CHANNEL = "169";

    /** IPTEL 通道 */
    public static final String TYPE_CODE_PERIPHERAL_IPTEL_CHANNEL = "170";

    /** 大屏通道 */
    public static final String TYPE_CODE_PERIPHERAL_LCD_CHANNEL = "171";

    /** LED 通道 */
    public static final String TYPE_CODE_PERIPHERAL_LED_CHANNEL = "172";

    /** 其他设备通道 */
    public static final String TYPE_CODE_PERIPHERAL_OTHERCHANNEL = "173";

    /**温湿度通道*/
    public static final String TYPE_CODE_PERIPHERAL_HUMITURE_CHANNEL = "180";

    /**现场采访通道*/
    public static final String TYPE_CODE_PERIPHERAL_INTERVIEW_CHANNEL = "181";

    public static final String TYPE_CODE_SERVER_CASCADE = "200";

    public static final String TYPE_CODE_SERVER_WEB = "201";

    public static final String TYPE_CODE_SERVER_VTDU = "202";

    public static final String TYPE_CODE_SERVER_PROXY = "203";

    public static final String TYPE_CODE_SERVER_SECURITY = "204";

    public static final String TYPE_CODE_SERVER_AMS = "205";

    public static final String TYPE_CODE_SERVER_DBS = "206";

    public static final String TYPE_CODE_SERVER_GIS = "207";

    public static final String TYPE_CODE_SERVER_SWS = "208";

    public static final String TYPE_CODE_SERVER_XAG = "209";

    public static final String TYPE_CODE_SERVER_NVR = "210";

    public static final String TYPE_CODE_SERVER_SECURITY_MSG = "211";

    public static final String TYPE_CODE_SERVER_MQ = "212";

    public static final String TYPE_CODE_SERVER_NMS = "213";

    public static final String TYPE_CODE_SERVER_VTM = "214";

    public static final String TYPE_CODE_SERVER_VRM = "215";
    
    public static final String TYPE_CODE_SERVER_VMS = "216";

    public static final String TYPE_CODE_SERVER_ESM = "217";

    public static final String TYPE_CODE_SERVER_CAG = "218";
    
    public static final String TYPE_CODE_SERVER_PAG = "219";
    
    public static final String TYPE_CODE_SERVER_PSS = "220";

    public static final String TYPE_CODE_SERVER_EXTRA = "299";

    public static final String TYPE_CODE_USER_CENTER = "300";

    public static final String TYPE_CODE_USER_CENTER1 = "301";

    public static final String TYPE_CODE_USER_CENTER2 = "344";
    
    public static final String TYPE_CODE_USER_TERMINAL = "400";
    
    public static final String TYPE_CODE_USER_TERMINAL1 = "401";
    
    public static final String TYPE_CODE_USER_TERMINAL2 = "444";

    public static final String TYPE_CODE_CONTROL_UNIT = "500";
    
    public static final String TYPE_CODE_CUSTOM_VIEW = "501";
    
    public static final String TYPE_CODE_ALARM_EVENT = "502";

    /**
     * Resolved once in the static initializer, so every instance shares the same pool, and the
     * "dataSource" service must already be registered when this class is first loaded.
     */
    private static DataSource dataSource = (DataSource) ServiceLocator.findService("dataSource");

    /////////////////// 执行存储过程, 获取通标资源编码
    private static String getSequenceItem(final String orgCode, final String resourceType) {
        // JDBC escape syntax, which the driver rewrites into its own call form; the first two
        // placeholders are inputs and the third receives the generated code.
        final String procedure = "{CALL proc_make_gb_sequence(?, ?, ?)}";
        Connection connection = null;
        CallableStatement callableStat = null;
        try {
            // The timestamps only feed the debug messages; they do not affect the result.
            long start = System.currentTimeMillis();
            connection = dataSource.getConnection();
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder("ResourceCodeGeneratorByGB28181::getSequenceItem, getConnection used ")
                        .append(System.currentTimeMillis() - start).append(" ms.").toString());
                // Restarting the clock here means the second debug timing covers only the prepare
                // and execute steps, not getting the connection.
                start = System.currentTimeMillis();
            }

            callableStat = connection.prepareCall(procedure);
            callableStat.setString(1, orgCode);
            callableStat.setString(2, resourceType);
            // The out parameter has to be registered before execute, or getString(3) cannot read
            // the value the procedure sets.
            callableStat.registerOutParameter(3, Types.VARCHAR);
            callableStat.execute();

            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder("ResourceCodeGeneratorByGB28181::getSequenceItem, executeProcedure used ")
                        .append(System.currentTimeMillis() - start).append(" ms.").toString());
            }

            // This can still be null if the procedure leaves its output unset, so null does not
            // always mean an SQL error occurred.
            String result = callableStat.getString(3);
            return result;
        } catch (SQLException e) {
            log.warn(new StringBuilder("ResourceCodeGeneratorByGB28181::getSequenceItem failed, because of SQLException, arguments: [")
                    .append(orgCode).append("], [").append(resourceType).append("].").toString(), e);
            // The error is logged with both arguments and then swallowed, so callers must check
            // for null instead of catching an exception.
            return null;
        } finally {
            // Runs on both the success and the failure return; the statement is closed before the
            // connection that owns it.
            closeStatement(callableStat);
            closeConnection(connection);
        }
    }

    /**
     * Returns quietly on null, which happens when getConnection or prepareCall failed before the
     * statement was created. A close failure is only logged, so the connection is still closed
     * afterwards.
     */
    private static void closeStatement(final CallableStatement callableStat) {
         if (callableStat == null) {
             return;
         }

        try {
            callableStat.close();
        } catch (SQLException e) {
            log.warn("ResourceCodeGeneratorByGB28181::closeStatement failed, because of SQLException.", e);
        }
    }

    /**
     * Same null check and logged failure as closeStatement; for a pooled data source, closing
     * usually returns the connection to the pool.
     */
    private static void closeConnection(final Connection connection) {
         if (connection == null) {
             return;
         }

        try {
            connection.close();
        } catch (SQLException e) {
            log.warn("ResourceCodeGeneratorByGB28181::closeConnection failed, because of SQLException.", e);
        }
    }

    /////////////////// 接口实现

    @Override
    public  String getResourceCode(final Object... args) {
        // args[0] must be the organisation code and args[1] the resource type; extra arguments are
        // ignored, and a null element passes the cast and is sent to the procedure as null.
        String orgCode, sequenceType;
        try {
            orgCode = (String) args[0];
            sequenceType = (String) args[1];
        } catch (Exception e) {
            // Too few arguments, a null array or a non-String value all end here as an
            // IllegalArgumentException with no message and no cause.
            throw new IllegalArgumentException(); 
        }
        // Each call runs the procedure once, so every code costs one connection and one database
        // round trip.
        return getSequenceItem(orgCode, sequenceType);
    }

    @Override
    public String[] getResourceCode(final int count, final Object... args) {
        // Zero or negative counts return an empty array before args are checked, so bad arguments
        // go unnoticed in that case.
        if (count <= 0) {
            return new String[]{};
        }

        // Slots are filled in order; for example, with count 3, if the second procedure call
        // fails, the array is {code, null, code}.
        final String[] result = new String[count];
        String orgCode, sequenceType;
        try {
            orgCode = (String) args[0];
            sequenceType = (String) args[1];
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
        // Calls are independent and not in one transaction, so codes already generated stay
        // consumed even if later calls fail.
        for (int i = 0; i < count; i++) {
            result[i] = getSequenceItem(orgCode, sequenceType);
        }

        return result;
    }
}
