/*
 * Checks the application info utility, the lookup of default strategies and the profile helpers.
 * One test copies the library's compiled classes into a temporary jar and loads them in an
 * isolated class loader, to show that the web root path still resolves when no class folder is on
 * the class path. The instanceId system property is set temporarily and restored to its previous
 * value or cleared.
 */
package brariza.sprout.foundry.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.mock.env.MockEnvironment;

import brariza.sprout.foundry.commons.IntanceIdFinder;
import brariza.sprout.foundry.commons.impl.DefaultInstanceIdFinder;

/** Application info, default strategies and profiles */
public class UtilsTest {

	@Test
	public void applicationInfoThroughSproutProperties() throws Exception {
		assertEquals(InetAddress.getLocalHost().getHostName(), ApplicationInfoUtil.getHostName());
		assertEquals(InetAddress.getLocalHost().getHostAddress(), ApplicationInfoUtil.getHostAddress());
		// Without the instanceId system property the expected instance id is "localhost".
		assertEquals(System.getProperty("instanceId", "localhost"), ApplicationInfoUtil.getInstanceId());
		// Outside a web application, the web root path is the empty string.
		assertEquals("", ApplicationInfoUtil.getWebRootRealPath());

		// setProperty returns the previous value, so the finally block can restore it, or clear
		// the property if it was unset.
		String before = System.setProperty("instanceId", "node-7");
		try {
			// The default instance id finder reads the system property set just above.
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
	public void applicationInfoLoadsFromAJarWithoutAClassesFolder() throws Exception {
		// the library's classes in a jar, beside its dependencies' jars: no folder on the class path, getResource("/") is null
		File classes = new File(ApplicationInfoUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File jar = File.createTempFile("sprout-foundry", ".jar");
		jar.deleteOnExit();
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		try {
			for (File file : FileUtils.listFiles(classes, null, true)) {
				// Each entry name is the file's path relative to the classes folder, so package
				// paths inside the jar match those in the folder.
				out.putNextEntry(new JarEntry(classes.toURI().relativize(file.toURI()).getPath()));
				FileUtils.copyFile(file, out);
			}
		} finally {
			out.close();
		}
		List<URL> classPath = new ArrayList<URL>();
		classPath.add(jar.toURI().toURL());
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			// Only jar entries of the class path are kept, so the folders holding the classes are
			// left out of the new loader.
			if (entry.endsWith(".jar")) {
				classPath.add(new File(entry).toURI().toURL());
			}
		}
		// A null parent means classes are taken only from the URLs given, not from the loader
		// running the test.
		URLClassLoader loader = new URLClassLoader(classPath.toArray(new URL[0]), null);
		try {
			// Passing true runs the class's static initialization inside the isolated loader, the
			// path this test is about.
			Class<?> util = Class.forName(ApplicationInfoUtil.class.getName(), true, loader);
			assertEquals("", util.getMethod("getWebRootRealPath").invoke(null));
		} finally {
			loader.close();
		}
	}

	@Test
	public void defaultStrategies() {
		assertEquals(DefaultInstanceIdFinder.class.getName(), DefaultStrategiesUtil.getValue(IntanceIdFinder.class.getName()));
		// A missing key gives the fallback when one is passed, and null otherwise.
		assertEquals("fallback", DefaultStrategiesUtil.getValue("no.such.key", "fallback"));
		assertNull(DefaultStrategiesUtil.getValue("no.such.key"));
		List<IntanceIdFinder> finders = DefaultStrategiesUtil.getDefaultStrategies(IntanceIdFinder.class);
		assertEquals(1, finders.size());
		assertTrue(finders.get(0) instanceof DefaultInstanceIdFinder);
		// A type with no entry gives an empty list for the plural lookup, and null for the single
		// lookup.
		assertTrue(DefaultStrategiesUtil.getDefaultStrategies(Runnable.class).isEmpty());
		assertNull(DefaultStrategiesUtil.getDefaultStrategy(Runnable.class));
	}

	@Test
	public void profiles() {
		MockEnvironment env = new MockEnvironment();
		env.setActiveProfiles("dev", "qa");
		// Among the candidates "local" and "qa", only "qa" is active, so it is returned.
		assertEquals("qa", ProfileUtil.getActiveProfile(env, "local", "qa"));
		// When no candidate is active, the answer is the empty string rather than null.
		assertEquals("", ProfileUtil.getActiveProfile(env, "production"));
		// compareToProfile is true when any of the names given is active, here "dev".
		assertTrue(ProfileUtil.compareToProfile(env, "production", "dev"));
		assertFalse(ProfileUtil.compareToProfile(env, "local"));
	}
}
