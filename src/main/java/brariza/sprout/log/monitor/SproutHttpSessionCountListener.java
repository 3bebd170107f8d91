/*
 * Tracks how many HTTP sessions are live, using creation and destruction events; getSessionCount
 * reads the count.
 */
package brariza.sprout.log.monitor;

import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * <pre>
 * Description : 전체 세션 개수를 확인하기 위한 리스너.
 * </pre>
 *
 */
public class SproutHttpSessionCountListener implements HttpSessionListener {

	/**
	 * Being static, the count is shared by every instance of the listener.
	 */
	private static AtomicInteger counter = new AtomicInteger(0);
	
	@Override
	public void sessionCreated(HttpSessionEvent se) {
		counter.incrementAndGet();
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent se) {
		counter.decrementAndGet();
		// Clamps at zero, so surplus destroy events never leave the count negative.
		if (counter.get() < 0 ) {
			counter.set(0);
		}
	}

	/**
	 * {@link #counter} 
	 * @return
	 */
	public int getSessionCount() {
		return counter.intValue();
	}
}
