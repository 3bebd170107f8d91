/*
 * Parses the request's User-Agent header once per session, keeps the parsed result in the session,
 * and copies it into a request attribute before every handler runs.
 */
package brariza.sprout.foundry.webmvc.interceptors;

import eu.bitwalker.useragentutils.UserAgent;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brariza.sprout.foundry.constants.SproutConstants;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.springframework.web.util.WebUtils;

@Deprecated
public class UserAgentInterceptor  extends HandlerInterceptorAdapter{
	@Override
	public boolean preHandle(HttpServletRequest request,HttpServletResponse response, Object handler) throws Exception {
		UserAgent ua = null;
		
		// A value already in the session is reused. With no header, nothing is cached, so the next
		// request tries again.
		if((ua = (UserAgent)WebUtils.getSessionAttribute(request, SproutConstants.SESSION_KEY_USERAGENT)) == null){
			String userAgent = request.getHeader(SproutConstants.HTTP_HEADER_KEY_USER_AGENT);
			if(userAgent != null) {
				ua = UserAgent.parseUserAgentString(userAgent);
				request.getSession(true).setAttribute(SproutConstants.SESSION_KEY_USERAGENT, ua);
			}
		}
		// The attribute is null when neither the session nor the header gives a value. Returning
		// true lets the chain continue.
		request.setAttribute(SproutConstants.HTTP_ATTRIBUTE_KEY_USER_AGENT, ua);
		return true;
	}
}
