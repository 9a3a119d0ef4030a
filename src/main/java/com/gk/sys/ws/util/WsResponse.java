/*
 * Holds a parsed service reply: one head of attributes plus an ordered list of converted rows,
 * with shortcuts to the head's result code and message that tolerate a missing head.
 */
package com.gk.sys.ws.util;

import java.util.ArrayList;
import java.util.List;

public class WsResponse<T> {
	private WsResponseHead head;
	private List<T> rows = new ArrayList<T>();

	public WsResponseHead getHead() {
		return head;
	}

	public void setHead(WsResponseHead head) {
		this.head = head;
	}

	public List<T> getRows() {
		return rows;
	}

	public void addRow(T row) {
		this.rows.add(row);
	}
	
	public String getResultCode(){
		// Yields an empty string only when no head is set; a head without a result_code entry
		// still yields null.
		return head == null ? "" : head.getResultCode();
	}
	
	public String getMessage(){
		return head == null ? "" : head.getMessage(); 
	}
	
}
