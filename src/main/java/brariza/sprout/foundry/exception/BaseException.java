package brariza.sprout.foundry.exception;

/**
 * Provides interface for all Exceptions.
 */
public interface BaseException {
	/**
	 * Provides the exception code.
	 */
	public String getExceptionCode();
	/**
	 * Provides the message code.
	 */
	public String getMessageCode();
	/**
	 * Provides message arguments if any.
	 */
	public Object[] getMessageArgs();
}
