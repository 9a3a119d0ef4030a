/*
 * Reads LocaleText rows through Hibernate: it looks up the stored value for one code and language
 * pair, and it builds two paged listings as a Criteria that the page template runs with a start
 * offset and a row limit. The filtered listing adds a case-insensitive substring match for each
 * non-empty field of the example object. Both listings sort by language ascending unless a sort
 * key is given.
 */
package com.gk.essh.extend.impl.localetext.dao;

import com.gk.essh.extend.entity.LocaleText;
import com.gk.extend.hibernate.dao.HibernateEntityDao;
import com.sys.core.util.bean.Page;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class LocaleTextDaoImpl extends HibernateEntityDao<LocaleText> implements ILocaleTextDao{

	private static final long serialVersionUID = -5806081934685520706L;
	
	@Override
	public LocaleText get(long id){
		return super.get(id);
	}

	@Override
	public String getLocalText(String code, String language) {
		String hql="from LocaleText where code=:code and language=:language";
		Query query=getSession().createQuery(hql);
		query.setString("code", code);
		query.setString("language", language);
		// uniqueResult returns null when no row matches, so the method returns null text;
		// Hibernate throws when more than one row has the same code and language.
		LocaleText object=(LocaleText)query.uniqueResult();
		return object!=null?object.getValue():null;
	}

	@Override
	public Page page(LocaleText localeText, int start, int limit, String sortKey, String sortValue) {
		Criteria criteria=super.createCriteria(null);
		// An empty or null field adds no restriction, so an example whose fields are all empty
		// lists every row.
		if(StringUtils.isNotEmpty(localeText.getCode())){
			criteria.add(Restrictions.like("code", localeText.getCode(), MatchMode.ANYWHERE).ignoreCase());
		}
		if(StringUtils.isNotEmpty(localeText.getLanguage())){
			criteria.add(Restrictions.like("language", localeText.getLanguage(), MatchMode.ANYWHERE).ignoreCase());
		}
		if(StringUtils.isNotEmpty(localeText.getValue())){
			criteria.add(Restrictions.like("value", localeText.getValue(), MatchMode.ANYWHERE).ignoreCase());
		}
		if(StringUtils.isEmpty(sortKey)){
			criteria.addOrder(Order.asc("language"));
		}
		else{
			// Any sort value other than DESC, in any letter case and including null, sorts
			// ascending, and the sort key is used as a property name exactly as given.
			if("DESC".equalsIgnoreCase(sortValue)){
				criteria.addOrder(Order.desc(sortKey));
			}
			else{
				criteria.addOrder(Order.asc(sortKey));
			}
		}
		return getPageHibernateTemplate().pageByCriteria(criteria, start, limit);
	}
	
	@Override
	public Page page(int start, int limit, String sortKey, String sortValue) {
		Criteria criteria=super.createCriteria(null);
		if(StringUtils.isEmpty(sortKey)){
			criteria.addOrder(Order.asc("language"));
		}
		else{
			if("DESC".equalsIgnoreCase(sortValue)){
				criteria.addOrder(Order.desc(sortKey));
			}
			else{
				criteria.addOrder(Order.asc(sortKey));
			}
		}
		return getPageHibernateTemplate().pageByCriteria(criteria, start, limit);
	}
}
