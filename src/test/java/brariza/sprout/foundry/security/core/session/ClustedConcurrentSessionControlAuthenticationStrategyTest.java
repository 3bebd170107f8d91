/*
 * Checks that, when the limit is exceeded, the least recently used session is expired and the
 * expired session is shared through one Ehcache cache between two registries that stand for two
 * nodes. Each test builds its own cache manager, which is shut down afterwards.
 */
package brariza.sprout.foundry.security.core.session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.core.session.SessionInformation;

/** One session per user: the least recently used session is expired and shared; the registry answers from the cache first */
public class ClustedConcurrentSessionControlAuthenticationStrategyTest {

	/**
	 * The cache manager gets a name of its own so it does not clash with another manager in the
	 * same JVM.
	 */
	private CacheManager manager = new CacheManager(new net.sf.ehcache.config.Configuration().name("strategy-test"));

	@After
	public void shutdown() {
		manager.shutdown();
	}

	@Test
	public void expiresTheLeastRecentlyUsedSessionIntoTheSharedCache() {
		// The cache holds up to 100 entries in memory, does not overflow to disk, and is eternal,
		// so entries never expire by time.
		Cache cache = new Cache("sessionIds", 100, false, true, 0, 0);
		manager.addCache(cache);
		ClustedSessionRegistry node1 = new ClustedSessionRegistry();
		node1.setSessionIdsCache(cache);
		ClustedSessionRegistry node2 = new ClustedSessionRegistry();
		node2.setSessionIdsCache(cache);
		SessionInformation newer = new SessionInformation("user", "s1", new Date(2000));
		SessionInformation oldest = new SessionInformation("user", "s2", new Date(1000));
		SessionInformation newest = new SessionInformation("user", "s3", new Date(3000));

		// Three sessions against an allowance of two means one session is expired. The oldest last
		// request time is 1000, which belongs to s2.
		new ClustedConcurrentSessionControlAuthenticationStrategy(node1).allowableSessionsExceeded(
				Arrays.asList(newer, oldest, newest), 2, node1);

		assertTrue(oldest.isExpired());
		assertFalse(newer.isExpired() || newest.isExpired());
		// Node 2 never saw s2, yet it finds the same object in the cache that node 1 wrote to.
		assertSame(oldest, node2.getSessionInformation("s2"));
		// Only the expired session was put into the cache, so s1 is unknown to node 2.
		assertNull(node2.getSessionInformation("s1"));
		node2.removeSessionInformation("s2");
		// Removing the session on one node removes the shared entry, so the other node no longer
		// finds it.
		assertNull(node1.getSessionInformation("s2"));
	}
}
