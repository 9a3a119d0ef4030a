/*
 * LockException subclass that also carries a short type code, either TYPE_THREAD_ERROR (1) or
 * TYPE_PROCESS_ERROR (2). Because each constructor sets type only after super returns,
 * LockStatistics.parse sees type still 0.
 */
package com.gk.essh.core.lock;

public class HasLockedException extends LockException {

	private static final long serialVersionUID = -2146757050700545760L;

	public static final short TYPE_THREAD_ERROR = 1;

	public static final short TYPE_PROCESS_ERROR = 2;

	private short type;

	public HasLockedException(short type, String target) {

		super(target);

		this.type = type;

	}

	public HasLockedException(short type, String target, String message, Exception e) {

		super(target, message, e);

		this.type = type;

	}

	public HasLockedException(short type, String target, String message) {


		super(target, message);

		this.type = type;

	}

	public HasLockedException(short type, String target, Exception e) {

		// Takes its message from e, so e must not be null.
		super(target, e.getMessage(), e);

		this.type = type;

	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

}
