/*
 * Marks each handler model as a legacy failure response by copying the result code and message
 * into legacy keys and setting the legacy status to failure. Requests whose handler returns no
 * ModelAndView are left untouched. The pre-handle step lets every request through, and the
 * after-completion step does nothing.
 */
package brariza.sprout.foundry.exception.hanlder.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brariza.sprout.foundry.constants.SproutConstants;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class BcmResponseConvertInterceptor extends ModelAndViewResponseResolver implements HandlerInterceptor {
	@Override
	public void postHandle(HttpServletRequest req, HttpServletResponse resp, Object handler, ModelAndView mv)
			throws Exception {
		if (mv == null) {
			return;
		}
		Map<String, Object> model = mv.getModel();
		// A missing result-code entry is copied as a null value under the legacy key, and the same
		// holds for the message.
		model.put(SproutConstants.OLD_KEY_ERROR_CODE, model.get(SproutConstants.HTTP_HEADER_RESULT_CODE));
		model.put(SproutConstants.OLD_KEY_ERROR_MESSAGE, model.get(SproutConstants.HTTP_HEADER_RESULT_MESSAGE));
		// This is set on every request that has a model, whether or not an exception was
		// translated.
		model.put(SproutConstants.OLD_RSLT_STATUS, SproutConstants.OLD_END_FAIL);
	}
	@Override
	public boolean preHandle(HttpServletRequest req, HttpServletResponse resp, Object handler) throws Exception {
		return true;
	}
	@Override
	public void afterCompletion(HttpServletRequest req, HttpServletResponse resp, Object handler, Exception ex)
			throws Exception {
	}

}
