/*
 * Checks code lookups through the example controller for the request's locale, and then the rules
 * of the database-backed code source directly. The HTTP tests cover lookup by group, by category
 * and group, and by single code, plus a group found only through a parent. The direct tests build
 * fresh sources with no caching or with a cache time, and show how a null or missing locale falls
 * back to the default locale. Rows changed in the shared table are restored in finally blocks.
 */
package brariza.sprout.foundry.resourcebundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import brariza.sprout.example.ExampleWebTestSupport;
import brariza.sprout.foundry.resourcebundle.code.CodeVO;
import brariza.sprout.foundry.resourcebundle.code.DBReloadableResourceBundleCodeSource;

/** The code lookup over HTTP, then the rules of DBReloadableResourceBundleCodeSource */
public class CodeSourceTest extends ExampleWebTestSupport {

	@Test
	public void looksUpCodesForTheRequestLocaleWithParentFallback() throws Exception {
		// A single path segment looks up a group; with the Korean locale the Korean names are
		// returned in table order.
		assertEquals("[Y:예, N:아니오]", names(codes("/example/codes/common", Locale.KOREA)));
		assertEquals("[M:Male, F:Female]", names(codes("/example/codes/GENDER", Locale.US)));
		assertEquals("[READY:Ready, DONE:Done]", names(codes("/example/codes/ORDER/STATUS", Locale.US)));
		// Three segments name a category, a group and a code, and the response carries one code
		// object instead of a list.
		assertEquals("여성", codes("/example/codes/SYS/GENDER/F", Locale.KOREA).get("code").get("codeName").asText());
		// a group only the parent has, asked twice
		assertEquals("[004:Kookmin Bank, 088:Shinhan Bank]", names(codes("/example/codes/LEGACY/BANK", Locale.US)));
		assertEquals("[004:Kookmin Bank, 088:Shinhan Bank]", names(codes("/example/codes/LEGACY/BANK", Locale.US)));
		// An unknown group comes back as a JSON null under "codes", not as an empty list.
		assertTrue(codes("/example/codes/NO/SUCH", Locale.US).get("codes").isNull());
	}

	@Test
	public void theDefaultCacheAnswersEachCodeOnceLikeAFreshLookup() {
		DBReloadableResourceBundleCodeSource cached = source();
		DBReloadableResourceBundleCodeSource fresh = source();
		// A cache time of zero makes this source reread the table on each lookup, giving a
		// reference to compare against the cached source.
		fresh.setCacheSeconds(0);

		assertEquals("[M:Male, F:Female]", names(cached.getGroupCode("SYS", "GENDER", Locale.US)));
		assertEquals("[M:남성, F:여성]", names(cached.getGroupCode("SYS", "GENDER", Locale.KOREA)));
		// Asking the same locale again after another locale, the cached source gives the same list
		// as a fresh read.
		assertEquals(names(fresh.getGroupCode("SYS", "GENDER", Locale.US)), names(cached.getGroupCode("SYS", "GENDER", Locale.US)));
	}

	@Test
	public void aNullLocaleFallsBackToTheDefaultLocale() {
		// The row is stored under the JVM's default locale. A lookup with a null locale finds it
		// only by falling back to that locale.
		jdbc().update("INSERT INTO NSF_CODE (CATEGORY, GROUP_ID, CODE_ID, LOCALE_ID, CODE_NAME, USE_FLAG) VALUES ('SYS', 'COLOR', 'R', ?, 'Red', 'Y')",
				Locale.getDefault().toString());

		assertEquals("[R:Red]", names(source().getGroupCode("SYS", "COLOR", null)));
	}

