/*
 * Checks the access log that the example context writes after each request. A successful request
 * gives a line on the "access" logger and one NSF_TRAN_LOG row. A failed request gives NSF_ERR_LOG
 * and NSF_ERROR_LOG rows and no NSF_TRAN_LOG row. Rows are found by the guid of the last
 * RequestCompletedEvent. Other tests build AccessLogDbWriterForOldBcm, ErrorLogDbWriter and
 * AccessLogManager by hand, after setting their data source and transaction manager. They check
 * the writeErrorLog switch, which extractor each writer gets, and an exception with an empty stack
 * trace.
 */
package brariza.sprout.foundry.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;

import brariza.sprout.example.ExampleWebTestSupport;
import brariza.sprout.foundry.event.RequestCompletedEvent;
import brariza.sprout.foundry.log.accesslog.AccessLogManager;
import brariza.sprout.foundry.log.accesslog.IAccessLogDataExtractor;
import brariza.sprout.foundry.log.accesslog.IAccessLogWriter;
import brariza.sprout.foundry.log.accesslog.old.AccessLogDataExtractorForOldBcm;
import brariza.sprout.foundry.log.accesslog.old.AccessLogDbWriterForOldBcm;
import brariza.sprout.foundry.log.accesslog.old.TranLogVO;
import brariza.sprout.foundry.log.errorlog.ErrorLogDbWriter;
import ch.qos.logback.classic.spi.ILoggingEvent;

/** The access log: the file line and the NSF_TRAN_LOG, NSF_ERR_LOG and NSF_ERROR_LOG rows */
public class AccessLogManagerTest extends ExampleWebTestSupport {

	/**
	 * A fixed Firefox-on-Linux user agent, so the OS_VER and AGENT_VER columns can be predicted.
	 */
	private static final String FIREFOX = "Mozilla/5.0 (X11; Linux x86_64; rv:109.0) Gecko/20100101 Firefox/115.0";

	@Test
	public void successfulRequestGivesTheLineAndOneTranLogRow() throws Exception {
		// Capturing starts before the request, so the line written when the request completes is
		// caught.
		List<ILoggingEvent> access = capture("access");
		mockMvc.perform(get("/example/hello").header("__menuId__", "M001").header("User-Agent", FIREFOX));
		RequestCompletedEvent event = lastEvent(RequestCompletedEvent.class);

		// The line holds comma-separated fields: controller class, method, HTTP method, URI, view
		// name, an elapsed number, then "success".
		assertTrue(access.get(0).getFormattedMessage().matches(
				"brariza.sprout.example.web.ExampleController,hello,GET,/example/hello,jsonView,\\d+,success"));
		// The row's GLOB_ID is the guid that the completed event carries.
		Map<String, Object> row = jdbc().queryForMap("SELECT * FROM NSF_TRAN_LOG WHERE GLOB_ID = ?", event.getGuid());
		assertEquals("M001", row.get("MENU_ID"));
		// A mock request's remote address defaults to 127.0.0.1.
		assertEquals("127.0.0.1", row.get("IPAD"));
		assertEquals("/example/hello", row.get("TRN_CD"));
		assertEquals("GUEST", row.get("USER_ID"));
		assertEquals("Linux", row.get("OS_VER"));
		assertTrue(((String) row.get("AGENT_VER")).startsWith("Firefox"));
		assertEquals("0000", row.get("RSLT_MSG_CD"));
		assertEquals("ok", row.get("RSLT_MSG"));
		assertEquals("localhost", row.get("WAS_INSTANCE_ID"));
		// The start time column is stored as a 17-character string.
		assertEquals(17, ((String) row.get("SVC_STRN_DTTM")).length());
	}

	@Test
	public void failedRequestGivesErrorRowsAndNoTranLogRow() throws Exception {
		List<ILoggingEvent> access = capture("access");
		mockMvc.perform(get("/example/error/argument"));
		String guid = lastEvent(RequestCompletedEvent.class).getGuid();

		// A failed request's line ends with "fail : " followed by the exception's class and
		// message.
		assertTrue(access.get(0).getFormattedMessage().endsWith(",fail : java.lang.IllegalArgumentException: bad argument"));
		// A failed request writes no transaction row by default. It writes the two error tables
		// below instead.
		assertEquals(0, jdbc().queryForObject("SELECT COUNT(*) FROM NSF_TRAN_LOG WHERE GLOB_ID = ?", Integer.class, guid).intValue());
		Map<String, Object> err = jdbc().queryForMap("SELECT * FROM NSF_ERR_LOG WHERE GLOB_ID = ?", guid);
		// E2000 is the code mapped for IllegalArgumentException in the example.
		assertEquals("E2000", err.get("RSLT_MSG_CD1"));
		assertEquals("java.lang.IllegalArgumentException", err.get("RSLT_MSG2"));
		Map<String, Object> error = jdbc().queryForMap("SELECT * FROM NSF_ERROR_LOG WHERE GLOB_ID = ?", guid);
		assertEquals("IllegalArgumentException", error.get("EXCEPTION_CLASS"));
		assertEquals("bad argument", error.get("EXCEPTION_MESSAGE"));
		// METHOD holds the name of the controller method that threw.
		assertEquals("argument", error.get("METHOD"));
		assertTrue(((String) error.get("STACKTRACE")).startsWith("java.lang.IllegalArgumentException: bad argument"));
	}

