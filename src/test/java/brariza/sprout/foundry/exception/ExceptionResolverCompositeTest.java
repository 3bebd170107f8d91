package brariza.sprout.foundry.exception;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import org.junit.Test;
import org.springframework.test.web.servlet.RequestBuilder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import brariza.sprout.example.ExampleWebTestSupport;

/** J7 through the example's ExceptionResolverComposite and DefaultExceptionHandlerV2 */
public class ExceptionResolverCompositeTest extends ExampleWebTestSupport {

	@Test
	public void bizExceptionWithArgumentsAnswersItsCodeAndFilledMessage() throws Exception {
		JsonNode json = json(get("/example/error/biz").param("item", "pear"));
		assertEquals("EX001", json.get("result").asText());
		assertEquals("Only 3 of pear are left.", json.get("resultMessage").asText());
		assertEquals("EX001", json.get("resultMessageCode").asText());
	}

	@Test
	public void bizExceptionWithItsOwnModelAndViewKeepsIt() throws Exception {
		JsonNode json = json(get("/example/error/view"));
		assertEquals("kept", json.get("item").asText());
		assertEquals("EX002", json.get("result").asText());
	}

	@Test
	public void listedClassGetsItsCodeUnlistedGetsE0000() throws Exception {
		assertEquals("E2000", json(get("/example/error/argument")).get("result").asText());
		JsonNode unlisted = json(get("/example/error/nested"));
		assertEquals("E0000", unlisted.get("result").asText());
		assertEquals("A system error occurred.", unlisted.get("resultMessage").asText());
	}

	@Test
	public void unmappedUrlAnswersE1003WithTheUri() throws Exception {
		JsonNode json = json(get("/no/such/page"));
		assertEquals("E1003", json.get("result").asText());
		assertEquals("No controller handles /no/such/page.", json.get("resultMessage").asText());
	}

	private JsonNode json(RequestBuilder request) throws Exception {
		return new ObjectMapper().readTree(mockMvc.perform(request).andReturn().getResponse().getContentAsString());
	}
}
