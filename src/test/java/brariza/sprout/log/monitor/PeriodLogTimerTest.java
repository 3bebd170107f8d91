package brariza.sprout.log.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import brariza.sprout.example.ExampleWebTestSupport;
import ch.qos.logback.classic.spi.ILoggingEvent;

/** J11 */
public class PeriodLogTimerTest extends ExampleWebTestSupport {

	@Test
	public void writesStatusLinesAtTheRescheduledPeriodUntilStopped() throws Exception {
		PeriodLogTimer timer = wac.getBean(PeriodLogTimer.class);
		List<ILoggingEvent> logstash = capture("logstash.log");

		timer.reschedule(1);
		Thread.sleep(2500);
		timer.stopTimer();
		int lines = logstash.size();
		assertTrue("lines at 1s: " + lines, lines >= 2 && lines <= 4);
		JsonNode status = new ObjectMapper().readTree(logstash.get(0).getFormattedMessage());
		assertEquals("system.status", status.get("type").asText());
		assertTrue(status.get("heapMemoryUsage").get("used").asLong() > 0);
		assertTrue(status.get("nonHeapMemoryUsage").has("committed"));
		assertTrue(status.get("garbageCollector").isArray());
		assertTrue(status.get("thread").get("threadCount").asInt() > 0);
		assertTrue(status.has("cpuUsage"));
		assertTrue(status.has("allSession"));

		Thread.sleep(1500);
		assertEquals(lines, logstash.size());
	}
}
