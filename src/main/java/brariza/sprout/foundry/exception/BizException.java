package brariza.sprout.foundry.exception;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.springframework.web.servlet.ModelAndView;

/**
 * Provides business exception.
 * Message code can be resolved with exception code.
 */
public class BizException extends BaseRuntimeException {
	private static final long serialVersionUID = -1575585590998143361L;
	private ModelAndView mv;
	
	/**
	 * Constructs business exception.
	 * @param exceptionCode the exception code.
	 */
	public BizException(String exceptionCode) {
		super(exceptionCode, null, null, null);
	}

	/**
	 * Constructs business exception.
	 * @param exceptionCode the exception code.
	 * @param cause the relative cause.
	 */
	public BizException(String exceptionCode, Throwable cause) {
		super(exceptionCode, null, null, cause);
	}

	/**
	 * Constructs business exception.
	 * @param exceptionCode the exception code.
	 * @param messageArgs the argument of a message.
	 */
	public BizException(String exceptionCode, Object[] messageArgs) {
		super(exceptionCode, null, messageArgs, null);
	}

	/**
	 * Constructs business exception.
	 * @param exceptionCode the exception code.
	 * @param messageArgs the argument of a message.
	 * @param cause the relative cause.
	 */
	public BizException(String exceptionCode, Object[] messageArgs, Throwable cause) {
		super(exceptionCode, null, messageArgs, cause);
	}

	/**
	 * Constructs business exception.
	 * @param exceptionCode the exception code.
	 * @param messageCode the message code.
	 * @param messageArgs the argument of a message.
	 * @param cause the relative cause.
	 */
	public BizException(String exceptionCode, String messageCode, Object[] messageArgs, Throwable cause) {
		super(exceptionCode, messageCode, messageArgs, cause);
	}
	
	/**
	 * Provides handle about exceptional case.
	 * Returns associated with return view name.
	 */
	@JsonIgnore
	public ModelAndView getModelAndView() {
		return mv;
	}
	
	/**
	 * Handles exceptional case associated with return view name.
	 */
	public BizException setModelAndView(ModelAndView mv) {
		this.mv = mv;
		return this;
	}
}
