/*
 * Tests the JSON access line written to the "logstash.log" logger for each request. Lines are
 * captured, and the helper parses the newest line of type "access" that the request added. The
 * checks cover the controller and view fields, the device class taken from the User-Agent, the
 * inflows origin kept per session from the first Referer, and biz values with a resettable
 * counter. They also cover the exception block and a user name that is hashed unless the logger is
 * at TRACE.
 */
package brariza.sprout.log.monitor;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.List;

import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import brariza.sprout.example.ExampleWebTestSupport;
import brariza.sprout.foundry.event.RequestCompletedEvent;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;

/** The logstash JSON access log with device, inflows and biz statistics */
public class LogstashAccessLogWriterTest extends ExampleWebTestSupport {

	private static final String IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) AppleWebKit/605.1.15 Mobile/15E148";
	private static final String IPAD = "Mozilla/5.0 (iPad; CPU OS 16_0 like Mac OS X) AppleWebKit/605.1.15 Mobile/15E148";
	private static final String DESKTOP = "Mozilla/5.0 (X11; Linux x86_64; rv:109.0) Gecko/20100101 Firefox/115.0";

	/**
	 * Set again by each test to the events captured for this logger.
	 */
	private List<ILoggingEvent> logstash;

	@Test
	public void writesOneJsonLineWithDeviceInflowsAndBiz() throws Exception {
		logstash = capture("logstash.log");
		MockHttpSession session = new MockHttpSession();
		// Resets the shared counter so the first request below logs 1.
		BizStatisticsUtil.resetCount("orderCount");
		JsonNode first = access(get("/example/biz").param("item", "pen").session(session).header("User-Agent", IPHONE)
				.header("Referer", "https://search.example.org:8443/q?x=1"));

		assertEquals("access", first.get("type").asText());
		assertEquals("sprout-example", first.get("serviceGroupName").asText());
		assertEquals("brariza.sprout.example.web.ExampleController", first.get("controllerName").asText());
		assertEquals("biz", first.get("methodName").asText());
		assertEquals("/example/biz", first.get("requestUrl").asText());
		assertEquals("jsonView", first.get("viewName").asText());
		assertEquals(0, first.get("throwException").asInt());
		assertEquals(lastEvent(RequestCompletedEvent.class).getGuid(), first.get("guid").asText());
		// At the logger's normal level the user name is logged as the hash code of "GUEST", not as
		// text.
		assertEquals("GUEST".hashCode(), first.get("userName").asInt());
		assertEquals("MOBILE", first.get("device").asText());
		assertEquals("https://search.example.org:8443", first.get("inflows").asText());
		assertEquals("pen", first.get("biz").get("order_item").asText());
		assertEquals(1, first.get("biz").get("orderCount").asInt());

		// Same session with a different Referer: inflows still shows the first origin, so it is
		// kept per session.
		JsonNode second = access(get("/example/biz").param("item", "cup").session(session).header("Referer", "http://other.example.org/"));
		assertEquals("https://search.example.org:8443", second.get("inflows").asText());
		assertEquals(2, second.get("biz").get("orderCount").asInt());
		BizStatisticsUtil.resetCount("orderCount");
		// After a reset the counter starts again at 1, even for a new session.
		assertEquals(1, access(get("/example/biz").param("item", "cup")).get("biz").get("orderCount").asInt());
	}

	@Test
	public void deviceUserNameAndExceptionBranches() throws Exception {
		logstash = capture("logstash.log");
		assertEquals("TABLET", access(get("/example/hello").header("User-Agent", IPAD)).get("device").asText());
		assertEquals("NORMAL", access(get("/example/hello").header("User-Agent", DESKTOP)).get("device").asText());
		// Without a Referer, inflows is an empty string.
		assertEquals("", access(get("/example/hello")).get("inflows").asText());

		JsonNode failed = access(get("/example/error/argument"));
		assertEquals(1, failed.get("throwException").asInt());
		assertEquals("java.lang.IllegalArgumentException", failed.get("exception").get("class").asText());
		assertEquals("bad argument", failed.get("exception").get("message").asText());
		// stackTrace is a single object, and its methodName names the controller method that
		// threw.
		assertEquals("argument", failed.get("exception").get("stackTrace").get("methodName").asText());

		Logger logger = (Logger) LoggerFactory.getLogger("logstash.log");
		Level level = logger.getLevel();
		// At TRACE the user name is logged in plain text; the old level is restored in finally so
		// later tests see the hashed form again.
		logger.setLevel(Level.TRACE);
		try {
			assertEquals("GUEST", access(get("/example/hello")).get("userName").asText());
		} finally {
			logger.setLevel(level);
		}
	}

	/**
	 * Walks only the lines added during this request, from newest to oldest, and skips lines of
	 * other types; with before = 3 and size 5 it checks index 4 and then 3, and fails if neither
	 * is an access line.
	 */
	private JsonNode access(MockHttpServletRequestBuilder request) throws Exception {
		int before = logstash.size();
		mockMvc.perform(request);
		for (int i = logstash.size() - 1; i >= before; i--) {
			JsonNode json = new ObjectMapper().readTree(logstash.get(i).getFormattedMessage());
			if ("access".equals(json.get("type").asText())) {
				return json;
			}
		}
		throw new AssertionError("no access line");
	}
}
