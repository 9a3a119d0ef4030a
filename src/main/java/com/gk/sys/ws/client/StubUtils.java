/*
 * Hands out reusable Axis2 stubs, with one weakly held pool per stub class. getStub takes a pooled
 * stub or builds a cglib subclass on the shared ConfigurationContext, points it at the given url
 * and records it in STUB_SET as checked out. The interceptor lets one ADB-bean operation run per
 * checkout: it removes the stub from STUB_SET before the call and puts it back in the pool
 * afterwards. A stub must therefore be fetched again through getStub before each such call, and
 * its cleanup is skipped so pooled stubs are not torn down.
 */
package com.gk.sys.ws.client;

import com.gk.sys.ws.client.ref.ReferenceList;
import com.google.common.base.Function;
import com.google.common.collect.MapMaker;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Stub;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.databinding.ADBBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StubUtils {

	private final static Logger LOG = LoggerFactory.getLogger(StubUtils.class);

	private static ConfigurationContext configContext;

	static {
		try {
			// On failure only a log entry is written and configContext stays null.
			configContext = ConfigurationContextFactory.createConfigurationContextFromFileSystem(null, null);
		} catch (AxisFault e) {
			LOG.error("ConfigurationContextFactory.createConfigurationContextFromFileSystem error", e);
		}
	}

	public ConfigurationContext getConfigContext() {
		return configContext;
	}
	

	/**
	 * The computing map builds an empty ReferenceList the first time a class is asked for, so
	 * map.get never returns null.
	 */
	public final static ConcurrentMap<Class<?>, ReferenceList> map = new MapMaker()
			.concurrencyLevel(32).makeComputingMap(new Function<Class<?>, ReferenceList> () {

				@Override
				public ReferenceList apply(Class<?> arg0) {
					return new ReferenceList();
				}

			});

	public static void handle(Stub stub, String url) {
		stub._getServiceClient().getOptions().setTo(new EndpointReference(url));

		// Turns off HTTP chunked transfer encoding for this stub's requests.
		stub._getServiceClient().getOptions().setProperty("__CHUNKED__", Boolean.FALSE);
	}
	
	static class StubMethodInterceptor implements MethodInterceptor {
		private Class<?> clazz;
		ReferenceList tl;
		static Method cleanMethod = null;
		
		static{
			try {
				// If the lookup fails, cleanMethod stays null.
				cleanMethod = Stub.class.getDeclaredMethod("cleanup");
			} catch (SecurityException e) {
				LOG.warn("SecurityException:", e);
			} catch (NoSuchMethodException e) {
				LOG.warn("NoSuchMethodException:", e);
			}
		}
		StubMethodInterceptor(ReferenceList tl, Class<?> clazz) {
			this.tl = tl;
			this.clazz = clazz;
		}
		
		Method populateAxisServiceMethod = null;

		@Override
		public Object intercept(Object obj, Method method, Object[] args, MethodProxy proxy) throws Throwable {
			// Suppressing cleanup keeps a pooled stub's service client usable for later checkouts.
			if(cleanMethod.equals(method)) {
				return null;
			}
			// Methods inherited from Stub or other superclasses run unchanged.
			if(method.getDeclaringClass() != clazz){
				return proxy.invokeSuper(obj, args);
			}
			Class<?>[] parameterTypes = method.getParameterTypes();
			// Only operations whose every parameter type and whose return type are ADBBean count
			// as pooled calls, and any other method bypasses the pool check.
			if(parameterTypes == null || parameterTypes.length < 1) {
				return proxy.invokeSuper(obj, args);
			}
			for(Class<?> cz : parameterTypes){
				if(!ADBBean.class.isAssignableFrom(cz)){
					return proxy.invokeSuper(obj, args);
				}
			}
			final Class<?> resultrType = method.getReturnType();
			if(resultrType == null || !ADBBean.class.isAssignableFrom(resultrType)){
				return proxy.invokeSuper(obj, args);
			}
			
			// a pooled stub may serve only one request before it is handed out again
			if(!STUB_SET.containsKey(obj)){
				throw new Exception("一个stub不能同时调用两次请求!");
			}
			
			Object result = null;
			try{
				// Removing before the call makes a second call on the same checkout fail the
				// STUB_SET check and throw.
				STUB_SET.remove(obj);
				result = proxy.invokeSuper(obj, args);
			} finally {
				// The stub goes back to the pool even when the call throws.
				tl.offer((Stub)obj);
			}
			return result;
		}

	}

	/**
	 * Selects the superclass constructor that takes a ConfigurationContext when the proxy is
	 * created.
	 */
	static Class<?>[] clazzes = new Class[1];
	static {
		clazzes[0] = ConfigurationContext.class;
	}

	private static <T extends Stub> T createPrexy(ReferenceList tl, Class<T> clazz){
		Enhancer enhancer = new Enhancer();
		enhancer.setSuperclass(clazz);
		enhancer.setCallback(new StubMethodInterceptor(tl, clazz));
		Object[] obj = new Object[1];
		obj[0] = configContext;
		return (T) enhancer.create(clazzes, obj);
	}
	
	/**
	 * Holds stubs handed out but not yet used for a pooled call; the value is only a placeholder.
	 */
	public static Map<Stub, Object> STUB_SET = new ConcurrentHashMap<>();
	private static Object tempObj = new Object();
	public static <T extends Stub> T getStub(Class<T> clazz, String url) throws AxisFault {
		try{
			ReferenceList tl = map.get(clazz);
			// Null when the pool is empty or all its stubs have been collected.
			T result = (T) tl.poll();
			if(result == null){
				result = createPrexy(tl, clazz);
			}
			handle(result, url);
			STUB_SET.put(result, tempObj);
			return result;
		} catch(Exception ee) {
			LOG.warn("clazz:", ee);
			// Other failures fall back to a plain instance from the no-argument constructor, which
			// is neither proxied nor in STUB_SET, so it never returns to the pool.
			if(ee instanceof AxisFault){
				throw (AxisFault)ee;
			}
			try {
				T result = (T) clazz.newInstance();
				handle(result, url);
				return result;
			} catch (Exception e) {
				LOG.warn("clazz:", e);
				if(e instanceof AxisFault){
					throw (AxisFault)e;
				}
				throw new RuntimeException("内部创建stub错误");
			}
		} 
	}

}
