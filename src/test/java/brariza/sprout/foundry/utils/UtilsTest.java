package brariza.sprout.foundry.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.env.MockEnvironment;

import brariza.sprout.foundry.commons.IntanceIdFinder;
import brariza.sprout.foundry.commons.impl.DefaultInstanceIdFinder;

/** J18 */
public class UtilsTest {

	@Test
	public void applicationInfoThroughSproutProperties() throws Exception {
		assertEquals(InetAddress.getLocalHost().getHostName(), ApplicationInfoUtil.getHostName());
		assertEquals(InetAddress.getLocalHost().getHostAddress(), ApplicationInfoUtil.getHostAddress());
		assertEquals(System.getProperty("instanceId", "localhost"), ApplicationInfoUtil.getInstanceId());
		assertEquals("", ApplicationInfoUtil.getWebRootRealPath());

		String before = System.setProperty("instanceId", "node-7");
		try {
			assertEquals("node-7", DefaultStrategiesUtil.getDefaultStrategy(IntanceIdFinder.class).getInstanceId());
		} finally {
			if (before == null) {
				System.clearProperty("instanceId");
			} else {
				System.setProperty("instanceId", before);
			}
		}
	}

	@Test
	public void defaultStrategies() {
		assertEquals(DefaultInstanceIdFinder.class.getName(), DefaultStrategiesUtil.getValue(IntanceIdFinder.class.getName()));
		assertEquals("fallback", DefaultStrategiesUtil.getValue("no.such.key", "fallback"));
		assertNull(DefaultStrategiesUtil.getValue("no.such.key"));
		List<IntanceIdFinder> finders = DefaultStrategiesUtil.getDefaultStrategies(IntanceIdFinder.class);
		assertEquals(1, finders.size());
		assertTrue(finders.get(0) instanceof DefaultInstanceIdFinder);
		assertTrue(DefaultStrategiesUtil.getDefaultStrategies(Runnable.class).isEmpty());
		assertNull(DefaultStrategiesUtil.getDefaultStrategy(Runnable.class));
	}

	@Test
	public void profiles() {
		MockEnvironment env = new MockEnvironment();
		env.setActiveProfiles("dev", "qa");
		assertEquals("qa", ProfileUtil.getActiveProfile(env, "local", "qa"));
		assertEquals("", ProfileUtil.getActiveProfile(env, "production"));
		assertTrue(ProfileUtil.compareToProfile(env, "production", "dev"));
		assertFalse(ProfileUtil.compareToProfile(env, "local"));
	}
}
