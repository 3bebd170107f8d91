/*
 * Checks that reloadable beans keep answering cached data until a reload event reaches them,
 * whether the event is sent over JMX, by bean name, by a list of names or by group. Each call
 * returns a map from bean name to success or fail. A changed code row is restored and reloaded in
 * finally, so later tests see the original name.
 */
package brariza.sprout.foundry.reload;

import static org.junit.Assert.assertEquals;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import javax.management.ObjectName;
import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import brariza.sprout.example.ExampleWebTestSupport;
import brariza.sprout.foundry.resourcebundle.code.CodeSource;

/** The reload of beans over JMX */
public class ReloadMulticasterTest extends ExampleWebTestSupport {

	@Test
	public void aChangedCodeIsAnsweredOnlyAfterAReloadOverJmx() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(wac.getBean("dataSource", DataSource.class));
		assertEquals("Female", femaleName());
		// The database row changes here, but the code source does not reread it on its own.
		jdbc.update("UPDATE NSF_CODE SET CODE_NAME = 'Woman' WHERE CODE_ID = 'F' AND LOCALE_ID = 'en_US'");
		try {
			// Still the old name: the code source answers from what it loaded earlier.
			assertEquals("Female", femaleName());

			registerMBeansAgain();
		// The reload is started through the platform MBean server, under the object name the
		// multicaster is registered with, passing no arguments.
		Object result = ManagementFactory.getPlatformMBeanServer().invoke(
					new ObjectName("brariza.sprout.foundry:type=reload,name=reloadMulticaster"), "multicastReloadingEvent",
					new Object[0], new String[0]);

			// A reload without names reaches every listener. Each listener appears once in the
			// result, in the order shown.
			assertEquals("{urlSecurityMetadataSource=success, codeSource=success, legacyCodeSource=success}", result.toString());
			assertEquals("Woman", femaleName());
		} finally {
			jdbc.update("UPDATE NSF_CODE SET CODE_NAME = 'Female' WHERE CODE_ID = 'F' AND LOCALE_ID = 'en_US'");
			// The reload after restoring the row puts the original name back into the shared code
			// source.
			wac.getBean(ReloadMulticaster.class).multicastReloadingEvent();
		}
	}

	@Test
	public void reloadsByNameNamesAndGroupAndAnswersFail() throws Exception {
		ReloadMulticaster multicaster = wac.getBean(ReloadMulticaster.class);
		assertEquals(Collections.singletonMap("codeSource", "success"), multicaster.multicastReloadingEvent("codeSource"));
		// For a list of names, the result map keeps the order in which the names were given.
		assertEquals("{legacyCodeSource=success, codeSource=success}",
				multicaster.multicastReloadingEvent(new ArrayList<String>(Arrays.asList("legacyCodeSource", "codeSource"))).toString());
		// The group "code" holds both code sources, while an unknown group reaches no bean and
		// yields an empty map.
		assertEquals("{codeSource=success, legacyCodeSource=success}", multicaster.multicastGroupReloadingEvent("code").toString());
		assertEquals(Collections.emptyMap(), multicaster.multicastGroupReloadingEvent("none"));
		// An unknown bean name gives a single result entry rather than an entry under that name.
		assertEquals(Collections.singletonMap("result", "fail"), multicaster.multicastReloadingEvent("noSuchBean"));
	}

	@Test
	public void aFailingReloadAnswersFailByBeanName() throws Exception {
		// A bare context with one listener whose reload always throws keeps the example's beans
		// out of this test.
		GenericApplicationContext context = new GenericApplicationContext(new DefaultListableBeanFactory());
		context.getBeanFactory().registerSingleton("broken", new ReloadListener() {
			public void setBeanName(String name) {
			}

			public int getOrder() {
				return 0;
			}

			public String getBeanName() {
				return "broken";
			}

			public String getGroup() {
				return null;
			}

			public void reload() throws Throwable {
				throw new IllegalStateException("cannot reload");
			}
		});
		context.refresh();
		ReloadMulticaster multicaster = new ReloadMulticaster();
		multicaster.setApplicationContext(context);
		// As done here, the context is set before afterPropertiesSet, and both come before any
		// event is multicast.
		multicaster.afterPropertiesSet();

		Map<String, String> result = multicaster.multicastReloadingEvent();
		// The thrown exception does not propagate; it is reported as fail under the listener's
		// bean name.
		assertEquals(Collections.singletonMap("broken", "fail"), result);
	}

	private String femaleName() {
		return wac.getBean("codeSource", CodeSource.class).getCategoryCode("SYS", "GENDER", "F", Locale.US).getCodeName();
	}
}
