package com.gk.essh.www.action;

import java.io.Serializable;

public interface IOrder extends Serializable {
	String ASC = "ASC";
	String DESC = "DESC";
	boolean isEmpty();
	/**
	 * @param table 表名，当查询两张表以上，需要加上表别名
	 * @return String
	 */
	String createOrder(String table);
	Object createOrder();
	String getName();
	void setName(String name);
	String getOrder();
	/**
	 * 
	 * @param order DESC or ASC
	 */
	void setOrder(String order);
}
