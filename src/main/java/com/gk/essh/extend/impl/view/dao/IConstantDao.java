/*
 * Declares the constant DAO contract: the generic entity operations, plus a prefix lookup of live
 * Constant rows sorted by a named property.
 */
package com.gk.essh.extend.impl.view.dao;

import com.gk.essh.extend.entity.Constant;
import com.gk.extend.hibernate.dao.IEntityDao;
import com.gk.extend.hibernate.entity.BaseEntity;

import java.io.Serializable;
import java.util.List;

public interface IConstantDao<T extends BaseEntity> extends IEntityDao<T>, Serializable {

    public List<Constant> findChildConstant(String key, String order);
}
