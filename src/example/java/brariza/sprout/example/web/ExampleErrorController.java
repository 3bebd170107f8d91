/*
 * Handlers that only throw, showing how different exceptions become responses. They cover a coded
 * BizException with arguments, a BizException carrying a prepared ModelAndView, a plain
 * IllegalArgumentException, and an IllegalStateException that wraps a coded exception around an
 * IOException root.
 */
package brariza.sprout.example.web;

import java.io.IOException;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

import brariza.sprout.foundry.exception.BizException;

/**
 * 예외를 던지는 예제 컨트롤러. ExceptionResolverComposite 가 JSON 응답으로 바꾼다.
 */
@Controller
@RequestMapping("/example/error")
public class ExampleErrorController {

	@RequestMapping("/biz")
	public ModelAndView biz(@RequestParam(value = "item", defaultValue = "apple") String item) {
		// The arguments are the item and the number 3, so a request to /example/error/biz with no
		// parameter gives the arguments {"apple", 3}.
		throw new BizException("EX001", new Object[] { item, 3 });
	}

	@RequestMapping("/view")
	public ModelAndView view() {
		ModelAndView mv = new ModelAndView("jsonView");
		mv.addObject("item", "kept");
		// The model built above is attached to the thrown exception instead of being returned, so
		// it reaches the exception handling.
		throw new BizException("EX002").setModelAndView(mv);
	}

	@RequestMapping("/argument")
	public ModelAndView argument() {
		throw new IllegalArgumentException("bad argument");
	}

	@RequestMapping("/nested")
	public ModelAndView nested() {
		IOException root = new IOException("disk is full");
		// The chain is three levels deep: IllegalStateException, then ExampleCodedException
		// "EX100" with parameter "42", then the IOException root.
		throw new IllegalStateException("order failed",
				new ExampleCodedException("EX100", new String[] { "42" }, root));
	}
}
