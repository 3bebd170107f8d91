package brariza.sprout.foundry.event;

import com.fasterxml.jackson.databind.ObjectMapper;

import eu.bitwalker.useragentutils.UserAgent;

import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brariza.sprout.foundry.commons.IGuidGenerator;
import brariza.sprout.foundry.commons.IUserIdFinder;
import brariza.sprout.foundry.commons.impl.DefaultGuidGenerator;
import brariza.sprout.foundry.commons.impl.DefaultUserIdFinder;
import brariza.sprout.foundry.constants.SproutConstants;
import brariza.sprout.foundry.utils.UserAgentUtil;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.http.HttpHeaders;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Errors;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * Servlet 요청에 대한 Event 를 만들어서 발행한다.
 * 1. HTTP Request 에서 이벤트를 생성한다.
 * 2. GUID를 생성하여 MDC에 저장하고 요청으로 넘어온 경우는 그 값을 저장한다.
 * 3. SproutEvent 객체를 생성하여 HttpServletRequest 의 Attribute 에 저장한다.
 * 4. Spring Web 의 Interceptor 를 활용한다.
 *   4.1. postHandle
 *     postHandle 을 통해 모델과 뷰 처리를 한다.
 *   4.2 afterCompletion
 *     afterCompletion 을 통해 작업의 끝에서 모델과 뷰 정보를 저장하고 완료 이벤트를 발행한다.
 *     현재 요청이 완료되는 시점에서 자신이 만든 eventContext 를 HttpServletRequest 에서 삭제한다.
 *   4.3. afterConcurrentHandlingStarted
 *     비동기 요청을 처리하기 위한 코드가 있다.
 *   4.4. 그 밖에 preHandle 이 있다.
 */
@Aspect
@ManagedResource("event:type=SproutEventPublisher")
public class SproutEventPublisher extends HandlerInterceptorAdapter implements ApplicationContextAware, InitializingBean {

	private Logger logger = LoggerFactory.getLogger(getClass());
	private ApplicationContext applicationContext;

	/**
	 * enable 상태이면 이벤트를 생성하고 수집한다.
	 */
	private boolean enabled = true;
	/**
	 * With required = false, the default instance stays in place when no bean is available.
	 */
	@Autowired(required = false)
	private IGuidGenerator guidGenerator = new DefaultGuidGenerator();
	/**
	 * 컨트롤러가 처리후 반환한 반환값을 콘솔로그로 출력할 것인가
	 */
	private boolean writeResponseBody = true;
	/**
	 * 컨트롤러가 처리후 리턴한 ModelMap 데이터를 콘솔로그로 출력할 것인가.
	 */
	private boolean writeReturnMap = true;
	private boolean writeRequestBody = true;

	/**
	 * With required = false, the default instance stays in place when no bean is available.
	 */
	@Autowired(required = false)
	private IUserIdFinder userIdFinder = new DefaultUserIdFinder();

	/**
	 * HTTP Request 의 헤더 중 User Menu ID를 가져오기 위해 저장시킨 헤더
	 */
	private String menuIdKey = SproutConstants.OLD_MENU_ID;

	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		if(logger.isTraceEnabled()) {
			logger.trace("Start preHandle");
		}

		// Every other hook depends on the context created here. If the publisher is disabled at
		// preHandle time, the whole request produces no events, even if it is re-enabled midway.
		if(enabled) {
			createEventContext(request, response);
		}

