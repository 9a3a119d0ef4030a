/*
 * Gives each entity type a generic Hibernate DAO for saving, updating, soft and hard deletion,
 * status updates, filtered lookups, paging, raw HQL and SQL execution, and JDBC savepoints. The
 * entity class is resolved once from the subclass's generic superclass and then drives every
 * Criteria and bulk HQL statement. Most reads add a status filter so that only rows at or above
 * DataStatusType.NORMAL are returned. Writes stamp timestamps taken from the database clock
 * through getSysDate. A license expiry check gates save, saveOrUpdate, update, getAll,
 * findByDetachedCriteria, both execute methods and the date-range page. Spring's session factory
 * setup creates the shared PageHibernateTemplate that all paging goes through.
 */
package com.gk.extend.hibernate.dao;

import com.gk.extend.hibernate.entity.BaseEntity;
import com.gk.extend.hibernate.entity.DataStatusType;
import com.gk.extend.hibernate.template.PageHibernateTemplate;
import com.gk.sws.cache.core.tools.StringUtil;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.DateUtils;
import com.sys.core.util.GenericsUtil;
import com.sys.core.util.StringUtils;
import com.sys.core.util.bean.Page;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.dialect.Dialect;
import org.hibernate.impl.SessionImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * EntityDao 基类,封装了 sessionFactory, HibernateTemplate, PageHibernateTemplate.
 * <p/>
 * 子类只要在类定义时指定Entity的类型,即可获得CRUD等常用方法.
 * 如果需要使用其它Hibernate操作,则可以通过getSession(), getHibernateTemplate(),
 * getPageHibernateTemplate()等获得原始对象并进行操作.
 */
