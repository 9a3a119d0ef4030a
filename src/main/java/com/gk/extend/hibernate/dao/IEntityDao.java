/*
 * Declares the generic data access contract for one entity type T: lookups by id or property,
 * single and bulk saves, removal and deletion, paging into Page results, HQL and native SQL
 * queries and updates, status-flag changes, session control through flush, clear, evict and merge,
 * and JDBC savepoints. GeneralDao is one implementation, reached through IGeneralDao; the
 * interface itself fixes only signatures and checked exceptions. The Savepoint returned by
 * savepoint is what releasepoint and rollbackpoint take, so a savepoint has to be opened before it
 * can be released or rolled back.
 */
package com.gk.extend.hibernate.dao;

import com.sys.core.util.bean.Page;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.springframework.dao.DataAccessResourceFailureException;

public interface IEntityDao<T> {
    /**
     * Looks entities up by a list of Long ids, while findAllEntitysBy matches one property against
     * a list of values.
     */
    public List<T> findAllEntitysByIds(List<Long> ids);
    public List<T> findAllEntitysBy(String propertyName, List<? extends Object> propertyValue);
    /**
     * Returns a Serializable, the same type that get and removeById accept as an id.
     */
    public Serializable save(T entity);
    public void saveOrUpdate(T entity);
    /**
     * The bulk save, remove and delete variants report their outcome as a boolean rather than
     * returning ids.
     */
    public boolean saveAll(Collection<T> entitys);
    public boolean saveOrUpdateAll(Collection<T> entitys);
    public boolean remove(T entity);
    public boolean removeById(Serializable id);
    public boolean removeById(Class<T> clazz, Serializable id);
    public boolean removeAll(Collection<T> entitys);
    public boolean delete(T entity);
    public boolean deleteById(Serializable id);
    public boolean deleteAll(Collection<T> entitys);
    public void clear();
    public void update(T entity);
    public void flush();
    public T get(final Serializable id);
    /**
     * Single-value lookup; the findBy overloads below return lists and can sort by orderBy,
     * ascending when isAsc is true.
     */
    public T findUniqueBy(final String propertyName, final Object value);
    @SuppressWarnings("unchecked")
    public List<T> findBy(final String propertyName, final Object value);
    @SuppressWarnings("unchecked")
    public List<T> findBy(final String[] propertyNames, final Object[] values);
    @SuppressWarnings("unchecked")
    public List<T> findBy(final String propertyName, final Object value, String orderBy, boolean isAsc);
    @SuppressWarnings("unchecked")
    public List<T> findBy(final String[] propertyNames, final Object[] values, String orderBy, boolean isAsc);
    public List<T> getAll();
    public List<T> getAll(String orderBy, boolean isAsc);
    /**
     * Every page overload returns the shared Page bean, with pageNo and pageSize selecting the
     * slice and optional property filters and ordering.
     */
    public Page page(int pageNo, int pageSize);
    public Page page(int pageNo, int pageSize, String orderBy, boolean isAsc);
    public Page page(String propertyName, Object value, int pageNo, int pageSize);
    public Page pageCanEmpty(String propertyName, Object value, int pageNo, int pageSize);
    public Page page(String propertyName, Object value, int pageNo, int pageSize, String orderBy, boolean isAsc);
    //支持OR条件的查询
    public Page page(String[] propertyNames, Object[] values, int pageNo, int pageSize, String orderBy, boolean isAsc);    
    /**
     * Pages over caller-written HQL or native SQL, with the values array supplying the query
     * parameters.
     */
    public Page pageByHql(String hql, Object[] values, int pageNo, int pageSize);
    public Page pageBySql(String sql, Object[] values, int pageNo, int pageSize);
    public Date getSysDate();    
    public void evict(T entity);    
    public void merge(T entity);
    
    /**
     * Status numbers follow DataStatusType, e.g. DELETE.getNumber() gives -1 and
     * NORMAL.getNumber() gives 0.
     */
    public boolean updateStatusById(Long entityId,long status);
    public boolean updateStatusByIds(List<Long> entityIds,long status);
    
    /**
     * 根据 indexcodes 批量修改 对象 dataStatus 属性,dataStatus=-1 表示删除,dataStatus=0表示启用
     * @param indexcodes
     * @param status
     * @return
     */
    public boolean updateStatusByIndexcodes(List<String> indexcodes,long status);
    
    /**
     * 将 单个或多个对象 状态 dataStatus 修改
     * @param ids
     * @param status
     * @return
     */
    public boolean updateStatus(List<T> ids,long status);
    
    /**
     * 将 单个对象 状态 dataStatus 修改
     * @param entity
     * @param status
     * @return
     */
    public boolean updateStatus(T entity,long status);
    
    /**
     * 保存点开启
     * @param savepointName
     * @return
     * @throws DataAccessResourceFailureException
     * @throws HibernateException
     * @throws IllegalStateException
     * @throws SQLException
     */
    public Savepoint savepoint(String savepointName) throws DataAccessResourceFailureException, HibernateException, IllegalStateException, SQLException;
    
    /**
     * 保存点释放
     * @param savepoint
     * @throws DataAccessResourceFailureException
     * @throws HibernateException
     * @throws IllegalStateException
     * @throws SQLException
     */
    public void releasepoint(Savepoint savepoint) throws DataAccessResourceFailureException, HibernateException, IllegalStateException, SQLException;
    
    /**
     * 保存点回退
     * @param savepoint
     * @throws DataAccessResourceFailureException
     * @throws HibernateException
     * @throws IllegalStateException
     * @throws SQLException
     */
    public void rollbackpoint(Savepoint savepoint) throws DataAccessResourceFailureException, HibernateException, IllegalStateException, SQLException;
    
    
    /**
     * These query methods return typed entity lists, while the excute variants below run HQL or
     * SQL statements and report a boolean outcome.
     */
    public List<T> createQueryByHql(String hql, Object[] values);
    
    public List<T> createQueryBySql(String sql, Object[] values);
    
    public boolean excuteByHql(String hql, Object[] values);
    
    public boolean excuteBySql(String sql, Object[] values);
    /**
     * Adds a startDate and endDate pair to the multi-property page query.
     */
    public Page page(String[] propertyNames, Object[] values, int pageNo,
			int pageSize, String orderBy, boolean isAsc, Date startDate,
			Date endDate) ;
}
