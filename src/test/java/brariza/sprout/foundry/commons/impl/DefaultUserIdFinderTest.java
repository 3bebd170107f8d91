/*
 * Checks DefaultUserIdFinder's precedence on a single request that gains more state at each step.
 * With nothing set it yields GUEST and creates no session. A session attribute then wins, and
 * after that a principal wins over the session attribute.
 */
package brariza.sprout.foundry.commons.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import brariza.sprout.foundry.constants.SproutConstants;

public class DefaultUserIdFinderTest {

	private DefaultUserIdFinder finder = new DefaultUserIdFinder();

	@Test
	public void principalThenSessionThenGuestWithoutCreatingSession() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		assertEquals("GUEST", finder.getUserId(request));
		// A null here proves that getUserId looked for the session without creating one.
		assertNull(request.getSession(false));

		request.getSession().setAttribute(SproutConstants.SESSION_KEY_USERID_FOR_NOT_USING_SPRING_SECURITY, "kim");
		assertEquals("kim", finder.getUserId(request));

		request.setUserPrincipal(new java.security.Principal() {
			public String getName() {
				return "lee";
			}
		});
		// The session still holds "kim", so "lee" shows that the principal is checked before the
		// session.
		assertEquals("lee", finder.getUserId(request));
	}
}
