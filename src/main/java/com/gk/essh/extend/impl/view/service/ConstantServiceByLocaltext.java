/*
 * Serves system constants (records with key, label, value and a used flag), checking the DB-typed
 * data cache first and falling back to constantDao on a miss. Lists are cached as JSON strings and
 * single constants as objects. Every cache key ends with the current locale, so each language gets
 * its own entries. Before constants are returned or cached, their labels and values are swapped
 * for translations from the locale text service, using the session's locale or the configured
 * default. Disabled constants (used of 0) are dropped: list keeps only keys one level below the
 * prefix, while listAll keeps every child the DAO returns.
 */
package com.gk.essh.extend.impl.view.service;

import com.gk.essh.core.ServiceLocator;
import com.gk.essh.core.localejs.ILocaleTextService;
import com.gk.essh.extend.entity.Constant;
import com.gk.essh.extend.impl.view.dao.IConstantDao;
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

public class ConstantServiceByLocaltext implements IConstantService {
    private static final long serialVersionUID = -8493914929431601024L;
    private Logger log = LoggerFactory.getLogger(ConstantServiceByLocaltext.class);
    /**
     * Every cache read and write goes through this, always under the DB data type, so it must be
     * set before any lookup.
     */
    private DataManager dataManager;
    /**
     * key分割符
     */
    private static final String CONST_KEY_SPLIT = "const.key.split";
    /**
     * 名称
     */
    private static final String CONST_SECTION_NAME = "system-constant";
    /**
     * 对象
     */
    private static final String ENTITY_PRE = "entity.";
    /**
     * 列表
     */
    private static final String LIST_PRE = "list.";
    /**
     * key分割
     */
    private String keySplit = null;

    /**
     * Source of constants on a cache miss; it is also used to detach each entity before its text
     * is replaced.
     */
    private IConstantDao<Constant> constantDao;

    /**
     * Stays null until the first translation, when getLocaleTextService fills it.
     */
    private ILocaleTextService localeTextService;

    /**
     * Read only inside a Struts action context, to find the session locale; getCurrentLocale calls
     * it without a null check, so it must be injected wherever requests are served.
     */
    public ISessionProcessor sessionProcessor;

    public void setConstantDao(IConstantDao<Constant> constantDao) {
        this.constantDao = constantDao;
    }

    @Override
    public List<Constant> listAll(String keyPre) {
        // The sort order defaults to "value", and the order also becomes part of the cache key.
        return listAll(keyPre, "value");
    }

