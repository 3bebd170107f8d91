/*
 * Unchecked exception that carries a required exception code, an optional message code and
 * optional message arguments, read through the BaseException getters. Each shorter constructor
 * delegates to the four-argument one with nulls for what it omits, so only that one can set a
 * message code.
 */
package brariza.sprout.foundry.exception;

import java.util.Arrays;

/**
 * Provides base exception class if needed to process checked exception.
 */
public class BaseCheckedException extends Exception implements BaseException {
	private static final long serialVersionUID = -4285919551090079650L;
	private String exceptionCode;
	private String messageCode;
	private Object[] messageArgs;
	
	public BaseCheckedException(String exceptionCode) {
		this(exceptionCode, null, null, null);
	}

	public BaseCheckedException(String exceptionCode, Throwable cause) {
		this(exceptionCode, null, null, cause);
	}

	public BaseCheckedException(String exceptionCode, Object[] messageArgs) {
		this(exceptionCode, null, messageArgs, null);
	}

	public BaseCheckedException(String exceptionCode, Object[] messageArgs, Throwable cause) {
		this(exceptionCode, null, messageArgs, cause);
	}

	/**
	 * Rejects a null exception code with IllegalArgumentException, after super(cause) has run,
	 * since Java requires that call first.
	 */
	public BaseCheckedException(String exceptionCode, String messageCode, Object[] messageArgs, Throwable cause) {
		super(cause);
		if ( exceptionCode == null ) {
			throw new IllegalArgumentException("Exception Code can not be null.");
		}
		this.exceptionCode = exceptionCode;
		this.messageCode = messageCode;
		if ( null != messageArgs ) {
			// Shallow copy, so later writes to the caller's array do not change the stored
			// arguments; the element objects are shared.
			this.messageArgs = Arrays.copyOf(messageArgs, messageArgs.length);
		}
	}

	@Override
	public String getExceptionCode() {
		return exceptionCode;
	}

	@Override
	public String getMessageCode() {
		return messageCode;
	}

	@Override
	public Object[] getMessageArgs() {
		// Hands out a fresh copy on each call, or null when no arguments were given.
		if ( null != messageArgs ) {
			return Arrays.copyOf(messageArgs, messageArgs.length);
		} else {
			return null;
		}
	}
}
