package com.gk.essh.core.notify.cleaner;

import com.gk.essh.core.ServiceLocator;
import com.gk.essh.core.notify.INotifyPersistence;
import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultNotifyDataCleaner implements INotifyDataCleaner{
	private static Logger log=LoggerFactory.getLogger(DefaultNotifyDataCleaner.class);
	private INotifyPersistence notifyPersistence;
	private int default_expire=7;
	@Override
	public void clean() {
		// default expire 7
		int expire=default_expire;
		try{
			String expireStr=ConfigManager.getConfiguration("notify-config", "clean.expire");
			// Values StringUtils.isNumeric rejects keep the default; if parseInt throws, for
			// example on overflow, the catch below leaves expire at 7.
			if (StringUtils.isNumeric(expireStr)){
				expire=Integer.parseInt(expireStr);
			}
		}catch (Exception e){
			log.error("get clean expire error,use default 7",e);
		}
		log.info("clean expire notify data,the expire is {}",expire);
		this.getNotifyPersistence().cleanExpireNotifyData(expire);
	}

	public INotifyPersistence getNotifyPersistence() {
		// The lookup runs only until a non-null instance is cached, so an instance set through the
		// setter is used without any lookup.
		if (notifyPersistence==null){
			notifyPersistence=(INotifyPersistence)ServiceLocator.findService("notifyPersistence");
		}
		return notifyPersistence;
	}

	public void setNotifyPersistence(INotifyPersistence notifyPersistence) {
		this.notifyPersistence = notifyPersistence;
	}

}
