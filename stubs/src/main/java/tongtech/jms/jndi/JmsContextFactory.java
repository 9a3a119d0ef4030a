package tongtech.jms.jndi;

import org.apache.activemq.jndi.ActiveMQInitialContextFactory;

/**
 * 东方通TongLinkQ的JNDI初始上下文工厂的替身(stand-in)。
 * TongLinkQ没有任何仓库提供，由ActiveMQ的JNDI工厂完成查找：PROVIDER_URL为broker地址，
 * 连接工厂与目的地的名称取自jndi.properties(connectionFactoryNames、queue.*、topic.*)。
 */
public class JmsContextFactory extends ActiveMQInitialContextFactory {
}
