/*
 * Declares three getLocalText overloads that take a package name plus a default value, parameters,
 * or both.
 */
package com.gk.essh.core.localejs;

public interface ILocaleTextService {

	
	public String getLocalText(String packageName, String defaultValue) ;
	
	public String getLocalText(String packageName, Object[] params) ;
	
	public String getLocalText(String packageName, String defaultValue,Object[] params) ;

}
