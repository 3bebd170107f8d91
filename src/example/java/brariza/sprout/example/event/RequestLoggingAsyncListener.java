/*
 * Logs the method, URL, elapsed time and current thread name of each RequestCompletedEvent. The
 * thread name shows which thread actually ran the listener, so it can be compared with the request
 * thread.
 */
package brariza.sprout.example.event;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;

import brariza.sprout.foundry.event.AsyncListener;
import brariza.sprout.foundry.event.RequestCompletedEvent;

/**
 * AsyncEventListenerSupportMulticaster 의 풀 쓰레드에서 실행되는 예제 리스너
 */
@AsyncListener
public class RequestLoggingAsyncListener implements ApplicationListener<RequestCompletedEvent> {

	private Logger logger = LoggerFactory.getLogger(RequestLoggingAsyncListener.class);

	@Override
	public void onApplicationEvent(RequestCompletedEvent event) {
		logger.info("request completed : {} {} ({} ms) on thread {}", event.getMethod(), event.getRequestUrl(),
				event.getElapseTime(), Thread.currentThread().getName());
	}
}