		// This always returns true, so the interceptor never blocks a request.
		return true;
	}

	/**
	 * A single static mapper is shared by all instances. It is used only to render response bodies
	 * in debug output.
	 */
	private static ObjectMapper om = new ObjectMapper();

	/**
	 * 공통적으로 사용되는 EventContext 를 생성함.
	 * @param request
	 * @param response
	 */
	private void createEventContext(HttpServletRequest request, HttpServletResponse response) {
		// TODO 추후 개선 사항
		// Interceptor 를 쓸 것이기 때문에, 이미 Servlet 을 시작한 것이다.
		// 현재 SproutEventContext 을 생성하지만 Servlet Context 에서 한번만 실행하면 된다.
		// Servlet Event 를 받고, 여기 InterceptorEvent 에서 최종적으로 Event 를 생성하는 형태로 개선하면 되겠다.

		// 요청 Attribute 에서 가져오는 것이기 때문에 guid 는 문자열이다.
		String guid = (String) request.getAttribute(SproutConstants.HTTP_ATTRIBUTE_KEY_GUID);

		// 만약 값이 없다면 guid 를 생성하여 Attribute 와 MDC 에 저장한다.
		if (guid == null) {
			// UUID 를 생성하여 저장한다.
			guid = guidGenerator.generateUuid();
			// The GUID is stored only when the request has none yet. A re-dispatch of the same
			// request, such as an async one, keeps the first GUID, so log lines and events on
			// every dispatch share one id.
			request.setAttribute(SproutConstants.HTTP_ATTRIBUTE_KEY_GUID, guid);
			// MDC is thread-bound and is not cleared anywhere in this class. When a GUID already
			// existed on the request, the MDC is left as it is.
			MDC.put(SproutConstants.MDC_KEY_GUID, guid);
		}

        SproutEventContext eventContext = null;
        try {
        	eventContext = new SproutEventContext(request);
			eventContext.setGuid(guid);

			String userId = userIdFinder.getUserId(request);
			eventContext.setUserId(userId);

			String menuId = request.getHeader(menuIdKey);
			// An empty header value is treated the same as a missing one.
			if(menuId != null && !"".equals(menuId)) {
				eventContext.setMenuId(menuId);
			}

			// The context is stored as the last step. Any failure above leaves no attribute, so
			// every later hook finds null and returns early instead of working on a half-built
			// context.
			request.setAttribute(SproutEventContext.HTTP_ATTRIBUTE_KEY_SPROUT_EVENT_CONTEXT, eventContext);
		} catch (Exception e) {
			// A failure to build the context is only logged and never fails the request. Event
			// collection is simply skipped for this request.
			logger.warn(e.getMessage());
		}
	}

	@Before("@annotation(org.springframework.web.bind.annotation.RequestMapping)"
			+ " || execution(* org.springframework.web.servlet.mvc.Controller+.*(..)) "
			)
    public void beforeControllerExecuted(JoinPoint joinPoint)
            throws Throwable {

		if(logger.isTraceEnabled()) {
			logger.trace("Start RequestStartedEvent");
		}

		if(enabled) {
			String tergetName = joinPoint.getTarget().getClass().getName();
			String method = joinPoint.getSignature().getName();
			// currentRequestAttributes throws IllegalStateException when no request is bound to
			// the thread. The advice therefore assumes it runs inside request handling.
			HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.currentRequestAttributes()).getRequest();
			SproutEventContext eventContext = getSproutEventContext(request);

			if(eventContext == null) {
				return;
			}

			// 3. 현재 처리하는 controller 와 method 를 할당한다.
			if(joinPoint.getArgs() != null) {
				// The argument array is stored as returned by the join point. It is also what
				// httpRequestTrace prints below.
				eventContext.setArgs(joinPoint.getArgs());
			}

			eventContext.setControllerName(tergetName);
			eventContext.setMethodName(method);

			// 3. Request 이벤트가 수초되었음을 알린다.
			httpRequestTrace(request, tergetName, method, joinPoint.getArgs());
			publishCreatedEvent(eventContext, joinPoint, tergetName, method);

		}

	}

	/**
	 * 컨트롤러 실행 중 발생한 예외와 ModelAndView 를 eventContext 에 저장하기 위해 사용한다.
	 * @param joinPoint
	 * @param mv
	 * @throws Throwable
	 */
	@AfterReturning(pointcut = "execution(* org.springframework.web.servlet.HandlerExceptionResolver+.resolveException(..)) "
			, returning= "mv"
			)
	public void afterExceptionHandler(JoinPoint joinPoint, ModelAndView mv) throws Throwable {

		if(logger.isTraceEnabled()) {
			logger.trace("Catch Exception");
		}

		if(enabled) {
			HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();

			SproutEventContext eventContext = getSproutEventContext(request);
			if(eventContext == null) {
				return;
			}

			// 파라메터
			Object[] args = joinPoint.getArgs();

			if(args != null) {
				for(Object arg : args) {
					// Every Exception argument overwrites the previous one, so the last one in
					// argument order is kept.
					if(arg instanceof Exception) {
						eventContext.setException((Exception) arg);
					}
				}
			}

			// A null result means the resolver did not handle the exception, so any earlier
			// ModelAndView is kept.
			if(mv != null) {
				eventContext.setModelAndView(mv);
			}
		} // end of if enabled


	}

	/**
	 * 컨트롤러가 완료된 이후, 리절트 값을 eventContext 에 저장함.
	 * @param joinPoint
	 * @param result
	 * @throws Throwable
	 */
	@AfterReturning(
			pointcut = "@annotation(org.springframework.web.bind.annotation.RequestMapping)"
					+ " && @annotation(org.springframework.web.bind.annotation.ResponseBody) "
			, returning= "result")
	public void afterExcuteController(JoinPoint joinPoint, Object result) throws Throwable {

		if (logger.isTraceEnabled()) {
			logger.trace("afterExcuteController");
		}

		if(enabled) {
			try {
				HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();

				// TODO 파라메터에 HttpServletRequest 가 있을 경우 처리는 어찌할고...

				SproutEventContext eventContext = getSproutEventContext(request);
				if(eventContext != null) {
					// A null return leaves any previously stored response body untouched.
					if(result != null) {
						// 컨트롤러에서 반환한 객체
						eventContext.setResponseBody(result);
					}
				}
			} catch (Exception e) {
				logger.warn(e.getMessage());
				logger.debug("StackTrace : {}", e);
			}

		}

	}


	/*
	 * (non-Javadoc)
	 * @see org.springframework.web.servlet.handler.HandlerInterceptorAdapter#postHandle(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Object, org.springframework.web.servlet.ModelAndView)

	   afterConcurrentHandlingStarted() 호출 후에는 postHandler()를 호출하지 않는다.
	   (Servlet 3.0이상 환경에서는 비동기 처리를 위해 DispatcherServlet이 multiple thread에서 처리될 수 있다.
	   또한비독비가 시작되면 비동기 처리가 끝나고 다시 dispatching될 때까지 클라이언트로 response를 전송하지 않으므로 post-handling 단계는 assume도 권장하지도 불 가하다..), 따라서 번외의 코딩이 필용하다.

	 */
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {

		if (logger.isTraceEnabled()) {
			logger.trace("Start ControllerExecutedEvent");
		}

		// A null ModelAndView is expected for handlers that write the response body directly, yet
		// it is still logged at warn level.
		if (logger.isWarnEnabled()) {
			if ( modelAndView == null ) {
				logger.warn("Model And View is Null");
			}
		}

		if(enabled) {
			// 1. 현재 SproutEvent 를 가져온다.
			SproutEventContext eventContext = getSproutEventContext(request);
			if(eventContext == null) {
				return;
			}

			// A null value keeps the ModelAndView that the exception-resolver advice may already
			// have stored.
			if(modelAndView != null) {
				eventContext.setModelAndView(modelAndView);
			}

			// 2. Controller 실행이 완료(postHandler)되었음을 알린다.
			// TODO LocalHost Port 등 정보 필요시 처리
			ControllerExecutedEvent event = new ControllerExecutedEvent(eventContext, this);
			event.setHandler(handler);
			applicationContext.publishEvent(event);
		}

	}


	/**
	 * afterCompletion()을 호출한다.
	 * 현재요청이 정상적으로 처리되었거나 오류가발생하더라도 요청이 완전히 완료되었을 때 처리된다.
     * 비동기처리중 예외가 발생하면 다시 dispatching될 때까지 afterCompletion()는 호출되지 않는다.
	 * @param request
	 * @param response
	 * @param handler
	 * @param ex
	 * @throws Exception
	 */
	public void afterCompletion(HttpServletRequest request, final HttpServletResponse response, final Object handler, Exception ex) throws Exception {

		if (logger.isTraceEnabled()) {
			logger.trace("Start RequestCompletedEvent");
		}

		if( enabled) {
			try {
				SproutEventContext eventContext = getSproutEventContext(request);
				if(eventContext == null) {
					return;
				}
				if(ex != null && ex instanceof ModelAndViewDefiningException) {
					// resultView 로 이동하기 전에 eventContext 를 읽지 못하는 문제가 발생되어 처리함.
					ModelAndView mv = ((ModelAndViewDefiningException) ex).getModelAndView();
					eventContext.setModelAndView(mv);
				}

				// When the dispatcher passes no exception, the one recorded by
				// afterExceptionHandler is reported instead. This way, exceptions that a resolver
				// handled still reach the completed event.
				if (ex == null && eventContext.getException() != null) {
					ex = eventContext.getException();
				}

				publishCompletedEvent(request, eventContext, handler, ex, false);
				httpResponseTrace(eventContext, null);

			} finally {
				// The context is removed even when publishing throws. A second completion callback
				// for the same request then finds nothing and publishes no duplicate event.
				request.removeAttribute(SproutEventContext.HTTP_ATTRIBUTE_KEY_SPROUT_EVENT_CONTEXT);
			}

		}

	}


	/**
	 * Intercept an started call to an async handler.
	 * @param request current HTTP request
	 * @param response current HTTP response
	 * @param handler the handler (or {@link HandlerMethod}) given access to for the response.
	 * @throws Exception in case of errors
	 */
	public void afterConcurrentHandlingStarted(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		if(logger.isTraceEnabled()) {
			logger.trace("Start RequestCompletedEvent (async)");
		}
		if(enabled) {
			try {
				SproutEventContext eventContext = getSproutEventContext(request);
				if(eventContext == null) {
					return;
				}
				// postHandle and afterCompletion are not called for this dispatch once async
				// handling starts. The completed event is therefore published now, with the flag
				// set, before the async result exists.
				eventContext.setConcurrentHandlingStarted(true);
				publishCompletedEvent(request, eventContext, handler, null, true);
				httpResponseTrace(eventContext, null);

			} finally {
				// The context is removed so that a later re-dispatch builds a fresh one in
				// preHandle. That fresh context reuses the GUID still held in the request
				// attribute.
				request.removeAttribute(SproutEventContext.HTTP_ATTRIBUTE_KEY_SPROUT_EVENT_CONTEXT);
			}
		}
	}

	/**
	 * Controller 의 요청이 시작되었음을 알리는 RequestStartedEvent 를 발행한다.
	 * @param eventContext
	 * @param joinPoint
	 * @param tergetName
	 * @param methodName
	 */
	private void publishCreatedEvent(SproutEventContext eventContext, JoinPoint joinPoint, String tergetName, String methodName) {
		try {
			// 3. Request 이벤트가 수초되었음을 알린다.
			// TODO LocalHost Port 등 정보 필요시 처리
			RequestStartedEvent event = new RequestStartedEvent(eventContext, this); // LocalHost Port 등 정보 필요시 처리
			applicationContext.publishEvent(event);
		} catch (Exception e) {
			logger.warn("publishCreatedEvent exception: {} ", e.getMessage());
		}

	}

	private void publishCompletedEvent(HttpServletRequest request, SproutEventContext eventContext, Object handler, Exception ex, boolean isAsyncCall) {

		try {
			// * postHandler는  publishCompletedEvent 진행전 호출되짐. postHandler에서 이미 컨트롤러 처리 정보를 context에 셋팅함.

			// 5. Request 가 종료하였음을 알리자.
			// LocalHost Port 등 정보 필요시 처리
			RequestCompletedEvent event = new RequestCompletedEvent(eventContext, this);
			if(ex != null) {
				event.setException(ex);
			}
			applicationContext.publishEvent(event);

		} catch (Exception e) {
			// A listener failure is logged and swallowed so it cannot break the request being
			// completed.
			logger.debug(ExceptionUtils.getStackTrace(e));
			logger.warn(e.getMessage());
		}

	}



	/**
	 * request URL TRACE
	 *
	 * @param request
	 * @param tergetName
	 * @param method
	 * @param args
	 */
	@SuppressWarnings("unchecked")
	protected void httpRequestTrace(HttpServletRequest request, String tergetName, String method, Object[] args) {

		if (logger.isDebugEnabled()) {
			try {
				logger.debug("******************** Request Started ********************");

				logger.debug("Request Started");
				logger.debug("Handler ");
				logger.debug("    Controller  : {}", tergetName);
				logger.debug("        Method  : {}", method);
				logger.debug("   HTTP Method  : {} ", request.getMethod());
				logger.debug("  Content Type  : {}", request.getContentType());
				logger.debug("   Request URI  : {}", request.getRequestURI());

				if (request.getParameterMap() != null && request.getParameterMap().size() > 0) {
					logger.debug("    Parameters  : ");
					// The servlet parameter map holds String[] values. printValue turns each array
					// into a list so its contents are printed.
					printMap((Map) request.getParameterMap());
				}

				UserAgent ua = UserAgentUtil.getUserAgent(request);
				if(ua != null) {
					logger.debug("    UserAgent   : {}", ua );
					logger.debug("    OS          : {}", ua.getOperatingSystem().getName());
					logger.debug("    Browser     : {}", ua.getBrowser().getName() + ":" + ua.getBrowserVersion());
				}

				// getSession(false) never creates a session just for logging.
				if(request.getSession(false) != null) {
					logger.debug("    Session Id  : {}", request.getSession(false).getId());
					logger.debug(" creation time  : {}", new Date( request.getSession(false).getCreationTime() ));
				} else {
					logger.debug(" Session is null ");
				}

				if (MDC.get(SproutConstants.MDC_KEY_GUID) != null) {
					// 로그용 global unique id : GUID
					logger.debug("           GUID : {}", MDC.get(SproutConstants.MDC_KEY_GUID));
				}

				logger.debug("       Headers  : {}", getRequestHeaders( request));

				// 컨트롤러 실행시에 넘겨주는 인자에 대하여 출력한다.

				if(args != null && args.length > 0) {
					logger.debug( "" );
					logger.debug( "Arguments" );

					for (Object arg : args) {
						if(arg != null) {
							String type = arg.getClass().getSimpleName();
							String value = arg.toString();
							logger.debug("{} : {} ", type, value);
						}

					}

				} // end of args

				logger.debug( "*********************************************************" );

			} catch (Exception e) {
				logger.debug(ExceptionUtils.getStackTrace(e));
				logger.warn(e.getMessage());
			}
		} // end of if debug
	}


	/**
	 *
	 * @param eventContext
	 * @param ex
	 */
	protected void httpResponseTrace(SproutEventContext eventContext, Exception ex) {

		if (logger.isDebugEnabled()) {
			try {
				  ModelAndView mv = eventContext.getModelAndView();

				  logger.debug("******************* Request Completed ********************");

				  logger.debug("Request Completed");
				  logger.debug("    Controller  : {}", eventContext.getControllerName() );
				  logger.debug("        Method  : {}", eventContext.getMethodName() );
				  // This is the difference from System.currentTimeMillis(). For example, created
				  // at 1000 and now 1250 prints 250.
				  logger.debug("    Elapse time : {}",  (System.currentTimeMillis() - eventContext.getCreatedTimestamp()) );
				  logger.debug("ConcurrentHandlingStarted : {}", eventContext.isConcurrentHandlingStarted());

				  if(mv != null) {
					  logger.debug("      View name : {}", mv.getViewName() );
					  if(mv.getView() != null && mv.getView().getContentType() != null) {
						  logger.debug("   Content Type : {}", mv.getView().getContentType() );
					  }

					  if (writeReturnMap) {
						  if (mv.getModelMap() != null	&& mv.getModelMap().size() > 0) {
							  logger.debug(" ");
							  logger.debug("*** Return ModelMap ***  ");
							  // A failure while printing the model is ignored so the rest of the
							  // trace still prints.
							  try {
								  printModelAndView(mv);
								  logger.debug(" ");
							  } catch (Exception e1) {
							  }
						  }
					  }

				  }

				  if (writeResponseBody && eventContext != null && eventContext.getResponseBody() != null) {
					  // Strings are logged as they are. Other bodies are serialized to JSON, and a
					  // serialization failure drops to the outer catch, which skips the remaining
					  // trace lines.
					  if(eventContext.getResponseBody() instanceof String) {
						  logger.debug("@ResponseBody  : {}", eventContext.getResponseBody());
					  } else {
						  logger.debug("@ResponseBody  : {}", om.writeValueAsString(eventContext.getResponseBody()));
					  }


					  logger.debug("@ResponseBody Type : {}", eventContext.getResponseBody().getClass().getName());

				  }

				  if (ex != null) {
					  logger.debug("Exception   : {} : {}", ex.getClass(), ex.getMessage());
				  }



				  logger.debug( "**********************************************************" );


			  } catch (Exception e) {
					logger.debug(ExceptionUtils.getStackTrace(e));
					logger.warn(e.getMessage());
			  }
		}

	}

	/**
	 * request Headers 정보를 가져온다.
	 *
	 * @param request
	 * @return
	 */
	protected static HttpHeaders getRequestHeaders(HttpServletRequest request) {
		// HttpHeaders keeps every value of a repeated header, not just the first.
		HttpHeaders headers = new HttpHeaders();
		Enumeration<?> names = request.getHeaderNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			Enumeration<String> values = request.getHeaders(name);
			while (values.hasMoreElements()) {
				headers.add(name, values.nextElement());
			}
		}

		return headers;
	}

	protected void printModelAndView(ModelAndView mav) throws Exception {
		printValue("View name", mav != null ? mav.getViewName()	: null);
		printValue("View", mav != null ? mav.getView() : null);

		if (mav != null && mav.getModel().size() != 0) {
			for (String name : mav.getModel().keySet()) {
				// BindingResult entries are skipped here. Each is printed next to its model
				// attribute through the prefixed lookup below.
				if (!name.startsWith(BindingResult.MODEL_KEY_PREFIX)) {
					Object value = mav.getModel().get(name);
					printValue("Attribute = " + name + ", value", value);

					Errors errors = (Errors) mav.getModel().get(
							BindingResult.MODEL_KEY_PREFIX + name);
					if (errors != null) {
						printValue("errors", errors.getAllErrors());
					}
				}
			}
		} else {
			printValue("Model", null);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void printMap(Map<String, Object> map) {
		if (map != null) {
			for (String name : map.keySet()) {
				Object value = map.get(name);
				printValue("          key = " + name + ", value", value);
			}
		}
	}

	protected void printValue(String label, Object value) {
		// Arrays are converted to lists so their elements print instead of the array identity. For
		// example, {"a","b"} prints as [a, b].
		if (value != null && value.getClass().isArray()) {
			value = CollectionUtils.arrayToList(value);
		}

		// %20s right-aligns the label in 20 columns. For example, "errors" is preceded by 14
		// spaces.
		logger.debug(String.format("%20s = %s", label, value));
	}

	/**
	 * 현재 요청에 맞는 SproutEventContext 를 가져온다.
	 *
	 * Servlet Context 에서 하나의 요청은 모두 동일한 Attribute 이 저장되지만
	 * 현재 실행하는 Controller Method 와 같은 것은 꺼내와야 하기 때문에
	 * SproutEventContext 가 필요하다.
	 *
	 * 현재 요청에 대한 SproutEventContext 정보를 만들고, HttpServletRequest 의 Attribute 로 저장해두는 방식이다.
	 *
	 * @param request HttpServletRequest
	 * @return 현재 요청의 Attribute 에 저장된 SproutEventContext, 없으면 null
	 */
	private SproutEventContext getSproutEventContext(HttpServletRequest request) {
		return (SproutEventContext) request.getAttribute(SproutEventContext.HTTP_ATTRIBUTE_KEY_SPROUT_EVENT_CONTEXT);
	}

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * This exposes the toggle over JMX. Each hook reads the flag separately, so a change takes
	 * effect at the next hook, not per request.
	 */
	@ManagedAttribute
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setGuidGenerator(IGuidGenerator guidGenerator) {
		this.guidGenerator = guidGenerator;
	}


	private int keepAliveSeconds = 60;	// default 60
	private int maxPoolSize = 100;		// default 100
	private int queueCapacity = 1000; 	// default 1000
	private RejectedExecutionHandler rejectedExecutionHandle;
	private Executor taskExecutor;  	//default null

	public int getKeepAliveSeconds() {
		return keepAliveSeconds;
	}

	public void setKeepAliveSeconds(int keepAliveSeconds) {
		this.keepAliveSeconds = keepAliveSeconds;
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public int getQueueCapacity() {
		return queueCapacity;
	}

	public void setQueueCapacity(int queueCapacity) {
		this.queueCapacity = queueCapacity;
	}


	public RejectedExecutionHandler getRejectedExecutionHandle() {
		return rejectedExecutionHandle;
	}

	public void setRejectedExecutionHandle(RejectedExecutionHandler rejectedExecutionHandle) {
		this.rejectedExecutionHandle = rejectedExecutionHandle;
	}

	public Executor getTaskExecutor() {
		return taskExecutor;
	}

	public void setTaskExecutor(Executor taskExecutor) {
		this.taskExecutor = taskExecutor;
	}



	public void afterPropertiesSet() throws Exception {
		logger.trace("afterPropertiesSet");
	}

	public IUserIdFinder getUserIdFinder() {
		return userIdFinder;
	}

	public void setUserIdFinder(IUserIdFinder userIdFinder) {
		this.userIdFinder = userIdFinder;
	}

	public String getMenuIdKey() {
		return menuIdKey;
	}

	/**
	 * HTTP Request 의 헤더 중 User Menu ID를 가져오기 위해 저장시킨 헤더
	 * @param menuIdKey
	 */
	public void setMenuIdKey(String menuIdKey) {
		this.menuIdKey = menuIdKey;
	}
}
