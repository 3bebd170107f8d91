package brariza.sprout.foundry.exception.hanlder.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import brariza.sprout.foundry.exception.hanlder.AbstractExceptionHandler;
import brariza.sprout.foundry.exception.hanlder.ExceptionCodeResolver;
import brariza.sprout.foundry.exception.hanlder.ExceptionMessageResolver;
import brariza.sprout.foundry.exception.hanlder.ExceptionTracer;
import brariza.sprout.foundry.exception.hanlder.ExceptionTranslator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * <pre>
 * 디폴트 예외처리기 
 * </pre>
 * 
 * 
 */
public class DefaultExceptionHandler extends AbstractExceptionHandler {

	private Logger log = LoggerFactory.getLogger(DefaultExceptionHandler.class);

	// 예외코드 해석기 리스트
	private List<ExceptionCodeResolver> exceptionResolvers = new ArrayList<ExceptionCodeResolver>();

	// 메시지코드 해석기 리스트
	private List<ExceptionMessageResolver> messageResolvers = new ArrayList<ExceptionMessageResolver>();

	private List<ExceptionTranslator> translators = new ArrayList<ExceptionTranslator>();

	// 예외 추적기 리스트
	private List<ExceptionTracer> tracers = new ArrayList<ExceptionTracer>();

	private MessageSource messageSource;

	/**
	 * Runs init() here so the default resolvers and tracer already exist when setters are called.
	 * The setters keep these defaults whenever they are given a null or empty list.
	 */
	public DefaultExceptionHandler() {
		init();
	}

	/**
	 * <pre>
	 * 예외처리기 초기화  
	 * </pre>
	 */
	public void init() {

		// 예외코드 기본 해석기 초기화
		initErrorCodeResolvers();

		// 예외메시지코드 기본 해석기 초기화
		initExceptionMessageResolver();

		// 예외응답 기본 해석기 초기화
		initExceptionResponseResolver();

		// 예외로그 기본 처리기 초기화
		initErrorLogAppenders();

	}

	/**
	 * <pre>
	 * 예외코드 기본 해석기 초기화
	 * </pre>
	 */
	protected void initErrorCodeResolvers() {
		// Adds the default only while the list is empty, so calling init() again after the setters
		// never appends a second resolver.
		if (exceptionResolvers.isEmpty()) {
			exceptionResolvers.add(new DefaultExceptionCodeResolver());
		}
	}

	/**
	 * <pre>
	 * 예외메시지코드 기본 해석기 초기화
	 * </pre>
	 */
	protected void initExceptionMessageResolver() {
		if (messageResolvers.isEmpty()) {
			messageResolvers.add(new DefaultExceptionMessageResolver());
		}
	}

	/**
	 * <pre>
	 * 예외응답 해석기 초기화
	 * </pre>
	 */
	protected void initExceptionResponseResolver() {
	}

	/**
	 * <pre>
	 * 예외 기록 처리기 초기화
	 * </pre>
	 */
	protected void initErrorLogAppenders() {
		if (tracers.isEmpty()) {
			tracers.add(new DefaultExceptionLogTracer());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String getExceptionCode(Throwable e) {

		String exceptionCode = null;

		// 예외코드 해석기 실행
		for (int i = 0; i < exceptionResolvers.size() && exceptionCode == null; i++) {
			log.debug("index {} : {}", i, exceptionResolvers.get(i));
			exceptionCode = exceptionResolvers.get(i).resolveException(e);
		}

		// 디폴트 예외코드 사용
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

	public String getMessage(Throwable e, String messageCode) {

		Locale locale = getLocale();
		Object[] args = null;

		// Without a message source, no message resolver is consulted and the message is null.
		if (getMessageSource() == null) {
			log.debug("Can not use messageSource.");
			return null;
		}

		String message = null;
		// Stops at the first resolver that returns non-null args. A message is looked up on every
		// pass, so if all args are null, the result comes from the last lookup with null args.
		// With no resolvers, the result is null.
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

		// Only the first supporting translator with a non-null result is used; after that,
		// isSupport is not called. No translator is installed by default, so this returns null
		// until setExceptionTranslators is given a non-empty list.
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

		// Every tracer receives every call. An exception thrown by one tracer skips the tracers
		// after it.
		for (ExceptionTracer appender : tracers) {
			appender.write(e, exCode, messageCode, message, args, locale);
		}

	}

	/**
	 * <pre>
	 * 현제 적용되는 로케일 객체 추출
	 * </pre>
	 * 
	 * @return Locale
	 */
	private Locale getLocale() {
		return LocaleContextHolder.getLocale();
	}

	/**
	 * <pre>
	 * 리스트 객체 변경
	 * </pre>
	 * 
	 * @param _old
	 * @param _new
	 */
	private <T> void setList(List<T> _old, List<T> _new) {
		// A null or empty list leaves the current entries in place, so these setters cannot empty
		// a list.
		if (_new == null || _new.isEmpty()) {
			return;
		}

		// Copies the entries into the handler's own list, so later changes to the caller's list
		// are not seen here.
		_old.clear();
		_old.addAll(_new);
	}

	/**
	 * <pre>
	 * 예외 코드 해석기 리스트 셋팅 
	 * </pre>
	 * 
	 * @param resolvers
	 */
	public void setExceptionCodeResolvers(List<ExceptionCodeResolver> resolvers) {
		setList(exceptionResolvers, resolvers);
	}

	/**
	 * <pre>
	 * 예외 메시지 코드 해석기 리스트 셋팅 
	 * </pre>
	 * 
	 * @param resolvers
	 */
	public void setExceptionMessageCodeResolvers(List<ExceptionMessageResolver> resolvers) {
		setList(messageResolvers, resolvers);
	}

	/**
	 * <pre>
	 * 예외 추적기 리스트 셋팅 
	 * </pre>
	 * 
	 * @param tracers
	 */
	public void setExceptionTracers(List<ExceptionTracer> tracers) {
		setList(this.tracers, tracers);
	}

	/**
	 * <pre>
	 * Set the translators.
	 * </pre>
	 *
	 * @param translators
	 */
	public void setExceptionTranslators(List<ExceptionTranslator> translators) {
		setList(this.translators, translators);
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

}
