/*
 * Exposes three GET lookups through the static CodeSourceAccessor at increasing depth: a group
 * without a category, a group within a category, and a single code. Each result is put under one
 * model key and rendered by the jsonView bean.
 */
package brariza.sprout.example.web;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

import brariza.sprout.foundry.resourcebundle.code.CodeSourceAccessor;

/**
 * 코드 조회 예제. CodeSourceAccessor 가 요청의 로케일(Accept-Language)로 코드를 찾는다.
 */
@Controller
@RequestMapping("/example/codes")
public class ExampleCodeController {

	/** SYS.{group} */
	@RequestMapping(value = "/{group}", method = RequestMethod.GET)
	public ModelAndView commonGroup(@PathVariable("group") String group) {
		// The path has no category segment, so the one-argument overload is used; for example,
		// /example/codes/GENDER arrives here with group "GENDER".
		return new ModelAndView("jsonView", "codes", CodeSourceAccessor.getGroupCode(group));
	}

	/** {category}.{group} */
	@RequestMapping(value = "/{category}/{group}", method = RequestMethod.GET)
	public ModelAndView group(@PathVariable("category") String category, @PathVariable("group") String group) {
		return new ModelAndView("jsonView", "codes", CodeSourceAccessor.getGroupCode(category, group));
	}

	/** {category}.{group}.{codeId} */
	@RequestMapping(value = "/{category}/{group}/{codeId}", method = RequestMethod.GET)
	public ModelAndView code(@PathVariable("category") String category, @PathVariable("group") String group,
			@PathVariable("codeId") String codeId) {
		// The model key here is the singular "code", unlike "codes" in the two group lookups, so
		// clients read a different JSON field.
		return new ModelAndView("jsonView", "code", CodeSourceAccessor.getCode(category, group, codeId));
	}
}
