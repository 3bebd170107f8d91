/*
 * Turns a thrown exception plus its error code, message code and message into a ModelAndView. It
 * starts from the ModelAndView carried by a BizException, or else from a new one named with the
 * default view. It then writes the code, message and message code under configurable keys, and
 * writes legacy keys too when old-version support is on. Last, it passes the result to a hook that
 * subclasses can override to change or replace it.
 */
package brariza.sprout.foundry.exception.hanlder.web;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import brariza.sprout.foundry.constants.SproutConstants;
import brariza.sprout.foundry.exception.BizException;
import brariza.sprout.foundry.exception.hanlder.ExceptionTranslator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.ModelAndView;

public class ModelAndViewExceptionTranslator implements ExceptionTranslator {
    private Logger log = LoggerFactory.getLogger(ModelAndViewExceptionTranslator.class);
	/**
	 * This stays null unless it is set, so new models then have no view name.
	 */
	private String defaultViewName;
	
	@Deprecated
	private String exceptionAttribute = "exception";
	
	/**
	 * When true, legacy error keys are written alongside the configurable ones.
	 */
	private boolean supportOldVersion = false;

	@Override
	public boolean isSupport(Class<?> type) {
		// Only the exact ModelAndView class matches, not its subclasses.
		return ModelAndView.class.equals(type);
	}
	
	private String resultCodeFieldKeyName = SproutConstants.HTTP_HEADER_RESULT_CODE;
	private String resultMessageFieldKeyName = SproutConstants.HTTP_HEADER_RESULT_MESSAGE;
	/**
	 * By default this is the message key with "Code" appended.
	 */
	private String resultMessageCodeFieldKeyName = SproutConstants.HTTP_HEADER_RESULT_MESSAGE + "Code";
	@Override
	public Object resolveResponse(Throwable e, String errorCode, String messageCode, String message) {
		BizException bizEx = e instanceof BizException ? (BizException)e : null;
		ModelAndView mv = null;
		if(bizEx != null && bizEx.getModelAndView() != null) {
			mv = bizEx.getModelAndView();
		}
		
		if(mv == null) mv = createModelAndView();
		else {
			// A carried model that already has a View object keeps it; only one with neither a
			// name nor a view gets the default name.
			if(null == mv.getViewName() && mv.getView() == null) {
				mv.setViewName(defaultViewName);
			}
		}
		
		// Legacy keys are written first, so if a configured key name matches a legacy one, the
		// value written later wins.
		setErrorCodeForOldBcmUI(errorCode, message, mv);
		mv.addObject(resultCodeFieldKeyName, errorCode);
		mv.addObject(resultMessageFieldKeyName, message);
		mv.addObject(resultMessageCodeFieldKeyName, messageCode);
		
		// The hook's return value is what callers receive, so an override may return a different
		// instance.
		mv = doResolveResponse(mv, e, errorCode, messageCode, message);
		
		return mv;
	}
	
	/**
	 * Subclasses can override this to build models with extra defaults.
	 */
	protected ModelAndView createModelAndView() {
		return new ModelAndView(defaultViewName);
	}
	
	protected ModelAndView doResolveResponse(ModelAndView mv, Throwable e, String errorCode, String messageCode, String message) {
		return mv;
	}
	
	/**
	 * 설정된 viewName이 없는 경우 사용할 기본 뷰이름
	 * 설정하지 않으면, {@link #createModelAndView()} 는 뷰이름이 null 인 ModelAndView 를 만든다.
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
	


	/**
	 * Any exception here is logged at debug level and swallowed, so translation still returns a
	 * model.
	 */
	private void setErrorCodeForOldBcmUI(String errorCode, String message, ModelAndView mv) {
		try {
			if(supportOldVersion) {
				if(mv.getModel()!= null) {
					mv.addObject(SproutConstants.OLD_KEY_ERROR_CODE, errorCode);
					mv.addObject(SproutConstants.OLD_KEY_ERROR_MESSAGE, message);
					
					// The legacy message-code key receives the error code, not the message code.
					mv.addObject(SproutConstants.OLD_RSLT_MSG, message);
					mv.addObject(SproutConstants.OLD_RSLT_MSG_CD, errorCode);
				}
			}	
		} catch (Exception ee) {
			log.debug(ee.getMessage());
		}
	}
	
	private boolean isExistHttpHeaderKey(HttpServletRequest request, String key) {
		Enumeration<String> em = request.getHeaderNames();
	    while (em.hasMoreElements()) {
	      if(em.nextElement().equals(key)){
	    	  return true;
	      }
	    }
	    return false;
	}

	public boolean isSupportOldVersion() {
		return supportOldVersion;
	}

	public void setSupportOldVersion(boolean supportOldVersion) {
		this.supportOldVersion = supportOldVersion;
	}

	public String getResultCodeFieldKeyName() {
		return resultCodeFieldKeyName;
	}

	public void setResultCodeFieldKeyName(String resultCodeFieldKeyName) {
		this.resultCodeFieldKeyName = resultCodeFieldKeyName;
	}

	public String getResultMessageFieldKeyName() {
		return resultMessageFieldKeyName;
	}

	public void setResultMessageFieldKeyName(String resultMessageFieldKeyName) {
		this.resultMessageFieldKeyName = resultMessageFieldKeyName;
	}

	public String getResultMessageCodeFieldKeyName() {
		return resultMessageCodeFieldKeyName;
	}

	public void setResultMessageCodeFieldKeyName(String resultMessageCodeFieldKeyName) {
		this.resultMessageCodeFieldKeyName = resultMessageCodeFieldKeyName;
	}
}
