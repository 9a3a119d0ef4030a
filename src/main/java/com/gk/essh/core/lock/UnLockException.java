package com.gk.essh.core.lock;

/**
 * 释放锁异常
 *
 */
public class UnLockException extends LockException {
	
	private static final long serialVersionUID = -2146757050700545760L;

    public UnLockException(String target){
        super(target);
    }

	/**
	 * @param target 锁对象
	 * @param message 错误信息
	 * @param e 异常
	 */
	public UnLockException(String target, String message,
			Exception e) {
		super(target, message, e);

	}
	
	/**
	 * @param target 锁对象
	 * @param message 错误信息
	 */
	public UnLockException(String target, String message) {
		super(target, message);

	}
	
	/**
	 * @param target 锁对象
	 * @param e 异常
	 */
	public UnLockException(String target, Exception e) {
		super(target,e.getMessage(), e);
	}
	
	
	
}
