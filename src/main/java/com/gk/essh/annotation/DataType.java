/*
 * Enum of data kinds, each tied to a short code that getValue returns. getType turns a code back
 * into a constant.
 */
package com.gk.essh.annotation;

public enum DataType{
	STRING("C"),
	BYTE("B"),
	DATE("D"),
	LONG("L"),
	INT("I"),
	FLOAT("F"),
	IGNORE("IG");
	
	private String value;
    private DataType(String value){
    	this.value=value;
    }  
    
    
    /**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * Matching ignores case. Any other code, including null and "IG", falls back to STRING, so
	 * getType never returns IGNORE.
	 */
	public static DataType getType(String type){
		if("C".equalsIgnoreCase(type)){
			return STRING;
		}else if("B".equalsIgnoreCase(type)){
			return BYTE;
		}else if("D".equalsIgnoreCase(type)){
			return DATE;
		}else if("L".equalsIgnoreCase(type)){
			return LONG;
		}else if("I".equalsIgnoreCase(type)){
			return INT;
		}else if("F".equalsIgnoreCase(type)){
			return FLOAT;
		}else{
			return STRING;
		}
		
	}
}
