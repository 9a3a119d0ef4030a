package com.gk.sys.sws.core.mybatis.dao;

import com.sys.core.util.bean.Page;

import java.io.Serializable;
import java.util.List;

/**
 * mybatis基类DAO
 *
 * @param <T>
 */
public interface IGenericMybatisDao<T,ID extends Serializable> {
	/**
	 * 根据ID获取实体
	 * @param id ID
	 * @return 一个完整的实体
	 */
	public T get(Serializable id);
	
	/**
	 * 保存实体
	 * @param t 需要保存的实体，未设置ID
	 * @return
	 */
	public Integer save(T t);
	
	/**
	 * 
	 * 更新实体
	 * @param t
	 * @return
	 */
	public Integer update(T t);
	
	/**
	 * 
	 * 根据ID删除实体
	 * @param id
	 * @return
	 */
	public Integer deleteById(ID id);
	
	/**
	 * 
	 * 根据ID数组删除N个实体
	 * @param ids
	 * @return
	 */
	public Integer deleteByIds(ID []ids);

	/**
	 * 
	 * 根据查询条件，查询满足条件的实体列表
	 * @param t
	 * @param sort 排序字段
	 * @param order 升降顺序
	 * @return
	 */
	public List<T> findList(T t, String sort, String order);
	

	/**
	 * 
	 * 根据查询条件，查询满足条件的实体列表
	 * @param t
	 * @return
	 */
	public List<T> findList(T t);
	
	/**
	 * 
	 * 根据查询条件，查询满足条件的分页实体列表
	 * @param t
	 * @param pageNo
	 * @param pageSize
	 * @param sort 排序字段
	 * @param order 升降顺序
	 * @return 分页后的实体列表
	 */
	public Page pageQuery(T t, int pageNo, int pageSize, String sort, String order);
	
	/**
	 * 
	 * 根据查询条件，查询满足条件的分页实体列表
	 * @param t
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	public Page pageQuery(T t, int pageNo, int pageSize);

	/**
	 * 根据查询对象分页查询
	 */
	public Page pageByBo(String table, Object bo, int pageNo, int pageSize, String sort, String order);
}