public class HibernateEntityDao<T> extends HibernateDaoSupport implements Serializable, IEntityDao<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Cache for the resolved entity class. It stays null until the first getEntityClass() call
     * fills it, and that value is reused from then on.
     */
    private Class<T> entityClass = null;

    /**
     * Supplies the configured expiry date string that checkLicExpire reads each time a
     * license-gated method runs.
     */
    @Autowired
    private LicParams licParams;


    /**
     * Resolves the entity class lazily by walking this DAO's runtime class hierarchy, so a
     * subclass such as FooDao extends HibernateEntityDao<Foo> yields whatever GenericsUtil
     * extracts for it.
     */
    protected Class<T> getEntityClass() {
        if (this.entityClass == null) {
            this.entityClass = (Class<T>) this.getEntityClass(this.getClass());
        }
        return this.entityClass;
    }

    /**
     * license 未配置或已过期时返回 false
     */
    private boolean checkLicExpire() {
        // When the configured string is blank according to StringUtil, the method falls through to
        // false, which makes every gated write throw and every gated read return null or false.
        String expireDateStr = this.licParams.getExpireDate();
        Date expireDate = null;
        if (!StringUtil.isNullOrEmpty(expireDateStr)) {
            expireDate = DateUtils.str2DateByYMD(expireDateStr);
            // An expiry instant equal to the current moment is not "before" it, so it still
            // passes. Only a strictly earlier parsed date fails the check.
            if (expireDate.before(new Date())) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Climbs one superclass at a time until GenericsUtil reports a generic type on the current
     * class. If the walk reaches a class whose direct superclass is Object, it returns
     * Object.class rather than null, so Criteria built on that result target Object.
     */
    protected Class<?> getEntityClass(Class<?> clazz) {
        if (GenericsUtil.isSuperClassHasGenricType(clazz)) {
            return GenericsUtil.getSuperClassGenricType(clazz);
        }

        Class<?> superClazz = clazz.getSuperclass();
        // Object.class itself is returned without checking it for a generic type. This stops the
        // recursion before getSuperclass() of Object would yield null.
        if (superClazz == Object.class) {
            return superClazz;
        }
        return getEntityClass(superClazz);
    }

    /**
     * 将对象合并到当前session
     */
    @Override
    public void merge(T o) {
        // Session.merge copies the state of o onto a persistent instance. The copy is not returned
        // here, so o itself stays detached if it was detached.
        getSession().merge(o);
    }

    /**
     * 返回当前数据库的时间
     *
     * @return 当前数据库的时间
     */
    @Override
    public Date getSysDate() {
        // Each call asks getDialect() again, which rebuilds the dialect name from the session
        // factory. The comparison ignores case, so the "postgreSQL" returned for PostgreSQL still
        // matches "postgresql" below.
        if (StringUtils.equalsIgnoreCase(getDialect(), "mysql")) {
            List<Date> dList = createSQLQuery("select current_timestamp")
                    .list();
            // Takes the first row of the single-row timestamp query. An empty result would throw
            // IndexOutOfBoundsException, while a non-Date value would surface only where the
            // element is used as a Date.
            return dList.get(0);
        } else if (StringUtils.equalsIgnoreCase(getDialect(), "oracle")) {
            List<Date> dList = createSQLQuery("select sysdate from dual").list();
            return dList.get(0);
        } else if (StringUtils.equalsIgnoreCase(getDialect(), "postgresql")) {
            List<Date> dList = createSQLQuery("select current_timestamp")
                    .list();
            return dList.get(0);
        } else if (StringUtils.equalsIgnoreCase(getDialect(), "sqlserver")) {
            List<Date> dList = createSQLQuery("select  getdate()").list();
            return dList.get(0);
        } else if (StringUtils.equalsIgnoreCase(getDialect(), "kingbase")) {
            List<Date> dList = createSQLQuery("select current_timestamp")
                    .list();
            // Dialects with no branch here, such as hsql, or any class name getDialect does not
            // recognise, fall through to the JVM clock. The timestamps then come from the
            // application host instead of the database.
            return dList.get(0);
        }
        //以本地时间为准
        return new Date();
    }

    /**
     * 返回主键集合对象
     *
     * @param ids ID集合
     * @return 返回集合对象
     */
    @Override
    public List<T> findAllEntitysByIds(List<Long> ids) {
        // An empty id list returns an immutable empty list without querying, which also avoids
        // issuing an empty SQL IN clause. This lookup adds no status filter, so soft-deleted rows
        // are included.
        if (CollectionUtils.isEmpty(ids)) {
            return Collections.emptyList();
        }
        Criterion[] params = {Restrictions.in("id", ids)};
        return createCriteria(params).list();
    }

    /**
     * 根据属性名和集合值返回对象
     */
    @Override
    public List<T> findAllEntitysBy(String propertyName, List<? extends Object> values) {
        // Same shape as findAllEntitysByIds but on an arbitrary property. There is no status
        // filter here either, so rows below NORMAL are returned.
        if (CollectionUtils.isEmpty(values)) {
            return Collections.emptyList();
        }
        Criterion[] params = {Restrictions.in(propertyName, values)};
        return createCriteria(params).list();
    }


    // ---------------
    // hibernate 3
    // ---------------

    @Override
    protected HibernateTemplate createHibernateTemplate(
            SessionFactory sessionFactory) {
        // Spring's HibernateDaoSupport calls this when the session factory is injected. Keeping
        // the reference means getHibernateTemplate() and getPageHibernateTemplate() return the
        // same object.
        this.pageHibernateTemplate = new PageHibernateTemplate(sessionFactory);
        return this.pageHibernateTemplate;
    }

    /**
     * Set either by createHibernateTemplate or by setPageHibernateTemplate. It stays null until
     * one of them runs, so the paging methods depend on that wiring having happened.
     */
    private PageHibernateTemplate pageHibernateTemplate;

    public PageHibernateTemplate getPageHibernateTemplate() {
        return this.pageHibernateTemplate;
    }

    /**
     * <pre>
     *  使用分页模板.
     * </pre>
     *
     * @param pageHibernateTemplate
     */
    public final void setPageHibernateTemplate(
            PageHibernateTemplate pageHibernateTemplate) {
        // Both the local field and the superclass template are replaced together. Otherwise the
        // CRUD methods and the paging methods could end up using different templates.
        this.pageHibernateTemplate = pageHibernateTemplate;
        super.setHibernateTemplate(pageHibernateTemplate);
    }

    /**
     * <pre>
     *  获得分页所在数据库的方言
     * </pre>
     *
     * @return
     */
    public String getDialect() {
        // The dialect name is derived from the simple class name of Hibernate's configured
        // Dialect. For example, MySQL5InnoDBDialect lowercases to "mysql5innodbdialect" and
        // matches the "mysql" prefix.
        Dialect dialect = getDislectObject();
        if (dialect == null) {
            return null;
        }
        String dialectStr = dialect.getClass().getSimpleName();
        if (dialectStr.toLowerCase(Locale.ENGLISH).startsWith("mysql")) {
            return ("mysql");
        } else if (dialectStr.toLowerCase(Locale.ENGLISH).startsWith("oracle")) {
            return ("oracle");
        } else if (dialectStr.toLowerCase(Locale.ENGLISH).startsWith("sqlserver")) {
            return ("sqlserver");
        } else if (dialectStr.toLowerCase(Locale.ENGLISH).startsWith("postgresql")) {
            // Unlike the other branches, this return value is mixed-case. Callers that compare it
            // case-sensitively to "postgresql" will not match.
            return ("postgreSQL");
        } else if (dialectStr.toLowerCase(Locale.ENGLISH).startsWith("hsql")) {
            return ("hsql");
        } else if (dialectStr.toLowerCase(Locale.ENGLISH).startsWith("kingbase")) {
            return ("kingbase");
        } else {
            // An unrecognised dialect yields null, and getSysDate then falls back to local time.
            return null;
        }
    }

    protected Dialect getDislectObject() {
        // Assumes the current session is Hibernate's SessionImpl. A proxied or wrapped session
        // would fail with ClassCastException here.
        return ((SessionImpl) getSession()).getFactory().getDialect();
    }

    // ---------------
    // Save Operation
    // ---------------

    /**
     * 保存一个对象
     */
    @Override
    public Serializable save(T o) {

        // The license check runs before the null check. With an expired or missing license, even a
        // null argument produces the license message rather than the null-object message.
        boolean lic = checkLicExpire();
        if (lic) {
            if (o != null) {
                // Every T passed in must extend BaseEntity, or this cast throws
                // ClassCastException.
                BaseEntity b = (BaseEntity) o;
                if (b.getStatus() == null) {
                    // A status that is already set is kept. Only a null status is defaulted to
                    // NORMAL.
                    b.setStatus(DataStatusType.NORMAL.getNumber());
                }
                Date now = this.getSysDate();
                //set creattime
                if (b.getId() == null) {
                    // createTime is stamped only for a null id. Through saveOrUpdate, an entity
                    // with id 0 or a negative id is routed here but keeps whatever createTime it
                    // already had.
                    b.setCreateTime(now);
                }
                b.setUpdateTime(now);
                // The identifier generated or assigned by Hibernate is returned. The row may not
                // reach the database until the session flushes.
                return this.getHibernateTemplate().save(o);
            } else {
                throw new NullPointerException(this.getEntityClass().getName()
                        + "空对象保存异常!");
            }
        } else {
            throw new NullPointerException(this.getEntityClass().getName()
                    + "license异常，请联系管理员!");
        }

    }

    /**
     * 保存或更新一个对象
     *
     * @param o
     */
    @Override
    public void saveOrUpdate(T o) {
        boolean lic = checkLicExpire();
        if (lic) {
            BaseEntity b = (BaseEntity) o;
            if (b != null) {
                // The entity is routed by id. For example, id 7 goes to update, while null, 0 or
                // -3 go to save. Both targets repeat the license check and call getSysDate once
                // more.
                if (b.getId() != null && b.getId() >= 1L) {
                    this.update(o);
                } else {
                    this.save(o);
                }
            } else {
                throw new NullPointerException(this.getEntityClass().getName()
                        + "空对象保存或更新异常!");
            }
        } else {
            throw new NullPointerException(this.getEntityClass().getName()
                    + "license异常，请联系管理员!");
        }

    }

    /**
     * 保存一组对象
     */
    @Override
    public boolean saveAll(Collection<T> objects) {
        // The entities are saved one at a time with no batching. The first failure propagates, and
        // objects saved before it stay in the session. An empty collection returns false without
        // doing anything.
        if (CollectionUtils.isNotEmpty(objects)) {
            for (T o : objects) {
                this.save(o);
            }
            return true;
        }
        return false;
    }

    /**
     * 保存或更新一组对象
     *
     * @param objects
     * @return
     */
    @Override
    public boolean saveOrUpdateAll(Collection<T> objects) {
        // Each element is routed independently by its id, so a mixed collection produces both
        // inserts and updates in iteration order.
        if (CollectionUtils.isNotEmpty(objects)) {
            for (T o : objects) {
                this.saveOrUpdate(o);
            }
            return true;
        }
        return false;
    }

    /**
     * 逻辑删除对象
     *
     * @param o
     * @return
     */
    @Override
    public boolean remove(T o) {
        BaseEntity b = (BaseEntity) o;
        // Requires a positive id. The runtime class of o, not T, is then used, so a subclass
        // entity is updated through its own mapped name.
        if (b != null && b.getId() != null && b.getId() > 0) {
            Class<T> clazz = (Class<T>) o.getClass();
            return this.removeById(clazz, b.getId());
        } else {
            throw new NullPointerException(this.getEntityClass().getName()
                    + "空对象或空主键逻辑删除异常!");
        }
    }

    /**
     * 根据实体Clazz和主键id逻辑删除
     *
     * @return
     */
    @Override
    public boolean removeById(Class<T> clazz, Serializable id) {
        // A bulk HQL UPDATE goes straight to the database and bypasses the session. An instance of
        // the same row already loaded in this session keeps its old status and updateTime until it
        // is refreshed or cleared.
        StringBuffer hql = new StringBuffer("UPDATE ");
        hql.append(clazz.getName());
        hql.append(" SET status=:status,updateTime=:updateTime");
        hql.append(" WHERE id=:id");
        Query query = this.createQuery(hql.toString());
        Date now = this.getSysDate();
        // The soft-delete status is the negated id, so id 42 is stored as status -42. The id must
        // be a Long, or the cast throws ClassCastException.
        query.setLong("status", (Long) id * -1);
        query.setTimestamp("updateTime", now);
        query.setLong("id", (Long) id);
        return query.executeUpdate() > 0;
    }

    /**
     * 根据泛型和主键id逻辑删除
     *
     * @param id
     * @return
     */
    @Override
    public boolean removeById(Serializable id) {
        // Identical to removeById(Class, id) except that the entity name comes from
        // getEntityClass() instead of a caller-supplied class.
        StringBuffer hql = new StringBuffer("UPDATE ");
        hql.append(this.getEntityClass().getName());
        hql.append(" SET status=:status,updateTime=:updateTime");
        hql.append(" WHERE id=:id");
        Query query = this.createQuery(hql.toString());
        Date now = this.getSysDate();
        query.setLong("status", (Long) id * -1);
        query.setTimestamp("updateTime", now);
        query.setLong("id", (Long) id);
        return query.executeUpdate() > 0;
    }

    /**
     * Sets an arbitrary status on one row by id. It returns false when no row has that id, and it
     * has the same session-cache caveat as the other bulk HQL updates.
     */
    @Override
    public boolean updateStatusById(Long id, long status) {
        StringBuffer hql = new StringBuffer("UPDATE ");
        hql.append(this.getEntityClass().getName());
        hql.append(" SET status=:status,updateTime=:updateTime");
        hql.append(" WHERE id=:id");
        Query query = this.createQuery(hql.toString());
        Date now = this.getSysDate();
        query.setLong("status", status);
        query.setTimestamp("updateTime", now);
        query.setLong("id", id);
        return query.executeUpdate() > 0;
    }

    @Override
    public boolean updateStatusByIds(List<Long> idList, long status) {
        // An empty list is treated as success and skips the query, unlike saveAll and removeAll,
        // which return false on empty input.
        if (CollectionUtils.isEmpty(idList)) {
            return true;
        }
        StringBuffer hql = new StringBuffer("UPDATE ");
        hql.append(this.getEntityClass().getName());
        hql.append(" SET status=:status,updateTime=:updateTime");
        // setParameterList expands :id into one bind parameter per element. The result is true if
        // at least one of the listed rows changed, not necessarily all of them.
        hql.append(" WHERE id in :id");
        Query query = this.createQuery(hql.toString());
        Date now = this.getSysDate();
        query.setLong("status", status);
        query.setTimestamp("updateTime", now);
        query.setParameterList("id", idList);
        return query.executeUpdate() > 0;
    }

    /**
     * Same as updateStatusByIds but keyed on an indexcode property, which the mapped entity must
     * declare or the HQL fails at execution.
     */
    @Override
    public boolean updateStatusByIndexcodes(List<String> indexcodeList, long status) {
        if (CollectionUtils.isEmpty(indexcodeList)) {
            return true;
        }
        StringBuffer hql = new StringBuffer("UPDATE ");
        hql.append(this.getEntityClass().getName());
        hql.append(" SET status=:status,updateTime=:updateTime");
        hql.append(" WHERE indexcode in :indexcodes");
        Query query = this.createQuery(hql.toString());
        Date now = this.getSysDate();
        query.setLong("status", status);
        query.setTimestamp("updateTime", now);
        query.setParameterList("indexcodes", indexcodeList);
        return query.executeUpdate() > 0;
    }


    /**
     * 更新对象状态
     *
     * @param o      对象
     * @param status 状态
     * @return 返回更新状态
     */
    @Override
    public boolean updateStatus(T o, long status) {
        // The entity name comes from the runtime class. Only the id is read from the object, and
        // its in-memory status and updateTime are left unchanged.
        BaseEntity b = (BaseEntity) o;
        StringBuffer hql = new StringBuffer("UPDATE ");
        hql.append(b.getClass().getName());
        hql.append(" SET status=:status,updateTime=:updateTime");
        hql.append(" WHERE id=:id");
        Query query = this.createQuery(hql.toString());
        Date now = this.getSysDate();
        query.setLong("status", status);
        query.setTimestamp("updateTime", now);
        // getId() is unboxed into setLong, so an entity with a null id throws NullPointerException
        // here.
        query.setLong("id", b.getId());
        return query.executeUpdate() > 0;
    }

    /**
     * 更新一组对象的状态
     *
     * @param entityList 对象集合
     * @param status     状态
     * @return 返回更新状态
     */
    @Override
    public boolean updateStatus(List<T> entityList, long status) {
        // Runs one UPDATE per entity and ignores each result, so it returns true even when some or
        // all rows were not found.
        if (CollectionUtils.isEmpty(entityList)) {
            return true;
        }
        for (T entity : entityList) {
            this.updateStatus(entity, status);
        }
        return true;
    }

    /**
     * 逻辑删除一组对象
     */
    @Override
    public boolean removeAll(Collection<T> entities) {
        // Stops at the first entity that fails the id check in remove. Rows already soft-deleted
        // before that point stay updated.
        if (CollectionUtils.isNotEmpty(entities)) {
            for (T o : entities) {
                this.remove(o);
            }
            return true;
        }
        return false;
    }

    // -------------------
    // Delete Operation
    // -------------------
    /**
     * 物理删除一个对象
     *
     * @param o
     * @return
     */
    @Override
    public boolean delete(T o) {
        BaseEntity b = (BaseEntity) o;
        // Unlike removeById, this goes through the session. The instance is deleted by
        // HibernateTemplate and the DELETE happens at flush, with any mapped cascades applied.
        if (b != null && b.getId() != null && b.getId() > 0) {
            this.getHibernateTemplate().delete(o);
            return true;
        } else {
            throw new NullPointerException(this.getEntityClass().getName()
                    + "空对象或空主键物理删除异常!");
        }
    }

    /**
     * 根据泛型和主键ID删除对象<br>
     * 此方法为物理删除，请慎重使用!<br>
     *
     * @param id
     */
    @Override
    public boolean deleteById(Serializable id) {
        // Physical bulk delete by id using a positional "?" bound at index 0. It bypasses the
        // session and its cascades, and a non-Long id throws ClassCastException.
        StringBuffer hql = new StringBuffer("DELETE FROM ");
        hql.append(this.getEntityClass().getName());
        hql.append(" WHERE id=?");
        Query query = this.createQuery(hql.toString());
        query.setLong(0, (Long) id);
        return query.executeUpdate() > 0;
    }

    /**
     * 物理删除一组对象
     *
     * @param entities
     * @return
     */
    @Override
    public boolean deleteAll(Collection<T> entities) {
        // Deletes in iteration order. The first entity without a positive id throws, and the
        // deletes already scheduled stay pending in the session.
        if (CollectionUtils.isNotEmpty(entities)) {
            for (T o : entities) {
                this.delete(o);
            }
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
        // Detaches every instance from the session and discards unflushed changes, so callers that
        // need those changes must flush first.
        this.getHibernateTemplate().clear();
    }

    @Override
    public void evict(T o) {
        // Detaches only o, so later changes to it are no longer tracked by the session.
        this.getHibernateTemplate().evict(o);
    }

    // -----------------
    // Update Operation
    // -----------------
    /**
     * 更新一个对象
     *
     * @param o
     */
    @Override
    public void update(T o) {
        boolean lic = checkLicExpire();
        if (lic) {
            BaseEntity b = (BaseEntity) o;
            // Requires a positive id, then stamps updateTime from getSysDate. createTime and
            // status are written back exactly as they are on the object.
            if (b != null && b.getId() != null && b.getId() > 0) {
                Date now = this.getSysDate();
                b.setUpdateTime(now);
                // HibernateTemplate.update reattaches a detached instance. A different instance
                // with the same id already in the session causes Hibernate to throw
                // NonUniqueObjectException.
                this.getHibernateTemplate().update(o);
            } else {
                throw new NullPointerException(this.getEntityClass().getName()
                        + "空对象更新异常!");
            }
        } else {
            throw new NullPointerException(this.getEntityClass().getName()
                    + "license异常，请联系管理员!");
        }

    }

    // -----------------
    // Flush Operation
    // -----------------

    /**
     * 执行flush操作
     */
    @Override
    public void flush() {
        // Pushes pending inserts, updates and deletes held by the session to the database without
        // committing.
        this.getHibernateTemplate().flush();
    }

    // -----------------
    // Select Operation
    // -----------------
    /**
     * 根据id查询<br>
     * 状态低于正常状态的对象返回null.
     */
    @Override
    public T get(Serializable id) {
        // Loads by primary key through the template, with no status filter in the query itself.
        // The filter is applied afterwards in memory.
        BaseEntity o = (BaseEntity) this.getHibernateTemplate().get(
                this.getEntityClass(), id);
        if (o == null) {
            return null;
        }
        // Rows whose status is below NORMAL are reported as absent. For example, a soft-deleted
        // row with status -42 returns null, just like a missing id.
        if (DataStatusType.NORMAL.getNumber() <= o.getStatus()) {
            return (T) o;
        } else {
            return null;
        }
    }

    /**
     * 根据propertyname与value进行查询,返回单个对象
     *
     * @param propertyName 属性Name
     * @param value 属性Value
     * @return  返回单个对象
     */

    @Override
    public T findUniqueBy(String propertyName, Object value) {
        Criterion[] params = {Restrictions.eq(propertyName, value),
                Restrictions.ge("status", DataStatusType.NORMAL.getNumber())};
        // uniqueResult returns null when nothing matches and throws Hibernate's
        // NonUniqueResultException when more than one row matches.
        return (T) createCriteria(params).uniqueResult();
    }

    /**
     * 根据propertyname与value进行查询,返回集合对象
     *
     * @param propertyName  属性Name
     * @param value 属性Value
     * @return  返回集合对象
     */
    @Override
    public List<T> findBy(String propertyName, Object value) {
        Criterion[] params = {Restrictions.eq(propertyName, value),
                Restrictions.ge("status", DataStatusType.NORMAL.getNumber())};
        return createCriteria(params).list();
    }

    @Override
    public List<T> findBy(String[] propertyName, Object[] value) {
        // Mismatched or empty arrays are not rejected here. makeupCriteria then falls back to the
        // status filter alone, so every normal row is returned.
        Criterion[] params = makeupCriteria(propertyName, value);
        return createCriteria(params).list();
    }

    /**
     * Builds one equality per name/value pair at the same index, plus a trailing status filter in
     * the extra last slot. For example, names {"a","b"} and values {1,2} produce eq(a,1), eq(b,2),
     * ge(status,NORMAL).
     */
    private Criterion[] makeupCriteria(String[] propertyName, Object[] value) {
        // Any null, empty or length-mismatched input silently drops all property filters. Names
        // {"a","b"} with values {1} give only the status filter.
        if (propertyName == null || value == null || propertyName.length == 0 || value.length == 0 || propertyName.length != value.length) {
            return new Criterion[]{Restrictions.ge("status", DataStatusType.NORMAL.getNumber())};
        }
        Criterion[] params = new Criterion[propertyName.length + 1];
        for (int i = 0; i < propertyName.length; i++) {
            // 验证
            if (StringUtils.isBlank(propertyName[i])) {
                // A blank name throws even when the other pairs are valid, so no partial criteria
                // array is returned.
                throw new IllegalArgumentException(
                        "property name can not be empty.");
            }
            params[i] = Restrictions.eq(propertyName[i], value[i]);
        }
        params[propertyName.length] = Restrictions.ge("status",
                DataStatusType.NORMAL.getNumber());
        return params;
    }

    /**
     * 根据属性查询集合对象,带排序功能
     * <pre>
     * </pre>
     *
     * @param propertyName
     * @param value
     * @param orderBy      要排序的属性
     * @param isAsc        升降序
     * @return
     */
    @Override
    public List<T> findBy(String[] propertyName, Object[] value,
                          String orderBy, boolean isAsc) {
        Criterion[] params = makeupCriteria(propertyName, value);
        // The filters come from makeupCriteria and a single order is added, so the same silent
        // fallback on mismatched arrays applies.
        return createCriteria(orderBy, isAsc, params).list();
    }

    /**
     * 根据propertyname与value进行查询,返回集合对象,带排序功能
     *
     * @param propertyName
     * @param value
     * @param orderBy      要排序的属性
     * @param isAsc        升降序
     * @return
     */
    @Override
    public List<T> findBy(String propertyName, Object value, String orderBy,
                          boolean isAsc) {
        Criterion[] params = {Restrictions.eq(propertyName, value),
                Restrictions.ge("status", DataStatusType.NORMAL.getNumber())};
        // A single equality plus the status filter, ordered by one property in the direction given
        // by isAsc.
        return createCriteria(orderBy, isAsc, params).list();
    }

    /**
     * 使用分页模版<br>
     *
     * @param propertyName 属性Name
     * @param value 属性Value
     * @param start 第几页
     * @param limit 每页多少条
     * @return
     */

    @Override
    public Page page(String propertyName, Object value, int start, int limit) {
        Criterion[] params = {Restrictions.eq(propertyName, value),
                Restrictions.ge("status", DataStatusType.NORMAL.getNumber())};
        Criteria criteria = createCriteria(params);
        // The row limiting and counting are delegated to PageHibernateTemplate. This method only
        // builds the status-filtered Criteria.
        Page page = this.getPageHibernateTemplate().pageByCriteria(criteria, start, limit);
        return page;
    }

    /**
     * 分页查询方法
     *
     * @param propertyName 属性Name
     * @param value 属性Value
     * @param start 第几页
     * @param limit 每页多少条
     * @return  返回分页查询对象
     */
    @Override
    public Page pageCanEmpty(String propertyName, Object value, int start, int limit) {
        Criterion[] params = {Restrictions.eq(propertyName, value),
                Restrictions.ge("status", DataStatusType.NORMAL.getNumber())};
        Criteria criteria = createCriteria(params);
        // Builds the same criteria as page(propertyName, value, start, limit) but hands them to
        // pageByCriteriaCanEmpty on the template.
        Page page = this.getPageHibernateTemplate().pageByCriteriaCanEmpty(criteria, start, limit);
        return page;
    }

    /**
     * Pages over every row with status at or above NORMAL, with no ordering added here.
     */
    @Override
    public Page page(int start, int limit) {
        Criterion[] params = {Restrictions.ge("status",
                DataStatusType.NORMAL.getNumber())};
        Criteria criteria = createCriteria(params);
        Page page = this.getPageHibernateTemplate().pageByCriteria(criteria, start, limit);
        return page;
    }

    @Override
    public Page page(int start, int limit, String orderBy, boolean isAsc) {
        Criterion[] params = {Restrictions.ge("status",
                DataStatusType.NORMAL.getNumber())};
        Criteria criteria = createCriteria(orderBy, isAsc, params);
        Page page = this.getPageHibernateTemplate().pageByCriteria(criteria, start, limit);
        return page;
    }

    @Override
    public Page page(String propertyName, Object value, int start, int limit,
                     String orderBy, boolean isAsc) {
        Criterion[] params = {Restrictions.eq(propertyName, value),
                Restrictions.ge("status", DataStatusType.NORMAL.getNumber())};
        Criteria criteria = createCriteria(orderBy, isAsc, params);
        Page page = this.getPageHibernateTemplate().pageByCriteria(criteria, start, limit);
        return page;
    }

    @Override
    public Page page(String[] propertyNames, Object[] values, int start,
                     int limit, String orderBy, boolean isAsc) {
        Criterion[] params = makeupCriteria(propertyNames, values);
        Criteria criteria = createCriteria(orderBy, isAsc, params);
        Page page = this.getPageHibernateTemplate().pageByCriteria(criteria, start, limit);
        return page;
    }

    @Override
    public Page pageByHql(String hql, Object[] values, int start, int limit) {
        Page page = this.getPageHibernateTemplate().pageByHql(hql, values,
                start, limit);
        return page;
    }

    @Override
    public Page pageBySql(String sql, Object[] values, int start, int limit) {
        Page page = this.getPageHibernateTemplate().pageBySql(sql, values,
                start, limit);
        return page;
    }

    /**
     * 查询一组对象
     */
    protected List<T> findByDetachedCriteria(DetachedCriteria detachedCriteria) {
        // When the license check fails, this returns null rather than an empty list, so callers
        // must null-check. The detached criteria are used as given, with no status filter added.
        boolean lic = checkLicExpire();
        if (lic) {
            return this.getHibernateTemplate().findByCriteria(detachedCriteria);
        } else {
            return null;
        }
    }

    /**
     * 获取全部对象
     */
    @Override
    public List<T> getAll() {
        // The license check gates this overload only. getAll(orderBy, isAsc) below has no check.
        boolean lic = checkLicExpire();
        if (lic) {
            Criterion[] params = {Restrictions.ge("status",
                    DataStatusType.NORMAL.getNumber())};
            return createCriteria(params).list();
        } else {
            return null;
        }

    }

    /**
     * 获取全部对象,支持按属性排序.<br>
     *
     * @param orderBy 属性名
     * @param isAsc   升序
     * @return
     */
    @Override
    public List<T> getAll(String orderBy, boolean isAsc) {
        Criterion[] params = {Restrictions.ge("status",
                DataStatusType.NORMAL.getNumber())};
        // Returns all normal rows in one list with no paging, ordered by the given property.
        return this.createCriteria(orderBy, isAsc, params).list();
    }

    // ------------------------
    // hql操作
    // ------------------------
    /**
     * <pre>
     * 通过实体对象做查询条件
     * </pre>
     *
     * @param hql
     * @param values values数组，用于设置参数
     * @return
     * @throws HibernateException
     */
    protected Query createQuery(String hql, Object[] values)
            throws HibernateException {
        // Binds values by position starting at index 0, so the HQL must use "?" placeholders in
        // the same order as the array.
        Query query = this.getSession().createQuery(hql);
        if (values == null || values.length <= 0) {
            return query;
        }
        for (int i = 0; i < values.length; i++) {
            query.setParameter(i, values[i]);
        }
        return query;
    }

    /**
     * <pre>
     * 创建Query对象
     * </pre>
     *
     * @param hql
     * @param values 命名参数,按名称绑定
     * @return
     * @throws HibernateException
     */
    protected Query createQuery(String hql, Map<String, Object> values)
            throws HibernateException {
        Query query = this.getSession().createQuery(hql);
        // Named binding. A Collection or array value is expanded with setParameterList for IN
        // clauses, and anything else is bound as a single value.
        if (CollectionUtils.isEmpty(values)) {
            return query;
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Collection is checked before Object[]. A primitive array such as long[] is not an
            // Object[] and falls to setParameter as one value.
            if (value instanceof Collection<?>) {
                query.setParameterList(key, (Collection<?>) value);
            } else if (value instanceof Object[]) {
                query.setParameterList(key, (Object[]) value);
            } else {
                query.setParameter(key, value);
            }
        }
        return query;
    }

    protected Query createQuery(String hql) throws HibernateException {
        return this.getSession().createQuery(hql);
    }

    // ------------------------
    // sql操作
    // ------------------------

    /**
     * <pre>
     * 通过实体对象做查询条件
     * </pre>
     *
     * @param sql
     * @param values values数组，用于设置参数
     * @return
     * @throws HibernateException
     */
    protected SQLQuery createSQLQuery(String sql, Object[] values)
            throws HibernateException {
        // Same positional binding as the HQL variant but on a native SQL query, so placeholders
        // follow the database's "?" syntax.
        SQLQuery query = this.getSession().createSQLQuery(sql);
        if (values == null || values.length <= 0) {
            return query;
        }
        for (int i = 0; i < values.length; i++) {
            query.setParameter(i, values[i]);
        }
        return query;
    }

    /**
     * <pre>
     * 构造新的SQLQuery
     * </pre>
     *
     * @param sql
     * @return
     */
    protected SQLQuery createSQLQuery(String sql) throws HibernateException {
        return this.getSession().createSQLQuery(sql);
    }

    // ------------------------
    // criteria操作
    // ------------------------

    /**
     * <pre>
     * 创建Criteria对象
     * </pre>
     *
     * @param criterions
     * @return
     * @throws HibernateException
     */
    protected Criteria createCriteria(Criterion[] criterions)
            throws HibernateException {
        // When criterions is null or empty, the Criteria has no restrictions at all. No status
        // filter is added here, so callers that want it must pass one in.
        Criteria criteria = this.getSession()
                .createCriteria(this.getEntityClass());
        if (criterions == null || criterions.length <= 0) {
            return criteria;
        }
        for (Criterion c : criterions) {
            criteria.add(c);
        }
        return criteria;
    }

    /**
     * <pre>
     * 创建默认参数的Criteria对象
     * </pre>
     *
     * @return
     * @throws HibernateException
     */
    protected Criteria createCriteria() throws HibernateException {
        // An unrestricted Criteria over the entity class, including rows below NORMAL.
        return this.getSession().createCriteria(this.getEntityClass());
    }



    /**
     * <pre>
     * 按条件查询
     * </pre>
     *
     * @param criterions
     * @return
     * @throws HibernateException
     */
    protected List<T> findList(Criterion[] criterions)
            throws HibernateException {
        // Lists with exactly the given criterions. Unlike findBy, no status restriction is added.
        return createCriteria(criterions).list();
    }

    /**
     * <pre>
     * 创建Criteria对象,带排序字段与升降序字段.
     * </pre>
     *
     * @param criterions
     * @return
     * @throws HibernateException
     */
    protected Criteria createCriteria(String orderBy, boolean isAsc,
                                      Criterion[] criterions) throws HibernateException {
        // Delegates filtering to createCriteria(Criterion[]) and then appends exactly one order.
        // Any order the caller needs beyond that must be added to the returned Criteria.
        Criteria criteria = this.createCriteria(criterions);

        if (isAsc) {
            criteria.addOrder(Order.asc(orderBy));
        } else {
            criteria.addOrder(Order.desc(orderBy));
        }
        return criteria;
    }

    // --------------
    // order操作
    // --------------

    protected Order createOrder(String field, String asc) {
        // Only a case-insensitive "asc" gives ascending. Null, "ASC " with a space, or any other
        // string gives descending.
        if ("asc".equalsIgnoreCase(asc)) {
            return Order.asc(field);
        }
        return Order.desc(field);
    }

    /**
     * <pre>
     * 通过实体对象做查询条件(根据hql)
     * </pre>
     *
     * @param hql
     * @param values values数组，用于设置参数
     * @return
     * @throws HibernateException
     */
    @Override
    public List<T> createQueryByHql(String hql, Object[] values) {

        // The result list is cast unchecked to List<T>. For projections or select clauses that do
        // not return the entity, the elements are not actually T.
        return this.createQuery(hql, values).list();
    }

    /**
     * <pre>
     * 通过sql做查询条件
     * </pre>
     *
     * @param sql
     * @param values values数组，用于设置参数
     * @return
     * @throws HibernateException
     */
    @Override
    public List<T> createQueryBySql(String sql, Object[] values) {
        // A native query with no entity mapping added yields scalars or Object[] rows, not T
        // instances, despite the declared element type.
        return this.createSQLQuery(sql, values).list();
    }

    /**
     * 执行hql语句
     */
    @Override
    public boolean excuteByHql(String hql, Object[] values) {
        // A failed license check and an update touching zero rows both return false, so callers
        // cannot tell the two apart.
        boolean lic = checkLicExpire();
        if (lic) {
            int resCount = this.createQuery(hql, values).executeUpdate();
            boolean result = false;
            if (resCount > 0) {
                result = true;
            }
            return result;
        } else {
            return false;
        }

    }

    /**
     * 执行sql语句
     */
    @Override
    public boolean excuteBySql(String sql, Object[] values) {
        // Same pattern as excuteByHql but for native SQL, which bypasses the session's knowledge
        // of any affected entities.
        boolean lic = checkLicExpire();
        if (lic) {
            int resCount = this.createSQLQuery(sql, values).executeUpdate();
            boolean result = false;
            if (resCount > 0) {
                result = true;
            }
            return result;
        } else {
            return false;
        }

    }

    /**
     * <pre>
     * 使用分页模版
     * </pre>
     *
     * @param propertyNames
     * @param values
     * @param start
     * @param limit
     * @param orderBy
     * @param isAsc
     * @param startTime
     * @param endTime
     * @return
     */
    @Override
    public Page page(String[] propertyNames, Object[] values, int start,
                     int limit, String orderBy, boolean isAsc, Date startTime,
                     Date endTime) {
        // The license check gates this overload only. The other page methods run without it and
        // never return null for that reason.
        boolean licflag = this.checkLicExpire();
        if (licflag) {
            Criterion[] params = this.makeupCriteria(propertyNames, values);
            Criteria criteria = this.createCriteria(orderBy, isAsc, params);
            // The range applies only when both bounds are given, and then both ends are inclusive
            // on createTime. Passing just one bound disables the date filter entirely.
            if (null != startTime && null != endTime) {
                criteria.add(Restrictions.ge("createTime", startTime));
                criteria.add(Restrictions.le("createTime", endTime));
            }
            Page page = this.getPageHibernateTemplate().pageByCriteria(
                    criteria, start, limit);
            return page;
        } else {
            return null;
        }

    }

    /**
     * 设置保存点
     *
     * @param pointname 保存点名称
     * @return 保存点句柄，回滚与释放时使用
     * @throws DataAccessResourceFailureException
     * @throws HibernateException
     * @throws IllegalStateException
     * @throws SQLException
     */
    @Override
    public Savepoint savepoint(String pointname)
            throws DataAccessResourceFailureException, HibernateException,
            IllegalStateException, SQLException {
        // Works on the session's JDBC connection. Under standard JDBC, setSavepoint throws
        // SQLException while that connection is in auto-commit mode, so an active transaction is
        // required.
        Savepoint point = this.getSession().connection()
                .setSavepoint(pointname);
        return point;
    }

    /**
     * 释放保存点
     *
     * @param savepoint 保存点句柄
     * @throws DataAccessResourceFailureException
     * @throws HibernateException
     * @throws IllegalStateException
     * @throws SQLException
     */
    @Override
    public void releasepoint(Savepoint savepoint)
            throws DataAccessResourceFailureException, HibernateException,
            IllegalStateException, SQLException {
        // Releases the savepoint on the same connection that created it. It is invalid to use the
        // savepoint after this call.
        this.getSession().connection().releaseSavepoint(savepoint);
    }

    /**
     * 回滚保存点
     *
     * @param savepoint 保存点句柄
     * @throws DataAccessResourceFailureException
     * @throws HibernateException
     * @throws IllegalStateException
     * @throws SQLException
     */
    @Override
    public void rollbackpoint(Savepoint savepoint)
            throws DataAccessResourceFailureException, HibernateException,
            IllegalStateException, SQLException {
        // Rolls back JDBC work done after the savepoint. The Hibernate session cache is not rolled
        // back, so entities changed since then may need clearing or refreshing.
        this.getSession().connection().rollback(savepoint);
    }
}
