/*
 * Handles a remote configuration push, manual clock setting (plain or gated on an NTP query) and a
 * heartbeat check, and each returns "true" or "false" as a string. Collaborators arrive through
 * setters, and each use of an observer or of the log sink is null-checked, with a warning logged
 * when it is missing. remoteCfg overwrites node-config.xml on the classpath with the received XML,
 * saves a system log, notifies the observer, and reloads the application definition only if the
 * write succeeded. Both timing methods parse the timestamp, save a log, notify the timing
 * observer, and then set the clock through TimingUtil.
 */
package com.gk.essh.extend.impl.ws;

import com.gk.essh.extend.entity.SystemLog;
import com.gk.essh.extend.impl.log.ws.ISystemLogDisposeBySws;
import com.gk.essh.util.TimingUtil;
import com.gk.essh.ws.IRemoteConfigObserver;
import com.gk.essh.ws.IServiceHbObserver;
import com.gk.essh.ws.ISysConfigService;
import com.gk.essh.ws.ITimingObserver;
import com.gk.essh.www.app.IApplicationDefine;
import com.gk.sys.sws.core.mq.util.ClassLoaderUtil;
import com.sys.core.util.DateFormatUtils;
import com.sys.core.util.XMLUtils;
import com.sys.core.util.exception.DateFormatErrorException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Date;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysConfigServiceImpl implements ISysConfigService {
	private static final Logger log = LoggerFactory.getLogger(SysConfigServiceImpl.class);
	
	private static final String NODE_CONFIG_FILE = "node-config.xml";
	private IRemoteConfigObserver remoteConfigObserver;
	private IApplicationDefine appDefine;
	private ITimingObserver timingObserver;
	private IServiceHbObserver serviceHbObserver;
	private ISystemLogDisposeBySws systemLogDisposeBySws;

	@Override
	public String remoteCfg(String nodeInfoXml) {
		// Records whether the file was written; it decides both the returned string and whether
		// the finally block reloads the application.
		boolean b = false;
		XMLWriter output = null;
		try {
			Document d = XMLUtils.convertStringToXml(nodeInfoXml);
			// The resource URL path is URL-decoded so escapes such as %20 become real characters;
			// if the resource is missing, the resulting NullPointerException reaches the generic
			// catch and b stays false.
			String realPath = URLDecoder.decode(ClassLoaderUtil.getClassLoader().getResource(NODE_CONFIG_FILE).getPath(), "utf-8");
			OutputFormat format = OutputFormat.createPrettyPrint();  // 输出格式
	        format.setEncoding("utf-8");  // 设置编码
			// Formatting into memory first means the target file is opened only after the whole
			// document has been serialized.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			output = new XMLWriter(buffer, format);
			output.write(d);
			output.flush();
			FileOutputStream fos = new FileOutputStream(new File(realPath));
			try {
				fos.write(buffer.toByteArray());
				fos.flush();
			} finally {
				fos.close();
			}
			// Set only after the bytes are flushed and the file stream is closed.
			b = true;
			// Logging and notification have their own try, so a failure here is logged but does
			// not turn the already-written result back to false.
			try{
				//日志保存
				if(d != null && systemLogDisposeBySws!=null){
					// The log entry takes its key and name from the service element under the
					// config root; without that element no log is saved.
					Element e = (Element)d.selectSingleNode("/config/service");
					if(e != null){
						SystemLog systemLog = new SystemLog();
						systemLog.setSystemLogType(2);
						systemLog.setOperateObjectKeys(e.attributeValue("index_code"));
						systemLog.setOperateObjectValues(e.attributeValue("name"));
						systemLog.setCreator("SWS");
						systemLog.setOperateResult(0);
						systemLog.setContent("远程配置");
						systemLog.setServerIndexCode(e.attributeValue("index_code"));
						systemLog.setLevel(1);
						systemLogDisposeBySws.save(systemLog);
					}
				}
				if(remoteConfigObserver != null){
					remoteConfigObserver.remoteCfgNotify(nodeInfoXml);
				}else{
					log.warn("IRemoteConfigObserver is not register");
				}
			}catch(Exception e){
				log.error("remotecfg notify error", e);
			}
		}catch(DocumentException e){
			log.error("remoteCfg create xml document error", e);
		}catch (Exception e) {
			b = false;
			log.error("remoteCfg Exception:", e);
		}finally{
			if(output != null){
				try {
					output.close();
				} catch (IOException e) {
					log.error("HttpRemoteConfig:close file:IOException:", e);
				}
			}
			// Running in finally makes the reload follow the write whatever happened in the
			// notification step, but only when b is true.
			if(!b){
				log.warn("remoteCfg not applied, config not reloaded");
			}else if(appDefine != null){
				appDefine.reload();
			}else{
				log.warn("IApplicationDefine is not register");
			}
		}
		return b+"";
	}

	@Override
	public String timingNtp(String timestamp, String ntpIp,
			int ntpPort) {
		log.debug("system timingNtp:ntpIp=" + ntpIp + ";ntpPort=" + ntpPort);
		// The NTP query runs before the timestamp is parsed; its result only gates the final clock
		// change.
		boolean ntpFlag = TimingUtil.getNtpTime(ntpIp, ntpPort);
		Date date = null;
		try {
			date = DateFormatUtils.toDate(timestamp,"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		} catch (DateFormatErrorException e) {
			log.error("SysConfigServiceImpl timing DateFormatErrorException:",e);
		}
		// A timestamp that does not match the pattern leaves date null, so the method returns
		// "false" without logging or notifying.
		if(date!=null){
			try {
				if(systemLogDisposeBySws != null){
					SystemLog systemLog = new SystemLog();
					systemLog.setSystemLogType(4);
					systemLog.setOperateObjectKeys(appDefine.getIndexCode());
					systemLog.setOperateObjectValues((String) appDefine.getAppAttr("service.name"));
					systemLog.setCreator("SWS");
					systemLog.setOperateResult(0);
					systemLog.setContent("NTP手动校时");
					systemLog.setNewParams("[ip:" + ntpIp + "][port:" + ntpPort + "][时间:" + timestamp + "]");
					systemLog.setServerIndexCode(appDefine.getIndexCode());
					systemLog.setLevel(1);
					systemLogDisposeBySws.save(systemLog);
				}
				if(timingObserver != null){
					timingObserver.timingNotify(timestamp);
				}else{
					log.warn("ITimingObserver is not register");
				}
			} catch (Exception e) {
				log.error("timing notify error", e);
			}
			// When the NTP query fails, the log and the observer notification have already
			// happened; only the clock change is skipped and "false" is returned.
			if(ntpFlag == true){
				return TimingUtil.timing(date) + "";				
			}
		}
		return "false";
	}
	/**
	 * Same flow as timingNtp without the NTP gate: a parsable timestamp always reaches
	 * TimingUtil.timing.
	 */
	@Override
	public String timing(String timestamp) {
		log.debug("system timing:" + timestamp);
		Date date = null;
		try {
			date = DateFormatUtils.toDate(timestamp,"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		} catch (DateFormatErrorException e) {
			log.error("SysConfigServiceImpl timing DateFormatErrorException:",e);
		}
		if(date!=null){
			try {
				if(systemLogDisposeBySws != null){
					SystemLog systemLog = new SystemLog();
					systemLog.setSystemLogType(4);
					systemLog.setOperateObjectKeys(appDefine.getIndexCode());
					systemLog.setOperateObjectValues((String) appDefine.getAppAttr("service.name"));
					systemLog.setCreator("SWS");
					systemLog.setOperateResult(0);
					systemLog.setContent("普通手动校时");
					systemLog.setNewParams("[时间：" + timestamp + "]");
					systemLog.setServerIndexCode(appDefine.getIndexCode());
					systemLog.setLevel(1);
					systemLogDisposeBySws.save(systemLog);
				}
				if(timingObserver != null){
					timingObserver.timingNotify(timestamp);
				}else{
					log.warn("ITimingObserver is not register");
				}
			} catch (Exception e) {
				log.error("timing notify error", e);
			}
			// The returned string is whatever boolean TimingUtil.timing reports for the clock
			// change.
			return TimingUtil.timing(date) + "";			
		}
		return "false";
	}

	@Override
	public String serviceHb(String indexCode) {	
		try{
			if(serviceHbObserver != null){
				// The observer's answer is returned as a string; a missing observer or an
				// exception falls through to "false".
				return serviceHbObserver.serviceHbNotify(indexCode)+ "";
			}else{
				log.warn("IServiceHbObserver is not register");
			}
		}catch(Exception e){
			log.error("serviceHb error", e);
		}
		return "false";
	}

	/**
	 * Setter injection; an observer left unset is treated as unregistered by the null checks in
	 * the service methods.
	 */
	public void setRemoteConfigObserver(IRemoteConfigObserver remoteConfigObserver) {
		this.remoteConfigObserver = remoteConfigObserver;
	}
	public void setAppDefine(IApplicationDefine appDefine) {
		this.appDefine = appDefine;
	}

	public void setTimingObserver(ITimingObserver timingObserver) {
		this.timingObserver = timingObserver;
	}
	
	public void setServiceHbObserver(IServiceHbObserver serviceHbObserver) {
		this.serviceHbObserver = serviceHbObserver;
	}

	public void setSystemLogDisposeBySws(ISystemLogDisposeBySws systemLogDisposeBySws) {
		this.systemLogDisposeBySws = systemLogDisposeBySws;
	}

}
