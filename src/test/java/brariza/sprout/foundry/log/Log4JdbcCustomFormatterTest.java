/*
 * Checks that the SQL the JDBC logging library logs under jdbc.sqlonly arrives pretty-printed,
 * with a prefix line.
 */
package brariza.sprout.foundry.log;

import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.List;

import org.junit.Test;

import brariza.sprout.example.ExampleWebTestSupport;
import ch.qos.logback.classic.spi.ILoggingEvent;

/** The pretty-printed SQL log */
public class Log4JdbcCustomFormatterTest extends ExampleWebTestSupport {

	@Test
	public void theLibrarysSqlIsLoggedPrettyPrintedWithThePrefix() throws Exception {
		// Events of the jdbc.sqlonly logger are captured before the request. The first event is
		// expected to be the insert into NSF_TRAN_LOG made while handling /example/hello.
		List<ILoggingEvent> sql = capture("jdbc.sqlonly");
		mockMvc.perform(get("/example/hello"));

		String insert = sql.get(0).getFormattedMessage();
		assertTrue(insert, insert.startsWith("\nSQL:::\nINSERT INTO NSF_TRAN_LOG"));
		// The VALUES keyword sits on its own indented line, between line breaks.
		assertTrue(insert, insert.contains("\n    VALUES \n"));
	}
}
