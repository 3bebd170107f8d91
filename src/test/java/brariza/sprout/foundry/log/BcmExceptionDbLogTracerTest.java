package brariza.sprout.foundry.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

import brariza.sprout.example.ExampleWebTestSupport;
import brariza.sprout.foundry.exception.hanlder.impl.DefaultExceptionLogTracer;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/** J8 */
public class BcmExceptionDbLogTracerTest extends ExampleWebTestSupport {

	@Test
	public void writesOneRowWithTheNestedCausesAndTheConsoleBlock() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(wac.getBean(DataSource.class));
		jdbc.update("DELETE FROM NSF_ERR_LOG");
		ListAppender<ILoggingEvent> console = new ListAppender<ILoggingEvent>();
		console.start();
		Logger tracerLogger = (Logger) LoggerFactory.getLogger(DefaultExceptionLogTracer.class);
		tracerLogger.addAppender(console);
		try {
			mockMvc.perform(get("/example/error/nested").param("__menuId__", "M002").header("User-Agent", "Mozilla/5.0 Firefox/115.0"));
		} finally {
			tracerLogger.detachAppender(console);
		}

		Map<String, Object> row = jdbc.queryForMap("SELECT * FROM NSF_ERR_LOG WHERE ERR_PRGM_NM1 IS NOT NULL AND RSLT_MSG_CD1 = 'E0000'");
		assertEquals("M002", row.get("MENU_ID"));
		assertEquals("/example/error/nested", row.get("TRN_CD"));
		assertEquals("127.0.0.1", row.get("IPAD"));
		assertEquals("GUEST", row.get("USER_ID"));
		assertEquals("A system error occurred.", row.get("RSLT_MSG1"));
		assertEquals("brariza.sprout.example.web.ExampleErrorController/nested", row.get("ERR_PRGM_NM1"));
		assertEquals("Stock of item 42 could not be read.", row.get("RSLT_MSG2"));
		assertEquals("disk is full", row.get("RSLT_MSG3"));
		assertTrue(((Number) row.get("ERR_PRGM_LN3")).intValue() > 0);
		assertEquals(null, row.get("RSLT_MSG4"));
		assertEquals(17, ((String) row.get("SVC_STRN_DTTM")).length());
		assertEquals(17, ((String) row.get("SVC_END_DTTM")).length());
		assertTrue(console.list.toString().contains("**** Exception Code    : E0000"));
	}
}
