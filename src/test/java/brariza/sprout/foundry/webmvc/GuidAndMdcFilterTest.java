/*
 * Tests two servlet filters: one sets a 32-character GUID as the "GUID" request attribute, and the
 * other copies the GUID, request URI, method and user name into the SLF4J MDC while the request
 * runs. The first test adds both filters to MockMvc over the shared context and reads the MDC
 * through a RequestStartedEvent listener, because the keys are gone once the request returns. The
 * second test runs the filters in a bare filter chain against a context with no beans and checks
 * that they still produce a GUID and the "GUEST" user.
 */
package brariza.sprout.foundry.webmvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.slf4j.MDC;
import org.springframework.context.ApplicationListener;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

import brariza.sprout.example.ExampleWebTestSupport;
import brariza.sprout.foundry.event.RequestStartedEvent;
import brariza.sprout.foundry.webmvc.filter.GuidGenerateServletFilter;
import brariza.sprout.foundry.webmvc.filter.MDCInsertingServletFilter;

/** The GUID and MDC servlet filters */
public class GuidAndMdcFilterTest extends ExampleWebTestSupport {

	/**
	 * Written by the listener during the request and read by the test method after perform
	 * returns.
	 */
	private volatile Map<String, String> mdcInController;

	@Test
	public void eachRequestGetsANewGuidAndTheMdcKeysWhileItRuns() throws Exception {
		GuidGenerateServletFilter guidFilter = new GuidGenerateServletFilter();
		guidFilter.init(new MockFilterConfig(wac.getServletContext()));
		MDCInsertingServletFilter mdcFilter = new MDCInsertingServletFilter();
		mdcFilter.init(new MockFilterConfig(wac.getServletContext()));
		// The GUID filter comes first in the chain, so its attribute is set before the MDC filter
		// runs; the asserts below expect the MDC GUID to equal that attribute.
		MockMvc withFilters = MockMvcBuilders.webAppContextSetup(wac).addFilters(guidFilter, mdcFilter).build();
		ApplicationListener<RequestStartedEvent> mdcRecorder = new ApplicationListener<RequestStartedEvent>() {
			public void onApplicationEvent(RequestStartedEvent event) {
				// Takes a copy because the live MDC is emptied when the filter finishes.
				mdcInController = MDC.getCopyOfContextMap();
			}
		};
		// The listener is removed in the finally block so it does not record requests made by
		// other tests.
		multicaster().addApplicationListener(mdcRecorder);
		try {
			String first = (String) withFilters.perform(get("/example/hello")).andReturn().getRequest().getAttribute("GUID");
			assertEquals(first, mdcInController.get("GUID"));
			assertEquals("/example/hello", mdcInController.get("req.requestURI"));
			assertEquals("GET", mdcInController.get("req.method"));
			assertEquals("GUEST", mdcInController.get("USERNAME"));
			// MockMvc runs the request on the test thread, so null here shows that the filter
			// removed its keys afterwards.
			assertNull(MDC.get("GUID"));
			assertNull(MDC.get("req.requestURI"));

			String second = (String) withFilters.perform(get("/example/hello")).andReturn().getRequest().getAttribute("GUID");
			assertEquals(32, second.length());
			assertNotEquals(first, second);
		} finally {
			multicaster().removeApplicationListener(mdcRecorder);
		}
	}

	@Test
	public void withoutTheirBeansTheFiltersUseTheDefaults() throws Exception {
		// Refreshed with no beans and registered as the root context, so the filters find a
		// context but none of their beans and fall back to their defaults.
		StaticWebApplicationContext empty = new StaticWebApplicationContext();
		empty.refresh();
		MockServletContext servletContext = new MockServletContext();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, empty);
		GuidGenerateServletFilter guidFilter = new GuidGenerateServletFilter();
		guidFilter.init(new MockFilterConfig(servletContext));
		MDCInsertingServletFilter mdcFilter = new MDCInsertingServletFilter();
		mdcFilter.init(new MockFilterConfig(servletContext));

		// A one-element array lets the anonymous servlet hand a value back, since captured locals
		// must be effectively final.
		final String[] userInServlet = new String[1];
		MockHttpServletRequest request = new MockHttpServletRequest();
		new MockFilterChain(new HttpServlet() {
			protected void service(HttpServletRequest req, HttpServletResponse resp) {
				userInServlet[0] = MDC.get("USERNAME");
			}
		}, guidFilter, mdcFilter).doFilter(request, new MockHttpServletResponse());
		assertEquals(32, ((String) request.getAttribute("GUID")).length());
		assertEquals("GUEST", userInServlet[0]);
	}
}
