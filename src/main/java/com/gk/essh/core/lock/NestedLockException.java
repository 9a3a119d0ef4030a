package com.gk.essh.core.lock;

/**
 * 嵌套锁异常，异常来自于线程锁
 *
 */
public class NestedLockException extends LockException {

	private static final long serialVersionUID = -2146757050700545760L;

	public NestedLockException(String target){
		super(target);
	}

	/**
	 * @param target 锁对象
	 * @param message 错误信息
	 * @param e 异常
	 */
	public NestedLockException(String target, String message, Exception e) {
		super(target, message, e);
	}
	
	/**
	 * @param target 锁对象
	 * @param message 错误信息
	 */
	public NestedLockException(String target, String message) {
		super(target, message);
	}
	
	/**
	 * @param target 锁对象
	 * @param e 异常
	 */
	public NestedLockException(String target, Exception e) {
		super(target, e.getMessage(),e);
	}
	
	
	
}
