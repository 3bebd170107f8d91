/*
 * Checks the events that one request to the example controller publishes, as ExampleWebTestSupport
 * records them. There are three, in this order: started, executed, completed, and they share one
 * 32-character guid. The tests also check the completed event's model, response body and
 * statistics counter. The last test turns the publisher off through its JMX attribute Enabled,
 * expects no events from one request, and turns it back on in a finally block.
 */
package brariza.sprout.foundry.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.lang.management.ManagementFactory;
import java.util.Collections;

import javax.management.Attribute;
import javax.management.ObjectName;

import org.junit.Test;
import org.springframework.web.method.HandlerMethod;

import brariza.sprout.example.ExampleWebTestSupport;
import brariza.sprout.example.web.ExampleController;

/** The request events and their JMX switch */
public class SproutEventPublisherTest extends ExampleWebTestSupport {

	@Test
	public void publishesStartedExecutedAndCompletedEventsOfOneRequest() throws Exception {
		mockMvc.perform(get("/example/hello").param("name", "kim").header("__menuId__", "M001"))
				.andExpect(status().isOk());

		// Exactly three events, in a fixed order. The casts below fail if the order changes.
		assertEquals(3, events.size());
		RequestStartedEvent started = (RequestStartedEvent) events.get(0);
		ControllerExecutedEvent executed = (ControllerExecutedEvent) events.get(1);
		RequestCompletedEvent completed = (RequestCompletedEvent) events.get(2);
		// 32 characters is the length of a UUID with its dashes removed.
		assertEquals(32, started.getGuid().length());
		// The request has no principal and no session, so the user id falls back to GUEST.
		assertEquals("GUEST", started.getUserId());
		// The menu id comes from the __menuId__ request header.
		assertEquals("M001", started.getMenuId());
		assertEquals(ExampleController.class.getName(), started.getControllerName());
		assertEquals("hello", started.getMethodName());
		// The controller method's arguments, in parameter order: the name parameter, then the menu
		// id from the header.
		assertArrayEquals(new Object[] { "kim", "M001" }, started.getArgs());
		assertEquals("hello", ((HandlerMethod) executed.getHandler()).getMethod().getName());
		// The started and completed events carry the same guid, which ties them to one request.
		assertEquals(started.getGuid(), completed.getGuid());
		assertEquals("jsonView", completed.getModelAndView().getViewName());
		assertEquals("hello kim", completed.getModelAndView().getModel().get("greeting"));
		assertTrue(completed.getElapseTime() >= 0);
		assertNull(completed.getException());
	}

	@Test
	public void keepsTheResponseBodyOfAResponseBodyMethod() throws Exception {
		mockMvc.perform(get("/example/body").param("name", "lee")).andExpect(status().isOk());

		// For a @ResponseBody style method, the returned object is kept as the completed event's
		// response body.
		assertEquals(Collections.singletonMap("name", "lee"), lastEvent(RequestCompletedEvent.class).getResponsebody());
	}

	@Test
	public void incrementBizStaticDataCountsUpWithinTheRequest() throws Exception {
		mockMvc.perform(get("/example/hello")).andExpect(status().isOk());
		RequestCompletedEvent completed = lastEvent(RequestCompletedEvent.class);

		// Each call adds one to the count under the given key, so two calls on "visits" give 2.
		completed.incrementBizStaticData("visits");
		completed.incrementBizStaticData("visits");
		assertEquals(2, completed.getBizStatisticsDataMap().get("visits"));
	}

	@Test
	public void enabledFalseOverJmxStopsTheEvents() throws Exception {
		// Another test context in this JVM may hold the MBean name, so this context's MBeans are
		// registered again first.
		registerMBeansAgain();
		ObjectName name = new ObjectName("event:type=SproutEventPublisher");
		ManagementFactory.getPlatformMBeanServer().setAttribute(name, new Attribute("Enabled", false));
		try {
			mockMvc.perform(get("/example/hello")).andExpect(status().isOk());
			// The recorder is attached, so an empty list shows that the disabled publisher sent
			// nothing.
			assertTrue(events.isEmpty());
		} finally {
			// Enabled is switched back on in finally, because the flag lives in the shared context
			// and would otherwise silence later tests.
			ManagementFactory.getPlatformMBeanServer().setAttribute(name, new Attribute("Enabled", true));
		}
		mockMvc.perform(get("/example/hello")).andExpect(status().isOk());
		// Only the request made after re-enabling is recorded, which gives three events again.
		assertEquals(3, events.size());
	}
}
