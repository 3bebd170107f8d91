package brariza.sprout.foundry.exception.hanlder;

import java.util.Locale;

/**
 * Provides to log message about exception.
 */
public interface ExceptionTracer {
	/**
	 * Writes message log about exception.
	 * @param e the throwable object.
	 * @param exCode the exception code.
	 * @param messageCode the message code.
	 * @param message the message.
	 * @param messageArgs the message arguments.
	 * @param locale the locale.
	 */
	public void write(Throwable e, String exCode, String messageCode, String message, Object[] messageArgs, Locale locale);
}
