/*
 * Sends requests through the security filter chain, in front of the example's dispatcher. It
 * checks that URL roles come from the database and change only after a reload, and that login
 * reads JSON only on ".json" URIs and form fields elsewhere. It also checks that a second login of
 * the same user expires the first session in the cache that the registry shares between nodes. The
 * role-mapping row changed in the first test is restored and reloaded in finally.
 */
package brariza.sprout.foundry.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import javax.servlet.Filter;
import javax.sql.DataSource;

import net.sf.ehcache.Ehcache;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.web.WebAttributes;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import brariza.sprout.example.ExampleWebTestSupport;
import brariza.sprout.foundry.reload.ReloadMulticaster;
import brariza.sprout.foundry.security.core.session.ClustedSessionRegistry;

/** URL authorization, JSON login and one session per user through the example's springSecurityFilterChain */
public class SecurityTest extends ExampleWebTestSupport {

	/**
	 * This MockMvc runs requests through the security filter chain, which the inherited mockMvc
	 * does not include.
	 */
	private MockMvc secured;

	@Before
	public void setUpSecurity() {
		// The filter chain is looked up in the parent of the web context.
		secured = MockMvcBuilders.webAppContextSetup(wac)
				.addFilters(wac.getParent().getBean("springSecurityFilterChain", Filter.class)).build();
	}

	@Test
	public void urlRolesComeFromTheDbAndChangeOnlyOnReload() throws Exception {
		MockHttpSession user = login("user");
		// An anonymous request to the admin URL is refused with 403, the same status a logged-in
		// user without the role gets.
		secured.perform(get("/example/admin/info")).andExpect(status().isForbidden());
		secured.perform(get("/example/admin/info").session(user)).andExpect(status().isForbidden());
		secured.perform(get("/example/admin/info").session(login("admin"))).andExpect(status().isOk());
		secured.perform(get("/example/user/info").session(user)).andExpect(status().isOk());
		secured.perform(get("/example/hello")).andExpect(status().isOk());

		JdbcTemplate jdbc = new JdbcTemplate(wac.getBean("dataSource", DataSource.class));
		jdbc.update("UPDATE NSF_ROLE_URL_MAPPING SET ROLE_ID = 'ROLE_USER' WHERE URL_ID = 'U001'");
		try {
			// The changed mapping row has no effect until the URL security metadata source is
			// reloaded.
			secured.perform(get("/example/admin/info").session(user)).andExpect(status().isForbidden());
			wac.getBean(ReloadMulticaster.class).multicastReloadingEvent("urlSecurityMetadataSource");
			// After the reload, ROLE_USER is enough for the admin URL, with the same session as
			// before.
			secured.perform(get("/example/admin/info").session(user)).andExpect(status().isOk());
		} finally {
			jdbc.update("UPDATE NSF_ROLE_URL_MAPPING SET ROLE_ID = 'ROLE_ADMIN' WHERE URL_ID = 'U001'");
			// Restoring the row is followed by another reload, so the admin-only rule is back in
			// force for later tests.
			wac.getBean(ReloadMulticaster.class).multicastReloadingEvent("urlSecurityMetadataSource");
		}
	}

	@Test
	public void jsonLoginOnDotJsonFormLoginElsewhereForwardingWithTheExtension() throws Exception {
		// A ".json" login reads the credentials from a JSON body and forwards to the success page
		// with the extension added.
		secured.perform(post("/login.json").contentType(MediaType.APPLICATION_JSON).content("{\"username\":\"user\",\"password\":\"user\"}"))
				.andExpect(forwardedUrl("/example/security/login-success.json"));
		secured.perform(post("/login").param("username", "user").param("password", "user"))
				.andExpect(forwardedUrl("/example/security/login-success"));

		// Form fields sent to "/login.json" are not read, so authentication fails with "Bad
		// credentials" and forwards to the JSON failure page.
		MvcResult failed = secured.perform(post("/login.json").param("username", "user").param("password", "user"))
				.andExpect(forwardedUrl("/example/security/login-failure.json")).andReturn();
		assertEquals("Bad credentials",
				((AuthenticationException) failed.getRequest().getAttribute(WebAttributes.AUTHENTICATION_EXCEPTION)).getMessage());
		// Likewise, a JSON body sent to "/login" carries no form fields and fails.
		secured.perform(post("/login").contentType(MediaType.APPLICATION_JSON).content("{\"username\":\"user\",\"password\":\"user\"}"))
				.andExpect(forwardedUrl("/example/security/login-failure"));

		secured.perform(get("/logout.json").session(login("user"))).andExpect(forwardedUrl("/example/security/logout-success.json"));
	}

	@Test
	public void aSecondLoginExpiresTheFirstSessionOnEveryNode() throws Exception {
		MockHttpSession first = login("user");
		secured.perform(get("/example/user/info").session(first)).andExpect(status().isOk());
		// The second login of the same user expires the least recently used session, here the
		// first one.
		MockHttpSession second = login("user");

		String refused = secured.perform(get("/example/user/info").session(first)).andReturn().getResponse().getContentAsString();
		// The refused request gets a body that starts with the expiry message rather than the user
		// info.
		assertTrue(refused, refused.startsWith("This session has been expired"));
		secured.perform(get("/example/user/info").session(second)).andExpect(status().isOk());
		Ehcache cache = wac.getBean(ClustedSessionRegistry.class).getSessionIdsCache();
		// The cached entry of the first session is marked expired; the registry keeps its session
		// information in this cache.
		assertTrue(((SessionInformation) cache.get(first.getId()).getObjectValue()).isExpired());
	}

	/**
	 * Logs in through the form and returns the session the login created; the forward to the
	 * success page confirms the credentials were accepted.
	 */
	private MockHttpSession login(String name) throws Exception {
		return (MockHttpSession) secured.perform(post("/login").param("username", name).param("password", name))
				.andExpect(forwardedUrl("/example/security/login-success")).andReturn().getRequest().getSession(false);
	}
}
