/*
 * Checks the result fields and headers added to a controller's JSON response. With a __globId__
 * header, the older field names are used instead, and a redirect URI from the request context is
 * copied into the body.
 */
package brariza.sprout.foundry.webmvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;

import java.util.Collections;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import brariza.sprout.example.ExampleWebTestSupport;

/** The common result fields and headers */
public class CommonFieldSetterTest extends ExampleWebTestSupport {

	@Test
	public void addsTheResultFieldsAndHeaders() throws Exception {
		// The result code and message appear both as response headers and as fields of the body.
		String body = mockMvc.perform(get("/example/hello"))
				.andExpect(header().string("result", "0000"))
				.andExpect(header().string("resultMessage", "ok"))
				.andReturn().getResponse().getContentAsString();

		JsonNode json = new ObjectMapper().readTree(body);
		assertEquals("0000", json.get("result").asText());
		assertEquals("ok", json.get("resultMessage").asText());
	}

	@Test
	public void oldVersionFieldsWithAGlobIdHeader() throws Exception {
		// The __globId__ header, together with a request context map that carries a redirect URI,
		// selects the older field set.
		String body = mockMvc.perform(get("/example/hello").header("__globId__", "G1")
				.requestAttr("__NSF_CONTEXT__", Collections.singletonMap("__redirectUri__", "/next")))
				.andReturn().getResponse().getContentAsString();

		JsonNode json = new ObjectMapper().readTree(body);
		assertEquals("M3000000", json.get("__rsltMsgCd__").asText());
		assertEquals("ok", json.get("__rsltMsg__").asText());
		assertEquals("/next", json.get("__redirectUri__").asText());
		// In the older format the newer result field is absent.
		assertFalse(json.has("result"));
	}
}
