/*
 * Base class for JUnit 4 Spring MVC controller tests that sends a request through MockMvc using
 * JSON fixture files kept beside the test class. A test calls init with the controller type and
 * handler method. The inner resolver then reads the handler's mapping annotations to work out the
 * URL, HTTP method, content type, request parameters and headers. createRequestBuilder loads the
 * request and session fixtures, whose names come from the test class and the calling test method,
 * and builds the mock request. After the request is performed, handleResult checks that it
 * succeeded and stores the response, and resultCompare or resultCompareByExpectedString checks it
 * against the expected fixture.
 */
package brariza.sprout.test.support;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.core.parameters.DefaultSecurityParameterNameDiscoverer;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.result.MockMvcResultHandlers;
import org.springframework.test.web.servlet.result.MockMvcResultMatchers;
import org.springframework.test.web.servlet.setup.DefaultMockMvcBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.ObjectUtils;
import org.springframework.util.PathMatcher;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.WebApplicationContext;

/**
 * Runs under the Spring JUnit 4 runner so the WebApplicationContext field is injected before setup
 * builds MockMvc from it; subclasses supply the context configuration.
 */
@RunWith(SpringJUnit4ClassRunner.class)
public class ControllerTestSupportCore extends Assert {

	private Logger logger = LoggerFactory.getLogger(ControllerTestSupportCore.class);


	/**
	 * Default character encoding, copied into both config maps by the constructor; fixtures are
	 * read and the response file is written with this encoding.
	 */
	private String ENCODING_TYPE = "UTF-8";
	private static final String POSTFIX_REQUEST = "request";
	private static final String POSTFIX_SESSION = "session";
	private static final String POSTFIX_EXPECTED = "expected";
	private static final String POSTFIX_RESPONSE = "response";
	private static final String EXTENSION_JSON = "json";
	private static final String DELIMITER = "-";
	private static final String COMPARE_CLASS_SUFFIX = "Compare";
	/**
	 * Matches one brace-delimited path variable such as {id}, including a regex form such as
	 * {id:\d+}, but never across a slash; makeUrlPath uses it to find placeholders in the mapped
	 * URL.
	 */
	private static final Pattern GLOB_PATTERN = Pattern.compile("\\{((?:\\{[^/]+?\\}|[^/{}]|\\\\[{}])+?)\\}");

	/**
	 * Key in the expected fixture that holds the raw response text when the handler's response is
	 * not a JSON object.
	 */
	private static final String RESPONSE_MAP_RESPONSE_BODY = "responseBody";

	/**
	 * Despite its name this is configuration for the request side (encoding and media type), not
	 * request data; createRequestBuilder declares a local requestMap that hides it.
	 */
	private Map<String, String> requestMap;
	private Map<String, String> responseMap;
	private Map<Filter, String> filterMap;
	private Map<String, String> systemMap;
	private Map<String, String> headerMap;
	/**
	 * Response body parsed as a map by handleResult, or null when the body is not a JSON object.
	 */
	private Map returnDataMap;

	/**
	 * Overrides the request fixture file when set; handleResult and tearDown clear it so the next
	 * request reads its file again.
	 */
	private String requestContent;
	private Map expectedDataMap;
	private String expectedContent;

	public static String CONFIG_MEDIA_TYPE = "mediaType";
	public static String CONFIG_ENCODING_YPE = "encodingType";

	private String urlPostfix;

	protected MockMvc mockMvc;

	@Autowired
	private WebApplicationContext context;

	/**
	 * Name of the test method that called init; every fixture file name is built from it.
	 */
	private String currMethodName;

	private HanlderMethodResolver resolver;

	private final ObjectMapper om = new ObjectMapper();

	/**
	 * Config maps are LinkedHashMaps so headers and filters are applied in the order they were
	 * added. Both sides default to UTF-8 and JSON.
	 */
	public ControllerTestSupportCore() {
		headerMap = new LinkedHashMap();
		requestMap = new LinkedHashMap<>();
		systemMap = new LinkedHashMap<>();

		responseMap = new LinkedHashMap<>();

		this.setEncodingType(ENCODING_TYPE);
		this.setRequestMediaType(MediaType.APPLICATION_JSON_VALUE);
		this.setResponseMediaType(MediaType.APPLICATION_JSON_VALUE);
		this.filterMap = new LinkedHashMap<>();
	}

