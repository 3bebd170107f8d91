/*
 * Resolves an exception code from a throwable. Only a BaseException supplies a code, and the
 * result is logged at debug level before it is returned.
 */
package brariza.sprout.foundry.exception.hanlder.impl;

import brariza.sprout.foundry.exception.BaseException;
import brariza.sprout.foundry.exception.hanlder.ExceptionCodeResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 디폴트 예외 코드 추출기
 * </pre>
 * 
 * 
 */
public class DefaultExceptionCodeResolver implements ExceptionCodeResolver {

	private Logger log = LoggerFactory.getLogger(DefaultExceptionCodeResolver.class);

	public String resolveException(Throwable e) {

		// The code stays null for any throwable that is not a BaseException, so callers must
		// handle a null code.
		String errorCode = null;

		// 예외가 BaseException 인 경우 예외코드 추출
		if (e instanceof BaseException) {
			errorCode = BaseException.class.cast(e).getExceptionCode();
		}

		if (log.isDebugEnabled()) {
			log.debug("Resolve exception code. [{}, {}]", errorCode, e.getClass());
		}

		return errorCode;

	}
}
