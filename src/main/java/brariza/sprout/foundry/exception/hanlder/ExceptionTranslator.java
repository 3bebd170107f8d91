package brariza.sprout.foundry.exception.hanlder;

/**
 * Provides to translate exception for client (UI).
 * Provides for multiple view targets. Ex. JSON and Screen. 
 */
public interface ExceptionTranslator {
	/**
	 * Checks if the return type (class) can be supported.
	 * @param type the class of return value.
	 * @return true if supported.
	 */
	public boolean isSupport(Class<?> type);
	/**
	 * Resolves exception data for client (UI).
	 * @param e the throwable object.
	 * @param exCode the exception code.
	 * @param messageCode the message code.
	 * @param message the message.
	 * @return the return value.
	 */
	Object resolveResponse(Throwable e, String exCode, String messageCode, String message);
}
