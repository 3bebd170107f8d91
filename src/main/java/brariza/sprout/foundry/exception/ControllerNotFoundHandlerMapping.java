package brariza.sprout.foundry.exception;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.HandlerExecutionChain;
import org.springframework.web.servlet.HandlerMapping;

/**
 * A custom implementation of HandlerMapping.
 * Throws exception code E1003 with the request URI when no controller handles the request.
 */
public class ControllerNotFoundHandlerMapping implements HandlerMapping {
	/**
	 * Specifies the last order
	 */
	private int order = Integer.MAX_VALUE;
	
	@Override
	public HandlerExecutionChain getHandler(HttpServletRequest request) throws Exception {
		String requestUrl = request.getRequestURI();
		// Never returns a handler: every request reaching this mapping fails with E1003, its URI
		// as the only argument.
		throw new BaseRuntimeException("E1003", new String[] { requestUrl });
	}
	
	/**
	 * Indicates the order of last
	 */
	public int getOrder() {
		return this.order;
	}
	
	/**
	 * order setter
	 */
	public void setOrder(int index) {
		// A lower order makes every request fail.
		this.order = index;
	}

}
