/*
 * Runs the prefix lookup for constant rows through Hibernate criteria. It builds two restrictions,
 * passes them to the inherited createCriteria, adds an ascending sort and returns the matching
 * list.
 */
package com.gk.essh.extend.impl.view.dao;

import com.gk.essh.extend.entity.Constant;
import com.gk.extend.hibernate.dao.HibernateEntityDao;
import com.gk.extend.hibernate.entity.DataStatusType;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class ConstantDaoImpl extends HibernateEntityDao<Constant> implements IConstantDao<Constant> {

    /**
     * 按KEY跟状态查找.
     */
    @Override
    public List<Constant> findChildConstant(String key, String order) {

        // Rows whose status equals the DELETE number are excluded. MatchMode.START turns key into
        // key%, so key itself and every longer key that begins with it match.
        Criterion[] params = new Criterion[] {
                Restrictions.not(Restrictions.eq("status", DataStatusType.DELETE.getNumber())),
                Restrictions.like("key", key, MatchMode.START) };
        Criteria criteria = super.createCriteria(params);
        // order is used as a property name, so "value" sorts ascending by that field.
        criteria.addOrder(Order.asc(order));
        return criteria.list();
    }

}
