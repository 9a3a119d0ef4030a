/*
 * Serializable holder for one page of query results: page number, page size, total row count and
 * the rows of that page. The constructors and setters store values as given, so nothing here
 * checks ranges or works out page counts.
 */
package com.sys.core.util.bean;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 
 * 类名:  Page
 * 描述:  分页结果, 页号从1开始
 */
public class Page implements Serializable {

	private static final long serialVersionUID = -3853290581764717836L;

	/** 默认每页条数 */
	public static final int DEFAULT_PAGE_SIZE = 20;

	/** 页号, 从1开始 */
	private int pageNo = 1;

	/** 每页条数 */
	private int pageSize = DEFAULT_PAGE_SIZE;

	/** 总条数 */
	private long total = 0L;

	/** 当前页的数据 */
	private List result = Collections.EMPTY_LIST;

	public Page() {
	}

	/**
	 * pageNo and pageSize are stored without checks; zero or negative values are kept as they are.
	 */
	public Page(int pageNo, int pageSize) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	public Page(int pageNo, int pageSize, List result, long total) {
		this(pageNo, pageSize);
		this.result = result;
		// total is taken as given and is not checked against result.size().
		this.total = total;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public List getResult() {
		return result;
	}

	public void setResult(List result) {
		this.result = result;
	}
}
