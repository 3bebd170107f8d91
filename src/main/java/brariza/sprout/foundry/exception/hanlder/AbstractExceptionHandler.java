package brariza.sprout.foundry.exception.hanlder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Top declaration of exception handler.
 * Provides for multiple view targets. Ex. JSON and Screen. 
 */
public abstract class AbstractExceptionHandler implements ExceptionHandler {
	/**
	 * The logger.
	 */
	private Logger log = LoggerFactory.getLogger(AbstractExceptionHandler.class);
	/**
	 * Configurable default error code.
	 */
	private String defaultErrorCode = "E0000";
	/**
	 * Configurable default error message.
	 */
	private String defaultErrorMessage = "SystemError";
	
	/**
	 * Executes the whole processing flow of exception handling.
	 */
	@Override
	public <T> T handle(Throwable e, Class<T> type) {
		T result = null;
		try {
			log.debug("Start to process exception. [{}] {}", e.getClass().getName(), e.getMessage());
			// resolve exception code (E...)
			String exCode = getExceptionCode(e);
			if ( exCode == null ) {
				exCode = getDefaultExceptionCode();
			}
			log.debug("Resolve exception code. [{}]", exCode); 
			// resolve message code
			String messageCode = getMessageCode(e, exCode);
			if ( messageCode == null ) {
				messageCode = exCode;
			} // end if
			log.debug("Convert to message code. [{}->{}]", exCode, messageCode); 
			// resolve message
			String message = getMessage(e, messageCode);
			if ( message == null ) {
				message = getDefaultExceptionMessage();
			}
			log.debug("Final exception message. [{}] - {}", messageCode, message); 
			// output content
			log.debug("Resolve response. [exception-code={}, message-code={}]", exCode, messageCode);
			result = resolveResponse(e, exCode, messageCode, message, type);
			// tracing
			writeLog(e, exCode, messageCode, message, null, null);
		} catch ( Exception ex ) {
			log.error("Fail to handle exception. [{}]", new Object[] { ex });
			log.error("", ex);
		} // end try-catch
		return result;
	}
	
	/**
	 * The default error code setter.
	 * @param defaultErrorCode the default error code.
	 */
	public void setDefaultErrorCode(String defaultErrorCode) {
		this.defaultErrorCode = defaultErrorCode;
	}
	
	/**
	 * The default error code getter.
	 */
	@Override
	public String getDefaultExceptionCode() {
		return defaultErrorCode;
	}
	
	/**
	 * The default error message setter.
	 * @param defaultErrorMessage the default error message.
	 */
	public void setDefaultExceptionMessage(String defaultErrorMessage) {
		this.defaultErrorMessage = defaultErrorMessage;
	}
	
	/**
	 * The default error message getter.
	 */
	@Override
	public String getDefaultExceptionMessage() {
		return defaultErrorMessage;
	}
}
