/*
 * Persistent lock record that pairs a target with an expire value. The two-argument constructor
 * marks the record as created by "system".
 */
package com.gk.essh.extend.entity;

import com.gk.extend.hibernate.entity.BaseEntity;

public class Lock extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private Long  expire;
	private String target;
   public  Lock(){}
	public  Lock(String target,Long expire){
		this.expire=expire;
		this.target=target;
		this.setCreator("system");
	}
	
	public void setExpire(Long expire) {
		this.expire = expire;
	}
	public Long getExpire() {
		return expire;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public String getTarget() {
		return target;
	}
	
	
}
