/*
 * Obtains connection factories and destinations purely through JNDI lookups against the given
 * provider URL. Each call builds a fresh InitialContext whose factory class comes from
 * JmsWorkBench's shared properties. Reading that value triggers JmsWorkBench's one-time loading of
 * jms.properties.
 */
package com.gk.sys.sws.core.mq.util;

import java.util.Hashtable;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Weblogic JMS管理器
 * 
 *
 */
public class WeblogicJmsUtil implements MqUtil {

	@Override
	public ConnectionFactory getConnectionFactory(String url, String jndiName)
			throws NamingException {
		InitialContext initialContext = getInitialContext(url);
        ConnectionFactory cf = (ConnectionFactory) initialContext.lookup(jndiName);
        return cf;
	}

	@Override
	public Destination getDestination(String url, String jndiName, boolean isTopic) throws NamingException {
		// isTopic is ignored; whether the result is a queue or a topic depends only on what is
		// bound under jndiName.
		return (Destination)(getInitialContext(url).lookup(jndiName));
	}  

	/**  
     * 获取JNDI服务的InitialContext  
     * @param providerUrl
     * @return 
     * @throws javax.naming.NamingException 
     */  
    private static InitialContext getInitialContext(String providerUrl) throws NamingException {  
        Hashtable<String, String> env = new Hashtable<String, String>();  
        env.put(Context.INITIAL_CONTEXT_FACTORY, JmsWorkBench.mqProperties.getInitialContextFactory());  
        env.put(Context.PROVIDER_URL, providerUrl); 
        InitialContext ctx = new InitialContext(env);
        return ctx;  
    }  
}
