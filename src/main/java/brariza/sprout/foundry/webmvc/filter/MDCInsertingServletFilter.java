/*
 * Copies request details and the current user id into the SLF4J MDC before passing the request on.
 * It removes them in a finally block after the chain returns, so log lines written while the
 * request is handled carry them. The user id comes from DefaultUserIdFinder unless the Spring root
 * web application context holds an IUserIdFinder bean, which is picked once in init.
 */
package brariza.sprout.foundry.webmvc.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import brariza.sprout.foundry.commons.IUserIdFinder;
import brariza.sprout.foundry.commons.impl.DefaultUserIdFinder;
import brariza.sprout.foundry.constants.SproutConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class MDCInsertingServletFilter implements Filter {

    private Logger logger = LoggerFactory.getLogger(MDCInsertingServletFilter.class);
    private IUserIdFinder userIdFinder = new DefaultUserIdFinder();

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

        WebApplicationContext springContext = WebApplicationContextUtils.getWebApplicationContext(filterConfig
                .getServletContext());

        // Looking up names first lets an absent bean fall back to the default finder instead of
        // throwing.
        IUserIdFinder iUserIdFinder = springContext.getBeanNamesForType(IUserIdFinder.class).length > 0
                ? springContext.getBean(IUserIdFinder.class) : null;
        if (iUserIdFinder != null) {
            userIdFinder = iUserIdFinder;
        }
        logger.info("userIdFinder :{}  ", userIdFinder.getClass().getName());
    }

    @Override
    public void destroy() {}

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
                                                                                                   throws IOException,
                                                                                                   ServletException {
        insertIntoMDC(request);
        try {
            filterChain.doFilter(request, response);
        } finally {
            clearMDC();
        }
    }

    void insertIntoMDC(ServletRequest request) {
        MDC.put(SproutConstants.MDC_KEY_REQUEST_REMOTE_HOST, request.getRemoteHost());
        if (request instanceof HttpServletRequest) {
            HttpServletRequest httpServletRequest = (HttpServletRequest) request;
            MDC.put(SproutConstants.MDC_KEY_REQUEST_REQUEST_URI, httpServletRequest.getRequestURI());
            StringBuffer requestURL = httpServletRequest.getRequestURL();
            if (requestURL != null) {
                MDC.put(SproutConstants.MDC_KEY_REQUEST_REQUEST_URL, requestURL.toString());
            }
            MDC.put(SproutConstants.MDC_KEY_REQUEST_METHOD, httpServletRequest.getMethod());
            MDC.put(SproutConstants.MDC_KEY_REQUEST_USER_AGENT, httpServletRequest
                    .getHeader(SproutConstants.HTTP_HEADER_KEY_USER_AGENT));
            MDC.put(SproutConstants.MDC_KEY_USER_NAME, userIdFinder.getUserId(httpServletRequest));
        }

    }

    /**
     * Also removes the guid key that GuidGenerateServletFilter puts. If that filter wraps this
     * one, the guid leaves the MDC as soon as this filter returns, not only when the guid filter
     * finishes.
     */
    void clearMDC() {
        MDC.remove(SproutConstants.MDC_KEY_REQUEST_REMOTE_HOST);
        MDC.remove(SproutConstants.MDC_KEY_REQUEST_REQUEST_URI);
        MDC.remove(SproutConstants.MDC_KEY_REQUEST_REQUEST_URL);
        MDC.remove(SproutConstants.MDC_KEY_REQUEST_METHOD);
        MDC.remove(SproutConstants.MDC_KEY_REQUEST_USER_AGENT);
        MDC.remove(SproutConstants.MDC_KEY_GUID);
        MDC.remove(SproutConstants.MDC_KEY_USER_NAME);
    }
}
