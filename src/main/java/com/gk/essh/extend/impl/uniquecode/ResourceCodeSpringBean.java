/*
 * Base class for code generators that register themselves with ResourceCodeFactory under their
 * configured type once Spring has set their properties. Subclasses supply the single and batch
 * getResourceCode methods, and the factory then reaches them by type.
 */
package com.gk.essh.extend.impl.uniquecode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * extends the bean and interface, so that we can 
 * register the generator to {@link ResourceCodeFactory} when
 * invoke {@link InitializingBean#afterPropertiesSet()}
 */
public abstract class ResourceCodeSpringBean implements InitializingBean, IResourceCodeGenerator {

	private static Logger log = LoggerFactory.getLogger(ResourceCodeSpringBean.class);
	
	/** generator type */
	private String type;
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Spring calls this after property injection, so type must be set by then. A
	 * GeneratorRegistedException is only logged, so bean creation still succeeds even when
	 * registration fails.
	 */
	public void afterPropertiesSet() throws Exception {
		try {
			ResourceCodeFactory.registGenerator(type, this);
			log.info(new StringBuilder("register resource code generator [")
					.append(this.getClass().getName())
					.append("] success! type:").append(getType()).toString());
		} catch (GeneratorRegistedException e) {
			log.error("regist resourceCode generator failure.", e);
		}
	}


	public abstract String getResourceCode(Object... args);
	
	public abstract String[] getResourceCode(int count, Object... args);

}
