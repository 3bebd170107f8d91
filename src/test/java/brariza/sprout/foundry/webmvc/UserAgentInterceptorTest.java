/*
 * Checks that the User-Agent header is parsed into a UserAgent only on the first request of a
 * session. After that, the request attribute and UserAgentUtil both return the object cached in
 * the session.
 */
package brariza.sprout.foundry.webmvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import brariza.sprout.example.ExampleWebTestSupport;
import brariza.sprout.foundry.utils.UserAgentUtil;
import eu.bitwalker.useragentutils.Browser;
import eu.bitwalker.useragentutils.UserAgent;

/** The user agent in the session */
public class UserAgentInterceptorTest extends ExampleWebTestSupport {

	private static final String CHROME = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";
	private static final String FIREFOX = "Mozilla/5.0 (X11; Linux x86_64; rv:109.0) Gecko/20100101 Firefox/115.0";

	@Test
	public void parsesTheUserAgentOncePerSession() throws Exception {
		MockHttpSession session = new MockHttpSession();
		MockHttpServletRequest first = mockMvc.perform(get("/example/hello").session(session).header("User-Agent", CHROME))
				.andReturn().getRequest();
		// The first request stores the parsed agent in the session under "useragent".
		UserAgent ua = (UserAgent) session.getAttribute("useragent");
		assertEquals(Browser.CHROME, ua.getBrowser().getGroup());
		assertSame(ua, first.getAttribute("useragent"));

		// Same session but a Firefox header: the Chrome object is still returned, which shows that
		// the header is not parsed again while the session holds a value.
		MockHttpServletRequest second = mockMvc.perform(get("/example/hello").session(session).header("User-Agent", FIREFOX))
				.andReturn().getRequest();
		assertSame(ua, second.getAttribute("useragent"));
		assertSame(ua, UserAgentUtil.getUserAgent(second));
	}
}