	@Before
	public void setup() {
		DefaultMockMvcBuilder builder = MockMvcBuilders.webAppContextSetup(this.context);

		for (Map.Entry<Filter, String> entry : filterMap.entrySet()) {
			builder.addFilter(entry.getKey(), entry.getValue());
		}

		this.mockMvc = builder.build();
	}

	public final void init(Class<?> handlerType, String handlerMethodName, Class<?>... parameterTypes)
			throws SecurityException, NoSuchMethodException {
		// Index 0 is getStackTrace and index 1 is init, so index 2 is the method that called init.
		// init must therefore be called directly from the test method, or fixture names will carry
		// the wrong method name.
		currMethodName = Thread.currentThread().getStackTrace()[2].getMethodName();

		resolver = new HanlderMethodResolver();

		Method handlerMethod = null;

		// The exact signature is tried first. If it is missing, the first annotated method of the
		// class with the same name is used instead, and the original exception is rethrown only
		// when no method with that name exists.
		try {
			handlerMethod = handlerType.getMethod(handlerMethodName, parameterTypes);
			getRequestContent();
			getExpectedContent();
		} catch (NoSuchMethodException e) {
			Method[] methods = MethodUtils.getMethodsWithAnnotation(handlerType, RequestMapping.class);
			for (Method tm : methods) {
				if (tm.getName().equals(handlerMethodName)) {
					handlerMethod = tm;
					logger.warn(e.getMessage());
					break;
				}
			}
			if (handlerMethod == null) {
				throw e;
			}
		}

		// The resolver must be initialised before createRequestBuilder, which reads the URL,
		// method, media type, parameters and headers from it.
		resolver.init(handlerType, handlerMethod);
	}

	protected final MockHttpServletRequestBuilder createRequestBuilder() throws IOException {
		return createRequestBuilder(null);
	}

	/**
	 * A null or blank url means the URL is derived from the handler's mapping, with path variables
	 * filled from the request fixture; any other url is used exactly as given.
	 */
	protected final MockHttpServletRequestBuilder createRequestBuilder(String url)
			throws IOException {

		MockHttpServletRequestBuilder builder = null;

		String requestContent = getRequestContent();

		// The whole request fixture must be a JSON object. Its keys feed path variables,
		// parameters and headers, and the same text is also sent unchanged as the request body.
		Map<String, Object> requestMap = om.readValue(requestContent, Map.class);

		if (url == null || "".equals(url.trim())) {
			url = setPathValues(url, requestMap);
		}

		logger.debug("Request Url : {}", url);
		logger.debug("Request BODY : {}", requestContent);

		// Only the first declared RequestMethod is used, and POST is used when the mapping
		// declares none.
		RequestMethod requestMethod = resolver.getRequestMethod();

		switch (requestMethod) {
		case GET:
			builder = MockMvcRequestBuilders.get(url);
			break;
		case POST:
			builder = MockMvcRequestBuilders.post(url);
			break;
		case PUT:
			builder = MockMvcRequestBuilders.put(url);
			break;
		case PATCH:
			builder = MockMvcRequestBuilders.patch(url);
			break;
		case DELETE:
			builder = MockMvcRequestBuilders.delete(url);
			break;
		case OPTIONS:
			builder = MockMvcRequestBuilders.options(url);
			break;
		case TRACE:
			builder = MockMvcRequestBuilders.request(HttpMethod.TRACE, url);
			break;
		case HEAD:
			builder = MockMvcRequestBuilders.request(HttpMethod.HEAD, url);
			break;
		default:
			builder = MockMvcRequestBuilders.post(url);
		}

		builder.headers(getHttpHeaders())
				.session(getHttpSession())
				.accept(MediaType.ALL) // 응답 MediaType 지정
				.contentType(resolver.getConsumeMediaType())
				.content(requestContent).characterEncoding(this.getEncodingType());

		setParameterValues(requestMap, builder);

		setRequestHeaderValues(requestMap, builder);

		return builder;
	}

	public Map<Filter, String> getFilterMap() {
		return filterMap;
	}

