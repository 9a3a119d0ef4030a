/*
 * Illegal-argument error built on ProgramException. It has the same simple name as
 * java.lang.IllegalArgumentException, so code that uses both must qualify one of them.
 */
package com.gk.essh.exception;

/**
 * 
 * @ClassName: IllegalArgumentException
 * @Description:参数非法
 */
public class IllegalArgumentException extends ProgramException{

	private static final long serialVersionUID = 6770158337117860604L;

	 public IllegalArgumentException(String errorKey,String errorTag){
	    	super(errorKey,errorTag);
	    }
	    
	    public IllegalArgumentException(String errorKey,String errorTag,Object[] args){
	    	super(errorKey,errorTag);
	    	// The arguments are applied through setArgs after the two-argument super call, not
	    	// passed to a constructor.
	    	this.setArgs(args);
	    }
	    
	    public IllegalArgumentException(String errorKey,String errorTag,Throwable th){
	    	super(errorKey,errorTag,th);
	    }
	    
	    public IllegalArgumentException(String errorKey,Throwable th){
			super(errorKey,th);
	    }

}
