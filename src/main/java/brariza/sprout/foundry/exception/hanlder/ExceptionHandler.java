package brariza.sprout.foundry.exception.hanlder;

import java.util.Locale;

/**
 * Provides the top of exception hierarchy.
 * Provides for multiple view targets. Ex. JSON and Screen. 
 */
public interface ExceptionHandler {
	/**
	 * Handles exception.
	 * The throwable object can be the exception very recently throwed out.
	 * From outside, the class type of returning result object is depending against controller.
	 * In another word, different controllers will return different result objects after handling exception.
	 * 
	 * @param e the throwable object.
	 * @param type the class of return value.
	 * @return the return value.
	 */
	public <T> T handle(Throwable e, Class<T> type);
	/**
	 * Gets exception code from throwable.
	 * @param e the throwable object.
	 * @return the exception code (starting with E).
	 */
	public String getExceptionCode(Throwable e);
	/**
	 * Gets message code from throwable.
	 * @param e the throwable object.
	 * @param exCode the exception code.
	 * @return the message code.
	 */
	public String getMessageCode(Throwable e, String exCode);
	/**
	 * Gets message from throwable.
	 * @param e the throwable object.
	 * @param messageCode the message code.
	 * @return the message.
	 */
	public String getMessage(Throwable e, String messageCode);
	/**
	 * Packages response according to streaming type.
	 * @param e the throwable object.
	 * @param exCode the exception code.
	 * @param messageCode the message code.
	 * @param message the message.
	 * @param type the streaming type.
	 * @return the streaming content.
	 */
	public <T> T resolveResponse(Throwable e, String exCode, String messageCode, String message, Class<T> type);
	/**
	 * Writes message according to tracing type.
	 * @param e the throwable object.
	 * @param exCode the exception code.
	 * @param messageCode the message code.
	 * @param message the message.
	 * @param messageArgs the message arguments.
	 * @param locale the locale.
	 */
	public void writeLog(Throwable e, String exCode, String messageCode, String message, Object[] messageArgs, Locale locale);
	/**
	 * Gets default value of exception code when fails to get from throwable.
	 * @return the default value (E0000).
	 */
	public String getDefaultExceptionCode();
	/**
	 * Gets default value of message when fails to get from throwable.
	 * @return the default value (SystemError).
	 */
	public String getDefaultExceptionMessage();
}
