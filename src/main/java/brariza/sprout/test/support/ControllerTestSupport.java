/*
 * Starts the full web application context for controller tests and, before each test, builds a
 * MockMvc from that context. Requests in a test then pass through the application's own configured
 * beans.
 */
package brariza.sprout.test.support;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.setup.DefaultMockMvcBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Order matters: a bean defined in a later XML location replaces a same-named bean from an earlier
 * one.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(locations = {
		"classpath:/META-INF/spring/sprout-root.xml"
		, "classpath:/META-INF/spring/test-context-config.xml"
		, "classpath:/META-INF/spring/sprout-main.xml"
})
@ActiveProfiles("test")
@TransactionConfiguration(defaultRollback = true)
public class ControllerTestSupport extends ControllerTestSupportCore {
	// The Spring runner injects this before any @Before method runs, so setup can use it.
	@Autowired
	private WebApplicationContext context;

	@Override
	@Before
	public void setup() {
		// Builds from the loaded context, so its controllers and converters are used instead of
		// ones registered by hand.
		DefaultMockMvcBuilder builder = MockMvcBuilders.webAppContextSetup(
				this.context);
		// Reassigns the inherited mockMvc field for each test, so no MockMvc instance is shared
		// between tests.
		mockMvc = builder.build();
	}

}
