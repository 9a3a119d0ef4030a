/*
 * Supplies connection factories and destinations from the com.tongtech library, either by JNDI
 * lookup against a provider URL or by constructing the library's objects directly. A blank factory
 * name, or a destination name not starting with jndi, selects direct construction. Otherwise a new
 * InitialContext using the fixed tongtech context factory is built for the lookup.
 */
package com.gk.sys.sws.core.mq.util;

import com.tongtech.tmqi.Queue;
import com.tongtech.tmqi.Topic;

import java.util.Hashtable;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.lang3.StringUtils;

/**
 * TongLinkq管理器
 * 
 *
 */
public class TongLinkqUtil implements MqUtil {

	public static final String TONGLINGQ_INITIAL_CONTEXT_FACTORY = "tongtech.jms.jndi.JmsContextFactory";
	
	@Override
	public ConnectionFactory getConnectionFactory(String url, String jndiConnectionFactoryName)
			throws NamingException, JMSException {
		if (StringUtils.isNotBlank(jndiConnectionFactoryName)) {
			InitialContext initialContext = getInitialContext(url);
			ConnectionFactory cf = (ConnectionFactory) initialContext.lookup(jndiConnectionFactoryName);
			return cf;
		}
		// Without a JNDI name the URL is used as the factory's tmqiAddressList instead of as a
		// provider URL.
		com.tongtech.tmqi.ConnectionFactory cf = new com.tongtech.tmqi.ConnectionFactory();
		cf.setProperty("tmqiAddressList", url);
		return cf;
	}

	@Override
	public Destination getDestination(String url, String destionName, boolean isTopic) throws NamingException, JMSException {
		// The prefix test ignores case, so both jndi.notify and JNDI.notify are looked up.
		// usp.sws.notify.queue falls through to construction, and so does null.
		if (StringUtils.isNotBlank(destionName) && destionName.toLowerCase().startsWith("jndi")) {
			return (Destination)(getInitialContext(url).lookup(destionName));
		}
		
		if (isTopic){
			return new Topic(destionName);
		}

		return new Queue(destionName);
	}  

    /**  
     * 获取JNDI服务的InitialContext  
     * @param providerUrl
     * @return 
     * @throws javax.naming.NamingException 
     */  
    private static InitialContext getInitialContext(String providerUrl) throws NamingException {  
        Hashtable<String, String> env = new Hashtable<String, String>();  
        env.put(Context.INITIAL_CONTEXT_FACTORY, TONGLINGQ_INITIAL_CONTEXT_FACTORY);  
        env.put(Context.PROVIDER_URL, providerUrl); 
        InitialContext ctx = new InitialContext(env);
        return ctx;  
    }  
}