	@Test
	public void aLocaleWithoutTheCodesFallsBackToTheDefaultLocalesOwnCodes() {
		String insert = "INSERT INTO NSF_CODE (CATEGORY, GROUP_ID, CODE_ID, LOCALE_ID, CODE_NAME, USE_FLAG) VALUES ('SYS', 'SIZE', 'L', ?, ?, 'Y')";
		jdbc().update(insert, Locale.getDefault().toString(), "Large");
		DBReloadableResourceBundleCodeSource cached = source();
		// A 60-second cache keeps what the first lookup read, so the second lookup below is
		// answered from that cache.
		cached.setCacheSeconds(60);

		// There are no Korean SIZE rows yet, so the Korean lookup falls back to the row stored for
		// the default locale.
		assertEquals("[L:Large]", names(cached.getGroupCode("SYS", "SIZE", Locale.KOREA)));
		// the default locale's table, read by the Korean lookup above, holds the default locale's codes
		assertEquals("[L:Large]", names(cached.getGroupCode("SYS", "SIZE", Locale.getDefault())));
		// A new source with French, which also has no rows, falls back to the same default-locale
		// row.
		assertEquals("[L:Large]", names(source().getGroupCode("SYS", "SIZE", Locale.FRANCE)));
		jdbc().update(insert, "ko_KR", "대");
		// Once a Korean row exists, a new source prefers it over the default-locale fallback.
		assertEquals("[L:대]", names(source().getGroupCode("SYS", "SIZE", Locale.KOREA)));
	}

	@Test
	public void cacheSecondsZeroReadsFreshRowsTheDefaultKeepsThemUntilReload() throws Exception {
		DBReloadableResourceBundleCodeSource fresh = source();
		fresh.setCacheSeconds(0);
		DBReloadableResourceBundleCodeSource cached = source();
		assertEquals("Ready", fresh.getCategoryCode("ORDER", "STATUS", "READY", Locale.US).getCodeName());
		assertEquals("Ready", cached.getCategoryCode("ORDER", "STATUS", "READY", Locale.US).getCodeName());
		jdbc().update("UPDATE NSF_CODE SET CODE_NAME = 'Prepared' WHERE CODE_ID = 'READY' AND LOCALE_ID = 'en_US'");
		try {
			assertEquals("Prepared", fresh.getCategoryCode("ORDER", "STATUS", "READY", Locale.US).getCodeName());
			// The default cache time keeps the name read before the update, while the zero-second
			// source already sees the new name.
			assertEquals("Ready", cached.getCategoryCode("ORDER", "STATUS", "READY", Locale.US).getCodeName());
			// An explicit reload drops the cached rows, so the next lookup reads the updated name.
			cached.reload();
			assertEquals("Prepared", cached.getCategoryCode("ORDER", "STATUS", "READY", Locale.US).getCodeName());
		} finally {
			jdbc().update("UPDATE NSF_CODE SET CODE_NAME = 'Ready' WHERE CODE_ID = 'READY' AND LOCALE_ID = 'en_US'");
		}
	}

	/**
	 * Each call gives a new source outside the context, with only the data source set and nothing
	 * cached yet.
	 */
	private DBReloadableResourceBundleCodeSource source() {
		DBReloadableResourceBundleCodeSource source = new DBReloadableResourceBundleCodeSource();
		source.setDataSource(wac.getBean("dataSource", DataSource.class));
		return source;
	}

	private JdbcTemplate jdbc() {
		return new JdbcTemplate(wac.getBean("dataSource", DataSource.class));
	}

	private JsonNode codes(String url, Locale locale) throws Exception {
		// The request locale is set on the mock request, and the controller picks the code locale
		// from it.
		return new ObjectMapper().readTree(mockMvc.perform(get(url).locale(locale)).andReturn()
				.getResponse().getContentAsString());
	}

	/**
	 * Both overloads render codes as "id:name" in list order, so one expected string fits HTTP and
	 * direct results alike.
	 */
	private static String names(JsonNode json) {
		List<String> names = new ArrayList<String>();
		for (JsonNode code : json.get("codes")) {
			names.add(code.get("codeId").asText() + ":" + code.get("codeName").asText());
		}
		return names.toString();
	}

	private static String names(List<CodeVO> codes) {
		List<String> names = new ArrayList<String>();
		for (CodeVO code : codes) {
			names.add(code.getCodeId() + ":" + code.getCodeName());
		}
		return names.toString();
	}
}
