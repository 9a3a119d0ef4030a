/*
 * Extends CacheBaseTemplate with only a logger, adding no methods or overrides of its own.
 */
package com.gk.sws.cache.core.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoherenceCacheBaseTemplate extends CacheBaseTemplate 
{
	/**
	 * Static and public, so all instances share this logger and other classes may log through it.
	 */
	public static final Logger log = LoggerFactory.getLogger(CoherenceCacheBaseTemplate.class);
	

}
