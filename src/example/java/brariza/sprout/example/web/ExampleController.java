/*
 * Example Spring MVC handlers under /example, each returning a small JSON result. Three build a
 * jsonView ModelAndView and one relies on @ResponseBody conversion. The order POST is marked with
 * DuplicatedSubmitChecker, and /biz records business statistics against the current request.
 */
package brariza.sprout.example.web;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import brariza.sprout.foundry.webmvc.interceptors.DuplicatedSubmitChecker;
import brariza.sprout.log.monitor.BizStatisticsUtil;

/**
 * 예제 컨트롤러. 응답은 "jsonView" (MappingJackson2JsonView) 로 JSON 이 된다.
 */
@Controller
@RequestMapping("/example")
public class ExampleController {

	@RequestMapping(value = "/hello", method = RequestMethod.GET)
	public ModelAndView hello(@RequestParam(value = "name", defaultValue = "sprout") String name,
			@RequestHeader(value = "__menuId__", required = false) String menuId) {
		ModelAndView mv = new ModelAndView("jsonView");
		mv.addObject("greeting", "hello " + name);
		// menuId is null when the __menuId__ header is absent, because required is false. A
		// missing name falls back to "sprout", while ?name=kim gives the greeting "hello kim".
		mv.addObject("menuId", menuId);
		return mv;
	}

	@ResponseBody
	@RequestMapping(value = "/body", method = RequestMethod.GET)
	public Map<String, Object> body(@RequestParam(value = "name", defaultValue = "sprout") String name) {
		// The returned map is written straight to the response body without view resolution, so
		// the JSON holds only "name".
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("name", name);
		return body;
	}

	@DuplicatedSubmitChecker
	@RequestMapping(value = "/order", method = RequestMethod.POST)
	public ModelAndView order(@RequestParam("item") String item) {
		ModelAndView mv = new ModelAndView("jsonView");
		mv.addObject("ordered", item);
		return mv;
	}

	@RequestMapping(value = "/biz", method = RequestMethod.GET)
	public ModelAndView biz(HttpServletRequest request, @RequestParam("item") String item) {
		// Both statistics calls take the request, so the data is attached to the current request.
		// Because item is a required parameter, a request without it fails binding before this
		// method runs.
		BizStatisticsUtil.putData(request, "order.item", item);
		BizStatisticsUtil.accumulateCount(request, "orderCount");
		ModelAndView mv = new ModelAndView("jsonView");
		mv.addObject("item", item);
		return mv;
	}
}
