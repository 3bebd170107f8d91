/*
 * Returns a parsed user agent for a request, caching it in the session so the header is parsed
 * once per session.
 */
package brariza.sprout.foundry.utils;

import eu.bitwalker.useragentutils.UserAgent;

import javax.servlet.http.HttpServletRequest;

import brariza.sprout.foundry.constants.SproutConstants;

import org.springframework.web.util.WebUtils;

public class UserAgentUtil {

    public static UserAgent getUserAgent(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        UserAgent ua = null;
        // A value already cached in the session is returned without reading the header.
        if ((ua = (UserAgent) WebUtils.getSessionAttribute(request, SproutConstants.SESSION_KEY_USERAGENT)) == null) {
            String userAgent = request.getHeader(SproutConstants.HTTP_HEADER_KEY_USER_AGENT);
            // Without the header, null is returned and no session is created.
            if (userAgent != null) {
                ua = UserAgent.parseUserAgentString(userAgent);
                request.getSession(true).setAttribute(SproutConstants.SESSION_KEY_USERAGENT, ua);
            }
        }
        return ua;
    }
}
