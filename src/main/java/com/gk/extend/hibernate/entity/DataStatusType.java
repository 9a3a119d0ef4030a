/*
 * Pairs each record status with the Long code kept in dataStatus and a display label: DELETE is
 * -1, NORMAL is 0.
 */
package com.gk.extend.hibernate.entity;

public enum DataStatusType
{
	/**数据已删除：无效*/
	DELETE(-1l,"删除状态"),
	
	/**数据正常展示：有效*/
	NORMAL(0l,"正常状态")
	;
	
	private Long number;
	private String value;
	
	private DataStatusType(Long number,String value)
	{
		this.number = number;
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	
	public Long getNumber(){
		return this.number;
	}
}
