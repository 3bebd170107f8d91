package brariza.sprout.foundry.webmvc.interceptors;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brariza.sprout.foundry.constants.SproutConstants;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * <pre>
 * Description : 클라이언트에게 반환하는 응답데이터의 공통 필드(result code, result message 등)를 모델에 추가한다.
 * 클라이언트 요청 성공시의 result code 값을 사용할 수 있다.
 * </pre>
 *
 */
public class CommonFieldSetter extends HandlerInterceptorAdapter {

	/**
	 * 성공 시 반환 값을 설정한다.
	 */
	private String successResultCode = SproutConstants.CONST_VALUE_DEFAULT_SECCESS_RESULT_CODE;
	
	/**
	 * 이전 버전을 지원한다.
	 */
	private boolean supportOildVersion = true;
	
	/**
	 * result code 값을 담을 때 사용할 키 명. 기본값은 {@link SproutConstants#HTTP_HEADER_RESULT_CODE} 값을 사용한다.
	 */
	private String resultCodeFieldKeyName = SproutConstants.HTTP_HEADER_RESULT_CODE; 
	
	/**
	 * result message 값을 담을 때 사용할 키 명. 기본값은 {@link SproutConstants#HTTP_HEADER_RESULT_MESSAGE} 값을 사용한다.
	 */
	private String resultMessageFieldKeyName = SproutConstants.HTTP_HEADER_RESULT_MESSAGE;

	/*
	 * (non-Javadoc)
	 * @see org.springframework.web.servlet.handler.HandlerInterceptorAdapter#postHandle(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Object, org.springframework.web.servlet.ModelAndView)
	 */
	public void postHandle(HttpServletRequest request,HttpServletResponse response, Object handler,
						   ModelAndView modelAndView) throws Exception {
		
		// A null ModelAndView has no model to fill, so nothing is added to it and no result
		// headers or request attributes are set.
		if(modelAndView != null) {
			setFields(request, response, modelAndView);
		}
	}
	
	/**
	 * 공통 필드를 추가한다.
	 * 
	 * @param request
	 * @param response
	 * @param modelAndView
	 */
	@SuppressWarnings("unchecked")
	private void setFields(HttpServletRequest request,HttpServletResponse response, ModelAndView modelAndView) {
		
		// The legacy fields are written only when legacy support is on and the request carries the
		// OLD_GLOB_ID header. Otherwise the result code and message branch runs. The two branches
		// never both run.
		if(supportOildVersion && isExistHttpHeaderKey(request, SproutConstants.OLD_GLOB_ID)) {
			
			//이전 버전의 특정 필드를 추가한다.
			if(modelAndView.getModel() != null) { 
	        	// Defaults are filled only for keys the handler left unset, so values set by the
	        	// handler win.
	        	if(modelAndView.getModel().get(SproutConstants.OLD_RSLT_MSG_CD) == null)
	        		modelAndView.addObject(SproutConstants.OLD_RSLT_MSG_CD, "M3000000");
	        	if(modelAndView.getModel().get(SproutConstants.OLD_RSLT_MSG) == null)
	        		modelAndView.addObject(SproutConstants.OLD_RSLT_MSG, SproutConstants.OLD_END_OK);
			}
        	
        	//redirect URL 을 추가한다.
			if(request.getAttribute(SproutConstants.OLD_NSF_CONTEXT) != null) {
				// The attribute must be a Map, or this cast throws ClassCastException.
				Map oldNsfContextMap = (Map) request.getAttribute(SproutConstants.OLD_NSF_CONTEXT);
				if(oldNsfContextMap != null) {
					if(oldNsfContextMap.containsKey(SproutConstants.OLD_REDIRECT_URI)) {
						// The value must be a String, or this cast throws ClassCastException. It
						// replaces any model value already stored under the same key.
						modelAndView.addObject(SproutConstants.OLD_REDIRECT_URI,(String) oldNsfContextMap.get(SproutConstants.OLD_REDIRECT_URI));
					}
				}
			}
		} else {
			
			if(modelAndView.getModel() != null) {
				
		        // The configured success code is used only when the handler did not set a result
		        // code itself.
		        if(modelAndView.getModel().get(resultCodeFieldKeyName) == null)
		        	modelAndView.addObject(resultCodeFieldKeyName, successResultCode);
		        
		        // The value is read back from the model so the request attribute and the header
		        // carry whichever value won, the handler's or the default.
		        request.setAttribute(resultCodeFieldKeyName, modelAndView.getModelMap().get(resultCodeFieldKeyName));
		        // A non-String result code in the model throws ClassCastException here.
		        response.setHeader(resultCodeFieldKeyName, (String)modelAndView.getModelMap().get(resultCodeFieldKeyName));
		        if(modelAndView.getModel().get(resultMessageFieldKeyName) == null)
		        	modelAndView.addObject(resultMessageFieldKeyName, SproutConstants.CONST_VALUE_DEFAULT_SECCESS_RESULT_MESSAGE);		        

		        // This follows the same rule as the result code: the handler's message wins,
		        // otherwise the default success message is used.
		        request.setAttribute(resultMessageFieldKeyName, modelAndView.getModelMap().get(resultMessageFieldKeyName));
		        response.setHeader(resultMessageFieldKeyName, (String)modelAndView.getModelMap().get(resultMessageFieldKeyName));
			}
		}
	}
	
	/**
	 * 요청 헤더 안에 key를 가지고 있는지 확인한다.
	 * 
	 * @param req
	 * @param key
	 * @return
	 */
	private boolean isExistHttpHeaderKey(HttpServletRequest req, String key) {
	    
	    boolean existFlag = false;
	    
	    // The match is exact and case-sensitive, unlike getHeader, so a header sent with different
	    // letter case is not found.
	    Enumeration<String> em = req.getHeaderNames();
	    while (em.hasMoreElements()) {
	        if (em.nextElement().equals(key)) {
	            existFlag = true;
	            break;
	        }
	    }
	    return existFlag;
	}
	
	/**
	 * @return the successResultCode
	 */
	public String getSuccessResultCode() {
		return successResultCode;
	}

	/**
	 * {@link #successResultCode}
	 * @param successResultCode
	 */
	public void setSuccessResultCode(String successResultCode) {
		this.successResultCode = successResultCode;
	}

	/**
	 * {@link #supportOildVersion}
	 * @return
	 */
	public boolean isSupportOildVersion() {
		return supportOildVersion;
	}

	/**
	 * {@link #supportOildVersion}
	 * @param supportOildVersion
	 */
	public void setSupportOildVersion(boolean supportOildVersion) {
		this.supportOildVersion = supportOildVersion;
	}

	/**
	 * {@link #resultCodeFieldKeyName}
	 * @return
	 */
	public String getResultCodeFieldKeyName() {
		return resultCodeFieldKeyName;
	}
	
	/**
	 * {@link #resultCodeFieldKeyName}
	 * @param resultCodeFieldKeyName
	 */
	public void setResultCodeFieldKeyName(String resultCodeFieldKeyName) {
		this.resultCodeFieldKeyName = resultCodeFieldKeyName;
	}

	/**
	 * {@link #resultMessageFieldKeyName}
	 * @return
	 */
	public String getResultMessageFieldKeyName() {
		return resultMessageFieldKeyName;
	}

	/**
	 * {@link #resultMessageFieldKeyName}
	 * @param resultMessageFieldKeyName
	 */
	public void setResultMessageFieldKeyName(String resultMessageFieldKeyName) {
		this.resultMessageFieldKeyName = resultMessageFieldKeyName;
	}
}
