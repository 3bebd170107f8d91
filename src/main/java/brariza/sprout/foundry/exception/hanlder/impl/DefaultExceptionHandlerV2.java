package brariza.sprout.foundry.exception.hanlder.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import brariza.sprout.foundry.exception.hanlder.AbstractExceptionHandler;
import brariza.sprout.foundry.exception.hanlder.ExceptionCodeResolver;
import brariza.sprout.foundry.exception.hanlder.ExceptionMessageResolver;
import brariza.sprout.foundry.exception.hanlder.ExceptionTracer;
import brariza.sprout.foundry.exception.hanlder.ExceptionTranslator;

import org.apache.commons.lang3.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * <pre>
 * Default exception handler. 
 * </pre>
 * 
 */
public class DefaultExceptionHandlerV2 extends AbstractExceptionHandler implements InitializingBean {

	private Logger log = LoggerFactory.getLogger(DefaultExceptionHandlerV2.class);

	// Exception code resolver strategies.
	private List<ExceptionCodeResolver> exceptionResolvers;

	// Exception message code resolver strategies.
	private List<ExceptionMessageResolver> messageResolvers;

	// Exception translator strategies
	private List<ExceptionTranslator> translators;

	// Exception tracer
	private List<ExceptionTracer> tracers;

	/**
	 * This holds objects of any type. init() moves each one into the typed list it implements and
	 * rejects anything left unclaimed.
	 */
	private List<?> strategies = new ArrayList<Object>();

	private MessageSource messageSource;

	/**
	 * <pre>
	 * 예외처리기 초기화  
	 * </pre>
	 */
	public void init() {

		// These lists stay null until init() runs (afterPropertiesSet does this), so the handler
		// methods fail if they are called before then. The order of these calls decides where an
		// object that implements several interfaces goes: it joins only the first matching list,
		// because it is removed once claimed.
		exceptionResolvers = consumeStrategies(ExceptionCodeResolver.class);
		messageResolvers = consumeStrategies(ExceptionMessageResolver.class);
		translators = consumeStrategies(ExceptionTranslator.class);
		tracers = consumeStrategies(ExceptionTracer.class);

		// A leftover entry implements none of the four strategy interfaces.
		if (strategies.isEmpty() == false) {
			throw new IllegalArgumentException("Not supported classes. " + strategies);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void afterPropertiesSet() throws Exception {
		init();
	}

	/**
	 * <pre>
	 * Take the strategies of the given type out of the strategy list.
	 * </pre>
	 *
	 * @param type
	 * @return strategies of the type
	 */
	protected <T> List<T> consumeStrategies(Class<T> type) {
		return consumeStrategies(type, null);
	}

	/**
	 * <pre>
	 * Move the strategies of the given type from the strategy list into the list.
	 * </pre>
	 *
	 * @param type
	 * @param list
	 * @return list with the strategies of the type
	 */
	@SuppressWarnings("unchecked")
	protected <T> List<T> consumeStrategies(Class<T> type, List<T> list) {

		// When a list is passed in, matching strategies are appended to it. Otherwise a new list
		// is returned.
		if (list == null) {
			list = new ArrayList<T>();
		}

		T s = null;
		Iterator<?> iter = strategies.iterator();
		while (iter.hasNext()) {
			// The cast is unchecked, and the real type test is the isAssignable call below. A null
			// element fails at getClass().
			s = (T) iter.next();
			if (ClassUtils.isAssignable(s.getClass(), type)) {
				list.add(s);
				// Removes the entry from the list given to setStrategies, so that list must be
				// non-null and support removal. After init() it holds nothing.
				iter.remove();
			}
		}

		return list;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getExceptionCode(Throwable e) {

		String exceptionCode = null;

		// Default exception code resolver execution.
		for (int i = 0; i < exceptionResolvers.size() && exceptionCode == null; i++) {
			log.debug("index {} : {}", i, exceptionResolvers.get(i));
			exceptionCode = exceptionResolvers.get(i).resolveException(e);
		}

		return exceptionCode != null ? exceptionCode : getDefaultExceptionCode();

	}

	/**
	 * {@inheritDoc}
	 */
	public String getMessageCode(Throwable e, String exCode) {

		String messageCode = null;

		// 예외메시지코드 해석기 실행
		for (int i = 0; i < messageResolvers.size() && messageCode == null; i++) {
			messageCode = messageResolvers.get(i).resolveCode(exCode, e);
		}

		// 추출하지 못했을 경우
		return messageCode != null ? messageCode : exCode;

	}

	/**
	 * {@inheritDoc}
	 */
	public String getMessage(Throwable e, String messageCode) {

		Locale locale = getLocale();
		Object[] args = null;

		if (getMessageSource() == null) {
			log.debug("Can not use messageSource.");
			return null;
		}

		String message = null;
		// Stops at the first non-null args, keeping the message from the last lookup. No resolver
		// means a null message.
		for (int i = 0; i < messageResolvers.size() && args == null; i++) {
			args = messageResolvers.get(i).resolveArgs(messageCode, e);

			message = getMessageSource().getMessage(messageCode, args, getDefaultExceptionMessage(), locale);

			if (log.isDebugEnabled()) {
				log.debug("Get exception message. [message={}, message-code={}, args={}, {}]", message, messageCode, args, e);
			}
		}

		return message;

	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public <T> T resolveResponse(Throwable e, String exceptionCode, String messageCode, String message, Class<T> type) {

		T result = null;

		for (ExceptionTranslator r : translators) {
			if (result == null && r.isSupport(type)) {
				result = (T) r.resolveResponse(e, exceptionCode, messageCode, message);
			}
		}

		return result;

	}

	/**
	 * {@inheritDoc}
	 */
	public void writeLog(Throwable e, String exCode, String messageCode, String message, Object[] args, Locale locale) {

		for (ExceptionTracer appender : tracers) {
			appender.write(e, exCode, messageCode, message, args, locale);
		}

	}

	/**
	 * <pre>
	 * Get the current locale.
	 * </pre>
	 * 
	 * @return Locale
	 */
	protected Locale getLocale() {
		return LocaleContextHolder.getLocale();
	}

	/**
	 * <pre>
	 * Set the message source.
	 * </pre>
	 *
	 * @param messageSource
	 */
	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}

	/**
	 * <pre>
	 * Get the message source.
	 * </pre>
	 *
	 * @return source
	 */
	public MessageSource getMessageSource() {
		return messageSource;
	}

	/**
	 * <pre>
	 * Set the exception strategy
	 * </pre>
	 *
	 * @param strategies
	 */
	public void setStrategies(List<?> strategies) {
		// Stored by reference, not copied. init() removes the claimed entries from this same list.
		this.strategies = strategies;
	}

}
