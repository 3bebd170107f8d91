/*
 * Checks the success, failure and logout handlers without a web context, by calling them with mock
 * requests and responses. In forward mode, each handler adds the extension of the request URI to
 * its target URL. In redirect mode, the target URL is kept as configured, even for a .json
 * request.
 */
package brariza.sprout.foundry.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.TestingAuthenticationToken;

import brariza.sprout.foundry.security.web.authentication.DefaultSavedRequestAwareAuthenticationSuccessHandler;
import brariza.sprout.foundry.security.web.authentication.DefaultSimpleUrlAuthenticationFailureHandler;
import brariza.sprout.foundry.security.web.authentication.logout.DefaultSimpleUrlLogoutSuccessHandler;

/** Each login and logout handler forwards to its target plus the request's extension, or redirects as Spring's does */
public class SecurityHandlerRulesTest {

	@Test
	public void successHandler() throws Exception {
		DefaultSavedRequestAwareAuthenticationSuccessHandler handler = new DefaultSavedRequestAwareAuthenticationSuccessHandler();
		handler.setDefaultTargetUrl("/main");
		handler.setUseForward(true);
		// With forward mode, the ".json" ending of the login URI is added to the target URL:
		// "/login.json" becomes "/main.json".
		assertEquals("/main.json", forwarded(handler, "/login.json"));
		// A URI without an extension leaves the target unchanged.
		assertEquals("/main", forwarded(handler, "/login"));
		handler.setUseForward(false);
		MockHttpServletResponse response = new MockHttpServletResponse();
		handler.onAuthenticationSuccess(new MockHttpServletRequest("POST", "/login.json"), response, user());
		// In redirect mode, the extension of "/login.json" is not carried over, and the redirect
		// goes to the plain "/main".
		assertEquals("/main", response.getRedirectedUrl());
	}

	@Test
	public void failureHandler() throws Exception {
		DefaultSimpleUrlAuthenticationFailureHandler handler = new DefaultSimpleUrlAuthenticationFailureHandler();
		handler.setDefaultFailureUrl("/fail");
		handler.setUseForward(true);
		// Each pair holds a request URI and the forward URL expected for it.
		for (String[] c : new String[][] { { "/login.json", "/fail.json" }, { "/login", "/fail" } }) {
			MockHttpServletResponse response = new MockHttpServletResponse();
			handler.onAuthenticationFailure(new MockHttpServletRequest("POST", c[0]), response, new BadCredentialsException("bad"));
			assertEquals(c[1], response.getForwardedUrl());
		}
		handler.setUseForward(false);
		MockHttpServletResponse response = new MockHttpServletResponse();
		handler.onAuthenticationFailure(new MockHttpServletRequest("POST", "/login.json"), response, new BadCredentialsException("bad"));
		// As with success, the failure redirect drops the request's ".json" ending.
		assertEquals("/fail", response.getRedirectedUrl());
	}

	@Test
	public void logoutSuccessHandler() throws Exception {
		DefaultSimpleUrlLogoutSuccessHandler handler = new DefaultSimpleUrlLogoutSuccessHandler();
		handler.setDefaultTargetUrl("/bye");
		handler.setUseForward(true);
		for (String[] c : new String[][] { { "/logout.json", "/bye.json" }, { "/logout", "/bye" } }) {
			MockHttpServletResponse response = new MockHttpServletResponse();
			handler.onLogoutSuccess(new MockHttpServletRequest("GET", c[0]), response, user());
			assertEquals(c[1], response.getForwardedUrl());
		}
		handler.setUseForward(false);
		MockHttpServletResponse response = new MockHttpServletResponse();
		handler.onLogoutSuccess(new MockHttpServletRequest("GET", "/logout.json"), response, user());
		// The logout redirect likewise goes to "/bye" even though the request URI ends in ".json".
		assertEquals("/bye", response.getRedirectedUrl());
	}

	/**
	 * Runs the success handler for one URI and returns where it forwarded, or null if it did not
	 * forward.
	 */
	private static String forwarded(DefaultSavedRequestAwareAuthenticationSuccessHandler handler, String uri) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		handler.onAuthenticationSuccess(new MockHttpServletRequest("POST", uri), response, user());
		return response.getForwardedUrl();
	}

	private static TestingAuthenticationToken user() {
		// A testing token with the user role stands in for a logged-in user; none of the handlers
		// here looks at it further.
		return new TestingAuthenticationToken("user", "user", "ROLE_USER");
	}
}
