package brariza.sprout.foundry.exception.hanlder.web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brariza.sprout.foundry.exception.hanlder.ExceptionHandler;
import brariza.sprout.foundry.exception.hanlder.impl.DefaultExceptionHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.OrderComparator;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerExceptionResolverComposite;

@Component
public class ExceptionResolverComposite extends HandlerExceptionResolverComposite {
	private Logger log = LoggerFactory.getLogger(ExceptionResolverComposite.class);
	
	@Autowired
	private ApplicationContext context;
	
    /**
     * {@code false} by default. 
     */
    private boolean useDefaultStrategy = false;
    
    /**
     * Whether to detect all {@link HandlerExceptionResolver} beans in the current ApplicationContext
     * when no resolvers have been set.
     */
	private boolean detectExceptionResolver = true;
	
	private String defaultViewName = "default-mvc-error";
	
	private ExceptionHandler handler = new DefaultExceptionHandler();
	
	@Override
	public ModelAndView resolveException(HttpServletRequest request,
			HttpServletResponse response, Object handler, Exception ex) {
		ModelAndView resolved = null;
		
        final ModelAndView handled = this.handler.handle(ex, ModelAndView.class);

        resolved = resolved == null ? handled : mergeModelAndView(resolved, handled);
		
		return resolved;
	}
	
	protected ModelAndView mergeModelAndView(ModelAndView resolved, ModelAndView handled) {
		String viewName = notNull(resolved.getViewName(), handled.getViewName(), defaultViewName);
		resolved.setViewName(viewName);
		resolved.getModel().putAll(handled.getModel());
		
		return resolved;
	}

    private <T> T notNull(T ...values) {
		for(T v : values) {
			if(v != null) return v;
		}
		return null;
	}
    
    @PostConstruct
	public void init() {
		if(isEmpty() && detectExceptionResolver) {
			Map<String, HandlerExceptionResolver> beans = context.getBeansOfType(HandlerExceptionResolver.class);
			List<HandlerExceptionResolver> resolvers = new ArrayList<HandlerExceptionResolver>(beans.values());
			resolvers.remove(this);
			log.info("No ExceptionResolvers. Detect registered ExceptionResolvers.");
			log.info("Detected {} ExceptionResolvers: {}", resolvers.size(), resolvers);
			if(!resolvers.isEmpty() && useDefaultStrategy) {
			}
			OrderComparator.sort(resolvers);
			setExceptionResolvers(resolvers);
		}
		
		setOrder(Ordered.HIGHEST_PRECEDENCE);
	}
	
	private boolean isEmpty() {
		try {
			return getExceptionResolvers().isEmpty();
		} catch(NullPointerException e) {
			return true;
		}
	}
	
	public void setDefaultViewName(String defaultViewName) {
		this.defaultViewName = defaultViewName;
	}

	public void setExceptionHandler(ExceptionHandler handler) {
		this.handler = handler;
	}
	
}