	@Test
	public void writeErrorLogLetsTheTranLogWriterWriteAFailedRequest() throws Exception {
		mockMvc.perform(get("/example/error/argument"));
		RequestCompletedEvent failed = lastEvent(RequestCompletedEvent.class);
		AccessLogDbWriterForOldBcm writer = new AccessLogDbWriterForOldBcm();
		writer.setDataSource(wac.getBean("dataSource", DataSource.class));
		writer.setTransactionManager(wac.getBean(PlatformTransactionManager.class));
		// afterPropertiesSet runs only after the data source and the transaction manager are set.
		writer.afterPropertiesSet();
		TranLogVO vo = new AccessLogDataExtractorForOldBcm().extractLogData(failed);
		String count = "SELECT COUNT(*) FROM NSF_TRAN_LOG WHERE GLOB_ID = ?";

		// By default the writer skips a failed event, so this first call adds no row.
		writer.writeLog(failed, vo);
		assertEquals(0, jdbc().queryForObject(count, Integer.class, failed.getGuid()).intValue());
		writer.setWriteErrorLog(true);
		// The same event and data are written again with the switch on, and this time exactly one
		// row is added.
		writer.writeLog(failed, vo);
		assertEquals(1, jdbc().queryForObject(count, Integer.class, failed.getGuid()).intValue());
	}

	@Test
	public void aWriterWithoutItsOwnExtractorGetsTheManagers() throws Exception {
		mockMvc.perform(get("/example/hello"));
		RequestCompletedEvent event = lastEvent(RequestCompletedEvent.class);
		// Collects, in call order, whatever data each Recorder is given.
		final List<Object> written = new ArrayList<Object>();
		IAccessLogDataExtractor<Object> own = new IAccessLogDataExtractor<Object>() {
			public Object extractLogData(RequestCompletedEvent e) {
				return "own";
			}
		};
		AccessLogManager manager = new AccessLogManager();
		// The first Recorder has no extractor of its own and the second has one. The setter name
		// is spelled as the manager declares it.
		manager.setAsscessLogWriters(Arrays.<IAccessLogWriter> asList(new Recorder(null, written), new Recorder(own, written)));
		manager.afterPropertiesSet();

		manager.onApplicationEvent(event);
		// The writer without its own extractor received the event object itself, from the
		// manager's extractor.
		assertSame(event, written.get(0));
		assertEquals("own", written.get(1));

		manager.setAccessLogDataExtractor(null);
		written.clear();
		manager.onApplicationEvent(event);
		// With the manager's extractor removed, the writer without its own extractor is skipped,
		// and only "own" is written.
		assertEquals(Arrays.asList("own"), written);

		AccessLogManager single = new AccessLogManager();
		// The single-writer setter behaves like the list setter for a writer without its own
		// extractor.
		single.setAsscessLogWriter(new Recorder(null, written));
		single.afterPropertiesSet();
		written.clear();
		single.onApplicationEvent(event);
		assertSame(event, written.get(0));
	}

	@Test
	public void errorLogDbWriterWritesAnExceptionWithoutStackTrace() throws Exception {
		mockMvc.perform(get("/example/error/argument"));
		RequestCompletedEvent failed = lastEvent(RequestCompletedEvent.class);
		IllegalStateException noStack = new IllegalStateException("no stack trace");
		// An empty stack trace is what makes the STACKTRACE column null below.
		noStack.setStackTrace(new StackTraceElement[0]);
		// The real failed event is reused with its exception replaced, so its guid, user and menu
		// data stay valid.
		failed.setException(noStack);
		ErrorLogDbWriter writer = new ErrorLogDbWriter();
		writer.setDataSource(wac.getBean("dataSource", DataSource.class));
		writer.setTransactionManager(wac.getBean(PlatformTransactionManager.class));
		writer.afterPropertiesSet();

		writer.writeLog(failed, new AccessLogDataExtractorForOldBcm().extractLogData(failed));
		// The row is found by its message, because the request above already wrote an
		// NSF_ERROR_LOG row with the same guid.
		Map<String, Object> error = jdbc().queryForMap("SELECT * FROM NSF_ERROR_LOG WHERE EXCEPTION_MESSAGE = 'no stack trace'");
		assertEquals("IllegalStateException", error.get("EXCEPTION_CLASS"));
		assertNull(error.get("STACKTRACE"));
	}

	private JdbcTemplate jdbc() {
		return new JdbcTemplate(wac.getBean("dataSource", DataSource.class));
	}

	/**
	 * A writer that returns a fixed extractor, which may be null, and appends each datum it is
	 * given to the shared list.
	 */
	private static class Recorder implements IAccessLogWriter<Object> {
		private final IAccessLogDataExtractor<Object> extractor;
		private final List<Object> written;

		Recorder(IAccessLogDataExtractor<Object> extractor, List<Object> written) {
			this.extractor = extractor;
			this.written = written;
		}

		/**
		 * The method name is spelled as in IAccessLogWriter. Returning null means the writer has
		 * no extractor of its own.
		 */
		public IAccessLogDataExtractor<Object> geAccessLogDataExtractor(RequestCompletedEvent event) {
			return extractor;
		}

		public void writeLog(RequestCompletedEvent event, Object data) {
			written.add(data);
		}

		/**
		 * Both Recorders have order 0, and the test expects them to be called in list order.
		 */
		public int getOrder() {
			return 0;
		}
	}
}
