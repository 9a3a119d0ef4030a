/*
 * Serves constant lists and single constants with their value and label translated into the
 * caller's locale, and caches each result per locale. Every public lookup builds a cache key that
 * ends in the current locale and reads the DataManager first. On a miss it loads through the
 * constant DAO, drops entries not marked as used, translates them in place and stores the result
 * back. The locale comes from the Struts request's session when there is one, or else from
 * configuration. The key separator and the locale text service are fetched lazily and then kept in
 * fields.
 */
package com.gk.essh.extend.impl.view.service;

import com.gk.essh.core.ServiceLocator;
import com.gk.essh.core.localejs.ILocaleTextService;
import com.gk.essh.extend.entity.Constant;
import com.gk.essh.extend.impl.view.ws.IConstantDaoBySws;
import com.gk.essh.www.session.GkSession;
import com.gk.essh.www.session.ISessionProcessor;
import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.manager.DataLoadException;
import com.gk.sws.cache.manager.DataManager;
import com.opensymphony.xwork2.ActionContext;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.JsonUtils;
import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConstantServiceLocaleBySws implements IConstantService {

	private static final long serialVersionUID = -6733869970730444190L;

	private Logger log = LoggerFactory.getLogger(ConstantServiceLocaleBySws.class);
	private DataManager dataManager;
	private final static String CONST_KEY_SPLIT = "const.key.split";
	private final static String CONST_SECTION_NAME = "system-constant";
	private final static String ENTITY_PRE = "entity.";
	private final static String LIST_PRE = "list.";
	
	/**
	 * Holds the separator read from the system-constant section; it is read again on each call
	 * while it is still empty.
	 */
	private String keySplit = null;
	
	private IConstantDaoBySws constnatDaoSws;
	private ILocaleTextService localeTextService;
	public ISessionProcessor sessionProcessor;
	
	/**
	 * A trimmed, non-blank language.default setting replaces the zh_CN fallback.
	 */
	private String getDefaultLocale(){
		String locale = "zh_CN";
		String value = ConfigManager.getConfiguration("sysparam", "language.default");
		if(!StringUtils.isEmpty(value)){
			locale = StringUtils.trim(value);
		}
		return locale;
	}
	
	/**
	 * 取当前语言：会话中的语言，无则取默认语言
	 */
	private String getCurrentLocale(){
		String locale = getDefaultLocale();
		// Outside a Struts action, for example on a background thread, no request exists and the
		// default locale is used; when a request exists, sessionProcessor must already be
		// injected.
		if (ActionContext.getContext() != null) {
			HttpServletRequest request = ServletActionContext.getRequest();
			if (request != null) {
				GkSession session = sessionProcessor.getSession(request);
				if(session!=null && session.getAttribute("Locale-KEY")!=null){
					locale = session.getAttribute("Locale-KEY");
				}
			}
		}
		return locale;
	}
	
	/**
	 * 转化国际化文字：按会话中的语言（无则取默认语言）替换常量的value与label
	 */
    private void convertLocaleText(List<Constant> constantList){
    	// Translation looks up the stored text as a key and overwrites the entity in place, so the
    	// DAO's own objects are changed before they are cached.
    	if(CollectionUtils.isEmpty(constantList)){
    		return;
    	}
    	String locale = getCurrentLocale();
    	for(Constant constant:constantList){
    		String value = constant.getValue();
    		if(!value.contains(" ")){// 含空格的值不做国际化转换
    			String localeValue = getLocaleTextService().getLocalText(value,locale);
    			// An empty translation keeps the original text, so untranslated keys show as
    			// stored.
    			if(!StringUtils.isEmpty(localeValue)){
    				constant.setValue(localeValue);
    			}

    		}
    		String label = constant.getLabel();
    		if(!label.contains(" ")){// 含空格的值不做国际化转换
        		String localeLabel = getLocaleTextService().getLocalText(label,locale);
        		if(!StringUtils.isEmpty(localeLabel)){
        			constant.setLabel(localeLabel);
        		}
    		}
    	}
    }

	@Override
	public List<Constant> listAll(String keyPre) {
		return listAll(keyPre, "value");
	}
	
	@Override
	public List<Constant> listAll(String keyPre, String order) {
		// Worked example: keyPre "sys.status.", order "value", locale "en_US" gives
		// "all_value_list.sys.status_en_US"; the "all_" prefix keeps it apart from the key list()
		// builds for the same prefix.
		String cacheKeyPre = keyPre;
		// 缓存KEY去掉结尾的'.'
		if(cacheKeyPre.endsWith(".")){
			cacheKeyPre = cacheKeyPre.substring(0, cacheKeyPre.length()-1);
		}
		String cacheKey = new StringBuilder("all_").append(order).append("_").append(LIST_PRE).append(cacheKeyPre).append("_").append(getCurrentLocale()).toString();
		// 缓存中获取 
		List<Constant> constList = this.getListCache(cacheKey);
		if(constList!=null){
			return constList;
		}
		// 缓存中没有，则从数据库中获取
		List<Constant> result = findAllConsttantList(keyPre,order);
		this.convertLocaleText(result);
		// 从数据库中获取，则缓存一份
		if(!CollectionUtils.isEmpty(result)){
			this.saveListCache(cacheKey, result);
		}
		return result;
	}
	
	@Override
	public List<Constant> list(String keyPre) {
		return list(keyPre, "value");
	}
	
	@Override
	public List<Constant> list(String keyPre, String order) {
		String cacheKeyPre = keyPre;
		// 缓存KEY去掉结尾的'.'
		if(cacheKeyPre.endsWith(".")){
			cacheKeyPre = cacheKeyPre.substring(0, cacheKeyPre.length()-1);
		}
		// String.valueOf turns a null order into "null"; example key:
		// "value_list.sys.status_en_US".
		String cacheKey = new StringBuilder(String.valueOf(order)).append("_").append(LIST_PRE).append(cacheKeyPre).append("_").append(getCurrentLocale()).toString();
		// 缓存中获取 
		List<Constant> constList = this.getListCache(cacheKey);
		if(constList!=null){
			return constList;
		}
		// 缓存中没有，则从数据库中获取
		List<Constant> result = findConsttantList(keyPre,order);
		this.convertLocaleText(result);
		// 从数据库中获取，则缓存一份
		if(!CollectionUtils.isEmpty(result)){
			this.saveListCache(cacheKey, result);
		}
		return result;
	}

	@Override
	public List<Constant> listByValue(String keyPre) {
		return list(keyPre,"value");
	}
	
	/**
	 * Keeps direct children only. Trace with separator "." and keyPre "a": "a.b" leaves ".b",
	 * contains "a.", remainder "b" has no separator, kept; "a.b.c" leaves remainder "b.c",
	 * dropped; "ab" leaves "b" with no separator, kept; "a" leaves an empty tail and lacks "a.",
	 * dropped.
	 */
	private List<Constant> findConsttantList(String keyPre ,String order){
		List<Constant> constList = constnatDaoSws.findChildConstant(keyPre, order);
		if(CollectionUtils.isEmpty(constList)){
			return Collections.emptyList();
		}
		List<Constant> result = new ArrayList<Constant>();
		String childKey = getKeySplit();
		for(Constant constant:constList){
			// A null or zero used flag marks a disabled constant.
			if(constant.getUsed() == null || constant.getUsed() == 0){// non used, skip
				continue;
			}
			String key = constant.getKey();
			// replace strips every occurrence of keyPre, not just the leading one.
			String keyTail = key.replace(keyPre, "");
			// 如果keyTail中包含分隔符或为空，则再按 父key+分隔符 判断是否为直接子项
			if(keyTail.contains(childKey) || StringUtils.isEmpty(keyTail)){
				if(key.contains(new StringBuilder(String.valueOf(keyPre)).append(childKey).toString())){
					if(key.replace(new StringBuilder(String.valueOf(keyPre)).append(childKey).toString(), "").contains(childKey)){
						
					}else{// 相对父key后没有分隔符，即为直接子项
						result.add(constant);
					}
				}
			}else{
				result.add(constant);	
			}
		}
		return result;
	}
	
	private List<Constant> findAllConsttantList(String keyPre ,String order){
		List<Constant> constList = constnatDaoSws.findChildConstant(new StringBuilder(String.valueOf(keyPre)).append(getKeySplit()).toString(), order);
		if(CollectionUtils.isEmpty(constList)){
			return Collections.emptyList();
		}
		List<Constant> result = new ArrayList<Constant>();
		for(Constant constant:constList){
			if(constant.getUsed() == null||constant.getUsed()==0){// non used, skip
				continue;
			}
			result.add(constant);
		}
		return result;
	}
	
	private Constant getCache(String key) {
		try {
			// Load failures are logged and reported as a miss, so callers fall back to the DAO.
			return (Constant) dataManager.getObject(key, CacheConstants.DATA_TYPE.DB);
		} catch (DataLoadException e) {
			log.warn("load constant form cache error.", e);
		}
		return null;
	}
	
	private List<Constant> getListCache(String key){
		try {
			// Lists are stored as JSON text; a missing or empty string counts as a miss.
			String json = dataManager.get(key, CacheConstants.DATA_TYPE.DB);
			if(StringUtils.isEmpty(json)){
				return null;
			}
			return JsonUtils.json2Object(json, new TypeReference<List<Constant>>(){});
		} catch (DataLoadException e) {
			log.warn("load constant form cache error.", e);
		}
		return null;
	}

	private void saveCache(String key, Object value) {
		// Null values are not stored; store failures are logged and never thrown to the caller.
		if (value == null) {
			return;
		}
		try {

			dataManager.setObject(key, value, CacheConstants.DATA_TYPE.DB);
		} catch (DataLoadException e) {
			log.warn("store constant to cache error.", e);
		}
	}
	
	private void saveListCache(String key, List<Constant> list) {
		if (list == null) {
			return;
		}
		try {

			String json = JsonUtils.object2Json(list);
			dataManager.set(key, json, CacheConstants.DATA_TYPE.DB);
		} catch (DataLoadException e) {
			log.warn("store constant to cache error.", e);
		}
	}

	@Override
	public Constant get(String key) {
		// Example key: "entity.sys.status.1_en_US", one entry per key and locale.
		String cacheKey = new StringBuilder(ENTITY_PRE).append(key).append("_").append(getCurrentLocale()).toString();
		// 缓存中获取
		Constant value = this.getCache(cacheKey);
		if (value != null) {
			return value;
		}
		// A key with no match returns null without caching, so each such lookup queries the DAO
		// again.
		List<Constant> constList = constnatDaoSws.findBy("key", key);
		if(CollectionUtils.isEmpty(constList)){
			return null;
		}
		// All matches are translated, but only the first one is returned and cached.
		this.convertLocaleText(constList);
		Constant constant = constList.get(0);
		// 从数据库中获取，则缓存一份
		this.saveCache(cacheKey, constant);
		return constant;
	}
	private String getKeySplit(){
		if(StringUtils.isEmpty(keySplit)){
			keySplit = ConfigManager.getConfiguration(CONST_SECTION_NAME,CONST_KEY_SPLIT);
		}
		return keySplit;
	}

	public DataManager getDataManager() {
		return dataManager;
	}

	public void setDataManager(DataManager dataManager) {
		this.dataManager = dataManager;
	}
	

	public void setconstnatDaoSws(IConstantDaoBySws constnatDaoSws) {
		this.constnatDaoSws = constnatDaoSws;
	}
	

	public ISessionProcessor getSessionProcessor() {
		return sessionProcessor;
	}

	public void setSessionProcessor(ISessionProcessor sessionProcessor) {
		this.sessionProcessor = sessionProcessor;
	}

	/**
	 * Looked up from the ServiceLocator on first use and reused afterwards.
	 */
	private ILocaleTextService getLocaleTextService(){
		if(localeTextService==null){
			localeTextService = (ILocaleTextService) ServiceLocator
					.findService("localeTextService");
		}
		return localeTextService;
	}
	
}