    @Override
    public List<Constant> listAll(String keyPre, String order) {
        // A trailing "." is dropped so that "a." and "a" share one cache entry.
        String cacheKeyPre = keyPre;
        if (cacheKeyPre.endsWith(".")) {
            cacheKeyPre = cacheKeyPre.substring(0, cacheKeyPre.length() - 1);
        }

        // The "all_" prefix keeps these entries apart from those of list; keyPre "a.", order
        // "value" and locale zh_CN give "all_value_list.a_zh_CN".
        String cacheKey = new StringBuilder("all_").append(order).append("_").append(LIST_PRE).append(cacheKeyPre)
                .append("_").append(getCurrentLocale())
                .toString();
        List<Constant> constList = getListCache(cacheKey);
        if (constList != null) {
            return constList;
        }
        List<Constant> result = findAllConsttantList(keyPre, order);
        convertLocaleText(result);
        // Empty results are not cached, so a prefix with no constants queries the DAO on every
        // call.
        if (!CollectionUtils.isEmpty(result)) {
            saveListCache(cacheKey, result);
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
        if (cacheKeyPre.endsWith(".")) {
            cacheKeyPre = cacheKeyPre.substring(0, cacheKeyPre.length() - 1);
        }

        // Without the "all_" prefix: keyPre "a", order "value" and locale zh_CN give
        // "value_list.a_zh_CN".
        String cacheKey = new StringBuilder(String.valueOf(order)).append("_").append(LIST_PRE).append(cacheKeyPre)
                .append("_").append(getCurrentLocale())
                .toString();
        List<Constant> constList = getListCache(cacheKey);
        if (constList != null) {
            return constList;
        }
        List<Constant> result = findConsttantList(keyPre, order);
        convertLocaleText(result);
        if (!CollectionUtils.isEmpty(result)) {
            saveListCache(cacheKey, result);
        }
        return result;
    }

    @Override
    public List<Constant> listByValue(String keyPre) {
        // Same as list(keyPre): ordered by value.
        return list(keyPre, "value");
    }

    /**
     * Keeps enabled constants one level below keyPre, in the order the DAO returns them.
     */
    private List<Constant> findConsttantList(String keyPre, String order) {
        List<Constant> constList = constantDao.findChildConstant(keyPre, order);
        if (CollectionUtils.isEmpty(constList)) {
            return Collections.emptyList();
        }
        convertLocaleText(constList);
        List<Constant> result = new ArrayList<Constant>();
        String childKey = getKeySplit();
        for (Constant constant : constList) {
            if (constant.getUsed() == 0) {
                continue;
            }

            String key = constant.getKey();
            // replace removes every occurrence of keyPre, not just the leading one. For example,
            // with separator "." and keyPre "a": "a.b" leaves ".b", and removing "a." leaves "b"
            // with no separator, so it is kept. "a.b.c" leaves "b.c" and is skipped as a
            // grandchild. "a" itself leaves an empty tail and is skipped.
            String keyTail = key.replace(keyPre, "");
            if (keyTail.contains(childKey) || StringUtils.isEmpty(keyTail)) {
                if (key.contains(new StringBuilder(keyPre).append(childKey).toString())) {
                    if (!key.replace(new StringBuilder(keyPre).append(childKey).toString(), "").contains(childKey)) {
                        result.add(constant);
                    }
                }
                continue;
            }
            // A tail with no separator, such as "b" from key "ab" under keyPre "a", is kept as it
            // stands.
            result.add(constant);
        }
        return result;
    }

    /**
     * Queries the children of keyPre plus the separator and keeps every enabled one, at whatever
     * depth the DAO returns, without findConsttantList's one-level check.
     */
    private List<Constant> findAllConsttantList(String keyPre, String order) {
        List<Constant> constList = constantDao.findChildConstant(new StringBuilder(keyPre).append(getKeySplit())
                .toString(), order);
        convertLocaleText(constList);
        if (CollectionUtils.isEmpty(constList)) {
            return Collections.emptyList();
        }

        List<Constant> result = new ArrayList<Constant>();
        for (Constant constant : constList) {
            if (constant.getUsed() == 0) {
                continue;
            }
            result.add(constant);
        }
        return result;
    }

    /**
     * A load error returns null just like a miss, so the caller falls back to the DAO.
     */
    private Constant getCache(String key) {
        try {
            return (Constant) dataManager.getObject(key, CacheConstants.DATA_TYPE.DB);
        } catch (DataLoadException e) {
            log.warn("load constant form cache error.", e);
            return null;
        }
    }

    private List<Constant> getListCache(String key) {
        try {
            String json = dataManager.get(key, CacheConstants.DATA_TYPE.DB);
            if (StringUtils.isEmpty(json)) {
                return null;
            }
            // Parses the JSON written by saveListCache back into a list of constants.
            return JsonUtils.json2Object(json, new TypeReference<List<Constant>>() {
            });

        } catch (DataLoadException e) {
            log.warn("load constant form cache error.", e);
            return null;
        }
    }

    /**
     * Store errors are only logged; the caller still gets the constant it loaded from the DAO.
     */
    private void saveCache(String key, Object value) {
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
        // entity.
        String cacheKey = new StringBuilder(ENTITY_PRE).append(key).append("_").append(getCurrentLocale()).toString();
        Constant value = getCache(cacheKey);
        if (value != null) {
            return value;
        }

        // Only the first match is returned. It is translated before caching, so the cached object
        // already holds localized text.
        List<Constant> constList = constantDao.findBy("key", key);
        if (CollectionUtils.isEmpty(constList)) {
            return null;
        }
        convertLocaleText(constList);
        Constant constant = constList.get(0);
        saveCache(cacheKey, constant);
        return constant;

    }

    private String getKeySplit() {
        // Read lazily from the system-constant section; while the configured value is empty, it is
        // read again on every call.
        if (StringUtils.isEmpty(keySplit)) {
            keySplit = ConfigManager.getConfiguration(CONST_SECTION_NAME, CONST_KEY_SPLIT);
        }
        return keySplit;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public void setDataManager(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    private String getDefaultLocale() {
        // Fallback used when the sysparam language.default setting is empty; a configured value is
        // trimmed.
        String locale = "zh_CN";
        String value = ConfigManager.getConfiguration("sysparam", "language.default");
        if (!StringUtils.isEmpty(value)) {
            locale = StringUtils.trim(value);
        }
        return locale;
    }

    private String getCurrentLocale() {
        String locale = getDefaultLocale();
        // Outside a Struts action, for example on a background thread, the default locale is used;
        // inside one, a non-null "Locale-KEY" session attribute takes precedence.
        if (ActionContext.getContext() != null) {
            HttpServletRequest request = ServletActionContext.getRequest();
            if (request != null) {
                GkSession session = sessionProcessor.getSession(request);
                if (session != null && session.getAttribute("Locale-KEY") != null) {
                    locale = session.getAttribute("Locale-KEY");
                }
            }
        }
        return locale;
    }

    private void convertLocaleText(List<Constant> constantList) {
        if (CollectionUtils.isEmpty(constantList)) {
            return;
        }

        // The locale is resolved once, so the whole list is translated into a single language.
        String locale = getCurrentLocale();

        // 做当地化流水
        for (Constant constant : constantList) {
            constantDao.evict(constant);// 译文只给调用方, 不随事务写回常量表
            String value = constant.getValue();
            // Only values without a space are looked up, and an empty translation leaves the
            // stored value unchanged.
            if (!value.contains(" ")) {
                String localeValue = getLocaleTextService().getLocalText(value, locale);
                if (!StringUtils.isEmpty(localeValue)) {
                    constant.setValue(localeValue);
                }
            }

            String label = constant.getLabel();
            // Labels follow the same rule as values.
            if (!label.contains(" ")) {
                String localeLabel = getLocaleTextService().getLocalText(label, locale);
                if (!StringUtils.isEmpty(localeLabel)) {
                    constant.setLabel(localeLabel);
                }
            }

        }
    }

    /**
     * 国家化文本获取方法
     */
    private ILocaleTextService getLocaleTextService() {
        // Found once through ServiceLocator and then reused.
        if (localeTextService == null) {
            localeTextService = (ILocaleTextService) ServiceLocator.findService("localeTextService");
        }
        return localeTextService;
    }

    public ISessionProcessor getSessionProcessor() {
        return sessionProcessor;
    }

    public void setSessionProcessor(ISessionProcessor sessionProcessor) {
        this.sessionProcessor = sessionProcessor;
    }

}
