/*
 * Serves system constants from a cache that sits in front of the database. get caches single
 * Constant objects under "entity." plus the key. list and listAll store their result lists as JSON
 * strings under keys built from the sort property and the prefix. On a cache miss each method
 * queries the DAO, drops rows whose used flag is 0, stores non-empty results and returns them. The
 * separator between key levels comes from configuration. Both dataManager and constantDao must be
 * set through their setters before any lookup.
 */
package com.gk.essh.extend.impl.view.service;

import com.gk.essh.extend.entity.Constant;
import com.gk.essh.extend.impl.view.dao.IConstantDao;
import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.manager.DataLoadException;
import com.gk.sws.cache.manager.DataManager;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.JsonUtils;
import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConstantService implements IConstantService {
    private static final long serialVersionUID = -6733869970730444190L;
    private Logger log = LoggerFactory.getLogger(ConstantService.class);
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

    private IConstantDao<Constant> constantDao;

    public void setConstantDao(IConstantDao<Constant> constantDao) {
        this.constantDao = constantDao;
    }

    @Override
    public List<Constant> listAll(String keyPre) {
        return listAll(keyPre, "value");
    }

    @Override
    public List<Constant> listAll(String keyPre, String order) {
        String cacheKeyPre = keyPre;
        // A trailing dot is dropped so that "color." and "color" share one cache key. With order
        // "value", listAll uses "all_value_list.color". A null keyPre throws here.
        if (cacheKeyPre.endsWith(".")) {
            cacheKeyPre = cacheKeyPre.substring(0, cacheKeyPre.length() - 1);
        }

        String cacheKey = new StringBuilder("all_").append(order).append("_").append(LIST_PRE).append(cacheKeyPre)
                .toString();
        List<Constant> constList = getListCache(cacheKey);
        if (constList != null) {
            return constList;
        }
        List<Constant> result = findAllConsttantList(keyPre, order);
        // Empty results are not cached, so a prefix with no rows goes to the database on every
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

        // For list("color"), the cache key is "value_list.color", which is distinct from listAll's
        // "all_" keys.
        String cacheKey = new StringBuilder(String.valueOf(order)).append("_").append(LIST_PRE).append(cacheKeyPre)
                .toString();
        List<Constant> constList = getListCache(cacheKey);
        if (constList != null) {
            return constList;
        }
        List<Constant> result = findConsttantList(keyPre, order);
        if (!CollectionUtils.isEmpty(result)) {
            saveListCache(cacheKey, result);
        }
        return result;
    }

    /**
     * Gives the same result and uses the same cache entry as list(keyPre).
     */
    @Override
    public List<Constant> listByValue(String keyPre) {
        return list(keyPre, "value");
    }

    /**
     * Keeps direct children of keyPre, plus keys that extend it without the separator. With
     * separator "." and keyPre "color": "color" has an empty tail and does not contain "color.",
     * so it is dropped. "color.red" leaves "red" after removing "color." and is kept.
     * "color.red.dark" leaves "red.dark" and is dropped. "colorful" has the tail "ful" with no
     * separator and is kept.
     */
    private List<Constant> findConsttantList(String keyPre, String order) {
        List<Constant> constList = constantDao.findChildConstant(keyPre, order);
        if (CollectionUtils.isEmpty(constList)) {
            return Collections.emptyList();
        }

        List<Constant> result = new ArrayList<Constant>();
        String childKey = getKeySplit();
        for (Constant constant : constList) {
            if (constant.getUsed() == 0) {
                continue;
            }

            String key = constant.getKey();
            // replace removes every occurrence of keyPre, not only the leading one.
            String keyTail = key.replace(keyPre, "");
            if (keyTail.contains(childKey) || StringUtils.isEmpty(keyTail)) {
                if (key.contains(new StringBuilder(keyPre).append(childKey).toString())) {
                    if (!key.replace(new StringBuilder(keyPre).append(childKey).toString(), "").contains(childKey)) {
                        result.add(constant);
                    }
                }
                continue;
            }
            result.add(constant);
        }
        return result;
    }

    private List<Constant> findAllConsttantList(String keyPre, String order) {
        // The separator is appended, so only keys below keyPre match, at any depth. With "color"
        // and ".", both "color.red" and "color.red.dark" come back, but "color" and "colorful" do
        // not.
        List<Constant> constList = constantDao.findChildConstant(new StringBuilder(keyPre).append(getKeySplit())
                .toString(), order);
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

    private Constant getCache(String key) {
        try {
            // Load errors are logged and reported as a miss, so callers fall back to the database.
            return (Constant) dataManager.getObject(key, CacheConstants.DATA_TYPE.DB);
        } catch (DataLoadException e) {
            log.warn("load constant form cache error.", e);
            return null;
        }
    }

    private List<Constant> getListCache(String key) {
        try {
            String json = dataManager.get(key, CacheConstants.DATA_TYPE.DB);
            // An empty or missing entry counts as a miss. Otherwise the JSON is read back into a
            // list of Constant.
            if (StringUtils.isEmpty(json)) {
                return null;
            }
            return JsonUtils.json2Object(json, new TypeReference<List<Constant>>() {
            });

        } catch (DataLoadException e) {
            log.warn("load constant form cache error.", e);
            return null;
        }
    }

    private void saveCache(String key, Object value) {
        // Null values are skipped. Store failures are only logged, so the caller still returns its
        // database result.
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
            // The list is stored as a JSON string, the form that getListCache parses back.
            String json = JsonUtils.object2Json(list);
            dataManager.set(key, json, CacheConstants.DATA_TYPE.DB);
        } catch (DataLoadException e) {
            log.warn("store constant to cache error.", e);
        }
    }

    @Override
    public Constant get(String key) {
        // entity.
        String cacheKey = new StringBuilder(ENTITY_PRE).append(key).toString();
        Constant value = getCache(cacheKey);
        if (value != null) {
            return value;
        }

        // On a miss, the first row whose key equals key is returned and cached. No match yields
        // null, and nothing is cached.
        List<Constant> constList = constantDao.findBy("key", key);
        if (CollectionUtils.isEmpty(constList)) {
            return null;
        }
        Constant constant = constList.get(0);
        saveCache(cacheKey, constant);
        return constant;

    }

    private String getKeySplit() {
        // The setting is read again from the system-constant section whenever the stored value is
        // null or empty.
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

}