	// PathVariable 항목들 세팅해 주기
	private String setPathValues(String url, Map<String, Object> requestMap) {
		try {
			url = makeUrlPath(resolver.getUrl(), requestMap);
			if (urlPostfix != null && url.indexOf(".") == -1) {
				url += "." + urlPostfix;
			}
		} catch (Exception e) {
			logger.trace("stackstace:", e);
		}

		return url;
	}

	// Request header 항목들 세팅해주기
	private void setRequestHeaderValues(Map<String, Object> requestMap,
			MockHttpServletRequestBuilder servletRequestBuilder) {
		try {
			List<Object[]> requestHeaderKeys = resolver.requestHeaders;
			for (Object[] objects : requestHeaderKeys) {
				String key = (String) objects[0];

				if (requestMap.containsKey(key)) {
					String value = String.valueOf(requestMap.get(key));
					if (logger.isDebugEnabled()) {
						logger.debug("Request Header : {}:{}", key, String.valueOf(requestMap.get(key)));
					}

					servletRequestBuilder.header(key, value);
				}
			}

		} catch (Exception e) {
			logger.trace("stackstace:", e);
		}
	}

	// requestParam 항목들 세팅해주기
	private void setParameterValues(Map<String, Object> requestMap,
			MockHttpServletRequestBuilder servletRequestBuilder) {

		try {
			List<Object[]> requestParamKeys = resolver.requestParameter;

			for (Object[] objects : requestParamKeys) {
				String key = (String) objects[0];
				Object type = objects[1];

				if (requestMap.containsKey(key)) {
					String value = String.valueOf(requestMap.get(key));
					if (logger.isDebugEnabled()) {
						logger.debug("Request Header : {}:{}", key, String.valueOf(requestMap.get(key)));
					}

					servletRequestBuilder.param(key, value);
				}

			}
		} catch (Exception e) {
			logger.trace("stackstace:", e);
		}

	}

	/**
	 * Each placeholder that has a key in the map is replaced by that value's text; placeholders
	 * without a key are left as they are. Example: /users/{id}/items/{no} with {id:7} gives
	 * /users/7/items/{no}.
	 */
	protected String makeUrlPath(String url, Map<String, Object> requestMap) {
		Matcher m = GLOB_PATTERN.matcher(url);
		String match;

		String returnUrl = url;

		while (m.find()) {
			match = m.group();
			String pathKey = match.substring(1, match.length() - 1);
			if (requestMap.containsKey(pathKey)) {
				// The leading brace is escaped so the matched text can be used as a regex, and
				// quoteReplacement keeps $ or \ in the value literal.
				returnUrl = returnUrl.replaceAll("\\" + match, Matcher.quoteReplacement(String.valueOf(requestMap.get(pathKey))));
			}
		}

		return returnUrl;
	}

	/**
	 * Order matters: the request is completed, the exchange printed, any exception resolved by
	 * Spring turned into a test failure, status 200 required, and only then the response saved to
	 * file and parsed.
	 */
	protected final ResultActions handleResult(ResultActions resultActions)
			throws Exception {

		MvcResult mr = resultActions.andReturn();

		resultActions.andDo(MockMvcResultHandlers.print());

		Exception ex = mr.getResolvedException();
		if (ex != null) {
			assertTrue(ex.getMessage(), false);
		}

		resultActions.andExpect(MockMvcResultMatchers.status().isOk());

		MockHttpServletResponse response = mr.getResponse();

		writeResponseContent(response);

		saveResponseContentAsMap(response);

		// Clearing the override makes the next createRequestBuilder in the same test load the
		// fixture file again unless setRequestContent is called again.
		requestContent = null;

		return resultActions;
	}

