/*
 * Gives every request a generated id and puts it in two places: the SLF4J MDC, for log lines, and
 * a request attribute, for downstream code. The id is removed from the MDC once the chain returns.
 * The generator is DefaultGuidGenerator unless the Spring root web application context holds an
 * IGuidGenerator bean, which is chosen once in init.
 */
package brariza.sprout.foundry.webmvc.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import brariza.sprout.foundry.commons.IGuidGenerator;
import brariza.sprout.foundry.commons.impl.DefaultGuidGenerator;
import brariza.sprout.foundry.constants.SproutConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class GuidGenerateServletFilter implements Filter {

    private Logger logger = LoggerFactory.getLogger(GuidGenerateServletFilter.class);

    private IGuidGenerator guidGenerator = new DefaultGuidGenerator();

    private boolean supportV1 = true;



    @Override
    public void init(FilterConfig filterConfig) throws ServletException {


        WebApplicationContext springContext = WebApplicationContextUtils.getWebApplicationContext(filterConfig
                .getServletContext());
        // Checking bean names first avoids the exception getBean throws when no bean of the type
        // exists.
        IGuidGenerator gg = springContext.getBeanNamesForType(IGuidGenerator.class).length > 0
                ? springContext.getBean(IGuidGenerator.class) : null;
        if (gg != null) {
            guidGenerator = gg;
        }

        logger.info("guidGenerator :{}  ", guidGenerator.getClass().getName());
    }


    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
                                                                                             ServletException {

        try {
            String guid = guidGenerator.generateUuid();
            MDC.put(SproutConstants.MDC_KEY_GUID, guid);
            request.setAttribute(SproutConstants.HTTP_ATTRIBUTE_KEY_GUID, guid);
            chain.doFilter(request, response);
        } finally {
            MDC.remove(SproutConstants.MDC_KEY_GUID);
        }
    }

    @Override
    public void destroy() {}


}
