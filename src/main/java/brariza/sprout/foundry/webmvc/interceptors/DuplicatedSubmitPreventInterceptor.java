package brariza.sprout.foundry.webmvc.interceptors;

import java.util.concurrent.LinkedBlockingDeque;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import brariza.sprout.foundry.constants.SproutConstants;
import brariza.sprout.foundry.exception.BaseRuntimeException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * <pre>
 * Description : @DuplicatedSubmitChecker 어노테이션이 선언된 controller method 에 대해서만 중복서밋체크를 실행한다.
 *               DuplicatedSubmitChecker 어노테이션이 선언된 controller method 수행 전, synchronized token을 비교한다.
 *               전달된 synchronized token이 세션의 token 목록에 없으면 runtime exception 처리한다.
 * </pre>
 *
 */
public class DuplicatedSubmitPreventInterceptor extends HandlerInterceptorAdapter {
	
	/**
	 * HttpRequest 에 header나 parameter 에 synchronizedToken 이 없으면 에러처리 할 것인지 여부.
	 * (default: false)이며 true로 설정하면 synchronizedToken이 없을때 체크하지 않고 continue 한다.
	 */
	private boolean ignoreNotFoundSynchronizedToken = false;
	
	/**
	 * 로그
	 */
	private Logger logger = LoggerFactory.getLogger(DuplicatedSubmitPreventInterceptor.class);
	
	/**
	 * 보관되어지는 token 개수
	 */
	private int maxTokenQueueSize = 40;
	
	/**
	 * Request Parameter로 전송되었을 때 SynchronizedToken 검증을 스킵할 Key 이름. 
	 */
	private String checkSkipParameterKey = "cs"; 
	
	/*
	 * (non-Javadoc)
	 * @see org.springframework.web.servlet.handler.HandlerInterceptorAdapter#preHandle(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Object)
	 */
	public boolean preHandle(HttpServletRequest request,HttpServletResponse response, Object handler) throws Exception {
		
		// A session is always created, even for requests that skip the check, because the finally
		// block issues a new token into it.
		HttpSession session = request.getSession(true); 
		
		String receivedToken = null;
		
		try {
			// Every return in this try, including this early one, still runs the finally block. So
			// each request through this interceptor gets a new token when a GUID attribute is
			// present.
			if (!(handler instanceof HandlerMethod)) return true;
			
			DuplicatedSubmitChecker checker = ((HandlerMethod) handler).getMethod().getAnnotation(DuplicatedSubmitChecker.class);
			
			if (checker == null) {
				// controller method 내부에 DuplicatedSubmitChecker 어노테이션이 없으면, 종료한다.
				return true;
			}
			
			// The mere presence of the skip parameter bypasses the check, even with an empty
			// value.
			if(request.getParameter(checkSkipParameterKey) != null) return true;
			
			logger.trace("DuplicatedSubmitChecker annotation is exists");
			
			// The request parameter takes precedence over the header when both are sent.
			receivedToken = request.getParameter(SproutConstants.HTTP_PARAMETER_KEY_SYNCHRONIZED_TOKEN);
			if(receivedToken == null) 
				receivedToken =  request.getHeader(SproutConstants.HTTP_HEADER_KEY_SYNCHRONIZED_TOKEN);
			
			if(receivedToken != null) {
				
				LinkedBlockingDeque<String> tokenList =  getTokenList(session);
				logger.trace("receice token : {}", receivedToken);
				// 확인과 제거를 한번에 하여, 같은 token 의 동시 요청 중 하나만 통과시킨다.
				if(!tokenList.remove(receivedToken)) {
					logger.trace("tokenList size : {}", tokenList.size());
					logger.error("DuplicatedSubmit Request !!! ");
					throw new BaseRuntimeException("E1001");
				}	
			} else {
				// With the ignore flag set, a request without a token proceeds unchecked.
				if(ignoreNotFoundSynchronizedToken) {
					logger.debug("Client does not send SynchronizedToken , need tp http parameter or header(key:synchronizedToken)");
				} else {
					logger.error("lient does not send SynchronizedToken , need tp http parameter or header(key:synchronizedToken)");
					// These exceptions still pass through the finally block, so the error response
					// also carries a fresh token.
					throw new BaseRuntimeException("E1002");
				}
			}
		} catch (RuntimeException e) {
			throw e;
		}catch (Exception e) {
			logger.debug(ExceptionUtils.getStackTrace(e));
			throw e;
		}finally{
			// This runs on success, on every early return and on every exception.
			setToken(request, response, session, receivedToken);
		}
		
		return true;
	}
	/**
	 * 생성된 synchronizedToken 을 response header,parameter 와 session token Queue에 저장한다. 
	 * 
	 * @param request
	 * @param response
	 * @param session
	 * @param sendSynchronizedToken
	 */
	private synchronized void setToken(HttpServletRequest request,HttpServletResponse response, HttpSession session, String sendSynchronizedToken) {
		// The lock is on the interceptor instance, so token issuing is serialised across all
		// sessions. Exceptions here are logged and swallowed, so a failure never replaces the
		// exception thrown from preHandle.
		try{
			
			String guid = (String)request.getAttribute(SproutConstants.HTTP_ATTRIBUTE_KEY_GUID);
			
			LinkedBlockingDeque<String> tokenList = getTokenList(session); 
			
			if(sendSynchronizedToken != null) {
				// After a successful check the token is already gone, so this removal does
				// nothing.
				tokenList.remove(sendSynchronizedToken);
				logger.trace("remove used token : {}", sendSynchronizedToken);
			}
			
			// Without a GUID request attribute no new token is issued, and the client gets none to
			// send back.
			if(guid != null) {
				response.setHeader(SproutConstants.HTTP_HEADER_KEY_SYNCHRONIZED_TOKEN, guid);
				request.setAttribute(SproutConstants.HTTP_ATTRIBUTE_KEY_SYNCHRONIZED_TOKEN, guid);
				// The session attribute holds only the latest token. The queue keeps up to
				// maxTokenQueueSize earlier tokens so that older pages can still submit once each.
				session.setAttribute(SproutConstants.SESSION_KEY_SYNCHRONIZED_TOKEN, guid);
				// When the queue is full the oldest token is evicted. With the default of 40,
				// issuing the 41st token drops the first.
				if(tokenList.size() >= maxTokenQueueSize)
					tokenList.removeFirst();
				
				logger.trace("add token : {}", guid);
				tokenList.addLast(guid);
			}
		
		}catch (Exception e) {
			
			logger.debug(ExceptionUtils.getStackTrace(e));
		}
	}
	
