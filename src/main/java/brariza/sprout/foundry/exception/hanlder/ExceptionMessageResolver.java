package brariza.sprout.foundry.exception.hanlder;

/**
 * Provides to resolve exception message from exception object.
 */
public interface ExceptionMessageResolver {
	/**
	 * Resolves exception message from exception object.
	 * @param messageCode the message code.
	 * @param throwable the throwable object.
	 * @return the exception message.
	 */
	public String resolveCode(String messageCode, Throwable throwable);
	/**
	 * Resolves exception arguments from exception object.
	 * @param messageCode the message code.
	 * @param throwable the throwable object.
	 * @return the exception arguments.
	 */
	public Object[] resolveArgs(String messageCode, Throwable throwable);
}
