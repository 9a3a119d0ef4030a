/*
 * Checked exception for initialisation failures, built from either a message or a wrapped cause.
 */
package com.gk.sys.sws.core.hpp.exception;

public class HppInitException extends Exception{
	
	private static final long serialVersionUID = 1L;
	
	public HppInitException(String message) {
        super(message);
    }
	
	public HppInitException(Exception e) {
        super(e);
    }

}
