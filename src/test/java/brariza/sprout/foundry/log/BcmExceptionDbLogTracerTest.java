/*
 * Checks that an error request ends in one NSF_ERR_LOG row and that a directly written trace
 * leaves a cause without frames without its program name. The first test goes through MockMvc and
 * reads back the row with its nested causes, the request data and the timestamps, plus the console
 * block from the default exception tracer. The second test builds the DB tracer by hand and binds
 * a request to the thread itself, because no dispatcher is involved.
 */
package brariza.sprout.foundry.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import brariza.sprout.example.ExampleWebTestSupport;
import brariza.sprout.foundry.exception.hanlder.impl.DefaultExceptionLogTracer;
import brariza.sprout.foundry.log.errorlog.old.BcmExceptionDbLogTracer;
import ch.qos.logback.classic.spi.ILoggingEvent;

/** The exception trace to NSF_ERR_LOG */
public class BcmExceptionDbLogTracerTest extends ExampleWebTestSupport {

	@Test
	public void writesOneRowWithTheNestedCausesAndTheConsoleBlock() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(wac.getBean("dataSource", DataSource.class));
		// Emptying the table first lets queryForMap below find a single row. queryForMap throws
		// when zero or several rows match.
		jdbc.update("DELETE FROM NSF_ERR_LOG");
		// Log events from the default exception tracer are captured before the request, so the
		// console block written while handling the error can be searched at the end.
		List<ILoggingEvent> console = capture(DefaultExceptionLogTracer.class.getName());
		mockMvc.perform(get("/example/error/nested").param("__menuId__", "M002"));

		// The row is picked as the one that holds a third message level. Here that level is the
		// innermost cause of the nested chain.
		Map<String, Object> row = jdbc.queryForMap("SELECT * FROM NSF_ERR_LOG WHERE RSLT_MSG3 IS NOT NULL");
		assertEquals("M002", row.get("MENU_ID"));
		assertEquals("/example/error/nested", row.get("TRN_CD"));
		assertEquals("127.0.0.1", row.get("IPAD"));
		assertEquals("GUEST", row.get("USER_ID"));
		assertEquals("A system error occurred.", row.get("RSLT_MSG1"));
		// The program columns hold the class name and the method name of the throwing frame,
		// joined by a slash.
		assertEquals("brariza.sprout.example.web.ExampleErrorController/nested", row.get("ERR_PRGM_NM1"));
		assertEquals("Stock of item 42 could not be read.", row.get("RSLT_MSG2"));
		assertEquals("disk is full", row.get("RSLT_MSG3"));
		// Only a positive line number is required, so the test does not depend on where the throw
		// sits in the source.
		assertTrue(((Number) row.get("ERR_PRGM_LN3")).intValue() > 0);
		// Three levels were written, so the fourth message column stays empty.
		assertEquals(null, row.get("RSLT_MSG4"));
		// Both service timestamps must be stored as strings of exactly 17 characters.
		assertEquals(17, ((String) row.get("SVC_STRN_DTTM")).length());
		assertEquals(17, ((String) row.get("SVC_END_DTTM")).length());
		assertTrue(console.toString().contains("**** Exception Code    : E0000"));
	}

	@Test
	public void aNestedCauseWithoutStackTraceIsWrittenWithoutItsProgram() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(wac.getBean("dataSource", DataSource.class));
		// The tracer is assembled by hand from the context's data source, transaction manager and
		// message source. This lets write be called directly, without a dispatched request.
		BcmExceptionDbLogTracer tracer = new BcmExceptionDbLogTracer();
		tracer.setDataSource(wac.getBean("dataSource", DataSource.class));
		tracer.setTransactionManager(wac.getBean(PlatformTransactionManager.class));
		tracer.setMessageSource(wac);
		IllegalStateException cause = new IllegalStateException("cause without stack");
		// An empty stack trace leaves the tracer no frame from which to derive the cause's program
		// name and line.
		cause.setStackTrace(new StackTraceElement[0]);
		// The tracer reads the request from the thread, so a mock request for /trace is bound
		// here; its URI is what the query below finds in TRN_CD. The finally block unbinds it so
		// no later test sees it.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest("GET", "/trace")));
		try {
			tracer.write(new RuntimeException("outer", cause), "E0000", "E0000", "A system error occurred.", null, Locale.US);
		} finally {
			RequestContextHolder.resetRequestAttributes();
		}

		Map<String, Object> row = jdbc.queryForMap("SELECT * FROM NSF_ERR_LOG WHERE TRN_CD = '/trace'");
		assertEquals("cause without stack", row.get("RSLT_MSG2"));
		// With no frame, the second program column is left null, while the message itself is still
		// written.
		assertNull(row.get("ERR_PRGM_NM2"));
		// The outer exception was created in this test method, so its top frame names this class
		// and method.
		assertTrue(((String) row.get("ERR_PRGM_NM1")).endsWith("BcmExceptionDbLogTracerTest/aNestedCauseWithoutStackTraceIsWrittenWithoutItsProgram"));
	}
}
