/*
 * Tests the periodic "system.status" log line. The first test shortens the shared timer's period
 * to 1 second and counts its lines over 2.5 seconds. It then checks the memory, GC, thread, CPU
 * and session fields and confirms that no lines follow stopTimer. The second test checks
 * reschedule and stop on a timer built directly and that isUseYN then returns false.
 */
package brariza.sprout.log.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import brariza.sprout.example.ExampleWebTestSupport;
import ch.qos.logback.classic.spi.ILoggingEvent;

/** The periodic system status log: reschedule and stop */
public class PeriodLogTimerTest extends ExampleWebTestSupport {

	@Test
	public void writesStatusLinesAtTheRescheduledPeriodUntilStopped() throws Exception {
		PeriodLogTimer timer = wac.getBean(PeriodLogTimer.class);
		List<ILoggingEvent> logstash = capture("logstash.log");

		timer.reschedule(1);
		// At a 1 s period, 2.5 s gives 2 or 3 runs; the assert allows 2 to 4 for timing slack.
		Thread.sleep(2500);
		timer.stopTimer();
		// other test contexts of this JVM have timers of their own (every 5 s): keep the lines of this one's thread
		List<String> threads = new ArrayList<String>();
		for (ILoggingEvent line : logstash) {
			threads.add(line.getThreadName());
		}
		String ours = threads.get(0);
		for (String thread : threads) {
			// Keeps the most frequent thread name; on a tie the earlier candidate stays.
			ours = Collections.frequency(threads, thread) > Collections.frequency(threads, ours) ? thread : ours;
		}
		int lines = Collections.frequency(threads, ours);
		assertTrue("lines at 1s: " + lines, lines >= 2 && lines <= 4);
		// Parses the first captured line from the chosen thread.
		JsonNode status = new ObjectMapper().readTree(logstash.get(threads.indexOf(ours)).getFormattedMessage());
		assertEquals("system.status", status.get("type").asText());
		assertTrue(status.get("heapMemoryUsage").get("used").asLong() > 0);
		assertTrue(status.get("nonHeapMemoryUsage").has("committed"));
		assertTrue(status.get("garbageCollector").isArray());
		assertTrue(status.get("thread").get("threadCount").asInt() > 0);
		assertTrue(status.has("cpuUsage"));
		assertTrue(status.has("allSession"));

		// After a further 1.5 s an unchanged count shows the stopped timer wrote nothing more.
		Thread.sleep(1500);
		int after = 0;
		for (ILoggingEvent line : logstash) {
			after += ours.equals(line.getThreadName()) ? 1 : 0;
		}
		assertEquals(lines, after);
	}

	@Test
	public void aTimerThatIsNotUsedCanBeRescheduledAndStopped() {
		PeriodLogTimer unused = new PeriodLogTimer(5, null);
		unused.reschedule(1);
		unused.stopTimer();
		assertFalse(unused.isUseYN());
	}
}