	/**
	 * <pre>
	 * session token Queue 에서 token Queue (tokenList)를 가져온다.
	 * 
	 * - session key : "tokenList" 라는 이름으로 session token Queue 가 존재한다.
	 * </pre>
	 * 
	 * @param session
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private LinkedBlockingDeque<String> getTokenList(HttpSession session){
		LinkedBlockingDeque<String> tokenList = null;
		if(session.getAttribute("tokenList") != null) {
			tokenList = (LinkedBlockingDeque<String>)session.getAttribute("tokenList");
		}else {
			logger.trace("tokenList is null in session");
			// The capacity is fixed when the deque is created, so a later change to
			// maxTokenQueueSize does not resize deques already stored in sessions.
			tokenList = new LinkedBlockingDeque<String>(maxTokenQueueSize);
			session.setAttribute("tokenList", tokenList);
		}
		
		return tokenList;
		
	}
	
	/**
	 * {@link #ignoreNotFoundSynchronizedToken}
	 * 
	 * @return
	 */
	public boolean isIgnoreNotFoundSynchronizedToken() {
		return ignoreNotFoundSynchronizedToken;
	}
	
	/**
	 * {@link #ignoreNotFoundSynchronizedToken}
	 * 
	 * @param ignoreNotFoundSynchronizedToken
	 */
	public void setIgnoreNotFoundSynchronizedToken(boolean ignoreNotFoundSynchronizedToken) {
		this.ignoreNotFoundSynchronizedToken = ignoreNotFoundSynchronizedToken;
	}

	/**
	 * {@link #maxTokenQueueSize} 
	 * 
	 * @return
	 */
	public int getMaxTokenQueueSize() {
		return maxTokenQueueSize;
	}

	/**
	 * {@link #maxTokenQueueSize}
	 * 
	 * @param maxTokenQueueSize
	 */
	public void setMaxTokenQueueSize(int maxTokenQueueSize) {
		this.maxTokenQueueSize = maxTokenQueueSize;
	}

	/**
	 * {@link #checkSkipParameterKey}
	 * 
	 * @return
	 */
	public String getCheckSkipParameterKey() {
		return checkSkipParameterKey;
	}

	/**
	 * {@link #checkSkipParameterKey}
	 * 
	 * @param checkSkipParameterKey
	 */
	public void setCheckSkipParameterKey(String checkSkipParameterKey) {
		this.checkSkipParameterKey = checkSkipParameterKey;
	}
}
