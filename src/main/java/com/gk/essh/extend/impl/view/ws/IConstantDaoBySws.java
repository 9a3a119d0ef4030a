/*
 * Contract for looking up Constant records remotely, either by parent name and key or by parent
 * path with a sort field.
 */
package com.gk.essh.extend.impl.view.ws;

import com.gk.essh.extend.entity.Constant;

import java.util.List;

public interface IConstantDaoBySws {
	
	public List<Constant> findBy(String pName, String key);
	
	public List<Constant> findChildConstant(String parentPath, String sort);
}
