/*
 * Runtime counterpart of the checked base exception, holding the same required exception code,
 * optional message code and copied message arguments behind the BaseException getters. All shorter
 * constructors funnel into the four-argument one, passing null for omitted values, so a message
 * code can only be set there.
 */
package brariza.sprout.foundry.exception;

import java.util.Arrays;

/**
 * Provides base exception class if needed to process runtime exception.
 */
public class BaseRuntimeException extends RuntimeException implements BaseException {
	private static final long serialVersionUID = -4285919551090079650L;
	private String exceptionCode;
	private String messageCode;
	private Object[] messageArgs;
	
	public BaseRuntimeException(String exceptionCode) {
		this(exceptionCode, null, null, null);
	}

	public BaseRuntimeException(String exceptionCode, Throwable cause) {
		this(exceptionCode, null, null, cause);
	}

	public BaseRuntimeException(String exceptionCode, Object[] messageArgs) {
		this(exceptionCode, null, messageArgs, null);
	}

	public BaseRuntimeException(String exceptionCode, Object[] messageArgs, Throwable cause) {
		this(exceptionCode, null, messageArgs, cause);
	}

	/**
	 * A null exception code throws IllegalArgumentException; the superclass has already received
	 * the cause by then.
	 */
	public BaseRuntimeException(String exceptionCode, String messageCode, Object[] messageArgs, Throwable cause) {
		super(cause);
		if ( exceptionCode == null ) {
			throw new IllegalArgumentException("Exception Code can not be null.");
		}
		this.exceptionCode = exceptionCode;
		this.messageCode = messageCode;
		if ( null != messageArgs ) {
			// Copying the array means the caller can reuse or modify it afterwards without
			// affecting this exception, though elements are not cloned.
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
		// Returns null when constructed without arguments, otherwise a new copy, keeping the
		// stored array private.
		if ( null != messageArgs ) {
			return Arrays.copyOf(messageArgs, messageArgs.length);
		} else {
			return null;
		}
	}
}
