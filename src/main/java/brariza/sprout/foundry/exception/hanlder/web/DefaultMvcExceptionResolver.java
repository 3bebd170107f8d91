/*
 * Turns exceptions thrown by Spring MVC handler methods into a ModelAndView by delegating to the
 * configured ExceptionHandler, then supplies a default view name when the result has none. The
 * exception itself is also stored on the request for the error view. The handler must be set
 * before any exception is resolved.
 */
package brariza.sprout.foundry.exception.hanlder.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brariza.sprout.foundry.exception.hanlder.ExceptionHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.AbstractHandlerMethodExceptionResolver;

public class DefaultMvcExceptionResolver extends AbstractHandlerMethodExceptionResolver {
	private Logger log = LoggerFactory.getLogger(DefaultMvcExceptionResolver.class);
    private String defaultViewName = "default-mvc-error";
    
    private ExceptionHandler handler;
    
    private String exceptionAttribute = "exception";

    @Override
	protected ModelAndView doResolveHandlerMethodException(HttpServletRequest request, HttpServletResponse response,
            HandlerMethod handlerMethod, Exception ex) {
        // The result is used directly, so handle must return a non-null ModelAndView.
        ModelAndView handled = handler.handle(ex, ModelAndView.class);
        // A result with model entries but no view renders "default-mvc-error" unless
        // setDefaultViewName changed it.
        if(handled.getViewName() == null) handled.setViewName(defaultViewName);
        
        if (exceptionAttribute != null) {
            log.debug("Exposing Exception as model attribute '{}'", exceptionAttribute);
            // Stored in request scope rather than in the returned model.
            request.setAttribute(exceptionAttribute, ex);
        }
		return handled;
	}
	
	public void setDefaultViewName(String defaultViewName) {
		this.defaultViewName = defaultViewName;
	}

	public void setExceptionHandler(ExceptionHandler handler) {
		this.handler = handler;
	}

}