	/**
	 * Only keys present in the expected fixture are checked, so extra response fields are ignored.
	 * Example: expected {"code":"OK"} passes against {"code":"OK","data":[1]}.
	 */
	@SuppressWarnings("unchecked")
	protected final ResultActions resultCompareByExpectedString(
			ResultActions resultActions) throws Exception {

		String expected = getExpectedContent();
		String returnContens = resultActions.andReturn().getResponse()
				.getContentAsString();
		Map expectedMap = om.readValue(expected, Map.class);
		Map returnMap = null;

		try {
			// A body that does not parse as a JSON object (plain text, an array) falls back to
			// comparing the whole text with the responseBody entry, but only when the handler
			// method itself carries @ResponseBody.
			returnMap = om.readValue(returnContens, Map.class);
		} catch (Exception e) {
			if (resolver.method.getAnnotation(ResponseBody.class) != null
					&& expectedMap.containsKey(RESPONSE_MAP_RESPONSE_BODY)) {
				assertEquals(expectedMap.get(RESPONSE_MAP_RESPONSE_BODY), returnContens);
				return resultActions;
			} else {
				throw e;
			}

		}

		Iterator<String> it = expectedMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			assertEquals("\"" + key + "\"" + " field not equal >>> ",
					expectedMap.get(key), returnMap.get(key));
		}

