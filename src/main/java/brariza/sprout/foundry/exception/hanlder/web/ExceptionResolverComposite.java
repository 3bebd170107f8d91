/*
 * A Spring component that resolves web exceptions with top precedence. It first runs an
 * ExceptionHandler that turns the exception into a ModelAndView, then asks its delegate resolvers,
 * and merges the two results. At startup, if no delegates were set, it collects every
 * HandlerExceptionResolver bean except itself, sorts them by order and installs them. When
 * delegate and handler both give a view name, the delegate's name wins.
 */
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
import org.springframework.aop.support.AopUtils;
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
	
	/**
	 * This is used only when neither the delegate result nor the handler result carries a view
	 * name.
	 */
	private String defaultViewName = "default-mvc-error";
	
	/**
	 * It can be replaced through setExceptionHandler, and it runs before any delegate on every
	 * exception.
	 */
	private ExceptionHandler handler = new DefaultExceptionHandler();
	
	@Override
	public ModelAndView resolveException(HttpServletRequest request,
			HttpServletResponse response, Object handler, Exception ex) {
        final ModelAndView handled = this.handler.handle(ex, ModelAndView.class);

        // 예외 처리기(추적, 로그)가 실행된 뒤에 위임 resolver 들을 호출한다.
        ModelAndView resolved = super.resolveException(request, response, handler, ex);

        // 빈 ModelAndView 는 위임 resolver 가 응답을 이미 처리했다는 뜻(예: sendError)이므로 합치지 않는다.
        if (handled != null && (resolved == null || !resolved.isEmpty())) {
            // With no delegate result, the handler's result is returned as is. If the delegate
            // returns view "a" and the handler returns view "b", the response renders "a" with
            // both models combined.
            resolved = resolved == null ? handled : mergeModelAndView(resolved, handled);
        }
		
		return resolved;
	}
	
	/**
	 * Handler model entries overwrite delegate entries with the same key, and the delegate's own
	 * instance is changed and returned.
	 */
	protected ModelAndView mergeModelAndView(ModelAndView resolved, ModelAndView handled) {
		String viewName = notNull(resolved.getViewName(), handled.getViewName(), defaultViewName);
		resolved.setViewName(viewName);
		resolved.getModel().putAll(handled.getModel());
		
		return resolved;
	}

    /**
     * It returns the first argument that is not null, or null when all are null.
     */
    private <T> T notNull(T ...values) {
		for(T v : values) {
			if(v != null) return v;
		}
		return null;
	}
    
    @PostConstruct
	public void init() {
		// Detection is skipped whenever resolvers were already set.
		if(isEmpty() && detectExceptionResolver) {
			Map<String, HandlerExceptionResolver> beans = context.getBeansOfType(HandlerExceptionResolver.class);
			List<HandlerExceptionResolver> resolvers = new ArrayList<HandlerExceptionResolver>(beans.values());
			// 자기 자신은 AOP 프록시로 찾아질 수 있으므로 대상 클래스로 골라서 뺀다. (남겨두면 자신을 다시 호출한다)
			resolvers.removeIf(r -> ExceptionResolverComposite.class.isAssignableFrom(AopUtils.getTargetClass(r)));
			log.info("No ExceptionResolvers. Detect registered ExceptionResolvers.");
			log.info("Detected {} ExceptionResolvers: {}", resolvers.size(), resolvers);
			if(!resolvers.isEmpty() && useDefaultStrategy) {
			}
			// Ordered or priority-annotated resolvers come first, lowest order value first, and
			// unordered ones go last.
			OrderComparator.sort(resolvers);
			setExceptionResolvers(resolvers);
		}
		
		// This runs even when detection was skipped, so the composite sorts ahead of other
		// resolvers.
		setOrder(Ordered.HIGHEST_PRECEDENCE);
	}
	
	/**
	 * A resolver list that was never set, so that reading it throws NullPointerException, counts
	 * as empty.
	 */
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
