/*
 * Runs ExampleController.hello through ControllerTestSupport, which init prepares for this class.
 * The test then checks the session that init set up, the response JSON file left beside the
 * compiled class, and the returned data map. It also checks that an OPTIONS request with an empty
 * body leaves the returned data map null instead of failing.
 */
package brariza.sprout.example.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.test.web.servlet.ResultActions;

import brariza.sprout.test.support.ControllerTestSupport;

/** A controller test from JSON files beside this class */
public class ExampleControllerTest extends ControllerTestSupport {

	@Test
	public void hello() throws Exception {
		init(ExampleController.class, "hello", String.class, String.class);
		// The session already holds "kim" before any request is sent, so init itself sets up the
		// session.
		assertEquals("kim", getHttpSession().getAttribute("userId"));

		ResultActions result = handleResult(mockMvc.perform(createRequestBuilder()));
		resultCompare(result);

		// The file is resolved next to the compiled test class, and handleResult and resultCompare
		// are expected to have written it there.
		File response = new File(getClass().getResource("ExampleControllerTest.class").toURI().resolve("ExampleControllerTest-hello-response.json"));
		assertTrue(FileUtils.readFileToString(response, "UTF-8").contains("\"greeting\":\"hello kim\""));
		assertEquals("M001", getReturnDataMap().get("menuId"));
	}

	@Test
	public void anEmptyBodyIsHandledWithoutAMap() throws Exception {
		init(ExampleController.class, "hello", String.class, String.class);

		// An OPTIONS request gets an empty body, so there is no map to read. handleResult must
		// still complete.
		handleResult(mockMvc.perform(options("/example/hello")));
		assertNull(getReturnDataMap());
	}
}
