package brariza.sprout.foundry.commons.impl;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import brariza.sprout.foundry.commons.IUserIdFinder;
import brariza.sprout.foundry.constants.SproutConstants;

/**
 * <pre>
 * brariza.sprout.foundry.commons.impl
 *    |_ DefaultUserIdFinder.java
 * </pre>
 */
public class DefaultUserIdFinder implements IUserIdFinder {

	/**
	 * 사용자 아이디를 반환한다. null 을 반환하지 않는다.
	 * 1. request.getUserPrincipal() 의 이름
	 * 2. 이미 존재하는 세션의 SproutConstants.SESSION_KEY_USERID_FOR_NOT_USING_SPRING_SECURITY 속성 (세션을 만들지 않는다.)
	 * 3. 없으면 "GUEST"
	 */
	@Override
	public String getUserId(HttpServletRequest request) {
		Principal principal = request.getUserPrincipal();
		if (principal != null && principal.getName() != null) {
			return principal.getName();
		}

		HttpSession session = request.getSession(false);
		if (session != null) {
			Object userId = session.getAttribute(SproutConstants.SESSION_KEY_USERID_FOR_NOT_USING_SPRING_SECURITY);
			if (userId != null) {
				return userId.toString();
			}
		}
		return "GUEST";
	}

}
