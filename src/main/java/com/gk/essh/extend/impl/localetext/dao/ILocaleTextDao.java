/*
 * Declares locale text lookup by code and language, fetch by id, and paged listings sorted by a
 * key and a sort value, added to the generic entity DAO.
 */
package com.gk.essh.extend.impl.localetext.dao;

import com.gk.essh.extend.entity.LocaleText;
import com.gk.extend.hibernate.dao.IEntityDao;
import com.sys.core.util.bean.Page;

public interface ILocaleTextDao extends IEntityDao<LocaleText>{

	/**
	 * 
	 * @param code 代码
	 * @param language 语言
	 * @return
	 */
	public String getLocalText(String code,String language);
	
	public LocaleText get(long id);
	
	/**
	 * The LocaleText argument carries the filter values; start and limit set the page window.
	 */
	public Page page(LocaleText localeText,int start,int limit,String sortKey,String sortValue);
	
	public Page page(int start, int limit, String sortKey, String sortValue);
}
