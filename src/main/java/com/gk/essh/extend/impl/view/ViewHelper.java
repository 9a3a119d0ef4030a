/*
 * Turns constant codes into display views backed by the constant service. That service is looked
 * up from the service locator on first use and shared by all instances. getView translates a
 * single value to its label and memoises the answer in a per-thread map. get returns one constant
 * as a View, and the list methods convert lists of constants for a key prefix. Lookup errors are
 * logged at debug level and replaced by a fallback instead of being thrown: the raw value, an
 * empty or default view, or an empty list.
 */
package com.gk.essh.extend.impl.view;

import com.gk.essh.core.ServiceLocator;
import com.gk.essh.extend.entity.Constant;
import com.gk.essh.extend.impl.view.service.IConstantService;
import com.gk.essh.www.action.IViewHelper;
import com.gk.essh.www.action.View;
import com.sys.core.util.BeanUtils;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewHelper implements IViewHelper {
	
	private static IConstantService constantService;
	
	private static final Logger log = LoggerFactory.getLogger(ViewHelper.class);
	
	/**
	 * Returns a fresh instance on each call; state is held statically or per thread, so instances
	 * are interchangeable.
	 */
	public static ViewHelper getInstance() {
		return new ViewHelper();
	}
	
	/**
	 * Lazily resolved and stored in a static field, so the first lookup from any instance sets the
	 * service for all of them.
	 */
	private IConstantService getConstantService() {
		if (constantService == null) {
			constantService = (IConstantService) ServiceLocator.findService("constantService");
		}
		return constantService;
	}
	
	/* (non-Javadoc)
	 * @see com.gk.essh.www.action.IViewHelper#getView(java.lang.String, java.lang.String)
	 */
	@Override
	public String getView(String keyPre, String value) {
		if (StringUtils.isEmpty(keyPre) || StringUtils.isEmpty(value)) {
			return "";
		}
		// The key combines prefix and value: keyPre sex with value 1 gives sex#1, so equal values
		// under different prefixes are cached separately.
		String cacheKey = new StringBuilder(keyPre).append("#").append(value).toString();
		String cache = this.getViewFromCache(cacheKey);
		if (cache != null) {
			return cache;
		}
		
		// 从数据库查询值
		try {
			List<Constant> constList = this.getConstantService().listByValue(keyPre);
			// An empty list returns the raw value without caching it, so a later call queries the
			// service again.
			if (CollectionUtils.isEmpty(constList)) {
				return value;
			}
			// The first constant whose value matches wins; with no match the raw value is kept and
			// cached.
			for (Constant constant : constList) {
				if (value.equals(constant.getValue())) {
					value = constant.getLabel();
					break;
				}
			}
		} catch (Exception e) {
			log.debug(new StringBuilder("error for finding view for [keyPre:")
			.append(keyPre).append(",value:").append(value).append("]").toString(), e);
		}
		// Reached after a match, no match or a caught error, so an error result is cached too and
		// this thread will not retry the key. Nothing here clears the map.
		this.getCacheMap().put(cacheKey, value);
		
		return value;
		
	}
	
	private String getViewFromCache(String cacheKey) {
		return this.getCacheMap().get(cacheKey);
	}
	
	/**
	 * Creates the map for this thread on first use and stores it back in VALUE_CACHE. Later calls
	 * on the same thread share it, while other threads keep their own.
	 */
	private Map<String, String> getCacheMap() {
		Map<String, String> cache = VALUE_CACHE.get();
		if (cache == null) {
			cache = new HashMap<String, String>();
			VALUE_CACHE.set(cache);
		}
		return cache;
	}

	/* (non-Javadoc)
	 * @see com.gk.essh.www.action.IViewHelper#get(java.lang.String)
	 */
	@Override
	public View get(String key) {
		if (StringUtils.isEmpty(key)) {
			return new View();
		}
		
		try {
			Constant constant = this.getConstantService().get(key);
			View view = new View();
			// Fills the new view from the constant's properties.
			BeanUtils.copyProperties(view, constant);
			return view;
		} catch (Exception e) {
			log.debug(new StringBuilder("error for finding constant get for [key:")
			.append(key).append("]").toString(), e);
		}
		return new View();
	}
	
	public View get(String key, String defaultLabel) {
		View view = new View();
		// The default label is set first, so it survives when the key is empty or the lookup
		// fails; a successful copy may replace it.
		view.setLabel(defaultLabel);
		if (StringUtils.isEmpty(key)) {
			return view;
		}
		
		try {
			Constant constant = this.getConstantService().get(key);
			BeanUtils.copyProperties(view, constant);
			return view;
		} catch (Exception e) {
			log.debug(new StringBuilder("error for finding constant get for [key:")
			.append(key).append("]").toString(), e);
		}
		return view;
	}
	
	/* (non-Javadoc)
	 * @see com.gk.essh.www.action.IViewHelper#list(java.lang.String)
	 */
	@Override
	public List<View> list(String keyPre) {
		// An empty prefix, an empty result and an error each give an empty immutable list.
		if (StringUtils.isEmpty(keyPre)) {
			return Collections.emptyList();
		}
		
		try {
			List<Constant> constList = this.getConstantService().list(keyPre);
			List<View> result = this.tranConstant2View(constList);
			
			return result;
		} catch (Exception e) {
			log.debug(new StringBuilder("error for finding constant list for [keyPre:")
			.append(keyPre).append("]").toString(), e);
		}
		return Collections.emptyList();
	}
	
	/* (non-Javadoc)
	 * @see com.gk.essh.www.action.IViewHelper#list(java.lang.String, java.lang.String)
	 */
	@Override
	public List<View> list(String keyPre, String order) {
		if (StringUtils.isEmpty(keyPre)) {
			return Collections.emptyList();
		}
		
		try {
			// order is passed to the service unchanged, and the service decides how to sort.
			List<Constant> constList = this.getConstantService().list(keyPre, order);
			List<View> result = this.tranConstant2View(constList);
			
			return result;
		} catch (Exception e) {
			log.debug(new StringBuilder("error for finding constant list for [keyPre:")
			.append(keyPre).append("]").toString(), e);
		}
		return Collections.emptyList();
	}

	/* (non-Javadoc)
	 * @see com.gk.essh.www.action.IViewHelper#listAll(java.lang.String)
	 */
	@Override
	public List<View> listAll(String keyPre) {
		if (StringUtils.isEmpty(keyPre)) {
			return Collections.emptyList();
		}
		
		try {
			// listAll differs from list only in the service method it calls.
			List<Constant> constList = this.getConstantService().listAll(keyPre);
			List<View> result = this.tranConstant2View(constList);
			
			return result;
		} catch (Exception e) {
			log.debug(new StringBuilder("error for finding constant list for [keyPre:")
			.append(keyPre).append("]").toString(), e);
		}
		return Collections.emptyList();
	}

	/* (non-Javadoc)
	 * @see com.gk.essh.www.action.IViewHelper#listAll(java.lang.String, java.lang.String)
	 */
	@Override
	public List<View> listAll(String keyPre, String order) {
		if (StringUtils.isEmpty(keyPre)) {
			return Collections.emptyList();
		}
		
		try {
			List<Constant> constList = this.getConstantService().listAll(keyPre, order);
			List<View> result = this.tranConstant2View(constList);
			
			return result;
		} catch (Exception e) {
			log.debug(new StringBuilder("error for finding constant list for [keyPre:")
			.append(keyPre).append("]").toString(), e);
		}
		return Collections.emptyList();
	}
	
	private List<View> tranConstant2View(List<Constant> constList) throws IllegalAccessException,
	        InvocationTargetException {
		// Returns the empty list for null or empty input; otherwise it builds one View per
		// constant in the same order.
		if (CollectionUtils.isEmpty(constList)) {
			return Collections.emptyList();
		}
		
		List<View> result = new ArrayList<View>(constList.size());
		for (Constant constant : constList) {
			View view = new View();
			BeanUtils.copyProperties(view, constant);
			result.add(view);
		}
		return result;
	}

}
