/*
 * Turns unique-index violations into the application's IllegalArgumentException carrying a
 * caller-chosen error code. The violation may appear anywhere in the exception's cause chain. When
 * no index matches, the original exception is rethrown unchanged, so both public methods always
 * end by throwing.
 */
package com.gk.essh.util;

import java.sql.SQLException;
import java.util.List;

/**
 * 数据库异常解析
 * 唯一索引
 */
public class DBExceptionUtils {
	
	public static void unique(RuntimeException e,String uniqueIndexName,String errorCode,Object[] args){	
		parseException(e,uniqueIndexName,errorCode,args);
		throw e;
	}

	/**
	 * The three lists are read in parallel by index, so errorCodes and args must be at least as
	 * long as uniqueIndexNames. The first index that matches decides the error code.
	 */
	public static void unique(RuntimeException e,List<String> uniqueIndexNames,List<String> errorCodes,List<Object[]> args){	
		for(int i=0;i<uniqueIndexNames.size();i++)
			parseException(e,uniqueIndexNames.get(i),errorCodes.get(i),args.get(i));

		throw e;
	}
	
	private static void parseException(Exception e,String uniqueIndexName,String errorCode,Object[] args){
		
		// Only SQLException levels are inspected, but the cause chain is followed from every
		// level.
		if(e instanceof SQLException){
			// The message must contain both the marker text and the index name in its given, lower
			// or upper case. For "UK_User", the texts "UK_User", "uk_user" or "UK_USER" match, but
			// "Uk_user" does not.
			if(isUnique("Duplicate entry",e.getMessage(),uniqueIndexName)){
				throw new com.gk.essh.exception.IllegalArgumentException(errorCode,"",args);			
			}else if(isUnique("UNIQUE KEY",e.getMessage(),uniqueIndexName)){
				throw new com.gk.essh.exception.IllegalArgumentException(errorCode,"",args);			
			}else if(((SQLException)e).getNextException()!=null&&isUnique1(((SQLException)e).getNextException().getMessage(),uniqueIndexName)){
				throw new com.gk.essh.exception.IllegalArgumentException(errorCode,"",args);
			}
		}
        // Recurses into the cause, so nested wrappers are searched to any depth.
        Throwable t=e.getCause();
		if(t!=null&&t instanceof  Exception){
			Exception ex=(Exception)t;
			parseException(ex,uniqueIndexName,errorCode,args);
		}
	}
	
	private static boolean isUnique1(String msg,String uniqueIndexName){
		if(msg.contains(uniqueIndexName)||msg.contains(uniqueIndexName.toLowerCase())||msg.contains(uniqueIndexName.toUpperCase()))
			return true;
		
		return false;		
	}
	
	private static boolean isUnique(String errMsgPre,String msg,String uniqueIndexName){
		if (msg.contains(errMsgPre)){
			if(msg.contains(uniqueIndexName)||msg.contains(uniqueIndexName.toLowerCase())||msg.contains(uniqueIndexName.toUpperCase()))
				return true;
		}
		return false;
	}
}
