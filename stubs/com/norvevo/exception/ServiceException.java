package com.norvevo.exception;

/**
 * 功能描述：替身(stubs/)，服务执行异常<br>
 */
public class ServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
