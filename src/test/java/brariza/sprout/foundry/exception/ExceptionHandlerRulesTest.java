/*
 * Builds a DefaultExceptionHandlerV2 by hand from a StaticMessageSource and four strategies, and
 * checks how it chooses a result code and a message, including their fallbacks. It also checks
 * three other things: DefaultExceptionHandler under DefaultMvcExceptionResolver, the fields that
 * BcmResponseConvertInterceptor adds, and that the base exceptions reject a null code. setUp must
 * call init after both setters, and initRefusesAStrategyOfNoSupportedType shows that init checks
 * each strategy's type.
 */
package brariza.sprout.foundry.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.ModelAndView;

import brariza.sprout.example.web.ExampleErrorController;
import brariza.sprout.foundry.exception.hanlder.ExceptionTranslator;
import brariza.sprout.foundry.exception.hanlder.impl.DefaultExceptionCodeResolver;
import brariza.sprout.foundry.exception.hanlder.impl.DefaultExceptionHandler;
import brariza.sprout.foundry.exception.hanlder.impl.DefaultExceptionHandlerV2;
import brariza.sprout.foundry.exception.hanlder.impl.DefaultExceptionMessageResolver;
import brariza.sprout.foundry.exception.hanlder.impl.PropertyExceptionCodeResolver;
import brariza.sprout.foundry.exception.hanlder.web.BcmResponseConvertInterceptor;
import brariza.sprout.foundry.exception.hanlder.web.DefaultMvcExceptionResolver;
import brariza.sprout.foundry.exception.hanlder.web.ModelAndViewExceptionTranslator;
import brariza.sprout.foundry.exception.hanlder.web.ModelAndViewResponseResolver;

/** The exception handling rules and the parts a caller may configure instead of the example's */
public class ExceptionHandlerRulesTest {

	/**
	 * Messages are registered for the JVM default locale, and the expected texts below assume that
	 * this locale is the one used.
	 */
	private StaticMessageSource messages = new StaticMessageSource();
	private DefaultExceptionHandlerV2 handler = new DefaultExceptionHandlerV2();

	@Before
	public void setUp() {
		// Arguments are filled in by position. {"pear", 3} gives "Only 3 of pear are left."
		messages.addMessage("EX001", Locale.getDefault(), "Only {1} of {0} are left.");
		messages.addMessage("MSG01", Locale.getDefault(), "Message of its own code {0}.");
		// Maps exception class names to codes. IllegalArgumentException gets E2000.
		Properties codes = new Properties();
		codes.setProperty(IllegalArgumentException.class.getName(), "E2000");
		codes.setProperty(BizException.class.getName(), "E2999");
		PropertyExceptionCodeResolver property = new PropertyExceptionCodeResolver();
		property.setProperties(codes);
		ModelAndViewExceptionTranslator translator = new ModelAndViewExceptionTranslator();
		translator.setDefaultViewName("jsonView");
		// With this list, a BizException keeps its own code even though E2999 is mapped for its
		// class.
		handler.setStrategies(new ArrayList<Object>(Arrays.asList(new DefaultExceptionCodeResolver(), property,
				new DefaultExceptionMessageResolver(), translator)));
		handler.setMessageSource(messages);
		// init runs after the strategies and the message source are set.
		handler.init();
	}

	@Test
	public void codeResolutionOrderAndFallbacks() {
		// The BizException's own code EX001 wins over the property mapping.
		assertEquals("EX001", handler.getExceptionCode(new BizException("EX001")));
		assertEquals("E2000", handler.getExceptionCode(new IllegalArgumentException()));
		// IllegalStateException is neither a BizException nor listed in the properties, so it
		// falls back to E0000.
		assertEquals("E0000", handler.getExceptionCode(new IllegalStateException()));
	}

