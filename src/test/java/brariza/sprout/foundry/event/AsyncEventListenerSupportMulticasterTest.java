/*
 * Checks that the example root context's multicaster runs plain listeners on the request thread
 * and @AsyncListener listeners on a pool thread. Both kinds are attached only for one request and
 * removed in a finally block. A second test builds an AsyncEventListenerSupportMulticaster by
 * hand, with a plain SimpleApplicationEventMulticaster as its async delegate. It shows that an
 * async listener still runs there, on the caller's thread.
 */
package brariza.sprout.foundry.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.SimpleApplicationEventMulticaster;

import brariza.sprout.example.ExampleWebTestSupport;
import brariza.sprout.foundry.event.multicaster.AsyncEventListenerSupportMulticaster;

/** Sync and @AsyncListener listeners */
public class AsyncEventListenerSupportMulticasterTest extends ExampleWebTestSupport {

	/**
	 * Records the name of the thread that handled the event. The latch lets the test wait for a
	 * call made from another thread.
	 */
	static class ThreadRecorder implements ApplicationListener<RequestCompletedEvent> {
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * The field is volatile because the pool thread writes it and the test thread reads it.
		 */
		volatile String thread;

		public void onApplicationEvent(RequestCompletedEvent event) {
			thread = Thread.currentThread().getName();
			done.countDown();
		}
	}

	/**
	 * The subclass exists only to carry the annotation, so both recorders behave the same apart
	 * from where they run.
	 */
	@AsyncListener
	static class AsyncThreadRecorder extends ThreadRecorder {
	}

	@Test
	public void runsAsyncListenersOnThePoolAndOthersOnTheRequestThread() throws Exception {
		ThreadRecorder sync = new ThreadRecorder();
		ThreadRecorder async = new AsyncThreadRecorder();
		multicaster().addApplicationListener(sync);
		multicaster().addApplicationListener(async);
		try {
			mockMvc.perform(get("/example/hello"));
			// MockMvc handles the request on the test thread, so the sync listener has already run
			// by now. Only the async listener needs waiting for, for at most 5 seconds.
			assertTrue(async.done.await(5, TimeUnit.SECONDS));
		} finally {
			// The listeners are removed even when the wait fails, so later tests on the shared
			// root multicaster do not receive these listeners.
			multicaster().removeApplicationListener(sync);
			multicaster().removeApplicationListener(async);
		}
		assertEquals(Thread.currentThread().getName(), sync.thread);
		assertNotEquals(sync.thread, async.thread);
		// The pool's threads are expected to carry the ThreadPoolTaskExecutor name prefix.
		assertTrue(async.thread.startsWith("ThreadPoolTaskExecutor"));
	}

	@Test
	public void anInjectedAsyncMulticasterWithoutTaskExecutorStarts() throws Exception {
		AsyncEventListenerSupportMulticaster multicaster = new AsyncEventListenerSupportMulticaster();
		// A SimpleApplicationEventMulticaster with no task executor calls each listener on the
		// publishing thread.
		multicaster.setAsyncEventMulticaster(new SimpleApplicationEventMulticaster());
		multicaster.afterPropertiesSet();
		ThreadRecorder async = new AsyncThreadRecorder();
		multicaster.addApplicationListener(async);

		multicaster.multicastEvent(new RequestCompletedEvent(new SproutEventContext(null), this));
		// The listener ran on the test thread, which shows the @AsyncListener was handed to the
		// delegate.
		assertEquals(Thread.currentThread().getName(), async.thread);
	}
}
