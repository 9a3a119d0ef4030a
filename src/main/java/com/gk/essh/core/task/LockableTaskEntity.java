/*
 * Wraps each run in a lock keyed by the task id. It takes the lock, runs the subclass's doTask and
 * then releases the lock. If taking the lock throws, the run is skipped. Exceptions from doTask
 * are logged, not rethrown.
 */
package com.gk.essh.core.task;

import com.gk.essh.core.lock.ILock;
import com.gk.essh.core.lock.ILockBuilder;
import com.gk.essh.core.lock.LockException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @ClassName: LockableTaskEntity
 * @Description:加锁的思想的任务定时器的封装,简单说明就是抽取出任务循环调用
 * 时候的加锁逻辑,而把任务本身的业务逻辑由子类负责实现。
 */
public abstract class LockableTaskEntity extends AbstractTaskEntity{

	ILockBuilder lockBuilder;
	Logger log=LoggerFactory.getLogger(this.getClass());
	public void run() {
		ILock lock=null;
		try{
			lock=lockBuilder.tryLock(this.getTaskId());
		}catch(Exception e){
			log.error(new StringBuilder("get lock error.").append(e.getMessage()).toString());
			return;
		}
		try{
			doTask();
		}catch(Exception e){
			log.error(new StringBuilder("do task error,")
					.append(this.getTaskId()).toString(),e);
		}finally{
			// If tryLock returned null, doTask has still run, and no unlock is attempted.
			if(lock!=null){
				try {
					lock.unLock();
				} catch (LockException e) {
					log.error("unlock error",e);
				}
			}
		}
	}
	
	public abstract void  doTask();

	public void setLockBuilder(ILockBuilder lockBuilder) {
		this.lockBuilder = lockBuilder;
	}
}