	@Test
	public void messageCodeAndArgumentFallbacks() {
		// EX001's text takes "pear" as {0} and 3 as {1}.
		assertEquals("Only 3 of pear are left.", model(new BizException("EX001", new Object[] { "pear", 3 })).get("resultMessage"));
		// The exception has result code EX009 and message code MSG01, so the message comes from
		// MSG01 with "x" filled in, while the result stays EX009.
		ModelAndView ownCode = handler.handle(new BizException("EX009", "MSG01", new Object[] { "x" }, null), ModelAndView.class);
		assertEquals("EX009", ownCode.getModel().get("result"));
		assertEquals("MSG01", ownCode.getModel().get("resultMessageCode"));
		assertEquals("Message of its own code x.", ownCode.getModel().get("resultMessage"));
		// EX404 has no message in the source, so the text falls back to "SystemError". The
		// unmapped IllegalStateException below gets the same text.
		assertEquals("SystemError", model(new BizException("EX404")).get("resultMessage"));
		assertEquals("SystemError", model(new IllegalStateException()).get("resultMessage"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void initRefusesAStrategyOfNoSupportedType() {
		DefaultExceptionHandlerV2 v2 = new DefaultExceptionHandlerV2();
		// The String is none of the supported strategy types, so init throws
		// IllegalArgumentException.
		v2.setStrategies(new ArrayList<Object>(Arrays.asList(new DefaultExceptionCodeResolver(), "not a strategy")));
		v2.init();
	}

	@Test
	public void defaultExceptionHandlerUnderDefaultMvcExceptionResolver() throws Exception {
		DefaultExceptionHandler defaults = new DefaultExceptionHandler();
		defaults.setMessageSource(messages);
		// The older handler takes its translators as a list. Here only
		// ModelAndViewResponseResolver builds the ModelAndView.
		defaults.setExceptionTranslators(Arrays.<ExceptionTranslator> asList(new ModelAndViewResponseResolver()));
		DefaultMvcExceptionResolver resolver = new DefaultMvcExceptionResolver();
		resolver.setExceptionHandler(defaults);
		// The resolver's default view name becomes the view of the ModelAndView that is returned.
		resolver.setDefaultViewName("errorView");
		MockHttpServletRequest request = new MockHttpServletRequest();
		BizException ex = new BizException("EX001", new Object[] { "pear", 3 });

		ModelAndView mv = resolver.resolveException(request, new MockHttpServletResponse(),
				new HandlerMethod(new ExampleErrorController(), "biz", String.class), ex);

		assertEquals("errorView", mv.getViewName());
		assertEquals("EX001", mv.getModel().get("result"));
		assertEquals("Only 3 of pear are left.", mv.getModel().get("resultMessage"));
		// The exception is put both into the model and onto the request under "exception".
		assertSame(ex, mv.getModel().get("exception"));
		assertSame(ex, request.getAttribute("exception"));
		// The older handler also falls back to E0000 for an exception without a code.
		assertEquals("E0000", defaults.getExceptionCode(new IllegalStateException()));
	}

	@Test
	public void bcmResponseConvertInterceptorAddsTheOldUiFields() throws Exception {
		// resolveResponse takes the exception, the code, the message code and the message, and
		// returns a ModelAndView with no view name.
		ModelAndView mv = (ModelAndView) new BcmResponseConvertInterceptor().resolveResponse(new BizException("EX001"), "EX001",
				"EX001", "Only a few left.");
		// postHandle copies the result code into errorCode and the message into errorMessage, and
		// sets __rsltStatus__ to "fail".
		new BcmResponseConvertInterceptor().postHandle(new MockHttpServletRequest(), new MockHttpServletResponse(), null, mv);

		assertEquals("EX001", mv.getModel().get("errorCode"));
		assertEquals("Only a few left.", mv.getModel().get("errorMessage"));
		assertEquals("fail", mv.getModel().get("__rsltStatus__"));
		assertNull(mv.getViewName());
	}

	@Test
	public void baseExceptionsRefuseANullCode() {
		// Each constructor must throw IllegalArgumentException for a null code. The AssertionError
		// is not of the caught type, so it escapes and fails the test.
		for (Runnable r : new Runnable[] { () -> new BaseRuntimeException(null), () -> new BaseCheckedException(null) }) {
			try {
				r.run();
				throw new AssertionError("a null code was taken");
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	/**
	 * Handles the exception with ModelAndView as the target type and returns only its model.
	 */
	private Map<String, Object> model(Throwable e) {
		return handler.handle(e, ModelAndView.class).getModel();
	}
}
