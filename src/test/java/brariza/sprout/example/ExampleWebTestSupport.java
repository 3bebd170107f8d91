/*
 * Gives each example web test a MockMvc over the DispatcherServlet context of a two-level context
 * hierarchy and records every SproutEvent published through the root context's multicaster into
 * the events list. setUpExample attaches the recorder before each test, and removeRecorder
 * detaches it afterwards, together with every logback appender that capture added during the test.
 * Because of this, listeners and appenders do not pile up on the shared contexts from one test to
 * the next. Subclasses send a request, then read events or lastEvent, and call registerMBeansAgain
 * before they touch JMX.
 */
package brariza.sprout.example;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ApplicationEventMulticaster;
import org.springframework.jmx.export.MBeanExporter;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import brariza.sprout.foundry.event.SproutEvent;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * The example's two contexts as ExampleServer joins them: sprout-root.xml (root) and sprout-main.xml (DispatcherServlet).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
		// The first entry is the parent. sprout-root.xml is therefore the root context, and
		// sprout-main.xml is its child.
		@ContextConfiguration(name = "root", locations = "classpath:/META-INF/spring/sprout-root.xml"),
		@ContextConfiguration(name = "main", locations = "classpath:/META-INF/spring/sprout-main.xml") })
public abstract class ExampleWebTestSupport {

	// With a context hierarchy, this is the lowest context, "main". Its parent, read in
	// multicaster(), is the root.
	@Autowired
	protected WebApplicationContext wac;

	// A new MockMvc is built before every test over the same context.
	protected MockMvc mockMvc;

	/** SproutEvents of the root context's multicaster, recorded on the publishing thread */
	protected final List<SproutEvent> events = new CopyOnWriteArrayList<SproutEvent>();

	// Runs on whichever thread publishes. The copy-on-write list lets the test thread read it
	// while a pool thread is still adding to it.
	private final ApplicationListener<SproutEvent> recorder = new ApplicationListener<SproutEvent>() {
		public void onApplicationEvent(SproutEvent event) {
			events.add(event);
		}
	};

	@Before
	public void setUpExample() {
		mockMvc = MockMvcBuilders.webAppContextSetup(wac).build();
		// Added once per test and removed in removeRecorder. Without that removal, every test
		// would add another recorder, and each event would then be recorded several times.
		multicaster().addApplicationListener(recorder);
	}

	// Keyed by logger, so removeRecorder can detach each appender from the logger it was added to.
	private final Map<Logger, ListAppender<ILoggingEvent>> captures = new HashMap<Logger, ListAppender<ILoggingEvent>>();

	@After
	public void removeRecorder() {
		multicaster().removeApplicationListener(recorder);
		// Appenders that are left attached would keep collecting log lines after the test has
		// ended.
		for (Map.Entry<Logger, ListAppender<ILoggingEvent>> capture : captures.entrySet()) {
			capture.getKey().detachAppender(capture.getValue());
		}
	}

	/** what the named logger writes from now to the end of the test */
	protected List<ILoggingEvent> capture(String loggerName) {
		// A logback appender drops events until it is started, so start() must come before any
		// logging.
		ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();
		appender.start();
		Logger logger = (Logger) LoggerFactory.getLogger(loggerName);
		logger.addAppender(appender);
		captures.put(logger, appender);
		// The appender's own live list is returned, so it fills as the logger writes and needs no
		// later copy.
		return appender.list;
	}

	/**
	 * The test contexts of this JVM share one MBean server, where the context started last holds the names
	 * (registration="replaceExisting"): register this context's MBeans again, as its start did.
	 */
	protected void registerMBeansAgain() {
		// Running the exporter's registration step again makes this context the holder of the
		// MBean names, replacing whichever context registered them last.
		wac.getBean(MBeanExporter.class).afterSingletonsInstantiated();
	}

	protected ApplicationEventMulticaster multicaster() {
		// The multicaster is looked up in the root context, because that is where the recorder and
		// the tests' listeners must be registered.
		return wac.getParent().getBean("applicationEventMulticaster", ApplicationEventMulticaster.class);
	}

	@SuppressWarnings("unchecked")
	protected <T> T lastEvent(Class<T> type) {
		// The search walks backwards, so the newest matching event wins. It returns null when none
		// matches.
		for (int i = events.size() - 1; i >= 0; i--) {
			if (type.isInstance(events.get(i))) {
				return (T) events.get(i);
			}
		}
		return null;
	}
}
