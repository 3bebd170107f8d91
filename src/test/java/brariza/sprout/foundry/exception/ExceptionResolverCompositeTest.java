/*
 * Sends requests to the example's error endpoints through MockMvc and reads the JSON that the
 * configured ExceptionResolverComposite and DefaultExceptionHandlerV2 write back. It checks result
 * codes, messages and message codes, including the E1003 answer for an unmapped URL. One test also
 * builds a composite by hand over a SimpleMappingExceptionResolver, to show that a delegate's view
 * keeps its name and still gains the common fields. The last test runs
 * BcmResponseConvertInterceptor on a ModelAndView and on null.
 */
package brariza.sprout.foundry.exception;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.SimpleMappingExceptionResolver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import brariza.sprout.example.ExampleWebTestSupport;
import brariza.sprout.foundry.exception.hanlder.impl.DefaultExceptionCodeResolver;
import brariza.sprout.foundry.exception.hanlder.impl.DefaultExceptionHandlerV2;
import brariza.sprout.foundry.exception.hanlder.impl.DefaultExceptionMessageResolver;
import brariza.sprout.foundry.exception.hanlder.web.BcmResponseConvertInterceptor;
import brariza.sprout.foundry.exception.hanlder.web.ExceptionResolverComposite;
import brariza.sprout.foundry.exception.hanlder.web.ModelAndViewExceptionTranslator;

/** Exceptions to responses through the example's ExceptionResolverComposite and DefaultExceptionHandlerV2 */
public class ExceptionResolverCompositeTest extends ExampleWebTestSupport {

	@Test
	public void bizExceptionWithArgumentsAnswersItsCodeAndFilledMessage() throws Exception {
		// The item parameter reaches the message, which reads "Only 3 of pear are left.".
		JsonNode json = json(get("/example/error/biz").param("item", "pear"));
		assertEquals("EX001", json.get("result").asText());
		assertEquals("Only 3 of pear are left.", json.get("resultMessage").asText());
		// No message code of its own is given, so the message code equals the result code.
		assertEquals("EX001", json.get("resultMessageCode").asText());
	}

	@Test
	public void bizExceptionWithItsOwnModelAndViewKeepsIt() throws Exception {
		// The controller's own ModelAndView entry "item" survives, and the result code is added
		// next to it.
		JsonNode json = json(get("/example/error/view"));
		assertEquals("kept", json.get("item").asText());
		assertEquals("EX002", json.get("result").asText());
	}

	@Test
	public void listedClassGetsItsCodeUnlistedGetsE0000() throws Exception {
		// In the example context, IllegalArgumentException is mapped to E2000.
		assertEquals("E2000", json(get("/example/error/argument")).get("result").asText());
		JsonNode unlisted = json(get("/example/error/nested"));
		assertEquals("E0000", unlisted.get("result").asText());
		// The example's message source gives this text for the E0000 fallback.
		assertEquals("A system error occurred.", unlisted.get("resultMessage").asText());
	}

	@Test
	public void unmappedUrlAnswersE1003WithTheUri() throws Exception {
		// No controller maps this path. The answer is E1003, with the request URI placed in the
		// message.
		JsonNode json = json(get("/no/such/page"));
		assertEquals("E1003", json.get("result").asText());
		assertEquals("No controller handles /no/such/page.", json.get("resultMessage").asText());
	}

	@Test
	public void delegateResolversAreAskedAndTheirViewGetsTheCommonFields() throws Exception {
		// the example's delegate (DefaultHandlerExceptionResolver) sends the status itself
		assertEquals(405, mockMvc.perform(post("/example/hello")).andReturn().getResponse().getStatus());

		SimpleMappingExceptionResolver mapping = new SimpleMappingExceptionResolver();
		mapping.setDefaultErrorView("errorPage");
		DefaultExceptionHandlerV2 handler = new DefaultExceptionHandlerV2();
		// The web context serves as the message source, so the hand-built handler uses the
		// example's messages.
		handler.setMessageSource(wac);
		handler.setStrategies(new ArrayList<Object>(Arrays.asList(new DefaultExceptionCodeResolver(),
				new DefaultExceptionMessageResolver(), new ModelAndViewExceptionTranslator())));
		// afterPropertiesSet prepares the handler here, in place of init.
		handler.afterPropertiesSet();
		ExceptionResolverComposite composite = new ExceptionResolverComposite();
		composite.setExceptionResolvers(Arrays.<HandlerExceptionResolver> asList(mapping));
		composite.setExceptionHandler(handler);

		// The handler argument is null, which the composite accepts.
		ModelAndView mv = composite.resolveException(new MockHttpServletRequest(), new MockHttpServletResponse(), null,
				new IllegalStateException("failed"));
		// The delegate's view name "errorPage" is kept, and the handler adds the E0000 result to
		// its model.
		assertEquals("errorPage", mv.getViewName());
		assertEquals("E0000", mv.getModel().get("result"));
	}

	@Test
	public void bcmResponseConvertInterceptorAddsTheOldFieldsAndSkipsNoModelAndView() throws Exception {
		BcmResponseConvertInterceptor interceptor = new BcmResponseConvertInterceptor();
		// The model holds only "result", which postHandle copies into errorCode.
		ModelAndView mv = new ModelAndView("jsonView", "result", "E0000");
		interceptor.postHandle(new MockHttpServletRequest(), new MockHttpServletResponse(), null, mv);
		assertEquals("E0000", mv.getModel().get("errorCode"));
		assertEquals("fail", mv.getModel().get("__rsltStatus__"));

		// A null ModelAndView is skipped. The test passes only if nothing is thrown.
		interceptor.postHandle(new MockHttpServletRequest(), new MockHttpServletResponse(), null, null);
	}

	private JsonNode json(RequestBuilder request) throws Exception {
		// Parses the whole response body as a JSON tree, so each test reads fields by name.
		return new ObjectMapper().readTree(mockMvc.perform(request).andReturn().getResponse().getContentAsString());
	}
}