		return resultActions;
	}

	/**
	 * Looks for a class named test class + Compare in the test's package, with a no-argument
	 * constructor and a method named test method + Compare taking the ResultActions and the
	 * expected fixture text. If that class is absent, the key-by-key comparison is used instead.
	 */
	protected ResultActions resultCompare(ResultActions resultActions) throws Exception {
		try {
			// 기대결과 비교 class 로딩
			String packageName = this.getClass().getPackage().getName();
			Class<?> cls = this.getClass().getClassLoader()
					.loadClass(packageName + "." + getClassName() + COMPARE_CLASS_SUFFIX);
			Object compareObj = cls.newInstance();
			Method[] methods = cls.getMethods();

			// 기대결과를 비교할 method 를 찾는다.
			Method invokeMethod = null;
			for (Method method : methods) {
				if (method.getName().equals(getMethodName() + COMPARE_CLASS_SUFFIX)) {
					invokeMethod = method;
					break;
				}
			}
			// assertTrue throws an AssertionError, which is not an Exception, so this failure
			// passes through the catch blocks below unchanged.
			if (invokeMethod == null) {
				assertTrue("비교를 위한 [" + getClassName() + COMPARE_CLASS_SUFFIX + "] 클래스의 "
						+ getMethodName() + COMPARE_CLASS_SUFFIX + " 메소드가 없습니다.",
						false);
				return resultActions;
			}

			// 기대결과를 비교한다.
			invokeMethod.invoke(compareObj, resultActions, this.getExpectedContent());

		} catch (ClassNotFoundException ee) {
			logger.warn("Comare Class Not Found :{} ", ee.getMessage());
			resultCompareByExpectedString(resultActions);
		} catch (Exception e) {
			logger.trace("stackstace:", e);
			// Failures raised inside the compare method arrive wrapped in an
			// InvocationTargetException; unwrapping the cause puts the real assertion message into
			// the test failure.
			Throwable t = e.getCause();
			if (t == null) {
				t = e;
			}
			assertTrue(t.toString(), false);
		}

		return resultActions;
	}

	/**
	 * Builds a new HttpHeaders from the headers registered with addHeader each time it is called,
	 * so one request's changes do not carry over to the next.
	 */
	protected HttpHeaders getHttpHeaders() throws UnknownHostException {
		HttpHeaders headers = new HttpHeaders();

		for (Map.Entry<String, String> entry : headerMap.entrySet()) {
			headers.add(entry.getKey(), entry.getValue());
		}

		return headers;
	}

	// Session data load
	protected MockHttpSession getHttpSession() throws JsonProcessingException,
			IOException {
		MockHttpSession session = new MockHttpSession();
		ObjectMapper objectMapper = new ObjectMapper();

		JsonNode jsonNode = objectMapper.readTree(getSessionContent());

		Iterator<String> fieldNames = jsonNode.fieldNames();

		while (fieldNames.hasNext()) {
			String fieldName = fieldNames.next();
			JsonNode field = jsonNode.get(fieldName);

			if (field.isArray()) {
				List<Object> list = new ArrayList<Object>();
				processChildren(field, list);
				session.setAttribute(fieldName, list);
			} else if (field.isObject()) {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				processChildren(field, map);
				session.setAttribute(fieldName, map);
			} else if (field.isValueNode()) {
				Object value = getValue(field);
				session.setAttribute(fieldName, value);
			}
		}

		return session;
	}

	/**
	 * Recursively turns a JSON array into a Java list, keeping element order and nesting.
	 */
	private void processChildren(JsonNode parent, List<Object> list) {
		Iterator<JsonNode> elements = parent.elements();

		while (elements.hasNext()) {
			JsonNode field = elements.next();

			if (field.isArray()) {
				List<Object> l = new ArrayList<Object>();
				processChildren(field, l);
				list.add(l);
			} else if (field.isObject()) {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				processChildren(field, map);
				list.add(map);
			} else if (field.isValueNode()) {
				Object value = getValue(field);
				list.add(value);
			}
		}
	}

	/**
	 * Recursively turns a JSON object into a map in field order, nesting lists and maps the same
	 * way as the array version.
	 */
	private void processChildren(JsonNode parent, Map<String, Object> map) {
		Iterator<String> fieldNames = parent.fieldNames();

		while (fieldNames.hasNext()) {
			String fieldName = fieldNames.next();
			JsonNode field = parent.get(fieldName);

			if (field.isValueNode()) {
				Object value = getValue(field);
				map.put(fieldName, value);
			} else if (field.isArray()) {
				List<Object> list = new ArrayList<Object>();
				processChildren(field, list);
				map.put(fieldName, list);
			} else if (field.isObject()) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				processChildren(field, m);
				map.put(fieldName, m);
			}
		}
	}

	/**
	 * Numbers keep the Java type Jackson chose for them, e.g. 5 gives an Integer and 5.5 a Double;
	 * any other value node yields null.
	 */
	private Object getValue(JsonNode field) {
		if (field.isTextual()) {
			return field.textValue();
		} else if (field.isNumber()) {
			return field.numberValue();
		} else if (field.isBoolean()) {
			return field.booleanValue();
		} else if (field.isNull()) {
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Fixture names take the form TestClass-testMethod-request.json and are resolved relative to
	 * the test class's package, so init must have set the method name before this is called.
	 */
	protected String getRequestContent() {
		if (this.requestContent != null) {
			return this.requestContent;
		} else {
			return this.getContent(getClassName() + DELIMITER + getMethodName() + DELIMITER
					+ POSTFIX_REQUEST + "." + this.getExtension());
		}
	}

	protected void setRequestContent(String requestContent) {
		this.requestContent = requestContent;
	}

	/**
	 * Serialises a map as the next request body; if serialisation fails, the error is only logged
	 * and the earlier content stays.
	 */
	protected void setRequestContent(Map requestMap) {
		try {
			this.requestContent = om.writeValueAsString(requestMap);
		} catch (JsonProcessingException e) {
			logger.error(e.getMessage());
		}
	}

	protected String getSessionContent() {
		return this.getContent(getClassName() + DELIMITER + getMethodName() + DELIMITER
				+ POSTFIX_SESSION + "." + this.getExtension());
	}

	/**
	 * Unlike the request override, an expected-content override is never cleared and applies to
	 * all later comparisons in the same instance.
	 */
	protected String getExpectedContent() {
		if (this.expectedContent != null) {
			return this.expectedContent;
		} else {
			return this.getContent(getClassName() + DELIMITER + getMethodName() + DELIMITER
					+ POSTFIX_EXPECTED + "." + this.getExtension());
		}
	}

	protected void setExpectedContent(String expectedContent) {
		this.expectedContent = expectedContent;
	}

	// Response 결과 파일로 저장
	private void writeResponseContent(MockHttpServletResponse response)
			throws URISyntaxException, IOException {
		// 테스트 케이스 클래스의 경로 loading
		String canonicalName = this.getClass().getCanonicalName();
		canonicalName = canonicalName.replaceAll("\\.", "/") + ".class";

		String classPath = this.getClass().getClassLoader()
				.getResource(canonicalName).toURI().getPath();

		// 결과 파일 저장
		String filePath = classPath.substring(0, classPath.lastIndexOf("/")) + File.separator
				+ getClassName() + DELIMITER + getMethodName() + DELIMITER
				+ POSTFIX_RESPONSE + "." + this.getExtension();
		File file = new File(filePath);

		FileUtils.writeStringToFile(file, response.getContentAsString(), this.getEncodingType());
	}

	private void saveResponseContentAsMap(MockHttpServletResponse response)
			throws URISyntaxException, IOException {
		try {
			this.returnDataMap = this.om.readValue(response.getContentAsString(), Map.class);
		} catch (JsonProcessingException e) {
			// 빈 응답이나 JSON 객체가 아닌 응답(문자열 등)은 맵으로 만들지 않는다.
			this.returnDataMap = null;
		}
	}

	// 테스트 class 명 return
	private String getClassName() {
		return this.getClass().getSimpleName();
	}

	// 테스트 method 명 return
	private String getMethodName() {
		return currMethodName;
	}

	public Map getReturnDataMap() {
		return this.returnDataMap;
	}

	// class에 동일한 package경로의 리소스 파일 읽어오기
	private String getContent(String fileName) {
		try {
			InputStream in = new BufferedInputStream(this.getClass().getResourceAsStream(fileName));
			byte[] buffer = IOUtils.toByteArray(in);
			in.close();
			return new String(buffer, this.getEncodingType());
		} catch (Exception e) {
			return "{}";
		}
	}

	private String getExtension() {
		return EXTENSION_JSON;
	}

	/**
	 * Drops any request override so it does not leak into the next test method.
	 */
	@After
	public void tearDown() throws Exception {
		this.requestContent = null;
	}

	/**
	 * Holds what was read from the handler's annotations; init fills it in a fixed order because
	 * requestBody must be known before isFormSubmit, and requestParameter must exist before
	 * addFormSubmitData appends to it.
	 */
	private class HanlderMethodResolver {
		private RequestMapping typeLevelMapping;
		private RequestMapping methodLevelMapping;
		private RequestBody requestBody;
		private ResponseBody responseBody;
		private PathMatcher pathMatcher = new AntPathMatcher();
		private Method method;

		/**
		 * Each entry is a pair of parameter name and parameter type.
		 */
		private List<Object[]> requestParameter;
		private List<Object[]> requestHeaders;

		private boolean isFormSubmit = false;

		public void init(Class<?> handlerType, Method handlerMethod) {
			typeLevelMapping = AnnotationUtils.findAnnotation(handlerType,
					RequestMapping.class);
			methodLevelMapping = AnnotationUtils.findAnnotation(
					handlerMethod, RequestMapping.class);
			method = handlerMethod;
			responseBody = AnnotationUtils.findAnnotation(handlerMethod,
					ResponseBody.class);
			List<MethodParameter> requestBodyMethodParameters = getAnnotationFieldNames(
					handlerMethod, RequestBody.class);
			if (requestBodyMethodParameters == null
					|| requestBodyMethodParameters.size() > 0) {
				// Only the first @RequestBody parameter is kept; its presence alone decides
				// whether the request is treated as JSON rather than a form.
				requestBody = requestBodyMethodParameters.get(0).getParameterAnnotation(
						RequestBody.class);
			}

			requestParameter = getRequestParam(method);

			requestHeaders = getRequestHeaders(method);

			isFormSubmit = this.isFormSubmit(handlerType, handlerMethod);
			if (isFormSubmit) {
				addFormSubmitData(handlerType, handlerMethod);
			}
		}

		@SuppressWarnings("unchecked")
		private boolean isFormSubmit(Class<?> handlerType, Method handlerMethod) {
			List<MethodParameter> modelAttributeList = getAnnotationFieldNames(
					handlerMethod, ModelAttribute.class);

			if (modelAttributeList != null && modelAttributeList.size() > 0) {
				return requestBody == null;
			}

			if (requestBody != null) {
				return false;
			}

			Class[] paramTypes = handlerMethod.getParameterTypes();
			if (paramTypes != null && paramTypes.length > 0) {
				for (Class type : paramTypes) {
					if (!BeanUtils.isSimpleProperty(type)
							&& type.getName().indexOf("org.springframework") == -1
							&& type.getName().indexOf("javax.servlet.http") == -1) {
						return true;
					}
				}
			}

			return false;
		}

		@SuppressWarnings("unchecked")
		private void addFormSubmitData(Class<?> handlerType, Method handlerMethod) {
			List<MethodParameter> modelAttributeList = getAnnotationFieldNames(
					handlerMethod, ModelAttribute.class);

			if (modelAttributeList != null && modelAttributeList.size() > 0) {
				for (MethodParameter mp : modelAttributeList) {
					if (!BeanUtils.isSimpleProperty(mp.getParameterType())) {
						Field[] fields = FieldUtils.getAllFields(mp.getParameterType());
						for (Field f : fields) {
							requestParameter.add(new Object[] { f.getName(), f.getType() });
						}
					} else {
						requestParameter.add(new Object[] { mp.getParameterName(),
								mp.getParameterType() });
					}
				}

				return;
			}

			Class[] paramTypes = handlerMethod.getParameterTypes();
			if (paramTypes != null && paramTypes.length > 0) {
				for (Class type : paramTypes) {
					if (!BeanUtils.isSimpleProperty(type)
							&& type.getName().indexOf("org.springframework") == -1
							&& type.getName().indexOf("javax.servlet.http") == -1) {

						Field[] fields = FieldUtils.getAllFields(type);
						for (Field f : fields) {
							requestParameter.add(new Object[] { f.getName(), f.getType() });
						}
					}
				}
			}

			return;
		}

		/**
		 * Joins the first class-level pattern and the first method-level pattern, adding a leading
		 * slash where one is missing. Example: class "api" and method "items/{id}" give
		 * "/api/items/{id}". Returns "" when no pattern is found.
		 */
		public String getUrl() {
			if (hasMethodLevelMapping()) {
				String[] patterns = methodLevelMapping.value();
				for (String methodLevelPattern : patterns) {
					if (!hasTypeLevelMapping() && !methodLevelPattern.startsWith("/")) {
						methodLevelPattern = "/" + methodLevelPattern;
					}

					if (hasTypeLevelMapping()) {
						String[] typePatterns = typeLevelMapping.value();
						for (String typeLevelPattern : typePatterns) {
							if (!typeLevelPattern.startsWith("/")) {
								typeLevelPattern = "/" + typeLevelPattern;
							}

							String combinedPattern = pathMatcher.combine(
									typeLevelPattern,
									methodLevelPattern);
							return combinedPattern;
						}
					}

					return methodLevelPattern;
				}
			} else if (useTypeLevelMapping()) {
				String[] patterns = typeLevelMapping.value();
				for (String typeLevelPattern : patterns) {
					if (!typeLevelPattern.startsWith("/")) {
						typeLevelPattern = "/" + typeLevelPattern;
					}
					return typeLevelPattern;
				}
			}

			return "";
		}

		public RequestMethod getRequestMethod() {
			if (hasMethodLevelMapping()) {
				RequestMethod[] method = methodLevelMapping.method();

				if (method.length > 0) {
					return method[0];
				}
			}

			return RequestMethod.POST;
		}

		public MediaType getConsumeMediaType() {
			if (hasMethodLevelMapping()) {
				String[] consumes = methodLevelMapping.consumes();

				if (consumes.length > 0) {
					MediaType mediaType = MediaType.parseMediaType(consumes[0]);
					if (MediaType.ALL.equals(mediaType)) { // 요청 MediaType
						return MediaType.parseMediaType(getRequestMediaType());
					}

					return mediaType;
				}
			}

			if (isFormSubmit) {
				return MediaType.APPLICATION_FORM_URLENCODED;
			}

			return MediaType.parseMediaType(getRequestMediaType());
		}

		public MediaType getProduceMediaType() {
			return MediaType.parseMediaType(getResponseMediaType());
		}

		private boolean useTypeLevelMapping() {
			if (hasTypeLevelMapping()
					&& !ObjectUtils.isEmpty(getTypeLevelMapping().value())) {
				return true;
			} else {
				return false;
			}
		}

		public boolean hasTypeLevelMapping() {
			return typeLevelMapping != null;
		}

		public RequestMapping getTypeLevelMapping() {
			return typeLevelMapping;
		}

		public boolean hasMethodLevelMapping() {
			return methodLevelMapping != null;
		}

		public boolean hasResponseBody() {
			return responseBody != null;
		}

	}

	private void setEncodingType(String encoding) {
		requestMap.put(CONFIG_ENCODING_YPE, ENCODING_TYPE);
		responseMap.put(CONFIG_ENCODING_YPE, ENCODING_TYPE);
	}

	/**
	 * Read from the request-side config map, which the constructor fills with UTF-8.
	 */
	private String getEncodingType() {
		return requestMap.get(CONFIG_ENCODING_YPE);
	}

	protected void setRequestMediaType(String media) {
		requestMap.put(CONFIG_MEDIA_TYPE, media);
	}

	protected String getRequestMediaType() {
		return requestMap.get(CONFIG_MEDIA_TYPE);
	}

	private void setResponseMediaType(String media) {
		responseMap.put(CONFIG_MEDIA_TYPE, media);
	}

	private String getResponseMediaType() {
		return responseMap.get(CONFIG_MEDIA_TYPE);
	}

	/**
	 * Filters are used only when setup builds MockMvc, so they must be added before setup runs.
	 */
	protected void addFilter(Filter filter, String urlPattern) {
		filterMap.put(filter, urlPattern);
	}

	protected void addSystemProperty(String key, String value) {
		systemMap.put(key, value);
	}

	/**
	 * Headers added here are sent with every request built afterwards in this instance.
	 */
	protected void addHeader(String key, String value) {
		headerMap.put(key, value);
	}

	// requestParam annotation이 붙어 있는 paramName과 paramType 얻어 오기
	protected static List<Object[]> getRequestParam(Method method) {
		List<Object[]> returnValue = new ArrayList<Object[]>();
		List<MethodParameter> methodParameter = getAnnotationFieldNames(method, RequestParam.class);
		if (methodParameter != null && methodParameter.size() > 0) {
			Iterator<MethodParameter> it = methodParameter.iterator();
			while (it.hasNext()) {
				MethodParameter mp = it.next();
				returnValue.add(new Object[] { getAnnotatedName(mp, RequestParam.class), mp.getParameterType() });
			}
		}

		return returnValue;
	}

	// requestHeader annotation이 붙어 있는 paramName과 paramType 얻어 오기
	protected static List<Object[]> getRequestHeaders(Method method) {
		List<Object[]> returnValue = new ArrayList<Object[]>();
		List<MethodParameter> methodParameter = getAnnotationFieldNames(method, RequestHeader.class);
		if (methodParameter != null && methodParameter.size() > 0) {
			Iterator<MethodParameter> it = methodParameter.iterator();
			while (it.hasNext()) {
				MethodParameter mp = it.next();
				returnValue.add(new Object[] { getAnnotatedName(mp, RequestHeader.class), mp.getParameterType() });
			}
		}

		return returnValue;
	}

	// 어노테이션에 지정된 이름 (@RequestParam("item"), @RequestHeader("__menuId__")), 없으면 파라메터 이름
	private static String getAnnotatedName(MethodParameter mp, Class<? extends Annotation> annotationType) {
		String name = (String) AnnotationUtils.getValue(mp.getParameterAnnotation(annotationType));
		return name == null || "".equals(name) ? mp.getParameterName() : name;
	}

	@SuppressWarnings("rawtypes")
	protected static List<MethodParameter> getAnnotationFieldNames(Method method,
			Class parameterAnnoationType) {
		List<MethodParameter> parmeterNameList = new ArrayList<MethodParameter>();
		Annotation[][] annotationArray = method.getParameterAnnotations();

		int paramOrder = 0;

		if (annotationArray != null && annotationArray.length > 0) {
			for (Annotation[] parameterAnnotations : annotationArray) {
				for (Annotation annotation : parameterAnnotations) {
					if (ClassUtils.isAssignable(annotation.getClass(), parameterAnnoationType)) {
						MethodParameter mp = new MethodParameter(method, paramOrder);
						mp.initParameterNameDiscovery(new DefaultSecurityParameterNameDiscoverer());
						parmeterNameList.add(mp);
						break;
					}
				}
				paramOrder++;
			}
		}

		return parmeterNameList;
	}

	public String getUrlPostfix() {
		return urlPostfix;
	}

	/**
	 * Suffix added as an extension to derived URLs that have no dot; null turns the suffix off.
	 */
	public void setUrlPostfix(String urlPostfix) {
		this.urlPostfix = urlPostfix;
	}
}
