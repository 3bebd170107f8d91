/*
 * Checks ExampleCodeControllerTest.code in two steps. First it parses both the actual response
 * body and the expected JSON as maps and requires only their "result" entries to be equal. Then it
 * requires the request URI to be /example/codes/SYS/GENDER/F.
 */
package brariza.sprout.example.web;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.springframework.test.web.servlet.ResultActions;

import com.fasterxml.jackson.databind.ObjectMapper;

/** Called by ControllerTestSupport.resultCompare for ExampleCodeControllerTest.code, with its -expected.json */
public class ExampleCodeControllerTestCompare {

	public void codeCompare(ResultActions result, String expected) throws Exception {
		ObjectMapper om = new ObjectMapper();
		Map<?, ?> response = om.readValue(result.andReturn().getResponse().getContentAsString(), Map.class);
		// Only "result" is compared. Other keys in either body may differ without failing the
		// test.
		assertEquals(om.readValue(expected, Map.class).get("result"), response.get("result"));
		// The URI shows that the request builder put the path variables into the mapping's path.
		assertEquals("/example/codes/SYS/GENDER/F", result.andReturn().getRequest().getRequestURI());
	}
}
