package brariza.sprout.example.web;

import org.junit.Test;

import brariza.sprout.test.ControllerTestSupport;

/** A controller test from JSON files through the deprecated support class: path variables from the request file, compared by ExampleCodeControllerTestCompare */
@SuppressWarnings("deprecation")
public class ExampleCodeControllerTest extends ControllerTestSupport {

	@Test
	public void code() throws Exception {
		// The three String parameter types select the handler method whose path variables come
		// from the request file.
		init(ExampleCodeController.class, "code", String.class, String.class, String.class);

		resultCompare(handleResult(mockMvc.perform(createRequestBuilder())));
		// The controller's return data must carry a "code" entry.
		assertTrue(getReturnDataMap().containsKey("code"));
	}
}
