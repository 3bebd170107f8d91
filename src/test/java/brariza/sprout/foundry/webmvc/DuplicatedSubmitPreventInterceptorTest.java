/*
 * Checks that a POST needs the token from the last response and that each token passes once. A
 * reused token is answered with E1001, a missing one with E1002, and the cs parameter lets a
 * request through without one. All requests of a test share one session, where the token is kept
 * between requests.
 */
package brariza.sprout.foundry.webmvc;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.method.HandlerMethod;

import brariza.sprout.example.ExampleWebTestSupport;
import brariza.sprout.example.web.ExampleController;
import brariza.sprout.foundry.webmvc.interceptors.DuplicatedSubmitPreventInterceptor;

/** The duplicate submit prevention */
public class DuplicatedSubmitPreventInterceptorTest extends ExampleWebTestSupport {

	/**
	 * JUnit builds a new instance for each test, so each test starts with a session of its own.
	 */
	private MockHttpSession session = new MockHttpSession();

	@Test
	public void aGivenTokenPassesOnceThenE1001AndNoTokenE1002() throws Exception {
		// A GET hands out the first token in the synchronizedToken response header.
		String token = mockMvc.perform(get("/example/hello").session(session)).andReturn().getResponse()
				.getHeader("synchronizedToken");

		// A matching token is accepted, and the response carries a new token that differs from the
		// one just used.
		String next = mockMvc.perform(order().header("synchronizedToken", token)).andExpect(status().isOk())
				.andReturn().getResponse().getHeader("synchronizedToken");
		assertNotEquals(token, next);
		// Sending the used token again is refused with E1001, because it no longer matches the
		// session's current token.
		assertRefused(order().header("synchronizedToken", token), "E1001");
		assertRefused(order(), "E1002");
		// With cs=1 the request passes with no token.
		mockMvc.perform(order().param("cs", "1")).andExpect(status().isOk());
	}

	@Test
	public void ignoreNotFoundSynchronizedTokenLetsARequestWithoutOnePass() throws Exception {
		DuplicatedSubmitPreventInterceptor interceptor = new DuplicatedSubmitPreventInterceptor();
		interceptor.setIgnoreNotFoundSynchronizedToken(true);
		// The handler is ExampleController's order method taking one String, the method that
		// "/example/order" maps to.
		HandlerMethod order = new HandlerMethod(new ExampleController(), "order", String.class);

		// With the ignore flag on, a request that has no token is let through, and preHandle
		// returns true.
		assertTrue(interceptor.preHandle(new MockHttpServletRequest("POST", "/example/order"),
				new MockHttpServletResponse(), order));
	}

	private MockHttpServletRequestBuilder order() {
		return post("/example/order").param("item", "apple").session(session);
	}

	private void assertRefused(RequestBuilder request, String code) throws Exception {
		// A refusal is recognised by the result code inside the JSON body, not by the HTTP status.
		mockMvc.perform(request).andExpect(content().string(containsString("\"result\":\"" + code + "\"")));
	}
}
