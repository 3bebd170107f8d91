/*
 * A deprecated translator that builds a ModelAndView from an exception. It uses the one carried by
 * a BizException, or else a new one with the default view name. It then adds the result code,
 * message and message code under fixed keys, and unless exceptionAttribute is null it also adds
 * the exception itself.
 */
package brariza.sprout.foundry.exception.hanlder.web;

import brariza.sprout.foundry.constants.SproutConstants;
import brariza.sprout.foundry.exception.BizException;
import brariza.sprout.foundry.exception.hanlder.ExceptionTranslator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.ModelAndView;

@Deprecated
public class ModelAndViewResponseResolver implements ExceptionTranslator {
    private Logger log = LoggerFactory.getLogger(ModelAndViewResponseResolver.class);
	private String defaultViewName;
	
	/**
	 * Setting this to null keeps the exception object out of the model.
	 */
	private String exceptionAttribute = "exception";
	
	@Override
	public boolean isSupport(Class<?> type) {
		return ModelAndView.class.equals(type);
	}

	@Override
	public Object resolveResponse(Throwable e, String errorCode, String messageCode, String message) {
		BizException bizEx = e instanceof BizException ? (BizException)e : null;
		ModelAndView mv = null;
		if(bizEx != null && bizEx.getModelAndView() != null) {
			mv = bizEx.getModelAndView();
		} else {
			// With no default view name set, this model has a null view name.
			mv = new ModelAndView(defaultViewName);
		}
		mv.addObject(SproutConstants.HTTP_HEADER_RESULT_CODE, errorCode);
		mv.addObject(SproutConstants.HTTP_HEADER_RESULT_MESSAGE, message);
		mv.addObject(SproutConstants.HTTP_HEADER_RESULT_MESSAGE + "Code", messageCode);
        // For example, with the default key "exception", a view can read the thrown exception
        // through the model entry "exception".
        if (exceptionAttribute != null) {
            log.debug("Exposing Exception as model attribute '{}'", exceptionAttribute);
            mv.addObject(exceptionAttribute, e);
        }
		return mv;
	}
	
	
	/**
	 * 설정된 viewName이 없는 경우 사용할 기본 뷰이름
	 * 설정하지 않으면, 뷰이름이 null 인 ModelAndView 를 만든다.
	 * @param defaultViewName
	 */
	public void setDefaultViewName(String defaultViewName) {
		this.defaultViewName = defaultViewName;
	}
	
	public String getDefaultViewName() {
		return defaultViewName;
	}

	public void setExceptionAttribute(String exception) {
		this.exceptionAttribute = exception;
	}

	public Object getExceptionAttribute() {
		return this.exceptionAttribute;	
	}
}
