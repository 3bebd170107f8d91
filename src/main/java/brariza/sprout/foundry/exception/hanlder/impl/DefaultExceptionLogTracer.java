/*
 * Writes one exception's resolved code, message code, arguments, message and locale to the info
 * log as a framed block, then the top stack frame and, unless turned off, the full stack trace.
 */
package brariza.sprout.foundry.exception.hanlder.impl;

import java.util.Arrays;
import java.util.Locale;

import brariza.sprout.foundry.exception.hanlder.ExceptionTracer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * Default exception log tracer.
 * </pre>
 * 
 */
public class DefaultExceptionLogTracer implements ExceptionTracer {

	private Logger log = LoggerFactory.getLogger(DefaultExceptionLogTracer.class);

	/**
	 * Defaults to true, so full traces are logged unless setPrintStackTrace(false) is called.
	 */
	private boolean printStackTrace = true;

	/**
	 * {@inheritDoc}
	 */
	public void write(Throwable e, String errorCode, String messageCode, String message, Object[] messageArgs, Locale locale) {

		// 예외 로그 추가
		log.info("===================================================");
		log.info("**** Exception Code    : " + errorCode);
		log.info("**** Message Code      : " + messageCode);
		// Arrays.toString prints "null" for a null argument array instead of throwing.
		log.info("**** Message Arguments : " + Arrays.toString(messageArgs));
		log.info("**** Message           : " + message);
		log.info("**** Locale            : " + locale);
		log.info("**** Exception         : " + e);
		// The stack trace array can be empty, so frame 0 is read only when it exists.
		if (e.getStackTrace() != null && e.getStackTrace().length > 0) {
			log.info("**** Exception  Class  : {} ", e.getStackTrace()[0].getClassName());
			log.info("**** Exception  Method : {} ", e.getStackTrace()[0].getMethodName());
			log.info("**** Exception  Line   : {} ", e.getStackTrace()[0].getLineNumber());
		}
		if (printStackTrace) {
			// With no placeholder, SLF4J treats the trailing throwable as the exception and prints
			// its whole stack trace.
			log.info("**** Stack Trace       : ", e);
		} else {
			log.info("**** Stack Trace       : (skip)");
		}
	}

	/**
	 * <pre>
	 * Set the property for printing stack trace.
	 * </pre>
	 *
	 * @param printStackTrace
	 */
	public void setPrintStackTrace(boolean printStackTrace) {
		this.printStackTrace = printStackTrace;
	}

}
