/*
 * Declares only two long constants and no methods.
 */
package com.gk.essh.core.lock;

public interface ILockStatistics {
	
	public static final long MS_TIMEUTIL = 1000000;
	public static final long UNIT_TRYLOCK = 1000;

}
