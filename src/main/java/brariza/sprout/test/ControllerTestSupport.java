/*
 * Gives controller tests a Spring web test context built from three XML files under the test
 * profile, with transactions rolled back by default. All test behaviour is inherited from
 * ControllerTestSupportCore.
 */
package brariza.sprout.test;

import brariza.sprout.test.support.ControllerTestSupportCore;

import org.junit.runner.RunWith;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.test.context.web.WebAppConfiguration;

/**
 * Marked deprecated. Its annotations match the same-named class in the support package, but unlike
 * that class it does not override setup.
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
@Deprecated
public class ControllerTestSupport extends ControllerTestSupportCore {
}
