/*
 * Parses a "column:direction" sort string and renders it as an SQL order-by clause. The direction
 * is normalized to ASC or DESC, with DESC as the default.
 */
package com.gk.essh.www.action;

import com.sys.core.util.StringUtils;

public class BasicOrder implements IOrder {
	private static final long serialVersionUID = 984000620744912465L;
	private String name;
	public BasicOrder() {}
	/**
	 * The name is trimmed; text after the first colon sets the direction and later segments are
	 * ignored. Example: "age:asc" gives name age with ASC, while "age" alone keeps DESC.
	 */
	public BasicOrder(String value) {
		if(StringUtils.isNotBlank(value)) {
			String[] valueSplit = value.split(":");
			this.name = valueSplit[0].trim();
			if(valueSplit.length > 1 && StringUtils.isNotBlank(valueSplit[1]))
				setOrder(valueSplit[1]);
		}
	}
	@Override
	public boolean isEmpty() {
		if(StringUtils.isBlank(name))
			return true;
		return false;
	}
	
	@Override
	public String toString(){
		if(name == null) return "";
		return this.name + ":" + this.order;
	}
	public BasicOrder(String name, String order) {
		this.name = name;
		setOrder(order);
	}
	private String order = DESC;
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String getOrder() {
		return order;
	}
	@Override
	public void setOrder(String order) {
		if(ASC.equalsIgnoreCase(StringUtils.trimToNull(order)))
			this.order = ASC;
		else
			this.order = DESC;
	}
	@Override
	public String createOrder(String table) {
		StringBuilder order = new StringBuilder(" order by ");
		if(table != null){
			order.append(table);
			order.append(".");
		}
		// the column name may come from a request parameter, so only plain identifiers are used
		if(isEmpty() || !name.matches("[\\w.]+")){
			order.append("createTime ");
			order.append(DESC);
			return order.toString();
		}
		order.append(name);
		order.append(" ");
		order.append(this.order);
		return order.toString();
	}
	@Override
	public Object createOrder() {
		return null;
	}
}
