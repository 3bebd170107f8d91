/*
 * Returns JSON for the targets that login and logout handling forwards to, plus two info pages
 * that echo the authenticated principal's name. The login-failure target looks for the
 * authentication exception first in the request attributes and then in an existing session. A
 * response value is null when nothing is found.
 */
package brariza.sprout.example.web;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.WebAttributes;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 로그인/로그아웃 핸들러가 forward 하는 예제 응답과, DB 의 URL 권한으로 보호되는 예제 페이지
 */
@Controller
public class ExampleSecurityController {

	/** forwarded from the login filter, before Spring Security wraps the request: the user is in the SecurityContext */
	@RequestMapping("/example/security/login-success")
	public ModelAndView loginSuccess() {
		return new ModelAndView("jsonView", "user", SecurityContextHolder.getContext().getAuthentication().getName());
	}

	@RequestMapping("/example/security/login-failure")
	public ModelAndView loginFailure(HttpServletRequest request) {
		Object exception = request.getAttribute(WebAttributes.AUTHENTICATION_EXCEPTION);
		// getSession(false) avoids creating a session only to read a failure attribute.
		HttpSession session = request.getSession(false);
		if (exception == null && session != null) {
			exception = session.getAttribute(WebAttributes.AUTHENTICATION_EXCEPTION);
		}
		// Yields null when neither the request nor the session holds the attribute. Otherwise the
		// value is cast to AuthenticationException, so only that type may be stored under this
		// key.
		return new ModelAndView("jsonView", "failure", exception == null ? null : ((AuthenticationException) exception).getMessage());
	}

	@RequestMapping("/example/security/logout-success")
	public ModelAndView logoutSuccess() {
		return new ModelAndView("jsonView", "loggedOut", true);
	}

	/** ROLE_ADMIN (NSF_URL) */
	@RequestMapping("/example/admin/info")
	public ModelAndView admin(Principal principal) {
		// Spring MVC resolves the Principal argument from the request's user principal, and the
		// same applies to user() below.
		return new ModelAndView("jsonView", "admin", principal.getName());
	}

	/** ROLE_USER (NSF_MENU) */
	@RequestMapping("/example/user/info")
	public ModelAndView user(Principal principal) {
		return new ModelAndView("jsonView", "user", principal.getName());
	}
}
