/*
 * Around advice for method calls: it logs the target class, method and JSON-serialised arguments
 * at debug level, times the call with a StopWatch, and logs the elapsed milliseconds when the call
 * ends, tagging both lines with the same random id.
 */
package com.gk.sys.sws.core.ws.server;

import com.sys.core.util.JsonUtils;

import java.util.UUID;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;

/**
 * 用于输出提供方法执行时需要的总时间；同时输出参数，便于调试；
 * 
 */
public class WebServiceDebugAdvice  implements MethodInterceptor {
	private static final Logger log = LoggerFactory.getLogger(WebServiceDebugAdvice.class); 

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		// A 32-character hex id, the UUID without its dashes, lets the start and end lines of
		// concurrent calls be paired in the log.
		String newID = getUUID();
		// Stays -1 when proceed throws, so a failed call logs an elapsed time of -1 ms.
		long time = -1L;//运行时间
		String simpleClassName = invocation.getThis().getClass().getSimpleName();
		String methodName = invocation.getMethod().getName();
		String arguments = JsonUtils.object2Json(invocation.getArguments());
		log.debug("[("+newID+")"+simpleClassName+"."+methodName+" 】 start! Method parameters are: " + arguments);
		
		Object result = null;
		try {
			//统计方法执行时间
			StopWatch clock = new StopWatch();
			clock.start();
		  	result = invocation.proceed();
			clock.stop();
			time = clock.getLastTaskTimeMillis();
		}catch (Throwable e){
			log.error("WebService运行时间异常!"+e.getMessage());
			// The exception is rethrown unchanged, so the caller sees the same failure it would
			// without the advice.
			throw e;
		}finally {
			//输出结束日志及耗时
			log.debug("【("+newID+")"+simpleClassName+"."+methodName+" 】 end! Totally take:<"+time+">ms ");
		}
		return result;
	}
	   /** 
     * 获取UUID作为标识码 
     * 
     * @return 
     */ 
    private static String getUUID() { 
        return UUID.randomUUID().toString().replaceAll("-", ""); 
    } 
    
}
