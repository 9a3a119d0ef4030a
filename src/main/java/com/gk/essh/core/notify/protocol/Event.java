/*
 * Holds one event of the listening protocol: its name, resource type and the sets of fields to
 * include and exclude. Identity rests on the name alone, so two events with the same name but
 * different field sets are equal and collapse into one entry in a HashSet.
 */
package com.gk.essh.core.notify.protocol;

import java.util.HashSet;
import java.util.Set;

/**
 * 监听协议中的一个事件<br>
 * 形如 dataChanged1000[a|b](c|d): 事件名 dataChanged1000, 资源类型 1000,
 * 方括号内为需要转发的字段(包含), 圆括号内为不需转发的字段(排除)
 */
public class Event {

	/**
	 * 事件名称
	 */
	private String eventName;

	/**
	 * 资源类型
	 */
	private int resType;

	/**
	 * 包含的字段
	 */
	private Set<String> included = new HashSet<String>();

	/**
	 * 排除的字段
	 */
	private Set<String> excluded = new HashSet<String>();

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public int getResType() {
		return resType;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

	/**
	 * Returns the live set; since there is no setter, callers fill it directly.
	 */
	public Set<String> getIncluded() {
		return included;
	}

	public Set<String> getExcluded() {
		return excluded;
	}

	/**
	 * 同名即同一事件
	 */
	@Override
	public int hashCode() {
		return eventName == null ? 0 : eventName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Event)) {
			return false;
		}
		Event other = (Event) obj;
		// Two events with null names count as equal, which matches the hash of 0 given to a null
		// name.
		return eventName == null ? other.eventName == null : eventName.equals(other.eventName);
	}
}
