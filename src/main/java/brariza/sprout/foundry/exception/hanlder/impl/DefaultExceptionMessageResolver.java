/*
 * Resolves a message code and its arguments from a throwable. A BaseException supplies its own
 * message code and arguments, and other throwables fall back to defaults.
 */
package brariza.sprout.foundry.exception.hanlder.impl;

import brariza.sprout.foundry.exception.BaseException;
import brariza.sprout.foundry.exception.hanlder.ExceptionMessageResolver;

/**
 * <pre>
 * 디폴트 예외메시지 해석기 
 * </pre>
 * 
 * 
 */
public class DefaultExceptionMessageResolver implements ExceptionMessageResolver {

	public String resolveCode(String errorCode, Throwable e) {

		if (e instanceof BaseException) {
			return BaseException.class.cast(e).getMessageCode();
		}
		// A throwable that is not a BaseException reuses the given error code as its message code.
		return errorCode;

	}

	public Object[] resolveArgs(String messageCode, Throwable e) {

		if (e instanceof BaseException) {
			return BaseException.class.cast(e).getMessageArgs();
		}
		// Only BaseException carries message arguments, so null is returned here rather than an
		// empty array.
		return null;

	}
}
